/*
 * A Swing panel laid out as a process console: a toolbar on top, a tree on the left that picks one
 * of four process tables, those tables stacked as cards above an empty detail panel, and a status
 * label at the bottom. Connect and refresh run the same handler, which asks each table pane in a
 * fixed order to load itself through wfinit. It stops at the first failure and puts that pane's
 * error text in the status label. Disconnect and refresh stay off until all four loads succeed,
 * and disconnect empties the tables and switches both off again.
 */
package com.dormelio.mmc.agent.dagent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.swingx.JXTree;

import com.dormelio.pub.blog.BLogConst.ExecState;

/**
 *
 * 业务流程控制台，编辑业务流程主控台工具页
 *
 */

public class BProcConsoleSheet extends JPanel {
    private BProcJTablePane allProcTablePane;
    private JPanel bprocTablesPane;
    private JButton connectButton;
    private JButton disConnectButton;
    private BProcJTablePane historyProcTablePane;
    private JButton jButton1;
    private JButton jButton2;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;
    private JPanel procDetailPane;
    private JButton refreshButton;
    private BProcJTablePane runningProcTablePane;
    private BProcJTablePane scheduledProcTablePane;
    private JLabel statusLabel;
    private JToolBar toolbar;
    private JXTree viewSelectTree;

    public BProcConsoleSheet() {
        initComponents();
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void initComponents() {

        toolbar = new JToolBar();
        connectButton = new JButton();
        disConnectButton = new JButton();
        refreshButton = new JButton();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        viewSelectTree = new JXTree();
        jSplitPane2 = new JSplitPane();
        bprocTablesPane = new JPanel();
        allProcTablePane = new BProcJTablePane();
        // Apart from the first pane, which is built with no arguments, each table pane is given
        // the ExecState values of its view: running, the three end states for history, and waiting
        // for scheduled.
        runningProcTablePane = new BProcJTablePane(ExecState.Running);
        historyProcTablePane = new BProcJTablePane(ExecState.Finished, ExecState.Canceled, ExecState.Discarded);
        scheduledProcTablePane = new BProcJTablePane(ExecState.Waiting);
        procDetailPane = new JPanel();
        statusLabel = new JLabel();
        //======== this ========
        setLayout(new BorderLayout());
        //======== toolbar ========

        //---- connectButton ----
        connectButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/connector.gif")));
        connectButton.setToolTipText("连接引擎");
        connectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        toolbar.add(connectButton);

        //---- disConnectButton ----
        disConnectButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/cancel.gif")));
        disConnectButton.setToolTipText("断开引擎连接");
        // Disconnect and refresh start disabled, so neither can run before a connect has loaded
        // all four tables.
        disConnectButton.setEnabled(false);
        disConnectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                disConnectButtonActionPerformed(evt);
            }
        });
        toolbar.add(disConnectButton);

        //---- refreshButton ----
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/refresh.gif")));
        refreshButton.setToolTipText("刷新资源");
        refreshButton.setEnabled(false);
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Refresh runs the connect handler itself, so a refresh reloads all four tables
                // the same way a first connect does.
                connectButtonActionPerformed(evt);
            }
        });
        toolbar.add(refreshButton);

        //---- jButton1 ----
        jButton1.setText("jButton1");
        toolbar.add(jButton1);

        //---- jButton2 ----
        jButton2.setText("jButton2");
        toolbar.add(jButton2);
        add(toolbar, BorderLayout.NORTH);

        //======== jSplitPane1 ========
        jSplitPane1.setDividerLocation(150);
        jSplitPane1.setDividerSize(3);

        //======== viewSelectTree ========
        viewSelectTree.setLeafIcon(new ImageIcon(getClass().getResource("/resources/images/utils/resourceItem.gif")));
        // the four views, in the order of the cards card2..card5
        DefaultMutableTreeNode views = new DefaultMutableTreeNode("存储过程");
        // The child order here decides which card each view shows, because the selection listener
        // turns a child's index straight into a card name.
        for (String view : new String[] { "全部存储过程", "运行中的存储过程", "历史存储过程", "计划中的存储过程" }) {
            views.add(new DefaultMutableTreeNode(view));
        }
        viewSelectTree.setModel(new DefaultTreeModel(views));
        viewSelectTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                // The root node has no parent, so selecting it leaves the current card in place. A
                // child at index i shows card i+2, so 历史存储过程 at index 2 shows card4, the history
                // table.
                if (n.getParent() != null) {
                    ((CardLayout) bprocTablesPane.getLayout()).show(bprocTablesPane, "card" + (n.getParent().getIndex(n) + 2));
                }
            }
        });
        jScrollPane1.setViewportView(viewSelectTree);

        jSplitPane1.setLeftComponent(jScrollPane1);

        //======== jSplitPane2 ========
        jSplitPane2.setDividerLocation(200);
        jSplitPane2.setDividerSize(3);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);

        //======== bprocTablesPane ========
        bprocTablesPane.setLayout(new CardLayout());
        // These names must match the card2 to card5 names the tree listener builds, and the
        // listener's cast to CardLayout relies on this layout being set before any selection.
        bprocTablesPane.add(allProcTablePane, "card2");
        bprocTablesPane.add(runningProcTablePane, "card3");
        bprocTablesPane.add(historyProcTablePane, "card4");
        bprocTablesPane.add(scheduledProcTablePane, "card5");

        // upper part of the vertical split
        jSplitPane2.setLeftComponent(bprocTablesPane);

        //======== procDetailPane ========

        jSplitPane2.setRightComponent(procDetailPane);

        jSplitPane1.setRightComponent(jSplitPane2);

        add(jSplitPane1, BorderLayout.CENTER);

        //---- statusLabel ----
        statusLabel.setText("status");
        add(statusLabel, BorderLayout.SOUTH);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private BProcJTablePane[] tablePanes() {
        // Returns a new array each call, in the order all, running, history, scheduled, so connect
        // loads the panes and reports their errors in that order.
        return new BProcJTablePane[] { allProcTablePane, runningProcTablePane, historyProcTablePane, scheduledProcTablePane };
    }

    // 连接（刷新）：装载四个表格
    private void connectButtonActionPerformed(ActionEvent evt) {
        for (BProcJTablePane p : tablePanes()) {
            // On the first pane whose wfinit returns false the handler stops. Later panes are not
            // loaded, panes already loaded keep their rows, and the button states stay as they
            // were, so a failed refresh after a good connect leaves both buttons enabled.
            if (!p.wfinit()) {
                statusLabel.setText(p.errInfo.toString());
                return;
            }
        }
        refreshButton.setEnabled(true);
        disConnectButton.setEnabled(true);
    }

    // 断开：清空四个表格
    private void disConnectButtonActionPerformed(ActionEvent evt) {
        for (BProcJTablePane p : tablePanes()) {
            // Setting the row count to zero drops every row in each pane's table model. Only the
            // display is cleared; nothing in this class closes a connection here.
            p.tableModel.setRowCount(0);
        }
        refreshButton.setEnabled(false);
        disConnectButton.setEnabled(false);
    }
}
