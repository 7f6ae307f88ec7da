/*
 * Reports the size of the queue found by getMyQueue as "size" and "isEmpty" update variables. If
 * no queue is found, the run fails, and size 0 and isEmpty true are set on responsedVarList. As in
 * the other queue activities, blogActFinish and commitMe run on every path.
 */
package com.dormelio.agent.dagent.squeue.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;
import java.util.Queue;

public class SQueueAct_Info_Impl extends AbstractBQueueAct{
	public static final DAgentConfig cfg = DAgentConfig.getConfig();

	/**
	 * 查询队列长度以及是否为空。
	 */
	@Override
	public void runActivity() {
		DataContainer_4_DAgent ws = (DataContainer_4_DAgent) workSpace;
		try {		
			Queue<WfProperties> q = super.getMyQueue();
			if(q== null){
				responsedVarList.setProp("size", 0);
				responsedVarList.setProp("isEmpty", true);
				runRet = "failure";
				runInfo.append("queue not found");
				return;
			}
			// Size is read once, so isEmpty always matches the reported size, even if the queue
			// changes meanwhile.
			int size = q.size();
			updateVarList.setProp("size", size);
			updateVarList.setProp("isEmpty", size == 0);
			runRet = "success";
			// Success leaves runInfo empty.
			runInfo.setLength(0);
		}catch(Exception ex){
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			runRet = "failure";
			runInfo.append(ex.toString());
		} finally {
			blogActFinish();
			super.commitMe();
		}
	}

	@Override
	public void setRequestVars() {
		requestVarList.add(wholeVarNameOfBQueueGroup);
		requestVarList.add(wholeVarNameOfBQueueName);
	}
    private static int myBLogParserId = 0;
	@Override
	protected int getBLogParserId() {
		return myBLogParserId;
	}

	@Override
	protected I_BlogBean getBLogBean() {
		return null;
	}
	
	/**
	 * The group and name come from setRequestVars, so there is nothing more to fetch here.
	 */
	@Override
	public boolean fetchRequestVars() {
		//无输入变量。
		Ret ret0 = new Ret();

		return true;
	}

	@Override
	public boolean checkEnvExceutable() {

		return true;
	}

	@Override
	public void beforeCommit() {

	}

	@Override
	public void afterCommit(Ret commitRet) {

	}

	@Override
	public void buildEnv() {

	}

	@Override
	protected Jaxbtool getBLogJaxbtool() {

		return null;
	}

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.",this.getClass().getName() ));
	}

	@Override
	public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {

		return (ws instanceof DataContainer_4_DAgent);
	}

}
