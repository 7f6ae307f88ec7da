/*
 * Edit style whose drop-down lists the names from Wftool.getKnownLocaleNames in the order
 * returned, with no blank entry, built fresh on each call. It is not editable, so only listed
 * names can be picked, and the cell text is returned as the value.
 */
package com.dormelio.bstudio.propsheet.plugin.style;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.I_PropEditStyle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class CellEditor_4_LocaleSelect implements I_PropEditStyle {

	WfFlowBuildRt fvb;

	public CellEditor_4_LocaleSelect() {
	}

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
		this.fvb = fvb;
	}

	public TableCellEditor getCellEditor() {
		JComboBox combo = new JComboBox();
		for (String name : Wftool.getKnownLocaleNames()) {
			combo.addItem(name);
		}
		return new DefaultCellEditor(combo);
	}

	public String getPropValue(String tableCellContent) {
		return tableCellContent;
	}

}
