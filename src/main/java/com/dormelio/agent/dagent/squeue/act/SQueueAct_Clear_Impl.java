/*
 * Activity that empties the queue named by the subject's queueGroup and queueName values but
 * leaves it registered in SQueuePool. Because it uses getMyQueueA, a queue that did not exist is
 * created first and ends up registered and empty. The result goes to runRet and runInfo, and the
 * log finish and commit run on every path.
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

public class SQueueAct_Clear_Impl extends AbstractBQueueAct {

    public static final DAgentConfig cfg = DAgentConfig.getConfig();

    /**
     * 清空环境队列
     */
    @Override
    public void runActivity() {
        try {

            Queue<WfProperties> que = super.getMyQueueA();
            // The reason is already in runInfo from getMyQueueA.
            if (que == null) {
                runRet = "failure";
                return;
            }

            assert que != null;

            // Unlike SQueuePool.destroyQueue, clearing keeps the same queue registered, so
            // producers holding its reference keep adding to it.
            que.clear();
            runRet = "success";

            // An empty runInfo marks a clean success.
            runInfo.setLength(0);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            runRet = "failure";
            runInfo.append(ex.toString());
        } finally {
            // Runs even after the early return above, so a failed lookup is still logged and
            // committed.
            blogActFinish();
            super.commitMe();
        }
    }

    @Override
    public void setRequestVars() {
        requestVarList.add(wholeVarNameOfBQueueGroup);
        requestVarList.add(wholeVarNameOfBQueueName);
    }


    /**
     * Parser id given to the logging base class; nothing in this class changes it from 0.
     */
    private static int myBLogParserId = 0;
    private static boolean logBeanRegFlag = false;

    @Override
    protected int getBLogParserId() {
        return myBLogParserId;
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
        return SRDU.getFailureRDU(
                String.format("callBackProcedure has not been implemented here: %s.", getClass().getName()));
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
        return ws instanceof DataContainer_4_DAgent;
    }
}
