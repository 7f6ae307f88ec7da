/*
 * Describes a conversion rule from an original variable type to a target variable type, carrying a
 * tranModal string alongside. equals, hashCode and toString use all three fields, while the key
 * hash uses only the two types, so rules that differ only in tranModal are unequal yet share a key
 * hash.
 */
package com.dormelio.service.meta.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DaVarTranReg implements I_WfPojo {
	protected String targetVarType;
	protected String origVarType;
	protected String tranModal;

	public DaVarTranReg() {
	}
	
	/**
	 * Leaves tranModal null; such a rule has the same key hash as one with tranModal set but is
	 * not equal to it.
	 */
	public DaVarTranReg(String targetVarType, String origVarType) {
		super();
		this.targetVarType = targetVarType;
		this.origVarType = origVarType;
	}
	public DaVarTranReg(String targetVarType, String origVarType, String tranModal)
	{
		super();
		this.targetVarType = targetVarType;
		this.origVarType = origVarType;
		this.tranModal = tranModal;
	}
	public String getTargetVarType() {
		return this.targetVarType;
	}
	public void setTargetVarType(String targetVarType) {
		this.targetVarType = targetVarType;
	}
	public String getOrigVarType() {
		return this.origVarType;
	}
	public void setOrigVarType(String origVarType) {
		this.origVarType = origVarType;
	}
	public String getTranModal() {
		return this.tranModal;
	}
	public void setTranModal(String tranModal) {
		this.tranModal = tranModal;
	}
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder().append(this.targetVarType).append(this.origVarType).append(this.tranModal).toHashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if ( !(other instanceof DaVarTranReg) ) { return false; }
		DaVarTranReg castOther = (DaVarTranReg) other;
		return new EqualsBuilder().append(this.targetVarType, castOther.targetVarType).append(this.origVarType, castOther.origVarType).append(this.tranModal, castOther.tranModal).isEquals();
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("targetVarType", getTargetVarType()).append("origVarType", getOrigVarType()).append("tranModal", getTranModal()).toString();
	}
	@Override
	public int getPkHashCode()
	{
		// Target type comes before original type here and in getStaticPkHashCode; changing the
		// order in only one place would make instance and criteria hashes disagree.
		return new HashCodeBuilder().append(this.targetVarType).append(this.origVarType).toHashCode();
	}
	@Override
	public int getPkHashCode(String criteria)
	{
		// Keys are looked up by exact field name; an absent key gives null, which HashCodeBuilder
		// hashes the same way as a null field.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		String targetVarType = criteriaMap.get("targetVarType");
		String origVarType = criteriaMap.get("origVarType");
		return getStaticPkHashCode(targetVarType, origVarType);
	}
	public static int getStaticPkHashCode(String targetVarType, String origVarType) {
		return new HashCodeBuilder().append(targetVarType).append(origVarType).toHashCode();
	}

}
