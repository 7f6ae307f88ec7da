/*
 * Shared split logic: runSplit opens a child path for each outgoing connection whose condition
 * passes, then suspends the current path. If no connection passes, onNoConnectionPassed applies
 * the engine-wide policy: end the path, or force the first or the last connection seen.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.WfRuntimePath.PathState;
import com.dormelio.bwe.act.SysRuntimeActivity;
import com.dormelio.kernel.po.WfConnectionRt;

public abstract class SysAct_AbstractSplit extends SysRuntimeActivity{
	protected boolean runSplit(){
		int passedConnections=0;
		WfConnectionRt c
			,theFirstCon=null//curretNode's highest priority connection
			,theLastCon=null//curretNode's lowest priority connection
			;
		// Leaving is recorded here, before the child paths exist, and not in runAct's End branch.
		endTime=System.currentTimeMillis();
		onLeft();
		for(Integer cid : currentNode.outgoingConnections_ByPriorityDesc.values()){
			c=instance.fvb.getConnection(cid);
			assert c!=null;
			theLastCon=c;
			if(theFirstCon==null) theFirstCon=c;
			// A connection with an empty expression always passes; any other connection passes
			// only if passCheck accepts its name.
			if(c.getExpression().length()!=0)
				if(!instance.runtimeJavaShell.runtimeFlow.passCheck(c.getConnectionName(),new StringBuffer())) continue;
			WfRuntimePath p=instance.createRuntimePath(currentNode, runtimePath, 0L, true);
			p.passTheConnection(c);
			passedConnections++;
		}
		// The path is suspended even when no connection passed; the fallback policy below may then
		// end it.
		runtimePath.setPathState(PathState.Suspend);
		if(passedConnections==0){
			onNoConnectionPassed(theFirstCon,theLastCon);
		}
		return true;
	}
	
	@Override
	public boolean isSplitActivity(){
		return true;
	}
	
	protected void onNoConnectionPassed(WfConnectionRt the1stCon,WfConnectionRt theLastCon){
		if(currentNode.outgoingConnections_ByPriorityDesc.size()==0){
			log.warn("PolicyOnAllConnectionPassCheckFail. connectionlist is empty. running path "+runtimePath.getPathID()+" forcely ended.");
			runtimePath.setPathState(PathState.End);
			return;
		}
		WfRuntimePath p=null;
		// Policy 0 ends the path, 1 takes the first connection seen in the loop, and 2 takes the
		// last.
		switch(WfInstance.em.cfg.pubcfg.getPolicyOnAllConnectionPassCheckFail()){
		case 0:
			log.warn("PolicyOnAllConnectionPassCheckFail_KillPath: kill path "+runtimePath.getPathID());
			runtimePath.setPathState(PathState.End);
			break;
		case 1:
			assert the1stCon!=null;
			log.warn("PolicyOnAllConnectionPassCheckFail_UseHighestPriority: use "+the1stCon.getConnectionName());
			p=instance.createRuntimePath(currentNode, runtimePath, 0L, true);
			p.passTheConnection(the1stCon);
			break;
		case 2:
			assert theLastCon!=null;
			log.warn("PolicyOnAllConnectionPassCheckFail_UseLowestPriority: use "+theLastCon.getConnectionName());
			p=instance.createRuntimePath(currentNode, runtimePath, 0L, true);
			p.passTheConnection(theLastCon);
			break;
		default:
			assert false;
		}
	}
}
