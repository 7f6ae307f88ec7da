/*
 * Edit style listing, in the flow's subject-map order, the names of subjects whose template id is
 * "tableData". initEnv must supply the flow first.
 */
package com.dormelio.bstudio.propsheet.plugin.style;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_PropEditStyle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class CellEditor_4_TableSubjSelect implements I_PropEditStyle {

	WfFlowBuildRt fvb;

	public CellEditor_4_TableSubjSelect() {
	}

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
		this.fvb = fvb;
	}

	public TableCellEditor getCellEditor() {
		StringBuffer errInfo = new StringBuffer();
		AbstractStudioApp app = AbstractStudioApp.getApp();
		// The assert only checks when assertions are enabled; otherwise a missing flow fails at
		// the loop with a NullPointerException.
		assert (fvb != null);


		JComboBox tableSubCombo = new JComboBox();
		for (WfSubjectRt subj : fvb.subjects.values()) {
			// Comparing from the constant side means a subject with a null template id is simply
			// skipped.
			if ("tableData".equals(subj.getSubjectTemplateId())) {
				tableSubCombo.addItem(subj.getSubjectName());
			}
		}
		return new DefaultCellEditor(tableSubCombo);
	}

	public String getPropValue(String tableCellContent) {
		return tableCellContent;
	}

}
