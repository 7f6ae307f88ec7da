/*
 * Edits a password in a modal WfShell_Dialog. work() preloads the field and shows the dialog; once
 * the OK or Cancel handler closes it, work() returns the recorded button, and getPassword gives
 * the text taken on OK.
 */
package com.dormelio.bstudio.propsheet;

import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;

/**
 * Modal password editor of a property cell. work() blocks until the dialog closes.
 */
public class PasswordPropEditForm extends javax.swing.JPanel {

	public PasswordPropEditForm() {
		initComponents();
	}

	private void initComponents() {
		toolbar = new javax.swing.JToolBar();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		workPane = new javax.swing.JPanel();
		passLabel = new javax.swing.JLabel();
		passwordField = new javax.swing.JPasswordField();

		setLayout(new java.awt.BorderLayout());

		// Icons load from the classpath path given; the buttons carry only an icon and a tooltip.
		okButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/toolbar/ok.gif"))); // NOI18N
		okButton.setToolTipText("确定");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		toolbar.add(okButton);

		cancelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/toolbar/cancel.gif"))); // NOI18N
		cancelButton.setToolTipText("取消");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		toolbar.add(cancelButton);

		add(toolbar, java.awt.BorderLayout.NORTH);

		// Leaves 8 pixels between label and field and a 10-pixel empty border around both.
		workPane.setLayout(new java.awt.BorderLayout(8, 0));
		workPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		passLabel.setText("密码");
		workPane.add(passLabel, java.awt.BorderLayout.WEST);
		workPane.add(passwordField, java.awt.BorderLayout.CENTER);

		add(workPane, java.awt.BorderLayout.CENTER);
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		assert wfShellDialog != null;
		// Set before close(), so work() reads it once setVisible returns.
		exitButton = Const.DialogButton.Cancel;
		wfShellDialog.close();
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The password is taken only on OK. Cancel leaves getPassword() as it was.
		password = passwordField.getPassword();
		exitButton = Const.DialogButton.Ok;
		wfShellDialog.close();
	}

	/**
	 * Cancel unless OK is pressed, so closing the window by its frame counts as Cancel.
	 */
	Const.DialogButton exitButton = Const.DialogButton.Cancel;

	public Const.DialogButton work(String title, char[] pass) {
		// Reset on each call so that an OK from a previous call does not leak into this result.
		exitButton = Const.DialogButton.Cancel;

		// A modal dialog, so setVisible below blocks until close() is called.
		wfShellDialog = new WfShell_Dialog(AbstractStudioApp.getApp(), title, true);
		wfShellDialog.setContentPane(this);
		wfShellDialog.setBounds(Layouttool.getCenterBounds(320, 120));

		// Filled before setVisible, because a modal setVisible does not return until the dialog
		// closes.
		passwordField.setText(pass == null ? "" : new String(pass));
		wfShellDialog.setVisible(true);
		assert exitButton != null;
		return exitButton;
	}

	/**
	 * The password entered when OK was pressed; an empty array before that.
	 */
	public char[] getPassword() {
		return password;
	}

	/**
	 * Set by work() and used by both button handlers to close the dialog.
	 */
	WfShell_Dialog wfShellDialog;
	/**
	 * Starts as an empty array, so getPassword does not return null before any OK.
	 */
	char[] password = new char[0];

	private javax.swing.JButton cancelButton;
	private javax.swing.JButton okButton;
	private javax.swing.JLabel passLabel;
	private javax.swing.JPasswordField passwordField;
	private javax.swing.JToolBar toolbar;
	private javax.swing.JPanel workPane;
}
