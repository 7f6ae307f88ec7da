/*
 * A process-wide singleton that counts calls to logMemOnNec() and, at most about every 30 seconds,
 * logs that count together with runtime info.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.pub.tools.Timetool;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.concurrent.atomic.AtomicInteger;

class DebugTool_temp {

	Log log = LogFactory.getLog();
	static final DebugTool_temp inst = new DebugTool_temp();

	/**
	 * 获取DebugTool_temp的实例
	 * 
	 * @return 调试工具实例
	 */
	static DebugTool_temp getInst() {
		return inst;
	}

	AtomicInteger bprocs = new AtomicInteger(0);
	long nextLog = System.currentTimeMillis();

	void logMemOnNec() {
		bprocs.incrementAndGet();

		// nextLog starts at construction time, so the first call after that point logs; each log
		// moves the next one 30000 ms past Timetool.nowTime.
		if (Timetool.nowTime > nextLog) {
			log.info("bprocs:%d, sys:%s", bprocs.get(), AbstractApp.getRuntimeInfo(";"));
			nextLog = Timetool.nowTime + 30 * 1000;
		}
	}

}
