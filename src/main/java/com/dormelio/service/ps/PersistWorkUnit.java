/*
 * Binds one numbered handle to a session manager, so callers that hold only the handle can run HQL
 * against that manager. Both query methods pass straight to Htool with the stored manager. One
 * returns a result list and reports errors in a buffer; the other returns a single object and
 * reports through Ret.
 */
package com.dormelio.service.ps;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;

public class PersistWorkUnit {

	public static Log log = LogFactory.getLog();

	/**
	 * Assigned by PersistWorkSpace from its counter and fixed for the life of the unit.
	 */
	private final int handle;
	private final WfSessionManager sessionManager;

	public PersistWorkUnit(int handle, WfSessionManager sessionManager) {
		this.handle = handle;
		this.sessionManager = sessionManager;
	}

	public int getHandle() {
		return handle;
	}

	/**
	 * 执行HQL函数
	 * 
	 * @param hql
	 * @param hqlParameters
	 * @param errInfo
	 * @return
	 */
	public List hqlQuery(String hql, HqlParameters hqlParameters,
			StringBuffer errInfo) {
		return Htool.hqlQuery(sessionManager, hql, hqlParameters,
				errInfo);
	}

	/**
	 * 执行HQL函数
	 * 
	 * @param hql
	 * @param hqlParameters
	 * @param ret
	 * @return
	 */
	public Object hqlQuery_uniqueResult(String hql,
			HqlParameters hqlParameters, Ret ret) {
		return Htool.hqlQuery_uniqueResult(sessionManager,
				hql, hqlParameters, ret);
	}


	public WfSessionManager getSessionManager() {
		return sessionManager;
	}
}
