/*
 * Merges the paths created by an AND split. Each child path that reaches this node detaches from
 * its parent and ends itself. Only the child whose arrival leaves the parent with no sub-paths
 * restarts the parent at this same node with skipFlag set. The parent then passes the join with
 * success on its next run and continues.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.WfRuntimePath.PathState;
import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;
import com.dormelio.bwe.act.StateRefusedException;
import com.dormelio.pub.cfg.SGlobal;

/**
 * AND join activity
 *
 */
public class SysAct_AndJoin extends SysAct_AbstractJoin {

	@Override
	protected void endSystemActivity() {
	}

	@Override
	protected NodeStatusEnum runSystemActivity() {
		// Only the join created for the parent path has this flag set, so the parent passes
		// without detaching or waiting.
		if(skipFlag){
			updateRunRet("success");
			return NodeStatusEnum.End;
		}
		
		WfRuntimePath parentPath = runtimePath.getParentPath();
		if(parentPath==null){
			log.error("parentPath is null. AndJoin failed, path "+runtimePath.getPathID()+" is direct passed. ");
			updateRunRet("failure");
			return NodeStatusEnum.End;
		}
		parentPath.removeSubPath(runtimePath);
		runtimePath.endMe(false);
		if(!(parentPath.getRuntimeActivity() instanceof SysAct_AndSplit)){
			log.warn("parentPath "+parentPath.getPathID()+"'s current node "+parentPath.getCurrentNode().getNodeName()+" is not instanceof SysAct_AndSplit. There may be error in procedure define.");
		}
		// Example: after a split into three paths, arrivals leave 2, then 1, then 0 sub-paths, and
		// only the third arrival restarts the parent.
		if(parentPath.getSubPathSize()==0){
			if (SGlobal.traceLogEnable) log.debug("parentPath's all subpaths ended. %s(AndJoin) started.",currentNode.getNodeName());
			// If the parent was already ended by some other action, the join is not recreated and
			// the parent stays ended.
			if(parentPath.getPathState()!=PathState.End){
				parentPath.createRuntimeActivity(currentNode);
				parentPath.setPathState(PathState.Running);
				try {
					parentPath.getRuntimeActivity().getRuntimeNodeStatus().setState(NodeStatusEnum.Start);
				} catch (StateRefusedException ex){
					log.error(ex.getMessage()+':'+instance.instanceId+'.'+currentNode.getNodeName(),ex);
				}
				SysAct_AndJoin parentAndJoinNode=(SysAct_AndJoin)parentPath.getRuntimeActivity();
				parentAndJoinNode.setSkipFlag(true);
			}else{
				if (SGlobal.debugLogEnable) log.debug("parentPath " +parentPath.getPathID()+" has been ended by other action. "+currentNode.getNodeName()+"'s action is ignored.");
			}
		}		
		updateRunRet("success");
		return NodeStatusEnum.End;
	}

	@Override
	protected boolean startSystemActivity() {
		return true;
	}

	
}
