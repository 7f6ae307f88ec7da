/*
 * Implements the prepare-node logging hook with a body that records nothing.
 */
package com.dormelio.agent.timer.log.nouse;

import com.dormelio.kernel.sum.WfNodeSummary;

public class DssLogger_onBProcPrepare implements I_SchPrepareLogger{

	@Override
	public void prepareNode(int schSerial, WfNodeSummary nodeSum) {
	}
}
