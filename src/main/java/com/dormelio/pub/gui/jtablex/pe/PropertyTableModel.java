/*
 * Presents a key/value property list as a three-column table whose first, zero-width column holds
 * the StringEntry itself, so each row can be mapped back to its bean. Saving a row lets the base
 * model apply it and then forwards the key and value to the I_PropUpdate given at construction.
 * Removing a row forwards the key for deletion before the row goes. Appending and deleting are
 * switched off, so edits happen in place.
 */
package com.dormelio.pub.gui.jtablex.pe;

import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.StringEntry;

import java.util.Collection;
import java.util.Properties;

/**
 * 属性（键/值）表格数据模型，保存和删除委托给 {@link I_PropUpdate}
 */
@SuppressWarnings("serial")
public class PropertyTableModel extends TableModelWithAliasCol<StringEntry> {
	final Properties properties;

	// ///////////////////////////////////////////////////////////////////////////////
	// 底层业务逻辑相关
	final I_PropUpdate saver;

	public PropertyTableModel(final Properties properties, final I_PropUpdate saver) {
		super();
		this.properties = properties;
		this.saver = saver;
		// col++ numbers the columns 0, 1, 2 in the order they are put, which must match the array
		// order in getRowData and the column-0 check in isCellEditable.
		int col = 0;
		columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++,
				"隐藏列", "hiddenColumn", 0));
		columnAliasMap.put("key", new TableColumnAliasUtil(col++, "参数名", "key",
				80));
		columnAliasMap.put("value", new TableColumnAliasUtil(col++, "参数值",
				"value", 80));

		/**
		 * 利用工具地方表名导出字段名列表
		 */
		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(
				columnAliasMap);
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
	}

	@Override
	public boolean loadAllDatas() {

		return true;
	}

	@Override
	public Object[] getRowData(StringEntry e) {
		return new Object[] { e, e.getKey(), e.getVal() };
	}

	@Override
	public String getDeleteWarnMessage(Collection<StringEntry> deleteTargets) {
		// An empty selection yields an empty message rather than the heading alone.
		if (deleteTargets.isEmpty())
			return "";
		StringBuffer sb = new StringBuffer();
		sb.append("删除如下参数：");
		for (StringEntry se : deleteTargets) {
			sb.append(se.getKey()).append(";");
		}
		Stringtool.reduceLength(sb, 1);
		return sb.toString();
	}

	@Override
	public StringEntry createDefaultBean() {
		return new StringEntry("", "");
	}

	@Override
	public boolean isAppendEnable() {
		return false;
	}

	@Override
	public boolean isSaveEnable() {
		return true;
	}

	@Override
	public boolean isDeleteEnable() {
		return false;
	}

	@Override
	public boolean isAutoUpdateRow() {
		return true;
	}

	@Override
	protected StringEntry removeBeanEx(StringEntry e) {
		// The persisted key is deleted first, and the Ret it returns is not checked, so the row is
		// removed from the model either way.
		saver.deleteProp(e.getKey());
		return super.removeBeanEx(e);
	}

	@Override
	protected void saveBeanAux(int rowNo, StringEntry e) {
		// PropertyTable没有append模式，故用update来代替append
		super.saveBeanAux(rowNo, e);
		saver.saveProp(e.getKey(), e.getVal());
	}

	/**
	 * 隐藏列（第0列）不可编辑，其余列可编辑
	 * 
	 * @param row
	 * @param column
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return column != 0;
	}
}
