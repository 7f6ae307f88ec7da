/*
 * Holds one table-data subject's JDBC connection, statement and result set, and turns result-set
 * rows into output variables. getJdbcConnection opens and caches a pooled connection. Callers
 * store the statement and result set through the setters. Each fetchOutputValues call consumes one
 * row and bumps a row counter. close releases all three resources and resets the counter, so the
 * next use starts over.
 */
package com.dormelio.agent.dagent.td;

import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.agent.dagent.jdbc.JdbcSubj;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.db.BcaDAO_c3p0;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Htool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.tools.log.Log;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TableDataSubj extends JdbcSubj {

    public final String subjectName;
    protected HibDataConnect hdc;

    protected Connection dbConnection;
    protected ResultSet resultSet;
    protected Statement statement;

    /**
     * Counts rows delivered since the last close; published as "<subjectName>.rowNo".
     */
    protected final AtomicInteger rowNo = new AtomicInteger(0);

    /**
     * Keyed by result-set column index; the TreeMap makes columns read in ascending index order.
     */
    public final Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf = new TreeMap<>();

    public TableDataSubj(int subjectId, String subjectName, String subjectTemplateId) {
        super(subjectId, subjectTemplateId);
        this.subjectName = subjectName;
    }

    /**
     * A cached connection is reused, so every call after the first returns the same one until
     * close clears it.
     */
    public Connection getJdbcConnection(String runnerActivityId) {
        if (dbConnection != null) {
            return dbConnection;
        }

        BcaDAO_c3p0 c3p0 = BcaDAO_c3p0.getDao(hdc);
        if (c3p0 == null) {
            return null;
        }

        // The serial is registered only while waiting on the pool, bounded by dbConnectWaitLen_ms,
        // and is removed whether or not a connection arrived.
        long reqserial = AbstractJdbcAct.sessionReqSerial.getNextSerial();
        AbstractJdbcAct.sessionReqSerial.putSerial(reqserial);

        dbConnection = c3p0.getConnection(DAgentConfig.getConfig().getCfgBean().dbConnectWaitLen_ms);
        AbstractJdbcAct.sessionReqSerial.removeSerial(reqserial);

        // A null result is not cached, so a later call tries the pool again, and each failed
        // attempt adds one to the shared failure counter.
        if (dbConnection == null) {
            AbstractJdbcAct.sessionReqSerial.incFailureCounter();
        }

        return dbConnection;
    }

    public Ret close() {

        // Closes the result set, then the statement, then the connection, and nulls all three so
        // getJdbcConnection will fetch a new one.
        rowNo.set(0);
        Htool.closeResultset(resultSet, errInfo);
        Htool.closeStatement(statement, errInfo);
        Htool.closeConnection(dbConnection);

        resultSet = null;
        dbConnection = null;
        statement = null;

        return Ret.getSuccessRet();
    }

    public void setHdc(HibDataConnect hdc) {
        this.hdc = hdc;
    }

    public void setResultSet(ResultSet rs) {
        this.resultSet = rs;
    }

    public void setStatement(Statement stmt) {
        this.statement = stmt;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    public Statement getStatement() {
        return statement;
    }

    public String fetchOutputValues(
            final Map<String, Object> runtimeBindedPropertyValues_toWriteBack,
            final Queue<WflogNodeBindO> blogNodeBindOs,
            final WflogNodeTrail blogNodeTrail,
            final StringBuffer runInfo,
            final Log log) throws SQLException {

        // Returns "failure" for no result set, "ResultEmpty" when the cursor is past the last row,
        // and "success" after every mapped column was read.
        if (resultSet == null) {
            runInfo.append("resultSet null");
            return "failure";
        }
        // This advances the cursor, so each call consumes exactly one row; on "ResultEmpty" the
        // row counter is not incremented.
        if (!resultSet.next()) {
            return "ResultEmpty";
        }

        Class stmtRealClass = resultSet.getClass();

        // Bind records from the previous row are dropped first, so the queue only ever describes
        // the current row.
        blogNodeBindOs.clear();
        for (Map.Entry<Integer, RuntimeBindedPropValue_Output> entry : outputVarBuf.entrySet()) {
            RuntimeBindedPropValue_Output bp = entry.getValue();
            bp.getAdditionalInfoMap();
            // Looks up, from the output's Java type, the name of the ResultSet getter that takes a
            // column index.
            DaJdbcFieldAttrReg jdbcField = Dbtool.getJdbcFieldAttrByJavaType(bp.getMappedJavaType(), errInfo);
            assert jdbcField != null;

            // the column getter is looked up by name on the ResultSet and called with the column index
            Class[] argClasses = new Class[1];
            argClasses[0] = int.class;
            try {
                // The method is found on the result set's runtime class, and invoke unboxes the
                // Integer key to the int column index.
                Method meth = stmtRealClass.getMethod(jdbcField.getFuncGetName(), argClasses);
                Object[] argValues = new Object[1];
                argValues[0] = entry.getKey();
                Object retValue = meth.invoke(resultSet, argValues);
                // The value is stored under the output's target variable name; a null column value
                // is stored as null but logged as "".
                runtimeBindedPropertyValues_toWriteBack.put(bp.getOutputBindingTargetVar(), retValue);

                if (blogNodeTrail != null) {
                    WflogNodeBindO b = new WflogNodeBindO(blogNodeTrail.getNodeLogSerial(), bp.getRuntimePropName(),
                            bp.getOutputBindingTargetVar(), bp.getDispSerial(), retValue == null ? "" : retValue.toString());
                    blogNodeBindOs.add(b);
                }
            } catch (Exception ex) {
                // Any column failure returns at once, and values already put for earlier columns
                // stay in the write-back map.
                runInfo.append(String.format("error on run<%s.fetchOutputValues> on <%s> : %s\n", this.getClass().getSimpleName(), entry.getKey(), ex.toString()));
                log.error(runInfo.toString(), ex);
                return "failure";
            }

        }

        // Worked example: for subject "t1", the third successful call writes "t1.rowNo" = 3.
        runtimeBindedPropertyValues_toWriteBack.put(this.subjectName + ".rowNo", rowNo.incrementAndGet());

        return "success";
    }
}
