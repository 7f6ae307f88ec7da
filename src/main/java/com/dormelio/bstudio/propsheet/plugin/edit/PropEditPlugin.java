/*
 * Default property editor plugin. setEnv stores the context and builds the dialog title, onInit
 * creates the TextEditPanel, and runWizard loads the current value as text and opens the editor.
 * The panel calls back applyPerfermed with the edited text, and editorReSelected when another
 * external editor is picked.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.template.I_PropDefinePlugin;
import com.dormelio.pub.gui.I_TextEditor;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractStudioApp;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * 缺省的属性编辑插件（属性视图未指定编辑插件时使用）：在文本编辑器中编辑属性值。
 * OK takes the edited text as the value; Close keeps the old value. A newly chosen external editor
 * is saved to the studio config.
 */
public class PropEditPlugin implements I_PropDefinePlugin, I_TextEditor {

	AbstractStudioApp app;
	Object bindObject;
	String propName;
	Map<String, String> envProps;
	String title;
	Object val;
	TextEditPanel editPanel;

	@Override
	public void setEnv(AbstractStudioApp app, Object bindObject, String propName, char editType, Map<String, String> envProps) {
		this.app = app;
		this.bindObject = bindObject;
		this.propName = propName;
		this.envProps = envProps;
		String p_or_m;
		// For example, editType 'p' with propName url gives 属性url; an I_WfObjInfo binding with
		// type Table and name T1 then makes the title Table T1 属性url.
		switch (editType) {
		case 'm': p_or_m = String.format("方法%s", propName); break;
		case 'p': p_or_m = String.format("属性%s", propName); break;
		default: p_or_m = String.format("未知类型(%c)%s", editType, propName); break;
		}
		if (bindObject instanceof I_WfObjInfo) {
			I_WfObjInfo info = (I_WfObjInfo) bindObject;
			title = String.format("%s %s %s", info.getObjTypeString(), info.getObjNameString(), p_or_m);
		} else {
			title = p_or_m;
		}
	}

	@Override
	public void onInit() {
		// Must run after setEnv, since it reads the external editor through app, and before
		// runWizard, which uses editPanel.
		editPanel = new TextEditPanel(this, null, null, app.getExternalEditor());
	}

	@Override
	public void setPropVal(Object val) {
		this.val = val;
	}

	@Override
	public Object getPropVal() {
		return val;
	}

	@Override
	public String getPropValAsString() {
		return Toolfunc.toStringX(val);
	}

	/**
	 * Modal: returns when the editor closes. x or y -1 centres the w by h window on the studio.
	 */
	@Override
	public boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo) {
		editPanel.setText(getPropValAsString());
		Rectangle r = (x == -1 || y == -1) ? app.getCenterBounds(w, h) : new Rectangle(x, y, w, h);
		editPanel.work(app.getMainFrame(), title, "txt", true, r);
		// Always returns true; the edited result reaches the caller only through val, which
		// applyPerfermed sets.
		return true;
	}

	@Override
	public void onClose() {
		Window dlg = SwingUtilities.getWindowAncestor(editPanel);
		if (dlg != null) {
			dlg.dispose();
		}
	}

	@Override
	public Ret applyPerfermed(String text) {
		// The value becomes the edited String whatever type it had before, so getPropVal returns a
		// String after any OK.
		val = text;
		return Ret.getSuccessRet();
	}

	@Override
	public void cancelPerfermed() {
	}

	@Override
	public void editorReSelected(String previous) {
		app.getStudioConfig().saveExternalEditor(previous);
	}
}
