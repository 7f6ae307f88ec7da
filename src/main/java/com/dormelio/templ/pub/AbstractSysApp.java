/*
 * Base for non-GUI applications that open embedded persistence sessions and register the process
 * with WfBase. Each load method does the same steps in order. It opens a session manager under a
 * fixed alias from a Hibernate properties file and fetches the embedded client into psApi. It then
 * borrows a handle, makes the persistent classes known through checkPoClassLoaded and frees the
 * handle. Subclasses supply extra class names through the abstract and overridable list methods. A
 * single cached wfBaseClientApi backs registration, unregistration and the shutdown check, and is
 * created or reconnected on demand.
 */
package com.dormelio.templ.pub;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.po.WfSubjectCustomProp;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.blog.po.WflogInstance;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.blog.po.WflogParserReg;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PersistWorkSpace_embeded;

public abstract class AbstractSysApp extends AbstractApp {

	public final ClassPool classPool=ClassPool.getClassPool();

	protected PersistClientApi psApi;

	/**
	 * Casts the inherited static app, so it throws ClassCastException if that instance is not an
	 * AbstractSysApp.
	 */
	public static AbstractSysApp getApp() {
		return (AbstractSysApp)app;
	}

	@Override
	public ClassPool getClassPool() {
		return classPool;
	}

	@Override
	public boolean isGuiEnabled() {
		return false;
	}

	public WfBaseClientApi wfBaseClientApi;

	/**
	 * Built when the instance is constructed, so it carries the runtime subclass name and the
	 * local IP address; regMyAppToBcaBase later sets its RMI port.
	 */
	private final WfProcessBean processBean =new WfProcessBean(
            this.getClass().getSimpleName(),
            localInfo.getMyIpAddr(),
            0,
            "", "",
            this.getRmiName(),
            10, this.getClass().getName());

	public WfProcessBean getProcessBean() {
		return processBean;
	}

	/**
	 * 利用 hibernate 配置文件，构建内嵌的持久引擎
	 */
	public boolean loadEmbededBcaPersistEngine(){
		Nettool.initSocketFactory();

		PersistWorkSpace_embeded pws=Wftool.getPersistWorkSpace();

		pws.openSessionManager(alias,
				SGlobal.getConfigFilePath("bca-hibernate.properties"));

		psApi=Wftool.getEmbededPersistClientApi();
		assert psApi!=null;
		if(!psApi.isReady()){ 
			return false;
		}
		Ret ret =new Ret();
		// The handle must be given back with freeHandle, and every call below shares the same Ret.
		int handle=psApi.getHandle(alias,ret);
		assert handle>0;

		/**
		 * 把 po类
		 *   checkPoClassLoaded 初始化
		 */
		psApi.checkPoClassLoaded(handle,
				this.getBasicEmbededPoClasses(),
				ret);
		psApi.checkPoClassLoaded(handle,
				getEmbededPoClasses(),
				ret);    

		psApi.checkPoClassLoaded(handle,
				WfSubjectCustomProp.class.getName(),
				ret);

		psApi.freeHandle(handle,ret);

		loadAppReg();

		// The result is whatever the shared Ret holds after freeHandle, not a separate check of
		// each load step.
		return ret.isRetSuccess();
	}

	/**
	 * 完成内嵌日志引擎的初始化
	 * @return
	 */
	public boolean loadEmbededLogPersistEngine(){
		Nettool.initSocketFactory();

		PersistWorkSpace_embeded pws=Wftool.getPersistWorkSpace();

		pws.openSessionManager(logalias,
				SGlobal.getConfigFilePath("bcalog-hibernate.properties"));

		psApi=Wftool.getEmbededPersistClientApi();
		assert psApi!=null;
		if(!psApi.isReady()){ 
			return false;
		}

		Ret ret =new Ret();
		int handle=psApi.getHandle(logalias,ret);
		assert handle>0;

		// These fixed log classes are registered before the subclass's getEmbededLogPoClasses
		// list, which is empty by default.
		String[] logPersistClasses={
				WflogNodeTrail.class.getName(),
				WflogParserReg.class.getName(),
				WflogNodeBindO.class.getName(),
				WflogNodeBindI.class.getName(),
				WflogInstance.class.getName(),
				LogFtrailReg.class.getName(),
				WfLogSchedule.class.getName()
		};

		psApi.checkPoClassLoaded(handle,logPersistClasses,ret);
		String[] embededLogPoClasses=getEmbededLogPoClasses();
		psApi.checkPoClassLoaded(handle,embededLogPoClasses,ret);

		psApi.freeHandle(handle,ret);

		return ret.isRetSuccess();
	}


	private String[] getBasicEmbededPoClasses(){
		String[] basicEmbededPoClasses=new String[]{
		}; 
		return basicEmbededPoClasses;
	}

	/**
	 * Subclasses return the extra class names registered under alias, after the empty basic list.
	 */
	abstract protected String[] getEmbededPoClasses();


	protected String[] getEmbededLogPoClasses(){
		return new String[0]; 
	}

	/**
	 * alias and logalias name the session managers opened by the two load methods and the handles
	 * taken from them.
	 */
	public static final String alias="bca";
	public static final String logalias="bcalog"; 
	public static final String ccalias="bcacc"; 
	public static final String appalias="bcaapp"; 
	public static final String wxalias="bcawx"; 

	/**
	 * 返回嵌入式持久化接口客户端
	 * @return
	 */
	public PersistClientApi getEmbededPsApi() {
		return this.psApi;
	}

	private void loadAppReg(){

	}

	public void regMyAppToBcaBase(String rmiUrl){

		// Reuses the cached client if it is ready, otherwise tries to connect through
		// checkWfBaseConnection_a; a null result skips registration with a warning.
		if(checkWfBaseConnection(false)!=null){
			StringBuffer hostBuf=new StringBuffer();
			// hostBuf and this one-element array are out-parameters filled by parseHostFromRmi;
			// only the port is copied into the process bean.
			int[] parsedRmiPort=new int[1];
			if(Nettool.parseHostFromRmi(rmiUrl,hostBuf,parsedRmiPort)){
				WfProcessBean pb=getProcessBean();
				pb.setRmiPort(parsedRmiPort[0]);
				wfBaseClientApi.regProcess(pb, new Ret());
			}else{
				getLog().warn("注册进程被忽略:"+rmiUrl);
			}
		}else{
			getLog().warn("wfBaseClientApi 未就绪，注册进程被忽略:"+rmiUrl);
		}
	}

	/**
	 * 从 WfBase 注销本进程
	 */
	public void unregProcess(){ 
		// Unlike registration, this never tries to connect and only acts on a client that is
		// already ready.
		if((wfBaseClientApi!=null) && (wfBaseClientApi.isReady())){

			wfBaseClientApi.unregProcess(getProcessBean().getProcessId(), new Ret());
		}else{
			getLog().warn("wfBaseClientApi 未就绪，注册进程被忽略:"+getProcessBean());
		}
	}

	public WfBaseClientApi checkWfBaseConnection(boolean reconnectForcely){
		WfBaseClientApi rc=checkWfBaseConnection_a(reconnectForcely);
		return rc; 
	} 

	/**
	 * 检查系统关服信号
	 */
	public void shutdownOnSysFlag(){
		// Either source triggers a delayed exit. WfBase's flag is checked first, through a
		// connectServer(1,0,false) attempt. Wftool's bca shutdown signal is checked next, even
		// when WfBase is unreachable.
		WfBaseClientApi t=checkWfBaseConnection_1time(false);
		if(t!=null){
			if(t.isSystemShutdownFlag()){
				getLog().info("SystemShutdownFlag on WfBase, shutdown ...");
				Toolfunc.sleep(1000);
				Toolfunc.SystemDelayExit(5000, 0);
			}
		}

		if(Wftool.isBcaSysShutdownSignal()){
			getLog().info("SystemShutdownFlag on bca_down_signal, shutdown ...");
			Toolfunc.sleep(1000);
			Toolfunc.SystemDelayExit(5000, 0);
		}
	} 

	protected WfBaseClientApi checkWfBaseConnection_a(boolean reconnectForcely){

		// Dropping the cached client forces a new WfBaseClientApi and a fresh connectServer below.
		if(reconnectForcely){
			wfBaseClientApi=null;
		}

		if(wfBaseClientApi!=null && wfBaseClientApi.isReady()){
			return wfBaseClientApi;
		}

		// The client stays cached even when it is not ready; a later call connects it again
		// unless it has become ready.
		if(wfBaseClientApi==null)
			wfBaseClientApi=new WfBaseClientApi();
		wfBaseClientApi.connectServer();
		return wfBaseClientApi.isReady()?wfBaseClientApi:null;
	} 

	private WfBaseClientApi checkWfBaseConnection_1time(boolean warningFlag){

		if(wfBaseClientApi!=null && wfBaseClientApi.isReady()){
			return wfBaseClientApi;
		}

		if(wfBaseClientApi==null)
			wfBaseClientApi=new WfBaseClientApi();
		// Same caching as checkWfBaseConnection_a, but with no forced reset and with connectServer
		// given explicit arguments, including warningFlag.
		wfBaseClientApi.connectServer(1,0,warningFlag);
		return wfBaseClientApi.isReady()?wfBaseClientApi:null;
	} 
}
