/*
 * Workspace used by PersistService that opens session managers from the local metadata container.
 * load checks that the container is ready and fetches its active data connections.
 * getSessionManager opens a manager on first use from that container, and getTestSql reads the
 * connection's test query.
 */
package com.dormelio.service.ps;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.service.meta.hibernate.HibDataConnect;

public class PersistWorkSpace_independ extends PersistWorkSpace {

	public final PersistService app;
	
	public LocalMetaDataContainer localMetaDataContainer = LocalMetaDataContainer
			.getLocalMetaDataContainer();

	public PersistWorkSpace_independ(PersistService app) {
		this.app = app;
	}

	@Override
	public boolean load() {

		if (!localMetaDataContainer.checkReady(errInfo)) {
			log.fatal("localMetaDataContainer.checkReady failure. PersistWorkSpace halted.");
			return false;
		}

		// The returned connections are not kept; any messages go into the shared errInfo.
		localMetaDataContainer.getActiveHDCs(true, errInfo);

		return true;
	}

	@Override
	public WfSessionManager getSessionManager(String alias) {
		final WfSessionManager sm = WfSessionManager
				.getWfSessionManager(alias);
		// Opening errors go into the shared errInfo and are not reported; the manager is returned
		// whether or not it opened.
		if (!WfSessionManager.isSessionManagerOpened(alias)) {
			errInfo.setLength(0);
			sm.openSessionFactory(localMetaDataContainer, errInfo);
		}
		return sm;
	}

	@Override
	public void unload() {

	}

	@Override
	public String getTestSql(String alias) {
		HibDataConnect hdc = localMetaDataContainer
				.getHibDataConnect(alias, true, new Ret());
		assert hdc != null;
		// Falls back to "select 1 from dual" when the connection defines no bca.connection.testSQL
		// argument.
		return hdc.getArgValue("bca.connection.testSQL", "select 1 from dual");
	}

}
