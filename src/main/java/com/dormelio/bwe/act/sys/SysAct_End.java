/*
 * Terminal node activity: running it records a success result and ends at once, and isEndActivity
 * returns true. With trace logging on, it logs that the runtime path will be killed.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;
import com.dormelio.pub.cfg.SGlobal;

public class SysAct_End extends SysRuntimeActivity {

	
	@Override
	public RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
		updateRunRet("success");
		if(SGlobal.traceLogEnable)
			log.debug("Instance("+instance.instanceId+") path("+runtimePath.getPathDesc()+") run endActivity("+currentNode.getNodeName()+"), will kill the runtime path.");
		return RuntimeNodeStatus.NodeStatusEnum.End;
	}

	@Override
	protected void endSystemActivity() {
		
	}

	@Override
	public boolean isEndActivity()
	{
		return true;
	}
	@Override
	protected boolean startSystemActivity() {
		return true;
	}
	
	
}
