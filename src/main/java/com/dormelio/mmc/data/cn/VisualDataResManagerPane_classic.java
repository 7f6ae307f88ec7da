/*
 * Builds an abstract Swing panel with a toolbar on top, a status label at the bottom, and a
 * horizontal split in the centre. The left side of the split is a scroll pane and the right side
 * is a card panel. The card panel holds a folder-information card and a tabbed card. The tabbed
 * card's first tab places one entry's property editors at fixed pixel positions, and its second
 * tab is a BorderLayout panel. The constructor calls jbInit once to build everything, and every
 * toolbar button plus the update button is forwarded to an abstract handler. Switching cards is
 * done by calling cardLayout1.show on cardPane with one of the two card names.
 */
package com.dormelio.mmc.data.cn;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public abstract class VisualDataResManagerPane_classic extends JPanel {
	
	BorderLayout borderLayout1 = new BorderLayout();

	JToolBar toolbar = new JToolBar();

	JButton renameButton = new JButton();

	JButton openButton = new JButton();

	JButton newButton = new JButton();

	JSplitPane hsplit = new JSplitPane();

	JScrollPane jtreeSP = new JScrollPane();

	JPanel cardPane = new JPanel();

	/**
	 * Card names used with this layout are "branchPropPane" and "leafPropTabPane"; CardLayout
	 * shows the first card added until another is requested by name.
	 */
	CardLayout cardLayout1 = new CardLayout();

	JPanel branchPropPane = new JPanel();

	JTabbedPane leafPropTabPane = new JTabbedPane();

	JButton moveButton = new JButton();

	JButton deleteButton = new JButton();

	JButton exitButton = new JButton();

	JLabel statusLabel = new JLabel();

	JLabel folderText = new JLabel();

	FlowLayout flowLayout1 = new FlowLayout();

	JPanel propPane = new JPanel();

	JPanel argsListPane = new JPanel();

	JLabel jlabel_domainId = new JLabel();

	JTextField domainIdField = new JTextField();

	JLabel jlabel_alias = new JLabel();

	JTextField aliasField = new JTextField();

	JLabel jlabel_txtName = new JLabel();

	JTextField txtNameField = new JTextField();

	JLabel jlabel_defineLoginId = new JLabel();

	JTextField defineLoginIdField = new JTextField();

	JLabel jlabel_modiTime = new JLabel();

	JTextField modiTimeField = new JTextField();

	JLabel jlabel_dispSerial = new JLabel();

	/**
	 * A default JSpinner uses an integer number model starting at 0 with no minimum or maximum.
	 */
	JSpinner dispSerialField = new JSpinner();

	JLabel jlabel_finalXmlText = new JLabel();

	JTextField finalXmlTextField = new JTextField();

	JCheckBox finalXmlModifiedFlagCheck = new JCheckBox();

	JLabel jlabel_helpInfo = new JLabel();

	JTextField helpInfoField = new JTextField();

	JCheckBox activeFlagCheck = new JCheckBox();

	BorderLayout borderLayout2 = new BorderLayout();

	JButton updateAttrButton = new JButton();

	JTextField resourceCreatorClassField = new JTextField();

	JLabel jLabel1 = new JLabel();

	JCheckBox readonlyCheck = new JCheckBox();

	/**
	 * Any exception from jbInit is printed rather than rethrown, so the panel is still constructed
	 * even if its layout is incomplete.
	 */
	public VisualDataResManagerPane_classic() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		/***************************************************************************
		 * 版面初始化
		 **************************************************************************/
		this.setLayout(borderLayout1);
		// New, open, rename and move start disabled while delete and exit start enabled; the first
		// four stay unusable until setEnabled(true) is called on them.
		renameButton.setEnabled(false);
		renameButton.setText("重命名");
		renameButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				renameButton_actionPerformed(e);
			}
		});
		openButton.setEnabled(false);
		openButton.setText("打开");
		openButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				openButton_actionPerformed(e);
			}
		});
		newButton.setEnabled(false);
		newButton.setText("创建");
		newButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				newButton_actionPerformed(e);
			}
		});
		cardPane.setLayout(cardLayout1);
		moveButton.setEnabled(false);
		moveButton.setText("移动");
		moveButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				moveButton_actionPerformed(e);
			}
		});
		deleteButton.setText("删除");
		deleteButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteButton_actionPerformed(e);
			}
		});
		exitButton.setText("退出");
		exitButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				exitButton_actionPerformed(e);
			}
		});
		statusLabel.setText("status");
		folderText.setText("folder information");
		// A left-aligned flow keeps the folder label at the top-left of its card instead of
		// centring it.
		branchPropPane.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		// A null layout lets every setBounds below fix absolute positions; a layout manager would
		// override them.
		propPane.setLayout(null);
		// argsListPane gets no children in this class; its BorderLayout lets a single component
		// placed in the centre fill the whole tab.
		argsListPane.setLayout(borderLayout2);
		jlabel_domainId.setText("域");
		// Labels sit near x 2 and editors at x 105, 400 wide, with rows 25 pixels apart: domain at
		// y 10, alias 35, name 60, login ID 85, time 110, spinner 135.
		jlabel_domainId.setBounds(new Rectangle(2, 11, 90, 20));
		domainIdField.setBorder(BorderFactory.createLoweredBevelBorder());
		// The domain and alias fields are read-only, while the other text fields, the spinner and
		// the checkboxes accept input.
		domainIdField.setEditable(false);
		domainIdField.setBounds(new Rectangle(105, 10, 400, 20));
		jlabel_alias.setText("连接别名");
		jlabel_alias.setBounds(new Rectangle(2, 36, 90, 20));
		aliasField.setBorder(BorderFactory.createLoweredBevelBorder());
		aliasField.setEditable(false);
		aliasField.setBounds(new Rectangle(105, 35, 400, 20));
		jlabel_txtName.setText("中文名称");
		jlabel_txtName.setBounds(new Rectangle(2, 61, 90, 20));
		txtNameField.setBorder(BorderFactory.createLoweredBevelBorder());
		txtNameField.setBounds(new Rectangle(105, 60, 400, 20));
		jlabel_defineLoginId.setText("定义者登录ID");
		jlabel_defineLoginId.setBounds(new Rectangle(2, 86, 90, 20));
		defineLoginIdField.setBorder(BorderFactory.createLoweredBevelBorder());
		defineLoginIdField.setBounds(new Rectangle(105, 85, 400, 20));
		jlabel_modiTime.setText("最后修改时间");
		jlabel_modiTime.setBounds(new Rectangle(2, 111, 90, 20));
		modiTimeField.setBorder(BorderFactory.createLoweredBevelBorder());
		modiTimeField.setBounds(new Rectangle(105, 110, 400, 20));
		jlabel_dispSerial.setText("显示序号");
		jlabel_dispSerial.setBounds(new Rectangle(2, 136, 90, 20));
		dispSerialField.setBorder(BorderFactory.createLoweredBevelBorder());
		dispSerialField.setBounds(new Rectangle(105, 135, 400, 20));
		jlabel_finalXmlText.setText("最终XML文本");
		jlabel_finalXmlText.setBounds(new Rectangle(1, 184, 90, 20));
		finalXmlTextField.setBorder(BorderFactory.createLoweredBevelBorder());
		finalXmlTextField.setBounds(new Rectangle(104, 183, 400, 20));
		// Below the help row at y 209, the three checkboxes sit at y 237, 257 and 278 and the
		// update button at 302, all near x 103.
		finalXmlModifiedFlagCheck.setBorder(BorderFactory
				.createLoweredBevelBorder());
		finalXmlModifiedFlagCheck.setText("最终XML文本修改标志");
		finalXmlModifiedFlagCheck.setBounds(new Rectangle(103, 237, 204, 20));
		jlabel_helpInfo.setText("帮助信息");
		jlabel_helpInfo.setBounds(new Rectangle(0, 209, 90, 20));
		helpInfoField.setBorder(BorderFactory.createLoweredBevelBorder());
		helpInfoField.setBounds(new Rectangle(104, 209, 400, 20));
		activeFlagCheck.setBorder(BorderFactory.createLoweredBevelBorder());
		activeFlagCheck.setText("连接活动标志");
		activeFlagCheck.setBounds(new Rectangle(102, 278, 180, 20));
		jtreeSP.setForeground(Color.lightGray);
		// The update button lives inside the properties tab, so it can only be clicked while the
		// tabbed card is showing.
		updateAttrButton.setBounds(new Rectangle(106, 302, 86, 22));
		updateAttrButton.setText("更新");
		updateAttrButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateAttrButton_actionPerformed(e);
			}
		});
		resourceCreatorClassField.setBorder(BorderFactory
				.createLoweredBevelBorder());
		// Sits at y 159, between the spinner row at 135 and the XML text row at 183, keeping
		// roughly the same 24-pixel spacing.
		resourceCreatorClassField.setBounds(new Rectangle(105, 159, 400, 20));
		jLabel1.setText("资源创建器实现类");
		jLabel1.setBounds(new Rectangle(1, 161, 101, 20));
		readonlyCheck.setBorder(BorderFactory.createLoweredBevelBorder());
		readonlyCheck.setText("只读标志");
		readonlyCheck.setBounds(new Rectangle(103, 257, 180, 20));
		toolbar.add(newButton);
		toolbar.add(openButton);
		toolbar.add(renameButton);
		toolbar.add(moveButton);
		toolbar.add(deleteButton);
		toolbar.add(exitButton);
		// BorderLayout regions are independent, so adding the split before the status label and
		// toolbar does not change where each appears.
		this.add(hsplit, java.awt.BorderLayout.CENTER);
		hsplit.add(jtreeSP, JSplitPane.LEFT);
		hsplit.add(cardPane, JSplitPane.RIGHT);
		// With CardLayout the string is the card name; because branchPropPane is added first it is
		// the card visible at start.
		cardPane.add(branchPropPane, "branchPropPane");
		this.add(statusLabel, java.awt.BorderLayout.SOUTH);
		this.add(toolbar, java.awt.BorderLayout.NORTH);
		branchPropPane.add(folderText, null);
		cardPane.add(leafPropTabPane, "leafPropTabPane");
		// Under a null layout the add order only sets stacking order, which matters only where
		// bounds overlap.
		propPane.add(domainIdField, null);
		propPane.add(aliasField, null);
		propPane.add(txtNameField, null);
		propPane.add(defineLoginIdField, null);
		propPane.add(modiTimeField, null);
		propPane.add(dispSerialField, null);
		propPane.add(helpInfoField, null);
		propPane.add(resourceCreatorClassField, null);
		propPane.add(finalXmlTextField, null);
		propPane.add(finalXmlModifiedFlagCheck, null);
		propPane.add(jlabel_domainId, null);
		propPane.add(jlabel_alias, null);
		propPane.add(jlabel_txtName, null);
		propPane.add(jlabel_defineLoginId, null);
		propPane.add(jlabel_modiTime, null);
		propPane.add(jlabel_dispSerial, null);
		propPane.add(jLabel1, null);
		propPane.add(jlabel_finalXmlText, null);
		propPane.add(jlabel_helpInfo, null);
		propPane.add(readonlyCheck, null);
		propPane.add(updateAttrButton, null);
		propPane.add(activeFlagCheck, null);
		// JTabbedPane uses a String constraint as the tab title, so propPane becomes the first tab
		// and argsListPane the second.
		leafPropTabPane.add(propPane, "属性");
		leafPropTabPane.add(argsListPane, "参数");
		// Places the divider 50 pixels from the left, leaving most of the width to the card panel.
		hsplit.setDividerLocation(50);
	}

	/**
	 * Each abstract handler receives the ActionEvent from its button, and the subclass decides
	 * what that action does.
	 */
	abstract public void newButton_actionPerformed(ActionEvent e);

	abstract public void openButton_actionPerformed(ActionEvent e);

	abstract public void renameButton_actionPerformed(ActionEvent e);

	abstract public void moveButton_actionPerformed(ActionEvent e);

	abstract public void deleteButton_actionPerformed(ActionEvent e);

	abstract public void exitButton_actionPerformed(ActionEvent e);

	/**
	 * Called from the update button inside the properties tab rather than from the top toolbar.
	 */
	abstract public void updateAttrButton_actionPerformed(ActionEvent e);
}
