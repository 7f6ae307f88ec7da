/*
 * A named query element that keeps a SQL text and a list of query columns alongside the base table
 * element, and reports its object kind as a named query.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.DbConst;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

import java.util.List;

public class Meta_NamedQryElement extends Meta_AbstractTableElement {
    private static final long serialVersionUID = 20090527L;

	/**
	 * Null until setQryColumns is called.
	 */
	List<QueryColumn> qryColumns;
	
	/**
	 * Starts with a fixed two-table join query, which setTsql replaces.
	 */
	String tsql = "select t.acd_login_id, u.acd_user_name, t.comm_result, t.call_start_time, u.department, u.area from tf_cdr t, acd_ausers u where t.acd_login_id = u.acd_login_id";
	
	/**
	 * When creating a NamedQry
	 * <br/>
	 * 新建一个命名查询，关联到一个login user
	 * 
	 * @param loginUserName
	 * @param metaDialect
	 */
	public Meta_NamedQryElement(String loginUserName,
			GeneralMetaTool metaDialect) {
		super(loginUserName, metaDialect);
	}

	@Override
	public DbConst.DbObjType getDbObjType() { return DbConst.DbObjType.NamedQry ;}

	public List<QueryColumn> getQryColumns() {
		return this.qryColumns;
	}


	public void setQryColumns(List<QueryColumn> qryColumns) {
		this.qryColumns = qryColumns;
	}

	public String getTsql() {
		return tsql;
	}

	public void setTsql(String tsql) {
		this.tsql = tsql;
	}

	
}
