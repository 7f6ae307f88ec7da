/*
 * Serial-number node: it reads businessLabel from the node's global fields and takes the next
 * serial for that label from BcaFlowSerialPool. It writes the serial to the flow variable serial
 * through the path's current activity, then ends with success.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeActivity;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;

public class SysAct_SerialGenerator_Impl extends SysRuntimeActivity {

	@Override
	public RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
	    StringBuffer errInfoX = new StringBuffer();
		String businessLabel = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(currentNode.getNodeName(), "businessLabel",errInfoX);
		long serial = BcaFlowSerialPool.getNextSerial(businessLabel);
		RuntimeActivity ra = runtimePath.getRuntimeActivity();
		assert ra!=null;
		ra.updateFlowVar("serial",serial);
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
