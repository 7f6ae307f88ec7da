/*
 * Edit style listing the node names of the flow passed to initEnv, which must run first because
 * getCellEditor reads its nodes; a leading blank item allows an empty choice.
 */
package com.dormelio.bstudio.propsheet.plugin.style;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.I_PropEditStyle;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class CellEditor_4_NodeSelect implements I_PropEditStyle {

	WfFlowBuildRt fvb;

	public CellEditor_4_NodeSelect() {
	}

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
		this.fvb = fvb;
	}

	public TableCellEditor getCellEditor() {
		StringBuffer errInfo = new StringBuffer();
		// The TreeMap sorts by node name and keeps one node per name, the last one met; e.g. nodes
		// "b", "flow", "a" give the items "", "a", "b".
		Map<String, WfNodeRt> map = new TreeMap();
		for (WfNodeRt nrt : fvb.nodes.values()) {
			map.put(nrt.getNodeName(), nrt);
		}
		// Nodes with these three names are never offered, even when present in the flow.
		map.remove("flow");
		map.remove("inArgs");
		map.remove("outArgs");

		JComboBox nodeCombo = new JComboBox();
		nodeCombo.addItem("");
		for (WfNodeRt nrt : map.values()) {
			nodeCombo.addItem(nrt.getNodeName());
		}
		return new DefaultCellEditor(nodeCombo);
	}

	public String getPropValue(String tableCellContent) {
		return tableCellContent;
	}

}
