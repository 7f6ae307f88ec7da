/*
 * Pass-through node activity: start returns true, the run records success and ends at once, and
 * the end hook does nothing.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;

public class SysAct_LazyStart extends SysRuntimeActivity {

	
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
