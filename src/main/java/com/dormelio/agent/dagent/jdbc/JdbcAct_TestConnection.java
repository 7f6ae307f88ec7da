/*
 * Checks that the activity's JDBC connection works by running a test query on it. runActivity
 * first requires a non-empty alias, then hands this object to Wftool.invokeLater. run then picks
 * the query, opens the connection, executes the query with executeQuery and reports success or
 * failure through commitMe. The query comes from the "testSQL" variable, otherwise from the
 * connection argument "bca.connection.testSQL", and otherwise falls back to "select 1 from dual".
 * The testSQL field is overwritten with the chosen query on every run.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public class JdbcAct_TestConnection extends AbstractJdbcAct implements Runnable{

	String testSQL;
	
	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", this.getClass().getName()));
	}

	@Override
	public void runActivity() {
		// The alias is read here, before scheduling, so run and all of its messages use this
		// value.
		alias = responsedVarList.getPropValAsString(wholeVarNameOfAlias, "");
		if(alias.length()==0){
			runRet = "failure";
			runInfo.append(String.format("alias(%s)  missing. %s failed.", alias, getNinfo().activityId));
			log.error(runInfo.toString());
			
			errInfo.setLength(0);
			commitMe();
			return;
		}	
		
		// When the executor refuses the task, the failure is reported synchronously on the calling
		// thread instead of from run.
		try {
			Wftool.invokeLater(this);
		} catch (RejectedExecutionException ex) {
			runRet = "failure";
			runInfo.append(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			errInfo.setLength(0);
			commitMe();
		}
	}


	@Override
	public void setRequestVars() {
		requestVarList.add(wholeVarNameOfAlias);
		requestVarList.add("testSQL");
	}

	@Override
	public void run() {
		errInfo.setLength(0);
		Ret ret = new Ret();
		// Looks up origRuntimePathSerial for this instance and path before anything else in the
		// run.
		origRuntimePathSerial = workSpace.bweClientApi.getOrigPathSerial(ninfo.instanceId, ninfo.pathID, ret);
		
			
		testSQL = responsedVarList.getPropValAsString("testSQL", "");

        HibDataConnect hdc = getMyHdc(ninfo.activityId);
		// A missing HibDataConnect fails the run even when testSQL was supplied, because the
		// fallback lookup needs it.
		if (hdc == null) {	
			runRet = "failure";
			runInfo.append(String.format("HibDataConnect<%s> missing. %s failed.", alias, this.getClass().getName()));
			log.error(runInfo.toString());
			errInfo.setLength(0);
			commitMe();
			return;
		}	
				
		// The literal placeholder "<bca.connection.testSQL>" counts as empty, so an unresolved
		// placeholder falls back to the connection argument.
		if(testSQL.length()==0 || testSQL.equals("<bca.connection.testSQL>")){
			testSQL = hdc.getArgValue("bca.connection.testSQL", "");
		}
				
		// For example, testSQL "" with the connection argument undefined ends up as "select 1 from
		// dual", and a warning is logged.
		if(testSQL.length()==0){
			testSQL = "select 1 from dual";
			log.warn("连接<%s> 的属性bca.connection.testSQL 未定义，使用缺省：<%s>", alias, testSQL);
		}
		
		Connection con = super.getJdbcConnection(ninfo.activityId);
		// A null connection marks the run as failed without appending a message to runInfo.
		if (con == null){
			runRet = "failure";
			commitMe();
			return;
		}
			
		
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			if(SGlobal.debugLogEnable) log.debug("JdbcAct_TestConnection <%s> on <%s>....",  testSQL, alias);
			// Only checks that the query executes; the returned result set is not read.
			stmt.executeQuery(testSQL);
			Htool.closeStatement(stmt, errInfo);
		} 
		catch (Exception ex) {
			runInfo.append(String.format("%s:%s, JdbcAct_TestConnection <%s> on <%s> failed.", ex.getClass(), ex.toString(), testSQL, alias));
	    	log.error(runInfo.toString());
	    	runRet = "failure";
	    	Htool.closeStatement(stmt, errInfo);
	    	errInfo.setLength(0);
	    	commitMe();
			return;
	    }
		finally{
			// Closes the connection on both the success and failure paths; on failure this runs
			// after commitMe.
			Htool.closeConnection(con);
		}
		
		runRet = "success";
		runInfo.append(String.format("JDBC connection <%s> test ok.", alias));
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
