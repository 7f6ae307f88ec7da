/*
 * Runs the timer agent's workspace, which publishes the timer's remote API over RMI, runs a pool
 * that watches scheduled items for their next run time, and hosts a Quartz scheduler. startService
 * binds the API and registers with the base agent, then starts the pool and the workspace thread,
 * registers the notify handler, and last starts Quartz. stopService shuts Quartz down and unbinds
 * the registry name. Instance and path destruction events go to the pool, and an instance's Quartz
 * jobs are deleted with it. getFollowedNodes projects a chain of downstream nodes with expected
 * start times for one scheduled item.
 */
package com.dormelio.agent.timer;

import com.dormelio.agent.AbstractAgentRuntimeSubject;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.timer.act.BcaTriggerListener_onQuartz;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.agent.timer.work.SchedulePool;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.AgentNotifyHandler;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.kernel.sum.WfNodePropUnit;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.templ.pub.AbstractApp;

import java.rmi.Naming;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

//定时器agent的工作区间。
public class TimerWorkSpace extends AbstractAgentWorkspace {
	//为方便使用定义的本地变量
	public BcaTimer timerApp;

	/**
	 * Set by startRmiService; startRmi_iiop_Server publishes this same object, so it needs
	 * startRmiService to have run first.
	 */
	private TimerApi_Impl api_Impl;
	public SchedulePool schedulePool; //监测到达触发时间的定时任务池
	
	/**
	 * Created in the constructor; if creation throws, the error is only logged and the field is
	 * left unset.
	 */
	private AgentNotifyHandler notifyHandler;

	public TimerWorkSpace(BcaTimer app, int sleepLen) {
		super(app, app.bweClientApi, app.notifyMsgPool, false, false, sleepLen);
		timerApp = app;
		// Also sets the inherited app field, so base-class code sees the same BcaTimer.
		super.app = app;
		
		schedulePool = new SchedulePool(app);	
		try {
			notifyHandler = new AgentNotifyHandler(this);
		} catch (Exception e) {
			log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(),e);
		}
	}
	
	/**
	 * Returns true whatever happens; RMI binding and Quartz start failures are only logged.
	 */
	public boolean startService() {
		startRmiService();
		schedulePool.start();
		start();
		
		// Cleared so errInfo holds only what the notify registration below reports.
		errInfo.setLength(0);
		notifyHandler.init(app.localInfo.getMyIpAddr(), app.getAppName(), app.notifyMsgPool);
		app.bweClientApi.regNotifyParty_byUrl(notifyHandler, app.getNotifyRmiName(), errInfo);
		
		try{
			// Until this runs, scheduler is null, and getScheduler, stopService and
			// onInstanceDestroyed all read it.
			scheduler = schedFact.getScheduler();
			scheduler.start();
			scheduler.addTriggerListener(new BcaTriggerListener_onQuartz());
		}catch(SchedulerException e ){
			log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(),e);
		}
		
		return true;
	}

	public boolean stopService() {
		try{
			this.getScheduler().shutdown();
		}catch(SchedulerException e ){
			log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(),e);
		}
		
		closeRmiServer();
		log.info("timer stopped.");
		app.unregProcess();
		return true;
	}

	boolean startRmiService() {
		//根据api创建远程端口		
		try {
			AbstractApp.loadSecurityManager();
			app.shutdownOnSysFlag();
			String url = PubConfig.getConfig().getActiveServerHost("bca-timer");
			Nettool.getRmiRegistry(url);

			String wholeURL = url + "/" + app.getRmiName();
			log.info("wf-timer 远程对象绑定开始：<%s>....",wholeURL);
			//建立API通道
			api_Impl = new TimerApi_Impl(this, wholeURL);
			// rebind replaces any object already bound under this name instead of failing.
			Naming.rebind(wholeURL, api_Impl);
			log.info("wf-timer 远程对象绑定成功：<%s>:%s\n....时间服务就绪。", wholeURL, api_Impl);
			//向指挥工作智能体注册信息
			app.regMyAppToBcaBase(url);
			return true;
		} catch (Exception e) {
			String s = String.format("rmi错误:%s", e.getMessage());
			log.fatal(s, e);
			return false;
		}
	}

	//通过IIOP发布timer接口
	public boolean  startRmi_iiop_Server() {
		try {
			Properties iiopProperties  = new Properties();

			// Uses the CosNaming JNDI provider, so the object is published through an IIOP naming
			// service.
			iiopProperties.put  ("java.naming.factory.initial"
					, "com.sun.jndi.cosnaming.CNCtxFactory");
			iiopProperties.put  ("java.naming.provider.url", app.pubcfg.rmi_IIOP_URL_STRING);
			InitialContext iiopContext = new InitialContext(iiopProperties);

			String jndiName = "timer";
			log.info("TimerWorkSpace start rebind server:"+  jndiName +" in the IIOP ....");

			iiopContext.rebind(jndiName, api_Impl);
			log.info(  jndiName + " bound in the IIOP Registry and is up and ready for timer...");
			
			return true;
		} catch (Exception e) {
			log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(),e);
		}
		return false;
	}
	public boolean closeRmiServer() {
		try {
			String jndiName = "timer";
			// Unbinds the bare name "timer"; any failure is logged as fatal and reported as false.
			Naming.unbind(jndiName);
			log.info("wf-timer 远程对象绑定已释放:<%s>。", jndiName);
			return true;
		} catch (Exception e) {
			log.fatal("%s on run<%s.stopBaseService> : %s.。", 
					e.getClass().getSimpleName(),this.getClass().getSimpleName() ,e.toString());
			return false;
		}

	}

	@Override
	protected AbstractAgentRuntimeSubject prepareSubject(NInfo ninfo) {
		return null;
	}

	@Override
	public String getAgentWorkSpaceName() {
		return "TimerWorkSpace";
	}
	
	@Override
	protected void onThreadStart() {
		
	}
	@Override
	protected void onThreadEnd() {
		
	}
	
	@Override
	protected void onInstanceDestroyed(NInfo ninfo) {
		// Quartz jobs are grouped by the instance id in decimal, so instance 42 owns group "42"
		// and all of its jobs are deleted here.
		schedulePool.onInstanceDestroyed(ninfo);
		try {
			String grp = Integer.toString(ninfo.instanceId);
			// An exception partway through stops deletion of the jobs that remain in the group.
			String[] ss = scheduler.getJobNames(grp);
			for(String s: ss )
				scheduler.deleteJob(s, grp);
		} catch (SchedulerException e) {
			
			log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(),e);
		}
	}

	@Override
	protected void onRuntimePathDestroyed(NInfo ninfo) {
		schedulePool.onRuntimePathDestroyed(ninfo);
		
	}
	@Override
	public String getBLogBeanPackageName() {
		return this.getClass().getPackage().getName();
	}

	@Override
	protected String getWsLogInfo_onAgent() {
		return "";
	}



	/**
	 * Returns the pool's map of scheduled items exactly as getSchItemsByNextRunTime gives it.
	 */
	public Map<Long, SchItem> getOnlineTasks(){
		return schedulePool.getSchItemsByNextRunTime();
	}

	/**
	 * 找到和给定的定时任务相关联的流程节点结构清单
	 */
	public List<WfLogNodePrepare> getFollowedNodes(long schSerial) {
		// Linear scan by schedule serial; returns null when no item matches.
		for(SchItem item: schedulePool.getSchItemsByNextRunTime().values()) {
			if (item.getSchSerial() == schSerial) {
				return getFollowedNodes(item);
			}
		}
		return null;
	}
	private List<WfLogNodePrepare> getFollowedNodes(SchItem schItem) {
		NInfo ninfo = schItem.ninfo;

		//读取流程节点的定义，这里只读取note一个字段
		app.checkWfBaseConnection(false);
		WfBaseClientApi baseApi= app.wfBaseClientApi;
		InstanceSummary isum = schItem.getInstanceSummary(); assert isum!= null;
		baseApi.getNodeSummary(isum.flowId, isum.saveSerial, ninfo .nodeId, errInfo);
		assert isum!= null;
		List<String> keys = new ArrayList<String>();
		List<String> failedVarList = new ArrayList<String>();
		keys.add("note");
		WfProperties p = baseApi.getNodeProperties(isum  .flowId, isum  .saveSerial, ninfo .nodeId, keys, failedVarList,errInfo);
		assert p != null;

		//读取后续节点的定义
		Ret ret = new Ret();
		// Only followed nodes that match the item's associated node patterns are returned; success
		// or failure is reported in ret.
		List<WfNodeSummary> followedNodes = baseApi.getFollowedNodes (isum.flowId, isum.saveSerial, ninfo.nodeId, schItem.getAssociatedNodePatterns(),"*", ret);

		// Each node is expected to start when the one before it ends: with a next run time of
		// 10:00:00 and a first node of expectRunLen 300, the second node is expected at 10:05:00.
		Timestamp expectExecTime=schItem.getNextRunTime();
		int previousNodeId= ninfo.nodeId;
		int scheduleTotalExpectRunLen = 0;
		if (ret.isRetSuccess()) {
			// Sends one batched request with two property units per followed node, so the lookup
			// below is keyed by node id plus property name.
			List<WfNodePropUnit> propsRequest = new ArrayList<WfNodePropUnit>();
			for(WfNodeSummary psum: followedNodes) {
				propsRequest.add( new WfNodePropUnit(psum.nodeId, "note"));
				propsRequest.add( new WfNodePropUnit(psum.nodeId, "expectRunLen"));
			}
			List<WfNodePropUnit> failureProperties = new ArrayList<WfNodePropUnit>();
			Map<String, WfNodePropUnit> map = 
					app.wfBaseClientApi.getNodePropertyValMap (isum.flowId, isum.saveSerial, 
							propsRequest	, failureProperties, errInfo);
			List<WfLogNodePrepare> fnodes = new ArrayList<WfLogNodePrepare>();
			for(WfNodeSummary psum: followedNodes) {
				// A missing "note" or "expectRunLen" entry falls back to an empty note or a length of 0.
				WfNodePropUnit noteUnit = map.get(WfNodePropUnit.getMapKey( psum.nodeId, "note"      ));
				WfNodePropUnit lenUnit = map.get(WfNodePropUnit.getMapKey( psum.nodeId, "expectRunLen"      ));
				String note = noteUnit == null ? "" : Toolfunc.toStringX( noteUnit.getValueAsString());
				// A value that does not parse as an integer also counts as 0 seconds.
				int expectRunLen= lenUnit == null ? 0 : Numtool.parseInt( lenUnit.getValue(),0);
				WfLogNodePrepare  nprepare = new WfLogNodePrepare( ninfo.instanceId, psum.nodeId, schItem.getSchSerial()
						, psum.nodeName, psum.nodeLabel, previousNodeId
						, expectExecTime ,expectRunLen
						, psum.businessDesc, note);

				expectExecTime = Timetool.addSeconds(expectExecTime, expectRunLen);
				scheduleTotalExpectRunLen+=expectRunLen;
				// Chains each prepared node to its predecessor, starting from the scheduled node.
				previousNodeId = psum.nodeId;
				fnodes.add( nprepare );
			}
			return fnodes;
		}else {
			// A failed followed-node lookup yields null rather than an empty list.
			log.error("baseApi.getFollowedNodes error: %s", ret.toString());
		}
		return null;
	}

	@Override
	protected void processCancelRunningNode(NInfo ninfo) {
		schedulePool.processCancelRunningNode(ninfo);
	}

	/**
	 * Each workspace has its own factory; the scheduler is taken from it only in startService.
	 */
	final SchedulerFactory schedFact = new StdSchedulerFactory();
	private Scheduler scheduler;
	public Scheduler getScheduler() {
		return scheduler;
	}


}
