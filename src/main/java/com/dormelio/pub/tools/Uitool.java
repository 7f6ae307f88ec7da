/*
 * Swing helpers for JXTable, JTree and JTable. Readers go from the selected view row through
 * getModelValue, which converts it to a model row, and pass the cell to Numtool for int results.
 * selectJTableRow runs the other way, from model row to view row. Column widths and row filling
 * act on the models directly.
 */
package com.dormelio.pub.tools;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;

/**
 * Swing 界面工具. Row arguments and results are model rows; columns are model columns.
 */
public class Uitool {

	/**
	 * 隔行色彩交替.
	 */
	public static void alternateRowHighlighter_onJXTable(JXTable table) {
		// Adds a striping highlighter each call, so calling twice stacks two.
		table.addHighlighter(HighlighterFactory.createAlternateStriping());
	}

	/**
	 * Expands every node, including nodes that become visible while expanding.
	 */
	public static void expandAllJTreeNode(JTree tree) {
		// getRowCount is read on every pass, so rows added by an expansion are visited too and
		// nested children open in one sweep.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	/**
	 * Writes rd[i] into column i of the row, for the columns both have.
	 */
	public static void fillTableRow(DefaultTableModel tm, int row, Object[] rd) {
		if (rd == null) {
			return;
		}
		// Values beyond the model's columns are ignored, and columns past rd.length keep their
		// values.
		int n = Math.min(rd.length, tm.getColumnCount());
		for (int i = 0; i < n; i++) {
			tm.setValueAt(rd[i], row, i);
		}
	}

	/**
	 * The table's model when it is a DefaultTableModel, else null.
	 */
	public static DefaultTableModel getDefaultTableModel_onPossible(JTable table) {
		TableModel tm = table.getModel();
		return tm instanceof DefaultTableModel ? (DefaultTableModel) tm : null;
	}

	private static Object getModelValue(JTable table, int viewRow, int col) {
		// The view row is converted so a sorted or filtered table reads the right record; col is
		// passed unconverted, as a model column.
		return table.getModel().getValueAt(table.convertRowIndexToModel(viewRow), col);
	}

	/**
	 * Value of the column on the (first) selected row as int; any Number or numeric text is
	 * converted. def when nothing is selected or the value is no number.
	 */
	public static int getIntValueOnSelectedRow(JTable table, int col, int def) {
		// The first selected view row, -1 when none.
		int row = table.getSelectedRow();
		if (row < 0) {
			return def;
		}
		return Numtool.parseInt(getModelValue(table, row, col), def);
	}

	/**
	 * One int per selected row, converted as in getIntValueOnSelectedRow; length 0 when nothing is
	 * selected.
	 */
	public static int[] getIntValuesOnSelectedRow(JTable table, int col, int def) {
		int[] rows = table.getSelectedRows();
		// rows are view rows; each is converted in getModelValue, and vals keeps their order.
		int[] vals = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			vals[i] = Numtool.parseInt(getModelValue(table, rows[i], col), def);
		}
		return vals;
	}

	/**
	 * Value of the column on the (first) selected row as text; null when nothing is selected or
	 * the cell is null.
	 */
	public static String getStringValueOnSelectedRow(JTable table, int col) {
		int row = table.getSelectedRow();
		if (row < 0) {
			return null;
		}
		Object o = getModelValue(table, row, col);
		return o == null ? null : o.toString();
	}

	/**
	 * Selects the given model row alone and scrolls it into view.
	 */
	public static void selectJTableRow(JTable table, int row) {
		// Bounds are checked against the model before converting to a view row.
		if (row < 0 || row >= table.getModel().getRowCount()) {
			return;
		}
		int viewRow = table.convertRowIndexToView(row);
		// -1 when a filter hides the row; then the selection is left as it was.
		if (viewRow < 0) {
			return;
		}
		table.setRowSelectionInterval(viewRow, viewRow);
		// Column 0's cell rectangle, spacing included, gives the vertical position to scroll to.
		table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
	}

	/**
	 * Preferred widths of the first columns, in order; width 0 hides the column.
	 */
	public static void setTableColumnWidths(JTable table, int[] widths) {
		if (widths == null) {
			return;
		}
		TableColumnModel cm = table.getColumnModel();
		int n = Math.min(widths.length, cm.getColumnCount());
		for (int i = 0; i < n; i++) {
			TableColumn c = cm.getColumn(i);
			if (widths[i] == 0) {
				// Min goes to 0 first because max can't go below min, and the preferred width is
				// clamped between the two.
				c.setMinWidth(0);
				c.setMaxWidth(0);
				c.setPreferredWidth(0);
			} else {
				// Only the preferred width changes, still clamped by the column's min and max, so
				// a column hidden earlier stays at width 0.
				c.setPreferredWidth(widths[i]);
			}
		}
	}
}
