package com.dormelio.mmc.process;

import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.MouseEvent;
import java.rmi.Remote;
import java.rmi.registry.Registry;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public class WfAppConsolePane extends javax.swing.JPanel {

	public static Log log = LogFactory.getLog();
	final AbstractApp app = AbstractApp.getApp();
	/**
	 * Container that the exit button closes; it is null with the no-argument constructor, and exit
	 * then does nothing.
	 */
	final I_WfPaneContainer myFrame;
	public WfAppConsolePane() {
		initComponents();
		myFrame = null;
	}

	public WfAppConsolePane(I_WfPaneContainer myFrame) {
		initComponents();
		this.myFrame = myFrame;
	}

	/**
	 * Puts the toolbar at the north and, in the center, a split pane with the application table on
	 * the left and a read-only text area on the right.
	 */
	private void initComponents() {
		toolbar = new javax.swing.JToolBar();
		refreshButton = new javax.swing.JButton();
		exitButton = new javax.swing.JButton();
		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPane1 = new javax.swing.JScrollPane();
		processJTable = new JXTable();
		jScrollPane2 = new javax.swing.JScrollPane();
		infoText = new javax.swing.JTextArea();

		setLayout(new java.awt.BorderLayout());

		refreshButton
				.setIcon(new javax.swing.ImageIcon(
						getClass()
								.getResource(
										"/resources/images/toolbar/refresh.gif")));
		refreshButton.setToolTipText("刷新资源");
		refreshButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				refreshButtonActionPerformed(evt);
			}
		});

		toolbar.add(refreshButton);

		exitButton
				.setIcon(new javax.swing.ImageIcon(
						getClass()
								.getResource(
										"/resources/images/toolbar/exit.gif")));
		exitButton.setToolTipText("退出");
		exitButton.setPreferredSize(new java.awt.Dimension(20, 20));
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitButtonActionPerformed(evt);
			}
		});

		toolbar.add(exitButton);

		add(toolbar, java.awt.BorderLayout.NORTH);

		jSplitPane1.setDividerLocation(800);
		jSplitPane1.setDividerSize(3);
		// Five string columns, none editable; rows come only from the refresh handler, and column
		// 1 holds the registry name that the popup reads.
		processJTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] {}, new String[] { "主机", "应用名称", "启动时间",
						"工作时长", "备注" }) {
			Class[] types = new Class[] { java.lang.String.class,
					java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.lang.String.class };
			boolean[] canEdit = new boolean[] { false, false, false, false,
					false };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		// Key release runs the same row-focus step as a click, so a selection moved with the
		// keyboard is handled too.
		processJTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				processJTableKeyReleased(evt);
			}
		});
		processJTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				processJTableMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(processJTable);

		jSplitPane1.setLeftComponent(jScrollPane1);

		infoText.setBackground(new java.awt.Color(204, 204, 255));
		infoText.setEditable(false);
		jScrollPane2.setViewportView(infoText);

		jSplitPane1.setRightComponent(jScrollPane2);

		add(jSplitPane1, java.awt.BorderLayout.CENTER);

	}

	private void processJTableKeyReleased(java.awt.event.KeyEvent evt) {
		processJTable_onRowFocus();
	}

	/**
	 * Runs the row-focus step for any click, then dispatches on the button; the right button opens
	 * the shutdown popup.
	 */
	private void processJTableMouseClicked(java.awt.event.MouseEvent evt) {
		processJTable_onRowFocus();

		switch (evt.getButton()) {

		case MouseEvent.BUTTON1:
			processJTable_onRowFocus();
			break;
		case MouseEvent.BUTTON3:
			processJTable_onRightClick(evt);
			break;
		}
	}

	/**
	 * getSelectedRow gives -1 when nothing is selected, and the method returns at once; otherwise
	 * it reads the name from column 1.
	 */
	private void processJTable_onRowFocus() {
		int row = processJTable.getSelectedRow();
		if (row < 0)
			return;

		String appName = (String) processJTable.getValueAt(row, 1);
	}

	/**
	 * rowAtPoint gives -1 for a click outside the rows, so no popup opens there. The clicked row
	 * is selected first because the name is read from the selected row; the action captures that
	 * name and refreshes the table after the shutdown call.
	 */
	private void processJTable_onRightClick(MouseEvent evt) {
		int row = processJTable.rowAtPoint(evt.getPoint());
		if (row == -1)
			return;
		processJTable.changeSelection(row, 0, false, false);
		final String appName = Uitool.getStringValueOnSelectedRow(
				processJTable, 1);
		JPopupMenu pop = new JPopupMenu();
		Action act = new AbstractAction("shutdown") {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				popAct_shutdownApp(appName);
				refreshButtonActionPerformed(null);
			}
		};
		pop.add(act);
		pop.show(processJTable, evt.getX(), evt.getY());
	}

	/**
	 * The assert is checked only when assertions are enabled; otherwise a wrong type fails at the
	 * cast. Any exception from lookup, cast or remote call logs a warning and unbinds the name so
	 * it drops out of the next refresh; a failing unbind is ignored.
	 */
	private void popAct_shutdownApp(String appName) {
		Registry reg = Nettool.getRmiRegistry("//127.0.0.1:1099");
		try {
			Remote r = reg.lookup(appName);
			assert r instanceof I_WfRemote;
			I_WfRemote wfr = (I_WfRemote) r;
			wfr.shutdownApp();
			log.info("app <%s> shutdown", appName);
		} catch (Exception ex) {
			log.warn("rmi remote <%s> visit error: %s : %s. remove by bstudio.",
					appName, ex.getClass().getSimpleName(), ex.toString());
			try {
				reg.unbind(appName);
			} catch (Exception ex2) {
			}
		}

	}

	/**
	 * Clears every row first, so each call rebuilds the table; if no registry is returned, an
	 * error dialog shows and the table stays empty.
	 */
	private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {
		DefaultTableModel tm = (DefaultTableModel) processJTable.getModel();
		tm.setRowCount(0);
		PubConfig pc = PubConfig.getConfig();
		Registry reg = Nettool.getRmiRegistry("//127.0.0.1:1099");
		if (reg == null) {
			Wftool.messageDialog("错误", 0, "连接服务器失败。请检查服务器是否启动>");
			return;
		}

		// An exception stops the loop and is discarded; rows added before it remain.
		try {
			// A TreeSet sorts the names and drops duplicates: a registry listing "b" then "a"
			// yields rows a then b.
			Set<String> regNames = new TreeSet<String>();
			for (String s : reg.list()) {
				regNames.add(s);
			}
			for (String s : regNames) {
				// Names for which getAppInfoX returns null get no row.
				SRDU r = Nettool.getAppInfoX(reg, s, true);
				if (r == null)
					continue;
				// The result is expected to be a two-string array of host then application; the
				// row fills only column 1, with the registry name.
				String[] appInfo = (String[]) r.getRetObject();
				assert appInfo.length == 2;
				String ip = appInfo[0];
				String app = appInfo[1];
				String[] row = { "", s, "", "", "" };
				tm.addRow(row);
			}

		} catch (Exception ex) {

		}
	}

	private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (myFrame != null)
			myFrame.close();
	}

	/**
	 * Applies alternate row highlighting, disables sorting so view rows follow model order, and
	 * loads the first rows; always returns true.
	 */
	public boolean wfinit() {
		Uitool.alternateRowHighlighter_onJXTable(processJTable);
		processJTable.setSortable(false);
		refreshButtonActionPerformed(null);
		return true;
	}

	StringBuffer errInfo = new StringBuffer();

	// Variables declaration - do not modify
	private javax.swing.JButton exitButton;
	private javax.swing.JTextArea infoText;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JSplitPane jSplitPane1;
	private JXTable processJTable;
	private javax.swing.JButton refreshButton;
	private javax.swing.JToolBar toolbar;
	// End of variables declaration
}
