/*
 * Property-sheet cell that shows a value as read-only text with a "..." button. Pressing the
 * button loads the configured edit plugin by class name from the studio's class pool and lets it
 * edit the value. The plugin is driven in a fixed order: setEnv, setPropVal, onInit, runWizard,
 * onClose. Its resulting string then replaces the text before the owning cell editor is told to
 * stop editing, so setCellEditor must have been called before the button is used.
 */
package com.dormelio.bstudio.propsheet;

import com.dormelio.bstudio.template.I_PropDefinePlugin;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.PropEditPluginAttr;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class PluginPropCellPanel extends JComponent {

	static Log log = LogFactory.getLog();

	BorderLayout borderLayout1 = new BorderLayout();

	JTextArea textField = new JTextArea();

	JButton button = new JButton();

	TitledBorder titledBorder1 = new TitledBorder("");

	PropEditPluginAttr pluginReg;

	Object bindObject = null;

	String propName;

	CellEditor cellEditor;

	public PluginPropCellPanel(String text, PropEditPluginAttr wizDlgClass, Object bindObject, String propName) {
		this.textField.setText(text);
		this.textField.setBorder(null);
		this.textField.setEditable(false);
		this.pluginReg = wizDlgClass;
		this.bindObject = bindObject;
		this.propName = propName;
		// A failure while building the layout is only printed, so the panel is still returned,
		// possibly without its button.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setText(String text) {
		this.textField.setText(text);
	}

	public String getText() {
		return this.textField.getText();
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		textField.setPreferredSize(new Dimension(100, 10));
		// This line border replaces the null border set in the constructor, which runs first.
		textField.setBorder(BorderFactory.createLineBorder(Color.black));
		button.setText("...");
		button.addActionListener(new PluginPropCellPanel_button_actionAdapter(this));
		button.setPreferredSize(new Dimension(15, 10));
		this.add(textField, BorderLayout.CENTER);
		this.add(button, BorderLayout.EAST);
	}

	public void button_actionPerformed(ActionEvent e) {
		// One buffer collects error details from both instantiation and the wizard run.
		StringBuffer errInfo = new StringBuffer();
		AbstractStudioApp app = AbstractStudioApp.getApp();
		ClassPool pluginClassPool = app.getClassPool();
		if (SGlobal.debugLogEnable) {
			log.debug("pluginClassPool: %s", pluginClassPool);
		}
		Object o = pluginClassPool.getNewInstance(pluginReg.getClassName(), errInfo, log);
		String errMsg = null;
		// Both a null result and an object of the wrong type land here, each with its own message
		// shown in a dialog. The method then returns before the text or the editing state is
		// touched.
		if (!(o instanceof I_PropDefinePlugin)) {
			if (o == null) {
				errMsg = String.format("错误：用插件 %s 创建对象失败。错误信息：\n%s", pluginReg.getClassName(), errInfo);
			} else {
				errMsg = String.format("错误：编辑插件 %s 不是 %s 的子类\nbwf要求属性编辑插件从%s派生", pluginReg.getClassName(), I_PropDefinePlugin.class.getName(),
						I_PropDefinePlugin.class.getName());
			}
			Wftool.messageDialog("错误", 0, errMsg);
			return;
		}
		I_PropDefinePlugin plugin = (I_PropDefinePlugin) o;
		plugin.setEnv(app, bindObject, propName, 'p', pluginReg.getInitValues());
		plugin.setPropVal(this.textField.getText());
		plugin.onInit();
		// The wizard's position and size come from the plugin registration.
		plugin.runWizard(pluginReg.getX(), pluginReg.getY(), pluginReg.getW(), pluginReg.getH(), errInfo);
		plugin.onClose();
		this.textField.setText(plugin.getPropValAsString());
		this.cellEditor.stopCellEditing();
	}

	void setCellEditor(CellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}

}
