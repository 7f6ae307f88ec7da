/*
 * Describes one input argument of a variable-to-variable mapping: the mapping's variable name, the
 * argument's own variable name and a display serial. Identity is domainId, dataId, buildSerial,
 * varName and inArgVarName, so one mapping can hold several arguments that differ only by argument
 * name. dispSerial stays outside equals, hashCode and toString.
 */
package com.dormelio.service.meta.hibernate;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This is a class of metadata of Database wrapped table. 
 * Dapojo is an abbriviation of database wrapped POJO in case of using 
 * Hibernate for POJO.
 * 
 */
public class DaVarVarMapInArgsHib implements Serializable 
{
	private static final long serialVersionUID = 20090527L;

	private int domainId;
	private String dataId;
	private int buildSerial;
	private String varName;
	private String inArgVarName;
	/**
	 * Display serial; it has no part in identity, so changing it never alters equality or the
	 * hash.
	 */
	private int dispSerial;

	public DaVarVarMapInArgsHib(int domainId, String dataId, int buildSerial,
			String varName, String inArgVarName, int dispSerial) {
		this.domainId = domainId;
		this.dataId = dataId;
		this.buildSerial = buildSerial;
		this.varName = varName;
		this.inArgVarName = inArgVarName;
		this.dispSerial = dispSerial;
	}

	public DaVarVarMapInArgsHib() {
	}

	/**
	 * Sets the identifying fields only; dispSerial stays 0 until setDispSerial is called.
	 */
	public DaVarVarMapInArgsHib(int domainId, String dataId, int buildSerial,
			String varName, String inArgVarName) {
		this.domainId = domainId;
		this.dataId = dataId;
		this.buildSerial = buildSerial;
		this.varName = varName;
		this.inArgVarName = inArgVarName;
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

	public String getInArgVarName() {
		return this.inArgVarName;
	}

	public void setInArgVarName(String inArgVarName) {
		this.inArgVarName = inArgVarName;
	}

	public int getDispSerial() {
		return this.dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("dataId", getDataId())
				.append("buildSerial", getBuildSerial())
				.append("varName", getVarName())
				.append("inArgVarName", getInArgVarName()).toString();
	}

	/**
	 * Adds inArgVarName to the identity the other classes here use; two arguments naming the same
	 * input under one mapping compare equal even with different dispSerial values.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof DaVarVarMapInArgsHib))
			return false;
		DaVarVarMapInArgsHib castOther = (DaVarVarMapInArgsHib) other;
		return new EqualsBuilder().append(this.getDomainId(),
				castOther.getDomainId()).append(this.getDataId(),
				castOther.getDataId()).append(this.getBuildSerial(),
				castOther.getBuildSerial()).append(this.getVarName(),
				castOther.getVarName()).append(this.getInArgVarName(),
				castOther.getInArgVarName()).isEquals();
	}

	/**
	 * Hashes the five identifying fields, matching equals.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.getDomainId()).append(
				this.getDataId()).append(this.getBuildSerial()).append(
				this.getVarName()).append(this.getInArgVarName())
				.toHashCode();
	}

}
