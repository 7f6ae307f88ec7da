/*
 * Exercises the timer client from the command line. It connects if needed, fetches the online
 * tasks and, for each task, the nodes that follow it, writing every record as a debug line.
 */
package com.dormelio.agent.timer.api;

import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.TimerClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;
import java.util.Map;

public class TestTimerClientApi {
	public static Log log = LogFactory.getLog();
	
	public void test() {
		TimerClientApi api = new TimerClientApi();
		// These checks are Java assertions, so they run only when the JVM is started with -ea;
		// otherwise a failed call goes unnoticed.
		assert api!=null;
		
		if(!api.isReady()) {
			api.connectServer();
		}
		assert api.isReady();
		
		// One Ret is reused for both calls, so each assert reads the status of the call just
		// before it.
		Ret ret = new Ret();
		// The map is keyed by Long; only its values are walked, and each item's schSerial drives
		// the follow-up query.
		Map<Long, SchItem> tasks = api.getOnlineTasks(ret);
		assert ret.isRetSuccess();
		for(SchItem item:tasks.values()){
			if(SGlobal.debugLogEnable) log.debug(item);
			List<WfLogNodePrepare> fnodes = api.getFollowedNodes(item.getSchSerial(), ret);
			assert ret.isRetSuccess();
			for(WfLogNodePrepare p:fnodes) {
				if(SGlobal.debugLogEnable) log.debug(p);
			}
		}
	}
	
	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);
		// the lists are written as debug lines: start the log and turn the debug log on
		LogFactory.getLog("TestTimerClientApi", "testonline-log.properties");
		SGlobal.debugLogEnable = true;
		TestTimerClientApi t = new TestTimerClientApi();
		t.test();
	}

}
