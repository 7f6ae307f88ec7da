/*
 * Lets a user browse and edit DemoJtableItemReg records in a Swing table, with a form below that
 * is bound to the selected row. wfinit loads the code list into demoCodeBox, and loads every
 * record, ordered by dispSerial, into both tableModel and dataMaps. dataMaps is keyed by demoId,
 * which column 0 also holds, so any row can be mapped back to its object. Button and table
 * handlers change those shared objects, write them through a Hibernate session via updateData or
 * an inline transaction, and then redraw the matching rows. activateOneRow rebuilds binder for the
 * selected row, and saveButton writes the form back through it, so a row must be activated before
 * saving.
 */
package com.dormelio.demo.gui;

import com.dormelio.demo.po.DemoCode;
import com.dormelio.demo.po.DemoJtableItemReg;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.WfComboBox;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * jtable demo
 * 
 */
@SuppressWarnings("serial")
public class DemoJTablePane extends VisualDemoJTablePane {
    /**
     * logging support
     */
    static Log log = LogFactory.getLog();

    /**
     * error info for report
     */
    final StringBuffer errInfo = new StringBuffer();

    /**
     * session management interface
     */
    static final WfSessionManager wfSessionManager = Htool.getBcaSessionManager(new StringBuffer());

    /**
     * contain frame/dialog
     */
    final I_WfPaneContainer container;

    /**
     * highest display serial in use, next new item gets the one after it
     */
    int dispSerialPointer = 0;

    /**
     * bind combo box with code pojo
     */
    WfComboBox demoCodeBox = new WfComboBox<>();

    /**
     * map items set
     */
    Map<String, DemoJtableItemReg> dataMaps = new HashMap<String, DemoJtableItemReg>();

    /**
     * bind to selected data in tables
     */
    CompObjBinder<DemoJtableItemReg> binder;

    /**
     * @param container
     */
    public DemoJTablePane(I_WfPaneContainer container) {
        // The container is kept only so exitButton can close it; the assert below runs only when
        // assertions are enabled.
        this.container = container;
        assert container != null;

        vsplit.setDividerLocation(200);

        // Loading runs from the constructor, so building the pane opens a session; the false
        // result for a missing session or a failed query is not checked here.
        wfinit();
    }

    /**
     * manual init GUI and load table data
     * 
     * @return true if the data was loaded
     */
    public boolean wfinit() {
        // Each tool button gets its icon file and a display label; the fourth argument is empty
        // for all seven buttons.
        Wftool.setToolButtonIcon(upButton, "up.gif", "上移", "");
        Wftool.setToolButtonIcon(deleteButton, "delete.gif", "删除", "");
        Wftool.setToolButtonIcon(saveButton, "save.gif", "保存", "");
        Wftool.setToolButtonIcon(newButton, "new.gif", "新建", "");
        Wftool.setToolButtonIcon(downButton, "down.gif", "下移", "");
        Wftool.setToolButtonIcon(renameButton, "rename.gif", "重命名", "");
        Wftool.setToolButtonIcon(exitButton, "exit.gif", "退出", "");
        // demoCodeBox is created in this class rather than in the visual base class, so it is
        // given fixed bounds and added to workPane here.
        demoCodeBox.setBounds(new Rectangle(132, 52, 200, 20));
        workPane.add(demoCodeBox, null);

        // load data
        tableModel.setRowCount(0);
        // The table is already cleared at this point; if no session is available, it stays empty
        // and false is returned.
        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return false;
        }

        try {
            // load code table (for combo box)
            String hql = String.format("from %s t order by t.dispSerial", DemoCode.class.getName());
            Query qry = session.createQuery(hql);
            List<DemoCode> codeMaps = qry.list();
            for (DemoCode d : codeMaps) {
                demoCodeBox.addValueMap(d.getDemoCode(), d.getDemoTextOnCode());
            }

            hql = String.format("from %s t order by t.dispSerial", DemoJtableItemReg.class.getName());
            qry = session.createQuery(hql);
            List<DemoJtableItemReg> datas = qry.list();
            // The session is closed as soon as both lists are read; the objects are used detached
            // from here on, and each later write opens its own session.
            Htool.closeSession(session, errInfo);

            // Rows are added in dispSerial order, so row index matches display order, which the up
            // and down handlers rely on when they swap serials of neighbouring rows.
            for (DemoJtableItemReg d : datas) {
                dataMaps.put(d.getDemoId(), d);
                Object[] rowdata = { d.getDemoId(), d.getDemoTxtName(), d.getDemoCode(), d.isBooleanData() };
                // dispSerialPointer ends as the largest loaded serial: serials 1, 3 and 7 leave it
                // at 7, so the next new item gets 8.
                tableModel.addRow(rowdata);

                // cache max serial No.
                dispSerialPointer = Math.max(dispSerialPointer, d.getDispSerial());
            }
            return true;
        } catch (Exception ex) {
            // errInfo is only ever appended to in this class, so later error dialogs also show
            // earlier messages.
            errInfo.append(String.format("query DemoJtableItemReg  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="override button callbacks">
    @Override
    public void upButton_actionPerformed(ActionEvent e) {
        // getSelectedRows lists indexes in ascending order, so row 0 can only be the first entry,
        // and the return happens before any serial is changed.
        int rows[] = jtable.getSelectedRows();
        // col 0:demoId
        // swap dispSerial of the current row and current row - 1
        Map<String, DemoJtableItemReg> updateBuffer = new HashMap<String, DemoJtableItemReg>();
        int[] resultSelectionRows = new int[rows.length];
        // Walking top to bottom lets a block move up together: with rows 2 and 3 selected, row 2
        // swaps with 1, then row 3 swaps with the unselected item now at 2, so the selection ends
        // on 1 and 2.
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i]; // row id
            if (row == 0) {
                return;
            }

            DemoJtableItemReg data = dataMaps.get(tableModel.getValueAt(row, 0)); // demoId
            assert data != null;
            int swapSerial = data.getDispSerial(); // current serial pos

            DemoJtableItemReg remoteData = dataMaps.get(tableModel.getValueAt(row - 1, 0));
            assert remoteData != null;
            // Only the dispSerial values are exchanged; both rows are then rewritten from their
            // objects so the table shows the new order.
            data.setDispSerial(remoteData.getDispSerial());
            remoteData.setDispSerial(swapSerial);
            // set & select [row - 1]
            setRowData(row - 1, data);
            setRowData(row, remoteData);
            // Keying by demoId means an item touched by two swaps is written once, with its final
            // serial.
            updateBuffer.put(data.getDemoId(), data);
            updateBuffer.put(remoteData.getDemoId(), remoteData);
            resultSelectionRows[i] = row - 1;
        }

        // batch commit
        for (DemoJtableItemReg d : updateBuffer.values()) {
            // Each item goes through the single-object updateData, so each write is its own
            // transaction.
            updateData(d, Const.DataAction.Update);
        }

        // update selection row/rows
        jtable.clearSelection();
        // With toggle true and extend false, each row is added to the cleared selection instead of
        // replacing it.
        for (int row : resultSelectionRows) {
            jtable.changeSelection(row, 0, true, false);
        }
        // The form is rebound to the first selected row, which after a multi-row move is the
        // topmost one.
        activateOneRow();
    }

    /**
     * set updated data to a table row
     * 
     * @param row
     *            table row index
     * @param data
     */
    void setRowData(int row, DemoJtableItemReg data) {
        // Writes the four visible columns in the same order the load code uses: demoId,
        // demoTxtName, demoCode, booleanData.
        assert row >= 0 && row < tableModel.getRowCount();

        tableModel.setValueAt(data.getDemoId(), row, 0);
        tableModel.setValueAt(data.getDemoTxtName(), row, 1);
        tableModel.setValueAt(data.getDemoCode(), row, 2);
        tableModel.setValueAt(data.isBooleanData(), row, 3);
    }

    @Override
    public void newButton_actionPerformed(ActionEvent e) {
        String s = javax.swing.JOptionPane.showInputDialog(this, "请输入项目ID", "输入", JOptionPane.QUESTION_MESSAGE);
        // Input that Stringtool.isStringEmpty treats as empty ends the loop without adding
        // anything; a duplicate id prompts again.
        while (!Stringtool.isStringEmpty(s, false)) {
            if (!dataMaps.containsKey(s)) {
                // ++dispSerialPointer raises the pointer before use, so with a highest serial of 7
                // the new item gets 8 and sorts last.
                DemoJtableItemReg d = new DemoJtableItemReg(1, s, "CODE", s, false, ++dispSerialPointer, "");
                dataMaps.put(d.getDemoId(), d);
                Object[] rowdata = { d.getDemoId(), d.getDemoTxtName(), d.getDemoCode(), d.isBooleanData() };
                tableModel.addRow(rowdata);

                // db
                updateData(d, Const.DataAction.Insert);
                return;
            }

            s = javax.swing.JOptionPane.showInputDialog(this, "项目" + s + "已经存在。请重新输入项目ID", "输入", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * 
     * @param demoPojo
     * @param dataAction
     * @return
     */
    private boolean updateData(DemoJtableItemReg demoPojo, Const.DataAction dataAction) {
        // A fresh session is opened on each call; if none is available, nothing is written and
        // false is returned.
        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return false;
        }

        Transaction tx = null;
        try {
            tx = session.beginTransaction();

            switch (dataAction) {
                case Insert: {
                    session.save(demoPojo);
                    break;
                }
                case Update: {
                    session.update(demoPojo);
                    break;
                }
                case Delete: {
                    // Delete runs an HQL bulk delete by demoId instead of deleting the object
                    // through the session, so only the key of demoPojo is used.
                    String hql = String.format("delete from %s t where t.demoId = :demoId", DemoJtableItemReg.class.getName());
                    session.createQuery(hql).setParameter("demoId", demoPojo.getDemoId()).executeUpdate();
                    break;
                }
                default:
                    break;
            }

            // If beginTransaction itself throws, tx is still null when the catch hands it to
            // closeSessionWithRollback.
            Htool.closeSessionWithCommit(tx, session, errInfo);
            if (SGlobal.debugLogEnable) {
                log.debug("%s DemoJtableItemReg  ok: %s.", dataAction, demoPojo.getDemoId());
            }
            return true;

        } catch (Exception ex) {
            errInfo.append(String.format("%s DemoJtableItemReg failed(%s). %s : %s.", dataAction, demoPojo.getDemoId(), ex.getClass().getName(), ex.toString()));
            Htool.closeSessionWithRollback(tx, session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
    }

    /**
     * batch submit / update
     * 
     * @param demoPojo
     * @param dataAction
     * @return
     */
    private boolean updateData(List<DemoJtableItemReg> demoPojo, Const.DataAction dataAction) {
        // Unlike the single-object version, every item shares one transaction, so a failure on any
        // item rolls back the whole list.
        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return false;
        }

        StringBuilder sb = new StringBuilder();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();

            for (DemoJtableItemReg data : demoPojo) {
                // sb gathers the ids handled so far, up to and including a failing one, for the
                // error message.
                sb.append(data.getDemoId()).append(" ");

                switch (dataAction) {
                    case Insert: {
                        session.save(data);
                        break;
                    }
                    case Update: {
                        session.update(data);
                        break;
                    }
                    case Delete: {
                        String hql = String.format("delete from %s t where t.demoId = :demoId", DemoJtableItemReg.class.getName());
                        session.createQuery(hql).setParameter("demoId", data.getDemoId()).executeUpdate();
                        break;
                    }
                    default:
                        break;
                }
            }

            Htool.closeSessionWithCommit(tx, session, errInfo);
            return true;

        } catch (Exception ex) {
            errInfo.append(String.format("%s DemoJtableItemReg failed(%s). %s : %s.", dataAction, sb.toString(), ex.getClass().getName(), ex.toString()));
            Htool.closeSessionWithRollback(tx, session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
    }

    /**
     * get selected data object
     * 
     * @return
     */
    DemoJtableItemReg getSelectedData() {
        // getSelectedRow gives the lowest selected index, or -1 with no selection, so callers get
        // null in that case.
        int row = jtable.getSelectedRow();
        if (row < 0) {
            return null;
        }

        // Column 0 holds demoId as a String, the key of dataMaps; this method reads through the
        // JTable view, while most handlers read tableModel.
        String key = (String) jtable.getValueAt(row, 0);
        return dataMaps.get(key);
    }

    /**
     * render selection row
     */
    void activateOneRow() {
        DemoJtableItemReg data = getSelectedData();
        assert data != null;

        // A new binder replaces the previous one on each activation, so saveButton works on the
        // row that was activated last.
        binder = new CompObjBinder<DemoJtableItemReg>(data);
        // The strings are property names of DemoJtableItemReg, each paired with its form widget;
        // loadAll then fills the widgets from the object.
        binder.bind("demoId", demoIdField);
        binder.bind("demoCode", demoCodeBox);
        binder.bind("demoTxtName", demoTxtNameField);
        binder.bind("booleanData", booleanDataCheck);
        binder.bind("dispSerial", dispSerialField);
        binder.bind("helpInfo", helpInfoText);
        binder.loadAll();
    }

    @Override
    public void saveButton_actionPerformed(ActionEvent e) {
        // saveAll copies the widget contents into the bound object before it is written; with no
        // binder yet, the dialog below reports that no row is selected.
        if (binder != null) {
            binder.saveAll();
        }
        DemoJtableItemReg data = binder == null ? null : binder.getBindedObj();
        if (data == null) {
            JOptionPane.showMessageDialog(this, "未选中任何行。保存失败。", "错误信息", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // On success, the object is stored under its current demoId and the selected row is
        // redrawn from it, so edits show in the table.
        if (updateData(data, Const.DataAction.Update)) {
            // update key map
            dataMaps.put(data.getDemoId(), data);
            refreshJTableSelectionRow(data);
            JOptionPane.showMessageDialog(this, "保存完毕", "信息", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, "保存失败。信息：\n" + errInfo.toString(), "信息", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        int[] rows = jtable.getSelectedRows();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "未选中任何行。删除失败。", "错误信息", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The prompt joins the keys with " & ": keys A and B first give "项目 A & B & ", and cutting
        // the last three characters leaves "项目 A & B".
        StringBuilder destKeys = new StringBuilder("项目 ");
        List<DemoJtableItemReg> datas = new ArrayList<DemoJtableItemReg>();

        for (int row : rows) {
            String key = (String) tableModel.getValueAt(row, 0);
            destKeys.append(key).append(" & ");
            // Objects are looked up by the column 0 key, so each list entry is the object that row
            // shows.
            datas.add(dataMaps.get(key));
        }
        if (rows.length > 0) {
            destKeys.setLength(destKeys.length() - 3);
        }
        destKeys.append(" 将被删除。确认吗？");

        int i = JOptionPane.showConfirmDialog(this, destKeys.toString(), "小心", JOptionPane.YES_NO_OPTION);
        if (i != JOptionPane.YES_OPTION) {
            return;
        }

        // All selected items are deleted in one transaction; the map and table change only after
        // it succeeds, and a failure leaves both as they were.
        if (updateData(datas, Const.DataAction.Delete)) {
            // update key map
            for (DemoJtableItemReg data : datas) {
                dataMaps.remove(data.getDemoId());
            }

            // remove from the bottom so earlier row indexes stay valid
            for (i = rows.length - 1; i >= 0; i--) {
                int row = rows[i];
                tableModel.removeRow(row);
            }

            JOptionPane.showMessageDialog(this, "删除完毕", "信息", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, "删除失败。信息：\n" + errInfo.toString(), "信息", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public void downButton_actionPerformed(ActionEvent e) {
        int rows[] = jtable.getSelectedRows();
        // Nothing moves if the selection is empty or includes the last row, which has nothing
        // below it; in ascending order, the last entry is the lowest row.
        if (rows.length == 0 || rows[rows.length - 1] == jtable.getRowCount() - 1) {
            return;
        }

        // col 0:demoId
        // swap dispSerial of the current row and current row + 1
        Map<String, DemoJtableItemReg> updateBuffer = new HashMap<String, DemoJtableItemReg>();
        int[] resultSelectionRows = new int[rows.length];
        // Walking bottom to top mirrors the up handler: with rows 2 and 3 selected, row 3 swaps
        // with 4 first, then row 2 swaps with 3, so both end one row lower.
        for (int i = rows.length - 1; i >= 0; i--) {
            int row = rows[i]; // row id

            DemoJtableItemReg data = dataMaps.get(tableModel.getValueAt(row, 0)); // demoId
            assert data != null;
            int swapSerial = data.getDispSerial(); // current serial pos

            DemoJtableItemReg remoteData = dataMaps.get(tableModel.getValueAt(row + 1, 0));
            assert remoteData != null;
            data.setDispSerial(remoteData.getDispSerial());
            remoteData.setDispSerial(swapSerial);
            // set & select [row + 1]
            setRowData(row + 1, data);
            setRowData(row, remoteData);
            updateBuffer.put(data.getDemoId(), data);
            updateBuffer.put(remoteData.getDemoId(), remoteData);
            resultSelectionRows[i] = row + 1; // moved row stays selected
        }

        // batch commit
        for (DemoJtableItemReg d : updateBuffer.values()) {
            updateData(d, Const.DataAction.Update);
        }

        // update selection row/rows
        jtable.clearSelection();
        for (int row : resultSelectionRows) {
            jtable.changeSelection(row, 0, true, false);
        }
        activateOneRow();
    }

    @Override
    public void renameButton_actionPerformed(ActionEvent e) {
        DemoJtableItemReg data = getSelectedData();
        if (data == null) {
            JOptionPane.showMessageDialog(this, "未选中任何行。重命名失败。", "错误信息", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The dialog starts with the current id filled in; empty input ends the loop and leaves
        // the item unchanged.
        String newName = javax.swing.JOptionPane.showInputDialog(this, "请输入新ID:", data.getDemoId());
        while (!Stringtool.isStringEmpty(newName, false)) {
            // A name already used as a key prompts again, and that includes re-entering the item's
            // own current id.
            if (!dataMaps.containsKey(newName)) {
                Session session = wfSessionManager.getSession(null);
                if (session == null) {
                    return;
                }

                Transaction tx = null;
                String oldID = data.getDemoId();
                try {
                    tx = session.beginTransaction();
                    // the id is the key, so delete the old record and save it again under the new id
                    String hql = String.format("delete from %s t where t.demoId = :demoId", DemoJtableItemReg.class.getName());
                    session.createQuery(hql).setParameter("demoId", data.getDemoId()).executeUpdate();

                    // The id is changed on the shared object so the saved record carries it; the
                    // catch sets it back to oldID so the row, the map key and the object still
                    // agree.
                    data.setDemoId(newName);
                    session.save(data);
                    Htool.closeSessionWithCommit(tx, session, errInfo);
                    if (SGlobal.debugLogEnable) {
                        log.debug("rename DemoJtableItemReg  ok: %s.", data.getDemoId());
                    }

                    // update selected JTable row
                    refreshJTableSelectionRow(data);
                    JOptionPane.showMessageDialog(this, "重命名成功", "信息", JOptionPane.INFORMATION_MESSAGE);
                    // replace the old key, getSelectedData and binder look data up in dataMaps
                    dataMaps.remove(oldID);
                    dataMaps.put(data.getDemoId(), data);
                    // activateOneRow reads the id from the selected row, which was already redrawn
                    // with the new id, and finds the object only because the map was rekeyed just
                    // above.
                    activateOneRow();
                    return;
                } catch (Exception ex) {
                    errInfo.append(String.format("rename DemoJtableItemReg failed(%s). %s : %s.", data.getDemoId(), ex.getClass().getName(), ex.toString()));
                    data.setDemoId(oldID);
                    Htool.closeSessionWithRollback(tx, session, errInfo);
                    log.error(errInfo.toString());
                    JOptionPane.showMessageDialog(this, "重命名失败。信息：\n" + errInfo.toString(), "信息", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }

            newName = javax.swing.JOptionPane.showInputDialog(this, "项目" + newName + "已经存在。请重新输入新ID", "输入", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * update selected JTable row
     * 
     * @param data
     */
    private void refreshJTableSelectionRow(DemoJtableItemReg data) {
        // Writes the same columns as setRowData, but to whichever row is selected now; with no
        // selection, the table is left as it is.
        int row = jtable.getSelectedRow();
        if (row < 0) {
            return;
        }

        tableModel.setValueAt(data.getDemoId(), row, 0);
        tableModel.setValueAt(data.getDemoTxtName(), row, 1);
        tableModel.setValueAt(data.getDemoCode(), row, 2);
        tableModel.setValueAt(data.isBooleanData(), row, 3);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="override jtable callbacks">
    @Override
    public void jtable_mouseClicked(MouseEvent e) {
        // Only the left button rebinds the form; other buttons have no effect.
        switch (e.getButton()) { // e.getButton() :1/2/3
            case MouseEvent.BUTTON1:
                activateOneRow();
                break;
            default:
                break;
        }
    }

    @Override
    public void jtable_keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                activateOneRow(); // selection row changed by up / down keys
                break;
            case KeyEvent.VK_DELETE:
                // The delete handler never reads its event argument, so passing null is enough.
                deleteButton_actionPerformed(null);
                break;
            default:
                break;
        }
    }
    // </editor-fold>

    @Override
    public void exitButton_actionPerformed(ActionEvent e) {
        // The pane closes only after a Yes answer; container.close decides what closing means for
        // the frame or dialog.
        int i = JOptionPane.showConfirmDialog(this, "真的退出吗？", "确认", JOptionPane.YES_NO_OPTION);
        if (i != JOptionPane.YES_OPTION) {
            return;
        }
        assert container != null;
        container.close();
    }
}
