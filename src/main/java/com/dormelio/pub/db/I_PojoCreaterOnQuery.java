/*
 * Callback that builds one T from a JDBC ResultSet, letting SQLException propagate.
 */
package com.dormelio.pub.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface I_PojoCreaterOnQuery<T> {
	
	public T createPojo(ResultSet rs) throws SQLException;
	
}
