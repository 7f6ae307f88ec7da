/*
 * Describes one registered variable of a mapped class: its name, text name, Java type, access and
 * scope settings, generation flags and whether it belongs to the primary key. Identity is the
 * quadruple domainId, dataId, buildSerial and varName, used alike by equals, hashCode and
 * toString. DaHibPojo files these objects in its registry keyed by getVarName and picks out
 * primary-key members with isPK.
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
public class DaVarRegHib implements Serializable 
{
	private static final long serialVersionUID = 20090527L;

	private int domainId;
	private String dataId;
	private int buildSerial;
	private String varName;
	private String varTxtName;
	private String varJavaType;
	private String fieldAccessMethod;
	private String fieldScription;
	private String propertyGetScope;
	private String propertySetScope;
	private String fieldScope;
	private String beanConstraintPropertyType;
	private boolean generateTheProperty;
	private boolean includeInToString;
	private boolean includeInEqualsHash;
	private String helpInfo;
	/**
	 * Read through isPK and assigned only by the full constructor; this class has no setter for
	 * it, so objects from the other two constructors start with false and this class offers no way
	 * to change it.
	 */
	private boolean pkFlag = false;

	/**
	 * Copies every argument unchanged; the last argument is the only place in this class where
	 * pkFlag is set.
	 */
	public DaVarRegHib(int domainId, String dataId, int buildSerial,
			String varName, String varTxtName, String varJavaType,
			String fieldAccessMethod, String fieldScription,
			String propertyGetScope, String propertySetScope, String fieldScope,
			String beanConstraintPropertyType, boolean generateTheProperty, 
			boolean includeInToString, boolean includeInEqualsHash, 
			String helpInfo, boolean isPK) {
		this.domainId = domainId;
		this.dataId = dataId;
		this.buildSerial = buildSerial;
		this.varName = varName;
		this.varTxtName = varTxtName;
		this.varJavaType = varJavaType;
		this.fieldAccessMethod = fieldAccessMethod;
		this.fieldScription = fieldScription;
		this.propertyGetScope = propertyGetScope;
		this.propertySetScope = propertySetScope;
		this.fieldScope = fieldScope;
		this.beanConstraintPropertyType = beanConstraintPropertyType;
		this.generateTheProperty = generateTheProperty;
		this.includeInToString = includeInToString;
		this.includeInEqualsHash = includeInEqualsHash;
		this.helpInfo = helpInfo;
		this.pkFlag = isPK;
	}

	public DaVarRegHib() {
	}

	/**
	 * Sets only the identifying fields; everything else, varJavaType included, stays null or
	 * false.
	 */
	public DaVarRegHib(int domainId, String dataId, int buildSerial,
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

	public String getVarTxtName() {
		return this.varTxtName;
	}

	public void setVarTxtName(String varTxtName) {
		this.varTxtName = varTxtName;
	}

	public String getVarJavaType() {
		return this.varJavaType;
	}

	/**
	 * Strips a leading java.lang. prefix, ten characters long, when asked: java.lang.String
	 * becomes String, while java.util.Date or a bare int come back unchanged. When the flag is
	 * true the stored type is dereferenced, so it must be set; when false it is returned as is,
	 * null included.
	 */
	public String getVarJavaType(boolean removeLeadingJavaDotLang) {
		if (removeLeadingJavaDotLang && varJavaType.startsWith("java.lang."))
			return varJavaType.substring(10);
		return this.varJavaType;
	}

	public void setVarJavaType(String varJavaType) {
		this.varJavaType = varJavaType;
	}

	public String getFieldAccessMethod() {
		return this.fieldAccessMethod;
	}

	public void setFieldAccessMethod(String fieldAccessMethod) {
		this.fieldAccessMethod = fieldAccessMethod;
	}

	public String getFieldScription() {
		return this.fieldScription;
	}

	public void setFieldScription(String fieldScription) {
		this.fieldScription = fieldScription;
	}

	public String getPropertyGetScope() {
		return this.propertyGetScope;
	}

	public void setPropertyGetScope(String propertyGetScope) {
		this.propertyGetScope = propertyGetScope;
	}

	public String getPropertySetScope() {
		return this.propertySetScope;
	}

	public void setPropertySetScope(String propertySetScope) {
		this.propertySetScope = propertySetScope;
	}

	public String getFieldScope() {
		return this.fieldScope;
	}

	public void setFieldScope(String fieldScope) {
		this.fieldScope = fieldScope;
	}

	public String getBeanConstraintPropertyType() {
		return this.beanConstraintPropertyType;
	}

	public void setBeanConstraintPropertyType(
			String beanConstraintPropertyType) {
		this.beanConstraintPropertyType = beanConstraintPropertyType;
	}

	public boolean isGenerateTheProperty() {
		return this.generateTheProperty;
	}

	public void setGenerateTheProperty(boolean generateTheProperty) {
		this.generateTheProperty = generateTheProperty;
	}

	public boolean isIncludeInToString() {
		return this.includeInToString;
	}

	public void setIncludeInToString(boolean includeInToString) {
		this.includeInToString = includeInToString;
	}

	public boolean isIncludeInEqualsHash() {
		return this.includeInEqualsHash;
	}

	public void setIncludeInEqualsHash(boolean includeInEqualsHash) {
		this.includeInEqualsHash = includeInEqualsHash;
	}

	public String getHelpInfo() {
		return this.helpInfo;
	}

	public boolean isPK() {
		return this.pkFlag;
	}
	
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
	 * Prints only the identifying fields.
	 */
	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("dataId", getDataId())
				.append("buildSerial", getBuildSerial())
				.append("varName", getVarName()).toString();
	}

	/**
	 * Same identity test as DaHibPojo plus varName, with a shortcut for the same reference; other
	 * settings, pkFlag included, are ignored, so two registrations differing only in type or key
	 * flag compare equal.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof DaVarRegHib))
			return false;
		DaVarRegHib castOther = (DaVarRegHib) other;
		return new EqualsBuilder().append(this.getDomainId(),
				castOther.getDomainId()).append(this.getDataId(),
				castOther.getDataId()).append(this.getBuildSerial(),
				castOther.getBuildSerial()).append(this.getVarName(),
				castOther.getVarName()).isEquals();
	}

	/**
	 * Hashes exactly the four fields equals compares, keeping the two consistent.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.getDomainId()).append(
				this.getDataId()).append(this.getBuildSerial()).append(
				this.getVarName()).toHashCode();
	}

}
