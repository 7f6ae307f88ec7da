/*
 * Holds one named value attached to a variable of an activity, within a subject template and
 * domain, as a mutable bean. Its key has five fields: domainId, subjectTemplateId, activityId,
 * varName and envVarName, the first four named as in WfActPropReg's key. getPkHashCode() hashes
 * the key from the instance, and getPkHashCode(String) parses it from a criteria string. Both
 * follow getStaticPkHashCode's append order, so the same key values give the same number from
 * either source. equals and hashCode compare all nine fields.
 */
package com.dormelio.kernel.templ;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfPropPluginInitValue implements I_WfPojo{
	// Fields

	protected int     domainId;
	protected String	subjectTemplateId;
	protected String activityId;
	/**
	 * Fourth key field; getPkHashCode, the criteria parser and getStaticPkHashCode must all keep
	 * it between activityId and envVarName.
	 */
	protected String	varName;
	/**
	 * Last key field; the four fields after it only affect equals, hashCode and toString.
	 */
	protected String	envVarName;
	protected String	envVarChName;
	protected String	envVarType;
	protected String	envVarValue;
	protected String	helpInfo;

	// Constructors

	/** default constructor */
	public WfPropPluginInitValue() {
	}

	/** minimal constructor */
	public WfPropPluginInitValue(int domainId, String subjectTemplateId, String activityId, String varName, String envVarName) {
			// Sets the five key fields; the remaining strings stay null, which EqualsBuilder
			// treats as equal to null and HashCodeBuilder hashes as 0.
			this.domainId = domainId;
			this.subjectTemplateId = subjectTemplateId;
			this.activityId = activityId;
			this.varName = varName;
			this.envVarName = envVarName;
	}

	/** full constructor */
	public WfPropPluginInitValue(int domainId, String subjectTemplateId, String activityId, 
			String varName, String envVarName, String envVarChName, 
			String envVarType, String envVarValue, String helpInfo) {
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.varName = varName;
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

	public String getVarName() {
		return this.varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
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
	 * Every field in the same order as equals, so equal objects hash alike; mutating a field of an
	 * instance already in a hash-based collection leaves it under its old code.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
				.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(varName)
				.append(envVarName)
				.append(envVarChName)
				.append(envVarType)
				.append(envVarValue)
				.append(helpInfo)
				.toHashCode();
	}

	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(other instanceof WfPropPluginInitValue))
			return false;
		WfPropPluginInitValue castOther = (WfPropPluginInitValue) other;
		return new EqualsBuilder()
				.append(domainId, castOther.domainId)
				.append(subjectTemplateId, castOther.subjectTemplateId)
				.append(activityId, castOther.activityId)
				.append(varName, castOther.varName)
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
				.append("varName", getVarName())
				.append("envVarName", getEnvVarName())
				.append("envVarChName", getEnvVarChName())
				.append("envVarType", getEnvVarType())
				.append("envVarValue", getEnvVarValue())
				.append("helpInfo", getHelpInfo())
				.toString();
	}

	/**
	 * Key-only hash; two objects with the same five key values but different envVarValue or
	 * helpInfo share this code yet are unequal under equals.
	 */
	public int getPkHashCode(){
		return new HashCodeBuilder()
				.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(varName)
				.append(envVarName)
				.toHashCode();
	}

	/**
	 * Rebuilds all five key fields from the criteria string; any key absent from the map hashes as
	 * null, and Numtool.parseInt gets the domainId text with 0 as its second argument.
	 */
	public int getPkHashCode(String criteria) {
		//1.从criteria恢复criteria Map
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		//2.从criteria Map中取出主键
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String subjectTemplateId = criteriaMap.get("subjectTemplateId");
		String activityId = criteriaMap.get("activityId");
		String varName = criteriaMap.get("varName");
		String envVarName = criteriaMap.get("envVarName");
		//3.构造并返回散列码
		return getStaticPkHashCode(domainId, subjectTemplateId, activityId, varName, envVarName);
	}
		
	public static int getStaticPkHashCode(int domainId, String subjectTemplateId, String activityId,
			String varName, String envVarName){
		// Seed 17, multiplier 37, null adds 0: domainId 2 with four null strings gives 17*37+2 =
		// 631, then 631*37^4 = 631*1874161 = 1182595591, still below Integer.MAX_VALUE.
		return new HashCodeBuilder()
				.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(varName)
				.append(envVarName)
				.toHashCode();
	}
}
