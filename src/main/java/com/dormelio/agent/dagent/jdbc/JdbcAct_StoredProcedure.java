/*
 * Calls a stored procedure named by "procName" with the argument text "inArgs" through a JDBC
 * CallableStatement and reports the result through commitMe. runActivity starts run on a new
 * thread. The call string is built by plain formatting: procName "p_load" and inArgs "1,'a'" give
 * "{call p_load(1,'a')}". Any Exception triggers a rollback and a failure result, while success
 * commits only when transactions are enabled. Once a connection is obtained, the finally block
 * closes it on every path.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.util.WfProperties;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.HashMap;

public class JdbcAct_StoredProcedure extends AbstractJdbcAct implements Runnable{

	
	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		// Always returns a failure SRDU naming this class; no callback is handled here.
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", this.getClass().getName()));
	}

	@Override
	public void runActivity() {
		// Each call starts a new thread, so the caller never waits for the procedure.
		Thread t = new Thread(this);
		t.start();
	}


	@Override
	public void setRequestVars() {
		requestVarList.add(wholeVarNameOfAlias);
		requestVarList.add("procName");
		requestVarList.add("inArgs");
	}

	@Override
	public void run() {
		errInfo.setLength(0);
		String procName = responsedVarList.getPropValAsString("procName", "");
		// inArgs may be empty, which yields "{call name()}". Only procName is required.
		String inArgs = responsedVarList.getPropValAsString("inArgs", "");
		if(procName.length()==0){
			runRet = "failure";
			runInfo.append(String.format("procName(%s) missing. %s failed.", procName, this.getClass().getName()));
			log.error(runInfo.toString());
			errInfo.setLength(0);
			commitMe();
			return;
		}			
		
		Connection con = super.getJdbcConnection(ninfo.activityId);
		// A null connection ends the run with commitMe; runRet is not assigned on this path.
		if (con == null){
			errInfo.setLength(0);
			commitMe();
			return;
		}
			
		
		String sql = null;
		String procRet = null;
		try {
			sql = String.format("{call %s(%s)}", procName, inArgs);
			CallableStatement callableStmt = con.prepareCall(sql);
			callableStmt.execute();
			// procRet is set to "" after any successful execute, because no output parameter is
			// read. The success message therefore shows an empty return value.
			procRet = "";
			callableStmt.close();
			if(super.isTransactionEnabled()){
				con.commit();
			}
		} 
		catch (Exception ex) {
			// The message includes the full call string and the alias. Exceptions from
			// prepareCall, execute, close or commit all land here.
			runInfo.append(String.format("%s:%s, JdbcAct_StoredProcedure <%s> on <%s> failed.", ex.getClass(), ex.toString(), sql, alias));
	    	log.error(runInfo.toString());
	    	Htool.rollback(con, errInfo);
	    	runRet = "failure";
	    	errInfo.setLength(0);
	    	commitMe();
			return;
	    }
		finally{
			// On the failure path this runs after commitMe, since finally executes when the catch
			// block returns.
			Htool.closeConnection(con);
		}
		
		runRet = "success";
		runInfo.append(String.format("alias<%s> stored procedure \"%s\" ok. return value: %s", alias, sql, procRet));
		if(SGlobal.debugLogEnable) log.debug(runInfo.toString());
		
		errInfo.setLength(0);
		commitMe();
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
