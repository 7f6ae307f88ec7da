/*
 * Shows stored-procedure run records from the bcalog database in a read-only Swing table. The
 * constructor only lays out the table and keeps the state filter. wfinit clears the model and gets
 * the log session manager. It then builds an HQL query whose where clause ORs one equality per
 * requested state and adds one row per record, in the column order of colnames. A failed step
 * leaves the table empty, logs the collected error text and returns false.
 */
package com.dormelio.mmc.agent.dagent;

import com.dormelio.agent.dagent.log.po.WfLogBproc;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.hibernate.Hibernate;
import org.jdesktop.swingx.JXTable;

/**
 * 存储过程执行记录表格：一行一个 WfLogBproc（bcalog 库），按执行序列号倒序
 *
 */
@SuppressWarnings("serial")
public class BProcJTablePane extends JPanel {
    /**
     * logging support
     */
    static Log log = LogFactory.getLog();

    /**
     * error info for report
     */
    final StringBuffer errInfo = new StringBuffer();

    String[] colnames = {
        "存储过程执行序列号",
        "原始路由序列号",
        "实例ID",
        "节点ID",
        "连接别名",
        "存储过程",
        "状态",
        "预期执行时间",
        "实际执行时间",
        "实际执行时长",
        "告警级别",
        "告警信息",
    };

    /**
     * colnames must stay declared above this line: field initializers run in text order.
     */
    protected DefaultTableModel tableModel = new DefaultTableModel(colnames, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell is read-only.
            return false;
        }
    };

    protected JXTable jtable = new JXTable(tableModel);

    JScrollPane jtableSP = new JScrollPane(jtable);

    /**
     * the states of the runs listed; none lists all runs
     */
    final BLogConst.ExecState[] states;

    /**
     * The table stays empty until wfinit loads it.
     */
    public BProcJTablePane(BLogConst.ExecState... states) {
        // An empty varargs array leaves the query without a where clause.
        this.states = states;
        setLayout(new BorderLayout());
        add(jtableSP, BorderLayout.CENTER);
    }

    /**
     * load the WfLogBproc runs of the states into the table; a failed load is only logged
     *
     * @return true if the data was loaded
     */
    public boolean wfinit() {
        // Rows and error text are cleared first, so a failed reload shows an empty table rather
        // than stale rows.
        tableModel.setRowCount(0);
        errInfo.setLength(0);

        WfSessionManager wflogSessionManager = Htool.getBcaLogSessionManager(errInfo);
        if (wflogSessionManager == null) {
            log.error("bcalog session manager not ready: %s", errInfo);
            return false;
        }
        // WfLogBproc is registered with the session manager's class-loading check, and the check
        // is flushed before the query runs.
        wflogSessionManager.preparePoClassLoadingCheck(WfLogBproc.class);
        wflogSessionManager.flushPoClassLoadingCheck(errInfo);

        String where = "";
        HqlParameters p = new HqlParameters();
        for (BLogConst.ExecState s : states) {
            where += (where.length() == 0 ? " where" : " or") + " t.state=?";
            p.addParameter(Hibernate.STRING, s.toString());
        }
        // With no states the query is "from <class> t order by t.bprocSerial desc", which lists
        // all runs, newest serial first.
        String hql = String.format("from %s t%s order by t.bprocSerial desc", WfLogBproc.class.getName(), where);
        List<WfLogBproc> bprocs = Htool.hqlQuery(wflogSessionManager, hql, p, errInfo);
        if (bprocs == null) {
            log.error("query WfLogBproc failed: %s", errInfo);
            return false;
        }

        for (WfLogBproc d : bprocs) {
            // The values must stay in the same order as colnames.
            Object[] row = {
                d.getBprocSerial(),
                d.getOrigPathSerial(),
                d.getInstanceId(),
                d.getNodeId(),
                d.getDataConnectionAlias(),
                d.getProcName(),
                d.getState(),
                d.getExpectExecTime(),
                d.getFactExecTime(),
                d.getFactExecLen(),
                d.getWarnLevel(),
                d.getWarnInfo() };
            tableModel.addRow(row);
        }
        return true;
    }
}
