/*
 * Base for workflow nodes that the engine runs itself. Seize and commit requests from outside are
 * refused, and runAct moves each node through a fixed state machine. runAct calls the subclass
 * hooks startSystemActivity, runSystemActivity and endSystemActivity on the Start, Running/Sleep
 * and End states. After End it moves split nodes to Sleep and all other nodes to Dead. Results are
 * reported through updateRunRet, which sets both the path's runRet flow variable and the runRet
 * field that is later passed to the node trail log.
 */
package com.dormelio.bwe.act;

import com.dormelio.api.pub.MsgDef;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public abstract class SysRuntimeActivity extends RuntimeActivity{
	
	/**
	 * 禁止从服务端调用系统节点
	 */
	@Override
	public SRDU seizeNodeActivity(String sourceHost,String sourceApp, List<String> requestVarList){
		// Seizing is refused unconditionally; the caller gets a failure result carrying this text.
		String s="Request error: System activity cannot be seized.";
		log.error(s);
		return SRDU.getFailureRDU(s);
	}
	
	@Override
	public SRDU commitNodeActivity(final WfProperties updateVarlist, Map<String, Object> runtimeBindedPropertyValues) {
		String s="Request error: System activity cannot be commited.";
		log.error(s);
		return SRDU.getFailureRDU(s);
	}
	
	/**
	 * Cleared at the start of every runAct call, so it only holds text from the current step.
	 */
	protected StringBuffer errInfo=new StringBuffer();
	
	private WflogNodeTrail wflogNodeTrail;
	
	/**
	 * Builds the node description given to logNodeStart from the instance, the running path and
	 * the current node.
	 */
	private NInfo getVirNInfo(){
		return new NInfo(1
    			,instance.getFlowId(),instance.getFlowName()
    			,instance.instanceId,runtimePath.getPathID()
    			,currentNode.getNodeId(),currentNode.getNodeName()
    			,"sys",currentNode.getSubjectId(),currentNode.getActivityId()
    			,currentNode.getSubjectName()
    			);
	}
	
	/**
	 * Returns false here, so no node trail is logged unless a subclass returns true and the global
	 * blog switch is also on.
	 */
	protected boolean isBLogEnabled_atAct(){
		return false;
	}
	
	@Override
	public final NodeStatusEnum runAct() {
		errInfo.setLength(0);
		try{
			switch (runtimeNodeStatus.getState()){
			case Start:
				onEnter();
				runtimeNodeStatus.setStartTime();
				{
					// A false return skips Running and sends the node straight to End, so the end
					// steps run on the next call.
					boolean b=startSystemActivity();
					runtimeNodeStatus.setState(b?NodeStatusEnum.Running:NodeStatusEnum.End);
					
					//flashlog begin at activity start.
					if(SGlobal.blogEnable && isBLogEnabled_atAct()){
						// The trail is recorded through Wftool.invokeLater, and the End branch
						// logs a finish only if wflogNodeTrail has been set by then.
						Wftool.invokeLater(new Runnable(){
							public void run() {
								wflogNodeTrail=em.getBlog()
								.getBlogTool().logNodeStart(1,0
										, getVirNInfo(), runtimePath.getOrigPathSerial(), null, null);
								}
								
						});
					}
				}
				break;
			case Running:
			case Sleep:
				// The subclass returns the next state: Running or Sleep keeps the node here for
				// later calls, and End moves it on.
				NodeStatusEnum nodeStatus=runSystemActivity();
				runtimeNodeStatus.setState(nodeStatus);
				break;
			case End:{
				endSystemActivity();
				logSystemActivityEnd();
				
				//flashlog set NLog end at activity end
				if(wflogNodeTrail != null){
					Wftool.invokeLater(new Runnable(){
						public void run() {
							int endCodeType=1;
							em.getBlog().getBlogTool()
								.logNodeFinish(wflogNodeTrail, runRet, "", null, "", null, endCodeType);
						}
					});
				}
				
				// Split nodes go to Sleep without onLeft here, because runSplit already called
				// onLeft when it created the child paths.
				if(isSplitActivity()){
					runtimeNodeStatus.setState(NodeStatusEnum.Sleep);
				}else{
					onLeft();
					runtimeNodeStatus.setState(NodeStatusEnum.Dead);
				}
				break;
			}
			case Dead:
				break;
			// System nodes are never committed from outside: WaitCommit holds the node until the
			// activity ends it itself (BatchSubFlow, OrJoin).
			case WaitCommit:
				break;
			default:
				// Any unexpected state is forced to End, so the end steps run on the next call.
				log.error("unknown state("+runtimeNodeStatus.getState()+") on node ("+currentNode.getNodeName()+") on instance("+instance.instanceId+"). forcely ended.");
				runtimeNodeStatus.setState(NodeStatusEnum.End);
				break;
			}
		}catch(Exception ex){
			// An exception from any step forces End, so the node is closed on the next call rather
			// than retried; if End is refused, the state is left unchanged.
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			try {
				runtimeNodeStatus.setState(NodeStatusEnum.End);
			} catch (StateRefusedException ex1) {
				log.error(ex.getMessage()+':'+instance.instanceId+'.'+currentNode.getNodeName(),ex);
			}
		}
		return runtimeNodeStatus.getState();
	}
	
	/**
	 * Reports the end to the instance's business logger, if one is set, using the start time
	 * recorded on the Start step.
	 */
	private void logSystemActivityEnd(){
		if(instance.businessLogger!=null){
			instance.businessLogger.onCommitSysNode(instance.fvb.getFlowId(),instance.instanceId
				,runtimePath.getPathID(),currentNode.getNodeName()
				,currentNode.getActivityId(),new Timestamp(runtimeNodeStatus.getStartTime()));
		}
	}

	@Override
	public boolean discardNodeActivity(NodeStatusEnum nStatus) {
		// runRet and runInfo are set to the discard values before the state change, and true is
		// returned even when the state change is refused.
		setPropValToInterpretor(MsgDef.PA_runRet,MsgDef.PV_discarded);
		setPropValToInterpretor(MsgDef.PA_runInfo,MsgDef.KW_RmDiscardRemoteActivity);
		try {
			runtimeNodeStatus.setState(nStatus);
		} catch (StateRefusedException ex) {
			log.error(ex.getMessage()+':'+instance.instanceId+'.'+currentNode.getNodeName(),ex);
		}
		return true;
	}
	
	/**
	 * Keeps the flow variable and the runRet field in step; the field is what the End branch hands
	 * to logNodeFinish.
	 */
	protected void updateRunRet(String actRunRet){
		WfProperties updateList=new WfProperties();
		updateList.setProp("runRet", actRunRet);
		runtimePath.updateFlowVars(updateList);
		
		runRet = actRunRet;
	}
	
	/**
	 * SysRuntimeActivity基本总是以runRet做为activity运行结果评定的标准
	 */
	protected void updateRunInfo(String actRunInfo){
		WfProperties updateList=new WfProperties();
		updateList.setProp("runInfo", actRunInfo);
		runtimePath.updateFlowVars(updateList);
	}
	
	/**
	 * 每个流程有一个独立的bserial值，各个SRA可根据需要调用本方法读取bserial值
	 */
	public String getBSerialVal(){
		// Returns an empty string, never null, when there is no instance or the flow has no
		// bserial value.
		if(instance==null) return "";
		
		Ret ret=new Ret();
		String bserial=(String)instance.getValue("flow", "bserial",ret);
		return bserial==null ? "" : bserial;
	}
	
	protected abstract NodeStatusEnum runSystemActivity();
	protected abstract boolean startSystemActivity();
	protected abstract void endSystemActivity();
}
