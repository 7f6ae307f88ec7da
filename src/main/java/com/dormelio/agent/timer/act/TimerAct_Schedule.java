/*
 * Turns a node's schedule into a queued schedule item, or ends the node when the schedule is
 * missing or has already expired. fetchRequestVars does nothing here; runActivity reads the six
 * requested variables itself. It fetches the node's complex property and, only when that property
 * is a ShSchedule, builds a SchItem. The SchItem carries the path's original serial and flow
 * metadata. An expired item commits "expired". A live item gets its "nextRunTime" written, joins
 * the schedule pool FIFO and returns uncommitted. Every other case logs runInfo and commits
 * "failure".
 */
package com.dormelio.agent.timer.act;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.tools.Wftool;

import java.io.Serializable;

public class TimerAct_Schedule extends AbstractTimerAct
{
    private static final long serialVersionUID = 20090527L;
    /**
     * Read from the response in runActivity and passed to the SchItem.
     */
    String associatedNodePatterns;
    String expectRunLen;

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
    public void runActivity()
    {
        BweClientApi bweApi = getScheduleWorkSpace().bweClientApi;
        assert (bweApi != null);

        associatedNodePatterns = responsedVarList.getPropValAsString("associatedNodePatterns");
        expectRunLen = responsedVarList.getPropValAsString("expectRunLen");

        String flowName = responsedVarList.getPropValAsString("flow.flowName");
        String flowLabel = responsedVarList.getPropValAsString("flow.business");
        String bserial = responsedVarList.getPropValAsString("flow.bserial");
        String nodeLabel = responsedVarList.getPropValAsString("nodeLabel");
        WfBaseClientApi baseApi = getScheduleWorkSpace().timerApp.wfBaseClientApi;

        // errInfo is cleared right after, so a failed lookup leaves no text behind; a null flowReg
        // only yields an empty author.
        WfFlowRegRt flowReg = baseApi.getFlowReg(ninfo.flowId, errInfo);

        errInfo.setLength(0);
        // Errors from this lookup go into runInfo; if the result is null, that text is what gets
        // logged as the failure below.
        Serializable complex = bweApi.getComplexProperty(ninfo.flowId, ninfo.instanceId, ninfo.nodeId, runInfo);

        if (complex != null)
        {
            if (complex instanceof ShSchedule)
            {
                Ret ret = new Ret();
                // A value of 0 or below means the path has no original serial yet, so a fresh one
                // is allocated.
                long origPathSerial = bweApi.getOrigPathSerial(ninfo.instanceId, ninfo.pathID, ret);
                if (origPathSerial <= 0)
                {
                    origPathSerial = bweApi.getNextOrigSerial(ret);
                }

                InstanceSummary isum = getInstanceSummary();
                assert isum != null;
                final SchItem schItem = new SchItem(origPathSerial, ninfo, (ShSchedule) complex, associatedNodePatterns, isum);
                // The item's own serial doubles as its runtime id.
                String schId = Long.toString(schItem.getSchSerial());
                schItem.setScheduleRuntimeId(schId);
                schItem.setExpectRunLen(expectRunLen);
                schItem.setFlowName(flowName);
                schItem.setFlowLabel(flowLabel);
                schItem.setBserial(bserial);
                schItem.setNodeLabel(nodeLabel);
                schItem.setFlowAuthor((flowReg == null) ? "" : flowReg.getPojo().getAuthor());

                // An already expired schedule is committed as "expired" and never enters the pool.
                if (schItem.isExpiredNow())
                {
                    runInfo.append(String.format("Schedule (%d,%d)(%s) is expired.", ninfo.flowId, ninfo.nodeId, schItem.toString()));
                    runRet = "expired";
                    getScheduleWorkSpace().commitAct(this);
                    return;
                }


                // Written before queuing, so the flow variable is set by the time the pool holds
                // the item.
                bweApi.updateFlowVar(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId, "nextRunTime", schItem.getNextRunTime());


                getScheduleWorkSpace().schedulePool.putSchItemToFifo(schItem);

                // Logs the queued item in the Waiting state; a failure while handing off the
                // logging is only logged and does not stop the queuing.
                if (SGlobal.blogEnable)
                {
                    try
                    {
                        Wftool.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                logNewSchItem(schItem, BLogConst.ExecState.Waiting);
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        log.error("%s on run<%s.logNewSchItem> : %s ", ex.getClass().getSimpleName(), getClass().getSimpleName(), ex.toString());
                    }
                }

                // Returns without commitAct, so the act stays uncommitted after being queued.
                return;
            }

            // Reached only with a non-null value that is not a ShSchedule; clearing runInfo makes
            // the type message replace any lookup text.
            runInfo.setLength(0);
            if (complex == null)
            {
                runInfo.append(String.format("complexPropValues not contains key (%s). SchItem cannot be created.", "attributes"));
            }
            else
            {
                runInfo.append(String.format("complexPropValue of key (%s) is not instanceof %s. val class:(%s) SchItem cannot be created. 请检查计划属性是否尚未设置。", "attributes", ShSchedule.class.getName(), complex.getClass().getName()));
            }


        }


        log.error(runInfo.toString());

        // Both failure cases end here with the message already logged.
        runRet = "failure";
        getScheduleWorkSpace().commitAct(this);
    }

    @Override
    protected int getBLogParserId()
    {
        // No log parser and no log bean for this act.
        return 0;
    }

    @Override
    protected I_BlogBean getBLogBean()
    {
        return null;
    }

    @Override
    public boolean fetchRequestVars()
    {
        return true;
    }

    @Override
    public boolean checkEnvExceutable()
    {
        return true;
    }

    @Override
    public boolean cancelRunning()
    {
        return false;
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
}
