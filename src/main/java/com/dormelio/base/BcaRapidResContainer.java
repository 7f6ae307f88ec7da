/*
 * Hands out node log serials from one in-memory counter. init seeds the counter from the log
 * database, and getNextLogSerial then adds one per call. Without init, numbering starts at 1 and
 * can repeat serials already logged.
 */
package com.dormelio.base;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 中心快速资源：全系统唯一的节点日志序号（WflogNodeTrail.nodeLogSerial）。
 * The counter is an AtomicLong, so I_RapidBcaRes_Impl may call getNextLogSerial from any RMI
 * thread.
 */
public class BcaRapidResContainer {
	static Log log = LogFactory.getLog();

	final BcaBase app;

	private final AtomicLong nodeLogSerial = new AtomicLong(0);

	public BcaRapidResContainer(BcaBase app) {
		this.app = app;
	}

	/**
	 * Seeds the counter from the largest nodeLogSerial logged on alias bcalog, so new serials
	 * continue past it. The counter is only ever moved upward.
	 * @return true when the query ran
	 */
	public boolean init() {
		PersistClientApi psApi = app.getEmbededPsApi();
		Ret ret = new Ret();
		int handle = psApi.getHandle(AbstractSysApp.logalias, ret);
		// A handle of 0 or below means failure, and the counter is left untouched.
		if (handle <= 0) {
			log.error("BcaRapidResContainer.init: getHandle(%s) failed: %s", AbstractSysApp.logalias, ret.getInfoString());
			return false;
		}
		try {
			String hql = String.format("select max(t.nodeLogSerial) from %s t", WflogNodeTrail.class.getName());
			Number n = (Number) psApi.hqlQuery_uniqueResult(handle, hql, ret);
			if (n != null) {
				// Example: a logged maximum of 500 with the counter at 0 sets it to 500, so the
				// next serial is 501. An empty table yields null and keeps the current value.
				nodeLogSerial.accumulateAndGet(n.longValue(), Math::max);
			}
			log.info("nodeLogSerial 设置为:%d", nodeLogSerial.get());
			return ret.isRetSuccess();
		} finally {
			// Freed on every path, including when the query throws; the result of the free is
			// discarded.
			psApi.freeHandle(handle, new Ret());
		}
	}

	public long getNextLogSerial() {
		return nodeLogSerial.incrementAndGet();
	}
}
