/*
 * Registers a schedule item for the node as already running and then ends the node straight away.
 * fetchRequestVars copies associatedNodePatterns and expectRunLen into the log bean, and
 * runActivity reads them back from there, so fetchRequestVars must run first. runActivity gathers
 * flow metadata and reuses or allocates the path's original serial, as the schedule act does. It
 * then builds a SchItem with no ShSchedule and registers it in the pool as running, without
 * queuing it. It always commits "expired" and never waits.
 */
package com.dormelio.agent.timer.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.timer.TimerWorkSpace;
import com.dormelio.agent.timer.logbeans.TimerAct_Start_LogBean;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

public class TimerAct_Start_Impl extends AbstractTimerAct
{
    private static final long serialVersionUID = 20090527L;

    /**
     * Carries the two request variables from fetchRequestVars to runActivity, and is also what
     * getBLogBean returns.
     */
    final TimerAct_Start_LogBean logBean = new TimerAct_Start_LogBean();



    @Override
    public void setRequestVars()
    {


        requestVarList.add("associatedNodePatterns");
        requestVarList.add("expectRunLen");
        requestVarList.add("flow.flowName");
        requestVarList.add("flow.business");
        requestVarList.add("flow.bserial");
        requestVarList.add("nodeLabel");
    }


    @Override
    protected int getBLogParserId()
    {
        // Parser id 0 even though a log bean is returned.
        return 0;
    }

    @Override
    protected I_BlogBean getBLogBean()
    {
        return logBean;
    }


    @Override
    public boolean fetchRequestVars()
    {

        logBean.setAssociatedNodePatterns(responsedVarList.getPropValAsString("associatedNodePatterns"));
        logBean.setExpectRunLen(responsedVarList.getPropValAsString("expectRunLen"));

        return true;
    }

    @Override
    public boolean checkEnvExceutable()
    {
        return true;
    }

    @Override
    public void beforeCommit()
    {
    }

    @Override
    public void afterCommit(Ret commitRet)
    {
    }

    @Override
    public void buildEnv()
    {
    }

    @Override
    protected Jaxbtool getBLogJaxbtool()
    {
        return Jaxbtool.getJaxbtool(TimerAct_Start_LogBean.class.getPackage().getName());
    }

    @Override
    public SRDU callBackProcedure(WfProperties vars, HashMap objects)
    {
        return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", getClass().getName()));
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace workSpace)
    {
        // Any other workspace type is rejected.
        return workSpace instanceof TimerWorkSpace;
    }

    @Override
    public boolean cancelRunning()
    {
        // Cancellation is not supported; callers get an exception, not false.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void runActivity()
    {
        BweClientApi bweApi = getScheduleWorkSpace().bweClientApi;
        assert (bweApi != null);

        String flowName = responsedVarList.getPropValAsString("flow.flowName");
        String flowLabel = responsedVarList.getPropValAsString("flow.business");
        String bserial = responsedVarList.getPropValAsString("flow.bserial");
        String nodeLabel = responsedVarList.getPropValAsString("nodeLabel");

        WfBaseClientApi baseApi = getScheduleWorkSpace().timerApp.wfBaseClientApi;

        WfFlowRegRt flowReg = baseApi.getFlowReg(ninfo.flowId, errInfo);

        // Cleared so a failed flow lookup leaves no text; a null flowReg only gives an empty
        // author.
        errInfo.setLength(0);

        Ret ret = new Ret();
        long origPathSerial = bweApi.getOrigPathSerial(ninfo.instanceId, ninfo.pathID, ret);
        // 0 or below means the path has no original serial, so the next one is allocated.
        if (origPathSerial <= 0)
        {
            origPathSerial = bweApi.getNextOrigSerial(ret);
        }

        InstanceSummary isum = getInstanceSummary();
        assert isum != null;
        // A null schedule: the item has no timing of its own and exists only to be registered.
        final SchItem schItem = new SchItem(origPathSerial, ninfo, (ShSchedule) null, logBean.getAssociatedNodePatterns(), isum);
        String schId = Long.toString(schItem.getSchSerial());
        schItem.setScheduleRuntimeId(schId);
        schItem.setExpectRunLen(logBean.getExpectRunLen());
        schItem.setFlowName(flowName);
        schItem.setFlowLabel(flowLabel);
        schItem.setBserial(bserial);
        schItem.setNodeLabel(nodeLabel);
        schItem.setFlowAuthor((flowReg == null) ? "" : flowReg.getPojo().getAuthor());

        // Goes straight into the running set, unlike the schedule act, which queues into the FIFO.
        getScheduleWorkSpace().schedulePool.regSchItemRunning(schItem);

        if (SGlobal.blogEnable)
        {
            try
            {
                // Logged directly here in the Running state; a logging error is only logged and
                // does not stop the commit.
                logNewSchItem(schItem, BLogConst.ExecState.Running);
            }
            catch (Exception ex)
            {
                log.error("%s on run<%s.logNewSchItem> : %s ", ex.getClass().getSimpleName(), getClass().getSimpleName(), ex.toString());
            }
        }

        // The outcome is "expired" on every call once the item is registered.
        runInfo.append(String.format("Schedule (%d,%d)(%s) is expired.", ninfo.flowId, ninfo.nodeId, schItem.toString()));
        runRet = "expired";
        getScheduleWorkSpace().commitAct(this);

    }


}
