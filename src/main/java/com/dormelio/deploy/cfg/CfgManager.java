/*
 * Caches the settings of one active configuration group from the database and answers lookups from
 * that cache. loadConfigs must run first: it resolves the group name from PubConfig to an id
 * through CfgGrp, falling back to 1, then fills configs with that group's CfgBasicSetting rows
 * keyed by dir.key. Both getConfigValue overloads read only configs; the defaulting one can also
 * save a new row through the same session manager.
 */
package com.dormelio.deploy.cfg;

import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.deploy.po.CfgGrp;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 配置管理类
 */
public class CfgManager {
	public static Log log = LogFactory.getLog();
	/**
	 * Set by loadConfigs; stays 0 until it runs, and is written into rows saved by the defaulting
	 * lookup.
	 */
	private int activeCfgGrpID;
	Map<String, CfgBasicSetting> configs = new HashMap<String, CfgBasicSetting>();
	WfSessionManager wfSessionManager;
	StringBuffer errInfo = new StringBuffer();
	
	public CfgManager() {
		wfSessionManager = Htool.getBcaSessionManager(errInfo);
	}

	/**
	 * 加载配置数据（wf.cfg_basic_setting）
	 * @return true=成功；
	 */
	public boolean loadConfigs() {
		errInfo.setLength(0);	
		
		Session session = wfSessionManager.getSession(errInfo);
		// Without a session nothing is loaded and configs keeps whatever it held before.
		if (session == null) {
			return false;
		}
		
		String activeConfigGrp = PubConfig.getConfig().getActiveConfigGrp();
		
		try {
			//1. 找到选用的配置方案名对应的ID
			String hql = String.format("from %s t where t.cfgGrpName=?", CfgGrp.class.getName());
			Query qry = session.createQuery(hql);
			qry.setString(0, activeConfigGrp);
			CfgGrp data = (CfgGrp) qry.uniqueResult();
			if(data != null){
				activeCfgGrpID = data.getCfgGrpId();
			}else{
				log.warn("选用的配置方案<%s>不存在。系统使用默认的方案（id=1）。", activeConfigGrp);
				activeCfgGrpID = 1;
			}
	
			
			//2. 加载配置参数
			hql = String.format("from %s t where t.cfgGrpId=?", CfgBasicSetting.class.getName());
			qry = session.createQuery(hql);
			qry.setInteger(0, activeCfgGrpID);
			List<CfgBasicSetting> datas = qry.list();
			// The session is closed as soon as the rows are fetched; the map is then filled from
			// the returned list.
			Htool.closeSession(session, errInfo);
			
			// configs is not cleared first, so a reload overwrites matching keys but keeps old
			// ones; with duplicate dir.key rows the last one listed wins.
			for(CfgBasicSetting d : datas){
				configs.put(d.getMapKey(), d);
			}
			
			if(SGlobal.debugLogEnable)
				log.debug("queryCfgGrp ok.");
			
			return true;
		} catch (Exception ex) {
			errInfo.append(String.format("queryCfgGrp  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
			Htool.closeSession(session, errInfo);
			log.error(errInfo.toString());
		}
		
		return false;
	}
	
	public int getActiveCfgGrpID() {return activeCfgGrpID;}

	/**
	 * 获取配置参数值的函数。若表中没有，则返回null
	 * 
	 * @param dir
	 *            目录名
	 * @param key
	 *            键名
	 * @return 键值
	 */
	public Object getConfigValue(String dir, String key) {
		CfgBasicSetting setting = configs.get(CfgBasicSetting.getMapKey(dir, key));
		return setting == null ? null : setting.getVal();
	}
	
	/**
	 * 获取配置参数值的函数。如果表中没有，则需根据情况决定是否插入数据库
	 * @param dir 目录名
	 * @param key 键名
	 * @param defaultVal 默认值
	 * @param writeDefaultOnAbsent 当缺失时是否写入表中作为默认值
	 * @return 键值
	 */
	public Object getConfigValue(String dir, String key, Object defaultVal, boolean writeDefaultOnAbsent) {
		//1. 从缓存中查找
		errInfo.setLength(0);
		CfgBasicSetting setting = configs.get(CfgBasicSetting.getMapKey(dir, key));
		Object val = setting == null ? null : setting.getVal();
		// A cached row whose val is null counts as missing and falls through to the default.
		if(val != null){
			return val;
		}

		//2. 缓存中没有，则写入数据库
		if(writeDefaultOnAbsent){
			// The row gets domain 1, display order 99, view 0 and the current time; configs is not
			// updated, so later calls return defaultVal again until loadConfigs reloads.
			CfgBasicSetting cfgBasicSetting = new CfgBasicSetting(1, activeCfgGrpID, dir, key, Toolfunc.toStringX(defaultVal), 99, 0, "", Timetool.getSysTimestamp(), false, "");
			Htool.savePersistObject(wfSessionManager, cfgBasicSetting, errInfo);
		}

		return defaultVal;
	}
	

}
