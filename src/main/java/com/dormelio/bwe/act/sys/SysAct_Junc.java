/*
 * Junction node with no work of its own: it records a success result and ends on its first run,
 * and its start and end hooks do nothing.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;

public class SysAct_Junc extends SysRuntimeActivity {

	@Override
	public RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
		
		updateRunRet("success");
		return RuntimeNodeStatus.NodeStatusEnum.End;
	}

	@Override
	protected void endSystemActivity() {
		
	}


	@Override
	protected boolean startSystemActivity() {
		return true;
	}
	
	
}
