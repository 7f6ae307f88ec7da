/*
 * Pluggable cell editor for a property editor table: initEnv receives the flow, bean and property
 * view, and getPropValue reads values by name.
 */
package com.dormelio.templ.pub;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.util.WfPropertyView;

import javax.swing.table.TableCellEditor;

/**
 * 属性参数 内嵌表格编辑器
 * 挂载在属性编辑器上，有不同的样式 
 */
public interface I_PropEditStyle {
	/**
	 * 可以返回null,则缺省具体加载缺省编辑器
	 */
	public TableCellEditor getCellEditor();
	
	public void initEnv(WfFlowBuildRt flow,BcaSuperBean bean,WfPropertyView propView);
	
	public String getPropValue(String name); 
}
