package com.dormelio.pub.gui.jtablex;

/**
 * Edit panel bound to one table row. JTableWorkPanel casts implementations to JComponent when
 * placing them, so they must be Swing components.
 */
public interface I_TableRowGuiBinder<E> {

    //当焦点行发生改变时调用此方法，以通知当前行gui编辑面板刷新显示焦点行数据
    public void rebind(int row, E bean);

    //获取最后更新的焦点行
    public int getBindingRow();

    //返回面板最后绑定的bean实体对象，如果为null，即对应新增加行模式
    public E getBindingBean();

    //设置数据管理管理器
    public void setTableDataHandler(I_JTableDataHandler dh);

    //表格is saveable 的前提下才会调用 update 方法，返回编辑区数据更新后的bean，返回null则不保存
    public E updateBean();

    //表格编辑panel能否对表格进行保存 saveable
    public boolean isSaveEnable();

    /**
     * Set to false whenever an existing row is bound and to true for a freshly created row. Key
     * fields can therefore be entered only for new rows.
     */
    public void setPkFieldsEditable(boolean b);
}
