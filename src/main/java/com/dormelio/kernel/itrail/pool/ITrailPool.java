/*
 * Keeps trail registration records for flow instances and writes them to the "bcalog" persistence
 * handle on a background loop. The single instance is built lazily; building it seeds the serial
 * counter from the highest stored serial, starts the loop through Wftool.invokeLater and registers
 * an ITrailRemover with the default time trigger. createITrailPojo and updatePojo only enqueue
 * Save or Update beans, so callers hold a pojo before it is stored. run wakes every 2.5 seconds
 * while the app is running and drains the queue over one handle.
 */
package com.dormelio.kernel.itrail.pool;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.Bwe;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.TimeTrigger;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 流程轨迹资源池。
 * 创建或更新的Pojo对象先放入队列（persistQueue），由后台线程定期取出并持久化。
 */
public class ITrailPool implements Runnable {
	static Log log = LogFactory.getLog();
	private static ITrailPool inst = null;

	/**
	 * Synchronized so that concurrent first calls cannot build two instances, each of which would
	 * start its own loop and trigger.
	 */
	public static synchronized ITrailPool getInst() {
		if(inst ==null) inst = new ITrailPool();
		return inst;
	}

	final Bwe app;
	final PersistClientApi psApi;
	final Ret ret = new Ret();

	/**
	 * app and psApi must be assigned before wfinit, because loadPointers reads psApi.
	 */
	private ITrailPool() {
		app = Bwe.getApp();
		psApi = app.getEmbededPsApi();
		wfinit();

	}

	/**
	 * Holds the last serial handed out; if the stored maximum is 41, the next createITrailPojo
	 * gets 42, and the atomic increment gives concurrent callers distinct values.
	 */
	final AtomicInteger trailSerialPtr = new AtomicInteger(0);

	private void loadPointers() {
		int handle = psApi.getHandle("bcalog", ret);
		final String hql = String.format("select max(t.instTrailSerial) from %s t", LogFtrailReg.class.getName());

		Number maxSerial = (Number) psApi.hqlQuery_uniqueResult(handle, hql, ret);
		// The max query yields null on an empty table, leaving the counter at 0 so the first
		// serial is 1.
		if (maxSerial != null) {
			trailSerialPtr.set(maxSerial.intValue());
		} 
		psApi.freeHandle(handle, ret);
	}

	String lastCheckedDir = "";

	final Queue<PoUpdateBean> persistQueue = new ConcurrentLinkedQueue<PoUpdateBean>();

	public LogFtrailReg createITrailPojo(int instID, String flowName, String bserial, WfProperties inArgs) {
		int serial = trailSerialPtr.incrementAndGet();
		StringBuffer inargsText = new StringBuffer();
		if (inArgs != null) {
			for (WfPropUnit unit : inArgs.values()) {
				// Values of properties named in basicPropNames are left out; every other value is
				// appended followed by a comma.
				if(WfNodeRt.basicPropNames.contains(unit.key)) continue;
				inargsText.append(unit.getValAsString()).append(',');
			}
		}
		Stringtool.reduceLength(inargsText, 1);
		final Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; March (2) is written as 03 in the yyyyMMdd
		// folder name.
		String dir = "itrail" + File.separator + String.format("%04d%02d%02d",//
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		// File name is HHmmss_instID.trl; 09:05:07 for instance 17 gives "090507_17.trl".
		final String fileName = String.format("%02d%02d%02d_%d.trl", //
				cal.get(Calendar.HOUR_OF_DAY), //
				cal.get(Calendar.MINUTE), //
				cal.get(Calendar.SECOND), //
				instID);
		// One Calendar reading feeds the folder, the file name and the start time, so all three
		// agree.
		final Timestamp startTime = new Timestamp(cal.getTimeInMillis());
		final LogFtrailReg pojo = new LogFtrailReg(serial, flowName, instID, bserial, inargsText.toString(), startTime, null, 0, dir,
				fileName, "");

		if (!fileName.equals(lastCheckedDir)) {
			Filetool.createPaths(dir);
		}
		// Queued only; the row reaches the store at the next drain in run.
		persistQueue.add(new PoUpdateBean(PoUpdateAction.Save, pojo));
		return pojo;
	}

	private void wfinit(){
		// Runs inside the constructor, so the counter is seeded before getInst returns the
		// instance.
		loadPointers();
		Wftool.invokeLater(this);
		TimeTrigger.getDefaultTimeTrigger().addTrigger(new ITrailRemover());
	}

	@Override
	public void run() {
		while (app.isRunning()) {
			try {
				// An interrupt is swallowed and the loop simply checks again.
				Thread.sleep(2500);
			} catch (InterruptedException e) {
			}
			// Avoids taking a persistence handle when nothing is queued.
			if (persistQueue.isEmpty()) continue;
			saveQueuePojos();
		}
	}

	private void saveQueuePojos(){
		int handle = psApi.getHandle("bcalog", ret);
		PoUpdateBean bean = persistQueue.poll();
		// Polls until null, so beans added while draining are written in the same pass; the shared
		// ret is reused for every call.
		while(bean!=null){
			psApi.updatePo(handle, bean, ret);
			if(SGlobal.traceLogEnable) log.debug("update:%s = %s",bean,ret);
			bean = persistQueue.poll();
		}		
		psApi.freeHandle(handle, ret);
	}
	
	
	/**
	 * 更新持久层中的Pojo记录
	 */
	public void updatePojo(LogFtrailReg pojo){
		// The queue is FIFO with one consumer, so an Update queued after the Save of the same pojo
		// is applied after it.
		PoUpdateAction act = PoUpdateAction.Update;
		persistQueue.add(new PoUpdateBean(act, pojo));
	}

}
