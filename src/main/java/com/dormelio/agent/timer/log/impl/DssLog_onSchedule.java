/*
 * Business logger for schedule rows, built on a PersistClientApi. Its serial and lifecycle hooks
 * do no work. Its state is a concurrent FIFO of SchItem values. A private method drains that FIFO
 * inside one Hibernate transaction and moves each matching Waiting WfLogSchedule row to Running,
 * stamped with the item's actual run time.
 */
package com.dormelio.agent.timer.log.impl;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.bwe.blog.AbstractBusinessLogger;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.tools.Htool;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class DssLog_onSchedule extends AbstractBusinessLogger {

	public DssLog_onSchedule(PersistClientApi psApi) {
		super(psApi);
	}

	public boolean init() {
		return true;
	}

	/**
	 * Returns -1 without reading anything; this logger keeps no serial of its own.
	 */
	@Override
	public long loadInitialSerial() {
		return -1;
	}

	@Override
	public long getNextSerial() {
		return -1;
	}

	@Override
	public boolean cleanWorkSpace() {
		StringBuffer errInfo = new StringBuffer();
		return false;
	}

	//
	// 保存WfLogSchedule的hql对应workFifo
	//
	public final Queue<SchItem> updateHqlsFifo = new ConcurrentLinkedQueue<SchItem>();

	/**
	 * Returns true once the queue is empty and the commit has been attempted. Returns false after
	 * an exception, with the reason logged.
	 */
	private boolean updateRunningOrders(Session session) {
		StringBuffer errInfo = new StringBuffer();
		assert (session != null);
		Transaction tx = null;

		try {
			tx = session.beginTransaction();
			// The loop ends only when poll returns null. Items added while it runs join the same
			// transaction.
			while (true) {
				SchItem schitem = updateHqlsFifo.poll();
				if (schitem == null) {
					Htool.commit(tx, errInfo); // 有可能commit失败，但是没有抛出异常
					return true;
				}
				// The Waiting literal is formatted into the HQL; the new state, time and serial
				// are positional parameters. For an item with schSerial 42, only rows with
				// origPathSerial 42 that are still Waiting change.
				String hql = String.format("update %s t set t.state=?, t.factExecTime=? where t.origPathSerial=? and t.state='%s'"
						,WfLogSchedule.class.getName(), BLogConst.ExecState.Waiting.toString());
				session.createQuery(hql)
				.setString(0, BLogConst.ExecState.Running.toString())
				.setTimestamp(1, schitem.getFactRunTime())
				.setLong(2, schitem.getSchSerial())
				.executeUpdate();
			} // end while

		} catch (Exception ex) {
			// The rollback undoes every update of this pass. Items already polled are not put back
			// on the queue.
			errInfo.append(String.format(
					"saveWfLogSchedule failed. %s : %s.", ex.getClass()
							.getName(), ex.toString()));
			Htool.rollback(tx, errInfo);
			log.error(errInfo.toString());
			return false;
		}
	}

	@Override
	public void onThreadStart() {
		StringBuffer errInfo = new StringBuffer();
		errInfo.setLength(0);
	}

	@Override
	public void onThreadLoop(int handle) {

	}

	@Override
	public void onThreadEnd() {

	}
}
