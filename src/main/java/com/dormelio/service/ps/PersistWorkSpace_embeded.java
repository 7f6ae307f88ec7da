/*
 * Workspace variant that works only with session managers that are already open, or that it opens
 * from a given properties file. load always reports failure and getTestSql returns an empty
 * string.
 */
package com.dormelio.service.ps;

import com.dormelio.pub.db.WfSessionManager;

public class PersistWorkSpace_embeded extends PersistWorkSpace {

	@Override
	public boolean load() {
		return false;
	}

	@Override
	public void unload() {

	}

	@Override
	public WfSessionManager getSessionManager(String alias) {
		if (WfSessionManager.isSessionManagerOpened(alias)) {
			return WfSessionManager.getWfSessionManager(alias);
		}
		return null;
	}

	@Override
	public String getTestSql(String alias) {
		return "";
	}

	/**
	 * An already opened manager is returned as is. Otherwise the property file is set and the
	 * factory opened, and the manager is returned even if opening fails, since errInfo is local
	 * and discarded.
	 */
	public WfSessionManager openSessionManager(String alias, String propertyFile) {
		if (WfSessionManager.isSessionManagerOpened(alias)) {
			return WfSessionManager.getWfSessionManager(alias);
		}
		StringBuffer errInfo = new StringBuffer();
		final WfSessionManager sm = WfSessionManager
				.getWfSessionManager(alias);
		if (sm != null) {
			sm.setPropertyFile(propertyFile);
			sm.openSessionFactory(errInfo);
		}
		return sm;
	}

}
