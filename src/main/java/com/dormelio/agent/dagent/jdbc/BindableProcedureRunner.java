/*
 * Runs a stored procedure on the JDBC connection behind a Hibernate session, feeding it values
 * from runtime-bound input and output properties and reporting back through an
 * I_BindableProcedureCaller. run() gets the connection, has prepareBindings build a JDBC escape
 * call string and fill two index-keyed buffers, then binds inputs, registers outputs, executes and
 * fetches outputs inside one transaction. The caller is told of start, failure or success, and
 * receives fetched values through updateOutProperties. A session the runner fetched itself is
 * closed by run on every exit after it was obtained; a session passed in is left open.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.db.DbConst;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class BindableProcedureRunner implements Runnable {

	public static Log log = LogFactory.getLog();
	WfSessionManager sessionManager;
	Session session;
	/**
	 * True only when the constructor fetched the session from the manager; run closes the session
	 * only in that case.
	 */
	private final boolean sessionIsLocal;
	private final I_BindableProcedureCaller caller;
	String procName;
	private final Map<String, RuntimeBindedPropValue_Input> runtimeBindedPropValues_input;
	private final Map<String, RuntimeBindedPropValue_Output> runtimeBindedPropValues_output;
	/**
	 * Shared error buffer: the second constructor fills it on a failed session fetch, and run
	 * clears it between steps so each failure message carries only its own text.
	 */
	StringBuffer errInfo = new StringBuffer();

	/**
	 * The session is supplied and owned by the caller, so run never closes it.
	 */
	public BindableProcedureRunner(WfSessionManager sm, Session session, I_BindableProcedureCaller caller,
			String procName, Map<String, RuntimeBindedPropValue_Input> runtimeBindedPropValues_input,
			Map<String, RuntimeBindedPropValue_Output> runtimeBindedPropValues_output) {
		sessionManager = sm;
		assert session != null;
		this.session = session;
		sessionIsLocal = false;
		this.caller = caller;
		this.procName = procName;
		this.runtimeBindedPropValues_input = runtimeBindedPropValues_input;
		this.runtimeBindedPropValues_output = runtimeBindedPropValues_output;
	}

	/**
	 * The session may come back null; run then reports the failure with the text the manager left
	 * in errInfo and returns.
	 */
	public BindableProcedureRunner(WfSessionManager sm, I_BindableProcedureCaller caller, String procName,
			Map<String, RuntimeBindedPropValue_Input> runtimeBindedPropValues_input,
			Map<String, RuntimeBindedPropValue_Output> runtimeBindedPropValues_output) {
		sessionManager = sm;
		session = sm.getSession(errInfo, false, null);
		sessionIsLocal = true;
		this.caller = caller;
		this.procName = procName;
		this.runtimeBindedPropValues_input = runtimeBindedPropValues_input;
		this.runtimeBindedPropValues_output = runtimeBindedPropValues_output;
	}

	@Override
	public void run() {
		if (session == null) {
			if (caller != null) {
				caller.onProcedureFailure("从会话管理器获取会话失败:" + errInfo.toString());
			}
			return;
		}
		errInfo.setLength(0);
		Connection con = getJdbcConnection(session, getClass().getName(), errInfo);
		if (con == null) {
			if (caller != null) {
				caller.onProcedureFailure("从会话中获取JDBC连接失败:" + errInfo.toString());
			}
			errInfo.setLength(0);
			if (sessionIsLocal) {
				Htool.closeSession(session, errInfo);
			}
			return;
		}

		if (caller != null) {
			caller.onProcedureStart();
		}

		assert session != null;
		String sql = null;
		Transaction tx = null;
		CallableStatement callableStmt = null;
		StringBuffer runInfo = new StringBuffer();
		try {
			// Must run before binding: it fills inputVarBuf and outputVarBuf, which the bind,
			// register and fetch steps iterate.
			sql = prepareBindings();
			if (SGlobal.debugLogEnable) {
				log.debug("JdbcAct_BProcedure on <%s> sql:<%s>", sessionManager.getAlias(), sql);
			}
			// The transaction is begun on the same session whose connection prepares the call, so
			// commit or rollback covers the procedure's work.
			tx = session.beginTransaction();
			assert tx != null;
			
			callableStmt = con.prepareCall(sql);
			bindInputArguments(callableStmt);
			regOutputArguments(callableStmt);
			callableStmt.execute();
			// Binding and registration errors are only logged, but fetch errors are rethrown into
			// the catch below, which rolls back.
			fetchOutputValues(callableStmt);
			
			tx.commit();
			Htool.closeStatement(callableStmt, errInfo);
		} catch (Exception ex) {
			runInfo.append(String.format("%s:%s, JdbcAct_StoredProcedure <%s> on <%s> failed.", ex.getClass(),
					ex.toString(), sql, sessionManager.getAlias()));
			log.error(runInfo.toString());
			// tx is still null here if prepareBindings or beginTransaction threw.
			Htool.rollback(tx, errInfo);
			Htool.closeStatement(callableStmt, errInfo);
			if (caller != null) {
				caller.onProcedureFailure(runInfo.toString());
			}
			errInfo.setLength(0);
			if (sessionIsLocal) {
				Htool.closeSession(session, errInfo);
			}
			return;
		}

		runInfo.append(String.format("JDBC connection <%s> exec stored procedure \"%s\" ok.", sessionManager.getAlias(),
				sql));
		if (SGlobal.debugLogEnable) {
			log.debug(runInfo.toString());
		}
		errInfo.setLength(0);
		if (caller != null) {
			caller.onProcedureSuccess(runInfo.toString());
		}
		if (sessionIsLocal) {
			Htool.closeSession(session, errInfo);
		}
	}

	/**
	 * Keyed by 1-based JDBC parameter index; TreeMap iterates in ascending index order.
	 */
	Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf = new TreeMap<Integer, RuntimeBindedPropValue_Input>();
	Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf = new TreeMap<Integer, RuntimeBindedPropValue_Output>();

	private String prepareBindings() {
		StringBuffer sql = new StringBuffer();
		sql.append("call ").append(procName).append('(');

		boolean placeholderEnabled = false;

		// Index 1 is reserved for the "?=" return slot when one is bound. Example: a bound return,
		// input A and output B give "{?=call p(?,?)}" with return at 1, A at 2, B at 3.
		int argIdx = hasBoundReturnValue() ? 1 : 0;
		if (runtimeBindedPropValues_input != null) {
			// Inputs are numbered first in the map's iteration order, then outputs; parameters
			// typed Return or Unknown get no placeholder and no index.
			for (RuntimeBindedPropValue_Input pb : runtimeBindedPropValues_input.values()) {
				SimpleStringMapComposer sm = pb.getAdditionalInfoMap();
				DbConst.ProcParaType io = DbConst.getProcParaType(
						sm.getVal("ProcPara.Type", DbConst.ProcParaType.Unknown.toString()));
				switch (io) {
				case In:
				case Out:
				case InOut:
					sql.append("?,");
					placeholderEnabled = true;
					break;
				case Return:
				case Unknown:
				default:
					continue;
				}
				argIdx++;
				inputVarBuf.put(argIdx, pb);
			}
		}

		if (runtimeBindedPropValues_output != null) {
			for (RuntimeBindedPropValue_Output pb : runtimeBindedPropValues_output.values()) {
				SimpleStringMapComposer sm = pb.getAdditionalInfoMap();
				DbConst.ProcParaType io = DbConst.getProcParaType(
						sm.getVal("ProcPara.Type", DbConst.ProcParaType.Unknown.toString()));
				// A Return parameter without a target variable is skipped here just as
				// hasBoundReturnValue ignores it, so the reserved index and the "?=" prefix stay
				// in step.
				if (io == DbConst.ProcParaType.Return) {
				    if (Stringtool.isStringEmpty(pb.getOutputBindingTargetVar(), true)){
				        // 如果判定为返回值类型，但是没有指定需要写回的变量，则这里跳过不处理，以免发生计算偏移
				        continue;
				    }
				    // Inserted at the front before the braces are added below, giving "{?=call
				    // ...}".
				    sql.insert(0, "?=");
				    outputVarBuf.put(1, pb);
				    continue;
				}

				switch (io) {
				case In:
				case Out:
				case InOut:
					sql.append("?,");
					placeholderEnabled = true;
					break;
				case Return:
				case Unknown:
				default:
					continue;
				}
				argIdx++;
				outputVarBuf.put(argIdx, pb);
			}
		}

		// Drops the trailing comma only when a placeholder was written; with none the call stays
		// "call p()".
		if (placeholderEnabled) {
			Stringtool.reduceLength(sql, 1);
		}

		sql.append(')');
		sql.insert(0, '{').append('}');

		return sql.toString();
	}

	/**
	 * Must use the same test as the Return branch in prepareBindings, or every argument index
	 * shifts by one.
	 */
	private boolean hasBoundReturnValue() {
		if (runtimeBindedPropValues_output == null) {
			return false;
		}
		for (RuntimeBindedPropValue_Output pb : runtimeBindedPropValues_output.values()) {
			DbConst.ProcParaType io = DbConst.getProcParaType(
					pb.getAdditionalInfoMap().getVal("ProcPara.Type", DbConst.ProcParaType.Unknown.toString()));
			if (io == DbConst.ProcParaType.Return && !Stringtool.isStringEmpty(pb.getOutputBindingTargetVar(), true)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each buffered input, looks up the JDBC field attributes for its mapped Java type,
	 * resolves the setter name and value class, converts the current value to that class, and
	 * invokes setter(index, value) on the statement's runtime class by reflection. A failure on
	 * one argument is logged and the loop moves on.
	 */
	void bindInputArguments(CallableStatement callableStmt) {
		Class stmtRealClass = callableStmt.getClass();
		StringBuffer sb = new StringBuffer("Procedure <").append(procName).append("> input binding values:\n");
		for (Map.Entry<Integer, RuntimeBindedPropValue_Input> entry : inputVarBuf.entrySet()) {
			RuntimeBindedPropValue_Input bp = entry.getValue();

			DaJdbcFieldAttrReg jdbcField = Dbtool.getJdbcFieldAttrByJavaType(bp.getMappedJavaType(), errInfo);
			assert jdbcField != null;
			Class[] argClasses = new Class[] { int.class,
					//TODO: 需要变量引用预先初始化,否则可能Class查找不到，抛出异常
					AbstractApp.getClassPool_s().getClass(jdbcField.getJavaVarType(), errInfo) };
			assert argClasses[1] != null;
			try {
				// getMethod needs an exact match on the public parameter types int and the
				// resolved value class.
				Method meth = stmtRealClass.getMethod(jdbcField.getFuncSetName(), argClasses);
				Object[] argValues = new Object[] { entry.getKey(),
						Wftool.convertDataType(bp.getCurrentValue(), argClasses[1]) };
				sb.append(argValues[0]).append('=').append(argValues[1]).append(';');
				meth.invoke(callableStmt, argValues);
			} catch (Exception e) {
				log.error("%s on run<%s.bindInputArguments> : %s ", e.getClass().getSimpleName(),
						getClass().getSimpleName(), e.getMessage());
			}
		}
		if (SGlobal.debugLogEnable) {
			log.debug(sb.toString());
		}
	}

	/**
	 * Registers each buffered output at its index with the SQL type stored in its "Para.SqlType"
	 * entry. An exception stops the remaining registrations but is not rethrown, so run still
	 * executes the call.
	 */
	void regOutputArguments(CallableStatement callableStmt) {
		try {
			for (Map.Entry<Integer, RuntimeBindedPropValue_Output> entry : outputVarBuf.entrySet()) {
				RuntimeBindedPropValue_Output bp = entry.getValue();

				SimpleStringMapComposer sm = bp.getAdditionalInfoMap();
				// Falls back to 0, which is java.sql.Types.NULL, when the entry is missing.
				int sqltype = Numtool.parseInt(sm.getVal("Para.SqlType", "0"), 0);
				callableStmt.registerOutParameter(entry.getKey(), sqltype);
			}
		} catch (Exception e) {
			log.error("%s on run<%s.regOutputArguments> : %s ", e.getClass().getSimpleName(),
					getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Reads each output through the getter named by its JDBC field attributes, called as
	 * getter(index), and collects results by runtime property name, so a repeated name keeps the
	 * later value. The caller receives the map only after every fetch succeeded, and before run
	 * commits.
	 */
	void fetchOutputValues(CallableStatement callableStmt) throws Exception {
		Class stmtRealClass = callableStmt.getClass();
		Map<String, Object> runtimeBindedPropertyValues_toWriteBack = new HashMap<String, Object>();
		for (Map.Entry<Integer, RuntimeBindedPropValue_Output> entry : outputVarBuf.entrySet()) {
			RuntimeBindedPropValue_Output bp = entry.getValue();

			bp.getAdditionalInfoMap();

			DaJdbcFieldAttrReg jdbcField = Dbtool.getJdbcFieldAttrByJavaType(bp.getMappedJavaType(), errInfo);
			assert jdbcField != null;
			Class[] argClasses = new Class[] { int.class };
			try {
				Method meth = stmtRealClass.getMethod(jdbcField.getFuncGetName(), argClasses);
				Object[] argValues = new Object[] { entry.getKey() };
				Object retValue = meth.invoke(callableStmt, argValues);
				runtimeBindedPropertyValues_toWriteBack.put(bp.getRuntimePropName(), retValue);
			} catch (Exception e) {
				log.error("%s on run<%s.fetchOutputValues> : %s ", e.getClass().getSimpleName(),
						getClass().getSimpleName(), e.getMessage());
				throw e;
			}
		}

		if (caller != null) {
			caller.updateOutProperties(runtimeBindedPropertyValues_toWriteBack);
		}
	}

	/**
	 * Returns null on HibernateException after appending the error to runInfo, which run passes as
	 * errInfo so the failure callback can quote it.
	 */
	Connection getJdbcConnection(Session session, String runnerActivityId, StringBuffer runInfo) {
		assert session != null;
		try {
			return session.connection();
		} catch (HibernateException ex) {
			runInfo.append(String.format("%s:%s, JdbcAct_SqlExec on %s failed.", ex.getClass(), ex.toString(),
					sessionManager.getAlias()));
			log.error(runInfo.toString());
			return null;
		}
	}

}
