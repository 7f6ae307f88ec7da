/*
 * Holds the one SQL template of a create-table node. JAXB maps it as a root element and, under
 * PROPERTY access, reads and writes sqlTemplate only through its getter and setter.
 */
package com.dormelio.agent.dagent.jdbc.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/*
 * JdbcAct_CreateTable node model: sqlTemplate is a Velocity template, ${tableName} stands for the
 * table name taken from the node's tableName variable.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class JdbcAct_CreateTable_Model 
{
	/**
	 * Null until set; nothing in this class renders or checks the template.
	 */
	private String sqlTemplate;

	public JdbcAct_CreateTable_Model() {
	}

	public String getSqlTemplate() {
		return sqlTemplate;
	}

	public void setSqlTemplate(String sqlTemplate) {
		this.sqlTemplate = sqlTemplate;
	}
}
