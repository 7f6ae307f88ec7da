/*
 * Runs a split node that sends the current path down every outgoing connection whose expression
 * passes. Connections are visited from highest to lowest priority: the first passing one keeps the
 * current runtime path, and each later one gets a new path from the instance. runSplit does the
 * routing, and runSystemActivity then records success and ends the node.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.pub.cfg.SGlobal;

/**
 * 平滑拆分：
 * 按照连线优先级依次检查每条出线的表达式，第一条通过的连线沿用当前路径，其余通过的连线各自创建新的运行路径；
 * 没有任何连线通过时，交由onNoConnectionPassed处理。
 *
 */
public class SysAct_SmoothSplit extends SysAct_AbstractSplit {
	
	@Override
	public NodeStatusEnum runSystemActivity() {
		runSplit();
		updateRunRet("success");
		return NodeStatusEnum.End;
	}

	@Override
	protected boolean runSplit() {
		WfConnectionRt theFirstCon = null;
		WfConnectionRt theLastCon = null;
		int passedConnections=0;
		boolean mainPathSeizeFlag=false;
		for (Integer cid : currentNode.outgoingConnections_ByPriorityDesc.values()) {
		    WfConnectionRt c = instance.fvb.getConnection(cid);
			assert c!=null;
			theLastCon=c;
			if (theFirstCon==null) theFirstCon = c;
			
			// An empty expression lets the connection pass; otherwise the interpreter checks it by
			// connection name, and a failed check skips the connection.
			if (c.getExpression().length() != 0) {
				StringBuffer  errInfoX = new StringBuffer();	
				if (!instance.runtimeJavaShell.runtimeFlow.passCheck(c.getConnectionName(), errInfoX)) continue;
			}
			
			// 为下一个节点创建或复用一个runtimePath
			WfRuntimePath p;
			// For example, with three connections where only the second and third pass, the second
			// reuses runtimePath and the third gets a new path.
			if (!mainPathSeizeFlag) {//第一条路径使用旧的
				p=runtimePath;
				mainPathSeizeFlag=true;
				if (SGlobal.debugLogEnable)
					log.debug("inst<%d> SysAct_SmoothSplit:<%s> is main runtime path.", instance.instanceId, c.getConnectionName());
			}else //其他分支创建新的
				p=instance.createRuntimePath(currentNode, null, 0, true);
			p.passTheConnection(c);
			passedConnections++;
		}
		// When no connection passes, the first and last connections in priority order go to
		// onNoConnectionPassed.
		if (passedConnections==0) 
			onNoConnectionPassed(theFirstCon, theLastCon);
		
		return true;
	}
	
	@Override
	protected void endSystemActivity() {
	}
	@Override
	protected boolean startSystemActivity() {
		return true;
	}

}
