/*
 * Work item that makes a node wait and reports back to the remote flow engine when it is
 * committed. The constructor converts the node's working-time limit into minutes using the
 * configured work hours per day and starts a WorkTimeStatus with no notify logic, so the item can
 * only time out and never sends notices. commitMe sends the result to the engine and then removes
 * the item from the pool, saves history and writes the finish record. Runtime data is not kept:
 * the save hooks do nothing and the XML methods return empty or false.
 */
package com.dormelio.agent.magent.mitem;

import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.MorderConst.MWorkState;
import com.dormelio.agent.magent.logbeans.MDelay_LogBean;
import com.dormelio.agent.magent.workpool.MWorkPool;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;

import java.util.List;

public class MDelay extends AbstractMWork {

	public static final long serialVersionUID = 20090527L;
	
	public MDelay(MTaskManager taskManager, 
			NInfo ninfo,
			MDelay_LogBean logBean,
			int flowId,
			int saveSerial,
			int instanceId,
			int pathID, 
			int nodeId, 
			String subjectTemplateId,
            int subjectId,
            String activityId, 
			String dutyCode, 
			int maxRunLen,
			int maxSeizeWait,
			int maxCommitWait,
			String maxWorkTimeLen,
			
			int threadSleep,
			String bserial,
			String flowName,
			long blogSerial
			 
			
			)
	{
		super(bserial,  taskManager,  ninfo, logBean,
		 dutyCode,  maxRunLen,
		 maxSeizeWait,  maxCommitWait,  maxWorkTimeLen ,threadSleep, flowName,  blogSerial);
		
        // The work-hours-per-day setting decides how many working minutes a day unit in
        // maxWorkTimeLen is worth.
        int maxRunWorkLen_Minutes = Timetool.getWorkTimeLen_Minutes(maxWorkTimeLen, app.cfg.getCfgBean().workHoursPerDay);
        // Arrival time is now and the notify logic id is null, so WorkTimeStatus loads no notify
        // steps.
        this.workTimeStatus = new WorkTimeStatus(this, maxRunWorkLen_Minutes, Timetool.getSysTimestamp(), maxWorkTimeLen, null);
		this.threadSleep = threadSleep;
		this.saveRuntimeData();
	}

	public MDelay(MTaskManager taskManager,
			int workitemID,
			int flowId,
			int saveSerial,
			int rdSerial,
			int runtimePath,
			int wfNodeId)
	{
		super(taskManager, workitemID, flowId, saveSerial, rdSerial, runtimePath, wfNodeId);
	}
	
	@Override
	public String asXml(){
		return "";
	}

	public void saveMWorkItemHistoryData() {
		
	}

	public void saveRuntimeData() {
		
	}

	@Override
	public boolean fromXml(String xml) {
		return false;
	}

	/**
	 * Returns false only when the remote commit fails and forcelyCommitOnError is false; in that
	 * case the item stays in the pool and no finish record is written.
	 */
	public boolean commitMe( 
			  	MWorkState mworkStateOnCommit, 
             String runInfo, 
             WfProperties updateVarList, 
             boolean forcelyCommitOnError,
             List<String> failedVarList, 
             StringBuffer  errInfo
             ) {
		// A null variable list is replaced so that runRet and runInfo are always sent with the
		// commit.
		if ( updateVarList == null ) updateVarList = new WfProperties();
		// runRet carries the state name, such as Finished, and the same name is written as the run
		// result of the finish record.
		updateVarList.setProp("runRet", mworkStateOnCommit.toString());
		updateVarList.setProp("runInfo", runInfo);
		Ret commitRet = taskManager.app.bweClientApi.commitRemoteTask(
				  ninfo.flowId,
				  ninfo.instanceId, 
				   ninfo.pathID, 
				   ninfo.nodeId,
				   app.localInfo.getMyIpAddr(),
				   MAgent.ver.getAppName(),
				  updateVarList, 
				  null, 
				  failedVarList
				  );
		Wftool.logActCommitInfo(commitRet, ninfo);

		// A failed remote commit is logged and returns false, unless forcelyCommitOnError is set.
		// Then the item is still removed from the pool, its finish record is written, and true is returned.
		if (!commitRet.isRetSuccess()){
			if (errInfo != null) errInfo.append(String.valueOf(commitRet));
			log.error("commit failed, mdelay is: "+overview()+"\nerrInfo:"+errInfo);
			if (!forcelyCommitOnError) return false;
		}
		// Removal comes before the history save and the finish record, so the pool no longer holds
		// the item when they are written.
		taskManager.mworkPool.removeWorkitem(this);
		 saveMWorkItemHistoryData();
		 
		int endCodeType = getEndCodeType(mworkStateOnCommit);
		blogActFinish(	mworkStateOnCommit.toString(),runInfo,endCodeType);

		return true;
	}
	
    /**
     * Renders all fields of this item as one line for the error log in commitMe.
     */
    public String overview() {
         return Wftool.overviewObjectFields(this, "*", "    ", "; ", true, null);
    }


	
	@Override
	public void onInit(MWorkPool mWorkPool) {
		
	}

	@Override
	public void onRemove(MWorkPool mWorkPool) {
		
	}

	@Override
	public void onRestoreInit(MWorkPool mWorkPool) {
		
	}

}
