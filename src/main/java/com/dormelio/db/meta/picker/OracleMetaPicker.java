/*
 * Reads Oracle table and column remarks from the ALL_TAB_COMMENTS and ALL_COL_COMMENTS dictionary
 * views, and supplies the Oracle DDL picker to the inherited meta-picking flow. fillTableRemarks
 * runs two queries in sequence. Both are keyed by the element's schema as owner and its name as
 * table name. The first sets the table comment from at most one row. The second walks the column
 * comments and attaches each one to the matching column the Meta_Table already holds.
 */
package com.dormelio.db.meta.picker;

import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.unit.Meta_AbstractTableElement;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.meta.dialect.ddl.I_DDL_Picker;
import com.dormelio.service.meta.dialect.ddl.OracleDdlPicker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Oracle元数据读取器: DDL through OracleDdlPicker, remarks from ALL_TAB_COMMENTS and
 * ALL_COL_COMMENTS (the Oracle driver reports no JDBC remarks by default).
 */
public class OracleMetaPicker extends GeneralMetaPicker {

	@Override
	protected I_DDL_Picker getDdlPicker() {
		return new OracleDdlPicker();
	}

	@Override
	protected void fillTableRemarks(Connection con, Meta_Table table) throws SQLException {
		Meta_AbstractTableElement e = table.getTableElement();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select comments from all_tab_comments where owner = ? and table_name = ?");
			stmt.setString(1, e.getSchema());
			stmt.setString(2, e.getName());
			rs = stmt.executeQuery();
			// Only the first row is used; when no row matches, the table comment is left as it
			// was.
			if (rs.next())
				table.setTableComment(rs.getString(1));
			// The first pair is closed before the variables are reused, so the finally block only
			// has to release the second query's result set and statement.
			Dbtool.closeResultSet(rs);
			Dbtool.closeStatement(stmt);

			stmt = con.prepareStatement(
					"select column_name, comments from all_col_comments where owner = ? and table_name = ?");
			stmt.setString(1, e.getSchema());
			stmt.setString(2, e.getName());
			rs = stmt.executeQuery();
			while (rs.next()) {
				I_WfColumn col = table.getColumn(rs.getString(1));
				// Comments for column names the table does not hold are skipped; matching depends
				// on how getColumn compares the names the view returns.
				if (col != null)
					col.setColComment(Toolfunc.toStringX(rs.getString(2)));
			}
		} finally {
			Dbtool.closeResultSet(rs);
			Dbtool.closeStatement(stmt);
		}
	}
}
