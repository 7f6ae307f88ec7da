/*
 * Base class for agent activities that run JDBC work. It takes the node's connection alias from
 * the response variables, looks up that alias's HibDataConnect and borrows a pooled connection,
 * while one shared RequestMonitor tracks each request that is waiting. Subclasses bind inputs and
 * fetch outputs through Datool. They commit only when the data connect enables transactions, and
 * they register the running Statement through setJdbcStmt so that cancelRunning can cancel it.
 * Cancellation runs as a later task that cancels the statement, commits the node as canceled and
 * then raises cancelCommitedFlag, so any later commitMe from the normal run path is refused.
 */
package com.dormelio.agent.dagent.activity;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentRuntimeSubject;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.AbstractDataContainer;
import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.Datool;
import com.dormelio.agent.dagent.jdbc.JdbcSubj;
import com.dormelio.agent.dagent.jdbc.RequestMonitor;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.BcaDAO_c3p0;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractJdbcAct extends AbstractAgentRuntimeActivity {

    @Override
    public void init(AbstractAgentWorkspace dataContainer, AbstractAgentRuntimeSubject agentRuntimeSubject, NInfo ninfo) {
        // The cast below depends on this check; with assertions disabled, a wrong type fails at
        // the cast with ClassCastException instead.
        assert dataContainer instanceof AbstractDataContainer;
        super.init(dataContainer, agentRuntimeSubject, ninfo);
        this.dataContainer = (AbstractDataContainer) dataContainer;
        // Builds the qualified variable name that getMyHdc reads; for example, subject name jdbc1
        // gives "jdbc1.alias".
        wholeVarNameOfAlias = ninfo.subjectName + "." + "alias";
    }

    /**
     * Returns the runtime subject as a JdbcSubj. On a mismatch it records the error, sets runRet
     * to failure and returns null, so every caller must check for null.
     */
    protected JdbcSubj getJdbcRuntimeSubject(String runnerActivityId) {
        if (agentRuntimeSubject instanceof JdbcSubj) {
            return (JdbcSubj) agentRuntimeSubject;
        }
        errInfo.append(String.format("agentRuntimeSubject(%s) is not instanceof %s. %s failed.", runnerActivityId, JdbcSubj.class.getName(), runnerActivityId));
        log.error(runInfo.toString());
        runRet ="failure";
        return null;
    }

    /**
     * Reads the alias again on every call and keeps it in the alias field, which later log
     * messages use. An absent, empty or unknown alias sets runRet to failure and returns null.
     */
    protected HibDataConnect getMyHdc(String runnerActivityId) {
        alias = responsedVarList.getPropValAsString(wholeVarNameOfAlias, "");
        if (alias.length() == 0) {
            runRet ="failure";
            runInfo.append(String.format("alias(%s)  missing. %s failed.", alias, runnerActivityId));
            log.error(runInfo.toString());
            return null;
        }

        // The Ret passed here is not inspected afterwards; only a null result counts as failure.
        HibDataConnect hdc = dataContainer.getLocalMetaDataContainer().getHibDataConnect(alias, true, new Ret());
        if (hdc == null) {
            runInfo.append(String.format("HibDataConnect %s not found, %s failed.", alias, runnerActivityId));
            log.error(runInfo.toString());
            runRet ="failure";
            return null;
        }
        return hdc;
    }

    /**
     * One monitor is shared by every JDBC activity in the process, and its monitoring starts once,
     * when the class loads.
     */
    public static final RequestMonitor sessionReqSerial = new RequestMonitor("JdbcPool");

    static {
        sessionReqSerial.startMonitor();
    }

    /**
     * Returns null when the alias, its data connect or its c3p0 DAO cannot be found, and also when
     * the pool yields no connection within the configured dbConnectWaitLen_ms.
     */
    protected Connection getJdbcConnection(String runnerActivityId) {
        HibDataConnect hdc = getMyHdc(runnerActivityId);
        if (hdc == null) {
            blogActStart();
            runInfo.append(String.format("HibDataConnect<%s> missing. %s failed.",alias, getClass().getName()));
            log.error(runInfo.toString());
            return null;
        }

        BcaDAO_c3p0 c3p0 = BcaDAO_c3p0.getDao(hdc);
        if (c3p0 == null) {
            blogActStart();
            runInfo.append(String.format("BcaDAO_c3p0.getDao(%s) null. %s failed.", alias, getClass().getName()));
            return null;
        }
        // The serial is registered only while getConnection may block, so the monitor sees exactly
        // the requests still waiting on the pool. A null connection afterwards counts as one
        // failure.
        long reqserial =  sessionReqSerial.getNextSerial();
        sessionReqSerial.putSerial(reqserial);
        Connection con = c3p0.getConnection(DAgentConfig.getConfig().getCfgBean().dbConnectWaitLen_ms);
        sessionReqSerial.removeSerial(reqserial);
        if (con == null) sessionReqSerial.incFailureCounter();
        return con;
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace dataContainer) {
        return dataContainer instanceof DataContainer_4_DAgent;
    }

    protected boolean bindInputArguments(PreparedStatement pstm, Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf) {
        return Datool.bindInputArguments(pstm, inputVarBuf, blogNodeBindIs, blogNodeBindOs, errInfo, log);
    }

    protected Ret fetchOutputValues(ResultSet rs, Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf) {
        // Both overloads replace the write-back map before each fetch, so values collected by an
        // earlier fetch are dropped rather than written back twice.
        runtimeBindedPropertyValues_toWriteBack = new HashMap<>();
        return Datool.fetchOutputValues(rs, ResultSet.class, outputVarBuf, blogNodeBindOs, runtimeBindedPropertyValues_toWriteBack, blogNodeTrail, log);
    }

    protected Ret fetchOutputValues(CallableStatement cs, Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf) {
        runtimeBindedPropertyValues_toWriteBack = new HashMap<>();
        return Datool.fetchOutputValues(cs, CallableStatement.class, outputVarBuf,  blogNodeBindOs, runtimeBindedPropertyValues_toWriteBack, blogNodeTrail, log);
    }

    protected boolean isTransactionEnabled() {
        // This goes through getMyHdc, so a missing alias or data connect also marks the run as
        // failed before false is returned.
        HibDataConnect hdc = getMyHdc("isTransactionEnables");
        if (hdc == null) {
            return false;
        }
        return hdc.isTransactionEnabled();
    }

    /**
     * Commits when transactions are enabled and the connection does not commit by itself (strict
     * drivers throw on commit in auto-commit mode). A failed commit throws, so it fails the node.
     */
    protected void commitIfTransactionEnabled(Connection con) throws SQLException {
        if (isTransactionEnabled() && !con.getAutoCommit()) {
            con.commit();
        }
    }
    @Override
    public boolean commitMe(String runRet, String runInfo) {
        // Refuses the normal-path commit once cancelRunning has already committed this node as
        // canceled.
        if(cancelCommitedFlag.get()){
            log.warn("jdbc <%s> node <%s> commitMe canceled by cancelCommitedFlag !", alias , ninfo.sum_in());
            return false;
        }
        return super.commitMe(runRet, runInfo);
    }
    /**
     * The statement currently running, set by subclasses through setJdbcStmt; the cancel task
     * reads it from another thread.
     */
    Statement jdbcStmt =null;
    final AtomicBoolean cancelCommitedFlag=new AtomicBoolean(false);
    @Override
    public boolean cancelRunning() {
        // The work is handed to Wftool.invokeLater, so cancelRunning returns true at once without
        // waiting for the statement to stop.
        Wftool.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(jdbcStmt!=null){
                    try {
                        jdbcStmt.cancel();
                    } catch (SQLException ex) {
                        log.error("jdbcStmt.cancel() : " + ninfo.sum_in() +" : "+ex.getMessage(),ex);
                    }
                }
                // runRet becomes canceled and errInfo is cleared before committing, so the node
                // commits as canceled with no stale error text. The flag is raised only after that
                // commit, so the check in commitMe(String, String) does not block it.
                runRet = "canceled";
                if (SGlobal.debugLogEnable) {
                    log.debug("jdbc<%s> cancelRunning:<%s>", alias , ninfo.sum_in());
                }
                errInfo.setLength(0);
                commitMe();
                cancelCommitedFlag.set(true);
            }
        });
        return true;
    }

    public void setJdbcStmt(Statement jdbcStmt) {
        this.jdbcStmt = jdbcStmt;
    }


    //================ defination ================
    protected AbstractDataContainer dataContainer;
    protected String wholeVarNameOfAlias;
    protected String alias = "";
}
