/*
 * Remote activity whose task notification targets the configured MAgent. The host comes from the
 * engine's public config, the app is fixed to "magent" and the agent ID comes from PubConfig; the
 * inherited notification then runs.
 */
package com.dormelio.bwe.act;

import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.proxy.AgentProxy;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.PubConfig;

/**
 * 特殊的Agent节点。 - 发往MAgent节点。
 *
 */
public class MAgentRuntimeActivity extends RemoteRuntimeActivity {
	public MAgentRuntimeActivity(AgentProxy agentProxy, WfRuntimePath path,
			WfInstance instance, WfNodeRt currentNode) {
		super(agentProxy, path, instance, currentNode);
	}

	@Override
	protected boolean notifyTaskArriving() {
		agentHost = em.cfg.pubcfg.magentHost;
		agentApp = "magent";
		agentID = PubConfig.agentID_ofMagent;
		
		return super.notifyTaskArriving();
	}

	
}
