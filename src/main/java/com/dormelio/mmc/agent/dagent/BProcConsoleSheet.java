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

import org.jdesktop.swingx.JXTree;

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

    /**
     * Builds the whole layout once. Icons are loaded from the classpath, and a missing image file
     * makes getResource return null, which fails the ImageIcon construction and with it the
     * constructor.
     */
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
        runningProcTablePane = new BProcJTablePane();
        historyProcTablePane = new BProcJTablePane();
        scheduledProcTablePane = new BProcJTablePane();
        procDetailPane = new JPanel();
        statusLabel = new JLabel();
        //======== this ========
        setLayout(new BorderLayout());
        //======== toolbar ========

        //---- connectButton ----
        connectButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/connector.gif")));
        connectButton.setToolTipText("连接引擎");
        // Only the connect button gets a listener here; the handler lives in
        // connectButtonActionPerformed.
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
        // Disconnect and refresh start disabled, so connecting is the only toolbar action
        // available at first.
        disConnectButton.setEnabled(false);
        toolbar.add(disConnectButton);

        //---- refreshButton ----
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/refresh.gif")));
        refreshButton.setToolTipText("刷新资源");
        refreshButton.setEnabled(false);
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
        jScrollPane1.setViewportView(viewSelectTree);

        jSplitPane1.setLeftComponent(jScrollPane1);

        //======== jSplitPane2 ========
        jSplitPane2.setDividerLocation(200);
        jSplitPane2.setDividerSize(3);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);

        //======== bprocTablesPane ========
        bprocTablesPane.setLayout(new CardLayout());
        bprocTablesPane.add(allProcTablePane, "card2");
        bprocTablesPane.add(runningProcTablePane, "card3");
        bprocTablesPane.add(historyProcTablePane, "card4");
        bprocTablesPane.add(scheduledProcTablePane, "card5");

        // upper part of the vertical split
        jSplitPane2.setLeftComponent(bprocTablesPane);

        //======== procDetailPane ========

        jSplitPane2.setRightComponent(procDetailPane);

        // Nesting the vertical split as the right side puts the tree on the left, with the tables
        // above the details on the right.
        jSplitPane1.setRightComponent(jSplitPane2);

        add(jSplitPane1, BorderLayout.CENTER);

        //---- statusLabel ----
        statusLabel.setText("status");
        add(statusLabel, BorderLayout.SOUTH);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void connectButtonActionPerformed(ActionEvent evt) {
    }
}
