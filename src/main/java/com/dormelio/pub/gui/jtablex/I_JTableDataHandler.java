package com.dormelio.pub.gui.jtablex;

import com.dormelio.api.pub.Ret;

import java.util.Collection;
import java.util.List;

/**
 * A interface for table data acquire, which complete some basic requirement for
 * a table data provider,
 *
 * 表格数据处理接口，提供操作表格数据的基本API任务总管，agent 供 JTableWorkPanel 代替其作对beans的操作任务
 *
 * @param <E> the type of the Java bean
 */
public interface I_JTableDataHandler<E> {

    //load all data in initialization of work panel
    public boolean loadAllDatas();

    /**
     * Called once while the work panel is set up. The array is applied to the table's columns
     * before any data is loaded.
     */
    public int[] getColWidths();

    public List<E> getDatas();

    public Object[] getRowData(E bean);

    /**
     * row is a model index. JTableWorkPanel passes the table's selected row unconverted, which
     * holds because sorting is switched off there.
     */
    public E getBeanByRow(int row);

    /**
     * message for delete action confirm dialog (a warn message or null if
     * no warn at dialog)
     *
     * @param beans
     * @return
     */
    public String getDeleteWarnMessage(Collection<E> beans);

    /**
     * delete processor, your logic implement code may update database here and
     * delete row in table data container
     *
     * @param beans
     */
    public void deleteBeans(Collection<E> beans);

    /**
     * Returning null cancels the append or new-row action; nothing is added and the selection is
     * unchanged.
     */
    public E createDefaultBean();

    /**
     * 表格是否支持新增记录
     * @return
     */
    public boolean isAppendEnable();

    //表格是否支持保存
    public boolean isSaveEnable();

    // 表格是否支持删除
    public boolean isDeleteEnable();

    // AutoUpdate row when a new row is selected
    public boolean isAutoUpdateRow();

    /**
     * save the modification of the bean object to the dedicated row
     *
     * @param row
     * @param bean
     */
    public Ret saveBean(int row, E bean);

    /**
     * update whole row with b: update n rows modified: rebind cell value to
     * columns
     *
     * @param row
     * @param b
     */
    public void fillRow(int row, E b);

    /**
     * update partial row cells, new value given in objs (objs[i] == null means
     * that null is default value )
     *
     * NOTICE: only specified columns will be updated
     *
     * @param row
     * @param objs
     */
    public void fillRow(int row, Object[] objs);

    /**
     * Used for appends at the end. Positions inside the table go through insertRow.
     */
    public void addRow(E v);

    public void addAll(Collection<E> beans);

    /**
     * JTableWorkPanel calls this only with idx below the row count. v then takes that index and
     * the old row moves down.
     */
    public void insertRow(int idx, E v);

    public boolean containsBean(E v);

    /**
     * AutoUpdate RowHandler: goto update bean to row
     *
     * @param row masterTable row number
     * @param col masterTable column number
     * @return succeed or not
     */
    public boolean updateCellToBean(int row, int col);

}
