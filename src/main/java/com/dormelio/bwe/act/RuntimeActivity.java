/*
 * Abstract base for a workflow node while it runs inside one instance and path. It holds the node,
 * path, instance and agent proxy, plus timing and a RuntimeNodeStatus that points back to it.
 * Variable reads and writes go through the instance's runtimeJavaShell.runtimeFlow and share one
 * key rule: "me.X" and a plain "X" address the current node, and other dotted keys are passed
 * whole as global names. onEnter and onLeft bracket the node's life, and onLeft freezes the run
 * time. Subclasses supply running, seizing, committing and discarding, while getOutgoingConnection
 * picks the next connection.
 */
package com.dormelio.bwe.act;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.EngineManager;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.proxy.AgentProxy;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 运行时节点.
 * <pre>
 * 包含运行时状态
 * 包含节点的基础功能（下一节点定位）
 * 以及各节点的不同工作
 * </pre>
 */
public abstract class RuntimeActivity implements Serializable {
    /**
     * agentProxy is transient, so a deserialized activity has it null until setRuntimeEnv assigns
     * it again.
     */
    public static final long serialVersionUID = 20090527L;
    /**
     * These three stay null after the no-arg constructor, so setRuntimeEnv must run before any
     * method that reads the instance, node or path, toString included.
     */
    public WfRuntimePath runtimePath;
    protected WfInstance instance;
    public WfNodeRt currentNode;

    /**
     * 运行返回值.
     */
    public String runRet = "";

    /**
     * 节点开始运行时间.
     */
    public final long startTime;
    
    /**
     * 节点结束运行时间.
     */
    public long endTime = 0;
    
    /**
     * 日志.
     */
    protected static Log log = LogFactory.getLog();
    
    /**
     * 是否log commit过程.
     */
    public static final boolean logActSeizeCommit = PubConfig.getConfig().isLogActSeizeCommit();

    /**
     * 运行时环境.
     */
    protected static transient EngineManager em = EngineManager.getEngineManager();

    /**
     * 抢占和计算的Agent.
     */
    public transient AgentProxy agentProxy;

    /**
     * 运行特征.
     */
    protected final RuntimeNodeStatus runtimeNodeStatus;

    /**
     * 创建并赋值.
     */
    public RuntimeActivity() {
        // startTime is final and fixed at construction, so getNodeRunTimeLen measures from object
        // creation, not from onEnter.
        startTime = System.currentTimeMillis();
        // The status keeps a back-reference to this activity, which its getRActSum uses to label
        // log lines.
        runtimeNodeStatus = new RuntimeNodeStatus(this);
    }

    /**
     * 创建并赋值.
     * @param agentProxy agentProxy
     * @param path path
     * @param instance instance
     * @param node node
     */
    public RuntimeActivity(final AgentProxy agentProxy, final WfRuntimePath path, final WfInstance instance,
            final WfNodeRt node) {
        setRuntimeEnv(agentProxy, path, instance, node);
        startTime = System.currentTimeMillis();
        runtimeNodeStatus = new RuntimeNodeStatus(this);
    }

    /**
     * 重新设定运行时环境(for Path 路由).
     * @param agentProxy agentProxy
     * @param path path
     * @param instance instance
     * @param node node
     */
    public void setRuntimeEnv(final AgentProxy agentProxy, final WfRuntimePath path, final WfInstance instance,
            final WfNodeRt node) {
        // All four are replaced together, so an existing activity can be pointed at another path,
        // instance or node without losing its timing or status.
        this.agentProxy = agentProxy;
        runtimePath = path;
        this.instance = instance;
        currentNode = node;
    }

    /**
     * 是否结束节点.
     * @return isEndActivity
     */
    public boolean isEndActivity() {
        // Overridable default: the base activity is not an end node.
        return false;
    }

    
    /**
     * 查看节点是否是分支.
     * @return isSplitActivity
     */
    public boolean isSplitActivity() {
        // Overridable default of false, like isEndActivity.
        return false;
    }

    /**
     * 当前节点出去的表达式中,符合条件表达式的第一条.
     * @return 符合条件的连接; 有缺省目标节点时为null
     */
    public WfConnectionRt getOutgoingConnection() {
        // Once the instance has an end command, no connection is chosen at all, even one whose
        // condition would pass.
        if (instance.isEndCommand()) {
            if (SGlobal.traceLogEnable) {
                log.info("【%s】.getOutgoingConnection:instance.isEndCommand==true. ignored.", this);
            }
            return null;
        }
        // Remembered so that, when every condition fails and there is no default, the caller still
        // gets a connection instead of null.
        WfConnectionRt the1stCon = null;
        // Connections are visited in this map's iteration order, and the first whose condition
        // passes wins. For example, with A, B and C where only B passes, B is returned and C is
        // never checked.
        for (Integer cid : currentNode.outgoingConnections_ByPriorityDesc.values()) {
            WfConnectionRt c = instance.fvb.getConnection(cid);
            if (the1stCon == null) {
                the1stCon = c;
            }
            // The condition is looked up by connection name in the script runtime; the error text
            // it writes is discarded.
            if (instance.runtimeJavaShell.runtimeFlow.passCheck(c.getConnectionName(), new StringBuffer())) {
                return c;
            }
        }
        WfNodeRt defaultDestNode = instance.fvb.getDefaultDestNode();
        // With a default destination, the no-match case returns null without a warning, the same
        // value as the end-command case.
        if (defaultDestNode != null) {
            return null;
        }
        // With no default and no passing condition, a warning is logged and the first connection
        // seen is returned. For example, A, B and C all failing give A; the result is null only
        // when the node has no outgoing connections.
        log.warn("all connections false on instance(" + instance.instanceId
                + ")path(" + runtimePath.getPathDesc() + ")node(" + currentNode.getNodeName() + ")");
        // 防止空指针
        return the1stCon;
    }

    /**
     * 向interpretor 中写入参数信息.
     * 此处未判断Key的合法性.
     * @param node node
     * @param key Key
     * @param val val
     */
    public void setPropValToInterpretor(final WfNodeRt node, final String key, final String val) {
        // Writes the given node's variable rather than the current node's; both the error buffer
        // and the boolean result of setGlobalField are dropped.
        instance.runtimeJavaShell.runtimeFlow.setGlobalField(node.getNodeName(), key, val, new StringBuffer());
    }

    /**
     * 向interpretor 中写入参数信息.
     * 此处未判断Key的合法性.
     * @param key Key
     * @param val val
     */
    public void setPropValToInterpretor(final String key, final String val) {
        instance.runtimeJavaShell.runtimeFlow.setGlobalField(currentNode.getNodeName(), key, val, new StringBuffer());
    }

    /**
     * 从Interpretor获取变量信息.
     * @param key key
     * @param errInfo errInfo
     * @return 属性值
     */
    public Object getPropValFromInterpretor(final String key, final StringBuffer errInfo) {
        try {
            // Any exception becomes a null return with its message appended to errInfo, so null
            // means either missing or failed.
            return instance.runtimeJavaShell.runtimeFlow.getGlobalField(currentNode.getNodeName(), key, errInfo);
        } catch (Exception ex) {
            errInfo.append("get var <").append(key).append("> failed: ").append(ex.getClass().getSimpleName())
                    .append(':').append(ex.toString()).append('\n');
            return null;
        }
    }

    /**
     * 从Interpretor获取变量信息.
     * @param node node
     * @param key key
     * @return 属性值
     */
    public Object getPropValFromInterpretor(WfNodeRt node, final String key) {
        StringBuffer errInfo = new StringBuffer();
        // Unlike the errInfo overload, exceptions propagate here and the collected error text is
        // dropped.
        return instance.runtimeJavaShell.runtimeFlow.getGlobalField(node.getNodeName(), key, errInfo);
    }

    /**
     * 从Act中的各种运行时可用信息列表中获取该节点的属性值.
     * @param requestVarList requestVarList
     * @param responsedVarList responsedVarList
     * @param errInfo errInfo
     * @return 没获取成功的属性列表
     */
    public ArrayList<String> getValues(final List<String> requestVarList, final WfProperties responsedVarList,
            StringBuffer errInfo) {
        // Failed keys build up in request order, and found values go into responsedVarList under
        // the key exactly as requested, prefix included.
        ArrayList<String> failedList = new ArrayList<String>();
        // A null errInfo is replaced by a local buffer, so messages are still written but the
        // caller never sees them.
        if (errInfo == null) {
            errInfo = new StringBuffer();
        }
        // If either list is null, an empty failed list comes back, so this case shows only in
        // errInfo.
        if (requestVarList == null || responsedVarList == null) {
            errInfo.append("requestVarList or requestVarList is null");
            return failedList;
        }
        for (String key : requestVarList) {
            // A null key is recorded as the literal string "null" in the failed list, and
            // processing goes on with the next key.
            if (key == null) {
                String s = String.format("one of requestVarList is null on getValues(%s,%s)", instance.instanceId,
                        currentNode.getNodeName());
                errInfo.append(s).append("\n");
                log.error(s);
                failedList.add("null");
                continue;
            }
            Object val = null;
            try {
                // "*" copies every property of the current node and adds nothing for itself to the
                // failed list; the other requested keys are still processed.
                if ("*".equals(key)) {
                    fillAllNodeValues(requestVarList, responsedVarList, failedList);
                    continue;
                }
                // indexOf > 0 means a dot that is not the first character, so ".x" counts as a
                // plain node name. For example, "me.ClaimAmount" reads node field "ClaimAmount",
                // "Applicant" reads node field "Applicant", and "Node2.Amount" goes whole to the
                // global lookup.
                if (key.indexOf(".") > 0) {
                    // me开头：  本节点节点属性
                    if (key.startsWith("me.")) {
                        val = getPropValFromInterpretor(key.substring(3), errInfo);
                    } else {
                        val = instance.runtimeJavaShell.runtimeFlow.getGlobalField(key, errInfo);
                    }
                } else {
                    // 本节点属性
                    val = getPropValFromInterpretor(key, errInfo);
                }
            } catch (Exception ex) {
                // An exception leaves val null, so the key also lands in the failed list below.
                errInfo.append("get var <").append(key).append("> failed: ").append(ex.getClass().getSimpleName())
                        .append(':').append(ex.toString()).append('\n');
            }

            // A null value counts as a failure, not as a successful read of null.
            if (val != null) {
                responsedVarList.setProp(key, val);
            } else {
                failedList.add(key);
            }
        }
        return failedList;
    }

    /**
     * 查询所有所有属性.
     * @param requestVarList requestVarList
     * @param responsedVarList responsedVarList
     * @param failedList failedList
     */
    protected void fillAllNodeValues(final List<String> requestVarList, final WfProperties responsedVarList,
            final ArrayList<String> failedList) {
        StringBuffer errInfo = new StringBuffer();
        try {
            // Copying the keys into a TreeSet gives the output an alphabetical order whatever the
            // map's own order is.
            Set<String> keys = new TreeSet<>(currentNode.properties.keySet());
            for (String key : keys) {
                // The first three characters of each property key are dropped for the lookup,
                // while the full key is kept in the result; a null value is stored as is and is
                // not counted as failed.
                Object val = getPropValFromInterpretor(key.substring(3), errInfo);
                responsedVarList.setProp(key, val);
            }
        } catch (Exception ex) {
            // An exception stops the remaining keys, and the error text gathered in the local
            // errInfo is never returned.
            log.error("fillAllNodeValues err:" + ex.getMessage(), ex);
        }
    }

    /**
     * 向interpretor中写入进入该节点的信息.
     */
    public void onEnter() {
        StringBuffer errInfo = new StringBuffer();
        // The trail is written only when the trail serial is non-zero and a trail object exists;
        // the interpreter is told of the entry either way.
        if (instance.getInstTrailSerial() != 0) {
            if (instance.getBcaInstTrail() != null) {
                instance.getBcaInstTrail().logEnterNode(this);
            }
        }
        // A refused entry is only logged, so onEnter never reports failure to its caller.
        if (!instance.runtimeJavaShell.runtimeFlow.onEnterNode(currentNode.getNodeName(), errInfo)) {
            log.error(errInfo.toString());
        }
    }

    /**
     * 向interpretor中写入离开该节点的信息.
     */
    public void onLeft() {
        if (instance.getInstTrailSerial() != 0) {
            if (instance.getBcaInstTrail() != null) {
                instance.getBcaInstTrail().logLeftNode(this);
            }
        }
        // Set after the trail write and before the interpreter call; from here on
        // getNodeRunTimeLen stops growing.
        endTime = System.currentTimeMillis();
        StringBuffer errInfo = new StringBuffer();
        // As in onEnter, a refusal is only logged.
        if (!instance.runtimeJavaShell.runtimeFlow.onLeftNode(currentNode.getNodeName(), errInfo)) {
            log.error(errInfo.toString());
        }
    }

    /**
     * 向interpreter写流程变量.
     * @param varList varList
     * @param errInfo errInfo
     * @return 更新失败列表
     */
    public ArrayList updateFlowVars(final WfProperties varList, StringBuffer errInfo) {
        // Raw list of the failed keys; when varList is null it comes back empty and only errInfo
        // shows why.
        ArrayList failedList = new ArrayList<String>();
        if (errInfo == null) {
            errInfo = new StringBuffer();
        }
        if (varList == null) {
            errInfo.append("varList is null");
            return failedList;
        }

        // Same routing as getValues: "me.X" and a plain "X" set the current node's X, and other
        // dotted keys go to the global setter.
        for (WfPropUnit u : varList.values()) {
            try {
                boolean successFlag;
                if (u.key.indexOf(".") > 0) {
                    if (u.key.startsWith("me.")) {
                        successFlag = instance.runtimeJavaShell.runtimeFlow.setGlobalField(currentNode.getNodeName(),
                                u.key.substring(3), u.getVal(), errInfo);
                    } else {
                        successFlag = instance.runtimeJavaShell.runtimeFlow.setGlobalField(u.key, u.getVal(), errInfo);
                    }
                } else {
                    successFlag = instance.runtimeJavaShell.runtimeFlow.setGlobalField(
                            currentNode.getNodeName(), u.key, u.getVal(), errInfo);
                }
                // A false return and a thrown exception both count as failures, and the loop goes
                // on with the remaining variables.
                if (!successFlag) {
                    failedList.add(u.key);
                }
            } catch (Exception ex) {
                failedList.add(u.key);
                errInfo.append(ex.toString() + " on " + u.key + "\n");
            }
        }
        // Failures are logged once, joined with "; ", after every variable has been tried.
        if (failedList.size() != 0) {
            log.warn("updateFlowVars warns: failedList is (" + Stringtool.getAllStringsInList(failedList, "; ") + ")");
        }
        return failedList;
    }

    /**
     * Subclass work for the node; it returns a NodeStatusEnum, of which isPathRunAtonce treats
     * Start, Running, End and Dead as true.
     */
    public abstract RuntimeNodeStatus.NodeStatusEnum runAct();

    /**
     * 抢占节点.
     * @param worker worker
     * @param permitList permitList
     * @param varNames varNames
     * @return SRDU
     */
    public abstract SRDU seizeNodeActivity(final String worker, final String permitList, final List<String> varNames);

    /**
     * 提交节点.
     * @param propertiesFromWorker propertiesFromWorker
     * @param params params
     * @return SRDU
     */
    public abstract SRDU commitNodeActivity(final WfProperties propertiesFromWorker, Map<String, Object> params);

    /**
     * @param endStatus endStatus
     * @return isSuccess
     */
    public abstract boolean discardNodeActivity(RuntimeNodeStatus.NodeStatusEnum endStatus);
     /**
     * 正常退出
     * @return isSuccess
     */
    public boolean discardNodeActivity(){
        // The no-argument form discards with End as the final status.
        return discardNodeActivity(RuntimeNodeStatus.NodeStatusEnum.End);
    }

    /**
     * 获取节点运行时属性.
     * @return RuntimeNodeStatus
     */
    public RuntimeNodeStatus getRuntimeNodeStatus() {
        // Returns the final status object itself, not a copy.
        return runtimeNodeStatus;
    }

    /**
     * 获取属性值.
     * <p> 1.key="me.ClaimAmount" 本节点单个属性
     * <p> 2.key="Applicant" 本节点属性
     *
     * @param key key
     * @param ret ret
     * @return 单个属性值
     */
    public Object getValue(final String key, final Ret ret) {
        // A null key fails through ret instead of throwing.
        if (key == null) {
            ret.setFailure("varName is null");
            return null;
        }

        Object val = null;
        try {
            // Same routing as getValues, with every message going into ret's info buffer.
            if (key.indexOf(".") > 0) {
                if (key.startsWith("me.")) {
                    val = getPropValFromInterpretor(key.substring(3), ret.getInfo());
                } else {
                    val = instance.runtimeJavaShell.runtimeFlow.getGlobalField(key, ret.getInfo());
                }
            } else {
                val = getPropValFromInterpretor(key, ret.getInfo());
            }
        } catch (Exception ex) {
            // An exception sets the return value to -1 before the message is appended.
            ret.setRetVal(-1);
            ret.getInfo().append("get var <").append(key).append("> failed: ").append(ex.getClass().getSimpleName())
                    .append(':').append(ex.toString()).append('\n');
            return null;
        }

        // A null result is reported as failure, as in getValues.
        if (val != null) {
            ret.setSuccess("");
            return val;
        } else {
            ret.setFailure("value is null");
            return null;
        }
    }

    /**
     * 更新流程变量.
     * @param varName varName
     * @param val val
     * @return 是否成功
     */
    public Ret updateFlowVar(final String varName, final Object val) {
        boolean successFlag = true;
        StringBuffer errInfo = new StringBuffer();
        try {
            // A null varName throws inside the try, so it comes back as a failure Ret carrying the
            // exception text.
            if (varName.indexOf(".") > 0) {
                if (varName.startsWith("me.")) {
                    successFlag = instance.runtimeJavaShell.runtimeFlow.setGlobalField(currentNode.getNodeName(),
                            varName.substring(3), val, errInfo);
                } else {
                    successFlag = instance.runtimeJavaShell.runtimeFlow.setGlobalField(varName, val, errInfo);
                }
            } else {
                successFlag = instance.runtimeJavaShell.runtimeFlow.setGlobalField(currentNode.getNodeName(), varName,
                        val, errInfo);
            }
            // Success follows the setter's boolean, with any collected error text as the message.
            return com.dormelio.api.pub.Ret.getRet(successFlag, errInfo.toString());
        } catch (Exception ex) {
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * 计算时长.
     * @return 当前运行时间
     */
    public long getNodeRunTimeLen() {
         // While endTime is 0 the length grows with the clock, and after onLeft it is fixed. For
         // example, startTime 1000 and now 4000 give 3000, and after onLeft at 5000 it stays at
         // 4000.
         return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
    }

    /**
     * 设置Runtime 状态.
     * @param nodeStatusEnum nodeStatusEnum
     */
    public void setRuntimeNodeState(final RuntimeNodeStatus.NodeStatusEnum nodeStatusEnum) {
        // Logs the old and new state with the call stack when the instance-life switch is on.
        if (LogSwitch_bwe.instLiveEnable) {
            log.debug("setRuntimeNodeState (%s,%d,%s):%s->%s at:(%s) %s",
                    instance.getFlowName(), instance.instanceId, currentNode.getNodeName(),
                    runtimeNodeStatus.getState(), nodeStatusEnum, Timetool.getSysTimestamp(),
                    Toolfunc.getCallStack());
        }
        try {
            runtimeNodeStatus.setState(nodeStatusEnum);
        } catch (StateRefusedException ex) {
            log.error(ex.getMessage() + ':' + instance.instanceId + '.' + currentNode.getNodeName(), ex);
        }
    }
    
    @Override
    public String toString() {
        // Needs instance, runtimePath and currentNode to be set.
        return "RuntimeActivity{" + "f=" + instance.getFlowName() + ", i=" + instance.instanceId + ",p=" 
            + runtimePath.getPathID() + ", n=" + currentNode.getNodeName() + '}';
    }
}
