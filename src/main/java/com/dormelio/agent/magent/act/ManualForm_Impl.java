/*
 * Manual form activity. buildEnv takes the order serial from the subject's bound properties and
 * copies form settings from request variables into the log bean and the limit fields. runActivity
 * looks up the order and counts a hit against it. A missing order commits a failure at once; going
 * over the hit limit commits a failure 10 seconds later through Wftool.invokeLater. Otherwise it
 * builds an MWorkItem, appends it to mworkPool, and force-commits it as Discard if it has no
 * waiting positions. buildEnv must run before runActivity, which reads mserial and the limits it
 * sets.
 */
package com.dormelio.agent.magent.act;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.MorderConst;
import com.dormelio.agent.magent.logbeans.ManualForm_LogBean;
import com.dormelio.agent.magent.mitem.MOrderBean;
import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

public class ManualForm_Impl extends AbstractMAgentAct {
    public ManualForm_Impl() {
        super();
    }

    @Override
    public void setRequestVars() {
        requestVarList.add("maxRunLen");
        requestVarList.add("maxCommitWait");
        requestVarList.add("mworkDir");
        requestVarList.add("mworkName");
        requestVarList.add("authList");
        requestVarList.add("organization");
        requestVarList.add("timeTableID");
        requestVarList.add("maxWorkTimeLen");
        requestVarList.add("noitfyLogicID");
        requestVarList.add("paraText");
        requestVarList.add("taskAbstract");
        requestVarList.add("formName");
        requestVarList.add("threadSleep");
        requestVarList.add("maxSeizeWait");
        requestVarList.add("flow.flowName");
        requestVarList.add("flow.saveSerial");
        requestVarList.add("flow.bserial");
    }

    /**
     * These fields are written by buildEnv and read by runActivity when the work item is built.
     */
    int maxRunLen;
    int maxSeizeWait;
    int maxCommitWait;
    String flowName;
    int saveSerial;
    String mserial;

    @Override
    public void buildEnv() {
        WfProperties subjectProps = (WfProperties) ninfo.getObjMap().get("wfSubject.notifyBindedProperties");
        // Without bound properties, buildEnv returns before mserial, the log bean and the limits
        // are filled.
        if (subjectProps == null) {
            runInfo.append("wfSubject.notifyBindedProperties null");
            runRet = "failure";
            return;
        }
        // May be null when the subject has no mserial.
        mserial = subjectProps.getPropValAsString_null("mserial");

        // getBLogBean is used instead of myLogBean, so a subclass that overrides it, such as
        // MApprove_Impl, gets these fields filled in its own bean. The cast requires that bean to
        // be a ManualForm_LogBean.
        ManualForm_LogBean realLogBean = (ManualForm_LogBean) getBLogBean();

        realLogBean.setMworkDir(responsedVarList.getPropValAsString("mworkDir"));
        realLogBean.setMworkName(responsedVarList.getPropValAsString("mworkName"));
        realLogBean.setAuthList(responsedVarList.getPropValAsString("authList"));
        realLogBean.setOrganization(responsedVarList.getPropValAsString("organization"));
        realLogBean.setTaskAbstract(responsedVarList.getPropValAsString("taskAbstract"));
        realLogBean.setFormName(responsedVarList.getPropValAsString("formName"));
        realLogBean.setParaText(responsedVarList.getPropValAsString("paraText"));
        realLogBean.setTimeTableID(responsedVarList.getPropValAsString("timeTableID"));
        realLogBean.setThreadSleep(Numtool.parseInt(responsedVarList.getPropValAsString("threadSleep"), 60));
        realLogBean.setMaxWorkTimeLen(responsedVarList.getPropValAsString("maxWorkTimeLen"));
        realLogBean.setNoitfyLogicID(responsedVarList.getPropValAsString("noitfyLogicID"));

        // Defaults: maxRunLen and maxSeizeWait 86400, maxCommitWait 604800 (7 × 86400).
        // threadSleep above falls back to 60.
        maxRunLen = Numtool.parseInt(responsedVarList.getPropValAsString("maxRunLen"), 86400);
        maxSeizeWait = Numtool.parseInt(responsedVarList.getPropValAsString("maxSeizeWait"), 86400);
        maxCommitWait = Numtool.parseInt(responsedVarList.getPropValAsString("maxCommitWait"), 604800);
        flowName = responsedVarList.getPropValAsString("flow.flowName");
        saveSerial = responsedVarList.getPropValAsInt("flow.saveSerial");

    }

    private ManualForm_LogBean myLogBean = new ManualForm_LogBean();
    private static int myBLogParserId = 0;

    /**
     * The flag and parser id are private static in this class, and MApprove_Impl inherits
     * runActivity. Both classes therefore share them, and whichever runs first registers the
     * ManualForm_LogBean parser.
     */
    private static boolean logBeanRegFlag = false;

    @Override
    public void runActivity() {
        if (!logBeanRegFlag) {
            regLogBean();
            logBeanRegFlag = true;
        }

        final MOrderBean orderBean = getTaskManager().mworkPool.getMOrderBean(mserial);
        if (orderBean==null) {
            // No work item will exist, so the failure is committed immediately.
            errInfo.setLength(0);
            runInfo.append("MOrderBean null:").append(mserial);
            log.error(runInfo);
            runRet = "failure";
            super.commitMeX();
            return;
        }

        // The hit is counted before the limit check, so this run is included in the comparison.
        orderBean.intMworkHits();
        if (orderBean.isMWorkHitsOverLimit())
        {
            errInfo.setLength(0);
            runInfo.append("MWorkHitsOverLimit:").append(mserial);
            log.error(runInfo);
            runRet = "failure";
            // The failure is not committed on this path now; the runnable commits it 10 seconds
            // after the method returns.
            Runnable delayRun = new Runnable() {
                @Override
                public void run() {
                    commitMeX();
                }
            };

            // commit the failure 10 seconds later
            Wftool.invokeLater(delayRun, System.currentTimeMillis()+10000);

            return;
        }

        ManualForm_LogBean realLogBean = (ManualForm_LogBean) getBLogBean();

        blogActStart();
        // 0 when no node trail exists.
        final long nodeLogSerial = blogNodeTrail == null ? 0 : blogNodeTrail.getNodeLogSerial();
        MWorkItem workitem = new MWorkItem(mserial, getTaskManager(), ninfo, realLogBean, realLogBean.getTimeTableID(), maxRunLen,
                maxSeizeWait,
                maxCommitWait,
                realLogBean.getMaxWorkTimeLen(),
                realLogBean.getNoitfyLogicID(),
                realLogBean.getThreadSleep(),
                flowName,
                nodeLogSerial);
        workitem.ninfo = ninfo;

        getTaskManager().mworkPool.appendNewWorkItem(workitem);

        // An empty waitingPositionsData after the append is treated as an empty authList. The item
        // is committed at once in state Discard with a fresh, empty update variable list.
        if (workitem.waitingPositionsData.isEmpty())
        {
            WfProperties updateVarListx = new WfProperties();
            errInfo.setLength(0);
            workitem.commitMe(MorderConst.MWorkState.Discard, "authList is empty", updateVarListx, true, failedVarList, errInfo);
            log.error("workitem's authList is empty on (" + (workitem.ninfo==null?"unknown item!":workitem.ninfo.toString()) + "). forcely committed ");
        }
    }

    private void regLogBean() {
        workSpace.getBlogTool().regLogBeanParser(ninfo,
                ManualForm_LogBean.class.getName(),
                ManualForm_LogBean.class.getPackage().getName(),
                "com.dormelio.agent.magent.logviews.WebManual_LogViewForm");
        myBLogParserId = workSpace.getBlogTool().getLogParserId(ninfo);
    }

    @Override
    public void beforeCommit() {
    }

    @Override
    public void afterCommit(Ret commitRet) {
    }

    @Override
    public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
        // Callbacks are not supported for this activity and throw.
        throw new UnsupportedOperationException("ActMWorkItem.callBackProcedure is unsupported.");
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

}
