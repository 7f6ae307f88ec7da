/*
 * Or-join node, where the first branch to arrive ends the others. On a branch subpath, start ends
 * that path and restarts the parent path on this same node with isParentPath and the skip flag
 * set. On the parent path, start marks each running subpath as dying, registers it in
 * regDyingPaths, and sets a deadline from maxBranchWaitLen, ten seconds by default. onPathDead
 * removes each path as it dies. run is rescheduled every 100 ms and ends the node with success
 * once the queue is empty, or with timeout after forcing the remaining paths to end once the
 * deadline passes.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.act.RuntimeActivity;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.StateRefusedException;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.TimeLenUnit;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SysAct_OrJoin extends SysAct_AbstractJoin implements I_PathDeadResponser,Runnable
{
	/**
	 * False on a branch's own activity; startParentPathOnMe sets it to true only on the activity
	 * it creates for the parent path.
	 */
	private boolean isParentPath=false;
	long deadLine;

	@Override
	protected void endSystemActivity() {
		
	}

	@Override
	protected RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
		// Only the parent path's activity waits for dying subpaths.
		if (!isParentPath)//非父路径，立即结束
			return RuntimeNodeStatus.NodeStatusEnum.End;
		
		if (regDyingPaths.isEmpty()) {
			if(SGlobal.debugLogEnable)
				log.debug("path <%d,%d, %s>'s subpaths is forcely ended.",  instance.instanceId,runtimePath.getPathID(),currentNode.getNodeName());
            updateRunRet("success");
			return RuntimeNodeStatus.NodeStatusEnum.End;
		} else {
			// Returns WaitCommit and leaves it to the delayed run() to finish the node.
			Wftool.invokeLater(this,System.currentTimeMillis()+100);//100毫秒后再检查
		}
		return RuntimeNodeStatus.NodeStatusEnum.WaitCommit;
	}

	/**
	 * A concurrent queue, because onPathDead removes entries while the scheduled run() reads and
	 * clears it.
	 */
	final Queue<WfRuntimePath> regDyingPaths = new ConcurrentLinkedQueue<>();
	private void notifySubDying() {//设置所有子路径为死亡状态
		for (WfRuntimePath subp : runtimePath.getSubRunningPaths().values()) {
			if(SGlobal.debugLogEnable)
				log.debug("inst " + instance.instanceId + ", path " + subp.getPathID() + " is forcely ended. For path "
					+ this.runtimePath.getPathID() + " reached SysAct_OrJoin node("+currentNode.getNodeName()+") now.");
			// This node is passed as the I_PathDeadResponser, and its onPathDead removes the path
			// from regDyingPaths.
			subp.setDying(this,true);
			regDyingPaths.add(subp);
		}
	}

	@Override
	protected boolean startSystemActivity() {
		currentNode.getNodeName();
		if(!this.isParentPath) {//分支子路径
			// Ends this branch path before restoring the parent path on this node.
			runtimePath.endMe(false);
			startParentPathOnMe();//启动父路径
			return false;
		}
		//以下是父路径
		StringBuffer errInfoX = new StringBuffer();
		String maxBranchWaitLen = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(currentNode.getNodeName(), "maxBranchWaitLen",errInfoX);
		long delayMilliseconds = 10000l;//默认10秒
		if(maxBranchWaitLen!=null) {
			// For example, a value that parses to 30 seconds gives 30000 instead of the 10000
			// default.
			delayMilliseconds = TimeLenUnit.parseTimeLenUnit(maxBranchWaitLen,errInfoX).getTotalMilliSeconds();
		}
		
		// Subpaths are registered here; run() treats an empty queue as all branches finished.
		notifySubDying();
		
		// For example, now at 50000 with the 10000 default gives a deadline of 60000, which run()
		// checks every 100 ms.
		this.deadLine = Timetool.nowTime+delayMilliseconds;
		
		if(SGlobal.traceLogEnable)
			log.debug("SysAct_OrJoin : s=%s,i=%d,n=%s 等待最大时长:%dms : %s",getBSerialVal(),instance.instanceId,currentNode.getName(),delayMilliseconds,Timetool.getSysTimeString());
		
		return true;
	}


	@Override
	public void onPathDead(WfRuntimePath p) {
		if(SGlobal.traceLogEnable)
			log.debug("onPathDead--bserial(%s),%s on SysAct_OrJoin【%s】:%s",this.getBSerialVal(),p.sumStr(),currentNode.getNodeName(),Timetool.getSysTimeString());
		regDyingPaths.remove(p);
	}
	
	private synchronized void startParentPathOnMe() {
		WfRuntimePath parentPath = runtimePath.getParentPath();
		if(parentPath==null) {
			log.error("parentPath is null on <%d.%s>, SysAct_OrJoin cannot restore parent path.", instance.instanceId, currentNode.getNodeName());
			return;
		}
		// Detaches this branch from the parent before the parent's activity is replaced.
		parentPath.removeSubPath(runtimePath);
		
		String s = String.format("startParentPathOnMe:i=%d,p=%d, parent=%d", instance.instanceId, runtimePath.getPathID(), parentPath.getPathID());
		if(SGlobal.debugLogEnable)
			log.debug(s);

		RuntimeActivity pact = parentPath.getRuntimeActivity();
		// Returns early when the parent already holds an or-join activity with the skip flag set,
		// so a second arriving branch does not recreate it.
		if(pact instanceof SysAct_OrJoin) {
            SysAct_OrJoin j = (SysAct_OrJoin)pact;
            if(j.isSkipFlag())
            	return;
		}
		
		// A parent path that has already ended is left alone.
		if(parentPath.getPathState()!= WfRuntimePath.PathState.End) {
			parentPath.createRuntimeActivity(this.currentNode);

			parentPath.setPathState(WfRuntimePath.PathState.Running);
			
			// The cast relies on createRuntimeActivity having just been given this node, which is
			// an or-join node.
			SysAct_OrJoin parentRuntimeAct = (SysAct_OrJoin) parentPath.getRuntimeActivity();
			parentRuntimeAct.isParentPath=true;
			try {
				parentRuntimeAct.getRuntimeNodeStatus().setState(RuntimeNodeStatus.NodeStatusEnum.Start);
			} catch (StateRefusedException e) {
				log.error(e.getMessage()+':'+instance.instanceId+'.'+ currentNode.getNodeName(), e);
			}

			SysAct_OrJoin parentAndJoinNode = (SysAct_OrJoin) parentPath.getRuntimeActivity();
	        parentAndJoinNode.setSkipFlag(true);
		}
	}

	//延时检查子路径是否均已结束
	@Override
	public void run() {
		// A stale scheduled check exits once the path has moved to another node, which also stops
		// the 100 ms loop.
		if(this!=runtimePath.getRuntimeActivity()) {
			if(SGlobal.traceLogEnable)
				log.debug("path <%d,%d, %s>'s 被延时线程调用，看看路径是否已经结束。---路径已经流转到其他节点了。放弃检查",  instance.instanceId,runtimePath.getPathID(),currentNode.getNodeName());
			return;
		}
		if (regDyingPaths.isEmpty()) {
			if(SGlobal.debugLogEnable)
				log.debug("path <%d,%d, %s>'s subpaths is forcely ended.",  instance.instanceId,runtimePath.getPathID(),currentNode.getNodeName());
			
			this.updateRunRet("success");
			
			try {
				this.runtimeNodeStatus.setState(RuntimeNodeStatus.NodeStatusEnum.End);
			}
			catch (StateRefusedException e) {
			
			}

			// Puts the path back to running and reruns the instance so it moves past this node.
			runtimePath.setPathState(WfRuntimePath.PathState.Running);
			instance.setPathRunReq(true);
			instance.run();
		} 
		else if(Timetool.nowTime>=this.deadLine){//超时：强制结束剩余子路径
			// On timeout the remaining branches are ended by force and the queue is cleared, so
			// the node ends with a timeout result.
			for (WfRuntimePath p : regDyingPaths) {
	            p.endMe(true);
			}
			regDyingPaths.clear();
			this.updateRunRet("timeout");
			log.warn("SysAct_OrJoin timeout: s=%s,i=%d,n=%s:%s",this.getBSerialVal(),instance.instanceId,currentNode.getName(),Timetool.getSysTimeString());
			
			try {
				this.runtimeNodeStatus.setState(RuntimeNodeStatus.NodeStatusEnum.End);
			}
			catch (StateRefusedException e) {
					
			}
			runtimePath.setPathState(WfRuntimePath.PathState.Running);
			instance.setPathRunReq(true);
			instance.run();			
		}
		else {
			Wftool.invokeLater(this,System.currentTimeMillis()+100);//100毫秒后再检查
		}
	}
}
