/*
 * Forwards the button's action events to the PluginPropCellPanel it was created for, which does
 * all the work.
 */
package com.dormelio.bstudio.propsheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PluginPropCellPanel_button_actionAdapter implements ActionListener {
	private PluginPropCellPanel adaptee;

	PluginPropCellPanel_button_actionAdapter(PluginPropCellPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.button_actionPerformed(e);
	}
}
