/*
 * Builds an abstract Swing panel for editing a list of name/value parameters. A toolbar of list
 * actions sits at the top, with test and exit buttons on its right. Below it, a vertical split
 * shows a two-column read-only table on top and a key field and value field underneath. The
 * constructor calls jbInit once to lay everything out. Each of the eight buttons, and each mouse
 * click and key release on the table, is forwarded to an abstract handler, so a subclass supplies
 * all behaviour through the shared tableModel, jtable and the two fields.
 */
package com.dormelio.mmc.data.cn;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

public abstract class VisualDataConnectArgsPane extends JPanel {
	
	BorderLayout borderLayout1 = new BorderLayout();

	JToolBar toolbar = new JToolBar();

	JButton upButton = new JButton();

	JButton deleteButton = new JButton();

	JButton saveButton = new JButton();

	JButton newButton = new JButton();

	JButton downButton = new JButton();

	JScrollPane jtableSP = new JScrollPane();

	/**
	 * Column headers for tableModel. Field initializers run in textual order, so this array must
	 * stay above tableModel or the model would receive null.
	 */
	String[] colnames = { "参数名", "参数值" };

	/**
	 * Starts with two columns and zero rows; as the model behind jtable, any row added here
	 * appears in the table.
	 */
	protected DefaultTableModel tableModel = new DefaultTableModel(colnames, 0);

	/**
	 * Overriding isCellEditable to return false for every cell stops in-place edits, so a
	 * double-click opens no cell editor and the table only displays the model.
	 */
	protected JTable jtable = new JTable(tableModel) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	JPanel workPane = new JPanel();

	JLabel jLabel1 = new JLabel();

	JTextField paraKeyField = new JTextField();

	JLabel jLabel2 = new JLabel();

	JTextField valField = new JTextField();

	JLabel jLabel3 = new JLabel();

	JLabel jLabel6 = new JLabel();

	JButton renameButton = new JButton();

	JSplitPane vsplit = new JSplitPane();

	JPanel toolbarPanel = new JPanel();

	BorderLayout borderLayout2 = new BorderLayout();

	JToolBar exitToolbar = new JToolBar();

	JButton testButton = new JButton();

	JButton exitButton = new JButton();

	/**
	 * Any exception from jbInit is printed rather than rethrown, so construction still completes
	 * even if the layout is left partly built.
	 */
	public VisualDataConnectArgsPane() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires each control to its handler, then assembles the component tree. The listeners call the
	 * abstract handlers only when events fire, which is after the subclass constructor has
	 * finished.
	 */
	private void jbInit() throws Exception {
		/***************************************************************************
		 * 版面初始化
		 **************************************************************************/
		this.setLayout(borderLayout1);

		upButton.setToolTipText("上移");
		upButton.setText("上移");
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

		jLabel6.setBounds(new Rectangle(17, 116, 58, 16));

		jLabel3.setBounds(new Rectangle(17, 54, 111, 16));

		valField.setBorder(BorderFactory.createLoweredBevelBorder());
		valField.setBounds(new Rectangle(74, 36, 600, 21));

		jLabel2.setBounds(new Rectangle(16, 39, 56, 16));

		paraKeyField.setBackground(SystemColor.control);
		paraKeyField.setBorder(BorderFactory.createLoweredBevelBorder());
		// Not editable and given the control background, so the key is shown but cannot be typed
		// over; only valField, placed just below it at y 36, accepts input.
		paraKeyField.setEditable(false);
		paraKeyField.setBounds(new Rectangle(75, 10, 600, 21));

		jLabel1.setBounds(new Rectangle(17, 12, 62, 16));

		vsplit.setOrientation(JSplitPane.VERTICAL_SPLIT);

		// Both keyboard and mouse activity on the table reach the subclass, so it can respond to a
		// row being reached by arrow keys as well as by clicking.
		jtable.addKeyListener(new java.awt.event.KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				jtable_keyReleased(e);
			}
		});
		jtable.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				jtable_mouseClicked(e);
			}
		});
		
		toolbarPanel.setLayout(borderLayout2);

		testButton.setToolTipText("测试连接");
		testButton.setText("测试");
		testButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				testButton_actionPerformed(e);
			}
		});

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
		// A null layout makes the setBounds rectangles above take effect; under any layout manager
		// they would be replaced on the next layout pass.
		workPane.setLayout(null);

		jLabel1.setText("参数");
		jLabel2.setText("参数值");
		this.add(toolbarPanel, java.awt.BorderLayout.NORTH);
		workPane.add(jLabel1, null);
		workPane.add(paraKeyField, null);
		workPane.add(jLabel3, null);
		workPane.add(jLabel6, null);
		workPane.add(valField, null);
		workPane.add(jLabel2, null);
		this.add(vsplit, java.awt.BorderLayout.CENTER);
		vsplit.add(jtableSP, JSplitPane.TOP);
		vsplit.add(workPane, JSplitPane.BOTTOM);
		// Adding the table to the viewport makes it the scroll pane's view, which also lets the
		// table install its column header above the rows.
		jtableSP.getViewport().add(jtable);
		toolbarPanel.add(toolbar, java.awt.BorderLayout.CENTER);
		// Putting exitToolbar EAST of toolbar inside toolbarPanel keeps test and exit at the right
		// edge however wide the panel grows.
		toolbarPanel.add(exitToolbar, java.awt.BorderLayout.EAST);
		exitToolbar.add(testButton);
		exitToolbar.add(exitButton);

		// Places the divider 300 pixels from the top, giving the table that height and the edit
		// area the rest.
		vsplit.setDividerLocation(300);
	}

	abstract public void newButton_actionPerformed(ActionEvent e);

	abstract public void saveButton_actionPerformed(ActionEvent e);

	abstract public void deleteButton_actionPerformed(ActionEvent e);

	abstract public void upButton_actionPerformed(ActionEvent e);

	abstract public void downButton_actionPerformed(ActionEvent e);

	abstract public void renameButton_actionPerformed(ActionEvent e);

	abstract public void jtable_mouseClicked(MouseEvent e);

	abstract public void jtable_keyReleased(KeyEvent e);

	abstract public void testButton_actionPerformed(ActionEvent e);

	abstract public void exitButton_actionPerformed(ActionEvent e);
}
