/*
 * A start node that does no work: it records a success result and ends at once.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;
import com.dormelio.bwe.act.SysRuntimeActivity;

public class SysAct_Start extends SysRuntimeActivity {

	public SysAct_Start() {
	}

	@Override
	public NodeStatusEnum runSystemActivity() {
		updateRunRet("success");
		return NodeStatusEnum.End;
	}

	@Override
	protected void endSystemActivity() {
	}

	@Override
	protected boolean startSystemActivity() {
		return true;
	}

}
