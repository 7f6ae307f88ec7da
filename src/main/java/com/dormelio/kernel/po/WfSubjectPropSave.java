package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * O/R mapping object for saved subject properties.
 */
public  class WfSubjectPropSave implements I_WfPojo  {

	/**
	 * Set only through the constructors and setDomainId; first of the five key fields that
	 * getPkHashCode hashes.
	 */
	protected int domainId;

	protected int flowId;
	
	/**
	 * version is left out of hashCode, equals, toString and both key hashes, so two rows differing
	 * only in version compare equal.
	 */
	protected int version;

	protected int saveSerial;

	protected int subjectId;

	protected String propName;

	protected String propValue;

	protected String varType;

	protected int dispSerial;

	/**
	 * Default constructor 
	 */
	public WfSubjectPropSave() {
	}

	/**
	 * Sets only the key fields. propValue and varType stay null, and version and dispSerial stay
	 * 0.
	 */
	public WfSubjectPropSave(int domainId, int flowId, int saveSerial, int subjectId, String propName) {

		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.propName = propName;
	}


	/**
	 * Constructor for required fields
	 */
	public WfSubjectPropSave(int domainId, int flowId, int saveSerial, int subjectId, String propName, String propValue, String varType, int dispSerial) {

		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.propName = propName;
		this.propValue = propValue;
		this.varType = varType;
		this.dispSerial = dispSerial;
	}

	/**
	 * Return the '索引键值:所属域id' value.
	 */
	public  int getDomainId()  {
		return domainId;
	}
	
	/**
	 * Set the '索引键值:所属域id' value.
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/**
	 * Return the '索引键值:上级流程id' value.
	 */
	public  int getFlowId()  {
		return flowId;
	}
	
	/**
	 * Set the '索引键值:上级流程id' value.
	 */
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}
	
	
	
	
	
	/**
	 * @return the version
	 */
	public  int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public  void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Return the '索引键值:保存序号' value.
	 */
	public  int getSaveSerial()  {
		return saveSerial;
	}
	
	/**
	 * Set the '索引键值:保存序号' value.
	 */
	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	/**
	 * Return the '索引键值:主体id' value.
	 */
	public  int getSubjectId()  {
		return subjectId;
	}
	
	/**
	 * Set the '索引键值:主体id' value.
	 */
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * Return the '索引键值:主体属性名称' value.
	 */
	public  String getPropName()  {
		return propName;
	}
	
	/**
	 * Set the '索引键值:主体属性名称' value.
	 */
	public void setPropName(String propName) {
		this.propName = propName;
	}

	/**
	 * Return the '主体属性内容' value.
	 */
	public  String getPropValue()  {
		return propValue;
	}
	
	/**
	 * Set the '主体属性内容' value.
	 */
	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}

	/**
	 * Return the '变量类型' value.
	 */
	public  String getVarType()  {
		return varType;
	}
	
	/**
	 * Set the '变量类型' value.
	 */
	public void setVarType(String varType) {
		this.varType = varType;
	}

	/**
	 * Return the '显示序号' value.
	 */
	public  int getDispSerial()  {
		return dispSerial;
	}
	
	/**
	 * Set the '显示序号' value.
	 */
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}




    /**
	 * Return the hashCode
	 */
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal objects always hash alike.
        // Changing any of them after the object is in a hashed collection strands it there.
        return new HashCodeBuilder()
    .append(domainId)
    .append(flowId)
    .append(saveSerial)
    .append(subjectId)
    .append(propName)
    .append(propValue)
    .append(varType)
        .append(dispSerial)
        .toHashCode();
    }

    /**
	 * Test equality with other object for equaity. Compare the business key field for equaity
	 */
    public boolean equals(Object other) {
        // A null argument fails the instanceof test, so equals(null) returns false.
        if ( !(other instanceof WfSubjectPropSave)) return false;
        WfSubjectPropSave castOther = (WfSubjectPropSave) other;
		return new EqualsBuilder()
    .append(domainId, castOther.domainId)
    .append(flowId, castOther.flowId)
    .append(saveSerial, castOther.saveSerial)
    .append(subjectId, castOther.subjectId)
    .append(propName, castOther.propName)
    .append(propValue, castOther.propValue)
    .append(varType, castOther.varType)
            .append(dispSerial, castOther.dispSerial)
            .isEquals();
    }

    /**
	 * Return toString of all the fields
	 */
	public String toString() {
	        return new ToStringBuilder(this)
    .append("domainId", getDomainId())
    .append("flowId", getFlowId())
    .append("saveSerial", getSaveSerial())
    .append("subjectId", getSubjectId())
    .append("propName", getPropName())
    .append("propValue", getPropValue())
    .append("varType", getVarType())
            .append("dispSerial", getDispSerial())
            .toString();
    }
    @Override
	public int getPkHashCode() {
        // Covers only the key fields (domain, flow, save serial, subject, property name). It must
        // append them in the same order as getStaticPkHashCode, or an object and a criteria lookup
        // for the same key will hash differently.
        return new HashCodeBuilder()
    .append(domainId)
    .append(flowId)
    .append(saveSerial)
    .append(subjectId)
    .append(propName)
        .toHashCode();
	}
    @Override
	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		// Each numeric key is parsed with 0 as the fallback, so an absent key hashes as 0.
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
		int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
		int subjectId = Numtool.parseInt(criteriaMap.get("subjectId"), 0);
		// A missing propName stays null. HashCodeBuilder accepts null, so no exception is thrown.
		String propName = criteriaMap.get("propName");
		
		return WfSubjectPropSave.getStaticPkHashCode(domainId, flowId, saveSerial, subjectId, propName);
	}
	
	/**
	 * Field order here must stay identical to getPkHashCode().
	 */
	public static int getStaticPkHashCode(int domainId, int flowId, int saveSerial, int subjectId, String propName) {
		return new HashCodeBuilder()
			.append(domainId)
			.append(flowId)
			.append(saveSerial)
			.append(subjectId)
			.append(propName)
			
			.toHashCode();
	}
}
