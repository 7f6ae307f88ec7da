/*
 * Default logger plugin that only writes a debug line for instance creation, destruction and
 * remote-node commits, and only while SGlobal.debugLogEnable is set. It holds no state, so one
 * instance can serve every flow that the pool maps to it.
 */
package com.dormelio.log.plugin;

import com.dormelio.log.I_WfLog;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;

public class StandardWfLogger implements I_WfLog {

	private static final Log log = LogFactory.getLog();

	@Override
	public boolean init(StringBuffer errInfo) {
		if(SGlobal.debugLogEnable){
			log.debug("init");
		}
		// Always false, even when debug is on; the pool ignores this value and pools the logger
		// anyway.
		return false;
	}

	@Override
	public void unload(StringBuffer errInfo) {
	}

	/**
	 * Arguments bind by position, so flowId receives what the interface calls createUid.
	 */
	@Override
	public void onCreateInst(int flowId, int instID,
			WfProperties initValues) {
		if(SGlobal.debugLogEnable){
			// Instance id first, flow id in parentheses, for example "onCreateInst: 42(7)".
			log.debug("onCreateInst: %d(%d)", instID, flowId);
		}
	}

	@Override
	public void onCommitRemoteNode(int flowId, int instID, int runtimePath,
			String nodeCode, String activityId, Timestamp enterTime,
			WfProperties updatedVars) {
		if(SGlobal.debugLogEnable){
			// Prints the node's enterTime next to the current system time; runtimePath and
			// updatedVars are not used.
			log.debug("onCommitRemoteNode: %d.%s(%s), %s - %s", instID, nodeCode, activityId, enterTime, Timetool.getSysTimestamp());
		}
	}

	@Override
	public void onDestroyInst(int flowId, int instID) {
		if(SGlobal.debugLogEnable){
			log.debug("onDestroyInst: %d(%d)", instID, flowId);
		}
	}

	@Override
	public void onCommitSysNode(int flowId, int instID, int runtimePath, String nodeCode, String activityId, Timestamp enterTime) {
	}
}
