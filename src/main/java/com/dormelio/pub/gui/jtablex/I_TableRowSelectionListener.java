package com.dormelio.pub.gui.jtablex;

/**
 * A clean rowSelection listener, (only receive row select signal)
 * @param <E>
 */
public interface I_TableRowSelectionListener<E> {

    /**
     * row is -1 and bean is null when the selection is cleared or rows are deleted.
     */
    public void onRowSelect(int row, E bean);
}
