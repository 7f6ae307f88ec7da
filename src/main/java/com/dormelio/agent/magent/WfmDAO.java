/*
 * Data access singleton for the work-order tables. The public query and update methods each borrow
 * a handle from the embedded ps api, run HQL against it and free the handle in a finally block, so
 * a handle is released even when the query throws. Writes can also be queued with addPo and
 * applied later by the loop in run, which init starts asynchronously. The first getInst call
 * builds the instance from the running MAgent application, so that application must be available
 * first.
 */
package com.dormelio.agent.magent;

import com.dormelio.agent.magent.mitem.MOrderTrail;
import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.agent.magent.po.WfmActLog;
import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.agent.magent.po.WfmMordersExProp;
import com.dormelio.agent.magent.po.WfmPosWaitTask;
import com.dormelio.agent.magent.po.WfmUserSeizedTask;
import com.dormelio.agent.magent.po.WfmUserWaitTask;
import com.dormelio.agent.magent.po.WfmWorkItem;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.pub.db.BcaDAOH;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.service.ps.PoUpdateQueue;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.hibernate.Hibernate;

/**
 * Runnable so that init can hand this instance to Wftool.invokeLater, which runs the
 * queue-draining loop below.
 */
public class WfmDAO extends BcaDAOH implements Runnable {
	final static Log log = LogFactory.getLog();
	/** The latest time the database compares: the open upper end of a time range. */
	private static final Timestamp LATEST_TIME = Timestamp.valueOf("9999-12-31 23:59:59");

	/**
	 * Created lazily on the first getInst call and reused afterwards.
	 */
	private static WfmDAO inst;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static WfmDAO getInst() {
		if (inst == null)
			inst = new WfmDAO();

		return inst;
	}

	/**
	 * Pending writes shared between the threads calling addPo and the drain loop in run.
	 */
	final PoUpdateQueue pojoQueue = new PoUpdateQueue();

	// 构造函数
	private WfmDAO() {
		super("bca");

		MAgent app = MAgent.getApp();

		// The application object supplies the api, so it must exist before this constructor runs.
		api = app.getEmbededPsApi();

		// check pojo class.
		int handle = api.getHandle(alias, ret);
		// Checks up front that every po class queried by this DAO is loaded; the handle is used
		// only for this check and is freed right after.
		api.checkPoClassLoaded(
				handle,
				new String[] {
						WfmActLog.class.getName(),
						WfmMorder.class.getName(),
						WfmMordersExProp.class.getName(),
						WfmWorkItem.class.getName(),
						WfInstSave.class.getName(),
						WfmUserWaitTask.class.getName(),
						WfmUserSeizedTask.class.getName(),
						WfmPosWaitTask.class.getName()
				}, ret);
		api.freeHandle(handle, ret);
	}

	/**
	 * Without this call, queued pos stay in memory and are never written.
	 */
	public void init() {
		// 异步执行任务
		Wftool.invokeLater(this);
	}

	/**
	 * Returns at once; the write happens later in run, so a query made right after may not see it
	 * yet.
	 */
	public void addPo(PoUpdateAction act, Object po) {
		pojoQueue.add(act, po);
	}

	public boolean checkWhetherMSerialExist(String mserial) {
		int handle = api.getHandle(alias, ret);
		try {
			String hql = String.format("select count(*) from %s t where t.mserial=?", WfmMorder.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, mserial);
			Number n = (Number) api.hqlQuery_uniqueResult(handle, hql, p, ret);
			// A null count is treated the same as zero, so the method answers false.
			return n != null && n.intValue() > 0;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public void clearMSerialSubPojos(String mserial) {
		int handle = api.getHandle(alias, ret);
		try {
			// Deletes only the extension property rows; the order and its work items stay, unlike
			// in clearMSerial.
			String hql = String.format("delete %s t where t.mserial=?", WfmMordersExProp.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, mserial);

			api.hqlUpdate(handle, hql, p, ret);
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public void closeMOrder(String mserial) {
		int handle = api.getHandle(alias, ret);
		try {
			// Writes state 0, which getOnlineMOrders does not select since it asks for state 1,
			// and stamps the close time with the current system time.
			String hql = String.format("update %s t set t.morderState=%d, t.closeTime=? where t.mserial=?",
					WfmMorder.class.getName(), 0);
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.TIMESTAMP, Timetool.getSysTimestamp());
			p.addParameter(Hibernate.STRING, mserial);

			api.hqlUpdate(handle, hql, p, ret);
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public long getMaxActLogSerial() {
		int handle = api.getHandle(alias, ret);
		try {
			String hql = String.format("select max(t.mactSerial) from %s t", WfmActLog.class.getName());
			Number n = (Number) api.hqlQuery_uniqueResult(handle, hql, ret);
			// An empty table gives a null max, which is returned as 0.
			return n == null ? 0 : n.longValue();
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public String getMaxSerial(String leading, Ret r) {
		int handle = api.getHandle(alias, r);
		try {
			String maxMSerial;
			// Matches by prefix: leading "AB" binds "AB%", so only serials starting with AB are
			// compared; null or empty leading takes the max over all orders.
			if (leading != null && !leading.isEmpty()) {
				// 前缀作为绑定参数传入
				String hql = String.format("select max(t.mserial) from %s t where t.mserial like ?",
						WfmMorder.class.getName());
				HqlParameters p = new HqlParameters();
				p.addParameter(Hibernate.STRING, leading + "%");
				maxMSerial = (String) api.hqlQuery_uniqueResult(handle, hql, p, r);
			} else {
				String hql = String.format("select max(t.mserial) from %s t", WfmMorder.class.getName());
				maxMSerial = (String) api.hqlQuery_uniqueResult(handle, hql, r);
			}
			// Null when no serial matches. The max is taken in string order, so "AB9" sorts above
			// "AB10".
			return maxMSerial;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public int getMaxWorkItemSerial() {
		int handle = api.getHandle(alias, ret);
		try {
			String hql = String.format("select max(t.mworkItemId) from %s t", WfmWorkItem.class.getName());
			Number n = (Number) api.hqlQuery_uniqueResult(handle, hql, ret);
			// As in getMaxActLogSerial, no rows gives 0.
			return n == null ? 0 : n.intValue();
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public List<WfmMorder> getOnlineMOrders(Ret r) {
		int handle = api.getHandle(alias, r);
		try {
			// Only orders in state 1 count as online here.
			String hql = String.format("from %s t where t.morderState = %d",
					WfmMorder.class.getName(), 1);
			List<WfmMorder> list = (List<WfmMorder>) api.hqlQuery(handle, hql, r);

			return list;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public WfInstSave getInstSave(int instid, Ret r) {
		int handle = api.getHandle(alias, r);
		try {
			String hql = String.format("from %s t where t.instId = %d",
					WfInstSave.class.getName(), instid);
			// Null when no saved instance has this id.
			return (WfInstSave) api.hqlQuery_uniqueResult(handle, hql, r);
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public List<WfmWorkItem> getOnlineMItems(String mserial, Ret r) {
		int handle = api.getHandle(alias, r);
		try {
			// A work item is online while it is Running or Wait; the constant values are put into
			// the HQL as text.
			String hql = String.format("from %s t where t.mserial = ? and (t.mworkState='%s' or t.mworkState='%s')",
					WfmWorkItem.class.getName(), MorderConst.MWorkState.Running, MorderConst.MWorkState.Wait);
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, mserial);
			List<WfmWorkItem> list = (List<WfmWorkItem>) api.hqlQuery(handle, hql, p, r);

			return list;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public List<WfmPosWaitTask> getPosWaitTasks(MWorkItem workitem, Ret r) {
		int handle = api.getHandle(alias, r);
		try {
			// The three task lookups share one shape: every row whose workitemId equals the work
			// item's workitemID.
			String hql = String.format("from %s t where t.workitemId=%d",
					WfmPosWaitTask.class.getName(), workitem.workitemID);
			return api.hqlQuery(handle, hql, r);
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public List<WfmUserWaitTask> getUserWaitTasks(MWorkItem workitem, Ret r) {
		int handle = api.getHandle(alias, r);
		try {
			String hql = String.format("from %s t where t.workitemId=%d",
					WfmUserWaitTask.class.getName(), workitem.workitemID);
			return api.hqlQuery(handle, hql, r);
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	public List<WfmUserSeizedTask> getUserSeizedTasks(MWorkItem workitem, Ret r) {
		int handle = api.getHandle(alias, r);
		try {
			String hql = String.format("from %s t where t.workitemId=%d",
					WfmUserSeizedTask.class.getName(), workitem.workitemID);
			return api.hqlQuery(handle, hql, r);
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	/** 删除工单及其扩展属性和工作项 */
	public Ret clearMSerial(String mserial) {
		// A fresh Ret is returned, so the caller sees the outcome of the three deletes.
		Ret r = new Ret();

		int h = api.getHandle(alias, r);
		try {
			Queue<ParaBindedHql> hqls = new LinkedList<ParaBindedHql>();
			// Order row, extension properties and work items are removed for the same serial in
			// one hqlsUpdate call.
			hqls.add(getDeleteHqlByMSerial(WfmMorder.class, mserial));
			hqls.add(getDeleteHqlByMSerial(WfmMordersExProp.class, mserial));
			hqls.add(getDeleteHqlByMSerial(WfmWorkItem.class, mserial));

			api.hqlsUpdate(h, hqls, r);
			return r;
		} finally {
			api.freeHandle(h, ret);
		}
	}

	private ParaBindedHql getDeleteHqlByMSerial(Class c, String mserial) {
		// The class name is used as the entity name, and the serial is bound, not put into the
		// text.
		String hql = String.format("delete from %s t where t.mserial=?", c.getName());
		HqlParameters p = new HqlParameters();
		p.addParameter(Hibernate.STRING, mserial);
		return new ParaBindedHql(hql, p);
	}

	/**
	 * 根据员工工号及时间区间查询工单编号列表
	 *
	 * @param loginID 工号
	 * @param activeInclude true: 包含活跃工单
	 * @param historyInclude 未使用
	 * @param startTime 最小创建日期时间
	 * @param endTime 最大创建日期时间
	 * @return 工单编号集合, 查询失败时为null
	 */
	public Set<String> queryMSerialsByLoginid(String loginID, boolean activeInclude, boolean historyInclude,
											  String startTime, String endTime) {
		Ret r = new Ret();
		int handle = api.getHandle(alias, r);
		try {
			// Both time bounds are inclusive.
			String hql = String.format("from %s t where t.creatorLoginId=? and t.createTime>=? and t.createTime<=?", WfmMorder.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, loginID);
			// Missing bounds default to epoch 0 and LATEST_TIME, so an absent time leaves that side of
			// the range open.
			p.addParameter(Hibernate.TIMESTAMP, Timetool.parseSimpleDataFormatT(startTime, new Timestamp(0)));
			p.addParameter(Hibernate.TIMESTAMP, Timetool.parseSimpleDataFormatT(endTime, LATEST_TIME));
			List<WfmMorder> list = api.hqlQuery(handle, hql, p, r);
			if (list == null)
				return null;

			// A TreeSet returns the serials sorted and without duplicates.
			Set<String> mserials = new TreeSet<String>();
			for (WfmMorder o : list) {
				// States 0 and 2 are always kept, state 1 only when activeInclude is true, and any
				// other state is dropped.
				switch (o.getMorderState()) {
					case 0:
						mserials.add(o.getMserial());
						break;

					case 1:
						if (activeInclude) {
							mserials.add(o.getMserial());
						}
						break;

					case 2:
						mserials.add(o.getMserial());
						break;
				}
			}

			return mserials;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	/** 查询用户已处理任务
	 * @param flowNamePattern 流程模式, null, 等同"*", 模糊查询串, 用'*'作为通配符
	 * @param startTime 最小提交日期时间
	 * @param endTime 最大提交日期时间
	 * 返回以工作项编号为键的WfmWorkItem映射
	 * */
	public Map<Integer, WfmWorkItem> wmQueryMyFinshedWorkList(String loginID, String flowNamePattern, String startTime, String endTime, Ret r) {
		int handle = api.getHandle(alias, r);
		try {
			try {
				String hql;
				// Null, empty or "*" all mean no flow name filter, and the HQL without the like
				// clause is used.
				boolean hasPattern = !(flowNamePattern == null || flowNamePattern.isEmpty() || "*".equals(flowNamePattern));
				if (!hasPattern) {
					hql = String.format("from %s t where t.execLoginId=? and t.taskCommitTime>=? and t.taskCommitTime<=? order by t.mworkItemId", WfmWorkItem.class.getName());
				} else {
					hql = String.format("from %s t where t.execLoginId=? and t.taskCommitTime>=? and t.taskCommitTime<=? and t.flowName like ? order by t.mworkItemId",
							WfmWorkItem.class.getName());
				}

				HqlParameters p = new HqlParameters();
				p.addParameter(Hibernate.STRING, loginID);
				Timestamp t1 = Timetool.parseSimpleDataFormatT(startTime, new Timestamp(0));
				// Falls back to the open bound if parsing still yields null.
				if (t1 == null)
					t1 = new Timestamp(0);

				Timestamp t2 = Timetool.parseSimpleDataFormatT(endTime, LATEST_TIME);
				if (t2 == null)
					t2 = LATEST_TIME;

				p.addParameter(Hibernate.TIMESTAMP, t1);
				p.addParameter(Hibernate.TIMESTAMP, t2);
				if (hasPattern)
					p.addParameter(Hibernate.STRING, flowNamePattern.replace('*', '%'));

				List<WfmWorkItem> steps = api.hqlQuery(handle, hql, p, r);
				// Keyed by work item id in ascending order; a repeated id keeps the last row read.
				Map<Integer, WfmWorkItem> itemMaps = new TreeMap<Integer, WfmWorkItem>();
				for (WfmWorkItem item : steps) {
					itemMaps.put(item.getMworkItemId(), item);
				}

				return itemMaps;
			} catch (Exception ex) {
				r.setFailure(ex.toString());
			}

			return null;
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	/**
	 * The parameter ret hides the field here, so query errors and the handle release report into
	 * the caller's Ret, and the local r only receives getHandle's status.
	 */
	public MOrderTrail wmGetMOrderTrail(String mserial, Ret ret) {
		Ret r = new Ret();
		int handle = api.getHandle(alias, r);
		try {
			String hql = String.format("from %s t where t.mserial=?",
					WfmMorder.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, mserial);
			WfmMorder pojo = (WfmMorder) api.hqlQuery_uniqueResult(handle, hql, p, ret);
			// A missing order is reported as a failure naming the serial.
			if (pojo == null) {
				ret.setFailure("工单不存在:" + mserial);
				return null;
			}

			MOrderTrail trail = new MOrderTrail(pojo);

			hql = String.format("from %s t where t.mserial=? order by t.mworkItemId", WfmWorkItem.class.getName());
			// Cleared so the second query binds only the serial, not the parameters of the first
			// query.
			p.clear();
			p.addParameter(Hibernate.STRING, mserial);
			List<WfmWorkItem> steps = api.hqlQuery(handle, hql, p, ret);
			// The trail gets every work item of the order, sorted by work item id.
			trail.setSteps(steps);

			return trail;
		} catch (Exception ex) {
			ret.setFailure(ex.toString());
		} finally {
			api.freeHandle(handle, ret);
		}

		return null;
	}

	public WfmMorder wmGetMOrderDetail(String mserial) {
		Ret r = new Ret();
		int handle = api.getHandle(alias, r);
		try {
			String hql = String.format("from %s t where t.mserial=?",
					WfmMorder.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, mserial);
			WfmMorder pojo = (WfmMorder) api.hqlQuery_uniqueResult(handle, hql, p, ret);

			return pojo;
		} catch (Exception ex) {
			ret.setFailure(ex.toString());
		} finally {
			api.freeHandle(handle, ret);
		}

		return null;
	}

	public Ret setMWorkCancel(MWorkItem item) {
		Ret r = new Ret();
		int handle = api.getHandle(alias, r);
		try {
			// Marks only this work item as Discard and stamps its commit time with the current
			// system time.
			String hql = String.format("update %s t set t.mworkState='%s',t.taskCommitTime=? where t.mworkItemId=%d",
					WfmWorkItem.class.getName(), MorderConst.MWorkState.Discard, item.workitemID);
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.TIMESTAMP, Timetool.getSysTimestamp());
			api.hqlUpdate(handle, hql, p, r);
		} catch (Exception ex) {
			// Failure is returned through r to the caller.
			r.setFailure(ex.toString());
			return r;
		} finally {
			api.freeHandle(handle, ret);
		}

		return r;
	}

	@Override
	public void run() {
		log.info("WfmDAO thread start:" + Timetool.getSysTimeString());
		// Sleeps 5 ms while idle and 2500 ms after each drain, so queued writes go out in batches.
		// The loop stops once the shutdown flag is set and the queue has been drained.
		while (!AbstractApp.isShutdownFlag() || !pojoQueue.isEmpty()) {
			// Idle: waits briefly and checks the queue and shutdown flag again.
			if (pojoQueue.isEmpty()) {
				Toolfunc.sleep(5);
				continue;
			}

			Ret r = new Ret();
			// One handle serves the whole batch.
			int handle = api.getHandle(alias, r);

			try {
				// Polls until the queue is empty, so pos added during the drain are written in the
				// same batch.
				for (PoUpdateBean bean = pojoQueue.poll(); bean != null; bean = pojoQueue.poll()) {
					api.updatePo(handle, bean, r);
				}
			} catch (Exception ex) {
				r.setFailure(ex.toString());
				log.error("WfmDAO:" + ex.toString(), ex);
			} finally {
				// A separate Ret keeps the release status from overwriting r.
				api.freeHandle(handle, new Ret());
			}

			Toolfunc.sleep(2500);
		}

		log.info("WfmDAO thread exit:" + Timetool.getSysTimeString());
	}
}
