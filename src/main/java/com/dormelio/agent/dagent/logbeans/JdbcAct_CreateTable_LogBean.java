/*
 * Log record of one JdbcAct_CreateTable run: the alias, the target table name, the dropOnExist
 * flag and the SQL. All are exposed as JAXB properties and joined into one line by summary().
 */
package com.dormelio.agent.dagent.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Log bean of JdbcAct_CreateTable. sql holds the statement built from the node's sql template.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class JdbcAct_CreateTable_LogBean implements I_BlogBean {

	private String alias = "";
	private String tableName = "";
	/**
	 * Defaults to false, so a bean whose flag was never set reports dropOnExist=false.
	 */
	private boolean dropOnExist;
	private String sql = "";

	public JdbcAct_CreateTable_LogBean() {
	}

	@Override
	public String summary() {
		// Example: alias "db1", table "T", dropOnExist true and sql "create table T" give
		// alias=db1,tableName=T,dropOnExist=true,sql=create table T.
		return String.format("alias=%s,tableName=%s,dropOnExist=%s,sql=%s", alias, tableName, dropOnExist, sql);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean isDropOnExist() {
		return dropOnExist;
	}

	public void setDropOnExist(boolean dropOnExist) {
		this.dropOnExist = dropOnExist;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
