/*
 * Creates a database table from a SQL template as a workflow activity run on a background
 * executor. fetchRequestVars fills alias, tableName and dropOnExist from the responded variables,
 * and loads sqlTemplate from the node's zipped JAXB model. runActivity checks that stored alias
 * and schedules run. run renders the template with the table name, optionally drops an existing
 * table, executes the result and commits when transactions are enabled. Results are reported
 * through commitMe, and the connection is always closed in a finally block.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.agent.dagent.jdbc.model.JdbcAct_CreateTable_Model;
import com.dormelio.agent.dagent.logbeans.JdbcAct_CreateTable_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

public class JdbcAct_CreateTable extends AbstractJdbcAct implements Runnable {
	final JdbcAct_CreateTable_LogBean logBean = new JdbcAct_CreateTable_LogBean();

	/**
	 * Shared by every instance: regLogBean fills the parser id, and the flag limits registration
	 * to the first runActivity call for this class.
	 */
	private static int myBLogParserId = 0;
	private static boolean logBeanRegFlag = false;

	public JdbcAct_CreateTable() {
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

		// alias here is the value stored by fetchRequestVars, which defaults to empty when the
		// alias variable is absent.
		if (alias.length() == 0) {
			blogActStart();
			runRet = "failure";
			runInfo.append(String.format("alias(%s)  missing. %s failed.", alias, getNinfo().activityId));
			log.error(runInfo.toString());
			errInfo.setLength(0);
			commitMe();
			return;
		}

		try {
			// run() executes later on another thread. If the executor refuses the task, this
			// pauses via Toolfunc.sleep(1000), reports failure and commits here, because run()
			// will not be called.
			Wftool.invokeLater(this);
		} catch (RejectedExecutionException ex) {
			Toolfunc.sleep(1000);
			blogActStart();
			runRet = "failure";
			runInfo.append(String.format("%s rejected by executor. %s failed.", getClass().getName(), getNinfo().activityId));
			log.error(runInfo.toString());
			errInfo.setLength(0);
			commitMe();
		}
	}

	@Override
	public void setRequestVars() {
		// Names the variables that fetchRequestVars reads back: alias, tableName and dropOnExist.
		requestVarList.add(wholeVarNameOfAlias);
		requestVarList.add("tableName");
		requestVarList.add("dropOnExist");
	}

	WfLogNodePrepare relatedWfLogNodePrepare = null;

	@Override
	public void run() {
		runRet = "failure";
		errInfo.setLength(0);

		Ret ret = new Ret();
		origRuntimePathSerial = workSpace.bweClientApi.getOrigPathSerial(ninfo.instanceId, ninfo.pathID, ret);

		// An empty table name fails only when the template references ${tableName}; a template
		// with a fixed table name may run without one.
		if (logBean.getTableName().length() == 0 && sqlTemplate.contains("${tableName}")) {
			blogActStart();
			runInfo.append(String.format("sql<%s> missing. %s failed.", logBean.getTableName(), getClass().getName()));
			log.error(runInfo.toString());
			try {
				logFailure(runInfo.toString());
			} catch (Exception ex) {
				log.error("%s on run<%s.logBInsertFailure> : %s ", ex.getClass().getSimpleName(),
						getClass().getSimpleName(), ex.toString());
			}
			errInfo.setLength(0);
			commitMe();
			return;
		}

		Connection con = super.getJdbcConnection(ninfo.activityId);
		// On this path commitMe is called before the failure is logged, and runRet keeps the
		// failure value set at the start of run.
		if (con == null) {
			blogActStart();

			errInfo.setLength(0);
			commitMe();
			try {
				logFailure("从会话中获取JDBC连接失败");
			} catch (Exception ex) {
				log.error("%s on run<%s.logBInsertFailure> : %s ", ex.getClass().getSimpleName(),
						getClass().getSimpleName(), ex.toString());
			}
			return;
		}

		Statement stmt = null;
		try {
			if (SGlobal.debugLogEnable) {
				log.debug("JdbcAct_CreateTable on <%s> sql:<%s>", alias, logBean.getTableName());
			}

			try {
				logNewCreateTable();
			} catch (Exception ex) {
				log.error("%s on run<%s.logNewBInsert> : %s ", ex.getClass().getSimpleName(),
						getClass().getSimpleName(), ex.toString());
			}

			stmt = con.createStatement();

			int i;
			// The template receives its data from this map; for example, tableName orders gives m
			// = {tableName=orders}. errInfo collects any rendering problems.
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("tableName", logBean.getTableName());
			logBean.setSql(Templtool.createCodeByTemplate(sqlTemplate, m, errInfo));

			if (SGlobal.debugLogEnable) {
				log.debug("sql:<%s>", logBean.getSql());
			}

			blogActStart();

			// With dropOnExist set, a DROP TABLE for the given name is tried first. An
			// SQLException there, for example when the table does not exist yet, is ignored so the
			// create still runs. An empty name skips the drop with a warning.
			if (logBean.isDropOnExist()) {
				if (Stringtool.isStringEmpty(logBean.getTableName())) {
					log.warn("节点<%s, %s>需要drop表，但表名为空。", ninfo.subjectName, ninfo.nodeName);
				} else {
					String sql = "DROP TABLE " + logBean.getTableName();
					if (SGlobal.debugLogEnable) {
						log.debug("sql:<%s>", sql);
					}
					try {
						i = stmt.executeUpdate(sql);
					} catch (SQLException sqle) {
						// ignored
					}
				}
			}
			if (SGlobal.debugLogEnable) {
				log.debug("sql:<%s>", logBean.getSql());
			}
			// The rendered statement runs on the same Statement used for the drop;
			// commitIfTransactionEnabled commits only when a transaction is enabled on the base
			// class.
			i = stmt.executeUpdate(logBean.getSql());
			commitIfTransactionEnabled(con);

			runRet = "success";

			// The result is reported through commitMe before the finished log entry is written and
			// the statement is closed.
			errInfo.setLength(0);
			commitMe();
			logFinished(true, "");

			Htool.closeStatement(stmt, errInfo);
		} catch (Exception ex) {
			// A failure in rendering, drop setup, create or commit rolls back the connection and
			// closes the statement. It appends both the formatted message and ex.toString() to
			// runInfo before reporting failure.
			runInfo.append(String.format("%s:%s, JdbcAct_CreateTable <%s> on <%s> failed.", ex.getClass(), ex.toString(),
					logBean.getTableName(), alias));
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);

			Htool.rollback(con, errInfo);
			Htool.closeStatement(stmt, errInfo);
			runRet = "failure";

			runInfo.append(ex.toString());
			logFailure(runInfo.toString());
			errInfo.setLength(0);
			commitMe();
		} finally {
			Htool.closeConnection(con);
		}
	}

	Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf = new TreeMap<Integer, RuntimeBindedPropValue_Input>();
	Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf = new TreeMap<Integer, RuntimeBindedPropValue_Output>();

	private void logFailure(String string) {
		log.error(string);

	}

	private void logNewCreateTable() {
		if (SGlobal.debugLogEnable) {
			log.debug("run %s : <%s>", getClass().getName(), logBean.getTableName());
		}
	}

	private void logFinished(boolean b, String string) {
		if (SGlobal.debugLogEnable) {
			log.debug("act %s finished: <%b> : %s", getClass().getName(), b, string);
		}
	}

	private void regLogBean() {
		workSpace.getBlogTool().regLogBeanParser(ninfo,
				JdbcAct_CreateTable_LogBean.class.getName(),
				workSpace.getBLogBeanPackageName(),
				"com.dormelio.studio.agent.dagent.logview.JdbcAct_CreateTable_LogViewPanel");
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
		// Loads the activity inputs: alias, table name and drop flag from the responded variables,
		// then the node's zipped JAXB bytes unmarshalled into JdbcAct_CreateTable_Model, whose
		// sqlTemplate run() renders. Returns false with a note in runInfo when no Jaxbtool exists
		// for the model package or when unmarshalling yields null.
		alias = responsedVarList.getPropValAsString(wholeVarNameOfAlias, "");
		logBean.setAlias(alias);
		logBean.setTableName(responsedVarList.getPropValAsString("tableName"));
		logBean.setDropOnExist(responsedVarList.getPropValAsBoolean("dropOnExist"));

		// read sqlTemplate
		Ret ret = new Ret();
		byte[] bytes = workSpace.bweClientApi.getWfNodeJaxbZip(ninfo.instanceId, ninfo.nodeId, ret);

		Jaxbtool t = Jaxbtool.getJaxbtool(JdbcAct_CreateTable_Model.class.getPackage().getName());
		if (t == null) {
			runInfo.append("Jaxbtool not found.");
			return false;
		}

		JdbcAct_CreateTable_Model model = (JdbcAct_CreateTable_Model) t.unzipUnmarshal(bytes);
		if (model == null) {
			runInfo.append("JdbcAct_CreateTable_Model create failure.");
			return false;
		}
		sqlTemplate = model.getSqlTemplate();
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

	/**
	 * Raw SQL template from the node model; fetchRequestVars sets it and run renders it.
	 */
	String sqlTemplate;
}
