/*
 * Contract for fetching a database object's DDL text through a JDBC connection, with errors
 * written to errinfo.
 */
package com.dormelio.service.meta.dialect.ddl;

import java.sql.Connection;

public interface I_DDL_Picker {
    public String getDDL ( Connection connection, String schema, String catalog, String dbObjType, String dbObjName, StringBuffer errinfo );

}
