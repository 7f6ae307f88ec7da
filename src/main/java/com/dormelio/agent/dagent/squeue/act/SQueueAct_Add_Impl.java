/*
 * Activity that reads the subject's variables from the running flow and appends them, as one
 * WfProperties entry, to the queue named by the subject's queueGroup and queueName values,
 * creating that queue if needed. runActivity sets runRet to success or failure and puts the reason
 * in runInfo. Its finally block finishes the log and commits on every path, the early returns
 * included. The log hooks return 0 and null, so no log bean is attached.
 */
package com.dormelio.agent.dagent.squeue.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;
import java.util.Queue;

/**
 * 入队列
 */
public class SQueueAct_Add_Impl extends AbstractBQueueAct {

    public static final DAgentConfig cfg = DAgentConfig.getConfig();

    /**
     * 从 subject 对象中取出变量集合（WfProperties），再把它入队列
     */
    @Override
    public void runActivity() {
        DataContainer_4_DAgent ws = (DataContainer_4_DAgent) workSpace;
        try {
            Queue<WfProperties> que = super.getMyQueueA();

            // getMyQueueA has already written the reason to runInfo, so only the result is set
            // here.
            if (que == null) {
                runRet = "failure";
                return;
            }

            assert que != null;

            Ret r = new Ret();
            // Fetches the subject object of this flow instance by name through the workspace's
            // client API.
            Object o = ws.bweClientApi.getJavaObjectInRuntimeFlow(
                    ninfo.instanceId,
                    ninfo.subjectName,
                    r);

            if (o == null) {
                runRet = "failure";
                runInfo.append("get subject object null");
                return;
            }

            // Only an AbstractSubject can be turned into properties below, so any other type ends
            // the run as a failure.
            if (!(o instanceof AbstractRuntimeFlow.AbstractSubject)) {
                runRet = "failure";
                runInfo.append("get subject object : not instanceof AbstractSubject");
                return;
            }

            WfProperties p = Wftool.getEnvPropertiesFromSubj(
                    (AbstractRuntimeFlow.AbstractSubject) o,
                    ninfo.subjectName);

            // Appends at the tail; queues made by SQueuePool are ConcurrentLinkedQueue instances,
            // which take any non-null element and keep insertion order.
            que.add(p);
            runRet = "success";

            // Clears notes gathered earlier, so runInfo is empty after a successful run.
            runInfo.setLength(0);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            runRet = "failure";
            runInfo.append(ex.toString());
        } finally {
            // Runs after every path, including the returns above, so each run is logged and
            // committed by this method once.
            blogActFinish();
            super.commitMe();
        }
    }

    @Override
    public void setRequestVars() {
        // These are the two names getMyQueueA later reads back to locate the queue.
        requestVarList.add(wholeVarNameOfBQueueGroup);
        requestVarList.add(wholeVarNameOfBQueueName);
    }

    @Override
    protected int getBLogParserId() {
        return 0;
    }

    @Override
    protected I_BlogBean getBLogBean() {
        return null;
    }

    @Override
    public boolean fetchRequestVars() {
        Ret r = new Ret();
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
        // Always answers with a failure result that names this class; callbacks are not handled
        // here.
        return SRDU.getFailureRDU(
                String.format("callBackProcedure has not been implemented here: %s.", getClass().getName()));
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
        return ws instanceof DataContainer_4_DAgent;
    }
}
