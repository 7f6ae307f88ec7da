/*
 * Base for data-handling activities: init passes the workspace and subject to the parent class,
 * then keeps the workspace as an AbstractDataContainer and precomputes two names from the NInfo
 * for subclasses to read.
 */
package com.dormelio.agent.classic;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentRuntimeSubject;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.AbstractDataContainer;
import com.dormelio.agent.dagent.DAgentFieldDef;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;

public abstract class AbstractDataAct extends AbstractAgentRuntimeActivity {
	protected AbstractDataContainer dataContainer;
	
	/**
	 * like "Table00.dataID", which is the full var name of dataID in GlobalProcVars
	 */
	protected String wholeVarNameOfDataID;
	
	/**
	 * global name of this act's subject, built from instance id and subject id
	 */
	protected String globalSubjectName;

	@Override
	public void init(AbstractAgentWorkspace dataContainer, AbstractAgentRuntimeSubject agentRuntimeSubject,
			NInfo ninfo) {
		// The workspace must be an AbstractDataContainer; with assertions disabled, a wrong type
		// gets past this check and the cast below throws ClassCastException instead.
		assert dataContainer instanceof AbstractDataContainer;
		
		super.init(dataContainer, agentRuntimeSubject, ninfo);
		this.dataContainer = (AbstractDataContainer) dataContainer;
		globalSubjectName = Wftool.getGlobalSubjectName(ninfo.instanceId, ninfo.subjectId);
		// For a subject named "Rows1" this gives "Rows1.dataID".
		wholeVarNameOfDataID = ninfo.subjectName + '.'+ DAgentFieldDef.VarNames.VN_dataID;
	}
}
