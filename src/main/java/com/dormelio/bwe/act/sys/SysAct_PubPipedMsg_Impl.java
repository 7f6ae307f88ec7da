/*
 * Publishes a message to a named pipe. It reads pipeName, message and argText from the node's
 * global fields and sends them through a pipe taken from the pool. It then stores the number of
 * responders as text in responsedTarget.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;
import com.dormelio.bwe.msg.BweMessagePipe;
import com.dormelio.bwe.msg.BweMessagePipePool;

import java.util.List;

public class SysAct_PubPipedMsg_Impl extends SysRuntimeActivity {

	@Override
	public RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
		String pipeName = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(currentNode.getNodeName(), "pipeName", errInfo);
		String breakIdentifier = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(currentNode.getNodeName(), "message",errInfo);
		String argText = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(currentNode.getNodeName(), "argText",errInfo);

		BweMessagePipe pipe = BweMessagePipePool.getInst().getPipe(pipeName,true);
		// sendMessage returns the list of responders; only its size is kept.
		List<String> responser = pipe.sendMessage(pipeName, breakIdentifier, argText);

		// For example, three responders store the string "3".
		String s = ""+responser.size();

		this.instance.runtimeJavaShell.runtimeFlow.setGlobalField(currentNode.getNodeName(), "responsedTarget", s,errInfo);

		return RuntimeNodeStatus.NodeStatusEnum.End;
	}

	@Override
	protected void endSystemActivity() {
		
	}

	@Override
	protected boolean startSystemActivity() {
		return true;
	}
	
	@Override
	public boolean discardNodeActivity(RuntimeNodeStatus.NodeStatusEnum fromWhat) {
		super.discardNodeActivity(fromWhat);
		
		return true;
	}
}
