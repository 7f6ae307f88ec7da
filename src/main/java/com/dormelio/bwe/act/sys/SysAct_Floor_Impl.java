/*
 * Checkpoint node that saves the instance's runtime data under this node's name. For synchronous
 * subflows it then walks up the parent chain, saving each parent under "subflow:" plus the child's
 * flow name. When the instance was restarted at this very node, the save is skipped and the
 * restart position is cleared.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.BweDAO;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;

public class SysAct_Floor_Impl extends SysRuntimeActivity {

	@Override
	public RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
		// Clearing the restart position makes the skip happen only once, so the next pass through
		// this node saves again.
		if(this.currentNode.getName().equals(instance.getFloorRestartPos())) {
			updateRunRet("skipped");
			instance.setFloorRestartPos("");
			return RuntimeNodeStatus.NodeStatusEnum.End;
		}
		BweDAO dao = BweDAO.getInst();
		
		String saverPos = currentNode.getNodeName();
		dao.saveInstRuntimeData(instance, "bwe", saverPos);
		//同步子流程时，逐级保存父实例
		WfInstance insta = instance,pinst;
		// The walk stops at a root instance, at an asynchronous child, or when the parent cannot
		// be found.
		while(this.isSaveParentNecessary(insta)) {
			pinst = em.getInstance(insta.parentInstId);
			if(pinst==null)
				break;
			saverPos = "subflow:"+insta.flowName;
			dao.saveInstRuntimeData(pinst, "bwe", saverPos);
			insta = pinst;
		}
		updateRunRet("success");
		return RuntimeNodeStatus.NodeStatusEnum.End;
	}
	private boolean isSaveParentNecessary(WfInstance insta) {
		if(insta.parentInstId==0)
			return false;
		return insta.createrInstanceData!=null &&insta.createrInstanceData.syncFlag;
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
