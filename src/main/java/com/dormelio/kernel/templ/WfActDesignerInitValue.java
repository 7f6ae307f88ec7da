/*
 * Holds one named value for an activity in a subject template and domain, as a mutable bean with
 * getters, setters and value-based equality. Four fields, domainId, subjectTemplateId, activityId
 * and envVarName, act as a key. getPkHashCode() hashes them from the instance, and
 * getPkHashCode(String) parses them out of a criteria string. Both follow the same HashCodeBuilder
 * sequence as getStaticPkHashCode, so an object and a criteria string with the same key values
 * give the same number. equals and hashCode instead use all eight fields.
 */
package com.dormelio.kernel.templ;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfActDesignerInitValue implements I_WfPojo {
	// Fields

	protected int	domainId;
	protected String	subjectTemplateId;
	protected String activityId;
	/**
	 * Last of the four key fields; the fields below it are read only by equals, hashCode and
	 * toString, never by the key hashes.
	 */
	protected String	envVarName;
	protected String	envVarChName;
	protected String	envVarType;
	protected String	envVarValue;
	protected String	helpInfo;

	// Constructors

	/** default constructor */
	public WfActDesignerInitValue() {
	}

	/** minimal constructor */
	public WfActDesignerInitValue(int domainId, String subjectTemplateId, String activityId, String envVarName) {
		// Only the key is set; the other strings stay null, which EqualsBuilder and
		// HashCodeBuilder accept: two nulls compare equal, and a null adds 0 to the hash.
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.envVarName = envVarName;
	}

	/** full constructor */
	public WfActDesignerInitValue(int domainId, String subjectTemplateId, String activityId, 
			String envVarName, String envVarChName, 
			String envVarType, String envVarValue, String helpInfo) {
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.envVarName = envVarName;
		this.envVarChName = envVarChName;
		this.envVarType = envVarType;
		this.envVarValue = envVarValue;
		this.helpInfo = helpInfo;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getSubjectTemplateId() {
		return this.subjectTemplateId;
	}

	public void setSubjectTemplateId(String subjectTemplateId) {
		this.subjectTemplateId = subjectTemplateId;
	}

	public String getActivityId() {
		return this.activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getEnvVarName() {
		return this.envVarName;
	}

	public void setEnvVarName(String envVarName) {
		this.envVarName = envVarName;
	}

	public String getEnvVarChName() {
		return this.envVarChName;
	}

	public void setEnvVarChName(String envVarChName) {
		this.envVarChName = envVarChName;
	}

	public String getEnvVarType() {
		return this.envVarType;
	}

	public void setEnvVarType(String envVarType) {
		this.envVarType = envVarType;
	}

	public String getEnvVarValue() {
		return this.envVarValue;
	}

	public void setEnvVarValue(String envVarValue) {
		this.envVarValue = envVarValue;
	}

	public String getHelpInfo() {
		return this.helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}
	
	/**
	 * Covers every field in the same order as equals, so equal objects hash alike; since all
	 * fields have setters, changing one after the object is stored in a hash-based collection
	 * leaves it under its old code.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
				.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(envVarName)
				.append(envVarChName)
				.append(envVarType)
				.append(envVarValue)
				.append(helpInfo)
				.toHashCode();
	}

	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(other instanceof WfActDesignerInitValue))
			return false;
		WfActDesignerInitValue castOther = (WfActDesignerInitValue) other;
		return new EqualsBuilder()
				.append(domainId, castOther.domainId)
				.append(subjectTemplateId, castOther.subjectTemplateId)
				.append(activityId, castOther.activityId)
				.append(envVarName, castOther.envVarName)
				.append(envVarChName, castOther.envVarChName)
				.append(envVarType, castOther.envVarType)
				.append(envVarValue, castOther.envVarValue)
				.append(helpInfo, castOther.helpInfo)
				.isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("subjectTemplateId", getSubjectTemplateId())
				.append("activityId", getActivityId())
				.append("envVarName", getEnvVarName())
				.append("envVarChName", getEnvVarChName())
				.append("envVarType", getEnvVarType())
				.append("envVarValue", getEnvVarValue())
				.append("helpInfo", getHelpInfo())
				.toString();
	}

	/**
	 * Appends the key fields in exactly the order getStaticPkHashCode does, which is what makes
	 * the two results match; reordering either side breaks lookups that mix them.
	 */
	public int getPkHashCode(){
		return new HashCodeBuilder()
				.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(envVarName)
				.toHashCode();
	}

	/**
	 * Rebuilds the key from a criteria string and hashes it the same way as getPkHashCode(); a key
	 * missing from the map reads as null and hashes like a null field, and the domainId text goes
	 * through Numtool.parseInt with 0 as its second argument.
	 */
	public int getPkHashCode(String criteria) {
		//1.从criteria恢复criteria Map
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		//2.从criteria Map中取出主键
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String subjectTemplateId = criteriaMap.get("subjectTemplateId");
		String activityId = criteriaMap.get("activityId");
		String envVarName = criteriaMap.get("envVarName");
		//3.构造并返回散列码
		return getStaticPkHashCode(domainId, subjectTemplateId, activityId, envVarName);
	}
		
	public static int getStaticPkHashCode(int domainId, String subjectTemplateId, String activityId,
			String envVarName){
		// HashCodeBuilder starts at 17 and, for each append, multiplies by 37 and adds the value's
		// hash, with 0 for null: domainId 0 and three null strings give 17*37+0 = 629, then
		// 629*37*37*37 = 31860737.
		return new HashCodeBuilder()
				.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(envVarName)
				.toHashCode();
	}
}
