/*
 * Runs one SQL statement, read from the "sql" response variable, on a JDBC connection obtained for
 * the activity, and reports the outcome through commitMe. runActivity starts run on a new thread,
 * and setRequestVars declares the alias variable and "sql" as the inputs. run sets runRet to
 * "success" or "failure" and appends a message to runInfo. It commits only when transactions are
 * enabled and rolls back on SQLException. Each return path of run ends with one commitMe call.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.util.WfProperties;

import java.sql.Statement;
import java.util.HashMap;

public class JdbcAct_SqlExec extends AbstractJdbcAct implements Runnable{

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", this.getClass().getName()));
	}

	@Override
	public void runActivity() {
		Thread t = new Thread(this);
		t.start();
	}


	@Override
	public void setRequestVars() {
		requestVarList.add(wholeVarNameOfAlias);
		requestVarList.add("sql");
	}

	@Override
	public void run() {
		// errInfo is cleared first because the Htool helpers below append their own errors into
		// it.
		errInfo.setLength(0);
		String sql = responsedVarList.getPropValAsString("sql", "");
		// The "" default makes a missing variable and an empty one the same case: the run fails
		// without touching the database.
		if(sql.length()==0){
			runRet = "failure";
			runInfo.append(String.format("sql(%s) missing. %s failed.", sql, this.getClass().getName()));
			log.error(runInfo.toString());
			errInfo.setLength(0);
			commitMe();
			return;
		}		
		
		JdbcSubj myRuntimeSubj = getJdbcRuntimeSubject(this.getClass().getName());
		// A null subject ends the run with commitMe before any connection is opened; runRet is not
		// assigned on this path.
		if(null==myRuntimeSubj){
			errInfo.setLength(0);
			commitMe();
			return;
		}
		
		Statement stmt = null;
		java.sql.Connection jdbcConnection = super.getJdbcConnection(ninfo.activityId);
		if (jdbcConnection == null){
			commitMe();
			return;
		}
		try{
			stmt = jdbcConnection.createStatement();
			stmt.execute(sql);
			// The statement is closed before the commit, so commit is reached only after execute
			// returned normally.
			Htool.closeStatement(stmt, errInfo);
			if(super.isTransactionEnabled()){
				jdbcConnection.commit();
			}
		}
		catch(java.sql.SQLException ex){
			// Rollback comes before closing the statement; both append any error into errInfo,
			// which is cleared again below.
			Htool.rollback(jdbcConnection, errInfo);
			Htool.closeStatement(stmt, errInfo);
			
			runRet = "failure";
			runInfo.append(String.format("%s:%s, JdbcAct_SqlExec on %s failed.\nsql:%s", ex.getClass(), ex.toString(), alias, sql));
			log.error(runInfo.toString());
			
			errInfo.setLength(0);
			commitMe();
			return;
		}
		finally{
			// On the failure path this runs after commitMe, because finally executes when the
			// catch block returns.
			Htool.closeConnection(jdbcConnection);
		}
		
		// Reached only when execute, and the commit if enabled, both succeeded.
		runRet = "success";
		runInfo.append(String.format("alias(%s) run sql(%s) ok.", alias, sql));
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
