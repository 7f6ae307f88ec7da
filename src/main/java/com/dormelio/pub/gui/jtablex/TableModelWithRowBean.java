/*
 * Abstract Swing table model that keeps a list beansByRow holding one bean of type E per table
 * row, next to the cell data getRowData derives from it. Adds, inserts, removals and moves change
 * both the list and the model rows so that list index i matches row i. Several of these methods
 * hold the fair modelLock while doing so. The hooks for add, insert, save and removal are empty
 * here, and subclasses must supply getDatas.
 */
package com.dormelio.pub.gui.jtablex;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public abstract class TableModelWithRowBean<E> extends javax.swing.table.DefaultTableModel   implements I_JTableDataHandler<E>
{
	protected static final Log log = LogFactory.getLog() ;

	public TableModelWithRowBean()
	{
		super();
	}

	protected final List<E> beansByRow = new ArrayList<>();

	public TableModelWithRowBean(int rowCount, int columnCount)
	{
		super(rowCount, columnCount);
	}

	public TableModelWithRowBean(Vector columnNames, int rowCount)
	{
		super(columnNames, rowCount);
	}

	public TableModelWithRowBean(Object[] columnNames, int rowCount)
	{
		super(columnNames, rowCount);
	}

	public TableModelWithRowBean(Vector data, Vector columnNames)
	{
		super(data, columnNames);
	}

	public TableModelWithRowBean(Object[][] data, Object[] columnNames)
	{
		super(data, columnNames);
	}

	public E getBeanByRow(int row)
	{
		modelLock.lock();
		// The assert states the invariant that the list and the model have equal length; an
		// out-of-range row returns null rather than throwing.
		assert(beansByRow.size() == this.getRowCount());
		if (row >= 0 && row < beansByRow.size())
		{
			E e = beansByRow.get(row);
			modelLock.unlock();
			return e;
		}
		modelLock.unlock();
		return null;
	}



	public void addRow(E e)
	{
		modelLock.lock();
		// The bean is added before the row, so a listener fired by super.addRow can already reach
		// it. The lock is reentrant, so such a listener can call getBeanByRow. The hook runs only
		// after unlocking.
		beansByRow.add(e);
		super.addRow(getRowData(e));
		modelLock.unlock();
		addBeanAux(e);
	}

	public void addAll(Collection<E> list)
	{
		for (E e : list)
		{
			addRow(e);
		}
	}

	public Ret saveBean(int row,E e)
	{
		// Only the upper bound is checked here. The list entry is replaced first, then the hook
		// runs, then the cells are refilled.
		if(row >= beansByRow.size())
		{
			return Ret.getFailureRet("row overflow:" + row);
		}
		beansByRow.set(row,e);

		saveBeanAux(row, e);
		fillRow(row, getRowData(e));
		return Ret.getSuccessRet();
	}

	public final void insertRow(int row, E e)
	{
		// The bean is inserted at the same index before the model row, which keeps list index and
		// row number aligned.
		beansByRow.add(row,e);
		super.insertRow(row, getRowData(e));
		insertBeanAux(row, e);
	}

	public void removeRow(int row)
	{
		E e = null;
		modelLock.lock();
        if(beansByRow.size() >= row)
		{
			e = beansByRow.remove(row);
		}

		super.removeRow(row);

		modelLock.unlock();
		// The hook runs outside the lock, and only when a bean was actually taken from the list.
		if(e != null)
			removeBeanEx(e);
	}

	public final void deleteBeans(Collection<E> beans)
	{
		modelLock.lock();
		// The TreeMap is keyed by first matching row index; polling from the last entry removes
		// the highest rows first. Beans not in the list still pass through removeBeanEx. For
		// example, beans at rows 2 and 5 remove row 5, then row 2.
		TreeMap<Integer, E> m = new TreeMap<>();
		for (E e : beans)
		{
			int row = beansByRow.indexOf(e);
			if (row != -1)
			{
				m.put(row, e);
			}
			else
			{
				removeBeanEx(e);
			}
		}

		for (Map.Entry<Integer, E> entry = m.pollLastEntry(); entry != null; entry = m.pollLastEntry())
		{
			super.removeRow(entry.getKey());
			beansByRow.remove(entry.getValue());
			removeBeanEx(entry.getValue());
		}
		modelLock.unlock();

		// After unlocking, every remaining row's cells are rewritten from its bean.
		refillAllRows();
	}


	/**
	 * A fair lock hands itself to waiting threads in arrival order. Because it is reentrant, a
	 * holder can call other locking methods here.
	 */
	final protected ReentrantLock  modelLock = new ReentrantLock(true);
	protected void addBeanAux(E e)
	{

	}

	protected void insertBeanAux(int row, E e)
	{

	}
	protected void saveBeanAux(int row, E e)
	{

	}

	protected E removeBeanEx(E e)
	{
		return e;
	}


	public void fillRow(int row,E e)
	{
		fillRow( row ,getRowData(e));
	}

	public int refillAllRows()
	{
		// Only rows present in both the list and the model are refilled; the return value is the
		// bean count, not the number of rows refilled.
		for (int row = 0; row < Math.min(beansByRow.size(), getRowCount()); row++)
		{
			fillRow(row, beansByRow.get(row));
		}
		return beansByRow.size();
	}


	public void clear()
	{
		modelLock.lock();
		beansByRow.clear();
		setRowCount(0);
		modelLock.unlock();
	}


	public boolean containsBean(E e)
	{
		return beansByRow.contains(e);
	}

	public void fillRow(int row, Object[] rd)
	{
		Uitool.fillTableRow(this, row, rd);
	}


	public abstract List<E> getDatas();

	/**
	 * Same guarded write as the alias model: a failure Ret when row or col is past its count, and
	 * no write when the values are equal.
	 */
	public Ret setValueAtX(Object value,int row,int col)
	{
		if (row >= getRowCount())
		{
			String s = String.format("row overflow:(%d>=%d)", row, this.getRowCount());
			log.error(s);
			return Ret.getFailureRet(s);
		}
		if (col >= super.getColumnCount())
		{
			String s = String.format("col overflow:(%d>=%d)", col, this.getColumnCount());
			log.error(s);
			return Ret.getFailureRet(s);
		}

		Object oval = getValueAt(row,col);
		if(!com.dormelio.pub.tools.Toolfunc.isObjectEquals(oval,value,true))
		{
			setValueAt(value, row, col);
		}
		return Ret.getSuccessRet();
	}


	public void moveRow(int start, int end, int to)
	{
		// Invalid bounds, or a target inside the moved block, return silently and leave both the
		// model and the list unchanged.
		if(start > end || start < 0 || end >= beansByRow.size() || to >= beansByRow.size() || to < 0)
		    return;

		if(to >= start && to <= end)
		    return;

		// The model rows move first; the beans are then moved under the lock to match.
		super.moveRow(start,end,to);


		modelLock.lock();
		try
		{
			List<E> buf =new LinkedList<>();
			// 'to' is the index the first moved row ends up at, as in DefaultTableModel.moveRow
			int newTO = to;
			for(int i=start;i<= end;i++)
			{
				// Removing at start each time takes the block in order, because later beans shift
				// down. For example, with five beans and start 1, end 2, to 3, beans 1 and 2 are
				// taken, leaving 0,3,4; inserting at 3 then gives 0,3,4,1,2.
				E e = beansByRow.remove(start);
				buf.add(e);
			}

			beansByRow.addAll(newTO,buf);
		}
		finally
		{
			modelLock.unlock();
		}
	}
}
