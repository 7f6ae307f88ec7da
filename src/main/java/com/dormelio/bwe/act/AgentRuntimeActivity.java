/*
 * Remote activity that finds its target agent at run time from the current node's subject. It
 * reads an agent ID from a subject global field and looks up that agent's registration. It then
 * sets host and app before running the inherited task notification.
 */
package com.dormelio.bwe.act;

import com.dormelio.api.pub.MsgDef;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.proxy.AgentProxy;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.tools.Wftool;

/**
 * 在代理端执行的流程节点。
 *
 */
public class AgentRuntimeActivity extends RemoteRuntimeActivity {
	
	public AgentRuntimeActivity(AgentProxy agentProxy, WfRuntimePath path, WfInstance instance, WfNodeRt currentNode) {
		super(agentProxy, path, instance, currentNode);
	}


	/**
	 * 动态生成notify节点的信息：host, app.
	 */
	@Override
	protected boolean notifyTaskArriving() {
		  StringBuffer errInfo = new StringBuffer();

		  {
			  WfSubjectRt 
				wfSubject = currentNode.getMySubject();
			  if(wfSubject != null) {
				//====================
				// 动态生成notify节点的信息：host, app.
				// 从subject变量里面取得agentID
				//====================
				  agentID = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(
								wfSubject.getSubjectName()
								, MsgDef.PA_agentID
								, errInfo
								);
				  WfAgentReg
				  agent = em.localDeployContainer.getAgent(agentID);  
				  // An unknown agent ID stops here with false, so no notification is sent.
				  if (agent == null) {
					  log.error("task notify failed on node %s. for agent %s not found.", currentNode.getNodeName(), agentID);
					  return false;
				  }
				  // The host is the registered IP passed through Wftool.redirectIpAddr with key
				  // "agentHost", and the app is the registered agent process; both are set before
				  // the superclass call, whose result is returned.
				  agentHost = Wftool.redirectIpAddr(agent.getIpAddr(), "agentHost");
				  agentApp = agent.getAgentProcess();
				  
				  return super.notifyTaskArriving();
			  } else {
				  log.warn("wfSubject not found on node " + currentNode.getNodeName() + ", notifyTask failed.");
				  return false;
			  }
		  }
	}

}
