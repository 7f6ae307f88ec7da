/*
 * Business logger for B procs that issues serials from a static counter and keeps finished-proc
 * records in a bounded queue. updateFinishedOrders polls that queue empty inside one Hibernate
 * transaction, then flushes and commits.
 */
package com.dormelio.agent.dagent.log.impl;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.bwe.blog.AbstractBusinessLogger;
import com.dormelio.pub.collections.LimitedConcurrentLinkedQueue;
import com.dormelio.pub.tools.Htool;

import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class DssLog_onBProc extends AbstractBusinessLogger {

	public DssLog_onBProc(PersistClientApi psApi) {
		super(psApi);
		finishedOrdersFifo.setAddWaitTimeLen(60000);
	}

	public boolean init() {
		return true;
	}

	public enum BProcState{
		Waiting, Executing, Finished, Failure, Canceled, Discarded
	}


	/**
	 * Static, so all instances share one sequence, which starts from 0 each time the class loads.
	 */
	private static AtomicInteger bprocSerial = new AtomicInteger();  //TODO::怎么处理同步问题？两处？

	@Override
	public long loadInitialSerial() {
		StringBuffer errInfo = new StringBuffer();

		long initialId = -1;

		return initialId;
	}

	@Override
	public long getNextSerial() {
		// incrementAndGet makes the first serial 1 and keeps values distinct across threads; past
		// Integer.MAX_VALUE the value wraps to negative.
		return bprocSerial.incrementAndGet();
	}

	@Override
	public boolean cleanWorkSpace() {
		StringBuffer errInfo = new StringBuffer();
		return false;
	}

	/**
	 * Built with 100 as its limit; BProcFinishInfo entries wait here until updateFinishedOrders
	 * polls them out.
	 */
	public final LimitedConcurrentLinkedQueue<BProcFinishInfo>
						finishedOrdersFifo = new LimitedConcurrentLinkedQueue<BProcFinishInfo>(100);

	private boolean updateFinishedOrders(Session session){
		StringBuffer errInfo = new StringBuffer();
		assert(session != null);

		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			BProcFinishInfo bprocInfo = null;
			// Polling until null removes every item present, including ones added while the loop
			// runs.
			do {
				bprocInfo = finishedOrdersFifo.poll();
			} while(bprocInfo != null);

			session.flush();
			Htool.commit(tx, errInfo);
			return true;
		} catch (Exception ex) {
			errInfo.append(String.format("saveWfLogSchedule failed. %s : %s.",
								ex.getClass().getName(), ex.toString()));
			// tx is null here only if beginTransaction threw; after the rollback the error is
			// logged and false is returned.
			Htool.rollback(tx, errInfo);
			log.error(errInfo.toString());
			return false;
		}
	}

	public void onThreadLoop(int handle) {};

	public void onThreadStart() {
		StringBuffer errInfo = new StringBuffer();
	}

	public void onThreadEnd() {}

}
