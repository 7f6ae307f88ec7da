/*
 * Abstract Swing table model whose rows are built from beans of type E by getRowData, with the
 * bean itself read back from column 0. Columns can also be addressed by alias name through
 * columnAliasMap; an alias resolves to a column number and the numeric cell methods do the work.
 * Row changes call protected hooks that are empty here, so subclasses can react. Multi-row
 * deletions remove rows from the highest index down, so the indices still pending stay valid.
 */
package com.dormelio.pub.gui.jtablex;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.comm.IntegerComparatorDesc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public abstract class TableModelWithAliasCol<E> extends DefaultTableModel implements I_JTableDataHandler<E>
{
	protected static final Log log = LogFactory.getLog() ;

	/**
	 * LinkedHashMap keeps insertion order, so getColWidths lists widths in the order aliases were
	 * put in, not sorted by column number.
	 */
	protected final Map<String, TableColumnAliasUtil> columnAliasMap = new LinkedHashMap<>();

	@Override
	public final int[] getColWidths()
	{
		int[] cols = new int[columnAliasMap.size()];
		int idx = 0;
		for (TableColumnAliasUtil u : columnAliasMap.values())
		{
			cols[idx++] = u.getWidth();
		}
		return cols;
	}

	public final <PT> void setValueAt(PT value, int row, String columnName)
	{
		// An unknown alias only shows a dialog and logs with the call stack; no cell is written.
		TableColumnAliasUtil columnAliasUtil = columnAliasMap.get(columnName);
		if (columnAliasUtil == null)
		{
			Wftool.messageDialog(false,"列别名不存在:" + columnName);
			log.error("列别名不存在:" + columnName + com.dormelio.pub.tools.Toolfunc.getCallStack());
		}
		else
		{
			int columnNo = columnAliasUtil.getColumnNo();
			try
			{
				// Range problems come back from setValueAtX as a failure Ret rather than an
				// exception, so only thrown exceptions reach this handler.
				setValueAtX(value, row, columnNo);
			}
			catch (Exception ex)
			{
				Wftool.messageDialogFmt(false,"setValueAt(%d,%s) 错误:%s",row,columnName,ex.getMessage());
				log.error("super.setValueAt(value, row, columnNo) 错误：" + columnName, ex);
			}
		}
	}

	public final Object getValueAt(int row, String columnName)
	{
		Object returnValue = null;
		TableColumnAliasUtil  columnAliasUtil = columnAliasMap.get(columnName);
		if (columnAliasUtil == null)
		{
			// For an unknown alias or a failed read, the user sees a dialog and the method returns
			// null.
			JOptionPane.showMessageDialog(null, "列别名不存在[0]");
		}
		else
		{
			int columnNo = columnAliasUtil.getColumnNo();
			try
			{
				returnValue = super.getValueAt(row, columnNo);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(null, "列别名不存在[1]");
			}
		}
		return returnValue;
	}

	public final Map<String, TableColumnAliasUtil> getColumnAliasMap()
	{
		return columnAliasMap;
	}

	/**
	 * When row or col is at or past its count, this returns a failure Ret instead of throwing. If
	 * isObjectEquals (third argument true) finds the old and new values equal, the write and its
	 * change event are skipped.
	 */
	public Ret setValueAtX(Object value, int row, int col)
	{
		if (row >= getRowCount())
		{
			String s = String.format("row overflow:(%d>=%d)", row, getRowCount());
			log.error(s);
			return Ret.getFailureRet(s);
		}
		if (col >= super.getColumnCount())
		{
			String s = String.format("col overflow:(%d>=%d)", col, getColumnCount());
			log.error(s);
			return Ret.getFailureRet(s);
		}

		Object oval = getValueAt(row, col);
		if (!com.dormelio.pub.tools.Toolfunc.isObjectEquals(oval, value,true))
		{
			setValueAt(value, row, col);
		}
		return Ret.getSuccessRet();
	}

	/**
	 * 增加Bean辅助函数
	 * 
	 * @param e
	 */
	protected void addBeanAux(E e)
	{

	}

	/**
	 * 保存Bean辅助函数
	 * 
	 * @param row
	 * @param e
	 */
	protected void saveBeanAux(int row, E e)
	{

	}

	/**
	 * removeBean 辅助函数
	 * 
	 * @param e
	 * @return
	 */
	protected E removeBeanEx(E e)
	{
		return e;
	}

	/**
	 * insertBean 辅助函数
	 * 
	 * @param row
	 * @param e
	 */
	protected void insertBeanAux(int row, E e)
	{

	}

	public void addRow(E e)
	{
		super.addRow(getRowData(e));
		addBeanAux(e);
	}

	public void clear()
	{
		super.setRowCount(0);
	}

	public E getBeanByRow(int row)
	{
		// Unchecked cast: column 0 of every row must hold the E bean itself.
		return (E) getValueAt(row, 0);
	}

	public final List<E> getDatas()
	{
		List<E> datas = new ArrayList<E>();
		for (int row = 0; row < getRowCount(); row++)
		{
			datas.add((E) getValueAt(row, 0));
		}
		return datas;
	}

	public final void insertRow(int row, E e)
	{
		super.insertRow(row, getRowData(e));
		insertBeanAux(row, e);
	}

	public void deleteRows(int[] rows)
	{
		// A descending TreeSet drops duplicates and orders rows high to low, so each removal
		// leaves the lower indices untouched. For example, rows {1,3,3} remove row 3, then row 1.
		TreeSet<Integer>  rowsDesc = new TreeSet<>(new IntegerComparatorDesc());
		for(int i : rows)
		{
			rowsDesc.add(i);
		}

		for(int row : rowsDesc)
		{
			E e = getBeanByRow(row);
			// The hook sees each bean before its row is removed, and its return value is not used.
			removeBeanEx(e);
			super.removeRow(row);
		}
	}

	public void deleteBeans(Collection<E> deleteTargets)
	{
		// Rows are matched with deleteTargets.contains against each column-0 bean, in ascending
		// index order.
		List<Integer> rows = searchRowsByBeans(deleteTargets);

		TreeSet<Integer> rowsDesc = new TreeSet<>(new IntegerComparatorDesc());
		rowsDesc.addAll(rows);

		for(int row : rowsDesc)
		{
			E e = getBeanByRow(row);
			removeBeanEx(e);
			super.removeRow(row);
		}
	}

	private List<Integer> searchRowsByBeans(Collection<E> deleteTargets)
	{
		List<Integer> rows = new ArrayList<>();
		for(int row = 0;row < super.getRowCount(); row++)
		{
			E e = (E)super.getValueAt(row,0);
			if(deleteTargets.contains(e))
				rows.add(row);
		}

		return rows;
	}

	public Ret saveBean(int row, E e)
	{
		// The hook runs first; the row's cells are then rewritten from getRowData of the bean.
		saveBeanAux(row, e);
		fillRow(row, getRowData(e));
		return Ret.getSuccessRet();
	}

	public void fillRow(int row, E e)
	{
		fillRow(row, getRowData(e));
	}

	public void fillRow(int row, Object[] rd)
	{
		Uitool.fillTableRow(this, row, rd);
	}

	public void addAll(Collection<E> list)
	{
		for (E e : list)
		{
			addRow(e);
		}
	}

	public boolean containsBean(E e)
	{
		for (int row = 0; row < getRowCount(); row++)
		{
			E d = (E) getValueAt(row, 0);
			// Equality is tested on the column-0 bean, so each row checked must hold a non-null
			// value there.
			if (d.equals(e))
				return true;
		}
		return false;
	}

	public boolean updateCellToBean(int r, int c)
	{
		return false;
	}

	public void moveRow(int row,int destRow)
	{
		// Moves the single row at row so that it lands at destRow.
		super.moveRow(row,row,destRow);
	}
}
