package com.dormelio.bstudio.propsheet.plugin.style;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_PropEditStyle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class ChannelOwnerIdStyle implements I_PropEditStyle {

	BcaSuperBean nodeOrSubj;

	public ChannelOwnerIdStyle() {
	}

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
		this.nodeOrSubj = nodeOrSubj;
	}

	/**
	 * initEnv must have set nodeOrSubj. Offers a blank entry plus fixed owner tokens, and the
	 * combo is editable, so other ids can be typed.
	 */
	public TableCellEditor getCellEditor() {
		AbstractStudioApp app = AbstractStudioApp.getApp();

		JComboBox ownerId = new JComboBox();
		ownerId.addItem("");

		ownerId.addItem("<all>");
		// A node without a template view counts as not IvrAct_ChUnseize.
		boolean isWfServCall = "IvrAct_ChUnseize".equals(nodeOrSubj.getTemplateView() == null ? "" : nodeOrSubj.getTemplateView().getKey());
		ownerId.addItem("<bySubj>");
		ownerId.addItem("<byInst>");
		if (!isWfServCall) {
			ownerId.addItem("<none>");
		}
		ownerId.setEditable(true);
		return new DefaultCellEditor(ownerId);
	}

	public String getPropValue(String tableCellContent) {
		return tableCellContent;
	}

}
