/*
 * Serves as the base for timer activities, accepting only a TimerWorkSpace and giving typed access
 * to it and its BcaTimer. logNewSchItem writes to the business log a Waiting trail record for each
 * node that follows a scheduled item, with its properties and a chained expected start time. It
 * then writes one schedule record for the item itself.
 */
package com.dormelio.agent.timer.act;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.timer.BcaTimer;
import com.dormelio.agent.timer.TimerWorkSpace;
import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.kernel.sum.WfNodePropUnit;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.po.WflogNodeProp;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.ps.PoUpdateAction;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//定时器活动的公共基类
public abstract class AbstractTimerAct extends AbstractAgentRuntimeActivity{

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		// Returns a failure naming the concrete class; subclasses that take callbacks must
		// override it.
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.",this.getClass().getName()));
	}

	public BcaTimer getScheduleApp() { return (BcaTimer)workSpace.app;}
	public TimerWorkSpace getScheduleWorkSpace() {return (TimerWorkSpace)workSpace;}

	@Override
	public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
		return ws instanceof TimerWorkSpace;
	}




	/**
	 * Only the Running state changes the record below; every other state keeps the default fields.
	 */
	@SuppressWarnings("incomplete-switch")
	public void logNewSchItem( SchItem schItem, BLogConst.ExecState execState) {
		Ret ret = new Ret();

		NInfo schItemNinfo = schItem.ninfo;

		//读取流程节点的定义，这里只读取note一个字段

		getScheduleApp().checkWfBaseConnection(false);
		WfBaseClientApi baseApi= getScheduleApp().wfBaseClientApi;
		// Uses this activity's own instance summary, not the one on schItem.
		InstanceSummary isum = this.getInstanceSummary(); assert isum!= null;
		WfNodeSummary nsum = baseApi.getNodeSummary(isum.flowId, isum.saveSerial, schItemNinfo .nodeId, errInfo);
		assert isum!= null;
		List<String> keys = new ArrayList<String>();
		List<String> failedVarList = new ArrayList<String>();
		keys.add("note");
		WfProperties p = baseApi.getNodeProperties(isum  .flowId, isum  .saveSerial, schItemNinfo .nodeId, keys, failedVarList,errInfo);
		assert p != null;

		//读取后续节点的定义，base中返回的定义包括节点属性
		List<WfNodeSummary> followedNodes = baseApi.getFollowedNodes (isum.flowId, isum.saveSerial, schItemNinfo.nodeId, schItem.getAssociatedNodePatterns(),"*", ret);

		Timestamp expectExecTime=schItem.getNextRunTime();
		if (ret.isRetSuccess()) {
			List<WfNodePropUnit> propsRequest = new ArrayList<WfNodePropUnit>();
			List<WfNodePropUnit> failureProperties = new ArrayList<WfNodePropUnit>();

			// Milliseconds: each node's expectRunLen in seconds is added times 1000, so 300 s
			// moves the next node's time by 300000 ms.
			long taskExpectRunTime  = schItem.getNextRunTime().getTime();
			for(WfNodeSummary psum: followedNodes) {
				// The lists are cleared so each node gets its own two-property request.
				propsRequest.clear();
				failureProperties.clear();
				propsRequest.add( new WfNodePropUnit(psum.nodeId, "note"));
				propsRequest.add( new WfNodePropUnit(psum.nodeId, "expectRunLen"));

				Map<String, WfNodePropUnit> map = 
						workSpace.app.wfBaseClientApi.getNodePropertyValMap (isum.flowId, isum.saveSerial, 
								propsRequest	, failureProperties, errInfo);

				WfNodePropUnit pu = map.get(WfNodePropUnit.getMapKey( psum.nodeId, "expectRunLen"      ));
				// A missing expectRunLen is logged as "0" and adds no time.
				String   expectRunLen_s = Toolfunc.toStringX( pu==null?"0":pu.getValue());
				int   expectRunLen_i =Numtool.parseInt( expectRunLen_s);

				// A fresh trail serial for each node; it also keys that node's property rows
				// below.
				long nodeTrailSerial = workSpace.getBlogTool().getNextNodeTrailSerial(ret);

				
				int instid;
				//关联流程和自己的流程一样，就要记录instanceId。
				if (psum.flowId == ninfo.flowId )
					instid = schItemNinfo.instanceId;
				else 
					instid = 0;
				
				WflogNodeTrail t = new WflogNodeTrail(
						nodeTrailSerial, 0
						, schItem.getSchSerial()
						,BLogConst.ExecState.Waiting.toString(), instid
						, psum.flowId, psum.flowName
						, psum.flowLabel, psum.nodeName
						, psum.nodeLabel, psum.activityId
						, ninfo.activityId,""
						, "", new byte[0]
								, ""
						,new Timestamp(taskExpectRunTime)		,expectRunLen_s,""
						,null	, 0
						, 0, "","",0
						);	

				taskExpectRunTime = taskExpectRunTime + (expectRunLen_i * 1000);
				
				try {
					// The trail is saved synchronously before its properties are queued, so the
					// property rows refer to a trail that is already stored.
					workSpace.getBlogTool().savePojoSyn(t, PoUpdateAction.Save);
					if (psum.properties != null)
						for(WfPropUnit u: psum.properties.values() ) {
							WflogNodeProp np = new WflogNodeProp(nodeTrailSerial, u.getKey(), u.getVarTypeAsString(), u.getValAsString());
							workSpace.getBlogTool().addToSaveQueue(np);
						}
				}catch(Exception ex) {
					log.error("newOrdersFifo add WfLogNodePrepare error: %s", ex.toString());
				}

				expectExecTime = Timetool.addSeconds(expectExecTime, expectRunLen_i);
			}
		}else {
			log.error("baseApi.getFollowedNodes error: %s", ret.toString());
		}


		// The schedule runtime id is also parsed as a long to fill the original path serial.
		long origPathSerial = Numtool.parseLong( schItem.getScheduleRuntimeId());
		WfLogSchedule  po = new WfLogSchedule(schItem.getScheduleRuntimeId(),
				execState.toString(),
				schItem.getPeriodString(),schItemNinfo.instanceId, schItemNinfo.nodeId
				,origPathSerial
				,schItem.getFlowName(), schItem.getFlowLabel(), nsum.nodeName, nsum.nodeLabel
				, Timetool.getSysTimestamp(), schItem.getNextRunTime(), null, null
				, schItem.getExpectRunLen(),0,0
				, "", ""
				, nsum.businessDesc, p.getPropValAsString("note"), schItem.getFlowAuthor()
				);		

		switch(execState  ) {
		case Running:
			po.setFactExecTime( Timetool.getSysTimestamp());
			break;
		}
		// At creation, every followed node counts as unfinished.
		po.setUnfinishNodes(  followedNodes.size());
		try {
			workSpace.getBlogTool().savePojoSyn(po, PoUpdateAction.Save);
		}catch(Exception ex) {
			log.error("addToSaveQueue add WfLogSchedule error: "+ex.getMessage(),ex);
		}
	}

}
