/*
 * Keeps the manual-work side of the agent in memory and mirrors each change into database rows
 * through one WfmDAO. Open orders are keyed by serial, and work items are grouped by flow
 * instance. There are three keyed worklists: position waiting, user waiting and user seized. Each
 * work item is placed in one of four scheduling lists by its threadSleep, and each list is handed
 * to its own MWorkThread; removal is queued as a request under that list's lock instead of being
 * deleted directly. The constructor opens the DAO, init seeds the id counters from database
 * maxima, and restoreOnlineMOrders rebuilds orders, items and worklists from stored rows. User
 * calls look an item up across the four lists, delegate to it, and on success write act logs, item
 * snapshots and instance runtime data; the estimate methods walk a flow instance forward to
 * predict the next manual nodes.
 */
package com.dormelio.agent.magent.workpool;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.MorderConst;
import com.dormelio.agent.magent.WfmDAO;
import com.dormelio.agent.magent.mitem.AbstractMWork;
import com.dormelio.agent.magent.mitem.MDelay;
import com.dormelio.agent.magent.mitem.MOrderBean;
import com.dormelio.agent.magent.mitem.MOrderTrail;
import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.agent.magent.org.AuthedPositionData;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.org.MSessionManager;
import com.dormelio.agent.magent.org.OrgManager;
import com.dormelio.agent.magent.po.WfmActLog;
import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.agent.magent.po.WfmPosWaitTask;
import com.dormelio.agent.magent.po.WfmUserSeizedTask;
import com.dormelio.agent.magent.po.WfmUserWaitTask;
import com.dormelio.agent.magent.po.WfmWorkItem;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.WfDom;
import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.cfg.LogSwitch_magent;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.rd.I_RuntimeData;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.dom4j.Element;

/**
 * Serializable, but the manager and thread references are transient, so a deserialized pool has
 * them null until they are set again.
 */
public class MWorkPool implements Serializable, I_RuntimeData {
	private static final long serialVersionUID = 20090527L;
	public transient MAgent app;

	static Log log = LogFactory.getLog();

	public transient MTaskManager taskManager;
	public transient OrgManager orgManager;
	public transient MSessionManager sessionManager;
	/**
	 * Open orders by mserial. appendMOrder and restoreMOrder fill it; closeMOrder and clearMSerial
	 * remove entries.
	 */
	Map<String, MOrderBean> morders = new ConcurrentHashMap<String, MOrderBean>();

	/**
	 * key is posid，value is workItems related to current position.
	 */
	private Map<String, Map<Integer, MWorkItem>> allPositionWaitingWorklistBuffer = new ConcurrentHashMap<String, Map<Integer, MWorkItem>>();

	/**
	 * key is loginid，value is a worklist related to current user.
	 */
	private Map<String, Map<Integer, MWorkItem>> allUserWaitingWorklistBuffer = new ConcurrentHashMap<String, Map<Integer, MWorkItem>>();

	/**
	 * key为loginid, 用户独占的任务缓存
	 */
	private Map<String, Map<Integer, MWorkItem>> allUserSeizedWorklistBuffer = new ConcurrentHashMap<String, Map<Integer, MWorkItem>>();

	/**
	 * instanceid key为实例的工作项缓存
	 */
	public final Map<Integer, Map<Integer, AbstractMWork>> mworksByInst = new ConcurrentHashMap<Integer, Map<Integer, AbstractMWork>>();

	/**
	 * Holds the four scheduling lists (1s, 10s, 1m, 1h) and one remove-request queue for each; the
	 * list object itself is the lock for both.
	 */
	public WorkListBuffer mworkListBuf = new WorkListBuffer();

	/**
	 * Null until createWorkingThreads runs.
	 */
	public transient ArrayList<MWorkThread> threadList;

	/**
	 * Also null until createWorkingThreads runs, so the running-thread counter methods throw
	 * NullPointerException if called before it.
	 */
	public transient Object syncObj4RunningThreads;
	/**
	 * 记录线程池中运行中的线程个数。
	 */
	private transient int runningThreads = 0;

	/**
	 * Reads app and the managers from taskManager, so taskManager must already hold them. Also
	 * takes the shared WfmDAO instance and initialises it.
	 */
	public MWorkPool(MTaskManager taskManager) {
		this.taskManager = taskManager;

		this.app = (MAgent) taskManager.app;
		this.orgManager = taskManager.orgManager;
		this.sessionManager = taskManager.sessionManager;
		this.dao = WfmDAO.getInst();
		this.dao.init();
		assert taskManager != null;
	}

	/**
	 * Must run before any id is issued. If the largest stored work item serial is 41, the next
	 * getNextWorkItemId returns 42; act serials are seeded the same way.
	 */
	public void init() {
		wfmActSerialPointer.set(dao.getMaxActLogSerial());
		workItemSerialPointer.set(dao.getMaxWorkItemSerial());
	}

	/**
	 * For each online order, the stored instance save must exist; otherwise the order is skipped
	 * with a warning. A null list from the DAO abandons the whole restore, and the elapsed time is
	 * logged in whole seconds.
	 */
	public void restoreOnlineMOrders() {
		Ret r = new Ret();
		List<WfmMorder> onlineMOrders = dao.getOnlineMOrders(r);
		if (onlineMOrders != null) {
			log.info("恢复工单开始...." + Timetool.getSysTimeString());
			int totalOrders = onlineMOrders.size();
			int idx = 0;
			long startTime = System.currentTimeMillis();
			for (WfmMorder o : onlineMOrders) {
				idx++;
				log.info("--恢复工单:%d/%d : %s", idx, totalOrders,
						Timetool.getSysTimeString());
				int instid = o.getRootInstId();
				WfInstSave instsave = dao.getInstSave(instid, r);
				if (instsave != null) {
					// The order, its work items and their worklist memberships go into memory
					// before the engine restores the instance and marks it running. The Ret values
					// of both engine calls are overwritten and not checked.
					restoreMOrder(o);
					r = app.bweClientApi.restoreInstance(instsave, false);
					log.info("恢复工单<%s>，流程实例:%d", o.getMserial(), instid);
					r = app.bweClientApi.restoreInstRunning(instid);
				} else {
					log.warn("恢复工单<%s>，但关联的流程实例<%d>未找到，恢复失败！", o.getMserial(),
							instid);
					continue;
				}

			}
			log.info("恢复工单结束：%s 工单总数:%,d  合计耗时:%,ds",
					Timetool.getSysTimeString(), totalOrders,
					(System.currentTimeMillis() - startTime) / 1000);
		} else {
			log.warn("onlineMOrders null : 恢复在线工单被放弃！");
		}
	}

	/**
	 * Atomic so that concurrent callers of getNextWorkItemId each get a distinct id.
	 */
	final AtomicInteger workItemSerialPointer = new AtomicInteger(0);

	public int getNextWorkItemId() {
		return workItemSerialPointer.incrementAndGet();
	}

	final AtomicLong wfmActSerialPointer = new AtomicLong(0);

	public long getNextActSerial() {
		return wfmActSerialPointer.incrementAndGet();
	}

	/**
	 * Only written out by asXml as the rdSaveSerialPointer attribute.
	 */
	public int rdSaveSerialPointer = 0;

	private final WfmDAO dao;

	/**
	 * Each thread is paired with its list, its remove-request queue and an interval matching the
	 * list name: 1000, 10000, 60000 and 3600000.
	 */
	public void createWorkingThreads() {
		// create worker threads for mworkListBuf.mWorkList_XX
		threadList = new ArrayList<MWorkThread>();
		// Created before any thread starts, because the counter methods lock on it.
		syncObj4RunningThreads = new Object();
		MWorkThread t1s = new MWorkThread(mworkListBuf.mWorkList_1s,
				mworkListBuf.removeRequest_WorkList_1s, this, 1000);
		t1s.start();
		threadList.add(t1s);

		MWorkThread t10s = new MWorkThread(mworkListBuf.mWorkList_10s,
				mworkListBuf.removeRequest_WorkList_10s, this, 10000);
		t10s.start();
		threadList.add(t10s);

		MWorkThread t1m = new MWorkThread(mworkListBuf.mWorkList_1m,
				mworkListBuf.removeRequest_WorkList_1m, this, 60000);
		t1m.start();
		threadList.add(t1m);

		MWorkThread t1h = new MWorkThread(mworkListBuf.mWorkList_1h,
				mworkListBuf.removeRequest_WorkList_1h, this, 3600000);
		t1h.start();
		threadList.add(t1h);
	}

	/**
	 * runningThreads is a plain int, so every read and write goes through this same lock.
	 */
	public void incRunningThreads() {
		synchronized (syncObj4RunningThreads) {
			runningThreads++;
			if (SGlobal.debugLogEnable)
				log.debug("current runningThreads is " + runningThreads);
		}
	}

	public void decRunningThreads() {
		synchronized (syncObj4RunningThreads) {
			runningThreads--;
			if (SGlobal.debugLogEnable)
				log.debug("current runningThreads is " + runningThreads);
		}
	}

	public int getRunningThreads() {
		synchronized (syncObj4RunningThreads) {
			return runningThreads;
		}
	}

	/**
	 * These getters return the live maps and not copies; changes made by callers change the pool's
	 * state directly.
	 */
	public Map<String, Map<Integer, MWorkItem>> getAllUserWaitingWorklistBuffer() {
		return allUserWaitingWorklistBuffer;
	}

	public Map<String, Map<Integer, MWorkItem>> getAllUserSeizedWorklistBuffer() {
		return allUserSeizedWorklistBuffer;
	}

	public Map<String, Map<Integer, MWorkItem>> getAllPositionWaitingWorklistBuffer() {
		return allPositionWaitingWorklistBuffer;
	}

	/**
	 * 把workItem加入到岗位缓存
	 * 
	 * @param workitem
	 */
	public void putWorkitemToPositionWorklistBuffer(MWorkItem workitem) {
		// Adds the item under every authorised position and saves one WfmPosWaitTask row per
		// position. The runtime data saver is then told once, with the whole item.
		log.info("putWorkitemToPositionWorklistBuffer:" + workitem);
		for (String pos : workitem.authedPositionData.getPositionList()) {
			Map<Integer, MWorkItem> workList = allPositionWaitingWorklistBuffer
					.get(pos);
			if (workList == null) {
				workList = new ConcurrentHashMap<Integer, MWorkItem>();
				allPositionWaitingWorklistBuffer.put(pos, workList);
			}
			workList.put(workitem.workitemID, workitem);
			WfmPosWaitTask pojo = new WfmPosWaitTask(pos, workitem.workitemID);
			if (SGlobal.traceLogEnable)
				log.debug("savePojo:" + pojo);
			dao.savePojo(pojo);
		}

		taskManager.getRuntimeDataSaver()
				.putWorkitemToPositionWorklistBuffer(workitem);
	}

	/**
	 * Restore-time variant for a single position. With isFromRestore true the row already exists,
	 * so only memory changes; the runtime data saver is never told here.
	 */
	public void putWorkitemToPositionWorklistBuffer(MWorkItem workitem,
			String posid, boolean isFromRestore) {

		Map<Integer, MWorkItem> workList = allPositionWaitingWorklistBuffer
				.get(posid);
		if (workList == null) {
			workList = new ConcurrentHashMap<Integer, MWorkItem>();
			allPositionWaitingWorklistBuffer.put(posid, workList);
		}
		workList.put(workitem.workitemID, workitem);

		if (!isFromRestore)
			dao.savePojo(new WfmPosWaitTask(posid, workitem.workitemID));

	}

	/**
	 * 从缓存中移除workitem，同时发出移除请求
	 * 
	 * @param workitem
	 */
	public void removeWorkitem(AbstractMWork workitem) {
		// The item can sit in any one of the four lists, so an id request is queued in all four.
		// Each request is added under that list's monitor, the same one appendWorkitem2ThreadPool
		// takes, so a re-append and a removal request never interleave.
		if (SGlobal.debugLogEnable)
			log.debug("removeWorkitem: %s", workitem.workitemID);
		// request delete in all lists.
		synchronized (mworkListBuf.mWorkList_1s) {
			mworkListBuf.removeRequest_WorkList_1s.add(workitem.workitemID);
		}
		synchronized (mworkListBuf.mWorkList_10s) {
			mworkListBuf.removeRequest_WorkList_10s.add(workitem.workitemID);
		}
		synchronized (mworkListBuf.mWorkList_1m) {
			mworkListBuf.removeRequest_WorkList_1m.add(workitem.workitemID);
		}
		synchronized (mworkListBuf.mWorkList_1h) {
			mworkListBuf.removeRequest_WorkList_1h.add(workitem.workitemID);
		}

		// The item's own cleanup runs after the requests are queued, and then the runtime data
		// saver is told.
		workitem.onRemove(this);
		taskManager.getRuntimeDataSaver().removeWorkitem(workitem);
	}

	/**
	 * Removes the item from every authorised position's list. The row is deleted even when that
	 * position has no in-memory list.
	 */
	public void removeWorkitemFromPositionWorklistBuffer(MWorkItem workitem) {
		for (String pos : workitem.authedPositionData.getPositionList()) {

			Map<Integer, MWorkItem> posWorkList = allPositionWaitingWorklistBuffer
					.get(pos);

			if (posWorkList != null)
				posWorkList.remove(workitem.workitemID);

			dao.deletePojo(new WfmPosWaitTask(pos, workitem.workitemID));
		}

	}

	/**
	 * 从缓存中移除workitem
	 * 
	 * @param posID
	 * @return 是否成功移除workitem
	 */
	public boolean removeWorkitemFromPositionWorklistBuffer(
			MWorkItem workitem, String posID) {

		// The row is deleted first in every case. The result is true whenever the position has a
		// list, even if the item was not in it.
		dao.deletePojo(new WfmPosWaitTask(posID, workitem.workitemID));

		Map<Integer, MWorkItem> posWorkList = allPositionWaitingWorklistBuffer
				.get(posID);

		if (posWorkList != null) {
			posWorkList.remove(workitem.workitemID);
			return true;
		}
		return false;
	}

	/**
	 * 从缓存中移除workitem
	 * 
	 * @param userID
	 * @return 移除了workitem的岗位id集合
	 */
	public Set<String> removeWorkitemFromPositionWorklistBuffer_ByUserID(
			MWorkItem workitem, String userID) {
		// Walks the user's authorised positions, not the item's. It returns null for an unknown
		// login and an empty set when no position held the item; a row is deleted only where the
		// item was actually removed.
		LoginData loginData = orgManager.getLoginBase().get(userID);
		if (loginData == null)
			return null;

		Set<String> posIDs = new HashSet<String>();

		for (String posID : loginData.authedPositions) {
			Map<Integer, MWorkItem> posWorkList = allPositionWaitingWorklistBuffer
					.get(posID);

			if (posWorkList != null) {
				MWorkItem wi = posWorkList.remove(workitem.workitemID);
				if (wi != null) {
					posIDs.add(posID);
					dao.deletePojo(new WfmPosWaitTask(posID,
							workitem.workitemID));
				}
			}

			// Called for every authorised position of the user, including those that did not hold
			// the item.
			taskManager.getRuntimeDataSaver()
					.removeWorkitemFromPositionWorklistBuffer_ByPosID(workitem,
							posID);
		}

		return posIDs;
	}

	/**
	 * Adds the item to the waiting list of each user named in its position data and saves a
	 * WfmUserWaitTask row per user.
	 */
	public void putWorkitemToUserWaitingWorklistBuffer(MWorkItem workitem) {

		ArrayList<String> includedUserIDs = new ArrayList<String>();
		for (String userid : workitem.authedPositionData.getUserList()) {

			Map<Integer, MWorkItem> userWaitingWorklist = this.allUserWaitingWorklistBuffer
					.get(userid);
			if (userWaitingWorklist == null) {
				userWaitingWorklist = new ConcurrentHashMap<Integer, MWorkItem>();
				this.allUserWaitingWorklistBuffer.put(userid,
						userWaitingWorklist);
			}
			userWaitingWorklist.put(workitem.workitemID, workitem);
			includedUserIDs.add(userid);

			dao.savePojo(new WfmUserWaitTask(userid, workitem.workitemID));
		}
		// The saver gets the list of users; it is skipped when the item names no users.
		if (includedUserIDs.size() != 0)
			taskManager.getRuntimeDataSaver()
					.putWorkitemToUserWaitingWorklistBuffer(workitem,
							includedUserIDs);

	}

	/**
	 * Refuses users who are not in the item's position data: it logs an error and changes nothing.
	 * Otherwise it does the same as the bulk variant for one user.
	 */
	public void putWorkitemToUserWaitingWorklistBuffer_1(MWorkItem workitem,
			String userid) {
		if (!workitem.authedPositionData.containsUserID(userid)) {
			log.error(
					"putWorkitemToUserWaitingWorklistBuffer_1(%s,%s) err: containsUserID is false.",
					workitem, userid);
			return;
		}

		ArrayList<String> includedUserIDs = new ArrayList<String>();

		Map<Integer, MWorkItem> userWaitingWorklist = this.allUserWaitingWorklistBuffer
				.get(userid);
		if (userWaitingWorklist == null) {
			userWaitingWorklist = new ConcurrentHashMap<Integer, MWorkItem>();
			this.allUserWaitingWorklistBuffer.put(userid, userWaitingWorklist);
		}
		userWaitingWorklist.put(workitem.workitemID, workitem);
		includedUserIDs.add(userid);

		dao.savePojo(new WfmUserWaitTask(userid, workitem.workitemID));

		if (includedUserIDs.size() != 0)
			taskManager.getRuntimeDataSaver()
					.putWorkitemToUserWaitingWorklistBuffer(workitem,
							includedUserIDs);

	}

	/**
	 * Used by restoreMItemUserStates. It always saves the WfmUserWaitTask row and never tells the
	 * runtime data saver.
	 */
	public void putWorkitemToUserWaitingWorklistBuffer(MWorkItem workitem,
			String userid) {
		{

			Map<Integer, MWorkItem> userWaitingWorklist = this.allUserWaitingWorklistBuffer
					.get(userid);
			if (userWaitingWorklist == null) {
				userWaitingWorklist = new ConcurrentHashMap<Integer, MWorkItem>();
				this.allUserWaitingWorklistBuffer.put(userid,
						userWaitingWorklist);
			}
			userWaitingWorklist.put(workitem.workitemID, workitem);

			dao.savePojo(new WfmUserWaitTask(userid, workitem.workitemID));
		}

	}

	/**
	 * A row is deleted only for users who have an in-memory waiting list.
	 */
	public void removeWorkitemFromUserWaitingWorklistBuffer(MWorkItem workitem) {
		for (String userid : workitem.authedPositionData.getUserList()) {
			Map<Integer, MWorkItem> userWaitingWorklist = allUserWaitingWorklistBuffer
					.get(userid);

			if (userWaitingWorklist != null) {
				userWaitingWorklist.remove(workitem.workitemID);

				dao.deletePojo(new WfmUserWaitTask(userid, workitem.workitemID));
			}
		}

	}

	/**
	 * Returns true only when the item was in the user's list. The row delete and the saver call
	 * happen whenever the list exists.
	 */
	public boolean removeWorkitemFromUserWaitingWorklistBuffer(
			MWorkItem workitem, String userID) {

		{
			Map<Integer, MWorkItem> userWaitingWorklist = allUserWaitingWorklistBuffer
					.get(userID);

			if (userWaitingWorklist != null) {
				MWorkItem wi = userWaitingWorklist.remove(workitem.workitemID);
				dao.deletePojo(new WfmUserWaitTask(userID, workitem.workitemID));
				taskManager.getRuntimeDataSaver()
						.removeWorkitemFromUserWaitingWorklistBuffer(workitem,
								userID);
				return wi == null ? false : true;
			}

			return false;
		}

	}

	/**
	 * A null or empty user id is ignored. Restore passes saveToDB false because the row was just
	 * read from the database.
	 */
	public void putWorkitemToUserSeizedWorklistBuffer(MWorkItem workitem,
			String userid, boolean saveToDB) {

		if (userid == null || userid.isEmpty())
			return;

		{
			Map<Integer, MWorkItem> userSeizedWorklist = allUserSeizedWorklistBuffer
					.get(userid);

			if (userSeizedWorklist == null) {
				userSeizedWorklist = new ConcurrentHashMap<Integer, MWorkItem>();
				allUserSeizedWorklistBuffer.put(userid, userSeizedWorklist);
			}

			userSeizedWorklist.put(workitem.workitemID, workitem);

			if (saveToDB)
				dao.savePojo(new WfmUserSeizedTask(userid, workitem.workitemID));
		}

	}

	/**
	 * The row is deleted before memory is checked. True means the user had a seized list, not that
	 * it held the item.
	 */
	public boolean removeWorkitemFromUserSeizedWorklistBuffer(
			MWorkItem workitem, String userID) {

		dao.deletePojo(new WfmUserSeizedTask(userID, workitem.workitemID));

		Map<Integer, MWorkItem> userSeizedWorklist = allUserSeizedWorklistBuffer
				.get(userID);

		if (userSeizedWorklist != null) {
			userSeizedWorklist.remove(workitem.workitemID);

			taskManager.getRuntimeDataSaver()
					.removeWorkitemFromUserSeizedWorklistBuffer(workitem,
							userID);

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Clears the item from every user's seized list, then deletes all its seized rows with one HQL
	 * statement. Always returns true.
	 */
	public boolean removeWorkitemFromUserSeizedWorklistBuffer(MWorkItem workitem) {

		for (Map userSeizedWorklist : allUserSeizedWorklistBuffer.values()) {
			userSeizedWorklist.remove(workitem.workitemID);
		}
		dao.hqlExec(String.format("delete from %s t where t.workitemId=%d",
				WfmUserSeizedTask.class.getName(), workitem.workitemID));

		return true;
	}

	/**
	 * Picks the list by threadSleep: up to 10 goes to 1s, up to 60 to 10s, up to 3600 to 1m, and
	 * anything larger to 1h. For example, 30 lands in 10s, 61 in 1m and 3601 in 1h. Any pending
	 * remove request for the same id in that list is cleared first, so a stale request cannot drop
	 * the item just added.
	 */
	private void appendWorkitem2ThreadPool(AbstractMWork workitem) {
		if (workitem.threadSleep <= 10) { // should run in 1s thread
			synchronized (mworkListBuf.mWorkList_1s) {
				mworkListBuf.removeRequest_WorkList_1s
						.remove(workitem.workitemID);
				mworkListBuf.mWorkList_1s.put(workitem.workitemID, workitem);
			}
		} else if (workitem.threadSleep <= 60) { // should run in 10s thread
			synchronized (mworkListBuf.mWorkList_10s) {
				mworkListBuf.removeRequest_WorkList_10s
						.remove(workitem.workitemID);
				mworkListBuf.mWorkList_10s.put(workitem.workitemID, workitem);
			}
		} else if (workitem.threadSleep <= 3600) { // should run in 1m thread
			synchronized (mworkListBuf.mWorkList_1m) {
				mworkListBuf.removeRequest_WorkList_1m
						.remove(workitem.workitemID);
				mworkListBuf.mWorkList_1m.put(workitem.workitemID, workitem);
			}
		} else { // should run in 1h thread
			synchronized (mworkListBuf.mWorkList_1h) {
				mworkListBuf.removeRequest_WorkList_1h
						.remove(workitem.workitemID);
				mworkListBuf.mWorkList_1h.put(workitem.workitemID, workitem);
			}
		}

	}

	/**
	 * 追加新的工作项进入工作队列
	 * 
	 * @param item
	 */
	public void appendNewWorkItem(AbstractMWork item) {

		// Order matters. The item is scheduled and initialised before it is serialised, so the
		// stored snapshot includes whatever onInit set.
		appendWorkitem2ThreadPool(item);

		item.onInit(this);

		addToWorkitemByInstBuffer(item);

		// The row holds the serialised item with arrival time and status; seize time, finish time
		// and committer are still empty.
		byte[] serialBytes = Serialtool.pushObject(item);
		WfmWorkItem itemPojo = new WfmWorkItem(item.workitemID,
				item.ninfo.instanceId, item.mserial, 0,
				item.workTimeStatus.taskArriveTime, null, null, "",
				item.maxWorkTimeLen, item.dutyCode, item.getStatus().toString(),
				"", "", serialBytes, Timetool.getSysTimestamp(), item.flowName,
				item.ninfo.nodeName);
		dao.savePojo(itemPojo);

		// Every new item gets an Arrive act log with a fresh act serial.
		WfmActLog alog = new WfmActLog(getNextActSerial(), item.mserial,
				item.workitemID, MorderConst.MOrderActType.Arrive.toString(),
				Timetool.getSysTimestamp(), "", "", "");
		dao.savePojo(alog);

		/************** 保存流程实例运行时数据 */
		String saverId = "magent";
		String saverPos = item.ninfo.nodeName;
		// The instance's runtime data is saved under the saver id "magent" and the item's node
		// name; the other state-changing calls here do the same.
		MAgent.getApp().bweClientApi.saveInstanceRuntimeData(
				item.ninfo.instanceId, saverId, saverPos);
	}

	/**
	 * 恢复工作项进入内存
	 * 
	 * @param workitem
	 */
	public void appendRestoredWorkItem(AbstractMWork workitem) {
		// do not call onInit in restoring
		appendWorkitem2ThreadPool(workitem);
		// Restored items get onRestoreInit instead of onInit. Nothing is written to the database
		// or the act log here.
		workitem.onRestoreInit(this);
		addToWorkitemByInstBuffer(workitem);
	}

	/**
	 * 获得用户待执行的工作项
	 * 
	 * @param loginID
	 * @param filter
	 *            暂时不支持任何过滤
	 * @return
	 */
	public Map<Integer, MWorkItem> queryWorkListByLogin(String loginID,
			String filter) {
		// Returns null for an unknown login. Position items are included only when the item skips
		// the department check or lists the user's department; the filtered ids are gathered only
		// when logOrgDetail is on, though the count is always kept.
		LoginData loginData = orgManager.getLoginBase().get(loginID);
		if (loginData == null)
			return null;

		// Insertion order is kept: position items in the order of authedPositions, then direct
		// user items. An id found under two positions appears once.
		Map<Integer, MWorkItem> myWorklist = new LinkedHashMap<Integer, MWorkItem>();

		StringBuilder sb = new StringBuilder(String.format("用户<%s>:因岗位关系被滤掉的任务: ",
				loginID));
		int maskedCount = 0;
		for (String posID : loginData.authedPositions) {
			Map<Integer, MWorkItem> posWorklist = queryWaitingWorkListByPosition(posID);
			if (posWorklist != null) {
				for (MWorkItem mi : posWorklist.values()) {
					if (mi.isDepReqSkipped()
							|| mi.containsDepartId(orgManager
									.getUserDepartId(loginData.loginID))) {
						// 不要求部门, 或用户所属部门在授权部门列表中
						myWorklist.put(mi.workitemID, mi);
					} else {// 所属部门不一致, 任务被滤掉
						if (LogSwitch_magent.logOrgDetail) {
							sb.append(mi.workitemID).append(',');
						}

						maskedCount++;
					}
				}
			}
		}
		if (LogSwitch_magent.logOrgDetail) {
			log.debug(sb.toString() + "合计" + maskedCount + "个");
		}

		// Direct user waiting items are added last and replace any position entry with the same
		// id.
		Map<Integer, MWorkItem> m = allUserWaitingWorklistBuffer.get(loginID);
		if (m != null)
			myWorklist.putAll(m);
		return myWorklist;
	}

	/**
	 * 获得用户已独占的工作项
	 * 
	 * @param loginID
	 */
	public LinkedHashMap<Integer, MWorkItem> querySeizedWorkListByLogin(
			String loginID, String filter) {
		// Returns a fresh copy of the user's seized items. It returns null for a login unknown to
		// orgManager, even if seized entries exist for it.
		LoginData loginData = orgManager.getLoginBase().get(loginID);
		if (loginData == null)
			return null;

		LinkedHashMap<Integer, MWorkItem> myWorklist = new LinkedHashMap<Integer, MWorkItem>();

		Map<Integer, MWorkItem> m = allUserSeizedWorklistBuffer.get(loginID);
		if (m != null)
			myWorklist.putAll(m);
		return myWorklist;
	}

	/**
	 * 查询岗位下待执行的工作项
	 * 
	 * @param positionID
	 * @return
	 */
	public Map<Integer, MWorkItem> queryWaitingWorkListByPosition(
			String positionID) {
		// Returns the live map, or null when the position has never held an item.
		return allPositionWaitingWorklistBuffer.get(positionID);
	}

	/**
	 * The cast throws ClassCastException if the id maps to a work of another kind.
	 */
	private MDelay findtMDelayFromList(Map<Integer, AbstractMWork> workList_x,
			int workitemID) {
		synchronized (workList_x) {
			return (MDelay) workList_x.get(workitemID);
		}
	}

	private MWorkItem findtMWorkItemFromList(
			Map<Integer, AbstractMWork> workList_x, int workitemID) {
		synchronized (workList_x) {
			return (MWorkItem) workList_x.get(workitemID);
		}
	}

	/**
	 * 根据工作项id查询workitem.
	 * 
	 * @param workitemID
	 * @return
	 */
	public MWorkItem findWorkitem(int workitemID) {
		// Searches 1s, 10s, 1m and 1h in that order and returns the first hit. Each lookup locks
		// its list and casts to MWorkItem, so an id held by a non-MWorkItem throws
		// ClassCastException.
		MWorkItem wi = null;
		wi = findtMWorkItemFromList(mworkListBuf.mWorkList_1s, workitemID);
		if (wi != null)
			return wi;

		wi = findtMWorkItemFromList(mworkListBuf.mWorkList_10s, workitemID);
		if (wi != null)
			return wi;

		wi = findtMWorkItemFromList(mworkListBuf.mWorkList_1m, workitemID);
		if (wi != null)
			return wi;

		wi = findtMWorkItemFromList(mworkListBuf.mWorkList_1h, workitemID);
		if (wi != null)
			return wi;

		return null;
	}

	/**
	 * The item itself decides whether the seize succeeds; on failure its Ret is returned and
	 * nothing is stored.
	 */
	public Ret seizeWorkItem(String loginID, int workItemID,
			List<String> requestVarList, WfProperties responseVarList,
			ArrayList failedVarList) {
		MWorkItem item = findWorkitem(workItemID);
		if (item == null)
			return Ret.getFailureRet("workitem " + workItemID + " not found.");

		Ret r = item.seizeMe(loginID,requestVarList, responseVarList, failedVarList);

		// On success the item is added to the user's seized list with a row and a Seize act log is
		// written. The row is then updated with the seize time and the login.
		if (r.isRetSuccess()) {
			putWorkitemToUserSeizedWorklistBuffer(item, loginID, true);
			WfmActLog alog = new WfmActLog(getNextActSerial(), item.mserial,
					workItemID, MorderConst.MOrderActType.Seize.toString(),
					Timetool.getSysTimestamp(), loginID, "", "");

			dao.savePojo(alog);
			byte[] serialBytes = Serialtool.pushObject(item);
			WfmWorkItem itemPojo = new WfmWorkItem(item.workitemID,
					item.ninfo.instanceId, item.mserial, 0,
					item.workTimeStatus.taskArriveTime,
					item.workTimeStatus.seizeTime, null, loginID,
					item.maxWorkTimeLen, item.dutyCode,
					item.getStatus().toString(), "", "", serialBytes,
					Timetool.getSysTimestamp(), item.flowName,
					item.ninfo.nodeName);
			dao.updatePojo(itemPojo);

			/************** 保存流程实例运行时数据 */
			String saverId = "magent";
			String saverPos = item.ninfo.nodeName;
			MAgent.getApp().bweClientApi.saveInstanceRuntimeData(
					item.ninfo.instanceId, saverId, saverPos);
		}

		return r;
	}

	/**
	 * errInfo collects the reason for a false result, including the not-found case.
	 */
	public boolean completeMe_SingleUser(String loginID, int workItemID,
			String runRet, String runInfo, WfProperties updateVarList,
			ArrayList failedVarList, StringBuffer errInfo) {
		MWorkItem item = findWorkitem(workItemID);
		if (item == null) {
			errInfo.append("workitem " + workItemID + " not found.");
			return false;
		}
		boolean r = item.completeMe_SingleUser(loginID, runRet, runInfo,
				updateVarList, failedVarList, errInfo);

		// Only on success is the item removed from the user's seized list and its commit row and
		// act log written.
		if (r) {
			removeWorkitemFromUserSeizedWorklistBuffer(item, loginID);

			saveCommittedWorkItem(item, loginID);

			/************** 保存流程实例运行时数据 */
			String saverId = "magent";
			String saverPos = item.ninfo.nodeName;
			MAgent.getApp().bweClientApi.saveInstanceRuntimeData(
					item.ninfo.instanceId, saverId, saverPos);
		}

		return r;
	}

	/**
	 * Writes the Commit act-log of the item and closes its row: its state, finish time and
	 * committer (empty for a time-out).
	 */
	public void saveCommittedWorkItem(MWorkItem item, String loginID) {
		// save workItem to db.
		WfmActLog alog = new WfmActLog(getNextActSerial(), item.mserial,
				item.workitemID, MorderConst.MOrderActType.Commit.toString(),
				Timetool.getSysTimestamp(), loginID, "", "");

		dao.savePojo(alog);

		byte[] serialBytes = Serialtool.pushObject(item);
		WfmWorkItem itemPojo = new WfmWorkItem(item.workitemID,
				item.ninfo.instanceId, item.mserial, 0,
				item.workTimeStatus.taskArriveTime,
				item.workTimeStatus.seizeTime, Timetool.getSysTimestamp(),
				loginID, item.maxWorkTimeLen, item.dutyCode,
				item.getStatus().toString(), "", "", serialBytes,
				Timetool.getSysTimestamp(), item.flowName,
				item.ninfo.nodeName);
		dao.updatePojo(itemPojo);
	}

	/**
	 * Writes only an RD root element carrying rdSaveSerialPointer; no worklist or item data goes
	 * into the XML.
	 */
	@Override
	public String asXml() {
		WfDom dom = new WfDom();
		dom.createNewDocument();
		Element root = dom.getDocument().addElement("RD");

		root.addAttribute("rdSaveSerialPointer",
				Integer.toString(rdSaveSerialPointer));

		return dom.asXML(false);
	}

	private void restoreWorkListBuffer_Fromelem(Element elem,
			Map<String, Map<Integer, MWorkItem>> workListBuffer, String bufName) {
		{
			Element elem_positionWaitingWorklistBuffer = elem.element(bufName);
			for (Iterator it = elem_positionWaitingWorklistBuffer
					.elementIterator(); it.hasNext();) {
				Element elem_posBuf = (Element) it.next();
				ConcurrentHashMap v = new ConcurrentHashMap<>();

				workListBuffer.put(elem_posBuf.attributeValue("key"), v);

				Iterator it01 = elem_posBuf.elementIterator();
				while (it01.hasNext()) {
					Element e = (Element) it01.next();
					v.put(e.attributeValue("workitemID"),
							e.attributeValue("workitemID"));
				}
			}
		}
	}

	@Override
	public boolean fromXml(String xml) {
		// not support when load.
		return true;
	}

	/**
	 * The instance's group is removed from mworksByInst before its items are queued for removal.
	 * An instance with no items does nothing.
	 */
	public void onInstanceDestroyed(NInfo ninfo) {

		Map<Integer, AbstractMWork> mworks = mworksByInst
				.remove(ninfo.instanceId);

		if (mworks == null)
			return;
		for (AbstractMWork w : mworks.values()) {
			removeWorkitem(w);
			if (SGlobal.debugLogEnable)
				log.debug("workitem <%s> is removed by instance destroyed.",
						w.workitemID);
		}

	}

	/**
	 * Creates the instance's group on first use; a later item with the same id replaces the
	 * earlier one.
	 */
	private void addToWorkitemByInstBuffer(AbstractMWork item) {
		Map<Integer, AbstractMWork> mworks = mworksByInst
				.get(item.ninfo.instanceId);

		if (mworks == null) {
			mworks = new ConcurrentHashMap<Integer, AbstractMWork>();
			mworksByInst.put(item.ninfo.instanceId, mworks);
		}

		mworks.put(item.workitemID, item);
	}

	/**
	 * Does nothing when the instance has no group.
	 */
	private void removeFromWorkitemByInstBuffer(AbstractMWork workitem) {
		Map<Integer, AbstractMWork> mworks = mworksByInst
				.get(workitem.ninfo.instanceId);

		if (mworks == null)
			return;

		mworks.remove(workitem.workitemID);
	}

	/**
	 * Unlike onInstanceDestroyed, the instance's group stays in mworksByInst.
	 */
	public void onRuntimePathDestroyed(NInfo ninfo) {

		Map<Integer, AbstractMWork> mworks = mworksByInst.get(ninfo.instanceId);
		if (mworks == null)
			return;

		// Only items on the destroyed path are removed; for example, pathID 3 leaves items on
		// paths 1 and 2 untouched.
		for (AbstractMWork w : mworks.values()) {
			if (w.ninfo.pathID == ninfo.pathID) {
				removeWorkitem(w);
				if (SGlobal.debugLogEnable)
					log.debug(
							"workitem <%s> is removed by runtime path destroyed.",
							w.workitemID);
			}
		}
	}

	/**
	 * kill a workItem
	 * 
	 * @param workItemID
	 * @return
	 */
	public Ret killWorkItem(String loginID, int workItemID) {

		MWorkItem w = findWorkitem(workItemID);
		if (w == null)
			return Ret.getFailureRet("workitem " + workItemID + " not found.");

		// Only removeWorkitem runs here; no act log or row update is written by this method.
		removeWorkitem(w);
		if (SGlobal.debugLogEnable)
			log.debug("workitem <%s> is killed.", workItemID);
		return Ret.getSuccessRet();
	}

	/**
	 * 取得日志bean
	 * 
	 * @param workItemID
	 * @return
	 */
	public I_BlogBean getLogBean(String loginID, int workItemID) {

		// Returns null when the id is in none of the four lists.
		MWorkItem w = findWorkitem(workItemID);
		if (w == null)
			return null;

		return w.getLogBean();
	}

	/**
	 * Returns null for an order that is not open in memory.
	 */
	public MOrderBean getMOrderBean(String mserial) {
		return morders.get(mserial);
	}

	/**
	 * Synchronized on the pool, like closeMOrder, so the duplicate check and the put do not
	 * interleave with another append or close. A serial already in memory or already in the
	 * database makes it throw MWorkException.
	 */
	public synchronized Ret appendMOrder(MOrderBean o, NInfo ninfo)
			throws MWorkException {
		String mserial = o.getPojo().getMserial();
		assert (mserial != null);
		if (morders.containsKey(mserial)) {
			throw new MWorkException("Duplicate PK:" + mserial);
		}

		boolean b = dao.checkWhetherMSerialExist(mserial);
		if (b)
			throw new MWorkException("MSerial already exist in db:" + mserial);

		// Sub-rows left under this serial are cleared before the order row is saved.
		dao.clearMSerialSubPojos(mserial);

		// If the save fails, the failing Ret is returned and memory, the act log and the engine
		// are left untouched.
		Ret r = saveMOrderInitial(o);
		if (r.isRetSuccess()) {
			morders.put(mserial, o);

			// The Create act log uses item id 0 because it concerns the order and not a work item.
			WfmActLog alog = new WfmActLog(getNextActSerial(), o.getPojo()
					.getMserial(), 0, MorderConst.MOrderActType.Create.toString(),
					Timetool.getSysTimestamp(), o.getPojo()
							.getCreatorLoginId(), "", "");
			dao.savePojo(alog);

			/************** 注册实例保存请求 */
			MAgent.getApp().bweClientApi.regInstRuntimeSaverReq(
					ninfo.instanceId, o.getInstSaverReqID());
			/************** 保存流程实例运行时数据 */
			String saverId = "magent";
			String saverPos = ninfo.nodeName;
			MAgent.getApp().bweClientApi.saveInstanceRuntimeData(
					ninfo.instanceId, saverId, saverPos);
		}

		return r;
	}

	/**
	 * Returns null when the order was not in memory. The database close, the Close act log and the
	 * runtime data save still happen in that case.
	 */
	public synchronized MOrderBean closeMOrder(String mserial, NInfo ninfo) {
		assert (mserial != null);

		/**
		 * 更新数据库状态
		 */
		dao.closeMOrder(mserial);
		MOrderBean obean = morders.remove(mserial);

		WfmActLog alog = new WfmActLog(getNextActSerial(), mserial, 0,
				MorderConst.MOrderActType.Close.toString(), Timetool.getSysTimestamp(), "",
				"", "");
		dao.savePojo(alog);

		/************** 保存流程实例运行时数据 */
		String saverId = "magent";
		String saverPos = ninfo.nodeName;
		MAgent.getApp().bweClientApi.saveInstanceRuntimeData(
				ninfo.instanceId, saverId, saverPos);

		// The saver request id comes from the bean, so it is removed only when the bean was found.
		if (obean != null)
			/************** 移除实例保存请求 */
			MAgent.getApp().bweClientApi.removeInstRuntimeSaverReq(
					ninfo.instanceId, obean.getInstSaverReqID());

		return obean;
	}

	/**
	 * api to user<br>
	 * 独占模式下的释放工作项<br>
	 * 自身工作项独占处理人
	 * 
	 * @param loginID
	 * @param workItemID
	 */
	public Ret unseizeWorkItem_SingleUser(String loginID, int workItemID) {
		// On success only the seized list changes; no act log or row update is written here.
		MWorkItem workitem = findWorkitem(workItemID);
		if (workitem == null)
			return Ret.getFailureRet("workitem " + workItemID + " not found.");

		Ret r = workitem.unseizeMe(loginID);

		if (r.isRetSuccess()) {
			removeWorkitemFromUserSeizedWorklistBuffer(workitem, loginID);
		}

		return r;
	}

	/**
	 * The bean is serialised into its own pojo before the save; restoreMOrder later reads this
	 * snapshot back for the root NInfo.
	 */
	private Ret saveMOrderInitial(MOrderBean o) {

		/**
		 * 保存到 objSerial, 作为持久化对象
		 */
		o.getPojo().setObjSerial(Serialtool.pushObject(o));

		Ret r = dao.savePojo(o.getPojo());
		return r;
	}

	public WfmDAO getDao() {
		return dao;
	}

	/**
	 * Builds a fresh bean from the row and takes the root NInfo from the stored snapshot. Without
	 * a snapshot it builds an NInfo from the row's flow id.
	 */
	private MOrderBean restoreMOrder(WfmMorder o) {
		MOrderBean orderBean = new MOrderBean(o);
		MOrderBean old = (MOrderBean) Serialtool.popObject(o.getObjSerial());
		if (old != null)
			orderBean.setRootNInfo(old.getRootNInfo());
		else
			orderBean.setRootNInfo(new NInfo(12, o.getFlowId(), "", 0, 0, 0,
					null, "", 0, null, null));
		morders.put(o.getMserial(), orderBean);

		WfmActLog alog = new WfmActLog(getNextActSerial(), o.getMserial(), 0,
				MorderConst.MOrderActType.Restore.toString(), Timetool.getSysTimestamp(), o
						.getCreatorLoginId(), "", "");

		// The Restore act log goes through addPo with PoUpdateAction.Save instead of savePojo.
		dao.addPo(PoUpdateAction.Save, alog);

		// Work items are restored only after the order is in morders.
		restoreMItems(orderBean);

		return orderBean;
	}

	/**
	 * 恢复已经处于运行态的对象
	 * 
	 * @param orderBean
	 */
	private void restoreMItems(MOrderBean orderBean) {
		// A null list means the query failed, and the Ret info is logged. An empty list is also
		// logged as an error, and the order stays restored without items.
		Ret r = new Ret();
		List<WfmWorkItem> l = dao.getOnlineMItems(orderBean.getPojo()
				.getMserial(), r);
		if (l == null) {
			log.error("恢复工单<%s>的工作项，查询失败，恢复放弃：%s", orderBean.getPojo()
					.getMserial(), r.getInfo());
			return;
		}
		if (l.isEmpty()) {
			log.error("恢复工单<%s>的工作项，但没有查到可恢复的工作项.", orderBean.getPojo()
					.getMserial());
			return;
		}

		for (WfmWorkItem w : l) {
			log.debug("恢复工作项:<%s>.<%d>....", orderBean.getPojo().getMserial(),
					w.getMworkItemId());

			// Each row's stored object is deserialised as an MWorkItem, scheduled and grouped, and
			// then given its worklist memberships back.
			MWorkItem workitem = (MWorkItem) Serialtool.popObject(w
					.getMitemObj());
			appendRestoredWorkItem(workitem);

			restoreMItemUserStates(workitem);

			WfmActLog alog = new WfmActLog(getNextActSerial(), orderBean
					.getPojo().getMserial(), w.getMworkItemId(),
					MorderConst.MOrderActType.Restore.toString(),
					Timetool.getSysTimestamp(), "", "", "");
			dao.addPo(PoUpdateAction.Save, alog);

		}

	}

	/**
	 * Rebuilds position, user-waiting and user-seized memberships from their rows. The asserts
	 * only run with assertions enabled; otherwise a null list throws in the loop.
	 */
	private void restoreMItemUserStates(MWorkItem workitem) {

		Ret ret = new Ret();
		List<WfmPosWaitTask> list01 = dao.getPosWaitTasks(workitem, ret);
		assert (list01 != null);
		for (WfmPosWaitTask t : list01) {
			putWorkitemToPositionWorklistBuffer(workitem, t.getPosId(), true);
		}

		List<WfmUserWaitTask> list02 = dao.getUserWaitTasks(workitem, ret);
		assert (list02 != null);
		for (WfmUserWaitTask t : list02) {
			// This variant saves the user-wait row again, while the position and seized restores
			// skip the database write.
			putWorkitemToUserWaitingWorklistBuffer(workitem, t.getLoginId());
		}

		List<WfmUserSeizedTask> list03 = dao.getUserSeizedTasks(workitem, ret);
		assert (list03 != null);
		for (WfmUserSeizedTask t : list03) {
			putWorkitemToUserSeizedWorklistBuffer(workitem, t.getLoginId(),
					false);
		}
	}

	/**
	 * Per-prefix serial counters, created on first use by getNextMSerial and seeded from the
	 * database.
	 */
	final Map<String, AtomicLong> mserialPointers = new ConcurrentHashMap<String, AtomicLong>();

	/**
	 * Returns the next free serial for a prefix, zero-padded to digitTextLen digits. The first
	 * call for a prefix seeds its counter from the digits after the prefix of the largest serial stored in the
	 * database, or from 0 if none is stored. For example, prefix "WO" with length 6 and a stored
	 * max whose digits are 000123 gives "WO000124" first. A number wider than the padding is
	 * printed in full and not cut. Each candidate that already exists in the database is skipped,
	 * for at most 99999 tries, and the pointer stays advanced past every tried value.
	 */
	public SRDU getNextMSerial(String prefix, int digitTextLen) {
		SRDU rdu = new SRDU();
		AtomicLong p = mserialPointers.get(prefix);
		if (p == null) {
			String s = dao.getMaxSerial(prefix, rdu);
			if (s == null || s.isEmpty())
				p = new AtomicLong(0);
			else
				p = new AtomicLong(Numtool.parseLong(
						Stringtool.keepOnlyDigit(s.substring(prefix.length()), true), 0l));
			mserialPointers.put(prefix, p);
		}

		int maxTryTimes = 99999;
		for (int i = 0; i < maxTryTimes; i++) {
			long newSerial = p.incrementAndGet();
			String newMSerial = String.format("%s%0" + digitTextLen + "d",
					prefix, newSerial);
			if (!dao.checkWhetherMSerialExist(newMSerial)) {
				rdu.setRetObject(newMSerial);
				rdu.setSuccess("");
				return rdu;
			}
		}
		return SRDU.getFailureRDU("find usable mserial failure. maxTryTimes="
				+ maxTryTimes);
	}

	/**
	 * Always reports success and wraps whatever set the DAO returns.
	 */
	public SRDU wmQueryMOrders_CreatedByMe(LoginData loginData,
			boolean activeInclude, boolean historyInclude, String startTime,
			String endTime) {
		Set<String> mserials = dao.queryMSerialsByLoginid(loginData.loginID,
				activeInclude, historyInclude, startTime, endTime);
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(mserials);
		return rdu;
	}

	/**
	 * The rdu goes to the DAO, which may mark it; the result map is set on it in any case.
	 */
	public SRDU wmQueryMyFinshedWorkList(LoginData loginData,
			String flowNamePattern, String startTime, String endTime) {
		SRDU rdu = SRDU.getSuccessRDU();
		Map<Integer, WfmWorkItem> works = dao.wmQueryMyFinshedWorkList(
				loginData.loginID, flowNamePattern, startTime, endTime, rdu);
		rdu.setRetObject(works);
		return rdu;
	}

	/**
	 * Same pattern: the DAO may set failure on the rdu, and the trail is attached regardless.
	 */
	public SRDU wmGetMOrderTrail(String mserial) {
		SRDU rdu = SRDU.getSuccessRDU();
		MOrderTrail trail = dao.wmGetMOrderTrail(mserial, rdu);
		rdu.setRetObject(trail);
		return rdu;
	}

	/**
	 * Reports success even when the DAO returns null.
	 */
	public SRDU wmGetMOrderDetail(String mserial) {
		WfmMorder o = dao.wmGetMOrderDetail(mserial);
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(o);
		return rdu;
	}

	/**
	 * The item's Ret is returned unchanged.
	 */
	public Ret changeWorkItemAuthStr(int workItemID, String authStr,
			String orgStr) {
		MWorkItem item = findWorkitem(workItemID);
		if (item == null)
			return Ret.getFailureRet("workitem " + workItemID + " not found.");

		Ret r = item.changeWorkItemAuthStr(workItemID, authStr, orgStr);

		if (r.isRetSuccess()) {
		}

		return r;
	}

	/**
	 * The item's Ret is returned unchanged.
	 */
	public Ret deliverWorkItemToUser(int workItemID, String userIds) {
		MWorkItem item = findWorkitem(workItemID);
		if (item == null)
			return Ret.getFailureRet("workitem " + workItemID + " not found.");
		Ret r = item.deliverWorkItemToUser(workItemID, userIds);

		return r;
	}

	/**
	 * A Running or Finished item is refused unless includeSeizedTask is true. Every other status
	 * falls through to the jump.
	 */
	public Ret abortWorkItemAndJumpToNode(int workItemID, String destNodeName,
			boolean includeSeizedTask, String newAuthStr, String newOrgStr) {
		MWorkItem item = findWorkitem(workItemID);
		if (item == null)
			return Ret.getFailureRet("workitem " + workItemID + " not found.");

		switch (item.getStatus()) {
		case Running:
		case Finished:
			if (!includeSeizedTask)
				return Ret
						.getFailureRet(
								"item<%d> state:%s, abortWorkItemAndJumpToNode refused by includeSeizedTask value.",
								workItemID, item.getStatus());
		default:
			break;
		}

		// 先销毁节点,可以立即显示移走工作.
		removeWorkitem(item);

		// 在库中标记工作项取消
		dao.setMWorkCancel(item);

		// 更新目标节点的授权变量
		if (newAuthStr != null && !newAuthStr.isEmpty()) {
			// The auth variables are written only when newAuthStr is non-empty. For destNodeName
			// N2 they are N2.authList and N2.organization, with a null org string written as
			// empty.
			app.bweClientApi.updateFlowVar(item.ninfo.instanceId, destNodeName
					+ '.' + "authList", newAuthStr);
			app.bweClientApi.updateFlowVar(item.ninfo.instanceId, destNodeName
					+ '.' + "organization", newOrgStr==null?"":newOrgStr);
		}

		// 再转移到目标节点
		Ret r = app.bweClientApi.cancelAndJumptoNode(item.ninfo.flowId,
				item.ninfo.instanceId, item.ninfo.pathID, destNodeName);

		return r;
	}

	/**
	 * Looks up the item by id and delegates; an unknown id fails before any engine call.
	 */
	public SRDU estimateNextWorkItem(LoginData loginData, int workItemID,
			WfProperties updateVarList_byEstimate, int retNodesLimit) {

		MWorkItem item = findWorkitem(workItemID);
		if (item == null)
			return SRDU.getFailureRDU("workitem " + workItemID + " not found.");

		return estimateNextWorkItem(loginData, item, updateVarList_byEstimate,
				retNodesLimit);
	}

	/**
	 * 预估当前工作项之后的工作项节点
	 * 
	 * @param item
	 * @param updateVarList_byEstimate
	 * @param retNodesLimit
	 * 
	 */
	public SRDU estimateNextWorkItem(LoginData loginData, MWorkItem item,
			WfProperties updateVarList_byEstimate, int retNodesLimit) {

		// Works on the instance the engine returns. Each missing piece (instance, flow build, java
		// shell, runtime path) returns a failure before the walk starts.
		SRDU ret = new SRDU();

		BweClientApi bwe = app.bweClientApi;
		NInfo ninfo = item.ninfo;
		WfInstance inst2 = bwe.getWfInstance(ninfo.instanceId, ret);
		if (inst2 == null)
			return SRDU.getFailureRDU("inst null");

		inst2.fvb = taskManager.app.wfBaseClientApi.getFlowBuild(ninfo.flowId,
				0, true, ret.getInfo());
		if (inst2.fvb == null)
			return SRDU.getFailureRDU("getFlowBuild null");

		inst2.runtimeJavaShell = bwe.getRuntimeJavaShell(ninfo.instanceId, ret);
		if (inst2.runtimeJavaShell == null)
			return SRDU.getFailureRDU("getRuntimeJavaShell null");
		WfRuntimeJavaShell runtimeJavaShell = inst2.runtimeJavaShell;

		WfRuntimeJavaShell.checkClassPool4RuntimeFlow();

		inst2.runtimeJavaShell.getRuntimeClass();

		// 把 me. 前缀换成当前节点名后更新流程变量
		updateVarList_byEstimate = traslateVirNodeName(ninfo,
				updateVarList_byEstimate);
		// Variables named with "me." are first renamed to the current node, so "me.x" on node N1
		// is updated as "N1.x".
		for (WfPropUnit p : updateVarList_byEstimate.values()) {
			inst2.updateFlowVar(p.getKey(), p.getVal());
		}

		// 找到当前流程路径
		WfRuntimePath rpath = inst2.getRuntimePath(ninfo.pathID);
		if (rpath == null)
			return SRDU.getFailureRDU("getRuntimePath null");

		List<WfNodeRt> nextWorkItems = new ArrayList<WfNodeRt>();

		// 判断是否还残留任务
		AuthedPositionData left = item.previewLeftAuth_afterMe(loginData,
				updateVarList_byEstimate);
		// If authorisation is left after this user, the current node is reported first, since the
		// task stays open for others.
		boolean resideFlag = !left.isEmpty();
		if (resideFlag) {// 还残留
			WfNodeRt nrt = inst2.fvb.getNode(item.ninfo.nodeId);
			if (nrt != null)
				nextWorkItems.add(nrt);
		}

		SRDU rdu = SRDU.getSuccessRDU();

		// Walks from the item's path and adds the predicted manual nodes after any current node.
		walkToManualNodes(inst2, rpath, nextWorkItems, retNodesLimit);

		refillPropValuesFromFlow(inst2, nextWorkItems);

		// The leftover authorisation replaces authList on the first node. That is the current node
		// only when getNode found it; otherwise it is the first node walked.
		if (resideFlag && nextWorkItems.size() > 0) {
			WfNodeRt nrt = nextWorkItems.get(0);
			nrt.properties.setProp("authList", left.toJsonStr());
		}

		// The result is an array of the node list and a Boolean residue flag, in that order.
		rdu.setRetObject(new Object[] { nextWorkItems, resideFlag });
		return rdu;
	}

	/**
	 * Walks the path on from its current activity and adds the manual nodes it passes to
	 * nextWorkItems.
	 */
	private void walkToManualNodes(WfInstance inst2, WfRuntimePath rpath,
			List<WfNodeRt> nextWorkItems, int retNodesLimit) {
		// Resets the trail serial and turns off the LogSwitch_bwe.bweGoEnable switch before
		// stepping the path.
		WfRuntimePath.checkLogObj();

		inst2.setInstTrailSerial(0);
		LogSwitch_bwe.bweGoEnable = false;

		// 最多尝试10次，进入下一个任务节点
		for (int i = 0; i < 10 && nextWorkItems.size() <= retNodesLimit; i++) {
			{
				// At most 10 steps. Walking goes on while the list holds no more than
				// retNodesLimit nodes, so with a limit of 1 it stops only once a second node is
				// in. Each step needs an outgoing connection from the current activity; without
				// one the walk ends.
				WfConnectionRt outcn = rpath
						.getRuntimeActivity().getOutgoingConnection();

				if (outcn == null) {
					break;
				}
				rpath.passTheConnection(outcn);

				WfNodeRt nrt = inst2.fvb.getNode(outcn.getDestNodeId());

				// The walk also ends at an unknown node or at one already listed, so a loop back
				// to a listed node cannot repeat.
				if (nrt == null || nextWorkItems.contains(nrt))
					break;

				{
					// The activity template is looked up by subject template id, which is empty
					// when the node has no subject.
					WfSubjectRt subj = inst2.fvb.getSubject(nrt.getSubjectId());
					String subjId = (subj == null) ? "" : subj.getPojo()
							.getSubjectTemplateId();
					nrt.activityTemplate = app.localResContainer
							.getActivityTemplateByID(subjId,
									nrt.getActivityId());

					// The walk ends when a runtime activity cannot be created for the node.
					boolean b = rpath.createRuntimeActivity(nrt);
					if (!b)
						break;
				}

				// For a template that registers a "success" return value, the node's runRet
				// variable is set to "success" before the next step.
				if (nrt.activityTemplate != null
						&& nrt.activityTemplate.registeredRetValues
								.containsKey("success")) {
					inst2.updateFlowVar(nrt.getNodeName() + ".runRet",
							"success");
				}

				// 人工任务节点加入结果列表
				if (Toolfunc.isObjectInList(nrt.getActivityId(),
						"ManualForm", "MApprove")) {
					nextWorkItems.add(nrt);
				}
			}
		}
	}

	/**
	 * 把以 me. 开头的变量名换成当前节点名
	 * 
	 * @param ninfo
	 * @param updateVarList_byEstimate
	 * @return
	 */
	private WfProperties traslateVirNodeName(NInfo ninfo,
			WfProperties updateVarList_byEstimate) {
		WfProperties p = new WfProperties();
		for (String key : updateVarList_byEstimate.keySet()) {
			Object val = updateVarList_byEstimate.getPropVal(key);
			// Keys without the "me." prefix are copied unchanged into the new properties.
			if (key.startsWith("me.")) {
				key = key.replace("me.", ninfo.nodeName + '.');
				p.setProp(key, val);
			} else {
				p.setProp(key, val);
			}
		}

		return p;
	}

	/**
	 * Each listed node's properties are overwritten with the instance's current values for that
	 * node, as they stand after the walk.
	 */
	private void refillPropValuesFromFlow(WfInstance inst2,
			List<WfNodeRt> nextWorkItems) {
		Ret r = new Ret();
		for (WfNodeRt n : nextWorkItems) {
			for (WfPropUnit p : n.properties.values()) {
				p.setVal(inst2.getValue(n.getNodeName(), p.getKey(), r));
			}
		}

	}

	/**
	 * Predicts the first manual nodes of a named flow by creating an estimate instance from inArgs
	 * and walking its start path.
	 */
	public SRDU estimateFollowedWorkItem(String flowName, WfProperties inArgs,
			WfProperties updateVarList_byEstimate, int retNodesLimit) {
		SRDU ret = new SRDU();

		BweClientApi bwe = taskManager.app.bweClientApi;
		// The estimate instance is created before the flow id is checked; getFlowId returns -1 for
		// a flow name it does not find.
		int instid2 = bwe.estimateFlowInst(flowName, inArgs, new ArrayList<>(),
				ret);

		WfInstance inst2 = bwe.getWfInstance(instid2, ret);
		if (inst2 == null)
			return SRDU.getFailureRDU("inst null");

		int flowId = app.wfBaseClientApi.getFlowId(flowName, ret);
		if (flowId == -1)
			return SRDU.getFailureRDU("getFlowReg null");

		inst2.fvb = app.wfBaseClientApi.getFlowBuild(flowId, 0, true, ret
				.getInfo());

		if (inst2.fvb == null)
			return SRDU.getFailureRDU("getFlowBuild null");

		inst2.runtimeJavaShell = bwe.getRuntimeJavaShell(inst2.instanceId, ret);
		if (inst2.runtimeJavaShell == null)
			return SRDU.getFailureRDU("getRuntimeJavaShell null："
					+ ret.getInfoString());
		WfRuntimeJavaShell runtimeJavaShell = inst2.runtimeJavaShell;

		WfRuntimeJavaShell.checkClassPool4RuntimeFlow();

		inst2.runtimeJavaShell.getRuntimeClass();

		// Keys are applied as given: with no current node, there is no "me." renaming.
		for (WfPropUnit p : updateVarList_byEstimate.values()) {
			inst2.updateFlowVar(p.getKey(), p.getVal());
		}

		List<WfNodeRt> nextWorkItems = new ArrayList<WfNodeRt>();
		// the start path, the first one the instance made
		walkToManualNodes(inst2, inst2.getRuntimePath(1), nextWorkItems, retNodesLimit);
		refillPropValuesFromFlow(inst2, nextWorkItems);

		// The estimate instance is killed before the result returns.
		bwe.killInstance(inst2.instanceId, ret);

		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(nextWorkItems);
		return rdu;
	}

	/**
	 * Jumps only when the order has exactly one online work item. None, or more than one, fails
	 * with a logged message before anything changes.
	 */
	public Ret jumpMOrderToNode(String mserial, String destNodeName,
			boolean includeSeizedTask, String newAuthStr, String newOrgStr) {
		Ret r = new Ret();
		List<WfmWorkItem> l = dao.getOnlineMItems(mserial, r);
		if (l == null) {
			r.setFailure("jumpMOrderToNode<%s>失败，跳转放弃：%s", mserial, r.getInfo());
			log.error(r.getInfo());
			return r;
		}
		if (l.isEmpty()) {
			r.setFailure("jumpMOrderToNode<%s>失败，但没有查到可恢复的工作项.", mserial);
			log.error(r.getInfo());
			return r;
		}
		if (l.size() > 1) {
			r.setFailure("jumpMOrderToNode<%s>失败，活动工作项超限:%d.", mserial,
					l.size());
			log.error(r.getInfo());
			return r;
		}

		return abortWorkItemAndJumpToNode(l.get(0).getMworkItemId(),
				destNodeName, includeSeizedTask, newAuthStr, newOrgStr);
	}

	/**
	 * The order leaves memory first, then its rows are cleared through the DAO.
	 */
	public Ret clearMSerial(String mserial) {
		morders.remove(mserial);
		return dao.clearMSerial(mserial);
	}

	/**
	 * Feeds the item's current position and org data back through changeWorkItemAuthStr as JSON,
	 * using an empty string for either when it is null.
	 */
	public Ret relocateMItemAuthUsers(int workItemID) {
		MWorkItem item = findWorkitem(workItemID);
		if (item == null)
			return Ret.getFailureRet("workitem " + workItemID + " not found.");

		String authStr = item.authedPositionData == null ? "" : item.authedPositionData.toJsonStr();
		String orgStr = item.authedOrgData == null ? "" : item.authedOrgData.toJsonStr();
		return changeWorkItemAuthStr(workItemID, authStr, orgStr);
	}

	/**
	 * The item's Ret is returned unchanged.
	 */
	public Ret deliverWorkItem_MeToUser(LoginData loginData, int workItemID,
			String userIds) {
		MWorkItem item = findWorkitem(workItemID);
		if (item == null)
			return Ret.getFailureRet("workitem " + workItemID + " not found.");
		Ret r = item.deliverWorkItem_MeToUser(loginData, workItemID, userIds);
		return r;
	}

}
