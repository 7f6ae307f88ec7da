/*
 * Holds one variable-to-variable mapping: the target variable name, a map expression, help text
 * and an ordered map of input arguments. Identity is domainId, dataId, buildSerial and varName, so
 * the expression and the arguments do not affect equals, hashCode or toString. DaHibPojo keeps
 * these objects keyed by varName, read when each one is added.
 */
package com.dormelio.service.meta.hibernate;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This is a class of metadata of Database wrapped table. 
 * Dapojo is an abbriviation of database wrapped POJO in case of using 
 * Hibernate for POJO.
 * 
 */
public class DaVarVarMapHib implements Serializable 
{
	private static final long serialVersionUID = 20090527L;

	private int domainId;
	private String dataId;
	private int buildSerial;
	private String varName;
	private String mapExpression;
	private String helpInfo;
	/**
	 * Input arguments in first-insertion order; this class has no add method, so callers put
	 * entries into the map returned by getInArgsList and choose its keys themselves, and a
	 * repeated key replaces the earlier entry without moving it.
	 */
	private LinkedHashMap<String, DaVarVarMapInArgsHib> inArgsList = new LinkedHashMap<String, DaVarVarMapInArgsHib>();

	public DaVarVarMapHib(int domainId, String dataId, int buildSerial,
			String varName, String mapExpression, String helpInfo) {
		this.domainId = domainId;
		this.dataId = dataId;
		this.buildSerial = buildSerial;
		this.varName = varName;
		this.mapExpression = mapExpression;
		this.helpInfo = helpInfo;
	}

	public DaVarVarMapHib() {
	}

	/**
	 * Sets the identifying fields only; mapExpression and helpInfo stay null.
	 */
	public DaVarVarMapHib(int domainId, String dataId, int buildSerial,
			String varName) {
		this.domainId = domainId;
		this.dataId = dataId;
		this.buildSerial = buildSerial;
		this.varName = varName;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getDataId() {
		return this.dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public int getBuildSerial() {
		return this.buildSerial;
	}

	public void setBuildSerial(int buildSerial) {
		this.buildSerial = buildSerial;
	}

	public String getVarName() {
		return this.varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getMapExpression() {
		return this.mapExpression;
	}

	public void setMapExpression(String mapExpression) {
		this.mapExpression = mapExpression;
	}

	public String getHelpInfo() {
		return this.helpInfo;
	}

	/**
	 * Returns the live map, not a copy, so caller edits change this mapping's arguments.
	 */
	public LinkedHashMap<String, DaVarVarMapInArgsHib> getInArgsList() {
		return this.inArgsList;
	}
	
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("dataId", getDataId())
				.append("buildSerial", getBuildSerial())
				.append("varName", getVarName()).toString();
	}

	/**
	 * Compares only the four identifying fields; two mappings for the same variable with different
	 * expressions or arguments compare equal.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof DaVarVarMapHib))
			return false;
		DaVarVarMapHib castOther = (DaVarVarMapHib) other;
		return new EqualsBuilder().append(this.getDomainId(),
				castOther.getDomainId()).append(this.getDataId(),
				castOther.getDataId()).append(this.getBuildSerial(),
				castOther.getBuildSerial()).append(this.getVarName(),
				castOther.getVarName()).isEquals();
	}

	/**
	 * Hashes the same four fields equals compares, so equal mappings share a hash code.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.getDomainId()).append(
				this.getDataId()).append(this.getBuildSerial()).append(
				this.getVarName()).toHashCode();
	}

}
