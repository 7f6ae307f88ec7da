/*
 * Models one execution path (a thread of control) through a running workflow instance. The path
 * holds the activity of the node it is currently on, a small state machine (Running, Waiting,
 * Suspend, Dying, End) and a tree of child paths keyed by path ID. The instance's main loop calls
 * execute repeatedly, which runs the current activity one step and moves the path along outgoing
 * connections until it reaches an end node. Every state change except to Suspend or Waiting asks
 * the instance to run that loop again. Remote callers seize, update and commit the current node
 * through this path, and restoring from XML takes two passes: fromXml for each path, then
 * setPrivateSubPathFromXml once every path exists.
 */
package com.dormelio.bwe;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.act.AgentRuntimeActivity;
import com.dormelio.bwe.act.MAgentRuntimeActivity;
import com.dormelio.bwe.act.RuntimeActivity;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;
import com.dormelio.bwe.act.sys.I_PathDeadResponser;
import com.dormelio.bwe.cfg.BweConfig;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.WfDom;
import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.rd.I_RuntimeData;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Element;

/**
 * <p> 类定义说明：流程实例的流转路径。 </p>
 */
public class WfRuntimePath implements Serializable, I_RuntimeData {
    /**
     * uid
     */
    private static final long serialVersionUID = 20090527L;

    /**
     * 系统日志
     */
    private static Log log = LogFactory.getLog();

    // 路由id
    private int pathID;

    // 节点命中计数
    private int nodeHitCounter = 0;

    // 路由层次（绝对层次）
    private int pathLevel = 0;

    // 路由状态
    public enum PathState {

        // 未设置
        UnSetted,

        // 等待（包括横向等待上挂等待。），不被执行主循环调用
        Waiting,

        // 运行态
        Running,

        // 挂起
        Suspend,

        // 路由取消并且正在取消过程中
        Dying,

        // 已结束
        End
    }

    // 路径的状态
    private PathState pathState = PathState.UnSetted;

    // 子路径 <pathID,WfRuntimePath>
    private Map<Integer, WfRuntimePath> subRunningPaths = new ConcurrentHashMap<Integer, WfRuntimePath>();

    /**
     * 流程运行实例
     */
    private WfInstance instance;

    /**
     * 当前路由的起始节点
     */
    private WfNodeRt startNode;

    /**
     * 活动
     */
    private RuntimeActivity runtimeActivity;

    // 父路线
    private WfRuntimePath parentPath;

    // 原始路由序列号，子路径沿用父路径的值
    private final long origPathSerial;

    //是否输出take/undo日志
    public static final boolean logActSeizeCommit = PubConfig.getConfig().isLogActSeizeCommit();

    //region 构造方法
    public WfRuntimePath(int pathID, WfInstance instance, long origPathSerial) {
        // Restore-only constructor: it sets no start node, builds no activity and links no parent,
        // so the state stays UnSetted until fromXml and setPrivateSubPathFromXml fill the rest in.
        this.pathID = pathID;
        this.instance = instance;
        this.origPathSerial = origPathSerial;
    }

    public WfRuntimePath(int pathID, WfInstance instance, WfNodeRt startNode, long origPathSerial) {
        // Top-level path: passing a null parent gives level 0 and keeps the given serial, which
        // must be non-zero here and positive in the private constructor (the asserts only run with
        // -ea).
        this(pathID, instance, startNode, origPathSerial, null);
        assert origPathSerial != 0;
    }

    public WfRuntimePath(int pathID, WfInstance instance, WfNodeRt startNode, WfRuntimePath parentPath) {
        // Child path: 0 is passed as the serial so the private constructor copies the parent's
        // serial instead; a parent at level 1 gives this path level 2.
        this(pathID, instance, startNode, 0, parentPath);
        assert parentPath != null;
    }

    private WfRuntimePath(int pathID, WfInstance instance, WfNodeRt startNode, long origPathSerial, WfRuntimePath parentPath) {
        this.pathID = pathID;
        this.instance = instance;
        this.startNode = startNode;
        this.parentPath = parentPath;
        // The child registers itself in the parent's subRunningPaths before its start activity is
        // built, so it stays registered there even if that activity creation fails.
        if (parentPath != null) {
            pathLevel = parentPath.pathLevel + 1;
            parentPath.addSubPath(this);
            assert origPathSerial == 0;
            this.origPathSerial = parentPath.origPathSerial;
        } else {
            pathLevel = 0;
            assert origPathSerial > 0;
            this.origPathSerial = origPathSerial;
        }
        // Building the start activity can end the path at once: with a null startNode it goes to
        // End, and if creation fails the instance also drops this path ID. The boolean result and
        // error text are discarded here, so callers must check getPathState.
        StringBuffer errInfo = new StringBuffer();
        createStartRuntimeActivity(errInfo);

        if (SGlobal.debugLogEnable) {
            log.debug("创建路由：%d,%s,%s,%d,%s", pathID, instance, startNode, origPathSerial, parentPath);
        }
    }

    //endregion

    public static synchronized void checkLogObj() {
        // Re-obtains the shared static logger if it has been cleared; synchronized so concurrent
        // callers create only one.
        if (log == null) {
            log = LogFactory.getLog();
        }
    }

    //region 批量创建节点活动

    /**
     * 重设实例(恢复时)
     *
     * @param newInst 新实例
     */
    void setNewInstance(WfInstance newInst) {
        // Only the path's own reference changes; activities created after this call receive the
        // new instance through createRuntimeActivity.
        this.instance = newInst;
    }

    public boolean createStartRuntimeActivity(StringBuffer errInfo) {

        // Without a start node there is nothing to run, so the path ends immediately and the
        // reason goes into errInfo for the caller.
        if (startNode == null) {
            errInfo.append("startNode is null, createStartRuntimeActivity failed.");
            log.error(errInfo.toString());
            setPathState(PathState.End);
            return false;
        }
        // On success the start node's activity is marked Start and the path goes Running; through
        // setPathState this sets the run request and schedules the instance's main loop.
        if (createRuntimeActivity(startNode)) {
            String levelInfo = (parentPath == null) ?
                    " Level: top path. " :
                    "Level: " + getPathLevel() + ". parent is " + parentPath.getPathID();
            if (SGlobal.traceLogEnable) {
                log.debug("create running path(" + instance.instanceId + "/" + getPathDesc() + "). " + levelInfo);
            }
            runtimeActivity.setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.Start);
            setPathState(PathState.Running);
            return true;
        } else {
            errInfo.append("running path <").append(pathID).append("> cannot start. removed");
            log.error(errInfo.toString());
            // The failed path is removed from the instance by its ID before being set to End, so
            // it does not wait for a later execute pass to be removed.
            instance.removeRuntimePath(pathID);
            setPathState(PathState.End);
            return false;
        }
    }

    /**
     * 命中hit+1
     *
     * @param targetNodeId 节点id
     */
    public void incNodeHitCounter(int targetNodeId) {
        // Hits are counted on both the path and the instance. Because createRuntimeActivity calls
        // this, every activity creation, including the start node and an XML restore, counts as
        // one hit.
        this.nodeHitCounter++;
        instance.incNodeHitCounter(targetNodeId);
    }

    /**
     * 读取节点现命中统计
     *
     * @return int
     */
    public int getNodeHitCounter() {
        return nodeHitCounter;
    }

    /**
     * 创建系统类型节点的activity
     *
     * @param currentNode 当前节点
     * @return boolean 创建是否成功
     */
    private boolean createSysActivity(WfNodeRt currentNode) {
        StringBuffer errInfoX = new StringBuffer();

        // The activity class is looked up in the engine's pool by the node's activity ID; errInfoX
        // collects the reason when the pool cannot supply an instance.
        setRuntimeActivity(
                (RuntimeActivity) EngineManager.activityClassPool.getNewInstanceByFuncID(currentNode.getActivityId(), errInfoX)
        );

        if (runtimeActivity == null) {
            log.error("createSysActivity error: %s", errInfoX);
            return false;
        }
        // Only SysRuntimeActivity instances are accepted. The agent proxy comes from WfInstance.em
        // when that is set, otherwise null. Any other type is cleared so the caller finds
        // runtimeActivity null.
        if (runtimeActivity instanceof SysRuntimeActivity) {
            runtimeActivity.setRuntimeEnv(
                    (WfInstance.em != null) ? WfInstance.em.agentProxy : null,
                    this,
                    instance,
                    currentNode);
            return true;
        }
        log.warn("activityId " + currentNode.getActivityId() + "'s instance " + runtimeActivity + " is not instanceof SysActivity, cannot work in bwe. Please check the config file.");
        setRuntimeActivity(null);
        return false;
    }

    /**
     * 创建节点活动
     *
     * @param currentNode 当前节点
     * @return boolean 创建是否成功
     */
    public boolean createRuntimeActivity(WfNodeRt currentNode) {
        // The hit is counted before the node type is checked, so nodes of unknown type still
        // count. Dispatch is on the node type character: 'a' and 'm' build agent activities and
        // always succeed, 's' goes through the pool, and anything else fails. Every branch
        // replaces the previous activity.
        incNodeHitCounter(currentNode.getNodeId());
        switch (currentNode.getNodeType()) {
            case 'a':
                setRuntimeActivity(new AgentRuntimeActivity(instance.agentProxy, this, instance, currentNode));
                return true;
            case 'm':
                setRuntimeActivity(new MAgentRuntimeActivity(instance.agentProxy, this, instance, currentNode));
                return true;
            case 's':

                // The boolean from createSysActivity is not used; success is judged from
                // runtimeActivity, which createSysActivity leaves null on failure.
                createSysActivity(currentNode);

                if (runtimeActivity == null) {
                    log.error("unknown node task '" + currentNode.getActivityId() + "' on node " + currentNode.getNodeName() + ", createRuntimeActivity failed.");
                    setRuntimeActivity(null);
                    return false;
                }
                return true;
            default:
                log.error("unknown nodetype '" + currentNode.getNodeType() + "' on node " + currentNode.getNodeName() + ", createRuntimeActivity failed.");
                setRuntimeActivity(null);
                return false;
        }
    }

    //endregion

    //region 删除类

    public int getPathID() {
        return pathID;
    }

    public String getPathDesc() {
        // Path 7 at level 2 that started at node "N1" gives "7(2,N1)"; startNode must be non-null.
        return String.format("%d(%d,%s)", pathID, pathLevel, startNode.getNodeName());
    }

    public synchronized void endMe(boolean sendDiscardRemoteActivityMessage) {
        // Ends depth-first, so every descendant reaches End before this path and each gets the
        // same discard flag. Children are not removed from subRunningPaths here.
        for (WfRuntimePath subp : subRunningPaths.values()) {
            subp.endMe(sendDiscardRemoteActivityMessage);
        }
        if (sendDiscardRemoteActivityMessage) {
            // The current activity is discarded only when the caller asks for it; otherwise it is
            // left as it is.
            runtimeActivity.discardNodeActivity();
        }
        // Setting End notifies the instance loop. The responder, present only if setDying stored
        // one, is then told that the path has died.
        setPathState(PathState.End);
        if (pathDeadResponser != null) {
            pathDeadResponser.onPathDead(this);
        }
    }

    /**
     * 当路径被取消并正常消亡的时候，该响应会被回调
     */
    I_PathDeadResponser pathDeadResponser = null;

    /**
     * 连同子路线一起死亡
     */
    public synchronized void setDying(I_PathDeadResponser pathDeadResponser, boolean sendDiscardRemoteActivityMessage) {
        if (SGlobal.traceLogEnable) {
            log.debug("--debug.setDying--:%s at:%s", sumStr(), Toolfunc.getCallStack());
        }
        // The responder is stored first so that endMe and the Dying and End branches of execute
        // can report back when this path finally dies.
        this.pathDeadResponser = pathDeadResponser;
        // Child paths skip the Dying cool-down and are ended at once.
        for (WfRuntimePath subp : subRunningPaths.values()) {
            subp.endMe(sendDiscardRemoteActivityMessage);
            if (sendDiscardRemoteActivityMessage) {
                subp.runtimeActivity.discardNodeActivity();
            }
        }
        if (sendDiscardRemoteActivityMessage) {
            // A false result from discarding means the activity already finished locally, so the
            // path goes straight to End and requests a loop pass, with no Dying phase and no
            // timer.
            boolean b = runtimeActivity.discardNodeActivity();
            if (!b) {
                //若发现自己的执行已经在本机完结
                setPathState(PathState.End);
                //导致马上进入死亡响应
                instance.setPathRunReq(true);
                return;
            }
        }
        // While Dying, execute waits until the activity's status becomes End or Dead before
        // removing the path.
        setPathState(PathState.Dying);

        //- 超时自动擦除路径
        int deadlineForKillPath = BweConfig.getConfig().getCfgBean().getDeadlineForKillPath();
        if (deadlineForKillPath > 0) {
            Wftool.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // The scheduled task forces End only if the path is still Dying. In every case
                    // it then requests and runs the instance loop directly on the scheduler's
                    // thread so that cleanup happens.
                    if (pathState == PathState.Dying) {
                        try {
                            log.warn("超时强行终止Dying路径:" + WfRuntimePath.this.sumStr());
                            setPathState(PathState.End);
                        } catch (Exception ex) {
                            log.error("超时强行终止Dying路径:" + ex.getMessage(), ex);
                        }
                    }
                    //告知实例马上进入清理阶段
                    instance.setPathRunReq(true);
                    instance.run();
                }
            }, System.currentTimeMillis() + deadlineForKillPath);
        }
    }

    //endregion

    // ---------------------------------------------------------------
    public synchronized void setPathState(PathState newState) {
        // 状态未变则不发信号
        if (pathState == newState) {
            // Setting the same state again is a no-op, so repeated calls send no extra
            // notification.
            return;
        }
        if (SGlobal.traceLogEnable && newState == PathState.End && pathID == 1) {
            log.debug("path %d.%d state:%s->%s", instance.instanceId, pathID, pathState, newState);
        }
        if (SGlobal.traceLogEnable) {
            log.debug("path %d.%d state:%s->%s", instance.instanceId, pathID, pathState, newState);
        }
        if (pathState == PathState.End && newState == PathState.Dying) {
            if (SGlobal.traceLogEnable) {
                log.debug("path %d.%d state:%s->%s", instance.instanceId, pathID, pathState, newState);
            }
        }
        // The new state is stored before the notification, so the loop that wakes up already sees
        // it.
        pathState = newState;

        // Suspend and Waiting are passive states that execute skips, so they wake nothing. Every
        // other target state sets the instance's run request and schedules the instance to run.
        switch (newState) {
            case Suspend:
            case Waiting:
                break;
            default:
                // 状态变迁时通知实例执行主循环
                instance.setPathRunReq(true);
                Wftool.invokeLater(instance);
                break;
        }
    }

    // ---------------------------------------------------------------
    public void setRuntimeActivity(RuntimeActivity rta) {
        if (SGlobal.traceLogEnable) {
            log.debug("i=%d,p=%d,runtimeActive:from(%s) -> (%s)", instance.instanceId, pathID, getDesc(runtimeActivity), getDesc(rta));
        }
        // The trace shows the node names of the old and new activities, with "<null>" for either
        // that is missing.
        runtimeActivity = rta;
    }

    private String getDesc(RuntimeActivity rta) {
        // Returns "<null>" both when there is no activity and when the activity has no current
        // node.
        if (rta == null) {
            return "<null>";
        }
        if (rta.currentNode == null) {
            return "<null>";
        }
        return rta.currentNode.getNodeName();
    }

    // ---------------------------------------------------------------
    public synchronized PathState getPathState() {
        return pathState;
    }

    public int getPathLevel() {
        return pathLevel;
    }

    public WfRuntimePath getParentPath() {
        return parentPath;
    }

    public RuntimeActivity getRuntimeActivity() {
        return runtimeActivity;
    }

    public Map<Integer, WfRuntimePath> getSubRunningPaths() {
        return subRunningPaths;
    }

    public WfInstance getInstance() {
        return instance;
    }
    //---------------------------------------------------------------
    // region 流转

    // ---------------------------------------------------------------
    private RuntimeNodeStatus.NodeStatusEnum lastNodeStatus = null;

    public void execute() {
        try {
            // Called from the instance's main loop. Each call does one step chosen by the current
            // state.
            switch (pathState) {
                case Suspend:
                case Waiting:
                    break;
                case Running:
                    if (runtimeActivity != null) {
                        // runAct advances the activity and reports the node's status.
                        RuntimeNodeStatus.NodeStatusEnum nodeStatus = runtimeActivity.runAct();

                        if (LogSwitch_bwe.traceLogEnable2) {
                            // Only changes of status are logged, and lastNodeStatus is updated
                            // only while this trace switch is on.
                            if (nodeStatus != lastNodeStatus) {
                                log.debug("----pxzdebug2----inst %d path %d nodeStatus:%s->%s node:%s at:%s",
                                        instance.instanceId, pathID,
                                        lastNodeStatus, nodeStatus,
                                        runtimeActivity.currentNode.getNodeName(),
                                        Toolfunc.getCallStack()
                                );
                                lastNodeStatus = nodeStatus;
                            }
                        }

                        // Dead means the node has finished. At an end activity the path ends. At
                        // other nodes that are not splits, the same path object moves along the
                        // outgoing connection and requests another pass. At a split activity the
                        // path is left as it is on that node.
                        if (nodeStatus == RuntimeNodeStatus.NodeStatusEnum.Dead) {
                            // 结束节点则结束路径，否则沿出口连接继续流转
                            if (runtimeActivity.isEndActivity()) {
                                setPathState(PathState.End);
                            } else {
                                if (!runtimeActivity.isSplitActivity()) {
                                    WfConnectionRt c = runtimeActivity.getOutgoingConnection();
                                    passTheConnection(c);
                                    instance.setPathRunReq(true);
                                }
                            }
                        }
                        // Statuses that isPathRunAtonce accepts request an immediate extra loop
                        // pass instead of waiting for the next one.
                        if (RuntimeNodeStatus.NodeStatusEnum.isPathRunAtonce(nodeStatus)) {
                            instance.setPathRunReq(true);
                        }
                    } else {
                        // A Running path with no activity cannot advance, so it is ended; the
                        // default branch removes it on the next pass.
                        log.error("runtimeActivity is null on runningpath " + pathID);
                        setPathState(PathState.End);
                    }
                    break;

                case Dying: {
                    // 若冷却完成则删除自己
                    switch (runtimeActivity.getRuntimeNodeStatus().getState()) {
                        case End:
                        case Dead:

                            instance.removeRuntimePath(pathID);
                            if (pathDeadResponser != null) {
                                pathDeadResponser.onPathDead(this);
                            }
                            break;
                    }
                }
                break;

                default:
                {
                    // 把自己从容器里移除
                    instance.removeRuntimePath(pathID);
                    if (pathDeadResponser != null) {
                        pathDeadResponser.onPathDead(this);
                    }
                }
                break;
            }
        } catch (Exception ex) {
            // Any exception is logged and swallowed, so it does not propagate to the loop that
            // called execute.
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
    }

    private String getCurrentNodeName() {
        // Returns "" when there is no activity or the activity has no node.
        if ((runtimeActivity == null) || (runtimeActivity.currentNode == null)) {
            return "";
        }
        return runtimeActivity.currentNode.getNodeName();
    }

    // 公用的错误信息缓冲。每次使用前clear
    final StringBuffer errInfo = new StringBuffer();

    // ---------------------------------------------------------------
    public boolean passTheConnection(WfConnectionRt c) {
        // With no connection the path falls back to the flow's default destination node. This
        // branch returns early and skips the onPassConnection hook and the trail logging done for
        // real connections.
        if (c == null) {
            // 取默认目标节点
            WfNodeRt defaultDestNode = instance.fvb.getDefaultDestNode();
            // 若能取到默认目标节点
            if (defaultDestNode != null) {
                if (SGlobal.debugLogEnable) {
                    log.debug("the connection is null. running path(%s/%s) goto default dest node (%s).", instance.instanceId, pathID, defaultDestNode.getNodeName());
                }
                createRuntimeActivity(defaultDestNode);
                // Success is read from runtimeActivity, because createRuntimeActivity's result is
                // ignored here.
                if (runtimeActivity != null) {
                    runtimeActivity.setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.Start);
                    return true;
                } else {
                    log.error("the runtimeActivity is null. running path(" + instance.instanceId + "/" + pathID + ") forcely removed.");
                    setPathState(PathState.End);
                    return false;
                }
            }
            // case. 流程实例结束的命令
            else {
                // With no default destination the path always ends. An instance end command is
                // logged at debug level and anything else as an error.
                if (instance.isEndCommand()) {
                    log.debug("RuntimePath(" + instance.instanceId + "/" + pathID + ") removed: instance.isEndCommand");
                } else {

                    log.error("the connection is null. running path(" + instance.instanceId + "/" + pathID + ") forcely removed.");

                }

                setRuntimeActivity(null);
                setPathState(PathState.End);
                return false;
            }
        } else if (c.getDestNode() == null) {
            // A connection with no destination node cannot be followed, so the activity is cleared
            // and the path ends.
            log.error("the connection destNode is null. running path(" + instance.instanceId + "/" + pathID + ") forcely removed.");
            setRuntimeActivity(null);
            setPathState(PathState.End);
            return false;
        } else {
            // Traces each hop: source node, connection name, destination node, the activity's run
            // result and its run time. When the bserial switch is on, the flow's "bserial" global
            // field is added first.
            if (LogSwitch_bwe.bweGoEnable) { // 侦听跳转连接信息
                //a.流号,b.流名|版本,c.实例,d.源节点.源节点连接器|跳~,e.目标节点.连接,f.结果串,d.(时耗)
                if (LogSwitch_bwe.bserialEnable) {
                    errInfo.setLength(0);
                    log.debug("#Go:<%s><%d>(%s)<%d>: (%s.%s)_(%s)_>>_(%s.%s),<%s>(%,dms) at:%s"
                            , instance.runtimeJavaShell.runtimeFlow.getGlobalField("flow", "bserial", errInfo)
                            , instance.instanceId
                            , instance.getFlowName(), pathID
                            , c.getSourceNode().getSubjectName(), c.getSourceNode().getNodeName()
                            , c.getConnectionName()
                            , c.getDestNode().getSubjectName(), c.getDestNode().getNodeName()
                            , runtimeActivity.runRet
                            , (runtimeActivity.getNodeRunTimeLen())
                            , Timetool.getSysTimeString_hh_mm_ss()
                    );
                } else {
                    log.debug("#Go:<%d>(%s)<%d>: (%s.%s)_(%s)_>>_(%s.%s),<%s>(%,dms) at:%s"
                            , instance.instanceId
                            // 流号,流名|版本,实例,源节点.源节点连接器|跳~,目标节点.连接,结果串
                            , instance.getFlowName(), pathID
                            , c.getSourceNode().getSubjectName(), c.getSourceNode().getNodeName()
                            , c.getConnectionName()
                            , c.getDestNode().getSubjectName(), c.getDestNode().getNodeName()

                            , runtimeActivity.runRet
                            , (runtimeActivity.getNodeRunTimeLen())
                            , Timetool.getSysTimeString_hh_mm_ss()
                    );
                }
            }
        }

        // The shared errInfo buffer is cleared before each use. A false result from
        // onPassConnection is only logged, and the move to the destination still happens.
        errInfo.setLength(0);
        if (!(instance.runtimeJavaShell.runtimeFlow.onPassConnection(c.getConnectionName(), errInfo))) {
            log.error(errInfo.toString());
        }

        // A trail entry is written only when the instance has a non-zero trail serial and a trail
        // object.
        if (instance.getInstTrailSerial() != 0) {
            if (instance.getBcaInstTrail() != null) {
                instance.getBcaInstTrail().logPassConnection(c, pathID);
            }
        }

        // The destination's activity replaces the old one and is marked Start so the next runAct
        // begins it. If creation fails the method returns false and leaves the path state
        // unchanged.
        createRuntimeActivity(c.getDestNode());
        if (runtimeActivity == null) {
            log.warn("runtimeActivity null, passTheConnection failure");
            return false;
        }
        runtimeActivity.setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.Start);
        return true;
    }
    //endregion
    //---------------------------------------------------------------
    //region 对接远程动力的代理

    // ---------------------------------------------------------------

    /**
     * 取当前节点
     *
     * @return WfNodeRt
     */
    public WfNodeRt getCurrentNode() {
        // Returns null when the path has no activity.
        if (runtimeActivity == null) {
            return null;
        }
        return runtimeActivity.currentNode;
    }

    /**
     * 远程节点取走（认领）
     *
     * @param sourceHost      源主机
     * @param sourceApp       源程序
     * @param requestVarList  要求返回的变量列表
     * @return SRDU
     */
    public SRDU seizeNodeActivity(String sourceHost, String sourceApp, List<String> requestVarList) {
        // Seizure goes to the current activity with the requesting host, the app and the variables
        // to return; afterwards the instance persists its runtime data if it needs to.
        if (runtimeActivity == null) {
            String s = "seizeNodeActivity on path " + pathID + " error: runtimeActivity is null";
            log.warn(s);
            return SRDU.getFailureRDU(s);
        }
        SRDU rdu = runtimeActivity.seizeNodeActivity(sourceHost, sourceApp, requestVarList);
        instance.saveRuntimeDataOnNecessary();
        return rdu;
    }

    /**
     * 更新变量
     *
     * @param updateVarlist 更新的变量列表
     * @return SRDU
     */
    public SRDU updateFlowVars(WfProperties updateVarlist) {
        if (runtimeActivity == null) {
            log.warn("runtimeActivity is null when updateFlowVars. " + getContainerInfo());
            return SRDU.getFailureRDU("runtimeActivity is null");
        }
        StringBuffer errInfoX = new StringBuffer();

        // failedList holds the variables the activity could not update. A non-empty list still
        // yields a success reply, but with the warn flag set and the list attached as the return
        // object; two failures out of five give success, warn=true and a two-item list.
        ArrayList failedList = runtimeActivity.updateFlowVars(updateVarlist, errInfoX);
        if (SGlobal.traceLogEnable) {
            if (errInfoX.length() > 0) {
                log.debug("updateFlowVars , return: " + errInfoX.toString());
            }
        }

        boolean warnFlag = (failedList.size() != 0);
        SRDU rdu = SRDU.getSuccessRDU(warnFlag);

        rdu.setRetObject(failedList);
        return rdu;
    }

    /**
     * 远程svc归还（认领后）的节点
     *
     * @param updateVarlist             此节点要更新的变量列表
     * @param runtimeBindedPropertyValues  提交的runtimeBindedPropertyValues
     * @return SRDU
     */
    public SRDU commitNodeActivity(WfProperties updateVarlist, Map<String, Object> runtimeBindedPropertyValues) {
        if (runtimeActivity == null) {
            log.warn("runtimeActivity is null when commitNodeActivity. " + getContainerInfo());
            return SRDU.getFailureRDU("runtimeActivity is null");
        }

        // The commit result is not checked before the logging, tracking and saving below, so these
        // run whether or not the commit succeeded.
        SRDU ret = runtimeActivity.commitNodeActivity(updateVarlist, runtimeBindedPropertyValues);

        if (logActSeizeCommit) {
            if (SGlobal.debugLogEnable) {
                log.debug("commitNodeActivity " + getCurrentNode().getNodeName() + ". " + getContainerInfo()
                        + ". info: " + ret.getInfoString());
            }
        }

        // 流程跟踪
        if (instance.businessLogger != null) {
            // The business logger records flow ID, instance, path, node name, the activity's start
            // time and the committed variables.
            instance.businessLogger.onCommitRemoteNode(
                    instance.fvb.getFlowId(), instance.instanceId, pathID,
                    runtimeActivity.currentNode.getNodeName(), "",
                    new Timestamp(runtimeActivity.getRuntimeNodeStatus().getStartTime()),
                    updateVarlist
            );
        }

        instance.saveRuntimeDataOnNecessary();
        // When the commit arrives while the path is Dying, the reply's return value is overwritten
        // with 11.
        if (this.pathState == PathState.Dying) {
            ret.setRetVal(11);
        }
        // Wakes the main loop so execute sees the activity's new status promptly.
        instance.setPathRunReq(true);
        Wftool.invokeLater(instance);
        return ret;
    }

    /**
     * 从当前节点跳出，去目标节点
     *
     * @param destNodeName 目标节点名称
     * @return SRDU
     */
    SRDU cancelAndJumptoNode(String destNodeName) {
        // 路径先挂起
        setPathState(PathState.Suspend);
        // 跳出时丢掉之前未提交的动作
        if (runtimeActivity != null) {
            // The path was set to Suspend just before this, so execute skips it and no loop pass
            // is scheduled while the activity is swapped. The current activity is discarded and
            // marked Dead; the result b is only logged.
            boolean b = runtimeActivity.discardNodeActivity(RuntimeNodeStatus.NodeStatusEnum.Dead);
            if (logActSeizeCommit) {
                if (SGlobal.debugLogEnable) {
                    log.debug("discardNodeActivity " + getCurrentNode().getNodeName() + ". " + getContainerInfo() + ": " + b);
                }
            }
        }


        // The source node is captured before the activity is replaced so the log messages can
        // still name it.
        WfNodeRt sn = (runtimeActivity == null) ? null : runtimeActivity.currentNode;

        // The destination is looked up by name in the flow's node table.
        WfNodeRt destNode = instance.fvb.nodes.getByK2(destNodeName);

        if (destNode != null) {
            if (LogSwitch_bwe.bweGoEnable) {// 侦听跳转连接信息
                // The jump has no real connection, so this fixed name stands in the trace where a
                // connection name would go.
                String vcnName = "_$_FourcelyJump_$_";
                //a.流号,b.流名|版本,c.实例,d.源节点.源节点连接器|跳~,e.目标节点.连接,f.结果串,d.(时耗)
                errInfo.setLength(0);
                if (LogSwitch_bwe.bserialEnable) {
                    log.debug("#Go:<%s><%d>(%s)<%d>: (%s.%s)_(%s)_>>_(%s.%s),<%s>(%,dms) at:%s"
                            , instance.runtimeJavaShell.runtimeFlow.getGlobalField("flow", "bserial", errInfo)
                            , instance.instanceId

                            // 流号,流名|版本,实例,源节点.源节点连接器|跳~,目标节点.连接,结果串
                            , instance.getFlowName(), pathID
                            , (sn == null) ? "" : sn.getSubjectName(), (sn == null) ? "" : sn.getNodeName()
                            , vcnName // 虚拟连接名称
                            , destNode.getSubjectName(), destNode.getNodeName()
                            , runtimeActivity.runRet
                            , (runtimeActivity.getNodeRunTimeLen())
                            , Timetool.getSysTimeString_hh_mm_ss()
                    );
                } else {
                    log.debug("#Go:<%d>(%s)<%d>: (%s.%s)_(%s)_>>_(%s.%s),<%s>(%,dms) at:%S"
                            , instance.instanceId
                            // 流号,流名|版本,实例,源节点.源节点连接器|跳~,目标节点.连接,结果串
                            , instance.getFlowName(), pathID
                            , (sn == null) ? "" : sn.getSubjectName(), (sn == null) ? "" : sn.getNodeName()
                            , vcnName // 虚拟连接名称
                            , destNode.getSubjectName(), destNode.getNodeName()
                            , runtimeActivity.runRet
                            , (runtimeActivity.getNodeRunTimeLen())
                            , Timetool.getSysTimeString_hh_mm_ss()
                    );
                }

            }
            // On success the new activity is marked Start and the path moves from Suspend to
            // Running, which schedules the loop. If creation fails, the path is ended instead.
            createRuntimeActivity(destNode);
            if (runtimeActivity == null) {//创建失败
                log.error("the runtimeActivity at " + destNodeName + " is null. runtime path(" + instance.instanceId + "/" + pathID + ") forcely removed.");
                setRuntimeActivity(null);
                setPathState(PathState.End);
                log.error("流程<%s>实例<%d>路径<%d>从节点<%s>跳出出，强制跳转到<%s> 失败: 目标未找到,强制释放!", instance.getFlowName(), instance.instanceId, pathID, (sn == null) ? "" : sn.getName(), destNodeName);
                // Every outcome returns a success reply, so a failed jump is visible only as the
                // path ending and the error log.
                return SRDU.getSuccessRDU();
            }
            //成功，跳转到目标节点并激活
            runtimeActivity.setRuntimeNodeState(RuntimeNodeStatus.NodeStatusEnum.Start);
            setPathState(PathState.Running);
            log.info("流程<%s>实例<%d>路径<%d>从节点<%s>跳出出，强制跳转到<%s>:成功", instance.getFlowName(), instance.instanceId, pathID, (sn == null) ? "" : sn.getName(), destNodeName);
            return SRDU.getSuccessRDU();
        } else {    //目标节点不存在
            log.error("the destNode " + destNodeName + " is null. runtime path(" + instance.instanceId + "/" + pathID + ") forcely removed.");
            setRuntimeActivity(null);
            setPathState(PathState.End);
            log.error("流程<%s>实例<%d>路径<%d>从节点<%s>跳出出，强制跳转到<%s> 失败: 目标未找到,强制释放!", instance.getFlowName(), instance.instanceId, pathID, (sn == null) ? "" : sn.getName(), destNodeName);

            // A missing destination also ends the path and clears its activity, yet still returns
            // success.
            return SRDU.getSuccessRDU();
        }
    }

    public String getContainerInfo() {
        StringBuilder s = new StringBuilder();
        // Produces text like "running path: 3, instanceId: 100 flowVerBuild: <flowId> /
        // <saveSerial>".
        s.append("running path: ").append(pathID)
                .append(", instanceId: ").append(instance.instanceId)
                .append(" flowVerBuild: ").append(instance.fvb.getFlowId())
                .append(" / ").append(instance.fvb.getSaveSerial());
        return s.toString();
    }
    //endregion

    // ---------------------------------------------------------------
    //region 子路径相关处理

    /**
     * 当前路由增加子路由
     */
    public void addSubPath(WfRuntimePath subPath) {
        // A null child is ignored; adding a child whose ID is already present replaces the earlier
        // entry.
        if (subPath == null) {
            return;
        }
        if (SGlobal.traceLogEnable) {
            log.debug("subpath:【%s】addSubPath【%s】at:%s", sumStr(), subPath.sumStr(), Toolfunc.getCallStack());
        }
        subRunningPaths.put(subPath.getPathID(), subPath);
    }

    /**
     * 当前路由移除子路由
     */
    public void removeSubPath(WfRuntimePath subPath) {
        if (subPath == null) {
            return;
        }
        // Only a registered child is removed, and its hit count is folded into this path: a parent
        // at 4 hits and a child at 3 hits leave the parent at 7.
        if (subRunningPaths.containsKey(subPath.getPathID())) {
            if (SGlobal.traceLogEnable) {
                log.debug("subpath:【%s】removeSubPath【%s】at:%s", sumStr(), subPath.sumStr(), Toolfunc.getCallStack());
            }
            subRunningPaths.remove(subPath.getPathID());
            //子路线hit的统计累加上
            nodeHitCounter += subPath.getNodeHitCounter();
        }
    }

    /**
     * 取子路由
     */
    public WfRuntimePath getSubPath(String subPathName) {
        if (subPathName == null) {
            return null;
        }
        // The name is parsed as an integer; a non-numeric name becomes key 0.
        return subRunningPaths.get(Numtool.parseInt(subPathName, 0));
    }

    /**
     * 取子路由个数
     */
    public int getSubPathSize() {
        return subRunningPaths.size();
    }
    //endregion

    //region xml化，反化的相关辅助操作

    /**
     * {@inheritDoc}
     */
    @Override
    public String asXml() {
        // The XML has an "RD" root carrying scalar attributes. It needs startNode and
        // runtimeActivity to be non-null. Child paths are stored only by ID as empty elements such
        // as "p5", and the parent by ID, or "" when there is none.
        WfDom dom = new WfDom();
        dom.createNewDocument();
        Element root = dom.getDocument().addElement("RD");

        root.addAttribute("pathID", Integer.toString(pathID));
        root.addAttribute("nodeHitCounter", Integer.toString(nodeHitCounter));
        root.addAttribute("pathLevel", Integer.toString(pathLevel));
        root.addAttribute("pathState", pathState.toString());
        root.addAttribute("startNodeId", Integer.toString(startNode.getNodeId()));
        root.addAttribute("parentPathName", (parentPath == null) ? "" : Integer.toString(parentPath.pathID));
        root.addAttribute("currentNode", Integer.toString(runtimeActivity.currentNode.getNodeId()));

        Element elemSubRunningPaths = root.addElement("subRunningPaths");
        for (WfRuntimePath p : subRunningPaths.values()) {
            elemSubRunningPaths.addElement("p" + p.pathID);
        }

        return dom.asXML(false);
    }

    /**
     * 从XML中恢复运行时数据
     *
     * @return boolean 是否成功
     * @param xml xml
     */
    @Override
    public boolean fromXml(String xml) {
        // Null or empty input fails at once, leaving the path unchanged.
        if ((xml == null) || (xml.length() == 0)) {
            return false;
        }
        xml = xml.trim();
        try {
            WfDom dom = new WfDom();
            dom.readFromString(xml);

            Element root = dom.getDocument().getRootElement();
            if (root == null) {
                log.error("xml root is null setPrivateRunningDataFromXml failed. xml:" + xml);
                return false;
            }
            // Missing or non-numeric attributes become 0.
            this.pathID = Numtool.parseInt(root.attributeValue("pathID"), 0);
            this.nodeHitCounter = Numtool.parseInt(root.attributeValue("nodeHitCounter"), 0);
            this.pathLevel = Numtool.parseInt(root.attributeValue("pathLevel"), 0);
            try {
                // An unknown state name throws IllegalArgumentException, which is logged and sets
                // End (this notifies the instance). A missing attribute makes valueOf throw
                // NullPointerException, which the outer catch turns into false.
                this.pathState = PathState.valueOf(root.attributeValue("pathState"));
            } catch (IllegalArgumentException ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
                setPathState(PathState.End);
            }

            // Nodes are resolved by ID through the flow build. Recreating the activity at the
            // saved node goes through incNodeHitCounter, so the restored counter, and the
            // instance's, end up one above the stored value. Parent and child links are restored
            // later by setPrivateSubPathFromXml.
            int currentNodeId = Numtool.parseInt(root.attributeValue("currentNode"), 0);
            WfNodeRt currentNode = instance.fvb.getNode(currentNodeId);

            int startNodeId = Numtool.parseInt(root.attributeValue("startNodeId"), 0);
            startNode = instance.fvb.getNode(startNodeId);

            createRuntimeActivity(currentNode);
            return true;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * 恢复父路径及子路径的关系表
     *
     * @return boolean 是否成功
     * @param xml xml
     */
    public boolean setPrivateSubPathFromXml(String xml) {
        // This pass needs the instance, because parent and child paths are found in it by ID.
        if ((xml == null) || (xml.length() == 0) || (instance == null)) {
            log.error("xml = " + xml + ", instance = " + instance + ", setPrivateSubPathFromXml failed.");
            return false;
        }
        xml = xml.trim();
        try {
            WfDom dom = new WfDom();
            dom.readFromString(xml);

            Element root = dom.getDocument().getRootElement();
            if (root == null) {
                log.error("xml root is null setPrivateRunningDataFromXml failed. xml:" + xml);
                return false;
            }
            //恢复起始节点
            int startNodeId = Numtool.parseInt(root.attributeValue("startNodeId"), 0);
            // The start node is resolved again, so this pass also works on a path that fromXml did
            // not fill in.
            startNode = instance.fvb.getNode(startNodeId);

            //父路径从实例中读取
            int parentPathName = Numtool.parseInt(root.attributeValue("parentPathName"), 0);
            // An empty parentPathName parses to 0, which means no parent, and parentPath is left
            // unchanged. pathLevel is not recalculated here.
            if (parentPathName != 0) {
                parentPath = instance.getRuntimePath(parentPathName);
            }

            Element elemSubRunningPaths = root.element("subRunningPaths");
            if (elemSubRunningPaths != null) {
                for (Object o : elemSubRunningPaths.elements()) {
                    Element elem = (Element) o;
                    // An element named "p5" gives substring "5" and path 5, which is looked up in
                    // the instance. IDs not found are logged and skipped, and the method still
                    // returns true.
                    int pn = Numtool.parseInt(elem.getName().substring(1), 0);
                    WfRuntimePath subPath = instance.getRuntimePath(pn);
                    if (subPath != null) {
                        if (SGlobal.traceLogEnable) {
                            log.debug("subpath:【%s】addSubPath【%s】at:%s", sumStr(), subPath.sumStr(), Toolfunc.getCallStack());
                        }
                        subRunningPaths.put(pn, subPath);
                    } else {
                        log.error("restore SubRunningPaths error: subPath " + subPath + " not exist.");
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return false;
        }
    }
    //endregion

    // ---------------------------------------------------------------
    //region 辅助&工具

    /**
     * 取原始路由序列id
     *
     * @return long 序列id
     */
    public long getOrigPathSerial() {
        // Fixed at construction; child paths carry the value inherited from their top-level
        // ancestor.
        return origPathSerial;
    }

    /**
     * 是否为顶层路线（无父路线）
     *
     * @return 是否顶层路线
     */
    public boolean isOrignalRuntimePath() {
        // True for a top-level path, including restored paths whose parent link was not set.
        return (parentPath == null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The node field is "" when there is no activity.
        return new ToStringBuilder(this)
                .append("instId", instance.instanceId)
                .append("origPathSerial", origPathSerial)
                .append("pathID", pathID)
                .append("nodeHitCounter", nodeHitCounter)
                .append("pathLevel", pathLevel)
                .append("pathState", pathState)
                .append("node", (runtimeActivity == null) ? "" : runtimeActivity.currentNode.getNodeName())
                .toString();
    }
    //endregion

    public String getStartNodeName() {
        // Returns "(unknown)" when no start node is set, as for a path built by the restore
        // constructor before it is restored.
        return (startNode == null) ? "(unknown)" : startNode.getNodeName();
    }

    public Ret updateFlowVar(String varName, Object val) {
        // Updates a single variable; it fails with a Ret failure, not an SRDU, when there is no
        // activity.
        if (runtimeActivity == null) {
            log.warn("runtimeActivity is null when updateFlowVars. " + getContainerInfo());
            return Ret.getFailureRet("runtimeActivity is null");
        }
        return runtimeActivity.updateFlowVar(varName, val);
    }

    public int getParentPathID() {
        // Gives 0 for a top-level path, the same value setPrivateSubPathFromXml treats as having
        // no parent.
        return parentPath == null ? 0 : parentPath.getPathID();
    }

    public String sumStr() {
        // Flow "F", instance 100, path 3 at node "N1" gives "p:{F(100).3:N1}", and "<nil>"
        // replaces the node name when there is no activity.
        return String.format("p:{%s(%d).%d:%s}", instance.getFlowName(), instance.instanceId, pathID, (runtimeActivity == null) ? "<nil>" : runtimeActivity.currentNode.getNodeName());
    }
}
