/*
 * A workflow activity that no longer touches the database. runActivity immediately marks the run
 * "success", appends a fixed message to runInfo and reports through commitMe, all on the calling
 * thread. It still declares the alias variable as its only request variable, and its other hooks
 * return constants or do nothing.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

public class JdbcAct_Transaction extends AbstractJdbcAct{

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", this.getClass().getName()));
	}

	@Override
	public void runActivity() {
		
		// Succeeds whatever the inputs are; no thread is started and no connection is opened.
		runRet = "success";
		runInfo.append("BCA3.5.1不再支持");
		if(SGlobal.debugLogEnable) log.debug(runInfo.toString());
		errInfo.setLength(0);
		commitMe();
	}


	@Override
	public void setRequestVars() {
		requestVarList.add(wholeVarNameOfAlias);
	}

	@Override
	protected int getBLogParserId() {
		return 0;
	}

	@Override
	protected I_BlogBean getBLogBean() {
		return null;
	}

	@Override
	public boolean fetchRequestVars() {
		return true;
	}

	@Override
	public boolean checkEnvExceutable() {		
		return true;
	}
	
	@Override
	public boolean cancelRunning() {		
		return false;
	}

	@Override
	public void beforeCommit() {

	}

	@Override
	public void afterCommit(Ret commitRet) {

	}

	@Override
	public void buildEnv() {
		
		
	}
}
