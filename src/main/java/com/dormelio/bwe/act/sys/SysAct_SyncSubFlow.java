/*
 * Runs a node that starts a child flow instance and keeps the parent node asleep until the child
 * ends. startSystemActivity creates the child, ties it to this node and path, and then starts it.
 * Each failure path writes the runRet and runInfo flow variables, ends the node and reruns the
 * parent instance. When the child ends, onSubFlowEnd copies its outputs into this node's outArg_
 * variables and wakes the parent the same way. The subFlowEnded flag is shared by these paths and
 * runSystemActivity.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.api.pub.MsgDef;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;
import com.dormelio.bwe.act.StateRefusedException;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.WfProperties;

import java.util.ArrayList;
import java.util.List;

/**
 *同步子流程: 子流程结束后，唤醒父流程。<br/>
 *该节点执行时，会将节点置为Sleep状态，直到子流程结束。<br/>
 *
 * @see I_PathDeadResponser
 *
 */
public class SysAct_SyncSubFlow extends SysAct_CreateInst implements I_PathDeadResponser {
	
	public SysAct_SyncSubFlow() {
	}

	@Override
	protected void endSystemActivity() {
	}

	
	
	@Override
	protected boolean startSystemActivity() {
		
		try {
			// Sleep is set before the child is created. A refused state change is ignored, here
			// and at each later setState.
			runtimeNodeStatus.setState(NodeStatusEnum.Sleep);
		} catch (StateRefusedException e1) {
			//无需处理
		}
		
		SRDU ret ;

		ret = createSubFlowInstance();
		
		WfProperties updateVars = new WfProperties();
		
		if (ret.isRetSuccess()){
			// On success, the result object is an array whose first element is the child instance
			// id.
			Object[] objs = (Object[]) ret.getRetObject();
			subFlowInstId = (Integer)objs[0];
			
			//set virtual value 'instanceId'
			updateVars.setProp("instanceId", subFlowInstId);
			
			createdInstance = em.getWfInstance(subFlowID, subFlowInstId);
			
			if (createdInstance ==null) {
				String s = String.format("created Inst is not found in Engine: subFlowID=%d,subFlowInstId=%d",subFlowID, subFlowInstId);
				log.warn(s);

				//set virtual Val
				updateVars.setProp("runRet", "failure", 's');
				updateVars.setProp("runInfo", s, 's');
				updateFlowVars(updateVars,null);
				// Marking the child as ended lets runSystemActivity return End instead of putting
				// the node back to sleep.
				subFlowEnded = true;
				
				try {
					runtimeNodeStatus.setState(NodeStatusEnum.End);
					// The run request flag and the run call that follows make the instance
					// continue past this node, which has now ended.
					instance.setPathRunReq(true);
				} catch (StateRefusedException e) {
					//无需处理
				}
				// 强行执行
				instance.run();
				
				
				
				return true;		
			}

			// Records this path and node as the child's creator and, with setCreatorAct below,
			// ties the child to this activity before it is started.
			createdInstance.setCreaterInstanceData(runtimePath, currentNode, true);
			//set virtual Val
			updateVars.setProp("runRet", "success", 's');
			updateVars.setProp("runInfo", ret.getInfoString(), 's');
			updateFlowVars(updateVars,null);
			
			createdInstance.setCreatorAct(this);
			
			try {
				runtimeNodeStatus.setState(NodeStatusEnum.Sleep);
			} catch (StateRefusedException e1) {
				//无需处理
			}

			// A child already destroyed at this point has finished, so its outputs are collected
			// and the parent is woken at once, without starting the child.
			if (createdInstance.isInstDestroyedFlag()){
				// 子流程已经结束了。
				onSubFlowEnd();
				return true;
			}

			//非马上结束的情况：
			List<String> failedVarList = new ArrayList<String>();
			Ret r = createdInstance.startMe(false, failedVarList); 
			
			if (!r.isRetSuccess()) { 
				log.warn("createdInstance.startMe error at i=%d,n=%s: 强行继续流转", instance.instanceId, currentNode.getNodeName());
				/**
				 * 非马上结束的情况：
				 * 子流程启动失败，
				 */
				// 强行往下走
				updateVars.setProp("runRet", "failure", 's');
				updateVars.setProp("runInfo", r.getInfoString(), 's');
				updateFlowVars(updateVars,null);
				// Both failure paths here, not just onSubFlowEnd, set this flag, so a later
				// runSystemActivity ends the node instead of sleeping again.
				subFlowEnded = true;
				try {
					runtimeNodeStatus.setState(NodeStatusEnum.End);
					instance.setPathRunReq(true);
				} catch (StateRefusedException e) {
					//无需处理
				}
				
				instance.run();

			}
		} else {
			// 父流程强行往下走
			log.warn("createInst failed: "+ret.getInfoString());
			updateVars.setProp("runRet", "failure", 's');
			updateVars.setProp("runInfo", ret.getInfoString(), 's');
			updateFlowVars(updateVars,null);
			
			
			try {
				runtimeNodeStatus.setState(NodeStatusEnum.End);
				instance.setPathRunReq(true);
			} catch (StateRefusedException e) {
				//无需处理
			}
			
			instance.run();
			// Only a failed child creation returns false. A child that could not be found or
			// started still returns true after the parent moves on.
			return false;
		}
		
		return true;
		
		
		
		
	}
	
	/** Set by onSubFlowEnd once the child's outputs are copied. */
	private volatile boolean subFlowEnded = false;

	@Override
	protected RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
		// Keeps the node asleep until onSubFlowEnd has run. A child that ends while this node
		// starts may see its End overwritten by Running, so the node also ends here.
		if (subFlowEnded) {
			return NodeStatusEnum.End;
		}
		try {
			runtimeNodeStatus.setState(NodeStatusEnum.Sleep);
		} catch (StateRefusedException e1) {
			// 无需处理
		}
		return NodeStatusEnum.Sleep;
	}
	
	@Override
	public void onSubFlowEnd(){
		if (SGlobal.traceLogEnable)
			log.debug("父流程被唤醒(%s)--bserial<%s>inst<%d>node<%s>", getClass().getSimpleName()
					,getBSerialVal(),instance.instanceId,currentNode.getNodeName());
		/*
		 * union created runtime's outParams by match global field("ABC.DE") 
		 */
		Ret ret = new Ret();
		StringBuilder sb = new StringBuilder();
		// Each child outArgs property, other than the basic node properties, is copied only if
		// this node declares a matching outArg_ property. For example, a child output named total
		// is stored as <nodeName>.outArg_total.
		for (String k : createdInstance.fvb.getOutArgsNode().properties.keySet()) {
			if (WfNodeRt.basicPropNames.contains(k)) continue;
			//子流程的outArgs属性   =>  现流程的属性
			String custProp = "outArg_" + k;
			if (currentNode.properties.containsKey(custProp)) {
				Object val = createdInstance.getValue("outArgs." + k, ret);

				instance.updateFlowVar(currentNode.getNodeName() + '.' + custProp, val);	
				sb.append( custProp).append('=').append(val).append(';');
			}
		}
		// Drops the trailing ';' from the logged list.
		Stringtool.reduceLength(sb, 1);
		log.debug("同步子流程输出参数--bserial<%s>inst<%d>node<%s> outArgs:【%s】", getBSerialVal(),instance.instanceId,currentNode.getNodeName(), sb.toString());
		
		if (SGlobal.debugLogEnable)
			log.debug("%s: %d ended.", SysAct_SyncSubFlow.class.getSimpleName(),createdInstance.instanceId);
		// The flag is set before the state change and the run call, so a rerun of
		// runSystemActivity sees the child as ended.
		subFlowEnded = true;
		try {
			runtimeNodeStatus.setState(NodeStatusEnum.End);
			instance.setPathRunReq(true);
		} catch (StateRefusedException e) {
			//无需处理
		}
		instance.run();
	}

	@Override
	protected boolean isBLogEnabled_atAct() {
		return true;
	}
	
	
	@Override
	public boolean discardNodeActivity(NodeStatusEnum nStatus) {
		// Discarding marks the run result as discarded, then asks every path of the child instance
		// to die, naming this activity as the source.
		setPropValToInterpretor(MsgDef.PA_runRet, MsgDef.PV_discarded);
		setPropValToInterpretor(MsgDef.PA_runInfo, MsgDef.KW_RmDiscardRemoteActivity);
		
		// 通知子流程结束
		for (WfRuntimePath p : createdInstance.runtimePathList.values())
			p.setDying(this, true);
		return true;
	}
	@Override
	public void onPathDead(WfRuntimePath p) {
	}

}
