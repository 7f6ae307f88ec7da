/*
 * Callbacks through which a procedure runner reports start, success, failure and output values.
 */
package com.dormelio.agent.dagent.jdbc;

import java.util.Map;

public interface I_BindableProcedureCaller {

	void onProcedureStart();
	
	void onProcedureSuccess(String runInfo);
	
	void onProcedureFailure(String runInfo);
	
	void updateOutProperties(Map<String,Object> runtimeBindedPropertyValues_toWriteBack);
	
}
