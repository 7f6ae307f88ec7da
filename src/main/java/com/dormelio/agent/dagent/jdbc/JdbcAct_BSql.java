/*
 * Runs one SQL update statement as a workflow activity on a background executor. runActivity reads
 * the alias, rejects an empty one, and hands this object to Wftool.invokeLater. run then reads the
 * sql variable and takes a JDBC connection for the activity. It executes the SQL as a plain
 * Statement, or as a PreparedStatement when runtime input bindings exist. On success the affected
 * row count is published as rowCount. The log bean parser is registered once per class through
 * static fields shared by all instances.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.agent.dagent.logbeans.JdbcAct_BSql_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

public class JdbcAct_BSql extends AbstractJdbcAct implements Runnable {
	/**
	 * Counts run calls on this instance and appears in the debug trace.
	 */
	int bsqlSerial = 0;
	final JdbcAct_BSql_LogBean logBean = new JdbcAct_BSql_LogBean();

	/**
	 * Shared by every instance: regLogBean fills the parser id, and the flag limits registration
	 * to the first runActivity call for this class.
	 */
	private static int myBLogParserId = 0;
	private static boolean logBeanRegFlag = false;

	public JdbcAct_BSql() {
	}

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.",
				getClass().getName()));
	}

	@Override
	public void runActivity() {
		// 注册日志bean
		if (!logBeanRegFlag) {
			regLogBean();
			logBeanRegFlag = true;
		}

		// An empty default means an absent alias variable takes the failure branch below instead
		// of yielding null.
		alias = responsedVarList.getPropValAsString(wholeVarNameOfAlias, "");
		logBean.alias = alias;
		if (alias.length() == 0) {
			blogActStart();
			runRet = "failure";
			runInfo.append(String.format("alias(%s)  missing. %s failed.", alias, getNinfo().activityId));
			log.error(runInfo.toString());
			errInfo.setLength(0);
			commitMe();
			return;
		}

		// The SQL work happens later in run() on another thread. If the executor refuses the task,
		// this pauses via Toolfunc.sleep(1000), reports failure and commits here, because run()
		// will not be called.
		try {
			Wftool.invokeLater(this);
		} catch (RejectedExecutionException ex) {
			Toolfunc.sleep(1000);
			blogActStart();
			runRet = "failure";
			runInfo.append(String.format("%s:%s, %s could not be scheduled.", ex.getClass(), ex.toString(),
					getNinfo().activityId));
			log.error(runInfo.toString());
			errInfo.setLength(0);
			commitMe();
		}
	}

	@Override
	public void setRequestVars() {
		// Names the variables that runActivity and run later read from responsedVarList: the alias
		// and the sql text.
		requestVarList.add(wholeVarNameOfAlias);
		requestVarList.add("sql");
	}

	WfLogNodePrepare relatedWfLogNodePrepare = null;

	@Override
	public void run() {
		// runRet starts as failure, so every early return reports failure without setting it
		// again; it becomes success only after the statement ran and the connection was closed.
		runRet = "failure";
		errInfo.setLength(0);
		bsqlSerial++;
		Ret ret = new Ret();
		origRuntimePathSerial = workSpace.bweClientApi.getOrigPathSerial(ninfo.instanceId, ninfo.pathID, ret);

		logBean.sql = responsedVarList.getPropValAsString("sql", "");
		if (SGlobal.debugLogEnable) {
			log.debug("BSql thread run : %d %d %s", bsqlSerial, origRuntimePathSerial, logBean.sql);
		}

		if (logBean.sql.length() == 0) {
			blogActStart();
			runInfo.append(String.format("sql<%s> missing. %s failed.", logBean.sql, getClass().getName()));
			log.error(runInfo.toString());
			// Failure logging is wrapped so that an exception there cannot skip the commitMe that
			// follows.
			try {
				logBSqlFailure(runInfo.toString());
			} catch (Exception ex) {
				log.error("%s on run<%s.logBSqlFailure> : %s ", ex.getClass().getSimpleName(),
						getClass().getSimpleName(), ex.toString());
			}
			errInfo.setLength(0);
			commitMe();
			return;
		}

		Connection con = super.getJdbcConnection(ninfo.activityId);
		log.info(con);
		// On this path commitMe is called before the failure is logged, and runRet keeps the
		// failure value set at the start of run.
		if (con == null) {
			blogActStart();
			errInfo.setLength(0);
			commitMe();
			try {
				logBSqlFailure("从会话中获取JDBC连接失败");
			} catch (Exception ex) {
				log.error("%s on run<%s.logBSqlFailure> : %s ", ex.getClass().getSimpleName(),
						getClass().getSimpleName(), ex.toString());
			}
			return;
		}

		Statement stmt = null;
		try {
			// Fills the numbered binding buffers; an empty input buffer means the SQL runs without
			// parameters.
			prepareBindings();
			try {
				logNewBSql();

			} catch (Exception ex) {
				log.error("%s on run<%s.logNewBSql> : %s ", ex.getClass().getSimpleName(), getClass().getSimpleName(),
						ex.toString());
			}

			// Without bindings the text is executed directly. With bindings it is prepared and its
			// arguments bound first, so blogActStart marks the start only after binding in that
			// branch.
			if (inputVarBuf.isEmpty()) {
				blogActStart();
				stmt = con.createStatement();
				logBean.rowCount = stmt.executeUpdate(logBean.sql);

			} else {
				stmt = con.prepareStatement(logBean.sql);
				bindInputArguments((PreparedStatement) stmt, inputVarBuf);

				blogActStart();
				logBean.rowCount = ((PreparedStatement) stmt).executeUpdate();

			}

			if (SGlobal.debugLogEnable) {
				log.debug("rowCount: %d", logBean.rowCount);
			}

			// Commits only when a transaction is enabled on the base class; the statement is
			// closed here on success and in the catch block on failure.
			commitIfTransactionEnabled(con);
			Htool.closeStatement(stmt, errInfo);
		} catch (Exception ex) {
			// A failure in binding, execution or commit rolls the connection back, closes the
			// statement and reports failure before returning; the finally block still closes the
			// connection.
			runInfo.append(String.format("%s:%s, JdbcAct_BSql <%s> on <%s> failed.", ex.getClass(), ex.toString(),
					logBean.sql, alias));
			log.error(runInfo.toString());

			runRet = "failure";

			Htool.rollback(con, errInfo);
			Htool.closeStatement(stmt, errInfo);
			logBSqlFinished(false, runInfo.toString());
			errInfo.setLength(0);
			commitMe();
			return;
		} finally {

			// The connection is closed on every path past this point, and exceptions from closing
			// are swallowed so they cannot replace the result already chosen.
			try {
				Htool.closeConnection(con);
			} catch (Exception ex) {

			}
		}

		runRet = "success";
		if (SGlobal.debugLogEnable) {
			log.debug("JDBC connection <%s> exec SQL ok:<%s>", alias, logBean.sql);
		}

		// Publishes the number of affected rows for later activities; for example, an UPDATE
		// touching 3 rows sets rowCount to 3.
		updateVarList.setProp("rowCount", logBean.rowCount);

		errInfo.setLength(0);
		commitMe();
	}

	Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf = new TreeMap<Integer, RuntimeBindedPropValue_Input>();
	Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf = new TreeMap<Integer, RuntimeBindedPropValue_Output>();

	/**
	 * Numbers input and output bindings from 1 in the iteration order of their source maps,
	 * matching JDBC's 1-based parameter positions, so three inputs get keys 1, 2 and 3. The
	 * TreeMaps keep that order, and putting the same key again replaces the earlier binding.
	 */
	private void prepareBindings() {
		assert (runtimeBindedPropValues_input != null);
		assert (runtimeBindedPropValues_output != null);
		boolean placeholderEnabled = false;

		int argIdx = 0;
		for (RuntimeBindedPropValue_Input pb : runtimeBindedPropValues_input.values()) {
			++argIdx;
			inputVarBuf.put(argIdx, pb);
		}

		argIdx = 0;
		for (RuntimeBindedPropValue_Output pb : runtimeBindedPropValues_output.values()) {
			++argIdx;
			outputVarBuf.put(argIdx, pb);
		}

	}
	private void logBSqlFailure(String string) {
		log.error(string);

	}

	private void logNewBSql() {
		if (SGlobal.debugLogEnable) {
			log.debug("run %s : <%s>", getClass().getName(), logBean.sql);
		}
	}

	private void logBSqlFinished(boolean b, String string) {
		if (SGlobal.debugLogEnable) {
			log.debug("act %s finished: <%b> : %s", getClass().getName(), b, string);
		}
	}

	/**
	 * Registers the log bean class and its viewer panel name with the blog tool for this node,
	 * then stores the parser id that getBLogParserId hands to the base class.
	 */
	private void regLogBean() {
		workSpace.getBlogTool().regLogBeanParser(ninfo,
				JdbcAct_BSql_LogBean.class.getName(),
				workSpace.getBLogBeanPackageName(),
				"com.dormelio.studio.agent.dagent.logview.JdbcAct_BSql_LogViewPanel");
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
