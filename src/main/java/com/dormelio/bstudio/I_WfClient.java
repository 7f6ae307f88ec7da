/*
 * Declares what a workflow client must provide: getters for its local API objects and local
 * containers, and boolean readiness checks for the bwe client, the d-client, the local meta
 * container and the persist client.
 */
package com.dormelio.bstudio;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.DClientApi;
import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.kernel.LocalDeployContainer;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.kernel.LocalResContainer;

public interface I_WfClient {
	BweClientApi getBweClientApi();
	DClientApi getDclientApi();
	LocalDeployContainer getLocalDeployContainer();
	LocalMetaDataContainer getLocalMetaDataContainer();
	LocalResContainer getLocalResContainer();
	MetaClientApi getMetaClientApi();
	WfBaseClientApi getWfBaseClientApi();
	PersistClientApi getPersistClientApi();
	
	
	boolean checkBweClientReady();
	boolean checkDClientReady();
	boolean checkLocalMetaContainerReady();
	boolean checkPersistClientReady();
	

}
