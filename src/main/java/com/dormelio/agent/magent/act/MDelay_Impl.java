/*
 * Activity that schedules a delay. runActivity reads timing and flow settings from the request
 * variables, applying defaults, and builds an MDelay work item bound to the task manager and the
 * current node info. It then hands that item to mworkPool. runActivity does not call commitMeX
 * itself; it ends once the item is appended.
 */
package com.dormelio.agent.magent.act;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.logbeans.MDelay_LogBean;
import com.dormelio.agent.magent.mitem.MDelay;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

public class MDelay_Impl extends AbstractMAgentAct {
    MDelay_LogBean logBean = new MDelay_LogBean();
	public MDelay_Impl()
	{
		super();
	}

	@Override
	public void setRequestVars() {

		requestVarList.add("maxRunLen");
		requestVarList.add("maxCommitWait");
		requestVarList.add("timeTableID");
		requestVarList.add("delayLen");
		requestVarList.add("threadSleep");
        requestVarList.add("maxSeizeWait");
		requestVarList.add("flow.flowName");
		requestVarList.add("flow.saveSerial");
		requestVarList.add("flow.bserial");

	}

	/**
	 * This bean is the one passed to MDelay and returned by getBLogBean.
	 */
	private MDelay_LogBean myLogBean = new MDelay_LogBean();
	private static int myBLogParserId = 0;
	/**
	 * Because this flag and the parser id are static, the first run registers the parser and every
	 * later instance reuses that id.
	 */
	private static boolean logBeanRegFlag = false;

	@Override
	public void runActivity() {
		if (!logBeanRegFlag) {
			regLogBean();
			logBeanRegFlag = true;
		}

		String timeTableID = responsedVarList.getPropValAsString("timeTableID");

		// Fallbacks: threadSleep 60, maxRunLen and maxSeizeWait 24*3600 = 86400, and maxCommitWait
		// 24*3600*7 = 604800.
		int threadSleep = Numtool.parseInt(responsedVarList.getPropValAsString("threadSleep"), 60);

		int maxRunLen = Numtool.parseInt(responsedVarList.getPropValAsString("maxRunLen"), 24 * 3600);
        int maxSeizeWait = Numtool.parseInt(responsedVarList.getPropValAsString("maxSeizeWait"), 24 * 3600);
		int maxCommitWait = Numtool.parseInt(responsedVarList.getPropValAsString("maxCommitWait"), 24 * 3600 * 7);

		String delayLen = responsedVarList.getPropValAsString("delayLen");
		String flowName = responsedVarList.getPropValAsString("flow.flowName");

		// flow.saveSerial is read as an int with no default supplied here.
		int saveSerial = responsedVarList.getPropValAsInt("flow.saveSerial");

		String bserial = responsedVarList.getPropValAsString("flow.bserial");


		// The business log starts before MDelay is built, so the node trail's serial can be handed
		// to it.
		blogActStart();
		// With no node trail (business log off), the delay gets log serial 0.
		MDelay mdelay = new MDelay(this.getTaskManager(), ninfo, myLogBean, ninfo.flowId, saveSerial, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
				ninfo.subjectTemplateId, ninfo.subjectId, ninfo.activityId, timeTableID, maxRunLen, maxSeizeWait, maxCommitWait, delayLen, threadSleep, bserial, flowName,
				blogNodeTrail == null ? 0 : blogNodeTrail.getNodeLogSerial());
        // ninfo is also set on the field after construction.
        mdelay.ninfo = ninfo;

		getTaskManager().mworkPool.appendNewWorkItem(mdelay);
	}

    private void regLogBean() {
        // Registered with an empty view form name, unlike ManualForm_Impl, which names a view
        // form.
        workSpace.getBlogTool().regLogBeanParser(ninfo,
                MDelay_LogBean.class.getName(),
                MDelay_LogBean.class.getPackage().getName(),
                "");
        myBLogParserId = workSpace.getBlogTool().getLogParserId(ninfo);
    }

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		// Unlike the order activities, callbacks here throw instead of returning a failure RDU.
		throw new UnsupportedOperationException("ActMDelay.callBackProcedure is unsupported.");
	}

	@Override
	protected int getBLogParserId() {
		return myBLogParserId;
	}

	@Override
	protected I_BlogBean getBLogBean() {
		return myLogBean;
	}

	@Override
	public boolean fetchRequestVars() {
		return true;
	}

	@Override
	public boolean checkEnvExceutable() {
		return true;
	}

	@Override
	public boolean cancelRunning() {
		return false;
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

}
