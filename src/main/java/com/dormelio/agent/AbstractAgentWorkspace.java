/*
 * A worker thread that takes workflow notifications from a shared queue and routes each one by its
 * notifyKey to a handler, most of them implemented by subclasses. For a new-node notification it
 * prepares a subject and an activity, seizes the task from the engine through bweClientApi,
 * fetches variables, builds the environment, runs the activity and, if configured, commits the
 * result. A separate watchdog thread started by the constructor runs a per-second subclass hook,
 * retries delayed commits and logs status now and then. The parent-instance cache is a plain
 * HashMap with no locking, while the per-class thread counters and the delayed-commit queue are
 * concurrent collections.
 */
package com.dormelio.agent;

import com.dormelio.api.local.BcaRapidResClientApi;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.blog.impl.BLogTool;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.ps.PersistWorkSpace_embeded;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Agent工作区线程：从notifyMsgPool中取出通知，并分发给对应的处理方法。
 */
public abstract class AbstractAgentWorkspace extends Thread {

	protected static final Log log = LogFactory.getLog();
	
	/**
	 * not null.
	 */
	public transient AbstractAgent app;

	/**
	 * not null.通过AbstractAgent.getClassPool获取
	 */
	public final ClassPool classPool;

	/**
	 * A shared scratch buffer for error text, holding only the latest step's message.
	 * processNewNodeNotifing and prepareActivity clear it, the seize and classPool calls receive
	 * it, and commitOnRuntimeActivityLoadError copies it into the failure commit.
	 */
	protected StringBuffer errInfo = new StringBuffer();
	
	/**
	 * Only this thread consumes the queue, through a non-blocking poll; the caller supplies the
	 * queue, and the constructor asserts that it is not null.
	 */
	public final Queue<NInfo> notifyMsgPool;

	/**
	 * 在WR运行环境中使用的API对象，用于和核心BW引擎通讯的。
	 */
	public final BweClientApi bweClientApi;
	/**
	 * When this is false, bweClientApi must be non-null, as the constructor asserts; assertions
	 * run only when enabled.
	 */
	public final boolean isAppBWE;

	/**
	 * Created and connected in the constructor; it is used only to build blogTool.
	 */
	private final BcaRapidResClientApi rapidResApi;
	
	private final BLogTool blogTool;

	/**
	 * A cached pool that grows threads on demand; it runs the seize retries and invokeLater tasks.
	 */
	protected final ThreadPoolExecutor threadPool;
	/**
	 * 空闲时的休眠时长，由构造参数给定。
	 */
	protected final int sleepLen;

	/**
	 * When true, a new-node activity is committed right after runActivity. Otherwise the activity
	 * must commit later, for example through commitAct or appendCommitTask.
	 */
	protected final boolean autoCommitAtEveryActivityRun;
	
	/**
	 * Read once, when the class loads; together with SGlobal.debugLogEnable it gates the seize and
	 * commit debug logs.
	 */
	public final static boolean logActSeizeCommit = PubConfig.getConfig().isLogActSeizeCommit();

	/**
	 * <pre>
	 * 	key=instanceId
	 * 	val=parentInstId
	 * </pre>
	 */
	protected final Map<Integer, Integer> parentInstIdMaps = new HashMap<>();

	/**
	 * @param app
	 * @param bweClientApi
	 * @param notifyMsgPool
	 * @param isAppBWE
	 * @param autoCommitAtEveryActivityRun
	 * @param sleepLen
	 */
	public AbstractAgentWorkspace(AbstractAgent app, BweClientApi bweClientApi, Queue<NInfo> notifyMsgPool,
			boolean isAppBWE, boolean autoCommitAtEveryActivityRun, int sleepLen) {
		super();
		this.app = app;
		// Dereferencing app here throws before the asserts below if app is null.
		this.classPool = app.getClassPool();
		this.sleepLen = sleepLen;

		this.bweClientApi = bweClientApi;
		this.notifyMsgPool = notifyMsgPool;
		this.isAppBWE = isAppBWE;
		this.autoCommitAtEveryActivityRun = autoCommitAtEveryActivityRun;
		
		assert isAppBWE || bweClientApi != null;
		assert notifyMsgPool != null;
		
		// The order matters: rapidResApi is connected before BLogTool.getInstance receives it. The
		// watchdog starts last because it reads threadPool and notifyMsgPool. The dispatch thread
		// itself is not started here; the owner must call start().
		Nettool.initSocketFactory();
		PersistWorkSpace_embeded persistWorkSpace = Wftool.getPersistWorkSpace();
		persistWorkSpace.openSessionManager("bcalog", "./config/bcalog-hibernate.properties");

		rapidResApi = new BcaRapidResClientApi();
		rapidResApi.reconnectServer();

		blogTool = BLogTool.getInstance(app.getEmbededPsApi(), rapidResApi);
		
		threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		
		blogTool.start();
		
		// This is not marked as a daemon thread; it stops only when app.isRunning() turns false.
		Thread dogThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnDogThread();
			}
		}, "runOnDogThread");
		dogThread.start();
	}

	private void runOnDogThread() {
		long startTime = Timetool.nowTime;
		int tipcounter = 0;
		while (app.isRunning()) {
			try {
				sleep(1000);
				// The mask is zero when tipcounter is 0, 256, 512 and so on. The status is
				// therefore logged on the first loop, then about every 256 seconds, since each
				// loop sleeps 1000 ms.
				if ((tipcounter & 0x0ff) == 0) {//每秒打印一次太费了.
					// 每256次循环打印一次。
					log.info("AgentWorkspace runtime info: %s: %s has runned <%s>. Active threads: %d.\nnotifyMsgPool.size=%d,recentRunNinfo={%s}\nWsLogInfo_onAgent:<%s>",
								Timetool.getSysTimestamp(), getClass().getName(), Timetool.getPassedTimeLen(startTime).getSimplifiedTimeLenString(), 
								threadPool.getActiveCount(),
								notifyMsgPool.size(), recentRunNinfo, getWsLogInfo_onAgent());
					
					//ActThreadsCounters
					log.info("ActThreadCountersInfo:\n" + getActThreadCountersInfo());
				}
				tipcounter++;
				// An exception in runPerSecond skips runDelayedCommitTasks for that round; the
				// catch below keeps the loop alive.
				runPerSecond();
				runDelayedCommitTasks();
			} catch (Exception ex) {
				log.error("runOnDogThread error:" + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * 放到每秒执行的逻辑，由子类实现。
	 */
	protected void runPerSecond() {}

	
	/**
	 * 由子类提供，在运行信息日志中输出。
	 * 
	 * @return
	 */
	protected abstract String getWsLogInfo_onAgent();

	/**
	 * The interrupt is swallowed, so interrupting this thread does not end its loop; only
	 * app.isRunning() does.
	 */
	public void sleepDefaultLen() {
		try {
			sleep(sleepLen);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * The last polled notification. The dispatch thread writes it and the watchdog reads it for
	 * logging without synchronization; it is null when the last poll found the queue empty.
	 */
	NInfo recentRunNinfo;

	/**
	 * 判断ancesterId是否为实例instId的祖先实例。
	 * 
	 * 这个函数的实现调用了API，所以需要在合适的线程中使用这个函数。
	 * 
	 * @param instId
	 * @return
	 */
	public boolean isInstMyAncestor(final int ancesterId, final int instId, int stackDepth) {
		// A cache miss costs one remote call. A successful result is cached even when it marks a
		// root (0 or less).
		Integer pid = parentInstIdMaps.get(instId);
		// If the remote call fails, pid is used as returned but not cached, so the next call asks
		// again.
		if (pid == null) {
			Ret ret = new Ret();
			pid = bweClientApi.getParentInstId(instId, ret);
			if (ret.isRetSuccess()) {
				parentInstIdMaps.put(instId, pid);
			}
		}

		// Example: ancesterId 5 and instId 9, where 9's parent is 7 and 7's parent is 5. Here pid
		// 7 is neither 5 nor at most 0, so the method recurses with 7, gets pid 5 and returns
		// true.
		if (pid == ancesterId) {
			return true;
		} else if (pid <= 0) {
			// 说明遇到根节点了，但是还是没找到
			return false;
		} else {
			// 回溯
			if (stackDepth > 100) {
				// Starting at depth 0, at most 102 parent lookups happen before this gives up and
				// returns false.
				log.warn("stackDepth超过最大值。isInstMyAncestor溢出。");
				return false;
			}

			stackDepth++;
			return isInstMyAncestor(ancesterId, pid, stackDepth);
		}
	}

	protected abstract void onThreadStart();

	protected abstract void onThreadEnd();

	@Override
	public void run() {
		int processNewNodeNotifing_pointer = 0;// 这个变量在整个线程的迭代过程中，一直保持。

		// Both hooks run on this thread: the first before the first poll, the second after app
		// stops running.
		onThreadStart();

		while (app.isRunning()) {
			try {
				recentRunNinfo = notifyMsgPool.poll();
				if (recentRunNinfo == null) {
					// An empty queue costs one sleep of sleepLen ms before the next poll.
					sleepDefaultLen();
				} else {
					// Each case has its own try, so a failing handler is logged and the loop moves
					// on to the next notification.
					switch (recentRunNinfo.notifyKey) {
					case 1:
						try {
							processNewNodeNotifing_pointer++;
							processNewNodeNotifing(recentRunNinfo);
						} catch (Exception ex) {
							String s = String.format(
									"processNewNodeNotifing(%s) error. Please report the bug and check the code.",
									recentRunNinfo);
							log.error(s, ex);
						}
						break;
					case 4:
						try {
							processCancelRunningNode(recentRunNinfo);
						} catch (Exception ex) {
							String s = String.format(
									"processCancelRunningNode(%s) error. Please report the bug and check the code.",
									recentRunNinfo);
							log.error(s, ex);
						}
						break;
					case 12:
						try {
							onInstanceDestroyed(recentRunNinfo);
							// The cache entry is dropped only if onInstanceDestroyed returns
							// normally. Entries of child instances that point at this instance
							// stay in the map.
							parentInstIdMaps.remove(recentRunNinfo.instanceId);
						} catch (Exception ex) {
							String s = String.format(
									"onInstanceDestroyed(%s) error. Please report the bug and check the code.",
									recentRunNinfo);
							log.error(s, ex);
						}
						break;
					case 14:
						try {
							Long origPathSerial=(Long) recentRunNinfo.getObjMap().get("recentRunNinfo");
							/**
							 * 此分枝路线已经结束，如果有需要在此准备释放的内存资源，应该在此处完成了。
							 */
							onRuntimePathDestroyed(recentRunNinfo);
						} catch (Exception ex) {
							String s = String.format(
									"onRuntimePathDestroyed(%s) error. Please report the bug and check the code.",
									recentRunNinfo);
							log.error(s, ex);
						}
						break;
					default:
						log.error("未知的notifyKey:<%d>", recentRunNinfo.notifyKey);
						break;
					}
				}
			} catch (Exception ex) {
				// Catches failures outside the per-case handlers, such as a failing poll, so the
				// dispatch loop never exits early.
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			}
		}

		onThreadEnd();
	}

	/**
	 * 处理新节点通知：准备Subject与Activity，抢占远程任务，然后运行活动并按需提交。
	 * 
	 * @param ninfo
	 */
	private void processNewNodeNotifing(NInfo ninfo) {
		AbstractAgentRuntimeActivity agentRuntimeActivity = null;
		AbstractAgentRuntimeSubject agentRuntimeSubject = null;

		// Clears errors left by the previous notification so the load-error commit reports only
		// this one.
		errInfo.setLength(0);
		
		{
			int pointer = prepareSubject_pointer.incrementAndGet();
			// The subject is prepared first and may be null; only a null activity aborts with a
			// failure commit.
			agentRuntimeSubject = prepareSubject(ninfo);
			pointer = prepareActivity_pointer.get();
			agentRuntimeActivity = prepareActivity(ninfo);

			if (agentRuntimeActivity == null) {
				agentRuntimeSubject = null;

				// 任务创建失败。提交一个失败动作。
				commitOnRuntimeActivityLoadError(ninfo);
				return;
			} else {
				// When the activity rejects this workspace, the failure is still committed to the
				// engine, with a message naming both classes.
				if (!agentRuntimeActivity.isAgentWorkspaceLegal(this)) {
					agentRuntimeSubject = null;

					errInfo.setLength(0);
					errInfo.append("AgentWorkspace <")
						.append(this.getClass().getName())
						.append("> is illegal on act <")
						.append(agentRuntimeActivity.getClass().getName())
						.append(">. run activity failure.");
					
					commitOnRuntimeActivityLoadError(ninfo);
					return;
				}
			}

			// The activity is bound to this workspace, the subject and the notification before any
			// variable or seize step.
			agentRuntimeActivity.init(this, agentRuntimeSubject, ninfo);

			if (agentRuntimeActivity != null) {
				// An independent-thread subject takes the whole activity over, so no seize or
				// commit happens on this path.
				if ((agentRuntimeSubject!=null && agentRuntimeSubject.isIndependentThreadFlag())) {
					// 由Subject自行处理该活动。
					agentRuntimeSubject.processActivity(agentRuntimeActivity);
				} else {
					// Fills requestVarList and the other lists that seizeRemoteTask receives.
					agentRuntimeActivity.setRequestVars();

					int seizeRet = bweClientApi.seizeRemoteTask(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
							app.localInfo.getMyIpAddr(),
							app.getAppName(), agentRuntimeActivity.requestVarList,
							agentRuntimeActivity.responsedVarList,
							agentRuntimeActivity.failedVarList,
							agentRuntimeActivity.runtimeBindedPropValues_input,
							agentRuntimeActivity.runtimeBindedPropValues_output,
							errInfo);
					if (Ret.isRetSuccess(seizeRet)) {
						if(logActSeizeCommit){
							if (SGlobal.debugLogEnable) {
								log.debug("seizeRemoteTask ok. on (%d,%d,%d)", ninfo.instanceId, ninfo.pathID, ninfo.nodeId);
							}
						}
						// Each failed step commits "failure" with the activity's runInfo, so the
						// seized task is not left open.
						if (!agentRuntimeActivity.fetchRequestVars()) {
							commitMe(ninfo, agentRuntimeActivity, "failure",
									"Fetch Vars error : " + agentRuntimeActivity.runInfo.toString());
							agentRuntimeSubject = null;
							agentRuntimeActivity = null;
							return;
						}

						agentRuntimeActivity.buildEnv();
						if (!agentRuntimeActivity.checkEnvExceutable()) {
							commitMe(ninfo, agentRuntimeActivity, "failure",
									"checkEnvExceutable error : " + agentRuntimeActivity.runInfo.toString());
							agentRuntimeSubject = null;
							agentRuntimeActivity = null;
							return;
						}

						agentRuntimeActivity.runActivity();
						
						if(autoCommitAtEveryActivityRun){
							commitMe(ninfo, agentRuntimeActivity, agentRuntimeActivity.runRet, agentRuntimeActivity.runInfo.toString());
						}
					} else {
						if(seizeRet == -2){
							// 连接断开：重连后在线程池中多次重试抢占。
							bweClientApi.reconnectServer();
							// The background retries make 20 attempts, waiting 5000 + i*2000 ms
							// before attempt i. That is 5 s first and 43 s last, 480 s in all,
							// with a reconnect after each failure. This thread returns at once and
							// keeps polling.
							final AbstractAgentRuntimeActivity ract = agentRuntimeActivity;
							threadPool.execute(new Runnable() {
								@Override
								public void run() {
									int X = 20;
									StringBuffer infox = new StringBuffer();
									for (int i = 0; i < X; i++) {
										Toolfunc.sleep(5000+i*2000);
										log.warn("seizeRemoteTask try times:<%d> : %s", i, ninfo);
										
										int r = bweClientApi.seizeRemoteTask(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
												app.localInfo.getMyIpAddr(),
												app.getAppName(), ract.requestVarList,
												ract.responsedVarList,
												ract.failedVarList,
												ract.runtimeBindedPropValues_input,
												ract.runtimeBindedPropValues_output,
												infox);
										if (Ret.isRetSuccess(r)) {
											if (!ract.fetchRequestVars()) {
												commitMe(ninfo, ract, "failure",
														"Fetch Vars error : " + ract.runInfo.toString());
												return;
											}

											ract.buildEnv();
											if (!ract.checkEnvExceutable()) {
												commitMe(ninfo, ract, "failure",
														"checkEnvExceutable error : " + ract.runInfo.toString());
												return;
											}

											ract.runActivity();
											if(autoCommitAtEveryActivityRun){
												commitMe(ninfo, ract, ract.runRet, ract.runInfo.toString());
											}
											return;
										} else {
											log.error("seizeRemoteTask try times:<%d> failure : %s (ret=%d,%s)", i, ninfo, r, infox.toString());
										}
										bweClientApi.reconnectServer();
									}
									log.error("seizeRemoteTask failure overtimes, aborted: %s", ninfo);
								}
							});
							
							return;
						}else{
							// Any other non-success code is only logged; this agent does not
							// commit the task.
							log.error("seizeRemoteTask failed(ret:%d) on (%s), errInfo:%s", seizeRet, ninfo.sum_in(), errInfo);
							agentRuntimeSubject = null;
							agentRuntimeActivity = null;
							return;
						}
					}
				}
			}
		}
		agentRuntimeSubject = null;
		agentRuntimeActivity = null;
	}

	

	/**
	 * runRet and runInfo are written into updateVarList before beforeCommit, so the hook sees
	 * them. The commit result goes to afterCommit and the log, but the caller does not get it
	 * back. The commit uses AbstractAgent.ver.getAppName(), while the seize used app.getAppName().
	 */
	private void commitMe(NInfo ninfo, AbstractAgentRuntimeActivity agentRuntimeActivity, String retVal, String runInfo) {
		agentRuntimeActivity.updateVarList.setProp("runRet", retVal);
		agentRuntimeActivity.updateVarList.setProp("runInfo", runInfo);

		agentRuntimeActivity.beforeCommit();
		Ret commitRet = bweClientApi
				.commitRemoteTask(ninfo.flowId, ninfo.instanceId,
						ninfo.pathID, ninfo.nodeId,
						app.localInfo.getMyIpAddr(),
						AbstractAgent.ver.getAppName(),
						agentRuntimeActivity.updateVarList, null,
						agentRuntimeActivity.failedVarList);
		agentRuntimeActivity.afterCommit(commitRet);
		Wftool.logActCommitInfo(commitRet, ninfo);
	}

	/**
	 * 活动对象加载失败时，抢占该任务并提交失败结果。
	 * 
	 * @param ninfo
	 */
	private void commitOnRuntimeActivityLoadError(NInfo ninfo) {
		int[] seizeRetCodes = { 0 };
		
		// The seize result is ignored; the failure commit below is sent either way, with empty
		// variable lists.
		bweClientApi
				.seizeRemoteTask(ninfo.flowId, ninfo.instanceId,
						ninfo.pathID, ninfo.nodeId,
						app.localInfo.getMyIpAddr(),
						AbstractAgent.ver.getAppName(),
						new ArrayList<>(),
						new WfProperties(),
						new ArrayList<>(), 
						null,//输入属性不传
						null,//输出属性不传
						errInfo);
		WfProperties updateVarList = new WfProperties();
		updateVarList.setProp("runRet", "failure");
		updateVarList.setProp("runInfo", "commitOnRuntimeActivityLoadError: " + errInfo.toString());
		
		log.error("commitOnRuntimeActivityLoadError: %s, %s", errInfo.toString(), Wftool.overviewObjectFields(ninfo));
		
		Ret commitRet = bweClientApi
				.commitRemoteTask(ninfo.flowId, ninfo.instanceId,
						ninfo.pathID, ninfo.nodeId,
						app.localInfo.getMyIpAddr(),
						AbstractAgent.ver.getAppName(),
						updateVarList, null,
						new ArrayList<>());
		Wftool.logActCommitInfo(commitRet, ninfo);
	}

	/**
	 * 
	 * @param act
	 * @return
	 */
	public boolean commitAct(AbstractAgentRuntimeActivity act) {
		// These writes sit outside the try, so a null runInfo throws to the caller instead of
		// returning false.
		act.updateVarList.setProp("runRet", act.runRet);
		act.updateVarList.setProp("runInfo", act.runInfo.toString());

		try {
			NInfo ninfo = act.ninfo;
			
			if (logActSeizeCommit) {
				if (SGlobal.debugLogEnable) {
					log.debug("commitAct<%d,%s,%s><%s,%s>", act.ninfo.flowId, act.ninfo.instanceId, act.ninfo.nodeId, act.runRet, act.runInfo.toString());
				}
			}
			
			act.beforeCommit();
			Ret commitRet = bweClientApi
					.commitRemoteTask(ninfo.flowId, ninfo.instanceId,
							ninfo.pathID, ninfo.nodeId,
							app.localInfo.getMyIpAddr(),
							AbstractAgent.ver.getAppName(),
							act.updateVarList, null, act.failedVarList);
			act.afterCommit(commitRet);
			Wftool.logActCommitInfo(commitRet, ninfo);
			
			// Returns true only when the engine reports success; an exception from a hook or the
			// commit is logged and yields false.
			return commitRet.isRetSuccess();
		} catch (Exception ex) {
			log.error("commitAct error.", ex);
		}
		return false;
	}

	/**
	 * 
	 * @param ninfo
	 * @return 活动的运行时对象；出错时返回null。
	 */
	protected AbstractAgentRuntimeActivity prepareActivity(NInfo ninfo) {
		errInfo.setLength(0);

		Object actinst = null;
		//一个是归属技能的ID，一个是技能下的函数ID。
		String funcID = ninfo.subjectTemplateId + "."
				+ ninfo.activityId;

		actinst = classPool.getNewInstanceByFuncID(funcID, errInfo);

		if (actinst == null) {
			// 类尚未加载：按本地资源容器中的注册信息加载后再取一次。
			errInfo.setLength(0);

			WfActRegRt actRegRt = app.localResContainer
					.getActivityTemplateByID(
							ninfo.subjectTemplateId,
							ninfo.activityId);
			// Returns null in three cases: the activity is not registered locally, it is still
			// missing after loading its implementation class, or the instance has the wrong type.
			if (actRegRt == null) {
				log.error("WfActReg <%s> not found in localActivityContainer. prepareActivity failed.", funcID);
				return null;
			} else {
				classPool.loadFuncPoolClass(funcID,
						actRegRt.getActReg().getActImplementClass(), errInfo);
				actinst = classPool
						.getNewInstanceByFuncID(funcID, errInfo);
			}
		}

		if (actinst instanceof AbstractAgentRuntimeActivity) {
			return ((AbstractAgentRuntimeActivity) actinst);
		} else if (actinst == null) {
			return null;
		} else {
			log.error(
					"Runtime object <%s> of activity <%s> is not instance of %s. AbstractAgentWorkspace hated. Activity ignored. ",
					actinst, funcID,
					AbstractAgentRuntimeActivity.class
							.getName());
			return null;
		}
	}


	/**
	 * 取得本上下文环境的名字。 显示状态用。
	 * 
	 * @return
	 */
	public abstract String getAgentWorkSpaceName();

	protected abstract AbstractAgentRuntimeSubject prepareSubject(NInfo ninfo);

	protected abstract void onInstanceDestroyed(NInfo origNinfo);
	
	protected abstract void onRuntimePathDestroyed(NInfo path_origNinfo);

	protected abstract void processCancelRunningNode(NInfo recentRunNinfo);
	
	/**
	 * Incremented once per new-node notification, before prepareSubject.
	 */
	final AtomicInteger prepareSubject_pointer = new AtomicInteger(
			0);
	final AtomicInteger prepareActivity_pointer = new AtomicInteger(0);

	/**
	 * @return the threadPool
	 */
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	
	/**
	 * Runs r on the cached pool; the lock is on this workspace.
	 */
	public synchronized void invokeLater(Runnable r){
		threadPool.execute(r);
	}
	
	/**
	 * @return the blogTool
	 */
	public BLogTool getBlogTool() {
		return blogTool;
	}

	private Jaxbtool jaxbtool = null;

	/**
	 * key=活动类名, val=该类活动正在运行的线程数
	 */
	private final Map<String, AtomicInteger> actThreadsCounters = new ConcurrentHashMap<>();

	/**
	 * 等待延迟提交的活动。
	 */
	final Queue<AbstractAgentRuntimeActivity> delayedCommitTask = new ConcurrentLinkedQueue<>();
	
	/**
	 * Created lazily without a lock. If creation fails, this returns null and the next call tries
	 * again.
	 */
	public Jaxbtool getJaxbtool() {
		if (jaxbtool == null) {
			try {
				jaxbtool = Jaxbtool.getJaxbtool(getBLogBeanPackageName());
			} catch (Exception ex) {
				log.error("getJaxbtool failure.", ex);
			}
		}
		return jaxbtool;
	}

	public abstract String getBLogBeanPackageName();

	public void incActThreadCounter(String className) {
		getActThreadsCounter(className).incrementAndGet();
	}

	/**
	 * Creates a counter on demand, so decrementing a name that was never incremented gives -1.
	 */
	public void decActThreadCounter(String className) {
		getActThreadsCounter(className).decrementAndGet();
	}

	/**
	 * Synchronized so two threads cannot each put a separate counter for the same class name.
	 */
	public synchronized AtomicInteger getActThreadsCounter(String className) {
		AtomicInteger counter = actThreadsCounters.get(className);
		if (counter == null) {
			counter = new AtomicInteger(0);
			actThreadsCounters.put(className, counter);
		}
		return counter;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, AtomicInteger> getActThreadsCounters() {
		return actThreadsCounters;
	}

	/**
	 * One "className=count" line per entry; the order depends on ConcurrentHashMap iteration.
	 */
	public String getActThreadCountersInfo() {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, AtomicInteger> e : actThreadsCounters.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue().get()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The watchdog drains this queue about once per second through runDelayedCommitTasks.
	 */
	public void appendCommitTask(AbstractAgentRuntimeActivity act) {
		delayedCommitTask.add(act);
	}

	/**
	 * 逐个尝试延迟提交；未成功且未到期限的重新放回队列。
	 */
	private void runDelayedCommitTasks() {
		// The size snapshot bounds the loop, so an item put back is not retried twice in one
		// round.
		int size_1 = delayedCommitTask.size();
		for (int i = 0; i < size_1; i++) {
			AbstractAgentRuntimeActivity act = delayedCommitTask.poll();
			if (act == null) {
				return;
			}
			// An item is put back only when commitMe_delayMode fails before its deadline. For
			// example, with a deadline 10 s away and failing commits, it gets about ten tries and
			// is then dropped.
			if (!act.commitMe_delayMode() && Timetool.nowTime < act.getDeadline_4_commit_try()) {
				delayedCommitTask.add(act);
			}
		}
	}

	/**
	 * The default does nothing; subclasses override it as needed.
	 */
	public void beforeCommitAct(AbstractAgentRuntimeActivity act) {
		// 子类根据具体情况，实现处理。
	}

}
