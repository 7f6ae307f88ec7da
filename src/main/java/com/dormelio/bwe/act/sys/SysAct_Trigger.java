/*
 * A node that does no work: it records a failure result and ends at once.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;
import com.dormelio.bwe.act.SysRuntimeActivity;

/**
 * 就是一个普通的节点
 *
 */
public class SysAct_Trigger extends SysRuntimeActivity {
	
	public SysAct_Trigger() {
	}

	@Override
	public NodeStatusEnum runSystemActivity() {
		updateRunRet("failure");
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
