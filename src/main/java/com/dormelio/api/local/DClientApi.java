/*
 * Concrete AbstractLocalRmiApi for a DAgent: it holds an I_DAgentApi stub, either looked up by RMI
 * name in reconnectServer or handed in directly through the loopback constructor or
 * loopbackConnect, and returns it as the I_WfRemote used by the inherited methods. Its own methods
 * forward procedure execution, connection-pool reloads, class registration from source, ETL runs
 * and queue reads to the agent, converting exceptions into communication-failure Ret values, -2 or
 * null.
 */
package com.dormelio.api.local;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.DAgentApi_Impl;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_DAgentApi;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * <p>Title: DAgent自动化代理远程客户端API，缓存一个DAgent的远程接口</p>
 * <p>Description: 便于建立与DAgent的连接，进行预定的调用。</p>
 */
public class DClientApi extends AbstractLocalRmiApi {
	/** 自动化代理接口 */
	public I_DAgentApi dagentApi=null;	
	
	public DClientApi(){		
		super();
	}
	public DClientApi(boolean loopBack,DAgentApi_Impl dagentApi_Impl) {
		super();
		// Ready stays false here, so a later connectServer still attempts a lookup, which replaces
		// this object if it succeeds.
		if(loopBack) {
			assert(dagentApi_Impl!=null);
			dagentApi=dagentApi_Impl;
		}
	}
	
	/**
	 * 执行存储过程
	 * @param alias
	 * @param procName
	 * @param inputVarBuf
	 * @param outputVarBuf
	 * @param recordSetMaxFetchRows
	 * @param ret
	 * @return
	 */
	public Map<Integer,RuntimeBindedPropValue_Output> execProcedure(String alias,String procName,
									Map<Integer,RuntimeBindedPropValue_Input> inputVarBuf,
									Map<Integer,RuntimeBindedPropValue_Output> outputVarBuf,int recordSetMaxFetchRows,Ret ret){
		try {
			SRDU rdu=dagentApi.execProcedure(alias, procName, inputVarBuf,outputVarBuf, recordSetMaxFetchRows);
			// The status is copied but the result is cast regardless, so a failed call may return
			// whatever object the server attached, possibly null.
			ret.copyFrom(rdu);
			return (Map<Integer,RuntimeBindedPropValue_Output>)rdu.getRetObject();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"+ex.getMessage(),ex);
			ret.setCommFailure(ex.toString());
			return null;
		}		
	}
	
	/**
	 * 将指定alias的数据源对应的连接池中，如果活动连接数=0，则重新启动该连接池，用于在遇到异常连接的循环错误后，进行连接的静默重置。
	 * @param alias
	 * @return
	 */
	public Ret reloadHdc(String alias) {
		assert alias!=null;
		try {
			return dagentApi.reloadHdc(alias);
		} catch (Exception ex) {
			return Ret.getCommFailureRet(ex.toString());
		}
	}
		
	/**
	 * 注册一个自定义的引擎使用的类，注意此类在所有LJPE中被共享。
	 * @param pkgName 请写为远程服务器的MyJars的相对于BCA_HOME中的全路径名，比如：src/bca/MyJars
	 * @param clsName 请写为 MyCls
	 * @param src 源码
	 * @return
	 */
	public int makeDeClass(String pkgName,String clsName,String src,StringBuffer info){
		try {
			// The source is serialized with Serialtool.pushObject before it is sent.
			SRDU ret = 	dagentApi.makeDeClass(pkgName,clsName, Serialtool.pushObject(src));
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("dagentApi.makeDeClass error:" + ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"+ex.getMessage(),ex);			
			return -2;
		}		
	}
		
	/**
	 * 运行指定的ETL数据采集计划 
	 * @param etlPackageName
	 * @param etlClassName
	 * @param errInfoList 传入空表
	 * @param info
	 * @return 远程调用的返回值，通信异常时返回-2。
	 */
	public int runEtlPlan(String etlPackageName,String etlClassName,ArrayList<String> errInfoList,StringBuffer info){
		try {
			SRDU ret = 	dagentApi.runEtlPlan(etlPackageName, etlClassName);
			info.append(ret.getInfoString());
			// The result is expected to be a two-element array whose second entry holds the error
			// list; a null list adds nothing, and a result of any other shape throws and ends as
			// -2 with info left without an error message.
			Object[] objs=(Object[])ret.getRetObject();
			assert objs.length==2;
			@SuppressWarnings("unchecked")
			List<String> errList=(List<String>)objs[1];
			if(errList!=null)
				errInfoList.addAll(errList);
			return ret.getRetVal();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"+ex.getMessage(),ex);
			log.error(info.toString());			
			return -2;
		}		
	}
	
	@Override
	public I_WfRemote getWfRemote() {
		return dagentApi;
	}	
	@Override
	public void disconnectServer() {
		// Only the reference is dropped; ready is left unchanged here, and close clears it
		// beforehand.
		dagentApi=null;
		log.info("DAgent connection is closed.");		
	}
	@Override
	public Ret reconnectServer() {
		try {
			if(url==null  || url.isEmpty()) {
				String daUrl=PubConfig.getConfig().getActiveServerHost("bca-dagent")+"/"+"dagent";
				url=daUrl;
			}
			if(SGlobal.debugLogEnable)
				log.debug("start Naming.lookup(%s).....",url);
			dagentApi=(I_DAgentApi)Naming.lookup(url);
			assert dagentApi!=null;
			// The heartbeat right after the lookup confirms the stub answers before the API is
			// marked ready; any failure clears ready and returns a failure Ret.
			dagentApi.heartBeat();
			log.info("DAgent connection ready:<%s>.",url);
			setReady(true);
			return Ret.getSuccessRet();
		} catch (Exception ex) {
			log.fatal(ex.getMessage(),ex);
			setReady(false);
			return Ret.getFailureRet(ex.toString());
		}
	}
	@Override
	public boolean loopbackConnect(I_WfRemote rapi) {
		dagentApi=(I_DAgentApi) rapi;
		// Readiness follows whether a remote object was given, and the method returns true either
		// way; an object that is not an I_DAgentApi throws ClassCastException.
		setReady(rapi!=null);
		return true;
	}	
	/**
	 * 获得一个指定的对象队列
	 * @param queueGroup
	 * @param queueName
	 * @param instanceId
	 * @param bindingSQueue 绑定队列的名称
	 * @param ret
	 * @return 远程返回的队列对象，异常时返回null。
	 */
	public Queue<WfProperties> getSQueueData(String queueGroup, String queueName, int instanceId,String bindingSQueue,Ret ret){
		try {
			SRDU rdu=dagentApi.getSQueueData(queueGroup, queueName, instanceId,bindingSQueue);
			ret.copyFrom(rdu);
			return (Queue<WfProperties>)rdu.getRetObject();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"+ex.getMessage(),ex);
			ret.setCommFailure(ex.toString());
			return null;
		}		
	}
}
