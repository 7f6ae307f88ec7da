/*
 * Runs on each Quartz firing of a timer job: reads the shared BcaQuartzStatus from the job data,
 * skips the firing once the repeat limit is reached, and counts it otherwise. It commits the
 * node's remote task with run-result variables. Unless the trigger is gone or the limit has just
 * been reached, it creates a new runtime path for the next firing. The instance's destroy scanner
 * stays locked for the whole commit.
 */
package com.dormelio.agent.timer.act;

import com.dormelio.agent.timer.BcaTimer;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Trigger;

//bca实现的任务详细定义类
public class BcaJob_onActQuartz implements Job {
	final BcaTimer app = BcaTimer.getTimerApp();
	static final Log log = LogFactory.getLog();
	public BcaJob_onActQuartz() {
		
	}
	
	public void execute( JobExecutionContext context) throws JobExecutionException {
		
		JobDetail jobDetail = context.getJobDetail();
		// The job data must hold a BcaQuartzStatus under "status"; the same object persists across
		// firings and carries the count.
		BcaQuartzStatus status = (BcaQuartzStatus ) jobDetail.getJobDataMap().get("status");

		// Checked before counting: with a limit of 3, firings 1 to 3 run and the 4th returns here.
		if (status.isTimesOverflow() == true) return;
		
		status.fireTimes.incrementAndGet();
		if (SGlobal.debugLogEnable ) log.debug("计划任务<%s>第<%d>次被激活:%s", status.ninfo.summary(), status.fireTimes.intValue() , Timetool.getSysTimestamp());

		WfProperties  updateVarList = new WfProperties();
		List<String> failedVarList = new ArrayList<String>();
		StringBuffer errInfo = new StringBuffer();

		// These run variables are sent with the commit to the node.
		updateVarList.setProp("recentRunTime", Timetool.getSysTimestamp().toString());
		updateVarList.setProp("runRet", "success");
		updateVarList.setProp("runInfo", "");
		
		//锁定实例销毁线程对这个实例的baseAgent处理
		//保证本线程执行完将新的后续计划任务populate到数据库中才能进行后续的baseagent处理。
		
		this.app.bweClientApi.lockDestroyScanner(status.ninfo.instanceId);
		try {
		
		Ret ret = this.app  .bweClientApi.commitRemoteTask(status.ninfo.flowId, status.ninfo.instanceId, 
				status.ninfo.pathID, status.ninfo.nodeId,app.localInfo.getMyIpAddr(),BcaTimer.ver.getAppName(), updateVarList, null , failedVarList);		

		Wftool.logActCommitInfo(ret, status.ninfo);

		Trigger trigger = context.getTrigger();
		//达到重复最大次数，
		if (trigger==null ||  status.isTimesOverflow()) {
			log.info("计划任务<%s>已过期。合计执行了<%d>次。"
					, status.ninfo.summary(), status.fireTimes.intValue());
		}else {
			//重新创建运行路径，原来的附带的监测路径已经结束了。
			long nextSchSerial = app.bweClientApi.getRuntimePathSerial(errInfo);
			int pathid = this.app.bweClientApi.createRuntimePath(status.ninfo.instanceId, status.ninfo.nodeId,nextSchSerial,
					this.app .localInfo.getMyIpAddr(),BcaTimer.ver.getAppName(),errInfo);
			// A path id above 0 means creation succeeded; otherwise errInfo carries the reason.
			if (pathid>0) {
				if (SGlobal.debugLogEnable ) log.debug("createNewRunningPath again on: %d, %d, %d. new path id: %d"
						,status.ninfo.flowId, status.ninfo.instanceId, status.ninfo.nodeId, pathid);
			}else
			{
				log.error("createNewRunningPath failed on: %d, %d, %d.\nerrInfo:%s"
						,status.ninfo.flowId, status.ninfo.instanceId, status.ninfo.nodeId,errInfo);
			}
		}
		} finally {
		//解锁实例销毁线程对这个实例的baseAgent处理
		this.app.bweClientApi.unlockDestroyScanner(status.ninfo.instanceId);		
		}
	}
}
