/*
 * Schedules a timer node as a Quartz job and later checks on that job, reporting the node's next
 * run time or ending the node. fetchRequestVars must run before runActivity, because runActivity
 * builds new triggers from the model that fetchRequestVars loads. On the first run for a node,
 * runActivity creates a job and trigger under the key (node summary, instance id) and stores a
 * BcaQuartzStatus in the job data map. A later run finds that job and does one of two things. It
 * writes the "nextRunTime" flow variable and returns without committing, or it deletes the job
 * through onScheduleExpired and commits "timeout". Any exception is caught and commits "failure".
 */
package com.dormelio.agent.timer.act;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.timer.TimerWorkSpace;
import com.dormelio.agent.timer.logbeans.TimerAct_Quartz_LogBean;
import com.dormelio.agent.timer.model.TimerAct_Quartz_Model;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

/**
 * Timer activity that schedules its node through a Quartz job and trigger.
 */
public class TimerAct_Quartz_Impl extends AbstractTimerAct
{
    /**
     * Filled by fetchRequestVars with serial and associatedNodePatterns, and handed to the log
     * machinery through getBLogBean.
     */
    final TimerAct_Quartz_LogBean logBean = new TimerAct_Quartz_LogBean();

    /**
     * Static, so all instances share one parser id; it stays 0 until regLogBean runs.
     */
    private static int myBLogParserId = 0;
    /**
     * Static flag: registration happens once per loaded class, not once per node.
     */
    private static boolean logBeanRegFlag = false;
    /**
     * Set by fetchRequestVars, and never left null there; supplies duration, intervals and repeat
     * count when a new trigger is built.
     */
    TimerAct_Quartz_Model model;

    @Override
    public void runActivity()
    {
        if(!logBeanRegFlag)
        {
            regLogBean();
            logBeanRegFlag = true;
        }

        try
        {

            blogActStart();
            TimerWorkSpace ws = getScheduleWorkSpace();
            Scheduler scheduler = ws.getScheduler();
            // job and trigger are keyed by node summary and instance id
            JobDetail jobDetail = scheduler.getJobDetail(ninfo.summary(), Integer.toString(ninfo.instanceId));
            Trigger trigger = scheduler.getTrigger(ninfo.summary(), Integer.toString(ninfo.instanceId));

            // An existing job means this key was scheduled by an earlier run; this run only checks
            // progress and never reschedules.
            if (jobDetail != null)
            {
                BcaQuartzStatus status = (BcaQuartzStatus) jobDetail.getJobDataMap().get("status");

                // A missing trigger or a status whose repeat count is used up ends the schedule
                // through the expiry path below.
                if (trigger != null && !status.isTimesOverflow())
                {
                    Date nextFireDate = trigger.getNextFireTime();
                    // Quartz returns null here when the trigger will not fire again, so the node
                    // is treated as expired.
                    if(nextFireDate == null)
                    {
                        onScheduleExpired(scheduler, ninfo);
                        return;
                    }

                    status.ninfo.pathID = ninfo.pathID; // keep the stored status on the current path

                    Timestamp nextFireTime = new Timestamp(nextFireDate.getTime());

                    // This path returns without committing, so the node stays open while the job
                    // keeps firing.
                    getScheduleApp().bweClientApi.updateFlowVar(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId, "nextRunTime", nextFireTime);

                    if (SGlobal.debugLogEnable)
                        log.debug("计划任务<%s>等待第<%d>次执行。预计执行时间:%s", ninfo.summary(), status.fireTimes.intValue() + 1, nextFireTime);
                    return;
                }
                onScheduleExpired(scheduler, ninfo);
                return;
            }

            // Same name and group as the lookup above, so the next run finds this job instead of
            // creating another.
            jobDetail = new JobDetail(ninfo.summary(), Integer.toString(ninfo.instanceId), BcaJob_onActQuartz.class);
            // Counting starts at zero fires with the model's repeat count; the "status" key must
            // match the one read back from the data map.
            BcaQuartzStatus status = new BcaQuartzStatus(ninfo, new AtomicInteger(0), model.getRepeatCount());
            jobDetail.getJobDataMap().put("status", status);


            switch (model.getDuration())
            {
                case Second:
                    trigger = TriggerUtils.makeSecondlyTrigger(model.getIntervalInSeconds(), model.getRepeatCount());
                    break;

                case Day:
                    trigger = TriggerUtils.makeHourlyTrigger(model.getIntervalInHours(), model.getRepeatCount());
                    break;


                case Immediate:
                    trigger = TriggerUtils.makeImmediateTrigger(model.getRepeatCount(), model.getRepeatInterval());
                    break;

                // Any other duration gets an immediate trigger with the fixed arguments 1 and -1.
                default:
                    trigger = TriggerUtils.makeImmediateTrigger(1, -1L);
                    break;
            }



            // A trigger that could not be built ends the node as "failure" with nothing scheduled.
            if(trigger == null)
            {
                log.error("Quartz <%s> trigger factory failure. Schedule failure.", ninfo);
                runRet = "failure";
                runInfo.append("trigger factory failure.");
                commitMe();
                return;
            }

            trigger.setName(ninfo.summary());
            // Name and group must match the job's key so that getTrigger with the same pair finds
            // this trigger later.
            trigger.setGroup(Integer.toString(ninfo.instanceId)); // trigger and jobDetails get differs by job name and group.
            trigger.addTriggerListener("bca");


            scheduler.scheduleJob(jobDetail, trigger);

            // Quartz has computed the first fire time once scheduling is done; null means it will
            // never fire, so the job is removed at once.
            Date nextFireDate = trigger.getNextFireTime();
            if (nextFireDate != null)
            {
                Timestamp nextFireTime = new Timestamp(nextFireDate.getTime());

                getScheduleApp().bweClientApi.updateFlowVar(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId, "nextRunTime", nextFireTime);

                if (SGlobal.debugLogEnable)
                    log.debug("Quartz <%s> next fire time: <%s> ", ninfo.summary(), nextFireTime);

                return;
            }

            onScheduleExpired(scheduler, ninfo);
            return;
        }
        catch (Exception ex)
        {
            // Also catches scheduler errors and a null model; every such case commits "failure"
            // with the exception text.
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            runRet = "failure";
            runInfo.append(ex.toString());
            commitMe();
            return;
        }
    }

    @Override
    public void setRequestVars()
    {
        // Both values are read back in fetchRequestVars into the log bean.
        requestVarList.add("serial");
        requestVarList.add("associatedNodePatterns");
    }


    @Override
    protected int getBLogParserId()
    {
        return myBLogParserId;
    }

    @Override
    protected I_BlogBean getBLogBean()
    {
        return logBean;
    }




    @Override
    public boolean fetchRequestVars()
    {
        
        logBean.setSerial(responsedVarList.getPropValAsInt("serial"));

        logBean.setAssociatedNodePatterns(responsedVarList.getPropValAsString("associatedNodePatterns"));

        Ret ret = new Ret();
        // A null result is allowed; the model then falls back to defaults below.
        byte[] bytes = workSpace.bweClientApi.getWfNodeJaxbZip(ninfo.instanceId, ninfo.nodeId, ret);

        Jaxbtool jaxbtool = Jaxbtool.getJaxbtool(TimerAct_Quartz_Model.class.getPackage().getName());
        // Returning false here leaves model unset, so runActivity cannot build a trigger.
        if(jaxbtool == null)
        {
            runInfo.append("Jaxbtool not found.");
            return false;
        }
        // The node's own model; a node saved without one runs on the model's defaults.
        model = bytes == null ? null : (TimerAct_Quartz_Model) jaxbtool.unzipUnmarshal(bytes);
        if (model == null)
        {
            model = new TimerAct_Quartz_Model();
        }

        return true;
    }


    /**
     * Registers the log bean class, its package and a view form name for this node, then caches
     * the parser id for getBLogParserId.
     */
    private void regLogBean()
    {
        workSpace.getBlogTool().regLogBeanParser(ninfo,
                TimerAct_Quartz_LogBean.class.getName(),
                TimerAct_Quartz_LogBean.class.getPackage().getName(),
                "com.dormelio.agent.timer.logviews.TimerAct_Quartz_LogViewForm");

        myBLogParserId = workSpace.getBlogTool().getLogParserId(ninfo);
    }

    @Override
    public boolean checkEnvExceutable()
    {
        return true;
    }


    protected boolean cancelCommand = false;
    @Override
    public boolean cancelRunning()
    {
        // Records the request in cancelCommand and reports false to the caller.
        cancelCommand = true;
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

    @Override
    protected Jaxbtool getBLogJaxbtool()
    {
        return Jaxbtool.getJaxbtool(TimerAct_Quartz_LogBean.class.getPackage().getName());
    }

    @Override
    public SRDU callBackProcedure(WfProperties vars, HashMap objects)
    {
        // Always answers with a failure RDU that names this class.
        return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", getClass().getName()));
    }

    /**
     * Deleting the job in Quartz also removes its triggers; a failed delete is only logged, and
     * the node is still committed as "timeout".
     */
    private void onScheduleExpired(Scheduler scheduler, NInfo ninfo)
    {
        if (SGlobal.debugLogEnable)
            log.debug("Scheduler <%s> expired. Killed from timer pool.\n%s", ninfo.summary(), Toolfunc.getCallStack());

        try
        {
            scheduler.deleteJob(ninfo.summary(), Integer.toString(ninfo.instanceId));
        }
        catch (SchedulerException ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        runRet = "timeout";
        runInfo.append("expired");
        commitMe();

    }

}
