/*
 * Fetches table DDL from an Oracle database through the DBMS_METADATA.GET_DDL function, and every
 * other object type yields an empty string. Failures are reported through errinfo and the log
 * rather than thrown. An empty result alone therefore does not tell "no DDL" apart from an error.
 */
package com.dormelio.service.meta.dialect.ddl;

import com.dormelio.db.DbConst;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleDdlPicker implements I_DDL_Picker{
    public static Log log = LogFactory.getLog();
    public String getDDL ( Connection connection, String schema, String catalog, String dbObjType, String dbObjName, StringBuffer errinfo ) {
        assert connection!=null;
        // Cleared up front, so after the call errinfo holds only this call's error text.
        errinfo.setLength(0);
        String ddl="";
        DbConst.DbObjType t = DbConst.getDbObjType(dbObjType);
        switch (t) {
            case Table: return getOracleDDL(connection, "TABLE", schema, catalog, dbObjName, errinfo);
            default:
                return ddl;
        }
    }
    public String getOracleDDL ( Connection connection, String dbObjType,  String schema, String catalog, String dbObjName, StringBuffer errinfo ) {
        PreparedStatement stmt=null;
        ResultSet rst=null;
        try {
            String sql = "select dbms_metadata.get_ddl(?,?,?) from dual";
            stmt=connection.prepareStatement(sql);
            stmt.setString(1, dbObjType);
            stmt.setString(2, dbObjName);
            // GET_DDL takes object type, name and then schema, so the binding order differs from
            // this method's parameter order.
            stmt.setString(3, schema);
            rst=stmt.executeQuery();
            // No row gives an empty string without writing anything to errinfo.
            if(!rst.next()) return "";
            return rst.getString(1);
        } catch (SQLException ex) {
            errinfo.append(ex.toString()).append("\n");
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            return "";
        }
        finally {
            // The result set and then the statement are closed on every path, and the connection
            // stays open for the caller.
            Dbtool.closeResultSet(rst);
            Dbtool.closeStatement(stmt);
        }
    }

}
