/*
 * Log record of one TdAct_Proc run, holding the alias and the procedure name. JAXB reads and
 * writes it through its accessors, and TdAct_Proc_LogViewForm displays it.
 */
package com.dormelio.agent.dagent.td.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB reads and writes alias and procName through their getters and setters (PROPERTY access).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TdAct_Proc_LogBean implements I_BlogBean {
	
	public TdAct_Proc_LogBean() {
	}
	
	/**
	 * Both start null, unlike the empty-string defaults of the other log beans, so an unfilled
	 * bean shows "alias: null" in the viewer.
	 */
	private String alias;
	private String procName;

	/**
	 * Always returns an empty summary, as TdAct_Query_LogBean.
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
	 * @return the procName
	 */
	public String getProcName() {
		return procName;
	}

	/**
	 * @param procName the procName to set
	 */
	public void setProcName(String procName) {
		this.procName = procName;
	}
}
