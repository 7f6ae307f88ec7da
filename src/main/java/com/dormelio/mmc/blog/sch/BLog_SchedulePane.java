/*
 * Lists schedule log records from a log database, shows the node steps tied to the chosen
 * schedule, and shows read-only details for whichever record is picked. wfinit obtains the session
 * manager and fills the view box. The box choice sets schQueryHql, and
 * refreshButtonActionPerformed runs it into onLineSchJTable and onlineSchedules. Selecting a
 * schedule row rebinds the schedule card and calls fillWorkStepJTable, which loads WfLogBproc and
 * WfLogNodePrepare rows into schWorkstepJTable and workstepsOnSelectedSchedule; selecting a step
 * row looks its key up in that map to pick a detail card. A right-click menu deletes the selected
 * schedules' log rows and then refreshes. All queries share wflogSessionManager and errInfo, so
 * wfinit must run before any table is filled.
 */
package com.dormelio.mmc.blog.sch;

import com.dormelio.agent.dagent.log.po.WfLogBproc;
import com.dormelio.agent.dagent.log.po.WfLogBprocPara;
import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.mmc.bwe.BweConShareBean;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.impl.BLogTool;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.WfComboBox;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.hibernate.Hibernate;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * <p>
 * Description: 计划执行日志查看器。
 * </p>
 */
public class BLog_SchedulePane extends JPanel
{
	public static Log log=LogFactory.getLog();
    // 容器的框架
	final AbstractStudioApp app;
	/**
	 * Host of this panel: the exit button calls its close method, and the constructor casts its
	 * getWinApp result to AbstractStudioApp, so a host returning any other type makes the
	 * constructor throw ClassCastException.
	 */
	final I_WfPaneContainer frame;
    // bwe共享bean
    BweConShareBean bweConShareBean = BweConShareBean.getBean();
    // 管理器
    WfSessionManager wflogSessionManager;

    
    // 错误信息, 所有需要返回错误信息的地方, 都选用这个变量来存储错误信息
    StringBuffer errInfo = new StringBuffer();
    
	/**
	 * Created lazily by the first rebindWfLogSchedule call and reused for every later schedule, so
	 * the property-to-field bindings are set up only once.
	 */
	CompObjBinder<WfLogSchedule>  binderWfLogSchedule;
	
	/**
	 * Turns raw state codes and period codes into display names for the tables and the detail
	 * fields; obtained once in the constructor and shared by every fill and rebind method.
	 */
	final BLogTool blogTool;
    /** Creates new form BLog_SchedulePane */
    public BLog_SchedulePane(I_WfPaneContainer instConsoleFrame)
    {
        // Components are built before frame, app and blogTool are assigned; this is safe because
        // the listeners initComponents registers only run on later user events, by which time the
        // constructor has finished.
        initComponents();
        this.frame = instConsoleFrame;
        // The cast result is needed on the next line, so blogTool cannot be obtained before app is
        // set.
        this.app=(AbstractStudioApp)instConsoleFrame.getWinApp();
        // blogTool is obtained from the application's persist client API, with null as the second
        // argument.
        blogTool=BLogTool.getInstance(app.getPersistClientApi(), null);
    }

	/**
	 * Builds every widget and wires the screen: a toolbar on top, then a vertical split whose
	 * upper half holds the schedule table beside the step table and whose lower half is a card
	 * panel with one detail card per record kind plus an empty card.
	 */
	private void initComponents() 
	{
		// Every component is instantiated first, so the layout code below may refer to any of them
		// regardless of the order in which they are configured.
		jScrollPane3 = new javax.swing.JScrollPane();
		jXTable2 = new org.jdesktop.swingx.JXTable();
		toolbar = new javax.swing.JToolBar();
		refreshButton = new javax.swing.JButton();
		exitButton = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		viewSelectBox = new WfComboBox();
		jSplitPane1 = new javax.swing.JSplitPane();
		jPanel1 = new javax.swing.JPanel();
		jSplitPane2 = new javax.swing.JSplitPane();
		schViewContainerPane = new javax.swing.JPanel();
		onLineSchPane = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		onLineSchJTable = new org.jdesktop.swingx.JXTable();
		historySchPane = new javax.swing.JPanel();
		jScrollPane2 = new javax.swing.JScrollPane();
		historySchJTable = new org.jdesktop.swingx.JXTable();
		jPanel2 = new javax.swing.JPanel();
		schStepTitleLabel = new javax.swing.JLabel();
		jScrollPane4 = new javax.swing.JScrollPane();
		schWorkstepJTable = new org.jdesktop.swingx.JXTable();
		detailPropertyCardPane = new javax.swing.JPanel();
		nodePrepareViewPane = new javax.swing.JPanel();
		jLabel18 = new javax.swing.JLabel();
		instanceIdField_np = new javax.swing.JTextField();
		jLabel19 = new javax.swing.JLabel();
		nodeIdField_np = new javax.swing.JTextField();
		jLabel20 = new javax.swing.JLabel();
		origPathSerialField_np = new javax.swing.JTextField();
		jLabel21 = new javax.swing.JLabel();
		nodeCodeField_np = new javax.swing.JTextField();
		jLabel22 = new javax.swing.JLabel();
		nodeNameField_np = new javax.swing.JTextField();
		jLabel23 = new javax.swing.JLabel();
		previousNodeIdField_np = new javax.swing.JTextField();
		jLabel24 = new javax.swing.JLabel();
		expectExecTimeField_np = new javax.swing.JTextField();
		jLabel25 = new javax.swing.JLabel();
		expectExecLenField_np = new javax.swing.JTextField();
		jLabel26 = new javax.swing.JLabel();
		jScrollPane7 = new javax.swing.JScrollPane();
		businessDescField_np = new javax.swing.JEditorPane();
		jLabel27 = new javax.swing.JLabel();
		jScrollPane8 = new javax.swing.JScrollPane();
		noteField_np = new javax.swing.JEditorPane();
		scheduleDetailPane = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		nodeCodeField = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		origPathSerialField = new javax.swing.JTextField();
		jLabel4 = new javax.swing.JLabel();
		instanceIdField = new javax.swing.JTextField();
		jLabel5 = new javax.swing.JLabel();
		nodeNameField = new javax.swing.JTextField();
		jLabel6 = new javax.swing.JLabel();
		jLabel7 = new javax.swing.JLabel();
		jLabel8 = new javax.swing.JLabel();
		jLabel9 = new javax.swing.JLabel();
		jLabel10 = new javax.swing.JLabel();
		jLabel11 = new javax.swing.JLabel();
		jLabel12 = new javax.swing.JLabel();
		jLabel13 = new javax.swing.JLabel();
		jLabel14 = new javax.swing.JLabel();
		jLabel15 = new javax.swing.JLabel();
		jLabel16 = new javax.swing.JLabel();
		jLabel17 = new javax.swing.JLabel();
		expectExecTimeField = new javax.swing.JTextField();
		factExecTimeField = new javax.swing.JTextField();
		endModeField = new javax.swing.JTextField();
		createTimeField = new javax.swing.JTextField();
		stateField = new javax.swing.JTextField();
		expectExecLenField = new javax.swing.JTextField();
		limitLowExecLenField = new javax.swing.JTextField();
		limitHighExecLenField = new javax.swing.JTextField();
		factExecLenField = new javax.swing.JTextField();
		finishTimeField = new javax.swing.JTextField();
		jScrollPane5 = new javax.swing.JScrollPane();
		businessDescField = new javax.swing.JEditorPane();
		jScrollPane6 = new javax.swing.JScrollPane();
		noteField = new javax.swing.JEditorPane();
		jLabel47 = new javax.swing.JLabel();
		periodField = new javax.swing.JTextField();
		bprocViewPane = new javax.swing.JPanel();
		jSplitPane3 = new javax.swing.JSplitPane();
		bprocViewControlsPane = new javax.swing.JPanel();
		jLabel28 = new javax.swing.JLabel();
		bprocSerialField_bp = new javax.swing.JTextField();
		jLabel29 = new javax.swing.JLabel();
		origPathSerialField_bp = new javax.swing.JTextField();
		jLabel30 = new javax.swing.JLabel();
		instanceIdField_bp = new javax.swing.JTextField();
		jLabel31 = new javax.swing.JLabel();
		nodeIdField_bp = new javax.swing.JTextField();
		jLabel32 = new javax.swing.JLabel();
		dataConnectionAliasField_bp = new javax.swing.JTextField();
		jLabel33 = new javax.swing.JLabel();
		stateField_bp = new javax.swing.JTextField();
		jLabel34 = new javax.swing.JLabel();
		origCreatorIdField_bp = new javax.swing.JTextField();
		jLabel35 = new javax.swing.JLabel();
		expectExecTimeField_bp = new javax.swing.JTextField();
		jLabel36 = new javax.swing.JLabel();
		expectExecLenField_bp = new javax.swing.JTextField();
		jLabel37 = new javax.swing.JLabel();
		limitLowExecLenField_bp = new javax.swing.JTextField();
		jLabel38 = new javax.swing.JLabel();
		limitHighExecLenField_bp = new javax.swing.JTextField();
		jLabel39 = new javax.swing.JLabel();
		previousTaskField_bp = new javax.swing.JTextField();
		jLabel40 = new javax.swing.JLabel();
		factExecTimeField_bp = new javax.swing.JTextField();
		jLabel41 = new javax.swing.JLabel();
		factExecLenField_bp = new javax.swing.JTextField();
		jLabel42 = new javax.swing.JLabel();
		warnLevelField_bp = new javax.swing.JTextField();
		jLabel43 = new javax.swing.JLabel();
		warnInfoField_bp = new javax.swing.JTextField();
		jLabel44 = new javax.swing.JLabel();
		jScrollPane10 = new javax.swing.JScrollPane();
		noteField_bp = new javax.swing.JEditorPane();
		jLabel45 = new javax.swing.JLabel();
		procNameField_bp = new javax.swing.JTextField();
		jScrollPane9 = new javax.swing.JScrollPane();
		bprocParasTable = new org.jdesktop.swingx.JXTable();
		emptyPane = new JPanel();
		jLabel46 = new JLabel();

		jXTable2
				.setModel(new javax.swing.table.DefaultTableModel(
						new Object[][] { { null, null, null, null },
								{ null, null, null, null },
								{ null, null, null, null },
								{ null, null, null, null } }, new String[] {
								"Title 1", "Title 2", "Title 3", "Title 4" }));
		jScrollPane3.setViewportView(jXTable2);

		// BorderLayout places the toolbar at NORTH and the main split pane at CENTER, so the split
		// pane receives all remaining space when the panel is resized.
		setLayout(new java.awt.BorderLayout());

		// Icons are loaded from the classpath; getResource returns null when the image is missing,
		// and ImageIcon's URL constructor then throws NullPointerException, so a moved image
		// breaks construction of the panel.
		refreshButton.setIcon(new javax.swing.ImageIcon(
				getClass()
						.getResource("/resources/images/toolbar/refresh.gif")));
		refreshButton.setToolTipText("刷新资源");
		// The listener forwards the event, but the refresh method never reads it, which is why
		// other code can call it with null.
		refreshButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				refreshButtonActionPerformed(evt);
			}
		});

		toolbar.add(refreshButton);

		exitButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/resources/images/toolbar/exit.gif")));
		// Closing goes through the host frame rather than this panel, so the frame decides what
		// happens to the panel afterwards.
		exitButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitButtonActionPerformed(evt);
			}
		});

		toolbar.add(exitButton);

		jPanel3.setLayout(new java.awt.BorderLayout());

		// The label sits at WEST and the view box at CENTER of this 40 by 23 panel, so the box
		// takes whatever width the toolbar gives beyond the label.
		jPanel3.setPreferredSize(new java.awt.Dimension(40, 23));
		jLabel1.setText(" 选择视图:  ");
		jPanel3.add(jLabel1, java.awt.BorderLayout.WEST);

		viewSelectBox.setPreferredSize(new java.awt.Dimension(50, 23));
		// Every selection change in the box rebuilds schQueryHql and runs the query at once; there
		// is no separate apply step.
		viewSelectBox.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				viewSelectBoxActionPerformed(evt);
			}
		});

		jPanel3.add(viewSelectBox, java.awt.BorderLayout.CENTER);

		toolbar.add(jPanel3);

		add(toolbar, java.awt.BorderLayout.NORTH);

		// Vertical split: the two tables take the top 150 pixels and the detail cards take the
		// rest; a 3 pixel divider keeps the bar thin.
		jSplitPane1.setDividerLocation(150);
		jSplitPane1.setDividerSize(3);
		jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		jPanel1.setLayout(new java.awt.BorderLayout());

		// Horizontal split inside the top half: the schedule table gets 400 pixels on the left and
		// the step table gets the rest.
		jSplitPane2.setDividerLocation(400);
		jSplitPane2.setDividerSize(3);
		// With CardLayout the first card added, onLineSchPane under the name card2, is the one
		// visible until show is called with another name.
		schViewContainerPane.setLayout(new java.awt.CardLayout());

		onLineSchPane.setLayout(new java.awt.BorderLayout());

		// Five read-only columns; column 0 holds the schedule's origPathSerial, which both click
		// handlers read back as an int to look up onlineSchedules, so that column must stay first.
		onLineSchJTable
				.setModel(new javax.swing.table.DefaultTableModel(
						new Object[][] {},
						new String[] { "原始路由", "节点名称", "状态", "预期执行时间",
								"实际执行时间" }) {
					// Indexed by model column; the array length must match the five headers,
					// otherwise getColumnClass throws ArrayIndexOutOfBoundsException for any extra
					// column.
					Class[] types = new Class[] { java.lang.Integer.class,
							java.lang.String.class, java.lang.String.class,
							java.lang.String.class, java.lang.String.class };
					// All false, so double-clicking a cell never opens an editor and the table
					// stays a pure viewer.
					boolean[] canEdit = new boolean[] { false, false, false,
							false, false };

					public Class getColumnClass(int columnIndex) {
						return types[columnIndex];
					}

					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		// Key release reuses the click handler with a null event, so moving the selection with the
		// arrow keys updates the details just as a left click does.
		onLineSchJTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				onLineSchJTableKeyReleased(evt);
			}
		});
		// mouseClicked fires for any button; the handler itself sorts left clicks from right
		// clicks.
		onLineSchJTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				onLineSchJTableMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(onLineSchJTable);

		onLineSchPane.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		// Card names here must match any later CardLayout.show call on schViewContainerPane.
		schViewContainerPane.add(onLineSchPane, "card2");

		historySchPane.setLayout(new java.awt.BorderLayout());

		historySchJTable
				.setModel(new javax.swing.table.DefaultTableModel(
						new Object[][] {}, new String[] {
								"Title 1", "Title 2", "Title 3", "Title 4" }));
		jScrollPane2.setViewportView(historySchJTable);

		historySchPane.add(jScrollPane2, java.awt.BorderLayout.CENTER);

		// The history card holds historySchJTable, whose model has four placeholder headers and no
		// rows.
		schViewContainerPane.add(historySchPane, "card3");

		jSplitPane2.setLeftComponent(schViewContainerPane);

		jPanel2.setLayout(new java.awt.BorderLayout());

		schStepTitleLabel.setText("计划任务关联的节点：");
		jPanel2.add(schStepTitleLabel, java.awt.BorderLayout.NORTH);

		// Six read-only columns; column 0 is the String key from getNodeExecMapKey, and the click
		// handler uses that exact text to find the record in workstepsOnSelectedSchedule, so it
		// must stay first and unformatted.
		schWorkstepJTable
				.setModel(new javax.swing.table.DefaultTableModel(
						new Object[][] {},
						new String[] { "节点执行ID", "节点名称", "状态", "预期执行时间",
								"预期执行时长", "实际执行时间" }) {
					// Column 4 is declared Integer because fillWorkStepJTable puts expectExecLen
					// there; the other columns are shown as strings.
					Class[] types = new Class[] { java.lang.String.class,
							java.lang.String.class, java.lang.String.class,
							java.lang.String.class, java.lang.Integer.class,
							java.lang.String.class };
					boolean[] canEdit = new boolean[] { false, false, false,
							false, false, false };

					public Class getColumnClass(int columnIndex) {
						return types[columnIndex];
					}

					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		// As with the schedule table, releasing a key re-runs the click logic so keyboard
		// navigation refreshes the detail card.
		schWorkstepJTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				schWorkstepJTableKeyReleased(evt);
			}
		});
		// The step table has no right-click branch; every click, whatever the button, runs the
		// same lookup.
		schWorkstepJTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				schWorkstepJTableMouseClicked(evt);
			}
		});

		jScrollPane4.setViewportView(schWorkstepJTable);

		jPanel2.add(jScrollPane4, java.awt.BorderLayout.CENTER);

		jSplitPane2.setRightComponent(jPanel2);

		jPanel1.add(jSplitPane2, java.awt.BorderLayout.CENTER);

		jSplitPane1.setLeftComponent(jPanel1);

		// Cards are added in the order cardNodePrepare, cardSchDetail, cardBProc, emptyCard, so
		// the empty node prepare card is visible before anything is selected; CardLayout.show does
		// nothing for an unknown name, so the strings passed to show must match these exactly.
		detailPropertyCardPane.setLayout(new java.awt.CardLayout());

		jLabel18.setText("实例ID");
		// Every field on the detail cards is set non-editable; the cards only display values
		// written by the binders.
		instanceIdField_np.setEditable(false);
		jLabel19.setText("节点ID");
		nodeIdField_np.setEditable(false);
		jLabel20.setText("原始路由序列号");
		origPathSerialField_np.setEditable(false);
		jLabel21.setText("节点CODE");
		nodeCodeField_np.setEditable(false);
		jLabel22.setText("节点名称");
		nodeNameField_np.setEditable(false);
		jLabel23.setText("前置节点");
		previousNodeIdField_np.setEditable(false);
		jLabel24.setText("预期执行时间");
		expectExecTimeField_np.setEditable(false);
		jLabel25.setText("预期执行时长");
		expectExecLenField_np.setEditable(false);
		jLabel26.setText("业务描述");
		businessDescField_np.setEditable(false);
		// Multi-line values sit inside scroll panes, and it is the scroll panes, not the editor
		// panes, that the layout positions.
		jScrollPane7.setViewportView(businessDescField_np);

		jLabel27.setText("备注");
		noteField_np.setEditable(false);
		jScrollPane8.setViewportView(noteField_np);

		// GroupLayout from the swing-layout library; each component placed on nodePrepareViewPane
		// must appear in both the horizontal and the vertical group.
		org.jdesktop.layout.GroupLayout nodePrepareViewPaneLayout = new org.jdesktop.layout.GroupLayout(
				nodePrepareViewPane);
		nodePrepareViewPane.setLayout(nodePrepareViewPaneLayout);
		// Each add takes component, minimum, preferred and maximum size: PREFERRED_SIZE as both
		// bounds pins instanceIdField_np to 66 pixels, while DEFAULT_SIZE, 63, Short.MAX_VALUE
		// lets nodeIdField_np start at 63 and grow; the trailing container gap of 346 stretches to
		// absorb extra width.
		nodePrepareViewPaneLayout.setHorizontalGroup(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING)
				.add(nodePrepareViewPaneLayout.createSequentialGroup()
						.addContainerGap()
						.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING)
								.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.TRAILING, false)
										.add(GroupLayout.LEADING, jScrollPane7, 0, 0, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, nodePrepareViewPaneLayout.createSequentialGroup()
												.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
														.add(nodePrepareViewPaneLayout.createSequentialGroup()
																.add(jLabel18)
																.add(16, 16, 16)
																.add(instanceIdField_np, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
														.add(nodePrepareViewPaneLayout.createSequentialGroup()
																.add(jLabel21)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(nodeCodeField_np)))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING)
														.add(jLabel19)
														.add(jLabel22))
												.add(1, 1, 1)
												.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
														.add(nodeNameField_np)
														.add(nodeIdField_np, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)))
										.add(GroupLayout.LEADING, nodePrepareViewPaneLayout.createSequentialGroup()
												.add(jLabel24)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(expectExecTimeField_np)))
								.add(jLabel26))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING)
								.add(nodePrepareViewPaneLayout.createSequentialGroup()
										.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING)
												.add(jLabel20)
												.add(jLabel23)
												.add(jLabel25))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
												.add(expectExecLenField_np)
												.add(previousNodeIdField_np)
												.add(origPathSerialField_np, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)))
								.add(jLabel27)
								.add(jScrollPane8, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(346, Short.MAX_VALUE)));
		// BASELINE groups line up the text baselines of the labels and fields on one row; add(16,
		// 16, 16) is a fixed 16 pixel gap, and jScrollPane7 prefers 204 pixels of height but may
		// grow.
		nodePrepareViewPaneLayout.setVerticalGroup(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING)
				.add(nodePrepareViewPaneLayout.createSequentialGroup()
						.addContainerGap()
						.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel18)
								.add(jLabel19)
								.add(jLabel20)
								.add(origPathSerialField_np, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(instanceIdField_np, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(nodeIdField_np, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(jLabel21)
								.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(nodeCodeField_np, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(jLabel22)
										.add(nodeNameField_np, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(jLabel23)
										.add(previousNodeIdField_np, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.add(16, 16, 16)
						.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel24)
								.add(expectExecTimeField_np, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel25)
								.add(expectExecLenField_np, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel26)
								.add(jLabel27))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(nodePrepareViewPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
								.add(jScrollPane8)
								.add(jScrollPane7, GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE))
						.addContainerGap(94, Short.MAX_VALUE)));

		// The name cardNodePrepare is what schWorkstepJTableMouseClicked passes to show for a
		// WfLogNodePrepare row.
		detailPropertyCardPane.add(nodePrepareViewPane, "cardNodePrepare");

		// Label and field pairs for the schedule card; the fields receive their values from
		// binderWfLogSchedule.
		jLabel2.setText("节点编码");
		nodeCodeField.setEditable(false);
		jLabel3.setText("路由序号");
		origPathSerialField.setEditable(false);
		jLabel4.setText("实例ID");
		instanceIdField.setEditable(false);
		jLabel5.setText("序号产生时间");
		nodeNameField.setEditable(false);
		jLabel6.setText("节点名称");
		jLabel7.setText("状态");
		jLabel8.setText("预期执行时间");
		jLabel9.setText("实际执行时间");
		jLabel10.setText("执行完成时间");
		jLabel11.setText("预期执行时长");
		jLabel12.setText("执行时长低限");
		jLabel13.setText("执行时长高限");
		jLabel14.setText("实际执行时长");
		jLabel15.setText("结束方式");
		jLabel16.setText("业务描述");
		jLabel17.setText("备注");
		// Making the fields non-editable keeps user edits from reaching the bound record through
		// the text components.
		expectExecTimeField.setEditable(false);
		factExecTimeField.setEditable(false);
		endModeField.setEditable(false);
		createTimeField.setEditable(false);
		stateField.setEditable(false);
		expectExecLenField.setEditable(false);
		limitLowExecLenField.setEditable(false);
		limitHighExecLenField.setEditable(false);
		factExecLenField.setEditable(false);
		finishTimeField.setEditable(false);
		businessDescField.setEditable(false);
		jScrollPane5.setViewportView(businessDescField);

		noteField.setEditable(false);
		jScrollPane6.setViewportView(noteField);

		// periodField shows the period display name that rebindWfLogSchedule writes over the bound
		// periodCode value.
		jLabel47.setText("计划周期");
		periodField.setEditable(false);
		// Same library as the node prepare card; all labels and fields here must be placed in both
		// groups below.
		org.jdesktop.layout.GroupLayout scheduleDetailPaneLayout = new org.jdesktop.layout.GroupLayout(
				scheduleDetailPane);
		scheduleDetailPane.setLayout(scheduleDetailPaneLayout);
		// Fixed spacers such as add(94, 94, 94), add(118, 118, 118) and add(395, 395, 395) keep
		// the field columns at set offsets, while fields sized DEFAULT_SIZE up to Short.MAX_VALUE
		// absorb any extra width.
		scheduleDetailPaneLayout.setHorizontalGroup(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
				.add(scheduleDetailPaneLayout.createSequentialGroup()
						.addContainerGap()
						.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
								.add(scheduleDetailPaneLayout.createSequentialGroup()
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
												.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(jLabel8)
																.add(94, 94, 94))
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(jLabel9)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(factExecTimeField, GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE))
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(jLabel15)
																.add(118, 118, 118))
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(78, 78, 78)
																.add(endModeField, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE))
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(78, 78, 78)
																.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
																		.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.TRAILING, false)
																				.add(origPathSerialField)
																				.add(GroupLayout.LEADING, nodeCodeField, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
																		.add(scheduleDetailPaneLayout.createSequentialGroup()
																				.add(expectExecTimeField, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
																				.addPreferredGap(LayoutStyle.RELATED)))))
												.add(scheduleDetailPaneLayout.createSequentialGroup()
														.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
																.add(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.add(147, 147, 147)))
										.add(12, 12, 12)
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
												.add(scheduleDetailPaneLayout.createSequentialGroup()
														.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
																.add(jLabel6)
																.add(jLabel4))
														.add(28, 28, 28)
														.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
																.add(instanceIdField, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
																.add(nodeNameField, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)))
												.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(jLabel10)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(finishTimeField))
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(jLabel11)
																.add(4, 4, 4)
																.add(expectExecLenField, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE))))
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
												.add(scheduleDetailPaneLayout.createSequentialGroup()
														.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
																.add(scheduleDetailPaneLayout.createSequentialGroup()
																		.add(jLabel5)
																		.addPreferredGap(LayoutStyle.RELATED))
																.add(GroupLayout.TRAILING, scheduleDetailPaneLayout.createSequentialGroup()
																		.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																		.add(jLabel7, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(LayoutStyle.RELATED)))
														.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
																.add(stateField)
																.add(createTimeField, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(jLabel47)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(periodField, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE))
												.add(scheduleDetailPaneLayout.createSequentialGroup()
														.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(jLabel12)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(limitLowExecLenField, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
														.add(4, 4, 4)
														.add(jLabel13)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(limitHighExecLenField, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE))
												.add(scheduleDetailPaneLayout.createSequentialGroup()
														.add(4, 4, 4)
														.add(jLabel14)
														.add(16, 16, 16)
														.add(factExecLenField, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
														.add(124, 124, 124)))
										.add(395, 395, 395))
								.add(scheduleDetailPaneLayout.createSequentialGroup()
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
												.add(jLabel16)
												.add(jScrollPane5, GroupLayout.PREFERRED_SIZE, 315, GroupLayout.PREFERRED_SIZE))
										.add(18, 18, 18)
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
												.add(jLabel17)
												.add(jScrollPane6, GroupLayout.PREFERRED_SIZE, 348, GroupLayout.PREFERRED_SIZE))
										.addContainerGap(135, Short.MAX_VALUE)))));
		// The top rows are three sequential columns run in parallel, the left one starting with a
		// fixed 10 pixel gap and the others with container gaps; the rows after that line up
		// labels and fields by baseline.
		scheduleDetailPaneLayout.setVerticalGroup(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
				.add(scheduleDetailPaneLayout.createSequentialGroup()
						.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
								.add(scheduleDetailPaneLayout.createSequentialGroup()
										.add(10, 10, 10)
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.BASELINE)
												.add(jLabel3, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
												.add(instanceIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(nodeNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.add(scheduleDetailPaneLayout.createSequentialGroup()
										.addContainerGap()
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.BASELINE)
												.add(jLabel5, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
												.add(createTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.BASELINE)
												.add(stateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.add(jLabel7)
												.add(jLabel47)
												.add(periodField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
								.add(scheduleDetailPaneLayout.createSequentialGroup()
										.addContainerGap()
										.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.TRAILING)
												.add(jLabel2, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
												.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(jLabel4, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(jLabel6, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
														.add(scheduleDetailPaneLayout.createSequentialGroup()
																.add(origPathSerialField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(nodeCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel8)
								.add(expectExecTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel11)
								.add(expectExecLenField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel12)
								.add(limitLowExecLenField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel13)
								.add(limitHighExecLenField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel9)
								.add(factExecTimeField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.add(jLabel10)
								.add(finishTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel14)
								.add(factExecLenField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel15)
								.add(endModeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.add(16, 16, 16)
						.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel16)
								.add(jLabel17))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(scheduleDetailPaneLayout.createParallelGroup(GroupLayout.LEADING)
								.add(jScrollPane6, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
								.add(jScrollPane5, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE))
						.addContainerGap()));
		// cardSchDetail is shown whenever a schedule row with a positive serial is selected.
		detailPropertyCardPane.add(scheduleDetailPane, "cardSchDetail");

		// The stored procedure card splits into field controls on the left and the parameter table
		// on the right.
		bprocViewPane.setLayout(new java.awt.BorderLayout());

		// Field labels for the bproc card; the matching fields receive values from
		// binderWfLogBproc.
		jLabel28.setText("存储过程执行序列号");
		bprocSerialField_bp.setEditable(false);
		jLabel29.setText("原始路由序列号");
		origPathSerialField_bp.setEditable(false);
		jLabel30.setText("实例ID");
		instanceIdField_bp.setEditable(false);
		jLabel31.setText("节点ID");
		nodeIdField_bp.setEditable(false);
		jLabel32.setText("连接别名");
		dataConnectionAliasField_bp.setEditable(false);
		jLabel33.setText("状态");
		stateField_bp.setEditable(false);
		jLabel34.setText("原始创建者ID");
		origCreatorIdField_bp.setEditable(false);
		jLabel35.setText("预期执行时间");
		expectExecTimeField_bp.setEditable(false);
		jLabel36.setText("预期执行时长");
		expectExecLenField_bp.setEditable(false);
		jLabel37.setText("执行时长低限");
		limitLowExecLenField_bp.setEditable(false);
		jLabel38.setText("执行时长高限");
		limitHighExecLenField_bp.setEditable(false);
		jLabel39.setText("前置任务");
		previousTaskField_bp.setEditable(false);
		jLabel40.setText("实际执行时间");
		factExecTimeField_bp.setEditable(false);
		jLabel41.setText("实际执行时长");
		factExecLenField_bp.setEditable(false);
		jLabel42.setText("告警级别");
		warnLevelField_bp.setEditable(false);
		jLabel43.setText("告警信息");
		warnInfoField_bp.setEditable(false);
		jLabel44.setText("备注");
		noteField_bp.setEditable(false);
		jScrollPane10.setViewportView(noteField_bp);

		jLabel45.setText("过程名称");
		procNameField_bp.setEditable(false);
		// Layout for the bproc field panel; as with the other cards, every component must be
		// present in both groups.
		org.jdesktop.layout.GroupLayout bprocViewControlsPaneLayout = new org.jdesktop.layout.GroupLayout(
				bprocViewControlsPane);
		bprocViewControlsPane.setLayout(bprocViewControlsPaneLayout);
		// Most fields are pinned to fixed widths, for example bprocSerialField_bp at 130 and
		// procNameField_bp at 165, while jScrollPane10 may grow from 533 pixels.
		bprocViewControlsPaneLayout.setHorizontalGroup(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
				.add(bprocViewControlsPaneLayout.createSequentialGroup()
						.addContainerGap()
						.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, bprocViewControlsPaneLayout.createSequentialGroup()
										.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
												.add(jLabel28)
												.add(bprocViewControlsPaneLayout.createSequentialGroup()
														.add(jLabel30)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(instanceIdField_bp, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
												.add(bprocViewControlsPaneLayout.createSequentialGroup()
														.add(bprocSerialField_bp, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
														.add(25, 25, 25)
														.add(jLabel29))
												.add(bprocViewControlsPaneLayout.createSequentialGroup()
														.add(jLabel31)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(nodeIdField_bp, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(jLabel32)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(dataConnectionAliasField_bp, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
														.add(15, 15, 15)
														.add(jLabel33)))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
												.add(stateField_bp)
												.add(origPathSerialField_bp, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE))
										.add(68, 68, 68))
								.add(bprocViewControlsPaneLayout.createSequentialGroup()
										.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.TRAILING)
												.add(GroupLayout.LEADING, jScrollPane10, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
												.add(GroupLayout.LEADING, bprocViewControlsPaneLayout.createSequentialGroup()
														.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
																.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.TRAILING, false)
																		.add(GroupLayout.LEADING, bprocViewControlsPaneLayout.createSequentialGroup()
																				.add(jLabel34)
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(origCreatorIdField_bp, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE))
																		.add(GroupLayout.LEADING, bprocViewControlsPaneLayout.createSequentialGroup()
																				.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
																						.add(jLabel37)
																						.add(jLabel39))
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
																						.add(previousTaskField_bp, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
																						.add(limitLowExecLenField_bp)
																						.add(warnLevelField_bp, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE))))
																.add(jLabel42))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
																.add(bprocViewControlsPaneLayout.createSequentialGroup()
																		.add(jLabel38)
																		.addPreferredGap(LayoutStyle.RELATED)
																		.add(limitHighExecLenField_bp))
																.add(bprocViewControlsPaneLayout.createSequentialGroup()
																		.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
																				.add(jLabel40)
																				.add(jLabel43))
																		.addPreferredGap(LayoutStyle.RELATED)
																		.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
																				.add(warnInfoField_bp, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
																				.add(factExecTimeField_bp)))
																.add(bprocViewControlsPaneLayout.createSequentialGroup()
																		.add(jLabel35)
																		.addPreferredGap(LayoutStyle.RELATED)
																		.add(expectExecTimeField_bp, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.TRAILING)
																.add(jLabel36)
																.add(jLabel41))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.TRAILING, false)
																.add(factExecLenField_bp)
																.add(expectExecLenField_bp, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)))
												.add(GroupLayout.LEADING, jLabel44))
										.addContainerGap())
								.add(bprocViewControlsPaneLayout.createSequentialGroup()
										.add(jLabel45)
										.addPreferredGap(LayoutStyle.RELATED, 9, Short.MAX_VALUE)
										.add(procNameField_bp, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
										.add(321, 321, 321)))));
		// The gap before the procedure name row may grow up to Short.MAX_VALUE, so extra height
		// opens up there rather than between the upper field rows.
		bprocViewControlsPaneLayout.setVerticalGroup(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.LEADING)
				.add(bprocViewControlsPaneLayout.createSequentialGroup()
						.addContainerGap()
						.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel28)
								.add(bprocSerialField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel29)
								.add(origPathSerialField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel30)
								.add(instanceIdField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel31)
								.add(nodeIdField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel32)
								.add(dataConnectionAliasField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel33)
								.add(stateField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel45)
								.add(procNameField_bp, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel34)
								.add(origCreatorIdField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel35)
								.add(expectExecLenField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel36)
								.add(expectExecTimeField_bp, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel37)
								.add(limitLowExecLenField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel38)
								.add(limitHighExecLenField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel39)
								.add(previousTaskField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel40)
								.add(factExecTimeField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(factExecLenField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel41))
						.add(17, 17, 17)
						.add(bprocViewControlsPaneLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel42)
								.add(warnLevelField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabel43)
								.add(warnInfoField_bp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jLabel44)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jScrollPane10, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		// Left side of the bproc split; the right side gets the parameter table below.
		jSplitPane3.setLeftComponent(bprocViewControlsPane);

		// Five read-only columns filled by fillBProcParasTable; columns 3 and 4 are declared
		// Object because the input and output values may be of any type, and the default renderer
		// for Object shows toString.
		bprocParasTable
				.setModel(new javax.swing.table.DefaultTableModel(
						new Object[][] {},
						new String[] { "参数名称", "输入输出返回", "数据类型", "输入值",
								"输出值" }) {
					Class[] types = new Class[] { java.lang.String.class,
							java.lang.String.class, java.lang.String.class,
							java.lang.Object.class, java.lang.Object.class };
					boolean[] canEdit = new boolean[] { false, false, false,
							false, false };

					public Class getColumnClass(int columnIndex) {
						return types[columnIndex];
					}

					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		jScrollPane9.setViewportView(bprocParasTable);

		jSplitPane3.setRightComponent(jScrollPane9);

		bprocViewPane.add(jSplitPane3, java.awt.BorderLayout.CENTER);

		// cardBProc is shown when a WfLogBproc row is picked in the step table.
		detailPropertyCardPane.add(bprocViewPane, "cardBProc");

		emptyPane.setLayout(new BorderLayout());

		// The empty card only shows a placeholder label at the top of the pane.
		jLabel46.setText("（空）");
		emptyPane.add(jLabel46, BorderLayout.NORTH);

		// emptyCard is the fallback when a step row's key is not in workstepsOnSelectedSchedule or
		// maps to an object of neither record type.
		detailPropertyCardPane.add(emptyPane, "emptyCard");

		// The card panel fills the lower half of the vertical split.
		jSplitPane1.setRightComponent(detailPropertyCardPane);

		add(jSplitPane1, java.awt.BorderLayout.CENTER);

	}

	/**
	 * Releasing a key replays the click logic; the click handler never reads its event, so null is
	 * enough.
	 */
	private void schWorkstepJTableKeyReleased(java.awt.event.KeyEvent evt) {
		schWorkstepJTableMouseClicked(null);
	}

	/**
	 * Looks up the record behind the selected step row and switches the lower card to match it,
	 * loading procedure parameters only for WfLogBproc rows.
	 */
	private void schWorkstepJTableMouseClicked(java.awt.event.MouseEvent evt) {
		// 填充详细字段
		String workstepIdString = Uitool.getStringValueOnSelectedRow(
				schWorkstepJTable, 0);
		// A null value from the selected row skips everything, so the current card and its fields
		// stay as they were.
		if (workstepIdString != null) {
			String[] ss = workstepIdString.split("-");
			Numtool.parseInt(Stringtool
					.getStringFromArray(ss, 0, "0"), 0);
			Numtool.parseInt(Stringtool.getStringFromArray(ss,
					1, "0"), 0);
			
			// The key is the row's column 0 text, for example "12-345" for a WfLogBproc of node 12
			// with bprocSerial 345, or "12" for a WfLogNodePrepare of node 12.
			Object stepObj=workstepsOnSelectedSchedule.get(workstepIdString);
			// instanceof is false for null, so a key that is not in the map falls through to the
			// empty card.
			if (stepObj instanceof WfLogNodePrepare) {
				rebindWfLogNodePrepare(
						(WfLogNodePrepare)stepObj);
				getDetailPropertyCardPaneLayout().show(detailPropertyCardPane, "cardNodePrepare");
			}
			else if (stepObj instanceof WfLogBproc) {
				rebindWfLogBproc(
						(WfLogBproc) stepObj);
				// The parameter table is refilled from this run's bprocSerial after the bproc
				// fields are rebound, so both halves of the card show the same run.
				fillBProcParasTable(((WfLogBproc)stepObj).getBprocSerial());
				getDetailPropertyCardPaneLayout().show(detailPropertyCardPane, "cardBProc");
			}
			else {
				getDetailPropertyCardPaneLayout().show(detailPropertyCardPane, "emptyCard");
			}
		}
	}

	/**
	 * The null event tells the click handler to treat this like a left click.
	 */
	private void onLineSchJTableKeyReleased(java.awt.event.KeyEvent evt) {
		onLineSchJTableMouseClicked(null);
	}

	/**
	 * A left click, or a key release, shows the chosen schedule and its steps; a right click opens
	 * the delete menu.
	 */
	private void onLineSchJTableMouseClicked(java.awt.event.MouseEvent evt) {
		// Checking for null first matters: isLeftMouseButton would be called on a null event
		// otherwise.
		if (evt==null ||  SwingUtilities.isLeftMouseButton(evt)) {
			// Reads the origPathSerial from column 0 of the selected row; the check below skips
			// the detail card for zero or negative values.
			int origSerial = Uitool.getIntValueOnSelectedRow(onLineSchJTable, 0, 0);
			if (origSerial > 0) 
			{
				// Long.valueOf is needed because onlineSchedules has Long keys; a boxed Integer
				// never equals a Long, so get would always return null.
				WfLogSchedule sch=onlineSchedules.get(Long.valueOf(origSerial));
				// With assertions disabled, a missing entry reaches rebindWfLogSchedule as null,
				// where data.getState() throws NullPointerException.
				assert sch!=null;
				rebindWfLogSchedule(sch);
				getDetailPropertyCardPaneLayout().show(detailPropertyCardPane, "cardSchDetail");
			}
			// Runs even when origSerial is not positive, so the step table is always cleared and
			// reloaded for whatever value was read, for example 0.
			fillWorkStepJTable(origSerial);
		}
		else if (SwingUtilities.isRightMouseButton(evt)) {
			// 调出右键快捷菜单
			onLineSchJXTable_onRightClick(evt);
		}
	}

	/**
	 * The cast holds because initComponents gives detailPropertyCardPane a CardLayout; a different
	 * layout there would make every show call throw ClassCastException.
	 */
	private CardLayout getDetailPropertyCardPaneLayout() {
		return (CardLayout)detailPropertyCardPane.getLayout();
	}
	/**
	 * Maps each step row's column 0 key to the WfLogBproc or WfLogNodePrepare behind it; it is
	 * cleared and refilled together with schWorkstepJTable so that keys and rows stay in step.
	 */
	private Map<String, Object> workstepsOnSelectedSchedule = new HashMap<String, Object>();
	
	/**
	 * Loads the steps of one schedule: executed procedure runs first, ordered by bprocSerial, then
	 * prepared nodes ordered by expectExecTime, appending both to the same table.
	 */
	private void fillWorkStepJTable(int origSerial) {
		// errInfo is shared by every query method, so it is reset here to hold only this load's
		// errors.
		errInfo.setLength(0);
		
		DefaultTableModel tm=Uitool.getDefaultTableModel_onPossible(schWorkstepJTable);
		assert tm!=null;
		// Rows and the map are cleared before querying, so a failed query leaves an empty table
		// rather than the previous schedule's steps.
		tm.setRowCount(0);
		
		workstepsOnSelectedSchedule.clear();
		// The serial is formatted into the HQL with %d, so the query matches WfLogBproc rows whose
		// origPathSerial equals exactly that number.
		String hql=String.format(
				"from %s t where t.origPathSerial=%d order by t.bprocSerial",
				WfLogBproc.class.getName(),
				origSerial);
		// A null result returns at once, leaving both table and map empty and skipping the node
		// prepare query as well.
		List<WfLogBproc> bprocs = Htool.hqlQuery(wflogSessionManager, hql, errInfo);

		if (bprocs == null) {
			return;
		}
		
		for (WfLogBproc d : bprocs) {
			// Keyed as nodeId-bprocSerial, so several runs of the same node get distinct keys, for
			// example "12-345" and "12-346".
			workstepsOnSelectedSchedule.put(
					getNodeExecMapKey(d.getNodeId(), d.getBprocSerial()), 
					d);
			// Column 1 here holds the node id, while prepare rows below put the node label there;
			// the state code is turned into its display name.
			Object[] row = 
				{
				    getNodeExecMapKey(d.getNodeId(), d.getBprocSerial()),
					d.getNodeId(), 
					blogTool.getExecStateName(d.getState()), 
					d.getExpectExecTime(), 
					d.getExpectExecLen(), 
					d.getFactExecTime() };
			tm.addRow(row);
		}

		// 添加未执行的节点
		
		hql=String.format(
				"from %s t where t.origPathSerial=%d order by t.expectExecTime",
				WfLogNodePrepare.class.getName(),
				origSerial);
		// If this second query returns null, the procedure rows already added stay in the table
		// and the map.
		List<WfLogNodePrepare> datas = Htool.hqlQuery(wflogSessionManager, hql, errInfo);

		if (datas == null) {
			return;
		}

		for (WfLogNodePrepare d : datas) {
			// Runs with serial 0 give a bare nodeId key; since these puts come after the procedure
			// rows, a key that repeats replaces the earlier entry, so the row shows the later
			// object.
			workstepsOnSelectedSchedule.put(
					getNodeExecMapKey(d.getNodeId(), 0), 
					d);
			// Prepared nodes have not run, so the state column always shows the Waiting name and
			// the actual execution time column is empty.
			Object[] row = 
				{
				    getNodeExecMapKey(d.getNodeId(), 0),
					d.getNodeLabel(), 
					blogTool.getExecStateName(BLogConst.ExecState.Waiting.toString()), 
					d.getExpectExecTime(), 
					d.getExpectExecLen(), 
					""};
			tm.addRow(row);
		}
	}

	/**
	 * Fills the parameter table for one procedure run, ordered by paraIndex; like
	 * fillWorkStepJTable, it clears rows first and returns with an empty table when the query
	 * yields null.
	 */
	private void fillBProcParasTable(int bprocSerial) {
		errInfo.setLength(0);
		
		DefaultTableModel tm=Uitool.getDefaultTableModel_onPossible(bprocParasTable);
		assert tm!=null;
		tm.setRowCount(0);
		
		// bprocSerial comes from the selected WfLogBproc and is formatted into the HQL with %d.
		String hql=String.format(
				"from %s t where t.bprocSerial=%d order by t.paraIndex",
				WfLogBprocPara.class.getName(),
				bprocSerial);
		List<WfLogBprocPara> bprocs = Htool.hqlQuery(wflogSessionManager, hql, errInfo);

		if (bprocs == null) {
			return;
		}
		
		for (WfLogBprocPara d : bprocs) {
			
			// Values are taken as stored, with no translation, unlike the state columns of the
			// other tables.
			Object[] row = 
				{
					d.getParaName(), 
					d.getIo(), 
					d.getVarType(), 
					d.getInVal(), 
					d.getOutVal()
				};
			tm.addRow(row);
		}

	}
	/**
	 * Builds the step table key: runSerial 0 gives just the node id, for example nodeId 7 gives
	 * "7", while any other value appends it after a dash, for example 7 and 52 give "7-52"; the
	 * click handler relies on this text to find the record again.
	 */
	private String getNodeExecMapKey(int nodeId, int runSerial)
	{
		if (runSerial==0) {
			return String.format("%d", nodeId);
		}
		else {
			return String.format("%d-%d", nodeId, runSerial);
		}
	}
	/**
	 * Chooses which states the schedule query matches and reruns it; results from either view go
	 * into onLineSchJTable and onlineSchedules.
	 */
	private void viewSelectBoxActionPerformed(java.awt.event.ActionEvent evt) {
		// Only the exact value "history" selects finished, canceled and discarded schedules; any
		// other value, null included, selects waiting and running ones.
		if ("history".equals(viewSelectBox.getSelectedValue())) {
			schQueryHql=String.format(
				"from %s t where t.state='%s' or t.state='%s' or t.state='%s' order by t.expectExecTime",
				WfLogSchedule.class.getName(), 
				BLogConst.ExecState.Finished,
				BLogConst.ExecState.Canceled,
				BLogConst.ExecState.Discarded);
		}
		else {
			schQueryHql=String.format(
					"from %s t where t.state='%s' or t.state='%s' order by t.expectExecTime",
					WfLogSchedule.class.getName(), 
					BLogConst.ExecState.Waiting,
					BLogConst.ExecState.Running);
		}
		// Refresh ignores its event, so null is passed.
		refreshButtonActionPerformed(null);
	}

	/**
	 * Starts with the waiting and running query, matching the "online" value wfinit selects in the
	 * view box; the enum constants are written into the quoted HQL literals through toString.
	 */
	String schQueryHql=
		String.format(
			"from %s t where t.state='%s' or t.state='%s' order by t.expectExecTime",
			WfLogSchedule.class.getName(), 
			BLogConst.ExecState.Waiting,
			BLogConst.ExecState.Running);
	
	/**
	 * Maps each listed schedule's origPathSerial to its record so click handlers can rebind the
	 * detail card without another query; refresh rebuilds it together with onLineSchJTable.
	 */
	private Map<Long, WfLogSchedule> onlineSchedules = new HashMap<Long, WfLogSchedule>();
	
	/**
	 * Component fields set up in initComponents; names ending in _np sit on nodePrepareViewPane,
	 * those ending in _bp on bprocViewControlsPane, and the unsuffixed detail fields on
	 * scheduleDetailPane.
	 */
	protected org.jdesktop.swingx.JXTable bprocParasTable;
	protected javax.swing.JTextField bprocSerialField_bp;
	protected javax.swing.JPanel bprocViewControlsPane;
	protected javax.swing.JPanel bprocViewPane;
	protected javax.swing.JEditorPane businessDescField;
	protected javax.swing.JEditorPane businessDescField_np;
	protected javax.swing.JTextField createTimeField;
	protected javax.swing.JTextField dataConnectionAliasField_bp;
	protected javax.swing.JPanel detailPropertyCardPane;
	protected javax.swing.JPanel emptyPane;
	protected javax.swing.JTextField endModeField;
	protected javax.swing.JButton exitButton;
	protected javax.swing.JTextField expectExecLenField;
	protected javax.swing.JTextField expectExecLenField_bp;
	protected javax.swing.JTextField expectExecLenField_np;
	protected javax.swing.JTextField expectExecTimeField;
	protected javax.swing.JTextField expectExecTimeField_bp;
	protected javax.swing.JTextField expectExecTimeField_np;
	protected javax.swing.JTextField factExecLenField;
	protected javax.swing.JTextField factExecLenField_bp;
	protected javax.swing.JTextField factExecTimeField;
	protected javax.swing.JTextField factExecTimeField_bp;
	protected javax.swing.JTextField finishTimeField;
	protected org.jdesktop.swingx.JXTable historySchJTable;
	protected javax.swing.JPanel historySchPane;
	protected javax.swing.JTextField instanceIdField;
	protected javax.swing.JTextField instanceIdField_bp;
	protected javax.swing.JTextField instanceIdField_np;
	protected javax.swing.JLabel jLabel1;
	protected javax.swing.JLabel jLabel10;
	protected javax.swing.JLabel jLabel11;
	protected javax.swing.JLabel jLabel12;
	protected javax.swing.JLabel jLabel13;
	protected javax.swing.JLabel jLabel14;
	protected javax.swing.JLabel jLabel15;
	protected javax.swing.JLabel jLabel16;
	protected javax.swing.JLabel jLabel17;
	protected javax.swing.JLabel jLabel18;
	protected javax.swing.JLabel jLabel19;
	protected javax.swing.JLabel jLabel2;
	protected javax.swing.JLabel jLabel20;
	protected javax.swing.JLabel jLabel21;
	protected javax.swing.JLabel jLabel22;
	protected javax.swing.JLabel jLabel23;
	protected javax.swing.JLabel jLabel24;
	protected javax.swing.JLabel jLabel25;
	protected javax.swing.JLabel jLabel26;
	protected javax.swing.JLabel jLabel27;
	protected javax.swing.JLabel jLabel28;
	protected javax.swing.JLabel jLabel29;
	protected javax.swing.JLabel jLabel3;
	protected javax.swing.JLabel jLabel30;
	protected javax.swing.JLabel jLabel31;
	protected javax.swing.JLabel jLabel32;
	protected javax.swing.JLabel jLabel33;
	protected javax.swing.JLabel jLabel34;
	protected javax.swing.JLabel jLabel35;
	protected javax.swing.JLabel jLabel36;
	protected javax.swing.JLabel jLabel37;
	protected javax.swing.JLabel jLabel38;
	protected javax.swing.JLabel jLabel39;
	protected javax.swing.JLabel jLabel4;
	protected javax.swing.JLabel jLabel40;
	protected javax.swing.JLabel jLabel41;
	protected javax.swing.JLabel jLabel42;
	protected javax.swing.JLabel jLabel43;
	protected javax.swing.JLabel jLabel44;
	protected javax.swing.JLabel jLabel45;
	protected javax.swing.JLabel jLabel46;
	protected javax.swing.JLabel jLabel47;
	protected javax.swing.JLabel jLabel5;
	protected javax.swing.JLabel jLabel6;
	protected javax.swing.JLabel jLabel7;
	protected javax.swing.JLabel jLabel8;
	protected javax.swing.JLabel jLabel9;
	protected javax.swing.JPanel jPanel1;
	protected javax.swing.JPanel jPanel2;
	protected javax.swing.JPanel jPanel3;
	protected javax.swing.JScrollPane jScrollPane1;
	protected javax.swing.JScrollPane jScrollPane10;
	protected javax.swing.JScrollPane jScrollPane2;
	protected javax.swing.JScrollPane jScrollPane3;
	protected javax.swing.JScrollPane jScrollPane4;
	protected javax.swing.JScrollPane jScrollPane5;
	protected javax.swing.JScrollPane jScrollPane6;
	protected javax.swing.JScrollPane jScrollPane7;
	protected javax.swing.JScrollPane jScrollPane8;
	protected javax.swing.JScrollPane jScrollPane9;
	protected javax.swing.JSplitPane jSplitPane1;
	protected javax.swing.JSplitPane jSplitPane2;
	protected javax.swing.JSplitPane jSplitPane3;
	protected org.jdesktop.swingx.JXTable jXTable2;
	protected javax.swing.JTextField limitHighExecLenField;
	protected javax.swing.JTextField limitHighExecLenField_bp;
	protected javax.swing.JTextField limitLowExecLenField;
	protected javax.swing.JTextField limitLowExecLenField_bp;
	protected javax.swing.JTextField nodeCodeField;
	protected javax.swing.JTextField nodeCodeField_np;
	protected javax.swing.JTextField nodeIdField_bp;
	protected javax.swing.JTextField nodeIdField_np;
	protected javax.swing.JTextField nodeNameField;
	protected javax.swing.JTextField nodeNameField_np;
	protected javax.swing.JPanel nodePrepareViewPane;
	protected javax.swing.JEditorPane noteField;
	protected javax.swing.JEditorPane noteField_bp;
	protected javax.swing.JEditorPane noteField_np;
	protected org.jdesktop.swingx.JXTable onLineSchJTable;
	protected javax.swing.JPanel onLineSchPane;
	protected javax.swing.JTextField origCreatorIdField_bp;
	protected javax.swing.JTextField origPathSerialField;
	protected javax.swing.JTextField origPathSerialField_bp;
	protected javax.swing.JTextField origPathSerialField_np;
	protected javax.swing.JTextField periodField;
	protected javax.swing.JTextField previousNodeIdField_np;
	protected javax.swing.JTextField previousTaskField_bp;
	protected javax.swing.JTextField procNameField_bp;
	protected javax.swing.JButton refreshButton;
	protected javax.swing.JLabel schStepTitleLabel;
	protected javax.swing.JPanel schViewContainerPane;
	protected org.jdesktop.swingx.JXTable schWorkstepJTable;
	protected javax.swing.JPanel scheduleDetailPane;
	protected javax.swing.JTextField stateField;
	protected javax.swing.JTextField stateField_bp;
	protected javax.swing.JToolBar toolbar;
	protected WfComboBox viewSelectBox;
	protected javax.swing.JTextField warnInfoField_bp;
	protected javax.swing.JTextField warnLevelField_bp;
	
/**
 * Like binderWfLogSchedule, these are created on the first rebind of their record type and reused
 * afterwards.
 */
private CompObjBinder<WfLogNodePrepare>  binderWfLogNodePrepare;
private CompObjBinder<WfLogBproc>  binderWfLogBproc;

    // 刷新按钮
	private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {
		
		// Reruns schQueryHql and rebuilds the schedule table and onlineSchedules from the result;
		// errInfo, shared by all queries, is reset first so it holds only this run's errors.
		errInfo.setLength(0);
	
		List<WfLogSchedule> datas = Htool.hqlQuery(wflogSessionManager, schQueryHql, errInfo);

		// A null result returns before anything is cleared, so the previous rows and map entries
		// remain on screen.
		if (datas == null) {
			return;
		}
		
		DefaultTableModel tm=Uitool.getDefaultTableModel_onPossible(onLineSchJTable);
		assert tm!=null;
		tm.setRowCount(0);
		
		// The map is cleared together with the table, so every row has an entry and no stale
		// schedule can be found by serial.
		onlineSchedules.clear();

		for (WfLogSchedule d : datas) {
			
			// If two records share an origPathSerial, both rows appear but the map keeps only the
			// later one, and clicking either row shows that record.
			onlineSchedules.put(d.getOrigPathSerial(), d);  

			// Column order must match the five headers; the raw state code is turned into its
			// display name.
			Object[] row = 
				{
					d.getOrigPathSerial(),
					d.getNodeLabel(), 
					blogTool.getExecStateName(d.getState()), 
					d.getExpectExecTime(), 
					d.getFactExecTime() 
				};
			tm.addRow(row);
		}

	}

    // 退出按钮
	private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The host frame closes the view; the panel itself does no cleanup here.
		this.frame.close();
	}
    
    // 初始化函数
    public boolean wfinit()
    {
		// 默认的JXTable样式: 隔行色彩交替, 不支持排序
		Uitool.alternateRowHighlighter_onJXTable( jXTable2 );
		// Sorting is disabled on all three tables so rows keep the order given by each query's
		// order by clause.
		jXTable2.setSortable(false);
		Uitool.alternateRowHighlighter_onJXTable( onLineSchJTable );
		onLineSchJTable.setSortable(false);
		Uitool.alternateRowHighlighter_onJXTable( schWorkstepJTable );
		schWorkstepJTable.setSortable(false);

        // The only place wflogSessionManager is assigned, so every fill and delete method depends
        // on wfinit having run first.
        wflogSessionManager=
         	Htool.getBcaLogSessionManager(errInfo);
        
        // All four entity classes queried or deleted by this panel are registered, then checked
        // together by a single flush.
        wflogSessionManager.preparePoClassLoadingCheck(WfLogSchedule.class);                
        wflogSessionManager.preparePoClassLoadingCheck(WfLogNodePrepare.class); 
        wflogSessionManager.preparePoClassLoadingCheck(WfLogBproc.class); 
        wflogSessionManager.preparePoClassLoadingCheck(WfLogBprocPara.class); 
        wflogSessionManager.flushPoClassLoadingCheck(errInfo);

        // Each call pairs a stored value with its display label; the value "history" must match
        // the string viewSelectBoxActionPerformed compares against.
        viewSelectBox.addValueMap("online", "查看在线计划");
        viewSelectBox.addValueMap("history", "查看计划历史");
        // Selecting "online" matches the initial schQueryHql, so the box and the query agree from
        // the start.
        viewSelectBox.setSelectedValue("online");

        // Returns true unconditionally; errors collected in errInfo do not change the result.
        return true;
    }
	
    // 展示条目
	public void rebindWfLogSchedule(WfLogSchedule data) {
		
		// The first call builds the binder from this record and loads every field; later calls
		// only swap in the new record.
		if (binderWfLogSchedule==null) {
			
			binderWfLogSchedule=new CompObjBinder<WfLogSchedule>(data);
	
			// Property names are plain strings, so renaming a property of WfLogSchedule is not
			// caught by the compiler and must be changed here too.
			binderWfLogSchedule.bind("origPathSerial", origPathSerialField);
			binderWfLogSchedule.bind("instanceId", instanceIdField);
			binderWfLogSchedule.bind("periodCode", periodField);
			binderWfLogSchedule.bind("createTime", createTimeField);
			binderWfLogSchedule.bind("nodeCode", nodeCodeField);
			binderWfLogSchedule.bind("nodeName", nodeNameField);
			binderWfLogSchedule.bind("state", stateField);
			binderWfLogSchedule.bind("expectExecTime", expectExecTimeField);
			binderWfLogSchedule.bind("factExecTime", factExecTimeField);
			binderWfLogSchedule.bind("finishTime", finishTimeField);
			binderWfLogSchedule.bind("expectExecLen", expectExecLenField);
			binderWfLogSchedule.bind("limitLowExecLen", limitLowExecLenField);
			binderWfLogSchedule.bind("limitHighExecLen", limitHighExecLenField);
			binderWfLogSchedule.bind("factExecLen", factExecLenField);
			binderWfLogSchedule.bind("endMode", endModeField);
			binderWfLogSchedule.bind("businessDesc", businessDescField);
			binderWfLogSchedule.bind("note", noteField);
	               
			// Set before loadAll so the first load already uses it.
			binderWfLogSchedule.setValueAgentOnNull("");
			binderWfLogSchedule.loadAll();
		}
		else {
			// The binder keeps its existing bindings and is handed the new record with true as the
			// second argument.
			binderWfLogSchedule.rebind(data, true);	
		}

		// 需要对返回的某些字段进行转译
		stateField.setText(blogTool.getExecStateName(data.getState()));
		// These two writes come after the binder has filled the fields, so the display names
		// replace the raw state and period codes it put in stateField and periodField.
		periodField.setText(blogTool.getPeriodName(data.getPeriodCode()));

		return ;
	}

	public void rebindWfLogNodePrepare(WfLogNodePrepare data) {
		
		// Same lazy pattern as the schedule binder: build and load once, then rebind on later
		// calls.
		if (binderWfLogNodePrepare==null) {
			
			binderWfLogNodePrepare=new CompObjBinder<WfLogNodePrepare>(data);
	
			// Node prepare records have no state field, so unlike the other two rebind methods
			// nothing is translated afterwards.
			binderWfLogNodePrepare.bind("instanceId", instanceIdField_np);
			binderWfLogNodePrepare.bind("nodeId", nodeIdField_np);
			binderWfLogNodePrepare.bind("origPathSerial", origPathSerialField_np);
			binderWfLogNodePrepare.bind("nodeCode", nodeCodeField_np);
			binderWfLogNodePrepare.bind("nodeName", nodeNameField_np);
			binderWfLogNodePrepare.bind("previousNodeId", previousNodeIdField_np);
			binderWfLogNodePrepare.bind("expectExecTime", expectExecTimeField_np);
			binderWfLogNodePrepare.bind("expectExecLen", expectExecLenField_np);
			binderWfLogNodePrepare.bind("businessDesc", businessDescField_np);
			binderWfLogNodePrepare.bind("note", noteField_np);
	               
			binderWfLogNodePrepare.setValueAgentOnNull("");
			// Loads every bound field from the first record.
			binderWfLogNodePrepare.loadAll();
		}
		else {
			// Later node prepare rows reuse the same bindings with the new record.
			binderWfLogNodePrepare.rebind(data, true);	
		}
		
		return ;
	}

	public void rebindWfLogBproc(WfLogBproc data) {
		
		// First call builds the binder for WfLogBproc; later calls reuse it through rebind.
		if (binderWfLogBproc==null) {
			
			binderWfLogBproc=new CompObjBinder<WfLogBproc>(data);
	
			// Eighteen properties are bound by name, each to the field of the same stem on the
			// bproc card.
			binderWfLogBproc.bind("bprocSerial", this.bprocSerialField_bp);
			binderWfLogBproc.bind("origPathSerial", this.origPathSerialField_bp);
			binderWfLogBproc.bind("instanceId", this.instanceIdField_bp);
			binderWfLogBproc.bind("nodeId", this.nodeIdField_bp);
			binderWfLogBproc.bind("dataConnectionAlias", this.dataConnectionAliasField_bp);
			binderWfLogBproc.bind("procName", this.procNameField_bp);
			binderWfLogBproc.bind("state", this.stateField_bp);
			binderWfLogBproc.bind("origCreatorId", this.origCreatorIdField_bp);
			binderWfLogBproc.bind("expectExecTime", this.expectExecTimeField_bp);
			binderWfLogBproc.bind("expectExecLen", this.expectExecLenField_bp);
			binderWfLogBproc.bind("limitLowExecLen", this.limitLowExecLenField_bp);
			binderWfLogBproc.bind("limitHighExecLen", this.limitHighExecLenField_bp);
			binderWfLogBproc.bind("previousTask", this.previousTaskField_bp);
			binderWfLogBproc.bind("factExecTime", this.factExecTimeField_bp);
			binderWfLogBproc.bind("factExecLen", this.factExecLenField_bp);
			binderWfLogBproc.bind("warnLevel", this.warnLevelField_bp);
			binderWfLogBproc.bind("warnInfo", this.warnInfoField_bp);
			binderWfLogBproc.bind("note", this.noteField_bp);
	               
			// As with the other binders, set before the first load.
			binderWfLogBproc.setValueAgentOnNull("");
			binderWfLogBproc.loadAll();
		}
		else {
			// The state field is rewritten with its display name right after this, just as in
			// rebindWfLogSchedule.
			binderWfLogBproc.rebind(data, true);	
		}

		// 需要对返回的某些字段进行转译
		this.stateField_bp.setText(blogTool.getExecStateName(data.getState()));

		return ;
	}

	// 右键事件
	private void onLineSchJXTable_onRightClick(java.awt.event.MouseEvent e)
	{
				
	    // Reads column 0 of every selected row as ints; an empty array means nothing is selected
	    // yet.
	    int[] origSerials=
	    	Uitool.getIntValuesOnSelectedRow(onLineSchJTable, 0, 0);
	    
		// Only when nothing is selected does the click select the row under the mouse; an existing
		// selection is kept so several schedules can be deleted at once.
		if (origSerials.length == 0) {
			// 取出点击时对应的行是否有元素，否则不动作
			int row = onLineSchJTable.rowAtPoint(e.getPoint());
			// rowAtPoint returns -1 when the click is below the last row, and then no menu is
			// shown.
			if (row == -1) {
				return;
			}

			// With toggle and extend both false, changeSelection clears the selection and selects
			// just this row.
			onLineSchJTable.changeSelection(row, 0, false, false);
			// 执行单击动作
			int origSerial = Uitool.getIntValueOnSelectedRow(onLineSchJTable, 0, 0);
			// Repeats the left-click handling so the detail card and step table show the schedule
			// that was just right-clicked.
			if (origSerial > 0) {
				WfLogSchedule sch = onlineSchedules.get(Long.valueOf(origSerial));
				assert sch != null;
				rebindWfLogSchedule(sch);
				getDetailPropertyCardPaneLayout().show(detailPropertyCardPane,
						"cardSchDetail");
			}
			// As in the click handler, the step table is reloaded even when the serial read is not
			// positive.
			fillWorkStepJTable(origSerial);
		}
		
		// 弹出菜单
		JPopupMenu pop = new JPopupMenu();
		// A new menu is built on every right click, holding a single delete action.
		Action act = null;
		
		// The action reads the selection again when chosen rather than reusing origSerials
		// captured here.
		act=new AbstractAction("删除计划日志") {
			public void actionPerformed(ActionEvent ae) {
				popAct_removeSelectedSchLogs();
			}
		};
		pop.add(act);
		// The menu opens at the click position in the table's own coordinates.
		pop.show(onLineSchJTable, e.getX(), e.getY());
	}
	
	/**
	 * Deletes the log rows of every selected schedule after a confirmation. For each serial four
	 * statements are queued, against WfLogSchedule, WfLogNodePrepare, the WfLogBprocPara of its
	 * runs and WfLogBproc, all matched by origPathSerial.
	 */
	private void popAct_removeSelectedSchLogs()
	{
		 // The selection is read anew because it may have changed since the menu opened.
		 int[] origSerials=
		    	Uitool.getIntValuesOnSelectedRow(onLineSchJTable, 0, 0);
		    
			// With no rows selected an information dialog is shown and nothing is queued or
			// deleted.
			if (origSerials.length == 0) {
				Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE,
						"没有选中计划");
				return;
			}
			
			// Cleared so that, on failure, the dialog shows only messages from this delete.
			errInfo.setLength(0);
			
			// The queue is first-in first-out, so it holds the statements in the order they are
			// added for each serial.
			Queue<ParaBindedHql> hqls =
				new ConcurrentLinkedQueue<ParaBindedHql>();
			
			StringBuffer sb=new StringBuffer();
			
			String hql;
			
			// For serials 3 and 7 the queue ends up with eight statements, four for 3 followed by
			// four for 7.
			for (int serial : origSerials) {
					hql=String.format(
							"delete from %s t where t.origPathSerial=%d", 
							WfLogSchedule.class.getName(),
							serial);
					// These statements carry no bound parameters, since the serial is formatted
					// straight into the HQL.
					hqls.add(new ParaBindedHql(hql, null));

					hql=String.format(
							"delete from %s t where t.origPathSerial=%d", 
							WfLogNodePrepare.class.getName(),
							serial);
					hqls.add(new ParaBindedHql(hql, null));
					
					// The parameter statement is queued before the WfLogBproc delete because its
					// subquery finds the bprocSerial values through WfLogBproc rows; deleting
					// those first would leave the subquery empty and the parameter rows in place.
					HqlParameters p = new HqlParameters();
					// The int serial is widened to long to match the Hibernate.LONG type bound to
					// the single ? placeholder.
					p.addParameter(Hibernate.LONG, (long) serial);
					hqls.add(new ParaBindedHql(String.format(
							"delete from %s t where t.bprocSerial in (select b.bprocSerial from %s b where b.origPathSerial=?)",
							WfLogBprocPara.class.getName(), WfLogBproc.class.getName()), p));
					
					hql=String.format(
							"delete from %s t where t.origPathSerial=%d", 
							WfLogBproc.class.getName(),
							serial);
					hqls.add(new ParaBindedHql(hql, null));
					// Builds the text for both dialogs; for serials 3 and 7 it reads "3, 7, "
					// after the loop.
					sb.append(serial).append(", ");
			}
			// Takes off the trailing ", " (two characters), turning "3, 7, " into "3, 7".
			Stringtool.reduceLength(sb, 2);
		
			// Confirmation comes after the queue is built but before anything runs, so cancelling
			// deletes nothing.
			boolean b=Wftool.confirmDialogFmt("小心", 
					"如下计划日志将会被删除:\n%s\n确认吗？",
					sb.toString());
			if (!b) {
				return;
			}
		
		
			// All queued statements are handed over in one call; only a successful result shows
			// the confirmation and reloads the schedule list.
			if (Htool.hqlUpdateQueue(wflogSessionManager, hqls).isRetSuccess() ) {
				Wftool.messageDialog("删除成功", JOptionPane.INFORMATION_MESSAGE,
						"被删除的计划任务序号：" + sb.toString());
				// Refreshing drops the deleted schedules from onLineSchJTable and onlineSchedules.
				refreshButtonActionPerformed(null);
			}
			else {
				// On failure the list is not refreshed, and the dialog shows whatever errInfo
				// holds at this point.
				Wftool.messageDialog("删除失败", JOptionPane.INFORMATION_MESSAGE,
						errInfo.toString());
			}
	}

}
