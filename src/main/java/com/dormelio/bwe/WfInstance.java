/*
 * Runs one workflow instance built from a flow template. The constructor loads the flow's compiled
 * runtime class, compiling it under a shared lock if it is absent, then creates the runtime
 * object, copies the parent's bserial and can open an instance trail. startMe writes the input
 * arguments into the runtime object, creates one runtime path per start node and queues the
 * instance on the general pool. The pool's calls to run execute every path as long as the path-run
 * counter is positive. Path removal happens in two steps: removeRuntimePath only queues the ID and
 * raises flags, execute_a drops the queued IDs after a pass, and run_a destroys the instance once
 * the path table is empty and the destroy scanner is unlocked.
 */
package com.dormelio.bwe;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.MsgDef;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_Notifyable;
import com.dormelio.bstudio.Maketool;
import com.dormelio.bwe.act.sys.SysAct_CreateInst;
import com.dormelio.bwe.blog.Blog_onBwe;
import com.dormelio.bwe.proxy.AgentProxy;
import com.dormelio.bwe.ws.InstSerialUnit2;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.itrail.BcaInstTrail;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.itrail.pool.ITrailPool;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.log.I_WfLog;
import com.dormelio.pub.WfDom;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.RdFieldValUnit;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.rd.I_RuntimeData;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.Element;

/**
 * 流程实例
 */
public class WfInstance implements Runnable,Serializable,I_RuntimeData
{
   
    private static final long serialVersionUID = 20090527L;
    static Log log = LogFactory.getLog();
    /** 引擎总管包括了累不能序列化，因此设置成静态值 */
    static public transient EngineManager em;
    /** 【run time data】 流程模板名称 */
    public String flowName = "";
    /** 【run time data】 流程模板 */
    public transient WfFlowBuildRt fvb;
    /** 代理请求对象，取自引擎总管 */
    public transient AgentProxy agentProxy;

    /** 路由名称指针 */
    int pathNamePointer = 0;
    /** 路由移除请求标识（有路由等待移除，为true，否则为false） */
    private AtomicBoolean removeRequestFlag = new AtomicBoolean(false);

    /** 【run time data】 路由移除请求（含待移除路由ID） */
    public final Queue<Integer> pathRemoveRequest = new ConcurrentLinkedQueue<Integer>();
    /**
     * 【run time data】 结束命令。实例结束时为true。
     */
    private boolean endCommand = false;
    /** 【run time data】 运行类 */
    public transient WfRuntimeJavaShell runtimeJavaShell;

    /** 运行时路由表（路由ID->路由） */
    public final Map<Integer, WfRuntimePath> runtimePathList = new ConcurrentHashMap<Integer, WfRuntimePath>();

    /**
     * Counts every incNodeHitCounter call across all nodes; summary reports it next to the
     * per-node map nodeHitCounters.
     */
    private final AtomicInteger totalNodeHitCounter = new AtomicInteger(0);
    /** 【run time data】 流程实例Id(流程内部同一个flow内唯一标识) */
    public int instanceId = 0;
    /** 当前实例的层级 */
    public int instLevel = 0;
    /** 【run time data】 父实例ID(流程内部同一个flow内唯一标识);为0时,为非人工创建的实例 */
    public int parentInstId = 0;
    /**
     * 【run time data】 顶级实例ID；创建时传入0则取本实例ID。
     */
    public int topInstId = 0;

    /**
     * 【run time data】 流程模板实例化时，传入的初始参数表。not-null
     */
    public transient WfProperties inArgs = new WfProperties();

    /** 重新保存运行时数据的版本号 */
    private int rdSaveSerialPointer = 0;

    /**
     * 当前实例的创建者FLOW实例节点的有关信息（如果parentInstId非零则有效）。only parent sub flow
     * instance has this info.
     */
    public ParentInstanceData createrInstanceData = null;

	
    /**
     * 本实例运行时数据保存的级别，取自流程节点属性，创建实例时生效。
     */
    private int runtimeDataSavingLevel;

    /**
     * 下次刷新运行时数据的剩余时间（毫秒）
     */
    private long leftTime4SaveRuntimeData;

	
    /**
     * 流程实例启动时的时间戳
     */
    private long instStartTime = 0;

    /**
     * Scratch buffer shared by many runtime-object calls; several methods clear it with
     * setLength(0) before use, and fromXml replaces it with a buffer built from an errInfo
     * attribute or an empty string.
     */
    private StringBuffer errInfo = new StringBuffer();
    /**
     * Copied from the flow registration; when null, onInstanceDestroy skips the business destroy
     * callback.
     */
    public transient I_WfLog businessLogger;
    /**
     * Kept in step with em by checkBLog; createRuntimePath draws new original-path serials from
     * it.
     */
    static transient Blog_onBwe blog;

    /** check EngineManager. It should be not null */
    public static void checkBLog()
    {
	// Re-reads the engine manager singleton on each call so em and blog follow it; it runs from
	// the static block and before each new original serial is drawn.
	em = EngineManager.getEngineManager();
	if (em != null)
	    blog = em.getBlog();
	else
	    blog = null;
    }

    /**
     * 创建流程实例；运行类无法创建时记录错误并提前返回
     *
     * @param initValues 流程初始参数
     * @param errInfo		出错信息LOG
     */
    public WfInstance(
	    WfFlowBuildRt fvb, int instanceId,
	    int instLevel, int parentInstId,
	    int topInstId, WfProperties initValues, StringBuffer errInfo)
    {
	//逻辑不能空
	assert fvb != null;
	this.fvb = fvb;
	businessLogger = fvb.flowVer.flow.businessLogger;
	flowName = fvb.getFlowName();
	this.instanceId = instanceId;
	this.instLevel = instLevel;
	this.parentInstId = parentInstId;
	// A topInstId of 0 marks this instance as the top of its tree, so it takes its own ID.
	this.topInstId = topInstId == 0 ? instanceId : topInstId;

	//创建运行时类
	int tryLoop = 0;
	boolean makeSuccessFlag = false;
	// Each pass first tries to load the runtime class and only competes for the make lock when the
	// class is absent. A pass that finds the lock held sleeps one second and counts, so there are
	// at most 120 waiting passes, about two minutes. A pass that gets the lock compiles once and
	// then breaks or returns, so it never loops. Engine shutdown also ends the loop.
	while (tryLoop < 120 && !em.app.shutdownFlag.get()) //自动编译运行类最多试120次，每次间隔1秒
	{
	    //尝试直接给流程运行时对象赋值
	    fvb.setTestClassFlag(false);
	    runtimeJavaShell = new WfRuntimeJavaShell(fvb.getWfPackage(), fvb.getFlowClassName());
	    // The class may already exist, for example after another instance compiled it while this
	    // one was sleeping, so no make is needed.
	    if (runtimeJavaShell.getRuntimeClass() != null)
	    {
		break;
	    }

	    //自动编译，加锁避免多个实例同时编译
	    if (Maketool.getMakeLocker().tryLock() == false)
	    {
		//等待解锁
		Toolfunc.sleep(1000);
		tryLoop++;
	    } else
	    {
		try
		{

		    // One-element cancel flag passed to makeFlowClass; it starts false.
		    boolean[] cancelFlags = new boolean[1];
		    cancelFlags[0] = false;
		    log.info("flow <%s>'s runtime class not found, auto make...", fvb.getFlowName());
		    makeSuccessFlag = Maketool.makeFlowClass(fvb, false, errInfo, cancelFlags);
		} catch (Exception ex)
		{
		    log.error("flow <%s>'s runtimeJavaShell.runtimeFlow compile failed:%s instance %d cannot run.",
			    fvb.getFlowName(), ex.toString(), instanceId);
		    // Returning from the constructor leaves the object built but without a runtime object,
		    // so callers cannot assume runtimeFlow is set.
		    return;
		} finally
		{
		    // Released in finally so a compile exception does not leave other instances waiting on
		    // tryLock.
		    Maketool.getMakeLocker().unlock();
		}
		if (makeSuccessFlag)
		{
		    fvb.setTestClassFlag(false);
		    // The shell is rebuilt after a successful make so that it resolves the newly compiled
		    // class.
		    runtimeJavaShell = new WfRuntimeJavaShell(fvb.getWfPackage(), fvb.getFlowClassName());
		    break;
		} else
		{
		    log.error("flow <%s>'s runtimeJavaShell.runtimeFlow compile failed:%s instance %d cannot run.",
			    fvb.getFlowName(), errInfo.toString(), instanceId);
		    return;
		}
	    }
	}

	// Reached when the 120 waiting passes ran out, or shutdown ended the loop, before a class was
	// found.
	if (runtimeJavaShell.getRuntimeClass() == null)
	{
	    log.error("flow <%s>'s runtimeJavaShell cannot compile(try times overflow). instance %d cannot run.",
		    fvb.getFlowName(), instanceId);
	    return;
	}

	//创建一个运行时实例
	runtimeJavaShell.createRuntimeObject(errInfo);
	if (runtimeJavaShell.runtimeFlow == null)
	{
	    log.error("runtimeJavaShell.runtimeFlow create failed. instance %d cannot run.", instanceId);
	    return;
	}
	runtimeJavaShell.runtimeFlow.setParentInstId(parentInstId);
	// The flow node property is unboxed from Integer, so it must be present and hold an Integer.
	runtimeDataSavingLevel = (Integer) this.fvb.getFlowNode().getPropVal("runtimeDataSavingLevel");
	// Starts with 1 ms remaining; saveRuntimeDataOnNecessary later resets it to the configured
	// interval.
	leftTime4SaveRuntimeData = 1;

	//设置初始化值
	if (initValues != null)
	{
	    // A null initValues keeps the empty WfProperties from the field initializer, so inArgs is
	    // never null.
	    this.inArgs = initValues;
	}

	//从父实例中获取内置预留字段定义值
	fetchAutoFieldsFromParent();

	//创建“实例阯迹”文件
	if (em.cfg.getRuntimeDataSettings().isInstTrailEnable() == true)
	{
	    // The trail record uses the bserial value read at this point, which may already have been
	    // copied from the parent.
	    LogFtrailReg r
		    = ITrailPool.getInst().createITrailPojo(
			    instanceId, flowName,
			    (String) this.runtimeJavaShell.runtimeFlow.getGlobalField("flow", "bserial", errInfo), inArgs);
	    instTrail = new BcaInstTrail(r, runtimeJavaShell, em.cfg.getRuntimeDataSettings().getInstTrailBufSize());
	    instTrail.logInstCreate(this);
	    // Later trail calls check that instTrailSerial is nonzero and instTrail is non-null; with
	    // trails disabled both keep their defaults and trail logging is skipped.
	    instTrailSerial = instTrail.getInstTrailSerial();
	}

	if (SGlobal.traceLogEnable)
	    log.debug("new WfInstance:i=%d,f=%s,parent=%d:%s at %s", instanceId, getFlowName(), parentInstId,
		    Timetool.getSysTimeString(), Toolfunc.getCallStack());
    }

    /**
     * 检查数据通讯对象是否存在
     *
     * @return true说表示数据通讯可通信,否则false
     */
    public boolean checkDClientReady()
    {
	// Returns true on every path. Its work is initialising the runtime object's environment for
	// this instance ID and caching the engine's agent proxy. onInstanceRestore calls it after
	// reloading the template.
	assert em != null;
	runtimeJavaShell.runtimeFlow.initRuntimeEnvionment(instanceId);
	agentProxy = em.agentProxy;
	return true;
    }

    /**
     * 设置当前父实例参数值。保存父实例路由、实例引用。
     *
     * @param p 创建者所在路由，不能为null
     * @param parentNode 父节点。不能为null
     * @param syncFlag 上级输出是否同步运行子实例：true-实例同步处理；false-是异步处理
     */
    public void setCreaterInstanceData(WfRuntimePath p, WfNodeRt parentNode, boolean syncFlag)
    {
	// Stores the IDs, which survive serialization, and the live instance and path references,
	// which are transient and are rebuilt through ParentInstanceData.setInst.
	createrInstanceData = new ParentInstanceData();
	
        createrInstanceData.flowId = p.getInstance().fvb.getFlowId();//获取流程id
        createrInstanceData.instanceId = p.getInstance().instanceId;//获取代理实例id
        createrInstanceData.runtimePathId = p.getPathID();//代理路由id
        createrInstanceData.nodeId = parentNode.getNodeId();//代理节点id
        createrInstanceData.actId = parentNode.getActivityId();//代理活动id
        createrInstanceData.inst = p.getInstance();//WfInstance 实例
        createrInstanceData.runtimePath = p;//代理runtimePath
        createrInstanceData.syncFlag = syncFlag;
    }

    /**
     * Guards startMe against a second start; it is set after the start paths are created, even
     * when none were.
     */
    public boolean startedFlag = false;

    private static final Map<String, Integer> startNodeTypeMap = new HashMap<String, Integer>();

    /**
     * Runs when the class loads, so em and blog are read from the engine manager before any
     * instance is built.
     */
    static
    {
	checkBLog();
	startNodeTypeMap.put("Start", 1);
	startNodeTypeMap.put("Schedule", 2);
    }

    /**
     * 启动流程实例：设置启动参数，创建开始路由并挂入线程池。
     */
    public synchronized Ret startMe(boolean isEstimateFlag, List<String> failedVarList)
    {

	// A repeated call returns code 1 and touches no paths or pool entries.
	if (startedFlag)
	{
	    if (SGlobal.traceLogEnable)
		log.debug("inst(%s) startMe skipped: startedFlag is true!", toString());
	    return new Ret(1, "startedFlag==true");
	}

	if (SGlobal.traceLogEnable)
	    log.debug("inst(%s) startMe...", toString());
	// Read by getInstStartTime and by the run-duration log in onInstanceDestroy.
	instStartTime = System.currentTimeMillis(); //记录实例开始时间
	if ((instTrailSerial != 0) && (instTrail != null))
	{
	    instTrail.logInstStart(this);
	}
	WfNodeRt inArgsNode = fvb.getInArgsNode();
	assert inArgsNode != null;
	// Each input argument is written into the in-args node's fields of the runtime object. Base
	// node variables are skipped. Names the runtime object rejects are added to failedVarList,
	// which the caller must supply non-null.
	for (WfPropUnit inArg : inArgs.values())
	{
	    if (AbstractRuntimeFlow.isBaseNodeVar(inArg.key))
	    {
		continue;
	    }
	    if (false == this.runtimeJavaShell.runtimeFlow.setGlobalField(inArgsNode.getNodeName(), inArg.key, inArg.getVal(),
		    errInfo))
	    {
		failedVarList.add(inArg.key);
	    }
	}//设置流程启动参数到流程的成员变量

	// The flow-level enter hook runs after the inputs are set and before any path exists; a
	// failure is only logged and the start continues.
	if (!this.runtimeJavaShell.runtimeFlow.onEnterNode("flow", errInfo))
	{
	    log.error(errInfo.toString());
	}

	//get start nodes
	int paths = 0;
	// Each start node gets its own original path. origPathSerial_onParent is 0 unless a parent set
	// it, and in that case every start path shares that serial. In estimate mode autoStart is
	// false, so the paths stay Waiting.
	for (WfNodeRt node : fvb.getStartNodes())
	{
	    //创建路由并触发到创建的节点上
	    createRuntimePath(node, null, origPathSerial_onParent, !isEstimateFlag);

	    paths++;
	}
	// Set before the path count is checked, so an instance with no start nodes cannot be started
	// again either.
	startedFlag = true;
	if (paths != 0)
	{
	    if (SGlobal.traceLogEnable)
		log.debug("inst(%s) start paths:%d", instanceId, paths);
	    if (!isEstimateFlag) //预估运行时不挂入线程池
	    {
		appendToThreadPool(); //挂入线程池
	    } else
	    {
		log.info("inst<%d>: isEstimateFlag is true, appendToThreadPool skipped....", instanceId);
	    }
	    // Code 0 requires at least one path and every argument accepted; for example, two start
	    // nodes and one rejected argument give code 1 after the pool entry has already been made.
	    if (failedVarList.size() == 0)
	    {
		return new Ret(0, "");
	    } else
	    {
		return new Ret(1, "some inArgs var failure.");
	    }
	} else
	{
	    //流程开始节点为空,无开始节点
	    String s = String.format("Inst(%s) has no start path, and cannot create any run route. Instance auto destoryed.", instanceId);
	    log.warn(s);
	    return new Ret(1, s);
	}

    }

    /**
     * 将实例挂入流程general pool
     */
    public void appendToThreadPool()
    {
	// Hands this Runnable to the general pool, which later calls run.
	Wftool.invokeLater(this);
    }

    /**
     * 创建运行时路由
     *
     * @param startNode 一个路由开始的第一个节点
     * @param parentPath 父路由，为null时创建新的原始路由
     * @param scheduledOrigSerial 指定的原始路由序列，0时自动获取
     * @param autoStart true时新路由直接进入运行状态，否则等待
     * @return 新建的路由
     */
    public WfRuntimePath createRuntimePath(WfNodeRt startNode,
	    WfRuntimePath parentPath, long scheduledOrigSerial, boolean autoStart)
    {
	WfRuntimePath p;

	// A root path takes the given original serial or draws a new one from blog; a child path is
	// built from its parent path instead.
	if (parentPath == null)
	{	//将此路由作为一个新的原始路由
	    long origSerial;
	    if (scheduledOrigSerial != 0)
	    {
		origSerial = scheduledOrigSerial;
	    } else
	    {
		// Refreshes em and blog right before drawing, so a replaced engine manager is used.
		checkBLog();
		origSerial = blog.getNextSerial();
	    }
	    // createAPathID returns an ID not currently in runtimePathList.
	    p = new WfRuntimePath(createAPathID(), this, startNode, origSerial);
	    if (SGlobal.debugLogEnable)
		log.debug("创建原始路由<%d>,实例ID:<%d>.", origSerial, instanceId);

	} else
	{	//从父路由创建
	    parentPath.getOrigPathSerial();
	    p = new WfRuntimePath(createAPathID(), this, startNode, parentPath);
	}

	//更新实例阯迹
	if ((instTrailSerial != 0) && (instTrail != null))
	{
	    instTrail.logCreateRuntimePath(p);
	}

	//将本路由放到实例本地路由表中
	runtimePathList.put(p.getPathID(), p);

	// startMe passes !isEstimateFlag here, so estimate runs create Waiting paths and normal runs
	// create Running ones.
	if (autoStart)
	{
	    p.setPathState(WfRuntimePath.PathState.Running);
	} else
	{	//等待启动
	    p.setPathState(WfRuntimePath.PathState.Waiting);
	}
	return p;
    }

    /**
     * 获取指定路由,null--没找到
     *
     * @param pathID 路由ID
     * @return 返回指定ID的路由
     */
    public WfRuntimePath getRuntimePath(int pathID)
    {
	// Null for an unknown ID, or once execute_a has drained a queued removal for it.
	return runtimePathList.get(pathID);
    }

    /**
     * 设置移除路由标识
     */
    public void setRemoveRequestFlag()
    {
	removeRequestFlag.set(true);
    }

    /**
     * 获取移除路由标识
     *
     * @return true说明有等待移除的路由,否则false
     */
    public boolean getRemoveRequestFlag()
    {
	return removeRequestFlag.get();
    }

    /**
     * 运行数据保存级别，大于0时保存运行数据
     *
     * @return the runtimeDataSavingLevel
     */
    public int getRuntimeDataSavingLevel()
    {
	// Zero or less turns off the save bookkeeping that execute_a does after each pass.
	return runtimeDataSavingLevel;
    }

    /**
     * The path stays in runtimePathList until the next execute_a drains pathRemoveRequest, so this
     * can be called while paths are being iterated. It also detaches the path from its parent,
     * notifies agents, raises the run counter and queues the instance so the drain and a possible
     * destroy follow soon. A second call before the drain finds the path again and repeats the
     * notifications; its queued ID then removes nothing. An unknown ID gives false with only a
     * warning.
     */
    public boolean removeRuntimePath(int pathId)
    {
	WfRuntimePath p = getRuntimePath(pathId);
	if (p != null)
	{
	    if (LogSwitch_bwe.instLiveEnable)
		log.debug("inst<%d> RuntimePath <%d> is to be removed : %s", instanceId, pathId, Toolfunc.getCallStack());
	    pathRemoveRequest.add(pathId);
	    setRemoveRequestFlag(); //设置移除路由标识
	    if (p.isOrignalRuntimePath())
	    {
		logOrignalRuntimePathEnd(p.getOrigPathSerial());
	    }

	    WfRuntimePath parent = p.getParentPath();
	    if (parent != null)
	    {
		parent.removeSubPath(p);
	    }

	    onRuntimePathDestroyed(p);
	    // Raising the counter forces another execute pass in run_a, which is where the queued ID
	    // is actually removed.
	    setPathRunReq(true);
	    Wftool.invokeLater(this); //将实例挂入线程池，等待删除
	    return true;
	} else
	{
	    log.warn("inst<%d> RuntimePath <%d> not found when removing. Removing failed.", instanceId, pathId);
	    return false;
	}
    }

    /**
     * 获取指定实例中指定的变量
     *
     * @param objName 值的上级对象
     * @param propName 值
     * @param rdu 出错信息
     * @return 返回指定名称的值,失败则返回null
     */
    public Object getValue(String objName, String propName, Ret rdu)
    {
	try
	{
	    // Runtime-object errors are appended to the Ret's info buffer, and caught exceptions are
	    // described there too, so callers get null plus text instead of an exception.
	    Object val = this.runtimeJavaShell.runtimeFlow.getGlobalField(objName, propName, rdu.getInfo());
	    return val;
	} catch (Exception ex)
	{
	    rdu.getInfo().append("get var <").append(objName).
		    append(".").
		    append(propName).
		    append("> failed: ").
		    append(ex.getClass().getSimpleName()).
		    append(':').
		    append(ex.toString()).
		    append('\n');
	    return null;
	}
    }

    /**
     * 获取指定实例中指定的变量
     *
     * @param globalVarName 变量名称
     * @param rdu 出错信息
     * @return 返回指定名称的值,失败则返回null
     */
    public Object getValue(String globalVarName, Ret rdu)
    {
	try
	{
	    // Same contract as the two-name overload, using a single variable-name expression.
	    Object val = this.runtimeJavaShell.runtimeFlow.getGlobalField(globalVarName, rdu.getInfo());
	    return val;
	} catch (Exception ex)
	{
	    rdu.getInfo().append("get var <").append(globalVarName).
		    append("> failed: ").
		    append(ex.getClass().getSimpleName()).
		    append(':').
		    append(ex.toString()).
		    append('\n');
	    return null;
	}
    }

    /**
     * 更新流程变量值。
     *
     * @param globalVarName 变量名称表达式
     * @param val 新值
     * @return 是否替换成功
     */
    public Ret updateFlowVar(String globalVarName, Object val)
    {
	Ret ret = new Ret();
	// The boolean is mapped to 0 for success and -1 for failure; the reason text stays in the
	// Ret's info buffer.
	boolean successFlag = this.runtimeJavaShell.runtimeFlow.setGlobalField(globalVarName, val, ret.getInfo());
	ret.setRetVal(successFlag ? 0 : -1);
	return ret;
    }

    public void safelyShutdown()
    {
	// Only raises the flag that getShutdownOrder exposes; code that holds the flag decides how to
	// react.
	shutdownOrder.set(true);
	log.info("inst <%d> (flow:%s) is safelyShutdown ordered.", instanceId, fvb.getFlowName());
    }

    /**
     * 从父实例中获取内置预留字段（bserial）的值
     */
    public void fetchAutoFieldsFromParent()
    {
	// A parentInstId of 0 or an unknown ID gives no parent, and bserial keeps whatever the new
	// runtime object holds. With a parent, the value is copied across and errInfo is cleared,
	// which discards any messages from the two field calls.
	WfInstance parent = em.getInstance(parentInstId);
	Object bserial = null;
	if (parent != null)
	{
	    bserial = parent.runtimeJavaShell.runtimeFlow.getGlobalField("flow", "bserial", errInfo);
	    runtimeJavaShell.runtimeFlow.setGlobalField("flow", "bserial", bserial, errInfo);
	    errInfo.setLength(0);
	}
	if (LogSwitch_bwe.instLiveEnable)
	    log.debug("create inst: flow=%s,inst=%d, bserial=%s,parent=(%s,%d), inArgs=(%s)", fvb.getFlowName(),
		    instanceId, bserial, parent == null ? "" : parent.fvb.getFlowName(),
		    parentInstId, inArgs.listAllProperties());
    }

    private void logOrignalRuntimePathEnd(long origSerial)
    {
    }

    private final AtomicBoolean shutdownOrder = new AtomicBoolean(false);

    /** 实例运行的阯迹ID。0--没有阯迹 */
    public int instTrailSerial = 0;
    /**
     * Transient; onInstanceRestore rebuilds it from the serialized trail file named in the
     * registry record.
     */
    transient BcaInstTrail instTrail = null;

    /**
     * While true, run_a does not destroy the instance even with an empty path table.
     */
    final AtomicBoolean destroyScannerLock = new AtomicBoolean(false);

    public void lockDestroyScanner()
    {
	destroyScannerLock.set(true);
    }

    public void unlockDestroyScanner()
    {
	destroyScannerLock.set(false);
	// Re-raising the removal flag makes the next run_a re-check a destruction that was held back
	// while the scanner was locked.
	setRemoveRequestFlag();
    }

    public boolean isDestroyScannerLocked()
    {
	return destroyScannerLock.get();
    }

    /**
     * Sets the end command, requests removal of every path and discards each path's current
     * activity, then calls run on the calling thread. Removal is deferred, so iterating
     * runtimePathList here is not affected by it. That run sees a positive counter, drains the
     * queue and, with an empty table and an unlocked scanner, destroys the instance. Exceptions
     * are logged and true is returned regardless.
     */
    public boolean endMe()
    {
	try
	{
	    setEndCommand(true);
	    //清空所有路由，路由销毁将使停止对活动的处理
	    for (WfRuntimePath pathObj : runtimePathList.values())
	    {
		removeRuntimePath(pathObj.getPathID());

		// The path object can still be reached here because removeRuntimePath only queued its ID.
		pathObj.getRuntimeActivity().discardNodeActivity();	// 丢弃正在执行中的活动
	    }
	    setRemoveRequestFlag();
	    setPathRunReq(true);
	    this.run(); //整个流程结束，立即尝试destroy流程
	} catch (Exception ex)
	{
	    log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
	}
	return true;
    }

    /**
     * 实例销毁时的处理：通知代理、记录阯迹、清理数据
     */
    public void onInstanceDestroy()
    {
	if (SGlobal.debugLogEnable)
	    log.debug("onInstanceDestroy(%d:%s) on %s. 实例运行合计时间:%,dms", instanceId, flowName,
		    Timetool.getSysTimeString(), System.currentTimeMillis() - instStartTime);
	// The flow-level leave hook runs first, while the runtime object is still held; later steps do
	// not depend on its result.
	if (!this.runtimeJavaShell.runtimeFlow.onLeftNode("flow", errInfo))
	{
	    log.error("inst<" + instanceId + "> on left:" + errInfo.toString());
	}
	if (businessLogger != null)
	{
	    businessLogger.onDestroyInst(fvb.getFlowId(), instanceId);
	}
	if (SGlobal.traceLogEnable || LogSwitch_bwe.instLiveEnable)
	    log.debug("  ----onInstanceDestroy(%d) at:%s", instanceId, Toolfunc.getCurrentFunctionName());

	// 通知各代理实例销毁，同一代理只通知一次
	Set<I_Notifyable> buf = new HashSet<I_Notifyable>();
	for (WfSubjectRt wfSubject : fvb.subjects.values())
	{
	    String agentID = wfSubject.getPropValAsString(MsgDef.PA_agentID);
	    if (agentID == null || agentID.length() == 0)
	    {
		// 无代理
		continue;
	    }
	    WfAgentReg agent = em.localDeployContainer.getAgent(agentID);
	    if (agent == null)
	    {
		log.error("onInstanceDestroy notify failure. for agent <%s> not found.", agentID);
		continue;
	    }
	    String agentHost = Wftool.redirectIpAddr(agent.getIpAddr(), "agentHost");
	    String agentApp = agent.getAgentProcess();
	    NInfo ninfo = new NInfo(12, fvb.getFlowId(), fvb.getFlowName(), instanceId, 0, 0, null,
		    wfSubject.getSubjectTemplateId(), wfSubject.getSubjectId(), null, null);
	    try
	    {
		I_Notifyable n = em.getNotifyManager().getNotifyRequest(agentHost, agentApp);
		if (n == null)
		{
		    log.warn("代理<%s-%s>不存在。notifyInstanceDestroy_toRemoteAgent放弃。", agentHost, agentApp);
		    continue;
		}
		if (buf.contains(n))
		{
		    continue;
		}
		// The same code 12 is passed both in the NInfo and as the onNotify argument.
		n.onNotify(12, ninfo);
		buf.add(n);
	    } catch (Exception ex)
	    {
		String s = String.format("notifyInstanceDestroy_toRemoteAgent error(%s,%s,%s) : %s", agentHost,
			agentApp, ninfo, ex.toString());
		log.error(s, ex);
	    }
	}
	if (LogSwitch_bwe.instLiveEnable)
	    log.debug("  ----onInstanceDestroy(%d) at:%s", instanceId, Toolfunc.getCurrentFunctionName());
	if ((instTrailSerial != 0) && (instTrail != null))
	{
	    instTrail.logDestroyInstance(this);
	}
	if (LogSwitch_bwe.instLiveEnable)
	    log.debug("  ----onInstanceDestroy(%d) at:%s", instanceId, Toolfunc.getCurrentFunctionName());
	if (runtimeDataSavingLevel > 0)
	{
	}
	// The runtime object is returned only after every step that reads it has run.
	runtimeJavaShell.returnRuntimeObject(errInfo);
	BweDAO dao = BweDAO.getInst();
	try
	{
	    // Failures here and in queuing the update are logged and do not stop the rest of the
	    // teardown.
	    dao.removeFloorData(instanceId);
	    if (em.cfg.getRuntimeDataSettings().isInstTrailEnable())
	    {
		// 将未结束的节点轨迹置为取消
		String hql = String.format("update %s t set t.state='%s', t.note='实例被杀: %s' where t.instanceId=%d and (t.state='%s' or t.state='%s')",
			WflogNodeTrail.class.getName(), BLogConst.ExecState.Canceled, Timetool.getSysTimeString(),
			instanceId, BLogConst.ExecState.Waiting, BLogConst.ExecState.Running);
		// The update is queued on blog's FIFO rather than run here. It sets only this instance's
		// node trails that are still Waiting or Running to Canceled, with the current time in the
		// note.
		ParaBindedHql h = new ParaBindedHql(hql, null);
		blog.updateHqlsFifo.add(h);
	    }
	} catch (Exception ex)
	{
	    log.error("inst<" + instanceId + "> onInstanceDestroy :" + ex.getMessage(), ex);
	}
	if (LogSwitch_bwe.instLiveEnable)
	    log.debug("  ----onInstanceDestroy(%d) at:%s", instanceId, Toolfunc.getCurrentFunctionName());
	// Instances without creator data stop here; for the others the rest of the method only writes
	// trace logs.
	if (createrInstanceData == null)
	{
	    return;
	}
	if (LogSwitch_bwe.instLiveEnable)
	    log.debug("  ----onInstanceDestroy(%d) at:%s", instanceId, Toolfunc.getCurrentFunctionName());
	if (createrInstanceData.syncFlag && SGlobal.traceLogEnable)
	    log.debug("  ---- 7.0.0 执行被跳过： onInstanceDestroy(%d) at:%s", instanceId,
		    Toolfunc.getCurrentFunctionName());
    }

    /**
     * Advances the pointer until it reaches an ID absent from runtimePathList, so IDs only
     * increase. For example, pointer 3 with path 4 still present and 5 free returns 5. asXml saves
     * the pointer, so a restored instance continues from the saved value.
     */
    protected int createAPathID()
    {
	while (true)
	{
	    pathNamePointer++;
	    String recommendPathName = "p" + pathNamePointer;
	    if (runtimePathList.containsKey(pathNamePointer) == false)
	    {
		return pathNamePointer;
	    }
	}
    }

    /**
     * 获取多个值
     *
     * @param requestVarList 请求的变量名称
     * @param responsedVarList 响应的值
     * @param errInfo 错误信息LOG
     * @return 返回未找到的变量名称
     */
    public List<String> getValues(List<String> requestVarList, WfProperties responsedVarList, StringBuffer errInfo)
    {
	// Each name is read as a string. A null value or an exception puts the name in the returned
	// list, and only names that were read go into responsedVarList. A null errInfo is replaced by
	// a local buffer, so the caller sees no messages.
	List<String> failedList = new ArrayList<String>();

	if (errInfo == null)
	{
	    errInfo = new StringBuffer();
	}

	for (String key : requestVarList)
	{
	    String val = null;
	    try
	    {
		val = this.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(key, errInfo);
	    } catch (Exception ex)
	    {
		errInfo.append("get var <").append(key).
			append("> failed: ").
			append(ex.getClass().getSimpleName()).
			append(':').
			append(ex.toString()).
			append('\n');
	    }
	    if (val != null)
	    {
		responsedVarList.setProp(key, val.toString(), ' ');
	    } else
	    {
		failedList.add(key);
	    }
	}
	return failedList;
    }

    public void execute(int threadCallInterval)
    {
    }
    /**
     * Once set, run_a returns at once, so pool entries that arrive after destruction do nothing.
     */
    private boolean instDestroyedFlag = false;

    /**
     * Used only to log a run result when it differs from the previous one.
     */
    private String lastRunDesc = "";

    /**
     * called by general thread pool
     */
    @Override
    public synchronized void run()
    {
	String runDesc = run_a();
	if (SGlobal.traceLogEnable && !lastRunDesc.equals(runDesc))
	{
	    log.debug("inst(%s) run :%s", this, runDesc);
	    lastRunDesc = runDesc;
	}
    }

    public synchronized String run_a()
    {
	if (instDestroyedFlag)
	    return "instDestroyedFlag";
        // 根据pathRunReqCntr的值来判断路由是否需要执行
	String runDesc = "isPathRunReq=false";
	// Loops while the counter is positive and decrements it once per pass. For example, three
	// setPathRunReq(true) calls since the last run give three execute passes, and a request made
	// during a pass adds another.
	while (isPathRunReq())
	{
	    setPathRunReq(false);
	    runDesc = execute_a();
	}

	// The removal flag is never cleared on this path, so with paths still present the check
	// repeats on every later run.
	if (removeRequestFlag.get() && !destroyScannerLock.get())
	{	// 有路由移除请求 且 销毁机制没有被锁
	    // Order matters: destroy hooks first, then deregistration from the engine manager, then
	    // waking the creating activity, and last the destroyed flag that blocks further runs.
	    if (runtimePathList.isEmpty())
	    {
                // 该实例无路由，故销毁该实例
		onInstanceDestroy();
		// 实例已销毁，从实例列表中移除
		em.removeInstance(instanceId);
		if (LogSwitch_bwe.instLiveEnable)
		{
		    log.debug("Instance (" + instanceId + ")(" + getFlowName() + ") has no runtime path, destroyed. ");
		}
		// 实例销毁时唤醒父实例的创建活动
		if (creatorAct != null)
		{
		    if (LogSwitch_bwe.instLiveEnable)
		    {
			log.debug("Instance (" + instanceId + ")(" + getFlowName() + ") destroyed. 父流程被唤醒：" + creatorAct);
		    }
		    // Lets the parent's creating activity continue now that this sub-instance is gone.
		    creatorAct.onSubFlowEnd();
		} else
		{
		    if (LogSwitch_bwe.instLiveEnable)
			log.debug("Instance (" + instanceId + ")(" + getFlowName() + ") destroyed. creatorAct is null, 父流程唤醒忽略 ");
		}
                // 实例销毁，设置标志
		setInstDestroyedFlag();
	    }
	}
	return runDesc;
    }

    private String execute_a()
    {
	// The description records the path count before the pass.
	String runDesc = "p:" + runtimePathList.size();

        // 遍历本实例所有路由，进行调度
	for (WfRuntimePath p : runtimePathList.values())
	{
	    // A path that throws is logged and does not stop the other paths in the same pass.
	    try
	    {
                // 执行本路由对应的节点
		p.execute();
	    } catch (Exception ex)
	    {
		log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
	    }
	}//end for

        // 删除请求叠加在队列中，在这里统一移除路由
	Integer pathName = pathRemoveRequest.poll();
	// Drained after the execute loop, so removals requested during the pass take effect here
	// rather than while the table is being iterated.
	while (pathName != null)
	{
	    if (SGlobal.traceLogEnable)
		log.debug("impl remove WfRuntimePath: <%d>", pathName);
	    runtimePathList.remove(pathName);	// 路由从路由表中移除
	    pathName = pathRemoveRequest.poll();
	}

	// Save bookkeeping runs only when the saving level is above zero, and at most once per execute
	// pass.
	if (this.getRuntimeDataSavingLevel() > 0)
	{
	    saveRuntimeDataOnNecessary();	// 根据需要保存运行数据
	}
	return runDesc;
    }

    /**
     * Clears errInfo, bumps rdSaveSerialPointer and resets leftTime4SaveRuntimeData to the
     * interval for the current level. The configured value is multiplied by 60 and 1000, so 5
     * gives 300000 ms.
     */
    public void saveRuntimeDataOnNecessary()
    {
	if (this.getRuntimeDataSavingLevel() > 0)
	{
	    errInfo.setLength(0);
	    rdSaveSerialPointer++;
	    leftTime4SaveRuntimeData = em.cfg.pubcfg.getRuntimeDataSavingInterval(getRuntimeDataSavingLevel()) * 60 * 1000;
	}
    }

    /**
     * Writes an RD root with five attributes and one child per queued removal, named "p" plus the
     * ID; for example, IDs 3 and 7 give the children p3 and p7.
     */
    @Override
    public String asXml()
    {
	WfDom dom = new WfDom();
	dom.createNewDocument();
	Element root = dom.getDocument().addElement("RD");
	root.addAttribute("pathNamePointer", Integer.toString(pathNamePointer));
	root.addAttribute("removeRequestFlag", Boolean.toString(removeRequestFlag.get()));
	root.addAttribute("instanceId", Integer.toString(instanceId));
	root.addAttribute("rdSaveSerialPointer", Integer.toString(rdSaveSerialPointer));
	root.addAttribute("instStartTime", Long.toString(instStartTime));
	Element elemPathRemoveRequest = root.addElement("pathRemoveRequest");
	for (Integer integer : pathRemoveRequest)
	{
	    int pname = integer;
	    elemPathRemoveRequest.addElement("p" + pname);
	}
	return dom.asXML(false);
    }

    @Override
    public boolean fromXml(String xml)
    {
	// Null or empty input returns false and changes no fields.
	if ((xml == null) || (xml.length() == 0))
	{
	    return false;
	}
	xml = xml.trim();
	try
	{
	    WfDom dom = new WfDom();
	    dom.readFromString(xml);
	    Element root = dom.getDocument().getRootElement();
	    if (root == null)
	    {
		log.error("xml root is null setPrivateRunningDataFromXml failed. xml:" + xml);
		return false;
	    }
	    // Each attribute is parsed with 0 or 0L passed as the fallback value.
	    pathNamePointer = Numtool.parseInt(root.attributeValue("pathNamePointer"), 0);
	    removeRequestFlag.set(Numtool.parseBoolean(root.attributeValue("removeRequestFlag")));
	    instanceId = Numtool.parseInt(root.attributeValue("instanceId"), 0);
	    rdSaveSerialPointer = Numtool.parseInt(root.attributeValue("rdSaveSerialPointer"), 0);
	    instStartTime = Numtool.parseLong(root.attributeValue("instStartTime"), 0L);
	    String savedErrInfo = root.attributeValue("errInfo");
	    errInfo = new StringBuffer(savedErrInfo == null ? "" : savedErrInfo);
	    Element elemPathRemoveRequest = root.element("pathRemoveRequest");
	    if (elemPathRemoveRequest != null)
	    {
		for (Iterator it = elemPathRemoveRequest.elementIterator(); it.hasNext();)
		{
		    Element elem = (Element) it.next();
		    // Drops the leading "p" from each child name and parses the rest back to a path ID.
		    // IDs are appended to anything already queued, because the queue is not cleared first.
		    pathRemoveRequest.add(Numtool.parseInt(elem.getName().substring(1), 0));
		}
	    }
	    Element elemPathAppendRequest = root.element("pathAppendRequest");
	    if (elemPathAppendRequest != null)
	    {
		for (Iterator it = elemPathAppendRequest.elementIterator(); it.hasNext();)
		{
		    Element elem = (Element) it.next();
		}
	    }
	    return true;
	} catch (Exception ex)
	{
	    // Fields parsed before the exception keep their new values even though false is returned.
	    log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
	    return false;
	}
    }

    public List<RdFieldValUnit> getAllRuntimeFieldValues()
    {
	// errInfo is cleared first, so only this call's messages are logged; the values are returned
	// even when an error was logged.
	errInfo.setLength(0);
	List<RdFieldValUnit> values = this.runtimeJavaShell.runtimeFlow.getBatchFieldValues("*", "*", errInfo);
	if (errInfo.length() != 0)
	{
	    log.error("getAllRuntimeFieldValues error: %s", errInfo.toString());
	}
	return values;
    }

    public List<String> setAllRuntimeFieldsValues(List<RdFieldValUnit> allRuntimeFieldValues, StringBuffer errInfo)
    {
	return this.runtimeJavaShell.runtimeFlow.setBatchFieldValues(allRuntimeFieldValues, errInfo);
    }

    public AtomicBoolean getShutdownOrder()
    {
	// Returns the live flag object, so callers see and can change the same state that
	// safelyShutdown sets.
	return shutdownOrder;
    }

    public Object getJavaObjectInRuntimeFlow(String objName, Ret rdu)
    {
	// Success or failure in rdu depends only on whether the object is null.
	Object o = this.runtimeJavaShell.runtimeFlow.getRuntimeObjFromMaps(objName);
	if (o != null)
	{
	    rdu.setSuccess("");
	} else
	{
	    rdu.setFailure("null");
	}
	return o;
    }

    Ret updateObjFieldsInRuntimeFlow(String tobjName, Object srcObj, String[] argLeadings)
    {
	Ret rt = this.runtimeJavaShell.runtimeFlow.updateObjFieldsInRuntimeFlow(tobjName, srcObj, argLeadings);
	return rt;
    }

    public Timestamp getInstStartTime()
    {
	// Before startMe runs, the start time is 0, so this returns the zero timestamp.
	return new Timestamp(instStartTime);
    }
    private transient InstSerialUnit2 serialUnit = null;

    /**
     * Builds a new InstSerialUnit2 on every call and keeps only the latest in serialUnit.
     */
    public InstSerialUnit2 getSerialUnit()
    {
	serialUnit = new InstSerialUnit2(this);
	return serialUnit;
    }

    public BcaInstTrail getBcaInstTrail()
    {
	return instTrail;
    }

    public String getBSerial()
    {
	return (String) this.runtimeJavaShell.runtimeFlow.getGlobalField("flow", "bserial", errInfo);
    }
    /**
     * When nonzero, startMe gives every start path this original serial instead of drawing new
     * ones from blog.
     */
    private long origPathSerial_onParent = 0;

    public long getOrigPathSerial_onParent()
    {
	return origPathSerial_onParent;
    }

    public void setOrigPathSerial_onParent(long origPathSerial_onParent)
    {
	this.origPathSerial_onParent = origPathSerial_onParent;
    }

    public int getFlowId()
    {
	// A null template gives flow ID 0.
	return fvb == null ? 0 : fvb.getFlowId();
    }
    public String floorRestartPos = "";

    public void setFloorRestartPos(String saverPos)
    {
	floorRestartPos = saverPos;
    }

    public String getFloorRestartPos()
    {
	return floorRestartPos;
    }

    public BcaInstTrail getInstTrail()
    {
	return instTrail;
    }

    public int getInstTrailSerial()
    {
	return instTrailSerial;
    }

    public void setInstTrailSerial(int instTrailSerial)
    {
	this.instTrailSerial = instTrailSerial;
    }

    /** 路由需要执行标志（路由执行计数器大于0时为true） */
    public boolean isPathRunReq()
    {
	// Counter semantics: a pending request remains as long as more true calls than false calls
	// have been made.
	return pathRunReqCntr.get() > 0;
    }

    /** 路由执行计数器 */
    private final AtomicInteger pathRunReqCntr = new AtomicInteger(0);

    /**
     * True increments and false decrements, so each request made while run_a is busy earns one
     * more pass. A value above 200 is clamped to 100 to limit back-to-back passes; for example,
     * 201 pending requests become 100.
     */
    public void setPathRunReq(boolean pathRunReq)
    {
	int oldval = pathRunReqCntr.get();
	int newval = pathRunReq ? pathRunReqCntr.incrementAndGet() : pathRunReqCntr.decrementAndGet();
	if (LogSwitch_bwe.instLiveEnable)
	    log.debug("inst(%s)setPathRunReq:(%d->%d) at:%s at:%s", this, oldval, newval, Timetool.getSysTimeString(), Toolfunc.getCallStack());
	if (pathRunReqCntr.get() > 200)
	{
	    log.warn("inst(%s) pathRunReqCntr too large! set to 100.", this);
	    pathRunReqCntr.set(100);
	}
    }

    public void setInstDestroyedFlag()
    {
	instDestroyedFlag = true;
	if (LogSwitch_bwe.instLiveEnable)
	    log.debug("inst(%d)(%s)setInstDestroyedFlag:() (parentInstId:%d) at:%s at:%s", instanceId, getFlowName(),
		    parentInstId, Timetool.getSysTimeString(), Toolfunc.getCallStack());
    }
    /**
     * Set by the creating activity; run_a calls its onSubFlowEnd once this instance is destroyed.
     */
    SysAct_CreateInst creatorAct = null;

    public void setCreatorAct(SysAct_CreateInst creatorAct)
    {
	if (LogSwitch_bwe.instLiveEnable)
	    log.debug("inst(%d)(%s)setCreatorAct:(%s)->(%s)", instanceId, getFlowName(), this.creatorAct, creatorAct);
	this.creatorAct = creatorAct;
    }

    public boolean isInstDestroyedFlag()
    {
	return instDestroyedFlag;
    }

    public boolean isEndCommand()
    {
	return endCommand;
    }

    public void setEndCommand(boolean newEndCmd)
    {
	if (SGlobal.traceLogEnable)
	    log.debug("【%s】.setEndCommand:%b->%b at:%s", this, endCommand, newEndCmd, Toolfunc.getCallStack());
	endCommand = newEndCmd;
    }

    /**
     * 【run time data】创建本实例的父实例及其节点的信息。
     */
    public class ParentInstanceData implements Serializable
    {

	/**
	 * As a non-static inner class, each ParentInstanceData holds a reference to the WfInstance
	 * that created it, and serializing it also serializes that instance.
	 */
	private static final long serialVersionUID = 20090527L;
	private int flowId;
	private int instanceId;
	private int runtimePathId;
	private int nodeId;
	private String actId;

	/**
	 * 反序列化后需通过setInst()重新获取
	 */
	transient WfInstance inst;
	transient WfRuntimePath runtimePath;
	public boolean syncFlag = false;

	/**
	 * Rebuilds the transient references from the saved IDs. The parent instance must still be
	 * registered, because its path is looked up on that instance.
	 */
	public void setInst()
	{
	    inst = em.getWfInstance(flowId, instanceId);
	    runtimePath = inst.getRuntimePath(runtimePathId);
	}

	public int getFlowId()
	{
	    return flowId;
	}

	public int getInstanceId()
	{
	    return instanceId;
	}

	public int getRuntimePathId()
	{
	    return runtimePathId;
	}

	public int getNodeId()
	{
	    return nodeId;
	}

	public String getActId()
	{
	    return actId;
	}
    }

    public InstanceSummary summary()
    {
	// The parent ID comes from the creator data, so it is 0 for an instance with no recorded
	// creator even when parentInstId is set; the value after the hit count is always 0.
	String bserial = (String) this.runtimeJavaShell.runtimeFlow.getGlobalField("flow", "bserial", errInfo);
	return new InstanceSummary(
		instanceId,
		bserial,
		runtimePathList.size(),
		getInstStartTime(),
		createrInstanceData == null ? 0 : createrInstanceData.getInstanceId(),
		totalNodeHitCounter.intValue(),
		0,
		fvb.getFlowId(),
		fvb.getFlowName(), fvb.getSaveSerial(), inArgs);
    }

    public void setLeftTime4SaveRuntimeData(long leftTime4SaveRuntimeData)
    {
	this.leftTime4SaveRuntimeData = leftTime4SaveRuntimeData;
    }

    /**
     * Sends one message through the agent proxy for each subject that has an agent, with no
     * de-duplication, passing code 14 and the path's original serial. Node fields come from the
     * path's current node, with 0 or empty strings when it has none.
     */
    private void onRuntimePathDestroyed(WfRuntimePath p)
    {
	// 通知业务对象
	for (WfSubjectRt wfSubject : fvb.subjects.values())
	{
	    String agentID = wfSubject.getPropValAsString(MsgDef.PA_agentID);
	    if (agentID == null || agentID.length() == 0)
	    {
		// 无代理
		continue;
	    }

	    WfAgentReg agent = em.localDeployContainer.getAgent(agentID);
	    if (agent == null)
	    {
		log.error("wfSubject <%s> onRuntimePathDestroyed notify failure. for agent <%s> not found.", wfSubject.getSubjectName(), agentID);
		continue;
	    }
	    String agentHost = Wftool.redirectIpAddr(agent.getIpAddr(), "agentHost");
	    String agentApp = agent.getAgentProcess();

	    WfNodeRt curNode = p.getCurrentNode();

	    int nodeid = curNode == null ? 0 : curNode.getNodeId();
	    String nodename = curNode == null ? "" : curNode.getNodeName();
	    String activityId = curNode == null ? "" : curNode.getActivityId();
	    String subjectName = curNode == null ? "" : curNode.getSubjectName();

	    NInfo ninfo = new NInfo(
		    14,
		    fvb.getFlowId(),
		    fvb.getFlowName(),
		    instanceId, p.getPathID(),
		    nodeid,
		    nodename,
		    wfSubject.getSubjectTemplateId(),
		    wfSubject.getSubjectId(),
		    activityId,
		    subjectName
	    );

	    em.agentProxy.notifyRuntimePathDestroy_toRemoteAgent(agentHost, agentApp, ninfo, p.getOrigPathSerial());

	}

	if ((instTrailSerial != 0) && (instTrail != null))
	{
	    instTrail.logDestroyRuntimePath(p);
	}
    }

    public Map<Integer, AtomicInteger> getNodeHitCounters()
    {
	return nodeHitCounters;
    }

    /**
     * Bumps the total and the per-node counter, creating the per-node entry on a node's first hit.
     */
    void incNodeHitCounter(int targetNodeId)
    {
	totalNodeHitCounter.incrementAndGet();

	AtomicInteger nodeHits = nodeHitCounters.get(targetNodeId);
	if (nodeHits == null)
	{
	    nodeHits = new AtomicInteger(0);
	    nodeHitCounters.put(targetNodeId, nodeHits);
	}
	nodeHits.incrementAndGet();
    }

    public AtomicInteger getTotalNodeHitCounter()
    {
	return totalNodeHitCounter;
    }
    private final Map<Integer, AtomicInteger> nodeHitCounters = new ConcurrentHashMap<Integer, AtomicInteger>();

    public String getFlowName()
    {
	return fvb == null ? "" : fvb.getFlowName();
    }

    /**
     * Rebuilds transient state after deserialization: it reloads the flow by its saved name, takes
     * the build from the template container, restores the business logger and re-initialises the
     * runtime environment. If a trail serial was saved, it also reloads the trail object from the
     * file named in that serial's registry record. A missing flow or build gives a failure Ret,
     * while a missing trail only logs a warning and still returns success.
     */
    public Ret onInstanceRestore()
    {
	//重新装载模板
	String flowName = this.flowName;
	WfFlowRegRt flow = em.getFlow(flowName, true, new StringBuffer());
	if (flow == null)
	{
	    return Ret.getFailureRet("flow null:" + flowName);
	}
	this.fvb = em.localTemplateContainer.getFlowVerBuild(flow.getFlowId(), 0, true);
	if (fvb == null)
	{
	    return Ret.getFailureRet("fvb null:" + flowName);
	}

	businessLogger = flow.businessLogger;

	checkDClientReady();

	//重新装载阯迹
	if (this.instTrailSerial != 0)
	{
	    LogFtrailReg r = queryMyFTrail();
	    if (r == null)
	    {
		log.warn("!! inst:%d, instTrailSerial:%d, LogFtrailReg: null",
			this.instanceId, this.instTrailSerial);
	    } else
	    {
		Ret ret = new Ret();
		this.instTrail = (BcaInstTrail) Filetool.restoreObjFromSerialzeFile(r.getDirName() + File.separator + r.getFileName(),
			ret);
		if (instTrail == null)
		{
		    log.warn("流程实例<%s,%d>的文件<%s>轨迹恢复放弃！", flowName, this.instanceId, r.getFileName());
		} else
		{
		    log.info("流程实例<%s,%d>装载轨迹文件<%s>OK。", flowName, this.instanceId, r.getFileName());
		    // The serial is re-read from the restored trail so the field matches the loaded
		    // object.
		    this.instTrailSerial = instTrail.getInstTrailSerial();
		    // The restored trail is rebound to the current runtime shell and to the runtime
		    // object's class.
		    instTrail.setRjshell(runtimeJavaShell);
		    instTrail.setFlowClass(runtimeJavaShell.runtimeFlow.getClass());
		}
	    }
	}

	return Ret.getSuccessRet();
    }
    /**
     * IDs of outstanding saver requests; the instance's floor data is deleted when the last one is
     * removed.
     */
    final Set<String> instRuntimeSavers = new ConcurrentSkipListSet<String>();

    public void regInstRuntimeSaverReq(String instSaverReqID)
    {
	instRuntimeSavers.add(instSaverReqID);
    }

    public void removeInstRuntimeSaverReq(String instSaverReqID)
    {
	instRuntimeSavers.remove(instSaverReqID);
	// Emptiness is checked after every removal, so removing an unknown ID from an already empty
	// set also deletes the floor data.
	if (instRuntimeSavers.isEmpty())
	{
	    // 实例所有保存请求都已结束，移除实例数据
	    BweDAO.getInst().removeFloorData(instanceId);
	}
    }

    public void saveFTrailOnPossible()
    {
	// Does nothing when no trail was created or restored.
	if (instTrail == null)
	{
	    return;
	}
	this.instTrail.saveTrail();
    }

    private LogFtrailReg queryMyFTrail()
    {
	// Looks up the single registry record for this trail serial on the "bcalog" persistence
	// handle. The handle is freed in finally whether the query succeeds or throws, and any
	// exception gives null.
	String hql = String.format("from %s t where t.instTrailSerial=%d", LogFtrailReg.class.getName(), this.instTrailSerial);
	Ret ret = new Ret();
	PersistClientApi api = em.getPsApi();
	int handle = api.getHandle("bcalog", ret);
	try
	{
	    LogFtrailReg r = (LogFtrailReg) api.hqlQuery_uniqueResult(handle, hql, ret);
	    return r;
	} catch (Exception ex)
	{
	    log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
	    return null;
	} finally
	{
	    api.freeHandle(handle, ret);
	}

    }

    @Override
    public String toString()
    {
	return "WfInstance{" + "flowName=" + flowName + ", instanceId=" + instanceId + '}';
    }
}
