package com.dormelio.agent.dagent.td.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB reads and writes alias and sql through their getters and setters (PROPERTY access).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TdAct_Query_LogBean implements I_BlogBean {
	
	public TdAct_Query_LogBean() {
	}
	
	/**
	 * Both fields are null until set, and TdAct_Query_Impl requires them to be non-empty.
	 */
	private String alias;
	private String sql;

	/**
	 * Always returns an empty summary.
	 */
	@Override
	public String summary() {
		
		return String.format(
				"");
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param dbAlias the alias to set
	 */
	public void setAlias(String dbAlias) {
		this.alias = dbAlias;
	}

	/**
	 * @return the sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @param sql the sql to set
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}
}
