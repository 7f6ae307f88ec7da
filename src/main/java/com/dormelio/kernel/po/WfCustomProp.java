/*
 * Holds one custom property definition attached to a workflow node. A property is identified by
 * domainId, flowId, saveSerial, nodeId and varName, and also carries editing, typing,
 * default-value and validation settings. equals and hashCode compare every field except version.
 * getPkHashCode and getStaticPkHashCode hash only the five identifying fields. The criteria
 * overload parses a criteria string into those five values and passes them to getStaticPkHashCode,
 * so a hash built from a query string can be matched against the hash of a loaded instance.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfCustomProp implements I_WfPojo {
	protected int domainId;
	protected int flowId;
	/**
	 * Neither constructor sets version, and it takes no part in equals, hashCode, toString or the
	 * key hashes, so two objects that differ only in version compare equal.
	 */
	protected int version;
	protected int saveSerial;
	protected int nodeId;
	protected String varName;
	protected String editStyleId;
	protected String propName;
	protected int dispSerial;
	protected String varType;
	protected String defVal;
	protected String validCondition;
	protected boolean notifyBindEnable;
	protected String livePeriod;
	protected String editClass;
	protected boolean setable;
	protected String note;

	public WfCustomProp() {
	}

	/**
	 * Fills only the five identifying fields and leaves other ints at 0, booleans false and
	 * strings null. That is enough for getPkHashCode, but equals and hashCode will differ from a
	 * fully populated object with the same key.
	 */
	public WfCustomProp(int domainId, int flowId, int saveSerial, int nodeId, String varName) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.varName = varName;
	}

	/**
	 * Sets every field except version, which can only be assigned through setVersion.
	 */
	public WfCustomProp(int domainId, int flowId, int saveSerial, int nodeId, String varName
			, String editStyleId, String propName, int dispSerial
			, String varType, String defVal, String validCondition, boolean notifyBindEnable
			, String livePeriod, String editClass, boolean setable, String note) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.varName = varName;
		this.editStyleId = editStyleId;
		this.propName = propName;
		this.dispSerial = dispSerial;
		this.varType = varType;
		this.defVal = defVal;
		this.validCondition = validCondition;
		this.notifyBindEnable = notifyBindEnable;
		this.livePeriod = livePeriod;
		this.editClass = editClass;
		this.setable = setable;
		this.note = note;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public int getFlowId() {
		return this.flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getVersion() {
		return this.version;
	}
	public void setVersion(int version) {
		this.version = version;
	}

	public int getSaveSerial() {
		return this.saveSerial;
	}

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public int getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getVarName() {
		return this.varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getEditStyleId() {
		return this.editStyleId;
	}

	public void setEditStyleId(String editStyleId) {
		this.editStyleId = editStyleId;
	}

	public String getPropName() {
		return this.propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public int getDispSerial() {
		return this.dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getVarType() {
		return this.varType;
	}

	public void setVarType(String varType) {
		this.varType = varType;
	}

	public String getDefVal() {
		return this.defVal;
	}

	public void setDefVal(String defVal) {
		this.defVal = defVal;
	}

	public String getValidCondition() {
		return this.validCondition;
	}

	public void setValidCondition(String validCondition) {
		this.validCondition = validCondition;
	}

	public boolean isNotifyBindEnable() {
		return this.notifyBindEnable;
	}

	public void setNotifyBindEnable(boolean notifyBindEnable) {
		this.notifyBindEnable = notifyBindEnable;
	}

	public String getLivePeriod() {
		return this.livePeriod;
	}

	public void setLivePeriod(String livePeriod) {
		this.livePeriod = livePeriod;
	}

	public String getEditClass() {
		return this.editClass;
	}

	public void setEditClass(String editClass) {
		this.editClass = editClass;
	}

	public boolean isSetable() {
		return this.setable;
	}

	public void setSetable(boolean setable) {
		this.setable = setable;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Uses exactly the fields compared in equals, so equal objects hash equal; a field added to
	 * one method must be added to the other. Because setters change these fields, do not mutate an
	 * instance while it is a key in a hash-based collection.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(nodeId)
				.append(varName).append(editStyleId)
				.append(propName).append(dispSerial)
				.append(varType).append(defVal)
				.append(validCondition).append(notifyBindEnable)
				.append(livePeriod).append(editClass)
				.append(setable).append(note).toHashCode();
	}

	public boolean equals(Object other) {
		// The instanceof test also returns false for null and accepts subclasses.
		if (!(other instanceof WfCustomProp))
			return false;
		WfCustomProp castOther = (WfCustomProp) other;
		// Primitives compare by value and strings through equals, with two null strings counting
		// as equal.
		return new EqualsBuilder().append(this.domainId, castOther.domainId)
				.append(this.flowId, castOther.flowId)
				.append(this.saveSerial, castOther.saveSerial)
				.append(this.nodeId, castOther.nodeId)
				.append(this.varName, castOther.varName)
				.append(this.editStyleId, castOther.editStyleId)
				.append(this.propName, castOther.propName)
				.append(this.dispSerial, castOther.dispSerial)
				.append(this.varType, castOther.varType)
				.append(this.defVal, castOther.defVal)
				.append(this.validCondition, castOther.validCondition)
				.append(this.notifyBindEnable, castOther.notifyBindEnable)
				.append(this.livePeriod, castOther.livePeriod)
				.append(this.editClass, castOther.editClass)
				.append(this.setable, castOther.setable)
				.append(this.note, castOther.note).isEquals();
	}

	public String toString() {
		// Reads through the getters rather than the fields, so a subclass overriding a getter
		// changes what is printed.
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("flowId", getFlowId())
				.append("saveSerial", getSaveSerial())
				.append("nodeId", getNodeId())
				.append("varName", getVarName())
				.append("editStyleId", getEditStyleId())
				.append("propName", getPropName())
				.append("dispSerial", getDispSerial())
				.append("varType", getVarType())
				.append("defVal", getDefVal())
				.append("validCondition", getValidCondition())
				.append("notifyBindEnable", isNotifyBindEnable())
				.append("livePeriod", getLivePeriod())
				.append("editClass", getEditClass())
				.append("setable", isSetable())
				.append("note", getNote()).toString();
	}

	/**
	 * Hashes the same five fields, in the same order and from the same default HashCodeBuilder
	 * seed, as getStaticPkHashCode. The two bodies must change together or criteria-based hashes
	 * stop matching instance hashes.
	 */
	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(nodeId)
				.append(varName).toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria) {
		// The keys read below must match the field names exactly, including case.
		Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
	 	// Each numeric key goes through Numtool.parseInt with 0 as its second argument. varName is
	 	// taken as-is and is null when the key is absent, which HashCodeBuilder accepts.
	 	int domainId	 = Numtool.parseInt(criteriaMap.get("domainId"),0);
	 	int flowId	 	 = Numtool.parseInt(criteriaMap.get("flowId"),0);
		int saveSerial   = Numtool.parseInt(criteriaMap.get("saveSerial"),0);
		int nodeId       = Numtool.parseInt(criteriaMap.get("nodeId"),0);
		String varName    = criteriaMap.get("varName");
		
		return getStaticPkHashCode( domainId, flowId, saveSerial, nodeId, varName);
	}

	/**
	 * Needs no instance, so a key hash can be computed for lookup before an object exists; equal
	 * arguments give the same result as getPkHashCode on an instance holding them.
	 */
	public static int getStaticPkHashCode(
			int domainId, int flowId, int saveSerial, int nodeId, String varName) {
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(nodeId)
				.append(varName).toHashCode();
	}
	
}
