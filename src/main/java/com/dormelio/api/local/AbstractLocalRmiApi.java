/*
 * Base class for client APIs that forward calls to a remote I_WfRemote supplied by the subclass
 * through getWfRemote. Each forwarding method catches exceptions and turns them into -2, null, an
 * empty string or a failure Ret, and copies the remote SRDU status into the caller's Ret where one
 * is passed. connectServer runs the subclass's reconnectServer under the object's lock; on success
 * it starts an ApiMaintainThread, marks the API ready and compares versions with the server. That
 * thread repeatedly calls maintainProc, which performs any pending reconnect and sends heartbeats,
 * and a null remote or a failed heartbeat sets reconnectRequest for the next pass.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_Notifyable;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.rbeans.RemoteClassInfo;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.BcaVersionInfo;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Title: 基于RMI API的基类，用于封装处理一些预定义的程序行为
 * </p>
 * <p>
 * Description: 对一些公共的API，进行二次封装，并执行一些约定的序列化、日志等动作
 * </p>
 */

public abstract class AbstractLocalRmiApi  {
	public static final Log log=LogFactory.getLog();// 使用所属包的统一打印类
	// 必要初始化属性
	protected final PubConfig pubcfg; //需要连接的服务器RMI
	private boolean ready=false;//是否处于就绪状态，可以提供某些服务。

	/**
	 * 构造器，需要传入初始化参数
	 */
	public AbstractLocalRmiApi(boolean isInApplet) {
		this.isInApplet=isInApplet;
		if(!isInApplet) {
			pubcfg = PubConfig.getConfig();
		}else {
			pubcfg = null;
		}
	}	
	public AbstractLocalRmiApi() {
		this(false);
	}	
	
	public abstract boolean loopbackConnect(I_WfRemote rapi);
	
	protected final boolean isInApplet; // 是否在在applet中运行
	
	/**
	 * 设定就绪状态
	 * @param ready
	 */
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public boolean isReady() {
		return ready;
	}	
	protected final boolean heartBeanEnable=true;
	/**
	 * Replaced by a fresh thread on each connectServer call that is not already ready, because a
	 * Java thread can be started only once; close calls shutdown on it without a null check, so
	 * close expects connectServer to have run first.
	 */
	ApiMaintainThread maintainThread=null;	
	
	/**
	 * 定制本地导出通知对象的URL
	 * @return
	 */
	String getRmiUrlForNotifyExportObject(String rmiName) {
		AbstractApp app=AbstractApp.getApp();
		assert app != null;
		// The host comes from the "bca-local-notify" configuration entry; when that is empty, the
		// local registry address on port 1099 is used instead.
		String url=pubcfg.getActiveServerHost("bca-local-notify");
		if (Stringtool.isStringEmpty(url)){
			url="//127.0.0.1:1099";
			log.warn("getActiveServerHost on key <bca-local-notify> is null. use default: <%s>",url);
		}
		//启动rmi 注册中心
		Registry reg = Nettool.getRmiRegistry(url);
		if(reg == null) {
			return "";
		}
		url=url.replace("127.0.0.1", app.localInfo.getMyIpAddr()).
				replace("localhost", app.localInfo.getMyIpAddr());
		return url+"/"+rmiName;		
	}	
	
	/**
	 * 取消服务端通知方对象的注册 ，通过URL方式注册方式。
	 * @param notify 通知方对象
	 * @return 是否成功
	 */
	public int unregNotifyParty_byUrl(	I_Notifyable notify,String rmiName,StringBuffer info){		
		try {
			String wholeURL=getRmiUrlForNotifyExportObject(rmiName);
			// 向流程引擎报名
			SRDU ret = 	getWfRemote().unregNotifiable_byUrl(wholeURL);
			Naming.unbind(wholeURL);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("bweAPI.unregNotifiable_byUrl error:" + ex.toString());
			log.error(info.toString());			
			return -2;
		}
	}

	/**
	 * 注册服务端通知方对象 ，通过URL方式注册方式。
	 * @param notify 通知方对象
	 * @return 是否成功
	 */
	public int regNotifyParty_byUrl(I_Notifyable notifyResponser,String rmiName,
			StringBuffer info){
		assert rmiName != null;
		try {
			String wholeURL=getRmiUrlForNotifyExportObject(rmiName);
			log.info("Notify对象绑定开始：<%s>....",wholeURL);
			// rebind replaces any existing binding under the same name, and it runs before the
			// engine is told the URL so the object is already reachable there when the engine
			// receives it.
			Naming.rebind(wholeURL, notifyResponser);
			if(SGlobal.debugLogEnable)
				log.debug("rebind: <%s> : %s",wholeURL,notifyResponser);
			//向流程引擎报名
			SRDU ret = 	getWfRemote().regNotifiable_byUrl(wholeURL);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("bweAPI.regNotifyParty_byUrl error:" + ex.toString());
			log.error(info.toString(),ex);			
			return -2;
		}
	}
	
	/**
	 * 取消服务端通知方对象的注册
	 * @param notify 通知方对象
	 * @return 是否成功
	 */
	public int unregNotifyParty_byObj(	I_Notifyable notify,StringBuffer info){		
		try {
			// 向流程引擎报名
			SRDU ret = 	getWfRemote().unregNotifiable_byObj(notify);
			// Unexporting is forced, so it proceeds even if calls on the object are still in
			// progress; it runs only after the engine has dropped the object.
			UnicastRemoteObject.unexportObject(notify, true);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("unregNotifiable_byObj error:" + ex.toString());
			log.error(info.toString());			
			return -2;
		}
	}

	/**
	 * 注册服务端通知方对象
	 * @param notify 通知方对象
	 * @return 是否成功
	 */	
	public int regNotifyParty_byObj(I_Notifyable notify,StringBuffer info){		
		try{
			// Exporting makes notify a remote object so that RMI passes a stub to the engine
			// instead of a copy; exporting an object that is already exported throws, which ends
			// here as -2.
			UnicastRemoteObject.exportObject(notify);
			// 向流程引擎报名
			SRDU ret = 	getWfRemote().regNotifiable_byObj(notify);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("regNotifiable_byObj error:" + ex.toString());
			log.error(info.toString());			
			return -2;
		}
	}	
	
	/**
	 * 按照指定的KEY获取服务器运行时的参数设定。（avp）
	 * @param key 参数名称
	 * @param ret （Ret 返回参数）
	 * @return 如果执行成功，将返回对应的参数值，否则返回null。
	 */	
	public String getSystemProperty(String key,Ret ret){
		try {
			SRDU rdu=getWfRemote().getSystemProperty(key);
			// The remote status is copied into ret before the check, so on failure the caller sees
			// the server's code and message and gets null.
			ret.copyFrom(rdu);
			if(!rdu.isRetSuccess())
				return null;
			return (String)rdu.getRetObject();
		} catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("getSystemProperty error:"+ex.toString());
			log.error(ret.getInfoString());
			return null;
		}
	}
	
	/**
	 * 获得服务器当前时间
	 * @param ret
	 * @return
	 */
	public Timestamp getRemoteTimestamp(Ret ret){
		try {
			SRDU rdu= getWfRemote().getTimestamp();
			assert rdu.isRetSuccess();			
			ret.copyFrom(rdu);
			return (Timestamp)rdu.getRetObject();
		} catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			log.error(ex.toString());			
			return null;
		}
	}

	/**
	 * 获取指定类名在远程服务器上的存储位置
	 * @param className
	 * @param ret
	 * @return 远程服务器返回的类存储位置；通信异常时返回空串。
	 */
	public String getClassLocation(String className,Ret ret){
		try {
			// Unlike the neighbouring methods, ret is written only when an exception occurs; the
			// server's status is not copied on a normal return.
			SRDU rdu= getWfRemote().getClassLocation(className);
			return (String)rdu.getRetObject();
		} catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo(ex.toString());
			log.error("getClassLocation error:"+ex.toString());			
			return "";
		}
	}
	
	/**
	 * 取得服务器应用信息（主要用于检测连接状态）
	 * 规范：本方法在异常或错误时，返回空或者不完整的数组。
	 * <br>系统信息：0-系统版本、1-JVM版本、2-操作系统、3-JVM最大参数、4-运行时长
	 * <br>
	 * @return 应用信息或信息列表（上述）
	 */
	public String[] getAppInfo(){
		try {
			SRDU rdu= getWfRemote().getAppInfo();
			return (String[])rdu.getRetObject();
		} catch (Exception ex) {
			log.error(ex.toString(),ex);			
			return null;
		}
	}	
	
	/**
	 * 连接远程服务器，连接点由url指定。成功后启动维护线程并检测版本信息。
	 * @return Ret对象，成功时返回成功对象，失败时携带错误信息。
	 */
	public Ret connectServer() {
		// Checked once without the lock as a fast path and again inside it, so concurrent callers
		// that lose the race return success instead of reconnecting a second time.
		if(isReady())
			return  Ret.getSuccessRet();
		if(maintainThread!=null)
			maintainThread.shutdown();
		maintainThread=new ApiMaintainThread(this);
		synchronized (this) {
			if(isReady())
				return  Ret.getSuccessRet();
			if(url==null)
				url="";
			if(url.contains("127.0.0.1")) {
				log.info("url:127.0.0.1->"+Nettool.getMyHostIp()	); 		
				this.url=url.replace("127.0.0.1", Nettool.getMyHostIp());
			}
			Ret ret= reconnectServer();
			// On success the maintenance thread starts, ready is set and the version check runs; a
			// version mismatch is only logged, and the value returned is still the reconnect
			// result.
			if(ret.isRetSuccess()){
				maintainThread.start();
				setReady(true);		
				checkVersionInfo(); //检测本地和服务器的jar版本			
			}
			return ret;			
		}		
	}
	

	public void close() { //disable ready and cannot re-connect
		// ready is cleared first so heartbeats stop before the thread is told to stop and the
		// subclass drops its remote reference.
		ready=false;
		maintainThread.shutdown();		
		disconnectServer();		
	}
	
	/**
	 * 重新建立RMI连接，此方法必须在子类中实现。
	 */
	public abstract Ret reconnectServer();
		
	/**
	 * 断开RMI连接，此方法必须在子类中实现。
	 */
	protected abstract void disconnectServer();
	
	/**
	 * 通过IIOP方式连接远程服务器，暂时不支持，调用时抛出异常。
	 * @param rmi_IIOP_URL_STRING IIOP-URL格式的字符串
	 */
	@Deprecated
	public  int connectServer_byRmi_iiop(String rmi_IIOP_URL_STRING){
			throw new RuntimeException("connectServer_byRmi_iiop 暂时不支持");
	}
	
	/**
	 * 断开远程连接。其实就是指IIOP的方式。
	 */
	@Deprecated
	public  void disconnectServer_byRmi_iiop(){
			throw new RuntimeException("connectServer_byRmi_iiop 暂时不支持");
	}
	
	/**
	 *子类返回指定的api服务端对象
	 * @return
	 */
	public abstract I_WfRemote getWfRemote();
	
	/**
	 * Set after a null remote or failed heartbeat, by reconnectImmediately and by
	 * setReconnectRequest, and consumed at the start of the next maintainProc pass.
	 */
	protected final AtomicBoolean reconnectRequest=new AtomicBoolean(false);
	
	/**
	 * 进行状态维护的方法体，注意此方法不承担周期性执行维护的作用。
	 */	
	public synchronized void maintainProc() {
		// The method holds the same lock as connectServer's block, so a maintenance pass and a
		// connect never overlap; a pending reconnect runs first and the flag is cleared whatever
		// the result, because a still-missing remote or a failing heartbeat below sets it again.
		if(reconnectRequest.get()){
			reconnectServer();
			reconnectRequest.set(false);
		}		
		I_WfRemote  r=getWfRemote();
		try{
			if(r == null ) { // 远程对象为空时请求重新连接
				reconnectRequest.set(true); 
				return;
			}
			if(ready)
				r.heartBeat();
		}catch (RemoteException ex) {
			String s=String.format("testApi<%s>:%s",r,ex.getMessage());
			log.error(s,ex);
			// When the system shutdown signal is present, the pass waits via Toolfunc.sleep and
			// then shuts down the running application, or calls Toolfunc.SystemDelayExit if no
			// application object exists.
			if(Wftool.isBcaSysShutdownSignal()){
				log.info("SystemShutdownFlag on bca_down_signal, shutdown ...");	
				Toolfunc.sleep(40 * 60);	
				AbstractApp app=AbstractApp.getApp();
				if(app==null) {
					Toolfunc.SystemDelayExit(5000, 0);
				}else {
					app.shutdownApp();
				}
			}			
			reconnectRequest.set(true);
		}
	}
	
	/**
	 * api应用立即重新连接
	 */
	public void reconnectImmediately() {
		reconnectRequest.set(true); //flag
		maintainProc();
	}	
	protected void setReconnectRequest() {
		try{
			reconnectRequest.set(true); //flag
			// Interrupting wakes the maintenance thread from its sleep, which it swallows, so the
			// reconnect happens without waiting out the full period.
			if(maintainThread!=null) 
				maintainThread.interrupt();
		}catch (Exception ex) {
		}
	}		
	protected String url="";
	/**
	 * 获取远程对象链接点
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url=url;
	}	
	/**
	 * 获取服务器IP地址，运维接口用途
	 * @return 远程IP地址 ，如果服务器端发生异常，返回null。
	 */
	public String getRemoteIp(){
		try {
			SRDU rdu=getWfRemote().getRemoteIp();
			return (String)rdu.getRetObject();
		} catch (Exception ex) {
			log.error(ex.toString(),ex);
			return null;
		}		
	}
	/**
	 * 转发设定某个运行时的参数。
	 * @param prop
	 * @param val
	 * @param savePersist
	 */
	public Ret setRuntimeProp(String prop,Object val ,boolean savePersist) {
		try {
			return 	getWfRemote().setRuntimeProp(prop, val, savePersist);
		} catch (RemoteException ex) {
			log.error(ex.toString(),ex);
			return Ret.getCommFailureRet(ex);
		}
	}       	
	
	/**
	 * 转发获取服务器的运行时参数表。
	 * @param ret
	 * @return
	 */
	public Map<String,Object> getRuntimeProperties(Ret ret){
		try {
			SRDU rdu=getWfRemote().getRuntimeProperties();
			ret.copyFrom(rdu);
			if(!ret.isRetSuccess())
				return null;
			return 	(Map<String, Object>) rdu.getRetObject();
		} catch (RemoteException ex) {
			log.error(ex.toString(),ex);
			ret.setCommFailure(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.toString());
			return null;
		}	
	}
	
	/**
	 * 转发运行一条系统命令。
	 * @param cmd
	 * @return
	 */
	public String runShellCommand(String cmd,Ret ret) {
		try {
			SRDU rdu=getWfRemote().runShellCommand(cmd);
			ret.copyFrom(rdu);
			// An empty string is returned both for a server failure and for a communication error,
			// so callers must inspect ret to tell these apart from empty output.
			if(!rdu.isRetSuccess())
				return "";
			return (String)rdu.getRetObject();
		} catch (RemoteException ex) {
			log.error(ex.toString(),ex);
			ret.setCommFailure(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.toString());
			return "";
		}		
	}
	/**
	 * 获取远程服务器的所在jar包class信息，用于jar包版本校验。
	 * @param className
	 * @return 远程服务器返回的类信息，失败时返回null。
	 */
	public RemoteClassInfo getRemoteClassInfo(String className,Ret r) {
		try {
			SRDU rdu= getWfRemote().getRemoteClassInfo(className);
			r.copyFrom(rdu);
			if(!r.isRetSuccess())
				return null;
			return (RemoteClassInfo)rdu.getRetObject();
		} catch (RemoteException ex) {
			log.error(ex.toString(),ex);
			r.setCommFailure(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.toString());
			return null;
		}		
	}
	
	/**
	 * 远程服务是否在本机同一个IP
	 * @return
	 */
	public boolean isRemoteTheSameHost() {
		return Toolfunc.isObjectEquals(Nettool.getMyHostIp(), getRemoteIp(), false);
	}	
	
	/**
	 * 验证本地API和服务器的版本信息。
	 * @return SRDU返回，如果一致则返回之前设定的ok对象。如果不一致则返回
	 * 具体错误信息。
	 */
	public Ret checkVersionInfo() {
		try {
			// The local version constants are sent to the server, which decides whether they
			// match; a mismatch is logged as a warning and the server's result is returned.
			SRDU rdu= getWfRemote().checkVersionInfo(
					 BcaVersionInfo.mainVer, BcaVersionInfo.subVer, BcaVersionInfo.gsonVer, 
					 BcaVersionInfo.releaseTime, BcaVersionInfo.releaseNote);
			if(rdu.isRetSuccess()) {
				log.info("--bcaver-- 服务器<%s>版本与本地<%s>匹配ok: %d.%d.%d",
						getUrl(),getClass().getName(),
						 BcaVersionInfo.mainVer, BcaVersionInfo.subVer, BcaVersionInfo.gsonVer);
			}else {
				log.warn("--bcaver--警告: 服务器<%s>版本与本地<%s>不匹配: %s\n\n"
						+"请注意使用相同的jar版本，否则可能存在兼容性问题。",
						getUrl(),getClass().getName(),rdu.getInfoString());				
			}				
			return rdu;
		} catch (RemoteException ex) {
			log.error(ex.toString(),ex);
			return Ret.getCommFailureRet(ex.toString());
		}			
	}
	
	/**
	 * 转发测试接口调用。
	 * @param args 测试参数
	 * @return 远程返回结果，异常时携带错误信息。
	 */
	public Ret testApi(Object... args){
		try{
			// Any exception, not only RemoteException, becomes a new Ret with code 0 and the
			// exception text as its info.
			return getWfRemote( ).testApi(args);
		}catch(Exception ex){
			log.error(ex.toString());
			return new Ret(0,ex.toString());
		}
	}
}
