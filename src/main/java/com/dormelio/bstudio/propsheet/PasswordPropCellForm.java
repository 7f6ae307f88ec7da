/*
 * Read-only password cell for a property sheet: the field shows the value masked and can't be
 * typed into, and the unlabelled button beside it opens a PasswordPropEditForm seeded with the
 * current password. Only when that dialog returns Ok is the field's text replaced, so cancelling
 * keeps the old value. getText reads the value back as a String.
 */
package com.dormelio.bstudio.propsheet;

import com.dormelio.pub.wfconst.Const;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;

public class PasswordPropCellForm extends JPanel {

	Object bindObject = null;
	String propName;

	public PasswordPropCellForm(String pass, Object bindObject, String propName) {
		initComponents();
		this.passwordField.setText(pass);
		this.passwordField.setEditable(false);
		this.bindObject = bindObject;
		this.propName = propName;
	}

	public void setText(String pass) {
		this.passwordField.setText(pass);
	}

	public String getText() {
		return new String(this.passwordField.getPassword());
	}

	private void initComponents() {
		passwordField = new JPasswordField();
		button = new JButton();

		passwordField.setEditable(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonActionPerformed(evt);
			}
		});
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The field stretches with the panel from a preferred width of 197, while the button stays
		// fixed at 16 wide, with the related gap between them.
		layout.setHorizontalGroup(layout.createParallelGroup().addGroup(layout.createSequentialGroup().addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 197,
				Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(button, GroupLayout.PREFERRED_SIZE, 16,
				GroupLayout.PREFERRED_SIZE)));
		// Both sit on one baseline row; the button is fixed at 21 high and the field keeps its
		// preferred height.
		layout.setVerticalGroup(layout.createParallelGroup().addGroup(
				layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(button, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
						.addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
	}

	private void buttonActionPerformed(ActionEvent e) {
		PasswordPropEditForm e2 = new PasswordPropEditForm();
		// The dialog title embeds the property name, and the current characters are handed over so
		// the dialog starts from the existing value.
		Const.DialogButton b = e2.work(String.format("属性<%s>：密码输入", propName), this.passwordField.getPassword());
		if (b == Const.DialogButton.Ok) {
			String newPass = new String(e2.getPassword());
			passwordField.setText(newPass);
		}
	}

	JPasswordField passwordField;
	JButton button;
}
