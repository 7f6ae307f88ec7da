/*
 * AND split node: it runs the shared split once, reports success and ends; runAct then puts it to
 * Sleep because it is a split.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;

/**
 * AND Split Activity
 *
 */
public class SysAct_AndSplit extends SysAct_AbstractSplit{

	@Override
	public NodeStatusEnum runSystemActivity() {
		super.runSplit();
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
