/*
 * Edit style offering "true" and "false" in one combo that is shared by every editor this instance
 * hands out. initEnv preselects the stored value, and getPropValue returns the combo's selection,
 * ignoring the cell text.
 */
package com.dormelio.bstudio.propsheet.plugin.style;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.I_PropEditStyle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class CellEditor_4_Boolean implements I_PropEditStyle {

	WfFlowBuildRt fvb;

	final JComboBox combo = new JComboBox();

	{
		combo.addItem("true");
		combo.addItem("false");

	}

	public CellEditor_4_Boolean() {
	}

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
		this.fvb = fvb;
		// A stored value other than the two items leaves the non-editable combo on its default,
		// the first item "true".
		combo.setSelectedItem(nodeOrSubj.getPropValAsString(pv.getPropKey()));

	}

	public TableCellEditor getCellEditor() {
		StringBuffer errInfo = new StringBuffer();
		return new DefaultCellEditor(combo);
	}

	public String getPropValue(String tableCellContent) {
		String sel = combo.getSelectedItem().toString();
		return sel;
	}

}
