package com.dormelio.kernel.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 节点级定制属性表
 */
public class WfSubjectCustomProp implements Serializable {
	
	/**
	 * Keep this value fixed, or instances serialized under the old value can no longer be
	 * deserialized.
	 */
	private static final long serialVersionUID = (long) 20090527;
	
	/**
	 * This class has no key hash method. Equality and hashCode use all fifteen fields, including
	 * descriptive ones such as note and defVal.
	 */
	private int domainId;				//所属域ID
	private int flowId;					//所属流程ID
	private int saveSerial;				//流程存档编号
	private int subjectId;				//所属节点ID
	private String varName;				//变量名称
	private String editStyleId;			//编辑风格模板ID
	private String propName;			//可视属性名称
	private int dispSerial;				//显示顺序
	private String varType;				//变量数据类型
	private String defVal;				//默认值
	private String validCondition;		//有效条件
	private String livePeriod;			//变量存活期
	private String editClass;			//编辑类
	/**
	 * Exposed through isSetable rather than a get method. It takes part in equals and hashCode
	 * like the other fields.
	 */
	private boolean setable;			//是否可视
	private String note;				//说明文字

	/**
	 * default constructor
	 */
	public WfSubjectCustomProp() {
	}
	
	/**
	 * Sets domainId, flowId, saveSerial, subjectId and varName only. The remaining strings stay
	 * null, dispSerial stays 0 and setable stays false.
	 */
	public WfSubjectCustomProp(int domainId, int flowId, int saveSerial,
			int subjectId, String varName) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.varName = varName;
	}

	/**
	 * full constructor
	 */
	public WfSubjectCustomProp(int domainId, int flowId, int saveSerial,
			int subjectId, String varName, String editStyleId, String propName,
			int dispSerial, String varType, String defVal,
			String validCondition, String livePeriod, String editClass,
			boolean setable, String note) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.varName = varName;
		this.editStyleId = editStyleId;
		this.propName = propName;
		this.dispSerial = dispSerial;
		this.varType = varType;
		this.defVal = defVal;
		this.validCondition = validCondition;
		this.livePeriod = livePeriod;
		this.editClass = editClass;
		this.setable = setable;
		this.note = note;
	}

	/** 
	 * @param domainId the domainId to set
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/** 
	 * @return the domainId
	 */
	public int getDomainId() {
		return domainId;
	}

	/** 
	 * @param flowId the flowId to set
	 */
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	/** 
	 * @return the flowId
	 */
	public int getFlowId() {
		return flowId;
	}

	/** 
	 * @param saveSerial the saveSerial to set
	 */
	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	/** 
	 * @return the saveSerial
	 */
	public int getSaveSerial() {
		return saveSerial;
	}

	/** 
	 * @param subjectId the subjectId to set
	 */
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	/** 
	 * @return the subjectId
	 */
	public int getSubjectId() {
		return subjectId;
	}

	/** 
	 * @param varName the varName to set
	 */
	public void setVarName(String varName) {
		this.varName = varName;
	}

	/** 
	 * @return the varName
	 */
	public String getVarName() {
		return varName;
	}

	/** 
	 * @param editStyleId the editStyleId to set
	 */
	public void setEditStyleId(String editStyleId) {
		this.editStyleId = editStyleId;
	}

	/** 
	 * @return the editStyleId
	 */
	public String getEditStyleId() {
		return editStyleId;
	}

	/** 
	 * @param propName the propName to set
	 */
	public void setPropName(String propName) {
		this.propName = propName;
	}

	/** 
	 * @return the propName
	 */
	public String getPropName() {
		return propName;
	}

	/** 
	 * @param dispSerial the dispSerial to set
	 */
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	/** 
	 * @return the dispSerial
	 */
	public int getDispSerial() {
		return dispSerial;
	}

	/** 
	 * @param varType the varType to set
	 */
	public void setVarType(String varType) {
		this.varType = varType;
	}

	/** 
	 * @return the varType
	 */
	public String getVarType() {
		return varType;
	}

	/** 
	 * @param defVal the defVal to set
	 */
	public void setDefVal(String defVal) {
		this.defVal = defVal;
	}

	/** 
	 * @return the defVal
	 */
	public String getDefVal() {
		return defVal;
	}

	/** 
	 * @param validCondition the validCondition to set
	 */
	public void setValidCondition(String validCondition) {
		this.validCondition = validCondition;
	}

	/** 
	 * @return the validCondition
	 */
	public String getValidCondition() {
		return validCondition;
	}

	/** 
	 * @param livePeriod the livePeriod to set
	 */
	public void setLivePeriod(String livePeriod) {
		this.livePeriod = livePeriod;
	}

	/** 
	 * @return the livePeriod
	 */
	public String getLivePeriod() {
		return livePeriod;
	}

	/** 
	 * @param editClass the editClass to set
	 */
	public void setEditClass(String editClass) {
		this.editClass = editClass;
	}

	/** 
	 * @return the editClass
	 */
	public String getEditClass() {
		return editClass;
	}

	/** 
	 * @param setable the setable to set
	 */
	public void setSetable(boolean setable) {
		this.setable = setable;
	}

	/** 
	 * @return the setable
	 */
	public boolean isSetable() {
		return setable;
	}

	/** 
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/** 
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists all fields in the same order as equals and hashCode, so the output shows every
		// value that decides equality.
		return new ToStringBuilder(this)
				.append("domainId", domainId)
				.append("flowId", flowId)
				.append("saveSerial", saveSerial)
				.append("subjectId", subjectId)
				.append("varName", varName)
				.append("editStyleId", editStyleId)
				.append("propName", propName)
				.append("dispSerial", dispSerial)
				.append("varType", varType)
				.append("defVal", defVal)
				.append("validCondition", validCondition)
				.append("livePeriod", livePeriod)
				.append("editClass", editClass)
				.append("setable", setable)
				.append("note", note).toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(other instanceof WfSubjectCustomProp))
			return false;
		WfSubjectCustomProp castOther = (WfSubjectCustomProp) other;
		// Every field is compared. Two rows for the same variable that differ only in note or
		// dispSerial are not equal.
		return new EqualsBuilder().append(domainId, castOther.domainId)
				.append(flowId, castOther.flowId)
				.append(saveSerial, castOther.saveSerial)
				.append(subjectId, castOther.subjectId)
				.append(varName, castOther.varName)
				.append(editStyleId, castOther.editStyleId)
				.append(propName, castOther.propName)
				.append(dispSerial, castOther.dispSerial)
				.append(varType, castOther.varType)
				.append(defVal, castOther.defVal)
				.append(validCondition, castOther.validCondition)
				.append(livePeriod, castOther.livePeriod)
				.append(editClass, castOther.editClass)
				.append(setable, castOther.setable)
				.append(note, castOther.note).isEquals();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Must list the same fields as equals. Changing any field while the object is a key in a
		// HashMap, or a member of a HashSet, makes it unreachable there, because its hash changes.
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(subjectId).append(varName)
				.append(editStyleId).append(propName).append(dispSerial)
				.append(varType).append(defVal).append(validCondition)
				.append(livePeriod).append(editClass).append(setable)
				.append(note).toHashCode();
	}

}
