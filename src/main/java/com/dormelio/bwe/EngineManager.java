/*
 * Runs the workflow engine for this server: it holds the deployed flow definitions, the live flow
 * instances and the services that expose them. The constructor wires configuration, the database
 * session factory, the runtime-data saver and the activity class pool. startEngine must follow it;
 * it seeds the instance-id counter, connects to the base service, loads templates, starts the
 * journal, restores saved runtime data, starts the saver and binds the RMI object. Flow
 * definitions are cached in a two-key map by id and by name, and are pulled from the base service
 * on a cache miss. Instances live in a global id map and a per-flow map, which addInstance and
 * removeInstance keep in step; the restore methods rebuild instances from serialized units.
 */
package com.dormelio.bwe;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.act.sys.ASyncSubFlowCounter;
import com.dormelio.bwe.act.sys.SysAct_Anchor;
import com.dormelio.bwe.act.sys.SysAct_AndJoin;
import com.dormelio.bwe.act.sys.SysAct_AndSplit;
import com.dormelio.bwe.act.sys.SysAct_AsynSubFlow;
import com.dormelio.bwe.act.sys.SysAct_BatchSubFlow_Impl;
import com.dormelio.bwe.act.sys.SysAct_Delay;
import com.dormelio.bwe.act.sys.SysAct_End;
import com.dormelio.bwe.act.sys.SysAct_Floor_Impl;
import com.dormelio.bwe.act.sys.SysAct_Junc;
import com.dormelio.bwe.act.sys.SysAct_LazyStart;
import com.dormelio.bwe.act.sys.SysAct_LoopCheck_Impl;
import com.dormelio.bwe.act.sys.SysAct_OrJoin;
import com.dormelio.bwe.act.sys.SysAct_OrSplit;
import com.dormelio.bwe.act.sys.SysAct_PubPipedMsg_Impl;
import com.dormelio.bwe.act.sys.SysAct_SerialGenerator_Impl;
import com.dormelio.bwe.act.sys.SysAct_SmoothSplit;
import com.dormelio.bwe.act.sys.SysAct_Start;
import com.dormelio.bwe.act.sys.SysAct_SyncSubFlow;
import com.dormelio.bwe.act.sys.SysAct_Trigger;
import com.dormelio.bwe.act.sys.SysAct_UpdateInstProp_Impl;
import com.dormelio.bwe.blog.Blog_onBwe;
import com.dormelio.bwe.cfg.BweConfig;
import com.dormelio.bwe.cfg.BweConfigBean;
import com.dormelio.bwe.proxy.AgentProxy;
import com.dormelio.bwe.ws.BweWebService;
import com.dormelio.bwe.ws.BweWsAction;
import com.dormelio.bwe.ws.InstSerialUnit;
import com.dormelio.bwe.ws.InstSerialUnit2;
import com.dormelio.kernel.LocalDeployContainer;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.cfg.BcaPointers;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.BcaClassLoader;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfNativeInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.rd.RuntimeDataRestorer_bwe;
import com.dormelio.rd.RuntimeDataSaver_4_Bwe;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.ws.Endpoint;

public class EngineManager {

	/**
	 * Set by the constructor to the manager being built, so getEngineManager returns the most
	 * recently constructed one, or null before any exists.
	 */
	static EngineManager em;

	private static Log log = LogFactory.getLog();

	public Bwe app;

	public WfBaseClientApi wfBaseClientApi;
	public BweConfig cfg;

	public static WfNativeInfo ninfo; // 服务器层流程引擎只有一个实例, 所以 WfNativeInfo 也 static.

	public BweApi_Impl engineApiImpl;

	// [流程id][流程名称]=流程对象
	public I_DupKeyMap<Integer, String, WfFlowRegRt> flows;

	// 流程实例集合
	private Map<Integer, WfInstance> instances = new ConcurrentHashMap<Integer, WfInstance>();

	// [流程id]:[instid : 实例对象]
	private Map<Integer, Map<Integer, WfInstance>> instanceByFlow = new ConcurrentHashMap();

	/**
	 * A static pool shared by every manager, filled once by loadFuncPoolClass_s with the mapping
	 * from activity type names to the system activity classes.
	 */
	public static ClassPool activityClassPool = ClassPool.getClassPool("activity");

	public LocalResContainer localTemplateContainer; // 流程资源容器

	public LocalDeployContainer localDeployContainer; // 资源部署容器

	/**
	 * Handed to instances rebuilt by restoreInstance(WfFlowBuildRt, ...); the other creation paths
	 * here do not set it.
	 */
	public final AgentProxy agentProxy;

	/**
	 * Null until startRmiService has bound the RMI object, because it is built around that same
	 * engineApiImpl.
	 */
	public BweClientApi loopedBweClientApi; // 用于在引擎内部调用子流程

	public final WfSessionManager wfSessionManager;

	/**
	 * Created in emInit from the shared session manager and started in startEngine once runtime
	 * data has been restored.
	 */
	private RuntimeDataSaver_4_Bwe runtimeDataSaver;

	private final BweNotifyManager notifyManager;

	private Blog_onBwe blog;

	/**
	 * A cached pool that grows on demand; it is exposed through getThreadPoolExecutor and reported
	 * by getProcessKeyDesc.
	 */
	private final ThreadPoolExecutor threadPoolExecutor;

	private BweDAO dao;

	private PersistClientApi psApi;

	public String myServerID;

	/**
	 * Field order matters: wfSessionManager and app.em must be set before emInit runs, because
	 * emInit opens that session factory and passes both to the runtime-data saver.
	 */
	public EngineManager(Bwe app) {
		this.threadPoolExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		this.agentProxy = new AgentProxy(this);
		this.wfSessionManager = Htool.getBcaSessionManager(null);
		this.app = app;
		app.em = this;
		try {
			// The two-key map is backed by ConcurrentHashMap instances; if building it throws, the
			// error is logged and flows stays null.
			flows = new DupKeyMap<Integer, String, WfFlowRegRt>(ConcurrentHashMap.class);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}

		// The static ninfo and em are assigned before notifyManager is built and emInit is called.
		ninfo = WfNativeInfo.getInstance();
		em = this;

		this.notifyManager = new BweNotifyManager(this);
		this.emInit();
	}

	public static EngineManager getEngineManager() {
		return em;
	}

	/**
	 * Returns false only if loading the persistence classes fails, which happens before anything
	 * is connected; otherwise it returns whether the RMI binding succeeded, while proxies and the
	 * journal start either way.
	 */
	public boolean startEngine() {
		Nettool.initSocketFactory();

		final String url = PubConfig.getConfig().getActiveServerHost("bca-bwe");

		// The registry is fetched here only for its side effect; startRmiService fetches it again
		// to bind.
		Nettool.getRmiRegistry(url);

		final String wholeURL = url + "/" + app.getRmiName();
		// 如果已经存在相同url的引擎，则退出系统
		Nettool.findUrl_exitSysOnAlreadyReady(wholeURL, app.getAppName());

		////////////////////////////////////////////////////////////////////////
		// 从本地数据库获取最大的已存盘实例ID
		////////////////////////////////////////////////////////////////////////
		this.dao = BweDAO.getInst();
		// Seeds the shared counter with the highest saved instance id, so new ids continue past
		// ids already on disk: with a saved maximum of 500, createAInstanceID first tries 501.
		this.instanceIdPointer.set( dao.getMaxSaveInstId() );

		this.psApi = Wftool.getEmbededPersistClientApi();
		// These checks run only when assertions are enabled; otherwise a missing or unready
		// persistence API is not caught here.
		assert psApi != null;
		assert psApi.isReady();

		// 加载所有持久性对象类
		Ret ret = Wftool.loadBcaPersistClasses();
		if (!ret.isRetSuccess())
			return false;

		// 连接到base的WfBaseService, 用于获取模板数据
		this.wfBaseClientApi = new WfBaseClientApi();
		// Must be connected before loadTemplateDataFromBase, which builds both containers on top
		// of wfBaseClientApi.
		wfBaseClientApi.connectServer();

		// 从Base获取需要的模板数据, 建立内存流程缓存对象
		this.loadTemplateDataFromBase();

		// 启动bca-journal
		blog = Blog_onBwe.getBLog(app.getEmbededPsApi());
		// The journal is initialised, its workspace cleaned and its serial loaded before runtime
		// data is restored, but blog.start is called only after the RMI service is up.
		blog.init();

		this.blog.cleanWorkSpace(); // 清理并处理未完成数据

		this.blog.loadInitialSerial(); // 加载最大已使用日志流水号

		// ------------------------------------------------------------------
		// 恢复运行数据
		// ------------------------------------------------------------------
		RuntimeDataRestorer_bwe runningDataRestorer = new RuntimeDataRestorer_bwe(this);
		// Runs after the templates are loaded, because restoring from an InstSerialUnit2 looks
		// flows up in localTemplateContainer.
		runningDataRestorer.restoreBweRuntimeData();

		// ------------------------------------------------------------------
		// 启动流程运行数据的自动保存线程
		// ------------------------------------------------------------------

		runtimeDataSaver.start();

		// ------------------------------------------------------------------
		// 启动RMI服务, 此时外部模块可以访问bwe对象
		// ------------------------------------------------------------------
		boolean b = startRmiService();

		// ------------------------------------------------------------------
		// 启动各个代理对象
		// ------------------------------------------------------------------
		startProxies();

		blog.start();

		// Marks every schedule record still in the Waiting state as Discarded, with a note holding
		// the restart time; values are formatted into the HQL text, so no bind parameters are
		// passed, and the statement is queued on the journal's FIFO rather than run directly.
		String hql = String.format("update %s t set t.state='%s', t.note='\u7cfb\u7edf\u91cd\u542f: %s' where t.state='%s'", WfLogSchedule.class.getName(),
				BLogConst.ExecState.Discarded, Timetool.getSysTimeString(), BLogConst.ExecState.Waiting);
		ParaBindedHql h = new ParaBindedHql(hql, null);
		blog.updateHqlsFifo.add(h);

		// The same Waiting-to-Discarded update for node-trail records.
		hql = String.format("update %s t set t.state='%s', t.note='\u7cfb\u7edf\u91cd\u542f: %s' where t.state='%s'", WflogNodeTrail.class.getName(),
				BLogConst.ExecState.Discarded, Timetool.getSysTimeString(), BLogConst.ExecState.Waiting);
		h = new ParaBindedHql(hql, null);
		blog.updateHqlsFifo.add(h);

		return b;
	}

	public boolean containsInst(int instanceId) {
		return instances.containsKey(instanceId);
	}

	/**
	 * Unbinds the URL startRmiService bound. Any error is logged and reported as false.
	 */
	public boolean endEngine() {
		try {
			// Rebuilds the URL with the same host-plus-"/"-plus-RMI-name rule as startRmiService,
			// so it unbinds exactly what was bound.
			final String jndiName = PubConfig.getConfig().getActiveServerHost("bca-bwe") + "/" + app.getRmiName();
			Naming.unbind(jndiName);
			log.info("bwe \u8fdc\u7a0b\u5bf9\u8c61\u7ed1\u5b9a\u5df2\u91ca\u653e:<%s>\u3002", jndiName);
			return true;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Replaces both containers on every call and always returns true; errors from the agent and
	 * agent-process loads go only into the local errInfo, which is not returned.
	 */
	public boolean loadTemplateDataFromBase() {
		StringBuffer errInfo = new StringBuffer();

		// ---------------------------------------------------------------
		// 模板元素容器的初始化
		// ---------------------------------------------------------------
		this.localTemplateContainer = new LocalResContainer(wfBaseClientApi);
		localTemplateContainer.loadSubjectTemplatesFromWfBase(); // 加载模板

		// ---------------------------------------------------------------
		// 部署元素容器的初始化
		// ---------------------------------------------------------------
		localDeployContainer = new LocalDeployContainer(wfBaseClientApi); // 资源部署容器

		localDeployContainer.getAgentProcesses(true, errInfo);
		localDeployContainer.getAgents(true, errInfo);

		return true;
	}

	/**
	 * Does no work and always returns true.
	 */
	public boolean startProxies() {
		// ---------------------------------------------------------------
		// 启动各个代理对象
		// ---------------------------------------------------------------
		return true;
	}

	/**
	 * Checks the cache by id; on a miss, and only when loadFromBaseOnAbsent is set, fetches from
	 * base and caches the result, so null means the flow is absent from both or loading was not
	 * allowed.
	 */
	public WfFlowRegRt getFlow(int flowId, boolean loadFromBaseOnAbsent, StringBuffer errInfo) {
		WfFlowRegRt flow = flows.getByK1(flowId);
		if (flow == null && loadFromBaseOnAbsent) {
			flow = this.loadEFlowFromBase(flowId, errInfo);
		}
		return flow;
	}

	/**
	 * The name lookup mirrors the id lookup, but on a miss it uses the private by-name loader,
	 * which stores with put instead of safelyPut.
	 */
	public WfFlowRegRt getFlow(String flowName, boolean loadFromBaseOnAbsent, StringBuffer errInfo) {
		WfFlowRegRt flow = this.flows.getByK2(flowName);
		if (flow == null && loadFromBaseOnAbsent) {
			flow = this.loadEFlowFromBase(flowName, errInfo);
		}
		return flow;
	}

	/** 根据id获取实例对象 **/
	public WfInstance getWfInstance(int flowId, int instanceId) {
		// flowId is ignored because instances are keyed by instance id alone.
		return this.getWfInstance(instanceId);
	}

	/**
	 * errInfo receives a message only when the flow itself is missing; a missing version falls
	 * back to base when allowed, and otherwise returns null silently.
	 */
	public WfFlowVerRt getFlowVer(int flowId, int version, boolean loadFromBaseOnAbsent, StringBuffer errInfo) {
		WfFlowRegRt flow = this.getFlow(flowId, loadFromBaseOnAbsent, errInfo);
		if (flow == null) {
			errInfo.append("flow ").append(flowId).append(" not found.");
			return null;
		}
		WfFlowVerRt flowVer = flow.getFlowVer(version);
		if (flowVer != null) {
			return flowVer;
		} else {
			if (loadFromBaseOnAbsent) {
				return loadFlowVerFromBase(flowId, version, errInfo);
			} else {
				return null;
			}
		}
	}

	/**
	 * If the flow is missing, flow.getBuild throws NullPointerException, which the catch turns
	 * into an errInfo entry and a null result.
	 */
	public WfFlowBuildRt getFlowBuild(int flowId, int saveSerial, boolean loadFromBaseOnAbsent, StringBuffer errInfo) {
		try {
			WfFlowRegRt flow = this.getFlow(flowId, loadFromBaseOnAbsent, errInfo);
			WfFlowBuildRt fvb = flow.getBuild(saveSerial);
			if (fvb == null && loadFromBaseOnAbsent) {
				fvb = loadFlowVerBuildFromBase(flowId, saveSerial, errInfo);
			}
			return fvb;
		} catch (Exception ex) {
			errInfo.append(ex.getClass().getName() + " : " + ex.toString());
			return null;
		}
	}

	// 检查指定批次的流程定制版本的可用性。如果指定的批次为0,则取最新批次。同时返回其批次值
	public boolean checkFlowVerBuild(int flowId, int saveSerial, int[] executableSerial, StringBuffer errInfo) {
		// executableSerial is an out-parameter of length at least one; slot 0 receives the
		// resolved serial once the flow is found, even if the build check later fails.
		assert executableSerial.length > 0;
		WfFlowRegRt flow = this.getFlow(flowId, true, errInfo);
		if (flow == null) {
			return false;
		}

		// Serial 0 means the engine's usable serial: if bweUsableSaveSerial is 7, build 7 is
		// checked and executableSerial[0] becomes 7.
		if (saveSerial == 0) {
			saveSerial = flow.bweUsableSaveSerial;
		}
		executableSerial[0] = saveSerial;

		// Passing false keeps this lookup in the cache; only a miss triggers an explicit fetch
		// from base.
		WfFlowBuildRt b = this.getFlowBuild(flowId, saveSerial, false, errInfo);
		if (b == null) {
			return loadFlowVerBuildFromBase(flowId, saveSerial, errInfo) != null;
		} else {
			// Even when a build object comes back, the serial must also be a key in
			// flow.buildList; otherwise the build is fetched again from base.
			if (flow.buildList.containsKey(new Integer(saveSerial))) {
				return true;
			} else {
				return loadFlowVerBuildFromBase(flowId, saveSerial, errInfo) != null;
			}
		}
	}

	/**
	 * The fetched flow is bound to the local template container before it is cached, and stored
	 * with safelyPut.
	 */
	public WfFlowRegRt loadEFlowFromBase(int flowId, StringBuffer errInfo) {
		WfFlowRegRt flow = wfBaseClientApi.getFlowReg(flowId, errInfo);
		if (flow == null) {
			return null;
		}
		// 指定容器, flow自身不能做容器引用, 否则flow不能进入容器
		flow.templateContainer = localTemplateContainer;

		flows.safelyPut(flow);
		return flow;
	}

	/**
	 * Goes through getFlow with loading enabled, so a missing flow registration is fetched before
	 * its version is requested.
	 */
	public WfFlowVerRt loadFlowVerFromBase(int flowId, int version, StringBuffer errInfo) {
		WfFlowRegRt eflow = this.getFlow(flowId, true, errInfo);
		if (eflow == null) {
			return null;
		}
		WfFlowVerRt flowVer = wfBaseClientApi.getFlowVer(eflow.getFlowId(), version, errInfo);
		if (flowVer == null)
			return null;

		// 指定容器, flow自身不能做容器引用, 否则flow不能进入容器
		flowVer.templateContainer = localTemplateContainer;

		eflow.addFlowVer(flowVer);
		return flowVer;
	}

	/**
	 * Returns null if either the flow or the build cannot be obtained; a saveSerial of 0 resolves
	 * to the flow's bweUsableSaveSerial, as in checkFlowVerBuild.
	 */
	public WfFlowBuildRt loadFlowVerBuildFromBase(int flowId, int saveSerial, StringBuffer errInfo) {
		// 如果 flow 不存在, 则根据id从Base实时拉取
		WfFlowRegRt flowVer = this.getFlow(flowId, true, errInfo);
		if (flowVer == null) {
			return null;
		}

		// 批次为0时取引擎可用的批次
		if (saveSerial == 0) {
			saveSerial = flowVer.bweUsableSaveSerial;
		}

		WfFlowBuildRt flowVerBuild;
		flowVerBuild = wfBaseClientApi.getFlowBuild(flowId, saveSerial, false, errInfo);
		if (flowVerBuild == null)
			return null;

		// The flow is certain to be cached by now, since the lookup above used loading; the
		// throwaway buffer keeps this lookup's messages out of the caller's errInfo.
		flowVerBuild.flow = this.getFlow(flowId, false, new StringBuffer());

		// 所有子孙元素的 flow/fvb 都不能为空
		flowVerBuild.refreshAllChildrenOwnerFields();
		// Owner fields, templates and connection order are all set before addBuild, so the build
		// is fully linked by the time it becomes visible through the flow.
		flowVerBuild.setAllTemplatesFromLocalContainer(localTemplateContainer);

		flowVerBuild.resortAllConnections();// 重排所有元素的入出连线

		flowVer.addBuild(flowVerBuild);
		return flowVerBuild;
	}

	public RuntimeDataSaver_4_Bwe getRuntimeDataSaver() {
		return this.runtimeDataSaver;
	}

	/**
	 * 启动RMI服务, 让远程可以访问本机, 实际即使把BWE的扩展Interface类注册到RMI, 以便于远程程序查找、访间远程对象
	 */
	boolean startRmiService() {
		try {
			app.shutdownOnSysFlag();
			StringBuffer errInfo = new StringBuffer();

			String url = PubConfig.getConfig().getActiveServerHost("bca-bwe");

			Registry reg = Nettool.getRmiRegistry(url);
			// Without a registry, nothing is bound and engineApiImpl is left unchanged.
			if (reg == null) {
				return false;
			}

			final String wholeURL = url + "/" + app.getRmiName();

			this.engineApiImpl = new BweApi_Impl(this, wholeURL);

			// 绑定实体对象到RMI上
			log.info("bwe \u8fdc\u7a0b\u5bf9\u8c61\u7ed1\u5b9a\u5f00\u59cb\uff1a<%s>....", wholeURL);
			// 注册实体对象
			Naming.rebind(wholeURL, engineApiImpl);
			log.info("bwe \u8fdc\u7a0b\u5bf9\u8c61\u7ed1\u5b9a\u6210\u529f\uff1a<%s>:%s\n....\u5de5\u4f5c\u6d41\u5f15\u64ce\u5c31\u7eea\u3002", wholeURL, this.engineApiImpl);

			// 把当前应用注册到bca-base服务(这样远程程序通过查询bca-base服务获取相关接口)
			this.app.regMyAppToBcaBase(url);

			// The in-engine client wraps the local implementation object itself rather than a
			// looked-up remote stub.
			loopedBweClientApi = new BweClientApi(true, engineApiImpl);

			loopedBweClientApi.connectServer();

			return true;
		} catch (Exception ex) {
			String s = String.format("rmi\u9519\u8bef:%s", ex.getMessage());
			log.fatal(s, ex);
			return false;
		}
	}

	public WfInstance getWfInstance(int instID) {
		return instances.get(instID);
	}

	/**
	 * A static long counter shared under the key "instId"; startEngine seeds it with the highest
	 * saved id.
	 */
	public static final AtomicLong instanceIdPointer = BcaPointers.getInst().getLongPointer("instId", true);
	BweWebService bweWebService;
	BweWsAction wsAct;
	Endpoint bweEndpoint;

	/**
	 * Synchronized so concurrent creators never draw the same number; the counter is
	 * pre-incremented, so 0 is never returned. Ids already held by live instances are skipped.
	 * When the long passes Integer.MAX_VALUE the int cast goes negative (2147483648 becomes
	 * -2147483648), so the counter is reset to 0 and the next loop yields 1.
	 */
	private synchronized int createAInstanceID() {
		while (true) {
			// 不断递增产生ID
			int i = (int) instanceIdPointer.incrementAndGet();
			// 如果id用完了就归零
			if (i < 0) {
				instanceIdPointer.set(0L);
			} else if (!instances.containsKey(i)) {
				return i;
			}
		}
	}

	/**
	 * A flow needs a latest build to create instances. A static flow may have one only while
	 * instanceByFlow holds no live instance for it; otherwise errInfo says an existing instance
	 * must be killed from the console first.
	 */
	public boolean canFlowCreateInstance(WfFlowRegRt flow, StringBuffer errInfo) {
		if (flow.theLatestVerBuild == null) {
			errInfo.append("\u6d41\u7a0b<").append(flow.getFlowName()).append(">\u6ca1\u6709\u6700\u65b0\u7684\u53ef\u7528\u7248\u672c\u5b58\u76d8\u3002\u8bf7\u53d1\u5e03\u53ef\u7528\u7248\u672c");
			return false;
		} else if (flow.theLatestVerBuild.isStaticFlow()) {
			// 判断静态流程是否可创建实例
			if (Toolfunc.isMapEmptyX(this.instanceByFlow.get(flow.getFlowId()))) {
				return true;
			} else {
				errInfo.append("\u6d41\u7a0b<").append(flow.theLatestVerBuild.getFlowName()).append(">\u662f\u9759\u6001\u6d41\u7a0b\u3002\u5f53\u524d\u5df2\u7ecf\u6709\u5b9e\u4f8b\u5b58\u5728\uff0c\u4e0d\u5141\u8bb8\u518d\u6b21\u521b\u5efa\u6d41\u7a0b\u3002\u5982\u679c\u5df2\u6709\u5b9e\u4f8b\u5df2\u7ecf\u5931\u6548\uff0c\u8bf7\u5148\u4ece\u63a7\u5236\u53f0\u6740\u6389\u8be5\u5b9e\u4f8b\u3002");
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * 根据流程对象和实例id构造实例对象
	 * 
	 * @param flowVer
	 * @param instanceId
	 * @param instLevel
	 * @param parentInstId
	 * @param topInstId
	 * @param initValues
	 * @param errInfo
	 */
	public WfInstance createInstance(WfFlowVerRt flowVer, int instanceId, int instLevel, int parentInstId, int topInstId, WfProperties initValues, StringBuffer errInfo) {
		// An instanceId of 0 draws a fresh id; any other value is used as given. The instance is
		// always built from the version's latest build.
		int instID = 0;
		if (flowVer == null || flowVer.theLatestVerBuild == null) {
			errInfo.append("flowVer / theLatestVerBuild is null. createInstance failed.");
			log.warn(errInfo.toString());
			return null;
		}

		if (!canFlowCreateInstance(flowVer.flow, errInfo)) {
			log.error(errInfo.toString());
			return null;
		}

		assert flowVer.theLatestVerBuild != null;

		if (instanceId == 0) {
			instID = createAInstanceID();
		} else {
			instID = instanceId;
		}

		WfInstance inst = new WfInstance(flowVer.theLatestVerBuild, instID, instLevel, parentInstId, topInstId, initValues, errInfo);
		// An instance whose runtime flow object could not be created is returned as null and never
		// registered; a freshly drawn id is simply left unused.
		if (inst.runtimeJavaShell.runtimeFlow == null) {
			errInfo.append("inst.interp.runtimeFlow == null, instance cannot run. removed.");
			log.warn(errInfo.toString());
			return null;
		}

		addInstance(inst, true);

		return inst;
	}

	/**
	 * Synchronized so the duplicate check and both map insertions happen as one step; a duplicate
	 * id yields a failure Ret and leaves both maps untouched. Creation is journaled only when the
	 * caller asks for it and journaling is enabled globally, so restore paths pass false.
	 */
	public synchronized Ret addInstance(WfInstance inst, boolean logEnable) {
		if (instances.containsKey(inst.instanceId)) {
			return Ret.getFailureRet("instId already exist:" + inst.instanceId);
		}

		instances.put(inst.instanceId, inst);

		Map<Integer, WfInstance> catalogByFlow = instanceByFlow.get(inst.fvb.getFlowId());
		if (catalogByFlow == null) {
			catalogByFlow = new ConcurrentHashMap<Integer, WfInstance>();
			instanceByFlow.put(inst.fvb.getFlowId(), catalogByFlow);
		}
		catalogByFlow.put(inst.instanceId, inst);

		if (logEnable && SGlobal.blogEnable) {
			blog.logInstanceCreating(inst, inst.instanceId, inst.fvb.getFlowName(), inst.fvb.getFlowNode().getPropValAsString("func"));
		}

		return Ret.getSuccessRet();
	}

	/**
	 * The async sub-flow counter is told first, even for an id that is not registered. An empty
	 * per-flow map is then dropped, so a static flow sees no instances and may create again, and
	 * the journal records the instance's total node hits.
	 */
	public void removeInstance(int instId) {

		ASyncSubFlowCounter.getInst().onInstDestroyed(instId);

		WfInstance inst = instances.remove(instId);
		if (inst == null) {
			return;
		}

		Map<Integer, WfInstance> catalogByFlow = instanceByFlow.get(inst.fvb.getFlowId());
		if (catalogByFlow == null) {
			return;
		}

		catalogByFlow.remove(inst.instanceId);
		if (catalogByFlow.isEmpty()) {
			instanceByFlow.remove(inst.fvb.getFlowId());
		}

		if (SGlobal.blogEnable) {
			blog.logInstanceDestroy(inst.instanceId, inst.getTotalNodeHitCounter().intValue());
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 根据fvb元素和实例id构造实例对象
	// ///////////////////////////////////////////////////////////////////////////
	public WfInstance createInstance(WfFlowBuildRt fvb, int instanceId, int instLevel, int parentInstId, int topInstId, WfProperties initValues, StringBuffer errInfo) {
		WfInstance inst;
		if (instanceId == 0) {
			inst = createInstance(fvb, instLevel, parentInstId, topInstId, initValues, errInfo);
		} else {
			inst = restoreInstance(fvb, instanceId, instLevel, parentInstId, topInstId, initValues, errInfo);
		}

		if (inst != null) {
			inst.checkDClientReady();
		}

		return inst;
	}

	/**
	 * 根据fvb和实例id构造新对象
	 */
	public WfInstance createInstance(WfFlowBuildRt fvb, int instLevel, int parentInstId, int topInstId, WfProperties initValues, StringBuffer errInfo) {
		if (!canFlowCreateInstance(fvb.flow, errInfo)) {
			log.error(errInfo.toString());
			return null;
		}

		// 需要产生一个实例
		int instID = this.createAInstanceID();

		WfInstance inst = new WfInstance(fvb, instID, instLevel, parentInstId, topInstId, initValues, errInfo);

		if (inst.runtimeJavaShell.runtimeFlow == null) {
			errInfo.append("inst.interp.runtimeFlow == null, instance cannot run. removed.");
			log.warn(errInfo.toString());
			return null;
		}

		// 加入到管理队列
		addInstance(inst, true);

		return inst;
	}

	/**
	 * 根据flowBuild和实例id构造旧对象
	 */
	public WfInstance restoreInstance(WfFlowBuildRt fvb, int instanceId, int instLevel, int parentInstId, int topInstId, WfProperties initValues, StringBuffer errInfo) {
		int instID = 0;
		if (instanceId == 0) {
			instID = this.createAInstanceID();
		} else {
			instID = instanceId;
		}

		// 创建实例对象
		WfInstance inst = new WfInstance(fvb, instID, instLevel, parentInstId, topInstId, initValues, errInfo);

		if (inst.runtimeJavaShell.runtimeFlow == null) {
			log.warn("inst.interp.runtimeFlow == null, instance cannot run. removed.");
			return null;
		}

		inst.agentProxy = agentProxy;

		// 加入到管理队列
		addInstance(inst, false);

		// The configured interval for the instance's saving level is converted from minutes to
		// milliseconds: 5 becomes 5 * 60 * 1000 = 300000 ms.
		inst.setLeftTime4SaveRuntimeData(cfg.pubcfg.getRuntimeDataSavingInterval(inst.getRuntimeDataSavingLevel()) * 60 * 1000);

		return inst;
	}

	public I_DupKeyMap<Integer, String, WfFlowRegRt> getFlows() {
		return flows;
	}

	public WfInstance getInstance(int instanceId) {
		return instances.get(instanceId);
	}

	/**
	 * Returns a new list of ids, empty when the flow has no instances, so callers cannot alter the
	 * per-flow map through it.
	 */
	public List<Integer> getInstCatalogOnFlow(int flowId) {
		List<Integer> catalog = new ArrayList<Integer>();

		Map<Integer, WfInstance> list = instanceByFlow.get(flowId);
		if (list == null || list.size() == 0) {
			return catalog;
		}
		catalog.addAll(list.keySet());
		return catalog;
	}

	public List<InstanceSummary> getAllInstanceSummaryOnFlow(int flowId) {
		List<InstanceSummary> catalog = new ArrayList<InstanceSummary>();

		Map<Integer, WfInstance> insts = instanceByFlow.get(flowId);
		if (insts == null || insts.size() == 0) {
			return catalog;
		}

		for (WfInstance inst : insts.values()) {
			catalog.add(inst.summary());
		}

		return catalog;
	}

	/**
	 * Returns the live registry map itself, not a copy.
	 */
	public Map<Integer, WfInstance> getInstances() {
		return instances;
	}

	public BweNotifyManager getNotifyManager() {
		return this.notifyManager;
	}

	public PersistClientApi getPsApi() {
		return psApi;
	}

	private WfFlowRegRt loadEFlowFromBase(String flowName, StringBuffer errInfo) {
		WfFlowRegRt flow = wfBaseClientApi.getFlowReg(flowName, errInfo);
		if (flow == null) {
			return null;
		}

		// 指定容器, flow自身不能做容器引用, 否则flow不能进入容器
		flow.templateContainer = this.localTemplateContainer;

		flows.put(flow);
		return flow;
	}

	public Blog_onBwe getBlog() {
		return this.blog;
	}

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return this.threadPoolExecutor;
	}

	/**
	 * Only the per-flow entry is removed; the global map and an emptied per-flow map are left as
	 * they are, unlike removeInstance.
	 */
	public void removeInstanceOnFlow(int knownFlowId, int instanceId) {
		Map<Integer, WfInstance> m = this.instanceByFlow.get(knownFlowId);
		if (m != null) {
			m.remove(instanceId);
		}
	}

	public String getProcessKeyDesc() {
		// Produces counts followed by one line per flow, for example "flows=3", "instances=5",
		// "instanceByFlow=2", "   10:4", "   11:1", then the notify-manager and thread-pool
		// descriptions.
		StringBuffer sb = new StringBuffer();
		sb.append("flows=").append(flows.size()).append('\n');
		sb.append("instances=").append(instances.size()).append('\n');
		sb.append("instanceByFlow=").append(instanceByFlow.size()).append('\n');
		for (Map.Entry<Integer, Map<Integer, WfInstance>> m : this.instanceByFlow.entrySet()) {
			sb.append("   ").append(m.getKey()).append(':').append(m.getValue().size()).append('\n');
		}
		sb.append("notifyManager:").append(this.notifyManager.getProcessKeyDesc()).append('\n');
		sb.append("em.threadPoolExecutor:").append(Wftool.getThreadPoolDesc(this.threadPoolExecutor)).append('\n');
		sb.append("Wftool.threadPoolExecutor:").append(Wftool.getMyThreadPoolDesc()).append('\n');
		return sb.toString();
	}

	private void emInit() {
		// cfg is loaded first because the log switch here and later calls depend on it.
		cfg = BweConfig.getConfig();
		log.setLibLogsEnable(cfg.getCfgBean().isIsHibernateSqlLogEnabled());// 更新log 配置（hibernate & jdbc）

		StringBuffer errInfo = new StringBuffer();
		// The session factory is opened before the runtime-data saver is created on the same
		// session manager; the shared errInfo is then cleared.
		wfSessionManager.openSessionFactory(errInfo);

		// 创建运行数据保存器
		this.runtimeDataSaver = new RuntimeDataSaver_4_Bwe(this.app, this.wfSessionManager);

		errInfo.setLength(0);

		// 装载Activity类工厂的类池
		loadFuncPoolClass_s();
	}

	public void startWebService() {
		BweConfigBean cfgBean = cfg.getCfgBean();
		if (!cfgBean.isWebservicesEnable()) {
			log.info("BweConfigBean.isBweWebServiceEnable = false, WebService publish skipped.");
			return;
		}

		wsAct = BweWsAction.getInst();
		wsAct.setEm(this);

		// 启动webservice服务
		bweWebService = new BweWebService();

		String url = String.format("http://%s:%d/BweWS", cfgBean.getWsHost(), cfgBean.getWsPort());
		try {
			log.debug("publish webservice:<%s>", url);
			bweEndpoint = javax.xml.ws.Endpoint.publish(url, bweWebService); // 绑定Webservice

			log.debug("publish webservice ok:<%s>=%s", url, bweEndpoint.getBinding());
			boolean b = bweEndpoint.isPublished();
			log.info("bweEndpoint.isPublished() = %b", b);
		} catch (Exception ex) {
			// A publishing failure is only logged, leaving bweEndpoint unset.
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
	}

	public int getFlowId(String flowName) {
		// Looks in the template container, not the flows cache, and returns -1 when the name is
		// unknown.
		WfFlowRegRt flow = this.localTemplateContainer.getFlow(flowName);
		return flow == null ? -1 : flow.getFlowId();
	}

	/**
	 * @param u2
	 * @param rdu
	 */
	@SuppressWarnings("deprecation")
	public WfInstance restoreInstance(InstSerialUnit2 u2, SRDU rdu) {
		StringBuffer errinfo = new StringBuffer();
		WfInstance inst = u2.getInstance();

		if (inst == null) {
			rdu.setFailure("inst nill");
			return null;
		}

		// The saved instance carries only its flow name, so the flow, build and runtime shell are
		// resolved again from the template container.
		WfFlowRegRt flow = this.localTemplateContainer.getFlow(inst.flowName, true);
		if (flow == null) {
			rdu.setFailure("restoreInstance fail: flow nill:" + inst.flowName);
			return null;
		}
		inst.fvb = this.localTemplateContainer.getFlowVerBuild(flow.getFlowId(), 0, true);
		if (inst.fvb == null) {
			rdu.setFailure("restoreInstance fail: fvb nill:" + inst.flowName);
			return null;
		}
		// A new runtime shell is built from the build's package and class name, so the runtime
		// class must load and its object must be created before field values can be applied.
		inst.runtimeJavaShell = new WfRuntimeJavaShell(inst.fvb.getWfPackage(), inst.fvb.getFlowClassName());
		if (inst.runtimeJavaShell == null) {
			rdu.setFailure("runtimeJavaShell nill");
			return null;
		} else {
			if (inst.runtimeJavaShell.getRuntimeClass() == null) {
				log.error("flow <%s>'s runtimeJavaShell cannot getRuntimeClass. instance %d cannot restore.", inst.flowName, inst.instanceId);
				return null;
			} else {
				inst.runtimeJavaShell.createRuntimeObject(errinfo);
				if (inst.runtimeJavaShell.runtimeFlow == null) {
					log.error("runtimeJavaShell.runtimeFlow create failed. instance %d cannot restore.", inst.instanceId);
					return null;
				}
			}
		}

		// 恢复非基本属性的全局字段值
		for (Map.Entry<String, Map<String, Object>> etRtObj : u2.getRuntimeObjPropMap().entrySet()) {
			for (Map.Entry<String, Object> etProp : etRtObj.getValue().entrySet()) {
				if (WfNodeRt.basicPropNames.contains(etProp.getKey())) {
					continue;
				}

				errinfo.setLength(0);
				inst.runtimeJavaShell.runtimeFlow.setGlobalField(etRtObj.getKey(), etProp.getKey(), etProp.getValue(), errinfo);
			}
		}

		// The instance's own restore hook must succeed before it is registered; registration skips
		// journaling, and rdu carries its result while the instance is still returned.
		Ret r = inst.onInstanceRestore();
		if (!r.isRetSuccess()) {
			rdu.copyFrom(r);
			return null;
		}

		r = this.addInstance(inst, false);
		rdu.copyFrom(r);
		return inst;
	}

	/**
	 * @param u
	 * @param rdu
	 */
	public WfInstance restoreInstance(InstSerialUnit u, SRDU rdu) {

		WfInstance inst = u.getInstance();

		if (inst == null) {
			rdu.setFailure("inst nill");
			return null;
		}
		// Unlike the InstSerialUnit2 path, the runtime shell is taken from the serialized unit as
		// it was saved, not rebuilt.
		inst.runtimeJavaShell = u.getRuntimeJavaShell();
		if (inst.runtimeJavaShell == null) {
			rdu.setFailure("runtimeJavaShell nill");
			return null;
		}

		Ret r = inst.onInstanceRestore();
		if (!r.isRetSuccess()) {
			rdu.copyFrom(r);
			return null;
		}

		r = this.addInstance(inst, false);
		rdu.copyFrom(r);
		return inst;
	}

	/**
	 * The name "__all__" ends every live instance; any other name is resolved only through the
	 * flows cache, so a flow not yet loaded reports "flow not found". The kill count is logged in
	 * finally on every path.
	 */
	public SRDU killInstances(String flowName) {

		int killedInstances = 0;
		try {

			if ("__all__".equals(flowName)) {
				// Both maps are ConcurrentHashMaps, so this iteration tolerates removals made
				// while it runs.
				for (WfInstance inst : this.instances.values()) {
					inst.endMe();
					killedInstances++;
				}
				return SRDU._SUCCESS_RDU_;
			} else {

				WfFlowRegRt f = this.flows.getByK2(flowName);
				if (f != null) {
					Map<Integer, WfInstance> m = this.instanceByFlow.get(f.getFlowId());
					if (m != null) {
						for (WfInstance inst : m.values()) {
							inst.endMe();
							killedInstances++;
						}
					}

					return SRDU._SUCCESS_RDU_;
				} else {
					return SRDU.getFailureRDU("flow not found:" + flowName);
				}

			}
		} finally {
			log.info("killInstances(%s), killed:%d", flowName, killedInstances);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// 从数据库存盘数据中恢复实例
	// ///////////////////////////////////////////////////////////////////////////////
	public SRDU restoreInstance(WfInstSave instsave, boolean autoStart) {
		// Deserialized with the platform's URL class loader so that flow classes can be resolved;
		// a null result becomes a logged failure naming the flow, instance and save time.
		Object srlObj = Serialtool.popObject(instsave.getSerialData(), BcaClassLoader.getInst().getUrlClassLoader());
		if (srlObj == null) {
			String err = String.format("SerialData pop null\uff1aflow=%s,inst=%d\uff0csaveTime=%s", instsave.getFlowName(), instsave.getInstId(), instsave.getSaveTime());
			log.error(err);
			return SRDU.getFailureRDU(err);
		} else {
			if (srlObj instanceof InstSerialUnit2) {
				if (SGlobal.traceLogEnable)
					log.debug("restoreInstance by InstSerialUnit2\uff1aflow=%s,inst=%d", instsave.getFlowName(), instsave.getInstId());

				InstSerialUnit2 u = (InstSerialUnit2) srlObj;
				SRDU rdu = new SRDU(); // 结果信息
				WfInstance inst = restoreInstance(u, rdu);
				if (rdu.isRetSuccess()) {
					// On success the floor restart position is taken from the save record, and the
					// instance is queued to run only when autoStart is set.
					inst.setFloorRestartPos(instsave.getSaverPos());
					if (autoStart) {
						inst.appendToThreadPool();
					}
				} else {
					String err = String.format("restoreInstance InstSerialUnit2 err\uff1aflow=%s,inst=%d, err=%s", instsave.getFlowName(), instsave.getInstId(), rdu.getInfo());
					log.error(err);
				}
				return rdu;
			} else {
				if (srlObj instanceof InstSerialUnit) {
					if (SGlobal.traceLogEnable)
						log.debug("restoreInstance by InstSerialUnit2\uff1aflow=%s,inst=%d", instsave.getFlowName(), instsave.getInstId());

					InstSerialUnit u = (InstSerialUnit) srlObj;
					SRDU rdu = new SRDU(); // 结果信息
					WfInstance inst = restoreInstance(u, rdu);
					if (rdu.isRetSuccess()) {
						inst.setFloorRestartPos(instsave.getSaverPos());
						if (autoStart) {
							inst.appendToThreadPool();
						}
					} else {
						String err = String.format("restoreInstance InstSerialUnit err\uff1aflow=%s,inst=%d, err=%s", instsave.getFlowName(), instsave.getInstId(), rdu.getInfo());
						log.error(err);
					}
					return rdu;
				} else {
					// Any other deserialized type is reported as a failure that includes its
					// string form.
					SRDU r = SRDU.getFailureRDU("srlObj type err:" + srlObj);
					return r;
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////
	// 装载Activity功能类池中的功能类
	// /////////////////////////////////////////////////////////
	private static boolean loadFuncPoolClass_s_flag = false;

	/**
	 * Static and guarded by a flag, so calls after the first return at once; the flag is set only
	 * after every registration has been attempted, and errInfo is not examined.
	 */
	public static void loadFuncPoolClass_s() {
		if (loadFuncPoolClass_s_flag)
			return;

		StringBuffer errInfo = new StringBuffer();
		activityClassPool.loadFuncPoolClass("AndJoin", SysAct_AndJoin.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("AndSplit", SysAct_AndSplit.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("Delay", SysAct_Delay.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("End", SysAct_End.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("SysAct_Anchor", SysAct_Anchor.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("OrJoin", SysAct_OrJoin.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("OrSplit", SysAct_OrSplit.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("Start", SysAct_Start.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("LazyStart", SysAct_LazyStart.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("Trigger", SysAct_Trigger.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("SyncSubFlow", SysAct_SyncSubFlow.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("AsynSubFlow", SysAct_AsynSubFlow.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("SysAct_BatchSubFlow", SysAct_BatchSubFlow_Impl.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("SmoothSplit", SysAct_SmoothSplit.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("SysJunc", SysAct_Junc.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("UpdateInstProp", SysAct_UpdateInstProp_Impl.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("SysAct_SerialGenerator", SysAct_SerialGenerator_Impl.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("SysAct_LoopCheck", SysAct_LoopCheck_Impl.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("SysAct_PubPipedMsg", SysAct_PubPipedMsg_Impl.class.getName(), errInfo);
		activityClassPool.loadFuncPoolClass("Floor", SysAct_Floor_Impl.class.getName(), errInfo);

		loadFuncPoolClass_s_flag = true;
	}

	/**
	 * 用于关闭工作流引擎前保存存活流程实例的信息
	 */
	void prepareShutdown() {
		// Copies the instances into a snapshot first, so changes to the registry while trails are
		// saved do not affect the loop.
		Set<WfInstance> ii = new HashSet<WfInstance>(instances.values());
		for (WfInstance inst : ii) {
			inst.saveFTrailOnPossible();
		}
	}
}
