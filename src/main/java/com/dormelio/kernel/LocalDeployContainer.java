/*
 * Caches deployment registrations (agents, agent processes and center configs) in the maps
 * inherited from DeployContainer. It fills them through the WfBaseClientApi given at construction.
 * Each loader fetches only when its cache is empty or a refresh is asked for. On failure the error
 * text is appended to the caller's errInfo and the previous cache is kept. Updates pushed by the
 * base class go out through the same client.
 */
package com.dormelio.kernel;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.service.ps.PoUpdateAction;

import java.util.Map;

/**
 * @ClassName: LocalDeployContainer
 * @Description: 部署信息缓存。本地工程使用baseClientApi取数据。
 */
public class LocalDeployContainer extends DeployContainer {
	WfBaseClientApi baseClientApi;

	public LocalDeployContainer(WfBaseClientApi bcApi) {
		baseClientApi = bcApi;
		// The check runs only when assertions are enabled, so otherwise a null client is accepted
		// and the first load throws a NullPointerException.
		assert (bcApi != null);
	}

	public WfAgentReg getAgent(String agentName) {
		// Reads the cache only and never triggers a load, so it returns null for every name until
		// getAgents has filled the map.
		WfAgentReg a = agents.get(agentName);
		if (a == null)
			log.warn("agent %s not found.", agentName);
		return a;
	}

	public WfAgentProcessReg getAgentProcess(String aprocName) {
		WfAgentProcessReg p = agentProcesses.get(aprocName);
		if (p == null)
			log.warn("agent process %s not found.", aprocName);
		return p;
	}

	public Map<String, WfAgentReg> getAgents(boolean refreshFromLocal, StringBuffer errInfo) {
		// A failed load leaves agents as it was, so an empty cache stays empty, the next call
		// retries, and the old map is returned.
		if (refreshFromLocal || agents.isEmpty()) {
			Ret ret = new Ret();
			Map<String, WfAgentReg> loadedAgents = baseClientApi.getAgents(ret);
			if (ret.isRetSuccess()) {
				// The whole map is replaced rather than merged, so entries missing from the new
				// result disappear here.
				agents = loadedAgents;
				log.info("totoal %d agents loaded from wfbase.", agents.size());
			} else {
				errInfo.append(ret.getInfoString());
				log.error("baseClientApi.getAgents failed: " + errInfo.toString());
			}
		}
		return agents;
	}

	public Map<String, WfAgentProcessReg> getAgentProcesses(boolean refreshFromLocal, StringBuffer errInfo) {
		if (refreshFromLocal || agentProcesses.isEmpty()) {
			Ret ret = new Ret();
			Map<String, WfAgentProcessReg> loadedAgentProcesses = baseClientApi.getAgentProcesses(ret);
			if (ret.isRetSuccess()) {
				agentProcesses = loadedAgentProcesses;
				log.info("totoal %d agentProcesses loaded from wfbase.", agentProcesses.size());
			} else {
				errInfo.append(ret.getInfoString());
				log.error("baseClientApi.getAgentProcesses failed: " + errInfo.toString());
			}
		}
		return agentProcesses;
	}

	public Map<String, CfgBasicSetting> loadCenterConfigs(boolean refreshFromLocal, StringBuffer errInfo) {
		if (refreshFromLocal || centerConfigs.isEmpty()) {
			// Unlike the two loaders above, the client writes into centerConfigs itself, so
			// whether a refresh keeps old entries depends on getCenterConfigs.
			if (Ret.isRetSuccess(baseClientApi.getCenterConfigs(centerConfigs, errInfo)))
				log.info("totoal %d centerConfigs loaded from wfbase.", centerConfigs.size());
			else
				log.error("baseClientApi.getCenterConfigs failed: " + errInfo.toString());
		}
		return centerConfigs;
	}
	
	@Override
	protected Ret updateAgentProcess_toRemote(PoUpdateAction act, WfAgentProcessReg p) {
		// Called by the base class to push a change; the client's Ret is returned as is.
		return baseClientApi.updateAgentProcess(act, p);
	}

	@Override
	protected Ret updateAgent_toRemote(PoUpdateAction act, WfAgentReg p) {
		return baseClientApi.updateAgent(act, p);
	}
	
}
