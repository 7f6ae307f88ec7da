/*
 * Edit style listing the aliases of the active data connections from the studio's local metadata
 * container, after a blank entry. The combo is editable, so a name that isn't listed can still be
 * typed, and the cell text is returned as the value.
 */
package com.dormelio.bstudio.propsheet.plugin.style;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_PropEditStyle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class CellEditor_4_CnAliasSelect implements I_PropEditStyle {

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
	}

	public TableCellEditor getCellEditor() {
		StringBuffer errInfo = new StringBuffer();
		AbstractStudioApp app = AbstractStudioApp.getApp();

		JComboBox combo = new JComboBox();
		// Both container calls run before the activeHDCs map is read below, and each is given
		// errInfo for its error details.
		app.getLocalMetaDataContainer().checkReady(errInfo);
		app.getLocalMetaDataContainer().getActiveHDCs(false, errInfo);
		combo.addItem("");
		for (HibDataConnect hdc : app.getLocalMetaDataContainer().activeHDCs.values()) {
			combo.addItem(hdc.getAlias());
		}

		// Editable here means the typed text, not only a listed alias, reaches the table cell.
		combo.setEditable(true);
		return new DefaultCellEditor(combo);
	}

	public String getPropValue(String tableCellContent) {
		return tableCellContent;
	}

}
