/*
 * Declares one serializable source of JDBC connections, obtained through getConnection.
 */
package com.dormelio.db.meta;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

public interface I_WfDatabase extends Serializable {
    /**
     * 获取数据连接
     *
     * @return Connection
     * @throws SQLException
     */
    Connection getConnection() throws SQLException;
}
