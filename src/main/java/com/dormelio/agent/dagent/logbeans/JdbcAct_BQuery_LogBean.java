/*
 * Log record of one JdbcAct_BQuery run, carrying the alias and the SQL text; summary() joins both
 * into one line.
 */
package com.dormelio.agent.dagent.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Log bean of JdbcAct_BQuery. JAXB reads and writes alias and sql through their getters and
 * setters (PROPERTY access).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class JdbcAct_BQuery_LogBean implements I_BlogBean {

	/**
	 * Both start empty rather than null, so an unfilled bean summarises as "alias=,sql=". A null
	 * passed to a setter prints as "null".
	 */
	private String alias = "";
	private String sql = "";

	public JdbcAct_BQuery_LogBean() {
	}

	@Override
	public String summary() {
		return String.format("alias=%s,sql=%s", alias, sql);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
