/*
 * Base for activities that work on one queue in SQueuePool. init() builds the variable names
 * <subjectName>.queueGroup and <subjectName>.queueName; subclasses request these, and getMyQueueA
 * or getMyQueue reads their values from responsedVarList to locate the queue. getMyQueueA creates
 * the queue when absent, while getMyQueue only looks it up.
 */
package com.dormelio.agent.dagent.squeue.act;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentRuntimeSubject;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.AbstractDataContainer;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.squeue.SQueuePool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;

import java.util.Queue;

/**
 * 队列操作的基类：按 subject 的 queueGroup / queueName 变量定位 SQueuePool 中的队列
 */
public abstract class AbstractBQueueAct extends AbstractAgentRuntimeActivity {

    protected AbstractDataContainer dataContainer;

    protected String wholeVarNameOfBQueueGroup;
    protected String wholeVarNameOfBQueueName;

    protected String bqueueGroup = "";
    protected String bqueueName = "";

    @Override
    public void init(AbstractAgentWorkspace dataContainer, AbstractAgentRuntimeSubject agentRuntimeSubject, NInfo ninfo) {
        // Checked only when assertions are enabled; otherwise a wrong type fails at the cast below
        // with a ClassCastException.
        assert dataContainer instanceof AbstractDataContainer;
        super.init(dataContainer, agentRuntimeSubject, ninfo);

        this.dataContainer = (AbstractDataContainer) dataContainer;

        // Example: subject ORDER gives the variable names ORDER.queueGroup and ORDER.queueName,
        // whose values then name the group and the queue.
        wholeVarNameOfBQueueGroup = ninfo.subjectName + "." + "queueGroup";
        wholeVarNameOfBQueueName = ninfo.subjectName + "." + "queueName";
    }

    protected Queue<WfProperties> getMyQueueA() {

        String queueGroup = responsedVarList.getPropValAsString(wholeVarNameOfBQueueGroup);
        String queueName = responsedVarList.getPropValAsString(wholeVarNameOfBQueueName);

        // An empty group or name leaves a note in runInfo and returns null, which both shown
        // subclasses turn into a failure.
        if (queueGroup.isEmpty() || queueName.isEmpty()) {
            runInfo.append(String.format("queueName null:<%s.%s>", queueGroup, queueName));
            return null;
        }

        Queue<WfProperties> q = SQueuePool.getInst().getQueueA(queueGroup, queueName);

        // getQueueA returns null only after logging a caught exception, which this assert catches
        // when assertions are on.
        assert q != null;

        return q;
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
        return ws instanceof DataContainer_4_DAgent;
    }

    @Override
    public boolean cancelRunning() {
        return false;
    }

    protected Queue<WfProperties> getMyQueue() {

        String queueGroup = responsedVarList.getPropValAsString(wholeVarNameOfBQueueGroup);
        String queueName = responsedVarList.getPropValAsString(wholeVarNameOfBQueueName);

        // Same check as getMyQueueA; here a null result can also mean the queue was never created.
        if (queueGroup.isEmpty() || queueName.isEmpty()) {
            runInfo.append(String.format("queueName null:<%s.%s>", queueGroup, queueName));
            return null;
        }

        Queue<WfProperties> q = SQueuePool.getInst().getQueue(queueGroup, queueName);

        return q;
    }
}
