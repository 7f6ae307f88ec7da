/*
 * Property edit style whose cell editor is a drop-down of the agent ids found in the studio's
 * local deploy container, rebuilt on each getCellEditor call. initEnv keeps nothing, and the cell
 * text is used as the property value unchanged.
 */
package com.dormelio.bstudio.propsheet.plugin.style;

import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_PropEditStyle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class CellEditor_4_AgentSelect implements I_PropEditStyle {

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
	}

	public TableCellEditor getCellEditor() {
		StringBuffer errInfo = new StringBuffer();
		AbstractStudioApp app = AbstractStudioApp.getApp();
		JComboBox acb = new JComboBox();

		// Items follow the iteration order of the map returned by getAgents, and errInfo is passed
		// in to take any error details.
		for (WfAgentReg agent : app.getLocalDeployContainer().getAgents(false, errInfo).values()) {
			acb.addItem(agent.getAgentId());
		}
		return new DefaultCellEditor(acb);
	}

	public String getPropValue(String tableCellContent) {
		return tableCellContent;
	}

}
