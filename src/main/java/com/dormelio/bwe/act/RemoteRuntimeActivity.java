/*
 * A workflow node activity that hands its task to a remote agent and then advances a polled state
 * machine until the agent seizes and commits the task, or a limit ends it. Each runAct call takes
 * at most one step. In Start it sends the first notice through notifyTaskArriving and moves to
 * Waiting on success, or to Notify for a later retry. The agent then calls seizeNodeActivity,
 * which moves the node to WaitCommit and returns variable values and binding descriptors. Its
 * later call to commitNodeActivity writes results back and moves the node to End, and the next
 * runAct calls onLeft and moves it to Dead. All transitions pass through the synchronized
 * setRuntimeNodeState, which stops a late retry from pulling a seized node back to a pre-seize
 * state.
 */
package com.dormelio.bwe.act;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.pub.MsgDef;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.proxy.AgentProxy;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.BcaConst;
import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 远程运行节点活动。<br/>
 * 工作模式：
 * <ul>
 * <li>通知Agent代表域产生运行任务.agentProxy,ninfo用于具体向约定Agent发送请求；</li>
 * <li>等待Agent主动领取任务。</li>
 * <li>完成工作任务，通知运行流返回结束状态。</li>
 * </ul>
 */

public abstract class RemoteRuntimeActivity extends RuntimeActivity {

    protected String agentID;
    /** 委托的目标域标识。*/
    protected String agentHost;
    /** 委托的目标应用模块名称。*/
    protected String agentApp;

    public RemoteRuntimeActivity(AgentProxy agentProxy, WfRuntimePath path, WfInstance instance, WfNodeRt currentNode) {
        super(agentProxy, path, instance, currentNode);
    }

    /**
     * 跟踪处理：节点在等待领取时时间到。本方法仅记录警告日志。
     * */
    private void seizeWaitTimeout() {
        // Only logs; notifyTryTimes here counts every notice sent so far, including the first one
        // sent from Start.
        log.warn("seizeWaitTimeout:%s.%s(%s), notifyTaskArriving on %d times.", agentHost, agentApp, ninfo,
            notifyTryTimes);
    }

    /**
     * 跟踪处理：节点在等待提交时时间到。本方法处理本事件：
     * <ul>
     * <li>向Agent发送CommitwaitTimeout消息；</li>
     * <li>将超时信息设置到运行状态中。调用者可根据运行信息进一步综合处理。</li>
     * </ul>
     * */
    private void commitWaitTimeout() {
        // Tells the agent its commit window has closed, then writes a timeout result and reason
        // into the interpreter, so code that reads the node's result after End can see why it
        // ended.
        SRDU rdu = SRDU.getRDU(true);
        agentProxy.sendMsgToAgent(BcaConst.MessageType.CommitwaitTimeout, "WF_E2A", "", rdu, null);
        setPropValToInterpretor(MsgDef.PA_runRet, MsgDef.PV_timeout);
        setPropValToInterpretor(MsgDef.PA_runInfo, MsgDef.KW_RmCommitWaitTimeout);
    }

    /**
     * Counts every notifyTaskArriving call over the node's life, from Start, Notify retries and
     * Waiting re-notices alike, and nothing here resets it; runAct's Waiting branch ends the node
     * once it exceeds 15.
     */
    int notifyTryTimes = 0;
    /**
     * Holds the most recent notice sent; it stays null until the first notifyTaskArriving call,
     * which is why setRuntimeNodeState checks it before logging.
     */
    NInfo ninfo;

    /**
     * 将任务通过agentProxy,ninfo信息，提请约定Agent处理该任务。<br/>
     * 本方法将业务实例流程数据及当前节点数据，作为数据包附带在NInfo对象的数据包objMap中。
     * <ul>
     * <li>wfSubject.notifyBindedProperties</li>
     * <li>currentNode.notifyBindedProperties</li>
     * </ul>
     * @return 真为已提请服务域Agent处理，假为未生效。
     * */
    protected boolean notifyTaskArriving() {
        // Incremented before anything else, so attempts the proxy rejects count toward the Waiting
        // cap too.
        notifyTryTimes++;
        // Read errors for each bound value are appended here; the loops below do not check it, so
        // a failed read does not stop the notice.
        StringBuffer errInfo = new StringBuffer();
        // A node without a subject is announced with subject id 0 and an empty template id.
        int subjectId = 0;
        String subjectTemplateId = "";
        WfProperties notifyBindedProperties_OnSubject = new WfProperties();
        WfSubjectRt wfSubject = currentNode.getMySubject();
        if (wfSubject != null) {
            subjectId = wfSubject.getSubjectId();
            subjectTemplateId = wfSubject.getSubjectTemplateId();
            // Subject-bound properties are read as strings from the runtime flow's global fields
            // under the subject's name, keeping each property's declared variable type.
            for (WfPropUnit p : wfSubject.notifyBindedProperties) {
                String s = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(wfSubject.getSubjectName(),p.getKey(),errInfo);
                notifyBindedProperties_OnSubject.setProp(p.getKey(), s, p.getVarType());
            }
        }

        WfProperties notifyBindedProperties_OnNode = new WfProperties();
        // Node-bound properties are read from the interpreter as plain objects, stored without a
        // type.
        for (WfPropUnit p : currentNode.notifyBindedProperties) {
            Object s = getPropValFromInterpretor(p.getKey(), errInfo);
            notifyBindedProperties_OnNode.setProp(p.getKey(), s);
        }

        // The notice identifies flow, instance, path, node, subject and activity; the two property
        // sets travel in its object map under fixed keys, the same ones discardNodeActivity uses.
        ninfo = new NInfo(1, instance.getFlowId(),
                instance.getFlowName(), instance.instanceId, runtimePath.getPathID(),
                currentNode.getNodeId(), currentNode.getNodeName(), subjectTemplateId,
                subjectId, currentNode.getActivityId(), currentNode.getMySubjectName());
        ninfo.getObjMap().put("wfSubject.notifyBindedProperties", notifyBindedProperties_OnSubject);
        ninfo.getObjMap().put("currentNode.notifyBindedProperties", notifyBindedProperties_OnNode);
        assert agentProxy != null;
        // The boolean result decides the caller's next state: true leads to Waiting, false to
        // Notify or a retry count.
        boolean b = agentProxy.notifyTaskArriving(agentHost, agentApp, ninfo);
        if (SGlobal.traceLogEnable) {
            log.debug("notifyTaskArriving(%s,%s,%s)=%b at:%s", agentHost, agentApp, ninfo.summary(), b, Toolfunc.getCallStack());
        }
        if (!b) {
            log.error("agentProxy.notifyTaskArriving(%s, %s, %s) failure.", agentHost, agentApp, ninfo);
        }
        return b;
    }

    /**
     * Shared buffer, cleared at the start of each runAct and before each binding in
     * seizeNodeActivity; getValues and discardNodeActivity also append to it.
     */
    StringBuffer errInfo = new StringBuffer();
    /**
     * Fixed default limits passed to setMaxWaitTime; no code here reads them from configuration.
     */
    int maxSeizeWait = 120000;
    int maxCommitWait = 3600000;
    /**
     * Static, so the default-limit warning is logged for the first node that starts, not for every
     * node.
     */
    static boolean warnDefault = false;
    /**
     * 远程运行节点活动执行，按当前状态推进状态机。
     *
     * @return 执行后的节点状态。
     */
    @Override
    public RuntimeNodeStatus.NodeStatusEnum runAct() {
        // Clears messages left over from the previous step.
        errInfo.setLength(0);
        boolean b;
        try {
            switch (runtimeNodeStatus.getState()) {
                case Start: // 初始状态:
                    if ( ! warnDefault) {
                        log.warn("maxSeizeWait & maxCommitWait 暂时均以缺省值处理:maxSeizeWait=%d,maxCommitWait=%d",maxSeizeWait, maxCommitWait);
                        warnDefault = true;
                    }
                    // Limits, onEnter and the start time all come before the first notice is sent.
                    runtimeNodeStatus.setMaxWaitTime(maxSeizeWait, maxCommitWait);
                    onEnter();
                    runtimeNodeStatus.setStartTime();
                    b = notifyTaskArriving();
                    if (b) {
                        setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.Waiting);
                    }
                    else {
                        // On a refused notice the node waits in Notify, and a retry time is
                        // scheduled.
                        setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.Notify);
                        runtimeNodeStatus.setNotifyAgainTime();
                    }
                    break;
                case Notify: // 通知远程Agent未成功，到时再次通知。
                    // Nothing happens until the retry time is reached. The next retry time is
                    // scheduled after every attempt, including a successful one.
                    if (runtimeNodeStatus.isNotifyAgainTime()) {
                        b = notifyTaskArriving();
                        if (b) {
                            setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.Waiting);
                        }
                        else {
                            // Counts only failed retries made from Notify, separately from
                            // notifyTryTimes; once the status reports overflow the node records a
                            // timeout and ends.
                            runtimeNodeStatus.incNotifyTimes();
                            if (runtimeNodeStatus.isNotifyTimesOverflow()) {
                                notifyTimesOverflow();
                                setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.End);
                            }
                        }
                        runtimeNodeStatus.setNotifyAgainTime();
                    }
                    break;
                case Waiting: // 等待领取任务。
                    // If no agent seizes in time, the node is announced again up to a cap. After
                    // the first accepted notice the count is 1; each timeout re-notifies and adds
                    // one until the count reaches 16, and the next timeout ends the node. That
                    // makes at most 16 notices, fewer if Notify retries already used some.
                    if (runtimeNodeStatus.isSeizeOvertime()) {
                        seizeWaitTimeout();
                        if (notifyTryTimes > 15) {
                            log.error("seizeTryTimes overflow, node activity is canceled: %d-%s.%s",
                                      instance.instanceId, currentNode.getMySubjectName(), currentNode.getName());
                            setRuntimeNodeState( RuntimeNodeStatus.NodeStatusEnum.End);
                        }
                        else {
                            // The wait limits are re-applied before the re-notice. The notice
                            // result is not used, so the node stays in Waiting either way.
                            runtimeNodeStatus.setMaxWaitTime(maxSeizeWait, maxCommitWait);
                            b = notifyTaskArriving();
                        }
                    }
                    break;
                case Running: // 已领取任务，执行中。
                // Running shares the WaitCommit handling; both end through commitWaitTimeout once
                // the commit limit passes.
                case WaitCommit: // 等待提交。
                    if (runtimeNodeStatus.isCommitOvertime()) {
                        commitWaitTimeout();
                        setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.End);
                    }
                    break;
                // End can come from a commit, a timeout, a notify overflow, an unknown state or an
                // exception; this step calls onLeft and then parks the node in Dead, where later
                // steps do nothing.
                case End: // 结束处理后转为Dead。
                    onLeft();
                    setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.Dead);
                    break;
                case Dead:
                    break;
                default:
                    log.error("unknown state(" + runtimeNodeStatus.getState() + ") on node ("+
                              currentNode.getNodeName()+") on instance("+
                              instance.instanceId +"). forcely ended.");
                    setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.End);
            }
        }
        catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
            setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.End);
        }
        return runtimeNodeStatus.getState();
    }

    /**
     * Start, Notify and Waiting can be seized and go straight to WaitCommit. A second seize in
     * Running or WaitCommit only logs a warning and then carries on: it records the new host and
     * returns values again. Any other state gets a failure result with nothing changed.
     */
    @Override
    public SRDU seizeNodeActivity(String sourceHost, String sourceApp, List<String> requestVarList) {
        try {
            String info = "";
            switch (runtimeNodeStatus.getState()) {
                case Start:
                case Notify:
                case Waiting: // 可允许领取
                    setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.WaitCommit);
                    break;
                case Running:
                case WaitCommit: // 已被领取。
                    info = "node "+ninfo.sum_in()+"is in state: "+runtimeNodeStatus.getState()+". seize again is dangerous:"+ninfo.sum_in();
                    log.warn(info);
                    break;
                default: // 其余不可领取。
                    info = "node state('"+runtimeNodeStatus.getState()+"') cannot be seized. only state 'w' can be seized. Seize request refused:" +ninfo.sum_in();
                    log.warn(info);
                    SRDU rdu = SRDU.getFailureRDU(info);
                    return rdu;
            }

            // Records who seized the task and when; these are set on every seize that is not
            // refused, including a repeated one.
            runtimeNodeStatus.setRunningHost(sourceHost);
            runtimeNodeStatus.setRunningApp(sourceApp);
            runtimeNodeStatus.setSeizeTime();

            WfProperties responsedVarList = new WfProperties();
            // getValues fills responsedVarList with the requested variables and returns the names
            // it could not read; any failure turns the success result into a warning result.
            List<String> failedVarList = getValues(requestVarList, responsedVarList, errInfo);
            boolean warnFlag = failedVarList.size() != 0;
            if (warnFlag) {
                log.warn("seizeNodeActivity-getVarValues:" + ninfo.sum_in() + ", errInfo: " + errInfo.toString());
            }
            SRDU rdu = SRDU.getSuccessRDU(warnFlag);
            // 返回值列表：
            // 0＝返回变量列表；
            // 1＝变量读取失败变量；
            // 2＝应用响应的输入绑定变量；
            // 3＝应用响应的输出绑定变量。
            Object[] objs = {responsedVarList, failedVarList, null, null};
            rdu.setRetObject(objs);
            // The compiled runtime node is found by the node's name in the flow's code-keyed map.
            AbstractRuntimeFlow.AbstractNode runtimeNode = instance.runtimeJavaShell.runtimeFlow.nodeMaps_byCode.get(currentNode.getNodeName());
            assert runtimeNode != null;
            if ( ! currentNode.runtimePropBindList_Input.isEmpty()) {
                Map<String, RuntimeBindedPropValue_Input> runtimeBindedPropValues_input = new LinkedHashMap<>();
                Map<String, Object> runtimeBindedPropertyValues = new HashMap<>();
                // The runtime node fills this map with the current values of its bound properties,
                // keyed by runtime property key.
                runtimeNode.prepareRuntimeBindedProperty(runtimeBindedPropertyValues);
                StringBuffer absentBindingKeys = new StringBuffer();
                for (WfNodeRuntimePropBindI bindingProp : currentNode.runtimePropBindList_Input.values()) {
                    RuntimeBindedPropValue_Input v = new RuntimeBindedPropValue_Input(bindingProp.getRuntimePropKey(),
                        bindingProp.getRuntimePropDataType(), bindingProp.getMappedJavaType(),
                        bindingProp.getInputBindingTargetExpress(), bindingProp.getDispSerial(), bindingProp.getPtypeStaticDynnamic(),
                        bindingProp.getRuntimePropOwner(), bindingProp.getAdditionalInfo());
                    errInfo.setLength(0);
                    // The value is set even when the key is missing, in which case get yields
                    // null; the ready flag then tells a real null apart from an absent binding.
                    v.setCurrentValue(runtimeBindedPropertyValues.get(bindingProp.getRuntimePropKey()));
                    runtimeBindedPropValues_input.put(v.getRuntimePropName(), v);
                    if (runtimeBindedPropertyValues.containsKey(bindingProp.getRuntimePropKey())) {
                        v.setValueReadyFlag(true);
                    }
                    else {
                        // Missing keys are collected, each followed by '&', for one error line
                        // after the loop.
                        absentBindingKeys.append(bindingProp.getRuntimePropKey()).append('&');
                    }
                }
                if(absentBindingKeys.length() != 0) {
                    Stringtool.reduceLength(absentBindingKeys, 1);
                    absentBindingKeys.insert(0, "runtimeBindedPropertyValues中找不到绑定变量：").append("。 运行中上述变量未就绪，很可能引起活动执行失败。");
                    log.error("seizeNodeActivity<%d,%s> %s\n请检查模板库是否完好。如模板库丢失，请载入后重新编译流程。", instance.instanceId, currentNode.getNodeName(), absentBindingKeys.toString());
                }
                if (runtimeBindedPropValues_input.isEmpty()) {
                    log.error("seizeNodeActivity<%d,%s>runtimeBindedPropValues为空。很可能执行错误。\n请检查模板库是否完好。如模板库丢失，请载入后重新编译流程。", instance.instanceId, currentNode.getNodeName());
                }
                objs[2] = runtimeBindedPropValues_input;
            }
            // Output bindings are sent only as descriptors of their target variables; no current
            // values are filled in.
            if ( ! currentNode.runtimePropBindList_Output.isEmpty()) {
                Map<String, RuntimeBindedPropValue_Output> runtimeBindedPropValues_output = new LinkedHashMap<>();
                StringBuffer absentBindingKeys = new StringBuffer();
                for (WfNodeRuntimePropBindO bindingProp : currentNode.runtimePropBindList_Output.values()) {
                    RuntimeBindedPropValue_Output v = new RuntimeBindedPropValue_Output(bindingProp.getRuntimePropKey(),
                        bindingProp.getRuntimePropDataType(), bindingProp.getMappedJavaType(),
                        bindingProp.getOutputBindingTargetVar(), bindingProp.getDispSerial(), bindingProp.getPtypeStaticDynnamic(),
                        bindingProp.getRuntimePropOwner(), bindingProp.getAdditionalInfo());
                    errInfo.setLength(0);
                    // Keyed by runtime property name, so a later binding with the same name
                    // replaces an earlier one; LinkedHashMap keeps the binding list's order.
                    runtimeBindedPropValues_output.put(v.getRuntimePropName(), v);
                }
                objs[3] = runtimeBindedPropValues_output;
            }

            // Logged only when both the activity switch and the global debug switch are on.
            if (logActSeizeCommit && SGlobal.debugLogEnable) {
                log.debug("seizeNodeActivity ok: inst=%d, node=%s, host/app=%s/%s",
                          instance.instanceId, currentNode.getNodeName(), sourceHost, sourceApp);
            }
            return rdu;
        }
        catch (Exception ex) {
            // An exception becomes a failure result naming the exception and activity class; any
            // state change made before it, such as WaitCommit, stays in place.
            String s = String.format("%s on run<%s.seizeNodeActivity> : %s ", ex.getClass().getSimpleName(),
                                     getClass().getSimpleName(), ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            SRDU rdu = SRDU.getFailureRDU(s);
            return rdu;
        }
    }

    /**
     * Accepted only in WaitCommit. The "runRet" entry becomes the run result, and the update list
     * is written to flow variables. Runtime binding values are written one by one, and the node
     * then moves to End, so the next runAct step calls onLeft.
     */
    @Override
    public SRDU commitNodeActivity(WfProperties updateVarlist,  Map<String, Object> runtimeBindedPropertyValues) {
        try {
            if (runtimeNodeStatus.getState() == RuntimeNodeStatus.NodeStatusEnum.WaitCommit) {
                StringBuffer errInfoX = new StringBuffer();
                runRet = updateVarlist.getPropValAsString("runRet");
                // The names that failed to update are returned to the agent as the result object,
                // and any failure makes the result a warning.
                ArrayList failedList = updateFlowVars(updateVarlist, errInfoX);
                boolean warnFlag = failedList.size() != 0;
                if ( ! Toolfunc.isMapEmptyX(runtimeBindedPropertyValues)) {
                    AbstractRuntimeFlow.AbstractNode runtimeNode = instance.runtimeJavaShell.runtimeFlow.nodeMaps_byCode.get(currentNode.getNodeName());
                    assert runtimeNode != null;
                    for (Map.Entry<String, Object> e : runtimeBindedPropertyValues.entrySet()) {
                        updateFlowVar(e.getKey(), e. getValue());
                    }
                }
                SRDU rdu = SRDU.getSuccessRDU(warnFlag);
                rdu.setRetObject(failedList);
                setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.End);
                if (logActSeizeCommit && SGlobal.debugLogEnable) {
                    log.debug("commitNodeActivity ok: node="+currentNode.getNodeName());
                }
                return rdu;
            }
            else {
                // Commits in any other state, including a second commit after End, are refused
                // without touching any variable.
                String s = "node state('"+runtimeNodeStatus.getState()+"') cannot be commited. only state 'r' can be commited.";
                log.warn(s);
                return SRDU.getFailureRDU(s);
            }
        }
        catch (Exception ex) {
            String s = String.format("%s on run<%s.commitNodeActivity> : %s ", ex.getClass().getSimpleName(),
                                     getClass().getSimpleName(), ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return SRDU.getFailureRDU(s);
        }
    }

    /**
     * 放弃远程运行节点活动执行, 通知远程域结束节点活动，
     * 并将运行结果设置为已放弃。
     */
    @Override
    public boolean discardNodeActivity(RuntimeNodeStatus.NodeStatusEnum nStatus) {
        int subjectId = 0;
        String subjectTemplateId = "";
        WfProperties notifyBindedProperties_OnSubject = new WfProperties();
        WfSubjectRt wfSubject = currentNode.getMySubject();
        if (wfSubject != null) {
            subjectId = wfSubject.getSubjectId();
            subjectTemplateId = wfSubject.getSubjectTemplateId();
            for (WfPropUnit p : wfSubject.notifyBindedProperties) {
                String s = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(wfSubject.getSubjectName(),p.getKey(),errInfo);
                notifyBindedProperties_OnSubject.setProp(p.getKey(), s, p.getVarType());
            }
        }

        WfProperties notifyBindedProperties_OnNode = new WfProperties();
        for (WfPropUnit p : currentNode.notifyBindedProperties) {
            Object s = getPropValFromInterpretor(p.getKey(), errInfo);
            notifyBindedProperties_OnNode.setProp(p.getKey(), s);
        }

        NInfo ninfoc = new NInfo(4, instance.getFlowId(),
                instance.getFlowName(), instance.instanceId, runtimePath.getPathID(),
                currentNode.getNodeId(), currentNode.getNodeName(), subjectTemplateId,
                subjectId, currentNode.getActivityId(), currentNode.getMySubjectName());
        ninfoc.getObjMap().put("wfSubject.notifyBindedProperties", notifyBindedProperties_OnSubject);
        ninfoc.getObjMap().put("currentNode.notifyBindedProperties", notifyBindedProperties_OnNode);
        if (SGlobal.traceLogEnable) {
            log.debug("----henan.debug----discard<%s> at:%s", ninfoc.sum_in(), Toolfunc.getCallStack());
        }
        boolean b = em.agentProxy.notifyDiscardRunningNode_toRemoteAgent(agentHost, agentApp, ninfoc);
        setPropValToInterpretor(MsgDef.PA_runRet, MsgDef.PV_discarded);
        setPropValToInterpretor(MsgDef.PA_runInfo, MsgDef.KW_RmDiscardRemoteActivity);
        return b;
    }

    /**
     * 跟踪处理：通知Agent的次数超出允许的最大值。<br/>
     * 本方法将超时信息设置到运行状态中。
     * */
    private void notifyTimesOverflow() {
        // Only records the result; the Notify branch of runAct moves the node to End right after
        // calling this.
        setPropValToInterpretor(MsgDef.PA_runRet, MsgDef.PV_timeout);
        setPropValToInterpretor(MsgDef.PA_runInfo, MsgDef.KW_RmNotifyTimesOverflow);
    }


    /**
     * Synchronized on this object, so transitions from runAct and from agent seize or commit calls
     * are applied one at a time. A move to Start, Notify or Waiting is silently dropped unless the
     * current state is also one of those. For example, if the agent seizes during a Notify retry,
     * the retry's move to Waiting is ignored and WaitCommit stays. Any other state goes straight
     * to setState, and a StateRefusedException from it is logged, not rethrown.
     */
    @Override
    public synchronized void setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum newStatus) {
        RuntimeNodeStatus.NodeStatusEnum ostate = runtimeNodeStatus.getState();
        if (LogSwitch_bwe.instLiveEnable) { // 记录实例状态变化时。
            log.debug("setRuntimeNodeState (%s):%s->%s:%s", ninfo == null ? "" : ninfo.sum_in(), ostate, newStatus, Timetool.getSysTimestamp());
        }
        try {
            switch (newStatus) {
                case Start:
                case Notify:
                case Waiting:
                    // 领取前的状态只能在尚未领取时设置
                    if (isNodeStateBeforeSeize(ostate)) {
                        runtimeNodeStatus.setState(newStatus);
                    }
                    break;
                default:
                    runtimeNodeStatus.setState(newStatus);
            }
        } catch (StateRefusedException ex) {
            log.error(ex.getMessage() + ':' +instance.instanceId+'.'+ currentNode.getNodeName(), ex);
        }
    }

    /**
     * True only for Start, Notify and Waiting, the states in which the task has not yet been
     * seized.
     */
    private boolean isNodeStateBeforeSeize(RuntimeNodeStatus.NodeStatusEnum nodeStatusEnum) {
        switch(nodeStatusEnum) {
        case Start: case Notify: case Waiting:
            return true;
        }
        return false;
    }
}
