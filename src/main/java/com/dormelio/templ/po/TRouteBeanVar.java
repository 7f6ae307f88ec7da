/*
 * A persisted record for one variable of a route bean, keyed by the same four ints as `TRouteBean`
 * plus `varName`, with type, read method, two flags and `dispSerial`.
 * `TRouteBean.getPreferredSize` counts the entries held in its `tvars` map whose `outEnable` and
 * `collectionFlag` are both true. `equals` and `hashCode` cover all ten columns, while the key
 * hash covers only the five key fields. The instance form, the criteria-string form and the static
 * helper append those fields in the same order, so all three agree.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;

public class TRouteBeanVar implements I_WfPojo {
    /**
     * The first four ints repeat the owning bean's key, which ties each variable to one
     * `TRouteBean`.
     */
    protected int templDomainId;
    protected int trouteId;
    protected int saveSerial;
    protected int tbeanId;
    /**
     * `varName` is the fifth key field and is the only string in the key.
     */
    protected java.lang.String varName;
    protected java.lang.String varType;
    protected java.lang.String readMethod;
    /**
     * Together with `outEnable`, this decides whether the variable adds a 19-unit row to the
     * owning bean's preferred height.
     */
    protected boolean collectionFlag;
    protected boolean outEnable;
    protected int dispSerial;

    public TRouteBeanVar() {
    }

    /**
     * The key-only constructor leaves the type and read method null, both flags false and
     * `dispSerial` 0.
     */
    public TRouteBeanVar(int templDomainId, int trouteId, int saveSerial,
	    int tbeanId, java.lang.String varName) {

	this.templDomainId = templDomainId;
	this.trouteId = trouteId;
	this.saveSerial = saveSerial;
	this.tbeanId = tbeanId;
	this.varName = varName;
    }

    public TRouteBeanVar(int templDomainId, int trouteId, int saveSerial,
	    int tbeanId, java.lang.String varName, java.lang.String varType,
	    java.lang.String readMethod, boolean collectionFlag,
	    boolean outEnable, int dispSerial) {

	this.templDomainId = templDomainId;
	this.trouteId = trouteId;
	this.saveSerial = saveSerial;
	this.tbeanId = tbeanId;
	this.varName = varName;
	this.varType = varType;
	this.readMethod = readMethod;
	this.collectionFlag = collectionFlag;
	this.outEnable = outEnable;
	this.dispSerial = dispSerial;
    }

    public int getTemplDomainId() {
	return this.templDomainId;
    }

    public void setTemplDomainId(int templDomainId) {
	this.templDomainId = templDomainId;
    }

    public int getTrouteId() {
	return this.trouteId;
    }

    public void setTrouteId(int trouteId) {
	this.trouteId = trouteId;
    }

    public int getSaveSerial() {
	return this.saveSerial;
    }

    public void setSaveSerial(int saveSerial) {
	this.saveSerial = saveSerial;
    }

    public int getTbeanId() {
	return this.tbeanId;
    }

    public void setTbeanId(int tbeanId) {
	this.tbeanId = tbeanId;
    }

    public java.lang.String getVarName() {
	return this.varName;
    }

    public void setVarName(java.lang.String varName) {
	this.varName = varName;
    }

    public java.lang.String getVarType() {
	return this.varType;
    }

    public void setVarType(java.lang.String varType) {
	this.varType = varType;
    }

    public java.lang.String getReadMethod() {
	return this.readMethod;
    }

    public void setReadMethod(java.lang.String readMethod) {
	this.readMethod = readMethod;
    }

    public boolean isCollectionFlag() {
	return this.collectionFlag;
    }

    public void setCollectionFlag(boolean collectionFlag) {
	this.collectionFlag = collectionFlag;
    }

    public boolean isOutEnable() {
	return this.outEnable;
    }

    public void setOutEnable(boolean outEnable) {
	this.outEnable = outEnable;
    }

    public int getDispSerial() {
	return this.dispSerial;
    }

    public void setDispSerial(int dispSerial) {
	this.dispSerial = dispSerial;
    }

    /**
     * Hashes all ten columns to match `equals`, so flipping a flag or changing `dispSerial`
     * changes the hash.
     */
    @Override
    public int hashCode() {
	return new org.apache.commons.lang.builder.HashCodeBuilder()
		.append(templDomainId).append(trouteId).append(saveSerial)
		.append(tbeanId).append(varName).append(varType).append(
			readMethod).append(collectionFlag).append(outEnable)
		.append(dispSerial).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
	// `instanceof` is false for null, so `equals(null)` returns false.
	if (!(other instanceof TRouteBeanVar)) {
	    return false;
	}
	TRouteBeanVar castOther = (TRouteBeanVar) other;
	return new org.apache.commons.lang.builder.EqualsBuilder().append(
		templDomainId, castOther.templDomainId).append(trouteId,
		castOther.trouteId).append(saveSerial, castOther.saveSerial)
		.append(tbeanId, castOther.tbeanId).append(varName,
			castOther.varName).append(varType, castOther.varType)
		.append(readMethod, castOther.readMethod).append(
			collectionFlag, castOther.collectionFlag).append(
			outEnable, castOther.outEnable).append(dispSerial,
			castOther.dispSerial).isEquals();
    }

    @Override
    public java.lang.String toString() {
	return new org.apache.commons.lang.builder.ToStringBuilder(this)
		.append("templDomainId", getTemplDomainId()).append("trouteId",
			getTrouteId()).append("saveSerial", getSaveSerial())
		.append("tbeanId", getTbeanId()).append("varName",
			getVarName()).append("varType", getVarType()).append(
			"readMethod", getReadMethod()).append("collectionFlag",
			isCollectionFlag()).append("outEnable", isOutEnable())
		.append("dispSerial", getDispSerial()).toString();
    }

    /**
     * Appends the five key fields in the same order as `getStaticPkHashCode`; the two orders must
     * stay identical for lookups by criteria to match instances.
     */
    @Override
    public int getPkHashCode() {
	return new org.apache.commons.lang.builder.HashCodeBuilder().append(
		this.templDomainId).append(this.trouteId).append(
		this.saveSerial).append(this.tbeanId).append(this.varName)
		.toHashCode();
    }

    @Override
    public int getPkHashCode(String criteria) {
	java.util.Map<String, String> criteriaMap = com.dormelio.pub.tools.Stringtool
		.getCriteriaMapFromString(criteria);
	int templDomainId = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("templDomainId"), 0);
	int trouteId = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("trouteId"), 0);
	int saveSerial = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("saveSerial"), 0);
	int tbeanId = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("tbeanId"), 0);
	// `varName` is taken as raw text without parsing; a null value is accepted by
	// `HashCodeBuilder`.
	String varName = criteriaMap.get("varName");

	return getStaticPkHashCode(templDomainId, trouteId, saveSerial, tbeanId,
		varName);
    }

    public static int getStaticPkHashCode(int templDomainId, int trouteId,
	    int saveSerial, int tbeanId, String varName) {
	return new org.apache.commons.lang.builder.HashCodeBuilder().append(
		templDomainId).append(trouteId).append(saveSerial).append(
		tbeanId).append(varName).toHashCode();
    }

}
