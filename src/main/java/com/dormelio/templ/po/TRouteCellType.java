/*
 * A persisted record for a single cell style, keyed by one int id and carrying a name and a label.
 * `equals` and `hashCode` use all three fields, while the key hash uses only the id. The instance
 * form, the criteria-string form and the static helper all hash the id alone, so they give equal
 * results for equal ids.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;

/**
 * 
 * 工作流单元格的式样定义。
 * 
 */
public class TRouteCellType implements I_WfPojo {
    /**
     * The sole key field; `getPkHashCode` ignores the name and the label.
     */
    protected int trouteCellTypeId;
    protected java.lang.String cellName;
    protected java.lang.String cellLabel;

    public TRouteCellType() {
    }

    public TRouteCellType(int trouteCellTypeId) {

	this.trouteCellTypeId = trouteCellTypeId;
    }

    public TRouteCellType(int trouteCellTypeId, java.lang.String cellName,
	    java.lang.String cellLabel) {

	this.trouteCellTypeId = trouteCellTypeId;
	this.cellName = cellName;
	this.cellLabel = cellLabel;
    }

    public int getTrouteCellTypeId() {
	return this.trouteCellTypeId;
    }

    public void setTrouteCellTypeId(int trouteCellTypeId) {
	this.trouteCellTypeId = trouteCellTypeId;
    }

    public java.lang.String getCellName() {
	return this.cellName;
    }

    public void setCellName(java.lang.String cellName) {
	this.cellName = cellName;
    }

    public java.lang.String getCellLabel() {
	return this.cellLabel;
    }

    public void setCellLabel(java.lang.String cellLabel) {
	this.cellLabel = cellLabel;
    }

    /**
     * All three fields are hashed, matching `equals`.
     */
    @Override
    public int hashCode() {
	return new org.apache.commons.lang.builder.HashCodeBuilder().append(
		trouteCellTypeId).append(cellName).append(cellLabel)
		.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
	// `instanceof` is false for null, so `equals(null)` returns false.
	if (!(other instanceof TRouteCellType)) {
	    return false;
	}
	TRouteCellType castOther = (TRouteCellType) other;
	return new org.apache.commons.lang.builder.EqualsBuilder().append(
		trouteCellTypeId, castOther.trouteCellTypeId).append(cellName,
		castOther.cellName).append(cellLabel, castOther.cellLabel)
		.isEquals();
    }

    @Override
    public java.lang.String toString() {
	return new org.apache.commons.lang.builder.ToStringBuilder(this)
		.append("trouteCellTypeId", getTrouteCellTypeId()).append(
			"cellName", getCellName()).append("cellLabel",
			getCellLabel()).toString();
    }

    /**
     * Two records with the same id but different labels share this key hash, yet they are not
     * `equals`.
     */
    @Override
    public int getPkHashCode() {
	return new org.apache.commons.lang.builder.HashCodeBuilder().append(
		this.trouteCellTypeId).toHashCode();
    }

    @Override
    public int getPkHashCode(String criteria) {
	java.util.Map<String, String> criteriaMap = com.dormelio.pub.tools.Stringtool
		.getCriteriaMapFromString(criteria);
	// The id is looked up under the exact name `trouteCellTypeId` in the parsed criteria map.
	int trouteCellTypeId = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("trouteCellTypeId"), 0);

	return getStaticPkHashCode(trouteCellTypeId);
    }

    public static int getStaticPkHashCode(int trouteCellTypeId) {
	return new org.apache.commons.lang.builder.HashCodeBuilder().append(
		trouteCellTypeId).toHashCode();
    }
}
