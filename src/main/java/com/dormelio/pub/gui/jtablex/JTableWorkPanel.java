/*
 * Combines a JXTable bound to a TableModelWithAliasCol with optional row edit panels and
 * row-selection listeners, and saves edits automatically when the focused row changes. Each
 * selection change on the table goes through TableSelectionListener to showSelectedBean. That
 * method first asks the edit panels for an updated bean and saves it to the row each panel was
 * bound to, then binds the new row's bean and notifies the listeners. Keyboard and mouse handlers
 * append, insert and delete rows through the data handler. The move-up and move-down methods
 * switch the selection listener off while they reorder rows, then rebind by hand. The model and
 * the data handler are one object, and table view rows are used directly as model rows.
 */
package com.dormelio.pub.gui.jtablex;

import com.dormelio.pub.comm.IntegerComparatorDesc;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

/**
 * 表格工作面板：主表格 + 行编辑区，附带自动行保存机制
 *
 * 自动行保存：焦点行发生变换时，若编辑区 isSaveEnable()，则调用其 updateBean()，结果不为null时调用 saveBean() 进行数据保存
 *
 * @param <E>
 */
public class JTableWorkPanel<E> extends javax.swing.JPanel {

    final Log log = LogFactory.getLog();

    //保存所有与底层数据打交道的实体，serve as data-agent for table
    final TableModelWithAliasCol<E> model;
    /**
     * 编辑、保存、删除的行绑定gui界面，供给新增行、修改 selected row 、 删除 selected row 的编辑界面
     */
    final Map<String, I_TableRowGuiBinder<E>> detailPanels = new LinkedHashMap();
    /**
     * TableRowSelectionListener agent for model
     */
    final List<I_TableRowSelectionListener<E>> rowSelectionListeners = new ArrayList();
    /**
     * Same object as model, seen through its I_JTableDataHandler interface, so both references
     * reach the same rows.
     */
    final I_JTableDataHandler<E> dataHandler;

    /**
     * -1 means nothing is selected. The view row is passed straight to the model, which is correct
     * because sorting is turned off in initComponents.
     */
    public E getSelectedBean() {
        int row = masterTable.getSelectedRow();
        if (row == -1) {
            return null;
        }
        return model.getBeanByRow(row);
    }

    /**
     *
     * view Layout: A Top component always be taken, if top is edit panel so
     * that forms of master-detail appear
     *
     * ------TOP VIEW---------- | | | Table view or DetailPanel | |
     * |--------------------------|
     *
     */
    public static final int LAYOUT_BY_BORDER = 1;
    public static final int LAYOUT_BY_SPLIT = 2;
    /**
     * Read by addRowEditPanel to decide whether an edit panel goes into the split pane or straight
     * into this panel's BorderLayout.
     */
    private int layoutType = LAYOUT_BY_BORDER;
    /**
     * The table reads this on every isCellEditable call, so setCellEditable takes effect on the
     * next edit attempt.
     */
    boolean cellEditable;

    public JTableWorkPanel(TableModelWithAliasCol<E> model,
            boolean cellEditable,
            boolean autoLoadData) {
        this.model = model;
        assert model instanceof I_JTableDataHandler;
        this.dataHandler = model;
        this.cellEditable = cellEditable;

        assert model != null && dataHandler != null;

        // initComponents has to run first because wfinit configures masterTable and attaches the
        // selection listener to it.
        initComponents();
        wfinit(autoLoadData);
    }

    /**
     * Only setMainLayoutType with LAYOUT_BY_SPLIT creates this, so that call must come before a
     * split-mode addRowEditPanel.
     */
    JSplitPane splitPane;

    /**
     * removeAll also drops any edit panels already added, so call this before adding them. With
     * the split layout, tableWidth becomes the divider position in pixels: 400 keeps the table in
     * the first 400 pixels, and addRowEditPanel fills the other side later.
     */
    public void setMainLayoutType(int layoutType, int tableWidth) {
        this.layoutType = layoutType;
        removeAll();
        if (layoutType == LAYOUT_BY_SPLIT) {
            splitPane = new JSplitPane();
            splitPane.setDividerSize(3);
            //把tableWidth右边分出去
            splitPane.setDividerLocation(tableWidth);
            add(splitPane, BorderLayout.CENTER);
            splitPane.setLeftComponent(tableScrollPane);
        } else {
            add(tableScrollPane, BorderLayout.CENTER);
        }
        updateUI();
    }

    public void addRowSelectionListener(I_TableRowSelectionListener<E> lis) {
        rowSelectionListeners.add(lis);
    }

    /**
     * split layout 下 layoutConstraint 取 左、右、上、下 (East/West/North/South)，
     * 其他布局下作为 BorderLayout 约束直接添加
     *
     * @param rowEditPanel
     * @param layoutConstraint
     */
    public void addRowEditPanel(String id, I_TableRowGuiBinder<E> rowEditPanel, String layoutConstraint) {
        // The panel is registered in every case, so it takes part in auto-saving and rebinding
        // even when the split branch matches no constraint and the panel is never shown.
        detailPanels.put(id, rowEditPanel);
        assert rowEditPanel instanceof JComponent;

        // The constraint picks the split orientation and side: "East" keeps the table on the left
        // with the editor on the right, and "North" puts the editor above the table. Any other
        // string leaves the split pane as it is.
        if (layoutType == LAYOUT_BY_SPLIT) {
            //处理layoutConstraint
            if ("East".equals(layoutConstraint)) {
                splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                splitPane.setLeftComponent(tableScrollPane);
                splitPane.setRightComponent((JComponent) rowEditPanel);
            } else if ("West".equals(layoutConstraint)) {
                splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                splitPane.setRightComponent(tableScrollPane);
                splitPane.setLeftComponent((JComponent) rowEditPanel);
            } else if ("South".equals(layoutConstraint)) {
                splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
                splitPane.setTopComponent(tableScrollPane);
                splitPane.setBottomComponent((JComponent) rowEditPanel);
            } else if ("North".equals(layoutConstraint)) {
                splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
                splitPane.setBottomComponent(tableScrollPane);
                splitPane.setTopComponent((JComponent) rowEditPanel);
            }
        } else {
            // In border layout the constraint goes to BorderLayout unchanged, so it should be one
            // of its region names.
            add((JComponent) rowEditPanel, layoutConstraint);
        }
    }

    /**
     * Registers the binder without placing it anywhere; the caller adds it to a container.
     */
    public void addRowEditPanel(String id, I_TableRowGuiBinder<E> detailPanel) {
        detailPanels.put(id, detailPanel);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tableScrollPane = new JScrollPane();
        // In this anonymous JXTable, editability follows the cellEditable field, and
        // editingStopped is extended to push finished edits to the bean.
        masterTable = new JXTable() {
            @Override
            //如果cellEditable为false，则改写isCellEditable为false，最终cell不可改变
            public boolean isCellEditable(int row, int column) {
                return cellEditable;
            }

            @Override
            public void editingStopped(ChangeEvent e) {
                // super runs first so the edited value has reached the model before
                // onjt_editingStopped copies it into the bean.
                super.editingStopped(e);
                onjt_editingStopped(e);
            }

        };

        setLayout(new java.awt.BorderLayout());

        tableScrollPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableScrollPaneMouseClicked(evt);
            }
        });

        masterTable.setModel(model);
        // Sorting stays off so view rows equal model rows; every getBeanByRow call in this class
        // passes a table row straight through.
        masterTable.setSortable(false);
        masterTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                masterTableMouseClicked(evt);
            }
        });
        masterTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                masterTableKeyReleased(evt);
            }
        });
        tableScrollPane.setViewportView(masterTable);

        add(tableScrollPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Acts only when there are no edit panels and auto-update is on. When panels exist, edits
     * reach the bean through updateBean in showSelectedBean instead. The selected cell is taken to
     * be the one just edited.
     */
    private void onjt_editingStopped(ChangeEvent e) {
        //没有编辑区时，直接把表格单元格的修改更新到bean
        if (!detailPanels.isEmpty() || !model.isAutoUpdateRow()) {
            return;
        }
        int r = masterTable.getSelectedRow();
        int c = masterTable.getSelectedColumn();
        if (r != -1 && c != -1) {
            model.updateCellToBean(r, c);
        }

    }

    /**
     * 加上鼠标事件响应
     *
     * @param evt
     */
    private void tableScrollPaneMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tableScrollPaneMouseClicked
        // Appends at the end only on a left click, and only when the handler allows appending and
        // no edit panels are registered.
        if (dataHandler.isAppendEnable()
                && SwingUtilities.isLeftMouseButton(evt)) {

            //只有分页detailPanels为空时，才允许追加
            if (detailPanels.isEmpty()) {
                processInsertRow(model.getRowCount());
            }

        }
    }//GEN-LAST:event_tableScrollPaneMouseClicked

    private void masterTableKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_masterTableKeyReleased
        int k = evt.getKeyCode();
        // Down on the last row appends a row, Insert inserts one at the selected row, and Delete
        // removes the selected rows.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_DOWN:
                if (dataHandler.isAppendEnable()
                        && masterTable.getSelectedRow() == model.getRowCount() - 1) {
                    processInsertRow(model.getRowCount());
                }
                break;
            case KeyEvent.VK_INSERT:
                if (dataHandler.isAppendEnable()
                        && masterTable.getSelectedRow() != -1) {
                    processInsertRow(masterTable.getSelectedRow());
                }
                break;

            case KeyEvent.VK_DELETE:
                this.deleteProcessor();
                break;


        }

    }//GEN-LAST:event_masterTableKeyReleased

    private void masterTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_masterTableMouseClicked
        // A click below the last row gives -1 and is handled like a click on the empty scroll
        // pane.
        int row = masterTable.rowAtPoint(evt.getPoint());
        if (row == -1) {
            tableScrollPaneMouseClicked(evt);
        }
    }//GEN-LAST:event_masterTableMouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JXTable masterTable;
    private JScrollPane tableScrollPane;
    // End of variables declaration//GEN-END:variables

    private void deleteProcessor() {
        if (!dataHandler.isDeleteEnable()) {
            return;
        }

        int[] rows = masterTable.getSelectedRows();
        if (rows.length == 0) {
            return;
        }
        // Beans are collected before the selection is cleared. Clearing fires showSelectedBean
        // with row -1, which saves the edit panels to their old row and unbinds them.
        List<E> deleteTargets = new ArrayList();
        for (int row : rows) {
            E v = dataHandler.getBeanByRow(row);
            deleteTargets.add(v);
        }
        String msg = dataHandler.getDeleteWarnMessage(deleteTargets);
        // A null or empty warning deletes without asking; otherwise, declining the confirmation
        // cancels the delete.
        if (!Stringtool.isStringEmpty(msg)) {
            boolean b = Wftool.confirmDialog("警告", msg);
            if (!b) {
                return;
            }

        }

        masterTable.getSelectionModel().clearSelection();

        //可能此处要将数据更新到数据库，所以 接口才以beans的方式提供
        dataHandler.deleteBeans(deleteTargets);

        //删除后，焦点随意改变了，如果编辑面板还绑定删除的值，则会导致更新数据实体时出点小事故
        for (I_TableRowGuiBinder b : detailPanels.values()) {
            // Panels and listeners are reset to no row after the delete, so none of them keeps a
            // removed bean.
            b.rebind(-1, null);
        }

        //rowSelectionListeners 不会导致 事故 ，只要 jxtable 的焦点事件都会触发，这样对于删除、新增等动作都合适
        for (I_TableRowSelectionListener<E> b : rowSelectionListeners) {
            b.onRowSelect(-1, null);
        }

    }
    /**
     * Row last handled by showSelectedBean, -1 at start; the same row again skips saving. It is
     * not updated when saving fails, so the next selection event tries the save again.
     */
    int recentFocusRow = -1;

    /**
     * 保存上一焦点行的编辑区数据，再把焦点行数据绑定到编辑区并通知行选择监听器
     */
    public E showSelectedBean() {
        int row = masterTable.getSelectedRow();
        try {
            // Saving happens only when the focus row changed, and only when the handler has both
            // auto-update and save enabled.
            if (recentFocusRow == row) {
                //焦点行未变化，不保存
                dataHandler.getBeanByRow(row);
            } else if (dataHandler.isAutoUpdateRow() && dataHandler.isSaveEnable() && detailPanels != null) {
                //切换焦点时，保存编辑区数据到之前绑定的行
                for (I_TableRowGuiBinder<E> b : detailPanels.values()) {
                    if (!b.isSaveEnable()) {
                        continue;
                    }

                    // A null bean means the panel has nothing to save. Otherwise the bean is saved
                    // to the row the panel was bound to, not the new row. Example: after editing
                    // row 2, clicking row 5 saves the panel's bean to row 2 before row 5 is bound.
                    E e = b.updateBean();
                    if (e != null) {
                        dataHandler.saveBean(b.getBindingRow(), e);
                    }
                }
            }
        } catch (Throwable ex) {
            //保存出错时提示用户，保留编辑区当前绑定，不重新绑定
            JOptionPane.showMessageDialog(this, "保存失败: " + ex, "错误", JOptionPane.ERROR_MESSAGE);
            // Returning here skips rebinding and the finally below, so the editor keeps the
            // unsaved data and recentFocusRow keeps its old value.
            return null;
        }

        try {
            // With no selection, each panel that is still bound is unbound, then the listeners are
            // told that nothing is selected.
            if (row == -1) {
                for (I_TableRowGuiBinder b : detailPanels.values()) {
                    if (b.getBindingRow() == -1 && b.getBindingBean() == null) {
                        continue;
                    }
                    b.rebind(-1, null);
                }

                for (I_TableRowSelectionListener<E> b : rowSelectionListeners) {
                    b.onRowSelect(-1, null);
                }
                return null;
            }

            //rebind editor
            E v = dataHandler.getBeanByRow(row);
            for (I_TableRowGuiBinder b : detailPanels.values()) {
                //if rowBean is the same by memory test(not controller level)
                if (b.getBindingRow() == row && b.getBindingBean() == v) {
                    continue;
                }
                b.rebind(row, v);
                b.setPkFieldsEditable(false);
            }

            for (I_TableRowSelectionListener<E> b : rowSelectionListeners) {
                b.onRowSelect(row, v);
            }

            return v;
        } finally {
            // Recorded even if rebinding throws, so the next event for the same row does not save
            // again.
            recentFocusRow = row;
        }
    }

    private void wfinit(boolean autoLoadData) {
        Uitool.alternateRowHighlighter_onJXTable(masterTable);

        Uitool.setTableColumnWidths(masterTable, dataHandler.getColWidths());

        // Attached after setModel, so it watches the selection model of the table in use.
        TableSelectionListener listener = new TableSelectionListener();
        masterTable.getSelectionModel().addListSelectionListener(listener);

        if (autoLoadData) {
            boolean b = dataHandler.loadAllDatas();
            if (!b) {
                return;
            }

        }
    }

    /**
     * append row with default value and commit this case
     *
     * @param row
     */
    private void processInsertRow(int row) {
        E v = dataHandler.createDefaultBean();
        if (v == null) {
            return;
        }
        // A target at or past the end appends, and the index is clamped to the row count so the
        // selection below lands on the new last row: with 5 rows, row 7 becomes 5. A smaller index
        // inserts at that position, so Insert on selected row 1 puts the new bean at row 1.
        if (row >= model.getRowCount()) {
            if (row > model.getRowCount()) {
                row = model.getRowCount();
            }
            dataHandler.addRow(v);
        } else {
            dataHandler.insertRow(row, v);
        }

        // Selecting the new row fires showSelectedBean, which saves the previous panel data and
        // binds the new bean.
        masterTable.changeSelection(row, 0, false, false);

    }

    public JXTable getJtable() {
        return masterTable;
    }

    /**
     * Returns the same table as getJtable.
     */
    public JXTable getMasterTable() {
        return masterTable;
    }
    /**
     * When false, TableSelectionListener ignores selection changes, so no auto-save or rebinding
     * takes place.
     */
    private boolean selectionListenerEnable = true;

    public boolean isSelectionListenerEnable() {
        return selectionListenerEnable;
    }

    public void setSelectionListenerEnable(boolean selectionListenerEnable) {
        this.selectionListenerEnable = selectionListenerEnable;
    }

    public void createNewRow() {
        E e = model.createDefaultBean();
        if (e == null) {
            return;
        }
        model.addRow(e);
        int drow = model.getRowCount() - 1;

        Uitool.selectJTableRow(masterTable, drow);

        // Runs after the selection, so it overrides the setPkFieldsEditable(false) that a rebind
        // in showSelectedBean applies, and the key fields of the new row can be typed into.
        for (I_TableRowGuiBinder ep : detailPanels.values()) {
            ep.setPkFieldsEditable(true);
        }
    }

    /**
     * Always asks for confirmation, even with an empty warning, and deletes by row index through
     * deleteRows rather than through deleteBeans.
     */
    public void deleteSelectedRows() {
        List<E> list = getSelectedBeans();
        String s = model.getDeleteWarnMessage(list);
        boolean b = Wftool.confirmDialog("提示: 删除", s);
        if (b) {
            int[] rows = masterTable.getSelectedRows();
            // Cleared first, which fires the selection listener with no row while the rows still
            // exist.
            masterTable.clearSelection();
            model.deleteRows(rows);
        }
    }

    private List<E> getSelectedBeans() {
        List<E> list = new ArrayList();
        for (int row : masterTable.getSelectedRows()) {
            list.add(model.getBeanByRow(row));
        }
        return list;
    }

    /**
     * getSelectedRows is ascending, so the first entry is the top row, and if it is row 0 nothing
     * moves. Rows move top first: selection [2,3] moves 2 to 1, then 3 to 2, ending as [1,2].
     */
    public void selectedRowsUp() {
        int[] rows = masterTable.getSelectedRows();
        //如果有任意的选定行是 0，都会中断先动
        if (rows.length == 0 || rows[0] < 1) {
            return;
        }
        // The listener is off during the moves, so intermediate selection changes neither save nor
        // rebind. Panels are unbound up front, and rebindSelectedRow binds them to the new
        // selection afterwards.
        setSelectionListenerEnable(false);
        for (I_TableRowGuiBinder ep : detailPanels.values()) {
            ep.rebind(-1, null);
        }
        masterTable.clearSelection();
        for (int row : rows) {
            int destRow = row - 1;
            model.moveRow(row, destRow);
            masterTable.addRowSelectionInterval(destRow, destRow);
        }
        this.rebindSelectedRow();
        setSelectionListenerEnable(true);
    }

    /**
     * Binds every panel to the first selected row and locks its key fields; recentFocusRow is left
     * unchanged.
     */
    private void rebindSelectedRow() {
        int srow = masterTable.getSelectedRow();
        if (srow != -1) {
            for (I_TableRowGuiBinder ep : detailPanels.values()) {
                ep.rebind(srow, model.getBeanByRow(srow));
                ep.setPkFieldsEditable(false);
            }
        }
    }

    public void selectedRowsDown() {
        // ts orders the rows by IntegerComparatorDesc. maxRowNum ends as the last, and so largest,
        // index from the ascending getSelectedRows result.
        TreeSet<Integer> ts = new TreeSet(new IntegerComparatorDesc());
        int maxRowNum = -1;
        for (int row : masterTable.getSelectedRows()) {
            ts.add(row);
            maxRowNum = row;
        }
        // Stops when nothing is selected or the bottom selected row is already the last row.
        if (maxRowNum == -1 || maxRowNum >= model.getRowCount() - 1) {
            return;
        }
        setSelectionListenerEnable(false);
        for (I_TableRowGuiBinder ep : detailPanels.values()) {
            ep.rebind(-1, null);
        }
        masterTable.clearSelection();

        // Each row moves one place down and is reselected at its new index, in the order ts yields
        // them.
        for (int row : ts) {
            int destRow = row + 1;
            model.moveRow(row, destRow);
            masterTable.addRowSelectionInterval(destRow, destRow);
        }
        this.rebindSelectedRow();
        setSelectionListenerEnable(true);
    }

    public void setCellEditable(boolean b) {
        cellEditable = b;
    }

    /**
     * null puts the table back into the scroll pane; any other component takes its place there,
     * while the table and its model are kept.
     */
    public void switchMainViewToComp(JComponent comp) {
        if (comp == null) {
            tableScrollPane.setViewportView(masterTable);
        } else {
            tableScrollPane.setViewportView(comp);
        }
    }

    /**
     * sub component onRowSelect focus change processor
     */
    private class TableSelectionListener implements ListSelectionListener {

        public TableSelectionListener() {
        }

        public void valueChanged(ListSelectionEvent e) {
            if (!isSelectionListenerEnable()) {
                return;
            }
            // Only events from the table's own selection model lead to showSelectedBean.
            if (e.getSource() == masterTable.getSelectionModel()) {
                JTableWorkPanel.this.showSelectedBean();

            }
        }
    }
}
