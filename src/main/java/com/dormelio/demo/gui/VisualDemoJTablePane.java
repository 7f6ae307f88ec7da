/*
 * Builds a Swing editing screen: a top bar with a main toolbar (new, save, delete, up, down,
 * rename) and a separate exit toolbar, over a vertical split with a read-only table on top and a
 * hand-positioned detail form below. The class only lays out and wires components; every button,
 * table click and table key release is forwarded to an abstract handler that a subclass must
 * implement. Subclasses reach the protected tableModel and jtable to load rows and read the
 * selection. All wiring happens once, in jbInit, called from the constructor.
 */
package com.dormelio.demo.gui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

/**
 * visual demo of JTable
 *
 */
public abstract class VisualDemoJTablePane extends JPanel {
	/**
	 * Layout of the panel itself: the toolbar row goes NORTH and the split pane CENTER.
	 */
	BorderLayout borderLayout1 = new BorderLayout();
	JToolBar toolbar = new JToolBar();
	JButton upButton = new JButton();
	JButton deleteButton = new JButton();
	JButton saveButton = new JButton();
	JButton newButton = new JButton();
	JButton downButton = new JButton();

	/**
	 * Holds the table; jbInit puts jtable into this scroll pane's viewport so headers and
	 * scrolling work.
	 */
	JScrollPane jtableSP = new JScrollPane();
	//注意：表格所有单元格均不可编辑，首列“对象ID”为主键字段
	String[] colnames = {
		    "对象ID",
		    "中文名",
			"编码（中文）",
			"布尔",
	};

	/**
	 * Starts with the four colnames headers and zero rows. colnames must stay declared above this
	 * field, since instance fields initialize in textual order and a later declaration would still
	 * be null here.
	 */
	protected DefaultTableModel tableModel = new DefaultTableModel(colnames,0);
	/**
	 * The override returns false for every row and column, whatever the model would answer, so row
	 * data can change only through tableModel calls.
	 */
	protected JTable jtable = new JTable(tableModel){
			@Override
			public boolean isCellEditable(int row, int column){
				return false;
			}
	};

	/**
	 * Detail form below the table; it gets a null layout in jbInit, so each child is placed only
	 * by its setBounds call.
	 */
	JPanel workPane = new JPanel();
	JLabel jLabel1 = new JLabel();
	/**
	 * Read-only display of the selected row's key, greyed with SystemColor.control in jbInit.
	 */
	JTextField demoIdField = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField demoTxtNameField = new JTextField();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JButton renameButton = new JButton();
	JCheckBox booleanDataCheck = new JCheckBox();
	/**
	 * Set to vertical in jbInit, with jtableSP as the top component and workPane as the bottom
	 * one.
	 */
	JSplitPane vsplit = new JSplitPane();
	JScrollPane sp = new JScrollPane();
	JTextArea helpInfoText = new JTextArea();
	JLabel jLabel7 = new JLabel();
	JTextField dispSerialField = new JTextField();
	/**
	 * Holds the main toolbar in CENTER and exitToolbar in EAST, which keeps the exit button at the
	 * right edge however wide the panel is.
	 */
	JPanel toolbarPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JToolBar exitToolbar = new JToolBar();
	JButton exitButton = new JButton();

	/**
	 * Any exception from jbInit is printed and swallowed, so construction still succeeds with a
	 * panel that may be only partly built.
	 */
	public VisualDemoJTablePane() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		upButton.setToolTipText("上移");
		upButton.setText("上移");
		// Each listener only forwards the event to the matching abstract method, so the behaviour
		// lives entirely in the subclass.
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				upButton_actionPerformed(e);
			}
		});
		deleteButton.setToolTipText("删除");
		deleteButton.setText("删除");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteButton_actionPerformed(e);
			}
		});
		saveButton.setToolTipText("保存");
		saveButton.setText("保存");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveButton_actionPerformed(e);
			}
		});
		newButton.setToolTipText("新建");
		newButton.setIcon(null);
		newButton.setText("新建");
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newButton_actionPerformed(e);
			}
		});
		downButton.setToolTipText("下移");
		downButton.setText("下移");
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				downButton_actionPerformed(e);
			}
		});

		renameButton.setToolTipText("更名");
		renameButton.setText("更名");
		renameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				renameButton_actionPerformed(e);
			}
		});
		// Bounds are x, y, width, height in pixels inside workPane; for example demoIdField sits
		// at x 132, y 10, 200 wide and 21 high, level with jLabel1 at y 12.
		booleanDataCheck.setBounds(new Rectangle(131, 72, 21, 21));
		jLabel6.setBounds(new Rectangle(17, 116, 58, 16));
		jLabel5.setBounds(new Rectangle(14, 112, 112, 16));
		jLabel4.setBounds(new Rectangle(16, 75, 110, 16));
		jLabel3.setBounds(new Rectangle(17, 54, 111, 16));
		demoTxtNameField.setBounds(new Rectangle(132, 31, 200, 21));
		jLabel2.setBounds(new Rectangle(18, 31, 105, 16));
		demoIdField.setBackground(SystemColor.control);
		demoIdField.setEditable(false);
		demoIdField.setBounds(new Rectangle(132, 10, 200, 21));
		jLabel1.setBounds(new Rectangle(17, 12, 102, 16));
		vsplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// Key releases and mouse clicks on the table go to the subclass, which can then read
		// jtable's selected row.
		jtable.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				jtable_keyReleased(e);
			}
		});
		jtable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jtable_mouseClicked(e);
			}
		});
		sp.setBounds(new Rectangle(130, 116, 205, 109));
		jLabel7.setText("dispSerial");
		jLabel7.setBounds(new Rectangle(15, 93, 112, 18));
		dispSerialField.setBackground(SystemColor.control);
		dispSerialField.setEditable(false);
		dispSerialField.setBounds(new Rectangle(130, 94, 207, 20));
		toolbarPanel.setLayout(borderLayout2);
		exitButton.setToolTipText("退出");
		exitButton.setText("退出");
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitButton_actionPerformed(e);
			}
		});
		toolbar.add(newButton);
		toolbar.add(saveButton);
		toolbar.add(deleteButton);
		toolbar.add(upButton);
		toolbar.add(downButton);
		toolbar.add(renameButton);
		workPane.setLayout(null);
		jLabel1.setText("demoId");
		jLabel2.setText("demoTxtName");
		jLabel3.setText("demoCode");
		jLabel4.setText("booleanData");
		jLabel5.setText("helpInfo");
		this.add(toolbarPanel, BorderLayout.NORTH);
		workPane.add(jLabel1, null);
		workPane.add(demoIdField, null);
		workPane.add(jLabel2, null);
		workPane.add(demoTxtNameField, null);
		workPane.add(jLabel3, null);
		workPane.add(jLabel4, null);
		workPane.add(jLabel6, null);
		workPane.add(booleanDataCheck, null);
		workPane.add(jLabel5, null);
		workPane.add(sp);
		workPane.add(jLabel7);
		workPane.add(dispSerialField);
		// Help text is shown inside sp, so long text scrolls within the 205 by 109 area set above.
		sp.getViewport().add(helpInfoText);
		this.add(vsplit, BorderLayout.CENTER);
		vsplit.add(jtableSP, JSplitPane.TOP);
		vsplit.add(workPane, JSplitPane.BOTTOM);
		// Adding the table to the viewport rather than to jtableSP directly is what makes the
		// column headers appear.
		jtableSP.getViewport().add(jtable);
		toolbarPanel.add(toolbar, BorderLayout.CENTER);
		toolbarPanel.add(exitToolbar, BorderLayout.EAST);
		exitToolbar.add(exitButton);
	}

	/**
	 * Handlers below are invoked by the listeners registered in jbInit, on the Swing event
	 * dispatch thread.
	 */
	public abstract void newButton_actionPerformed(ActionEvent e);

	public abstract void saveButton_actionPerformed(ActionEvent e);

	public abstract void deleteButton_actionPerformed(ActionEvent e);

	public abstract void upButton_actionPerformed(ActionEvent e);

	public abstract void downButton_actionPerformed(ActionEvent e);

	public abstract void renameButton_actionPerformed(ActionEvent e);

	/**
	 * Called for every click on the table, single or double; a subclass can check
	 * e.getClickCount() to tell them apart.
	 */
	public abstract void jtable_mouseClicked(MouseEvent e);

	public abstract void jtable_keyReleased(KeyEvent e);

	/**
	 * Receives the exit button's action; the panel does nothing else on exit.
	 */
	public abstract void exitButton_actionPerformed(ActionEvent e);

}
