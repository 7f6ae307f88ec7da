/*
 * Binds named variables to column indexes of a JTable's model, keeping a name-to-column map and a
 * sorted column-to-name map in step. Subclasses supply getVarValue and setVarValue.
 * updateAllValues copies the cells of one row into the variables by setting workingRowNo for the
 * loop and resetting it to -1. getVarsArray lays the variable values out by column. Reads and
 * writes clear the shared errInfo buffer first, and the public update methods log and return false
 * for unbound names or columns.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class RowBinder {
    public static Log log = LogFactory.getLog();
    final Map<String/*var name*/, Integer/*column index*/> bindList = new HashMap<String, Integer>();
    /**
     * Sorted by column, so getVarsArray can find the highest bound column with lastKey.
     */
    final TreeMap<Integer, String> bindList_2 = new TreeMap<Integer, String>();

    StringBuffer errInfo = new StringBuffer();

    final JTable jtable;
    final TableModel tableModel;

    /**
     * -1 outside updateAllComponents and updateAllValues; updateVar needs it to name a valid row.
     */
    int workingRowNo = -1;


    public RowBinder(JTable jtable) {
        this.jtable = jtable;
        this.tableModel = jtable.getModel();
    }

    public void bindVar2Row(String varName, int col) {
        bindList.put(varName, col);
        bindList_2.put(col, varName);
    }

    public void unbindVar(String varName) {
        try {
            // An unknown name makes remove return null, and unboxing it throws, which the catch
            // turns into a no-op.
            int col = bindList.remove(varName);
            bindList_2.remove(col);
        } catch (Exception ex) {
        }
    }

    public Object[] getVarsArray() {
        errInfo.setLength(0);
        List ar = new ArrayList();
        if (bindList_2.size() == 0)
            return ar.toArray();
        // The array is sized to the highest bound column plus one, and unbound slots stay null:
        // with columns 0 and 3 bound, the result has four slots and slots 1 and 2 are null.
        for (int i = 0; i <= bindList_2.lastKey(); i++) {
            ar.add(null);
        }
        for (Map.Entry<Integer, String> entry : bindList_2.entrySet()) {
            Object val = getVarValue(entry.getValue(), errInfo);
            ar.set(entry.getKey(), val);
        }
        return ar.toArray();
    }

    protected abstract Object getVarValue(String varName, StringBuffer errInfo);

    protected boolean updateComponent(String varName, int col) {
        errInfo.setLength(0);
        assert varName != null;
        Object val = getVarValue(varName, errInfo);
        if (val == null) {
            log.warn("var %s not found. updateComponent with 'null'.", varName);
            val = "null";
        }
        return true;
    }

    protected boolean updateVar(String varName, int col) {
        errInfo.setLength(0);
        assert varName != null;
        assert workingRowNo >= 0 && workingRowNo < tableModel.getRowCount();
        assert col >= 0 && col < tableModel.getColumnCount();

        // workingRowNo and col are model indexes, not view ones, since the cell is read from the
        // TableModel.
        Object value = tableModel.getValueAt(workingRowNo, col);

        errInfo.setLength(0);
        setVarValue(varName, value, errInfo);
        return true;
    }

    protected abstract boolean setVarValue(String varName, Object value, StringBuffer errInfo);

    public boolean updateComponent(String varName) {
        try {
            // An unbound name gives null, and unboxing it throws; the catch also covers any
            // failure inside the two-argument call.
            int col = bindList.get(varName);
            return updateComponent(varName, col);
        } catch (Exception ex) {
            log.error("binded component not found on var %s. updateComponent failed.", varName);
            return false;
        }
    }

    public boolean updateVar(String varName) {
        try {
            int col = bindList.get(varName);
            return updateVar(varName, col);
        } catch (Exception ex) {
            log.error("binded component not found on var %s. updateVar failed.", varName);
            return false;
        }
    }

    public boolean updateComponent(int col) {
        String varName = bindList_2.get(col);
        if (varName == null) {
            log.error("binded var not found on col %s. updateComponent failed.", col);
            return false;
        }
        return updateComponent(varName, col);
    }

    public boolean updateVar(int col) {
        String varName = bindList_2.get(col);
        if (varName == null) {
            log.error("binded var not found on col %s. updateVar failed.", col);
            return false;
        }

        return updateVar(varName, col);
    }

    public void updateAllComponents(int workingRowNo) {
        this.workingRowNo = workingRowNo;
        for (Map.Entry<String, Integer> me : bindList.entrySet()) {
            updateComponent(me.getKey(), me.getValue());
        }
        this.workingRowNo = -1;
    }

    public void updateAllValues(int workingRowNo) {
        this.workingRowNo = workingRowNo;
        // Variables are written in HashMap order, not column order, so setVarValue must not rely
        // on one variable being set before another.
        for (Map.Entry<String, Integer> me : bindList.entrySet()) {
            updateVar(me.getKey(), me.getValue());
        }
        this.workingRowNo = -1;
    }
}
