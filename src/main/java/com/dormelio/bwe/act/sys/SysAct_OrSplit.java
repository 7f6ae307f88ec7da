/*
 * Or-split node: its run hands the branching to runSplit in SysAct_AbstractSplit, then records
 * success and ends; start and end do nothing.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeNodeStatus;

public class SysAct_OrSplit extends SysAct_AbstractSplit
{
	@Override
	protected void endSystemActivity() {
		
	}

	@Override
	protected RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
		super.runSplit();
		updateRunRet("success");
		return RuntimeNodeStatus.NodeStatusEnum.End;
	}

	@Override
	protected boolean startSystemActivity() {
		return true;
	}
	
	
}
