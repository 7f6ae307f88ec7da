/*
 * Keeps the DAgent data container given to its constructor, and the constructor also asks that
 * container for its local metadata container.
 */
package com.dormelio.service.meta;

import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.kernel.LocalMetaDataContainer;

/** DAgent的持久化管理类。 */
public class DAgentPersistManager {
	private DataContainer_4_DAgent dataManager;
	private LocalMetaDataContainer mc;

	public DAgentPersistManager(DataContainer_4_DAgent dataManager) {
		this.dataManager = dataManager;
		dataManager.getLocalMetaDataContainer();
	}
}
