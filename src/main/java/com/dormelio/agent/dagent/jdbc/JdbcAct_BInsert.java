/*
 * A workflow activity that inserts one row into a table named by a runtime variable, using the
 * JDBC connection of a named alias. runActivity() reads the alias and hands this object to an
 * executor. run() builds an insert with one placeholder per input binding, binds the values and
 * executes, then commits when transactions are enabled and reports through commitMe(). Every exit
 * path, success or failure, ends in commitMe() with runRet set. Log bean registration is
 * class-wide state, done once by the first instance that runs.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.agent.dagent.logbeans.JdbcAct_BInsert_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * 动态插入一条记录
 */
public class JdbcAct_BInsert extends AbstractJdbcAct implements Runnable {

	/**
	 * Holds the alias, table name and built SQL for the activity log; its sql field is also the
	 * statement text that run() prepares.
	 */
	final JdbcAct_BInsert_LogBean logBean = new JdbcAct_BInsert_LogBean();

	/**
	 * Constructor
	 */
	public JdbcAct_BInsert() {
		super();
	}

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format(
				"callBackProcedure has not been implemented here: %s.", getClass().getName()));
	}

	@Override
	public void runActivity() {
		// The first run registers the log view parser; later runs and other instances reuse
		// myBLogParserId.
		if (!logBeanRegFlag) {
			regLogBean();
			logBeanRegFlag = true;
		}

		alias = responsedVarList.getPropValAsString(wholeVarNameOfAlias, "");
		logBean.alias = alias;
		// Without an alias no connection can be chosen, so the activity fails at once and never
		// reaches run().
		if (alias.length() == 0) {
			blogActStart();
			runRet = "failure";
			runInfo.append(
					String.format("alias(%s)  missing. %s failed.", alias, getNinfo().activityId));
			log.error(runInfo.toString());

			errInfo.setLength(0);
			commitMe();
			return;
		}
		
		try {
			// run() executes later on another thread; if the executor refuses the task, the
			// activity waits a second and then fails.
			Wftool.invokeLater(this);
		} catch (RejectedExecutionException ex) {
			Toolfunc.sleep(1000);
			blogActStart();
			runRet = "failure";
			runInfo.append(String.format("task rejected: %s. %s failed.", ex.toString(),
					getNinfo().activityId));
			log.error(runInfo.toString());

			errInfo.setLength(0);
			commitMe();
		}
	}
	
	@Override
	public boolean fetchRequestVars() {
		return true;
	}

	@Override
	public void setRequestVars() {
		// The names requested here are the ones runActivity() and run() read back from
		// responsedVarList.
		requestVarList.add(wholeVarNameOfAlias);
		requestVarList.add("tableName");
	}

	@Override
	public boolean checkEnvExceutable() {
		return true;
	}

	@Override
	public void buildEnv() {
	}

	@Override
	public boolean cancelRunning() {
		return false;
	}

	WfLogNodePrepare relatedWfLogNodePrepare = null;

	@Override
	public void run() {
		// Preset to failure so that every early return commits a failed result.
		runRet = "failure";
		errInfo.setLength(0);
		Ret ret = new Ret();
		origRuntimePathSerial = workSpace.bweClientApi.getOrigPathSerial(ninfo.instanceId,
				ninfo.pathID, ret);
		logBean.tableName = responsedVarList.getPropValAsString("tableName");
		if (logBean.tableName.length() == 0) {
			blogActStart();
			runInfo.append(String.format("sql<%s> missing. %s failed.", logBean.tableName,
					getClass().getName()));
			log.error(runInfo.toString());
			try {
				logBInsertFailure(runInfo.toString());
			} catch (Exception ex) {
				log.error("%s on run<%s.logBInsertFailure> : %s ", ex.getClass().getSimpleName(),
						getClass().getSimpleName(), ex.toString());
			}

			errInfo.setLength(0);
			commitMe();
			return;
		}

		// On null, commitMe() runs before the failure is logged.
		Connection con = super.getJdbcConnection(ninfo.activityId);
		if (con == null) {
			blogActStart();
			errInfo.setLength(0);
			commitMe();
			
			try {
				logBInsertFailure("获取JDBC连接失败");
			} catch (Exception ex) {
				log.error("%s on run<%s.logBInsertFailure> : %s ", ex.getClass().getSimpleName(),
						getClass().getSimpleName(), ex.toString());
			}
			return;
		}

		PreparedStatement stmt = null;

		try {
			prepareBindings();
			if (SGlobal.debugLogEnable) {
				log.debug("JdbcAct_BInsert on <%s> sql:<%s>", alias, logBean.tableName);
			}
			try {
				logNewBInsert();
			} catch (Exception ex) {
				log.error("%s on run<%s.logNewBInsert> : %s ", ex.getClass().getSimpleName(),
						getClass().getSimpleName(), ex.toString());
			}

			// logBean.sql is set by prepareBindings() just above, which must come first.
			stmt = con.prepareStatement(logBean.sql);
			bindInputArguments(stmt, inputVarBuf);

			blogActStart();
			
			// commitMe() reports success only after the update and the optional commit have both
			// returned.
			stmt.executeUpdate();
			commitIfTransactionEnabled(con);
			runRet = "success";
			errInfo.setLength(0);
			commitMe();

			logBInsertFinished(true, "");
			
			Htool.closeStatement(stmt, errInfo);
		} catch (Exception ex) {
			runInfo.append(String.format("%s:%s, JdbcAct_BInsert <%s> on <%s> failed.",
					ex.getClass(), ex.toString(), logBean.tableName, alias));
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);

			runRet = "failure";
			Htool.rollback(con, errInfo);
			Htool.closeStatement(stmt, errInfo);
			logBInsertFinished(false, runInfo.toString());
			errInfo.setLength(0);
			commitMe();
			return;
		} finally {
			Htool.closeConnection(con);
		}
	}

	// SQL 相关处理

	Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf = new TreeMap<Integer, RuntimeBindedPropValue_Input>();
	/**
	 * Maps output index to binding; prepareBindings() numbers the outputs from 1 in map order for
	 * fetchOutputValues(ResultSet).
	 */
	Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf = new TreeMap<Integer, RuntimeBindedPropValue_Output>();

	/**
	 * Builds the insert from the input bindings' runtime property names in map iteration order and
	 * numbers them from 1 to match the placeholders. Example: inputs a and b on table t give
	 * insert into t (a, b) values (?, ?), with a at 1 and b at 2; reduceLength(..., 2) strips the
	 * last ", " from each part.
	 */
	private void prepareBindings() {
		assert(runtimeBindedPropValues_input != null);
		assert(runtimeBindedPropValues_output != null);
		
		boolean placeholderEnabled = false;
		int argIdx = 0;
		
		//build sql
		StringBuffer sql = new StringBuffer(String.format("insert into %s (", logBean.tableName));
		StringBuffer symbolSeize = new StringBuffer("(");
		
		for (RuntimeBindedPropValue_Input pb : runtimeBindedPropValues_input.values()) {
			argIdx++;
			
			inputVarBuf.put(argIdx, pb);
			
			//build sql
			sql.append(pb.getRuntimePropName()).append(", ");
			symbolSeize.append("?, ");
		}
		Stringtool.reduceLength(sql, 2);
		Stringtool.reduceLength(symbolSeize, 2);
		sql.append(") values ");
		symbolSeize.append(")");
		
		logBean.sql = sql.toString() + symbolSeize.toString();
		
		// Output numbering restarts at 1, independent of the input indices.
		argIdx = 0;
		for (RuntimeBindedPropValue_Output pb : runtimeBindedPropValues_output.values()) {
			argIdx++;
			
			outputVarBuf.put(argIdx, pb);
		}

	}

	/**
	 * Moves to the first row before delegating; a null result set, no row, or an SQLException from
	 * next() each give a failure Ret.
	 */
	Ret fetchOutputValues(ResultSet rs) {
		if (rs==null) return Ret.getFailureRet("ResultSet is null");
		try {
			if (!rs.next()) return Ret.getFailureRet("ResultSet is empty");
		} catch (SQLException ex) {
			return Ret.getFailureRet("ResultSet is empty");
		}
		return fetchOutputValues(rs, outputVarBuf);
		
	}

	private void logBInsertFailure(String string) {
		log.error(string);
	}

	private void logNewBInsert() {
		if (SGlobal.debugLogEnable) {
			log.debug("run %s : <%s>", getClass().getName(), logBean.tableName);
		}
	}

	private void logBInsertFinished(boolean boolean1, String string) {
		if (SGlobal.debugLogEnable) {
			log.debug("act %s finished: <%b> : %s", getClass().getName(), boolean1, string);
		}
	}
	
	@Override
	public void afterCommit(Ret commitRet) {
		
	};
	
	@Override
	public void beforeCommit() {
		
	};

	// 日志处理

	private static int myBLogParserId = 0;
	/**
	 * Static, so regLogBean() runs once per class rather than once per instance.
	 */
	private static boolean logBeanRegFlag = false;

	private void regLogBean() {
		workSpace.getBlogTool().regLogBeanParser(ninfo, JdbcAct_BInsert_LogBean.class.getName(),
				workSpace.getBLogBeanPackageName(), "com.dormelio.studio.agent.dagent.logview.JdbcAct_BInsert_LogViewPanel");
		myBLogParserId = workSpace.getBlogTool().getLogParserId(ninfo);
	}

	@Override
	protected int getBLogParserId() {
		return myBLogParserId;
	}

	@Override
	protected I_BlogBean getBLogBean() {
		return logBean;
	}

}
