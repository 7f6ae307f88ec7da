/*
 * Modal full-screen editor for a flow's script text. work stores the WfFlowBuildRt, wraps this
 * pane in a WfShell_Dialog sized to the screen, loads getScript into the editor and blocks on
 * setVisible until the dialog closes. OK writes the edited text back with setScript and Cancel
 * discards it; each records which button closed the dialog, and work returns that value.
 */
package com.dormelio.bstudio.panes;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;

public class FlowScriptEditorPane extends javax.swing.JPanel {

	/** Creates new form FlowScriptEditorPane */
	public FlowScriptEditorPane() {
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		toolbar = new javax.swing.JToolBar();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		tabPane = new javax.swing.JTabbedPane();
		jScrollPane1 = new javax.swing.JScrollPane();
		flowSourceEditPane = new javax.swing.JEditorPane();
		statusLabel = new javax.swing.JLabel();

		setLayout(new java.awt.BorderLayout());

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

		jScrollPane1.setViewportView(flowSourceEditPane);

		tabPane.addTab("流程源码", jScrollPane1);

		add(tabPane, java.awt.BorderLayout.CENTER);

		statusLabel.setText("status");
		add(statusLabel, java.awt.BorderLayout.SOUTH);
	}// </editor-fold>//GEN-END:initComponents

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_cancelButtonActionPerformed
		// wfShellDialog is created in work, so both button handlers depend on work having been
		// called first.
		assert wfShellDialog != null;
		exitButton = Const.DialogButton.Cancel;
		wfShellDialog.close();
	}// GEN-LAST:event_cancelButtonActionPerformed

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_okButtonActionPerformed
		// Only OK copies the editor text into the build object; nothing is saved or compiled here.
		fvb.setScript(flowSourceEditPane.getText());
		exitButton = Const.DialogButton.Ok;
		wfShellDialog.close();
	}// GEN-LAST:event_okButtonActionPerformed

	/**
	 * Starts as Ok and work does not reset it, so closing the dialog without a button returns Ok
	 * on first use, or the previous result on later calls, and the script is not written back.
	 */
	Const.DialogButton exitButton = Const.DialogButton.Ok;
	public Const.DialogButton work(WfFlowBuildRt fvb) {
		this.fvb = fvb;

		wfShellDialog = new WfShell_Dialog(AbstractStudioApp.getApp(), "流程源码编辑器", true);
		wfShellDialog.setContentPane(this);
		wfShellDialog.setBounds(Layouttool.getScreenBounds());

		flowSourceEditPane.setText(fvb.getScript());
		// Returns only after the modal dialog closes, so exitButton already holds the button's
		// choice.
		wfShellDialog.setVisible(true);
		assert exitButton != null;
		return exitButton;

	}
	WfShell_Dialog wfShellDialog;
	WfFlowBuildRt fvb;


	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JButton cancelButton;
	private javax.swing.JEditorPane flowSourceEditPane;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JButton okButton;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JTabbedPane tabPane;
	private javax.swing.JToolBar toolbar;

	// End of variables declaration//GEN-END:variables

}
