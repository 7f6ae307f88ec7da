/*
 * Loop counter node. At start it reads loops, runLoops and incTimesThisTime from the node's global
 * fields and notes any shutdown order. The run increments the counter when asked, writes it back,
 * and sets the result to loopsEnd or continue.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.Bwe;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;

public class SysAct_LoopCheck_Impl extends SysRuntimeActivity {
	boolean shutdownOrdered = false;
	@Override
	public RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
			// A shutdown seen at start ends the node without touching the counter.
			if(shutdownOrdered) {
				updateRunRet("ShutdownOrdered");
				return RuntimeNodeStatus.NodeStatusEnum.End;
			}
			if(this.incTimesThisTime) {
				runLoops++;

				this.instance.runtimeJavaShell.runtimeFlow.setGlobalField(currentNode.getNodeName(), "runLoops",runLoops,errInfoX);
			}
			errInfoX.setLength(0);
			// For example, with loops at 3 and runLoops at 2 plus an increment, the counter
			// becomes 3 and the result is loopsEnd; without the increment it stays at 2 and the
			// result is continue.
			updateRunRet(this.runLoops>=loops?"loopsEnd":"continue");
		return RuntimeNodeStatus.NodeStatusEnum.End;
	}

	@Override
	protected void endSystemActivity() {
		
	}


	final StringBuffer errInfoX = new StringBuffer();
	private int loops;
	private int runLoops;
	private boolean incTimesThisTime;
	@Override
	protected boolean startSystemActivity() {
		shutdownOrdered = this.instance.getShutdownOrder().get() || Bwe.getApp().shutdownFlag.get();

		this.loops = (int)this.instance.runtimeJavaShell.runtimeFlow.getGlobalField(currentNode.getNodeName(), "loops",errInfoX);
		this.runLoops = (int) this.instance.runtimeJavaShell.runtimeFlow.getGlobalField(currentNode.getNodeName(), "runLoops",errInfoX);
		this.incTimesThisTime = (boolean)this.instance.runtimeJavaShell.runtimeFlow.getGlobalField(currentNode.getNodeName(), "incTimesThisTime",errInfoX);

		return true;
	}
	
	
}
