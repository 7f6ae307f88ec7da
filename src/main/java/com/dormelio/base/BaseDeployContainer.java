/*
 * Fills the inherited DeployContainer maps directly from the bca database. loadDeployData opens
 * one Hibernate session, loads every agent registration and agent process registration, resolves
 * the configuration group named in PubConfig to its id, and loads that group's settings. It keeps
 * the session manager it is given, and the two update hooks use that manager to write changed
 * registrations back through Htool.updatePersistObject, turning the boolean outcome into a Ret.
 * loadDeployData therefore has to run before either hook is called.
 */
package com.dormelio.base;

import com.dormelio.api.pub.Ret;
import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.deploy.po.CfgGrp;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.DeployContainer;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.service.ps.PoUpdateAction;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 部署信息缓存。中心服务直接从bca库读取：Agent注册、Agent处理类型注册及当前配置方案的配置项。
 * Twin of LocalDeployContainer, which reads the same data through the wfbase client.
 */
public class BaseDeployContainer extends DeployContainer {

	/**
	 * Set by loadDeployData; the update hooks write through it.
	 */
	WfSessionManager wfSessionManager;

	public BaseDeployContainer() {
	}

	/**
	 * 加载部署数据（WfAgentReg、WfAgentProcessReg、当前配置方案的CfgBasicSetting）
	 * @return true=成功
	 */
	@SuppressWarnings("unchecked")
	public boolean loadDeployData(WfSessionManager sm, StringBuffer errInfo) {
		// Stored before the session check, so the hooks have a manager even when this load fails.
		this.wfSessionManager = sm;

		Session session = sm.getSession(errInfo);
		if (session == null) {
			return false;
		}

		String activeConfigGrp = PubConfig.getConfig().getActiveConfigGrp();

		try {
			//1. Agent注册
			String hql = String.format("from %s t", WfAgentReg.class.getName());
			List<WfAgentReg> agentList = session.createQuery(hql).list();
			for (WfAgentReg a : agentList) {
				// Keyed by agent name. This method does not clear the maps first, so a repeated
				// load adds to what is already there.
				agents.put(a.getAgentName(), a);
			}

			//2. Agent处理类型注册
			hql = String.format("from %s t", WfAgentProcessReg.class.getName());
			List<WfAgentProcessReg> processList = session.createQuery(hql).list();
			for (WfAgentProcessReg p : processList) {
				agentProcesses.put(p.getAgentProcess(), p);
			}

			//3. 选用的配置方案名对应的ID
			int activeCfgGrpID;
			hql = String.format("from %s t where t.cfgGrpName=?", CfgGrp.class.getName());
			Query qry = session.createQuery(hql);
			// Binds the group name to positional parameter 0. uniqueResult throws if several
			// groups share the name, and that exception ends in the catch below.
			qry.setString(0, activeConfigGrp);
			CfgGrp grp = (CfgGrp) qry.uniqueResult();
			if (grp != null) {
				activeCfgGrpID = grp.getCfgGrpId();
			} else {
				log.warn("选用的配置方案<%s>不存在。系统使用默认的方案（id=1）。", activeConfigGrp);
				// Example: an active group name with no matching row logs a warning and loads the
				// settings of group id 1 instead of failing.
				activeCfgGrpID = 1;
			}

			//4. 配置参数
			hql = String.format("from %s t where t.cfgGrpId=?", CfgBasicSetting.class.getName());
			qry = session.createQuery(hql);
			qry.setInteger(0, activeCfgGrpID);
			List<CfgBasicSetting> settings = qry.list();
			for (CfgBasicSetting d : settings) {
				// Only settings of the chosen group reach centerConfigs, each keyed by its map
				// key.
				centerConfigs.put(d.getMapKey(), d);
			}

			// The session is closed on both paths: on success before the summary log, and on
			// failure after errInfo has been extended.
			Htool.closeSession(session, errInfo);
			log.info("loadDeployData ok: %d agents, %d agentProcesses, %d centerConfigs (cfgGrp %s=%d).",
					agents.size(), agentProcesses.size(), centerConfigs.size(), activeConfigGrp, activeCfgGrpID);
			return true;
		} catch (Exception ex) {
			errInfo.append(String.format("loadDeployData failed. %s : %s.", ex.getClass().getName(), ex.toString()));
			Htool.closeSession(session, errInfo);
			log.error(errInfo.toString());
		}
		return false;
	}

	@Override
	protected Ret updateAgentProcess_toRemote(PoUpdateAction act, WfAgentProcessReg p) {
		StringBuffer errInfo = new StringBuffer();
		boolean b = Htool.updatePersistObject(wfSessionManager, act, p, errInfo);
		// A success carries no text; a failure carries whatever updatePersistObject appended to
		// errInfo.
		return b ? Ret.getSuccessRet() : Ret.getFailureRet(errInfo.toString());
	}

	@Override
	protected Ret updateAgent_toRemote(PoUpdateAction act, WfAgentReg p) {
		StringBuffer errInfo = new StringBuffer();
		boolean b = Htool.updatePersistObject(wfSessionManager, act, p, errInfo);
		return b ? Ret.getSuccessRet() : Ret.getFailureRet(errInfo.toString());
	}
}
