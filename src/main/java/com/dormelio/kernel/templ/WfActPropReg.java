/*
 * Holds one property registration of an activity in a subject template: how a variable is typed,
 * sized, defaulted, validated, edited and rendered, plus several boolean switches. It is a mutable
 * bean whose key is domainId, subjectTemplateId, activityId and varName. getPkHashCode() hashes
 * that key from the instance, and getPkHashCode(String) parses it from a criteria string. Both use
 * the same append order as getStaticPkHashCode, so either source gives the same number for the
 * same key. equals, hashCode and toString cover every field except keyPropFlag. getVarTypeAsChar
 * and getLivePeriodAsChar hand callers a single char instead of the stored string.
 */
package com.dormelio.kernel.templ;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfActPropReg implements I_WfPojo {
	// Fields
	protected int domainId = 1;
	/**
	 * Key field together with domainId, activityId and varName; domainId starts at 1, so a
	 * default-constructed instance carries domainId 1 rather than 0.
	 */
	protected String subjectTemplateId;
	protected String activityId;
	protected String varName;
	protected String editStyleId;
	/**
	 * Not a parameter of either constructor, so it stays 0 unless setPropGrpId is called, yet it
	 * still takes part in equals and hashCode.
	 */
	protected int propGrpId;
	protected String propName;
	protected int dispSerial;
	/**
	 * Stored as a string; getVarTypeAsChar reduces it to one char for callers that switch on the
	 * type.
	 */
	protected String varType;
	protected int length;
	protected int fraction;
	protected String defVal;
	protected String validCondition;
	protected boolean notifyBindEnable;
	/**
	 * Stored as a string; getLivePeriodAsChar reduces it to one char.
	 */
	protected String livePeriod;
	protected boolean setable;
	protected String renderInfo;
	protected String editStyleCustomPlugin;
	protected String editPluginInfo;
	protected boolean runtimeCheckEnable;
	protected boolean optionalFlag4Children;
	protected String note;

	/**
	 * Left out of equals, hashCode and toString, and set by no constructor, so two registrations
	 * that differ only in this flag compare equal, hash alike and print the same; it starts false.
	 */
	private boolean keyPropFlag = false;

	// Constructors

	/** default constructor */
	public WfActPropReg() {
	}

	/** minimal constructor */
	public WfActPropReg(int domainId, String subjectTemplateId, String activityId, String varName) {
		// Sets only the key; the other strings stay null, ints 0 and booleans false.
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.varName = varName;
	}

	/** full constructor */
	public WfActPropReg(int domainId, String subjectTemplateId, String activityId, 
		String varName, 
		String editStyleId, String propName, int dispSerial, 
		String varType, int length, int fraction, String defVal, String validCondition, 
		boolean notifyBindEnable,
		String livePeriod, 
		boolean setable, String renderInfo, String editStyleCustomPlugin, String editPluginInfo, 
		boolean runtimeCheckEnable, boolean optionalFlag4Children, 
		String note) {
		// Assigns every field except propGrpId and keyPropFlag, which keep 0 and false whichever
		// constructor is used.
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.varName = varName;
		this.editStyleId = editStyleId;
		this.propName = propName;
		this.dispSerial = dispSerial;
		this.varType = varType;
		this.length = length;
		this.fraction = fraction;
		this.defVal = defVal;
		this.validCondition = validCondition;
		this.notifyBindEnable = notifyBindEnable;
		this.livePeriod = livePeriod;
		this.setable = setable;
		this.renderInfo = renderInfo;
		this.editStyleCustomPlugin = editStyleCustomPlugin;
		this.editPluginInfo = editPluginInfo;
		this.runtimeCheckEnable = runtimeCheckEnable;
		this.optionalFlag4Children = optionalFlag4Children;
		this.note = note;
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

	public String getPropName() {
		return this.propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getEditStyleId() {
		return this.editStyleId;
	}

	public void setEditStyleId(String editStyleId) {
		this.editStyleId = editStyleId;
	}

	public int getPropGrpId() {
		return this.propGrpId;
	}

	public void setPropGrpId(int propGrpId) {
		this.propGrpId = propGrpId;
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

	public char getVarTypeAsChar() {
		// Passes 's' as the second argument to Toolfunc.get1stCharFromString, so how a null or
		// empty varType maps to a char is settled there, not here.
		return Toolfunc.get1stCharFromString(this.varType, 's');
	}

	public void setVarType(String varType) {
		this.varType = varType;
	}

	public int getLength() {
		return this.length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getFraction() {
		return this.fraction;
	}

	public void setFraction(int fraction) {
		this.fraction = fraction;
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

	public char getLivePeriodAsChar() {
		// Same reduction as getVarTypeAsChar, but with 'c' as the second argument.
		return Toolfunc.get1stCharFromString(this.livePeriod, 'c');
	}

	public void setLivePeriod(String livePeriod) {
		this.livePeriod = livePeriod;
	}

	public boolean isSetable() {
		return this.setable;
	}

	public void setSetable(boolean setable) {
		this.setable = setable;
	}

	public String getRenderInfo() {
		return this.renderInfo;
	}

	public void setRenderInfo(String renderInfo) {
		this.renderInfo = renderInfo;
	}

	public String getEditStyleCustomPlugin() {
		return this.editStyleCustomPlugin;
	}

	public void setEditStyleCustomPlugin(String editStyleCustomPlugin) {
		this.editStyleCustomPlugin = editStyleCustomPlugin;
	}

	public String getEditPluginInfo() {
		return this.editPluginInfo;
	}

	public void setEditPluginInfo(String editPluginInfo) {
		this.editPluginInfo = editPluginInfo;
	}

	public boolean isRuntimeCheckEnable() {
		return this.runtimeCheckEnable;
	}

	public void setRuntimeCheckEnable(boolean runtimeCheckEnable) {
		this.runtimeCheckEnable = runtimeCheckEnable;
	}

	public boolean isOptionalFlag4Children() {
		return this.optionalFlag4Children;
	}

	public void setOptionalFlag4Children(boolean optionalFlag4Children) {
		this.optionalFlag4Children = optionalFlag4Children;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setKeyPropFlag(boolean keyPropFlag) {
		this.keyPropFlag = keyPropFlag;
	}

	public boolean isKeyPropFlag() {
		return keyPropFlag;
	}
	
	/**
	 * Uses every field but keyPropFlag, in the same order as equals, so equal objects hash alike;
	 * changing any of these fields after the object is stored in a hash-based collection leaves it
	 * under its old code.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
			.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(varName)
				.append(editStyleId)
				.append(propGrpId)
				.append(propName)
				.append(dispSerial)
				.append(varType)
				.append(length)
				.append(fraction)
				.append(defVal)
				.append(validCondition)
				.append(notifyBindEnable)
				.append(livePeriod)
				.append(setable)
				.append(renderInfo)
				.append(editStyleCustomPlugin)
				.append(editPluginInfo)
				.append(runtimeCheckEnable)
				.append(optionalFlag4Children)
				.append(note)
				.toHashCode();
	}

	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(other instanceof WfActPropReg))
			return false;
		WfActPropReg castOther = (WfActPropReg) other;
		return new EqualsBuilder()
			.append(domainId, castOther.domainId)
				.append(subjectTemplateId, castOther.subjectTemplateId)
				.append(activityId, castOther.activityId)
				.append(varName, castOther.varName)
				.append(editStyleId, castOther.editStyleId)
				.append(propGrpId, castOther.propGrpId)
				.append(propName, castOther.propName)
				.append(dispSerial, castOther.dispSerial)
				.append(varType, castOther.varType)
				.append(length, castOther.length)
				.append(fraction, castOther.fraction)
				.append(defVal, castOther.defVal)
				.append(validCondition, castOther.validCondition)
				.append(notifyBindEnable, castOther.notifyBindEnable)
				.append(livePeriod, castOther.livePeriod)
				.append(setable, castOther.setable)
				.append(renderInfo, castOther.renderInfo)
				.append(editStyleCustomPlugin, castOther.editStyleCustomPlugin)
				.append(editPluginInfo, castOther.editPluginInfo)
				.append(runtimeCheckEnable, castOther.runtimeCheckEnable)
				.append(optionalFlag4Children, castOther.optionalFlag4Children)
				.append(note, castOther.note)
				.isEquals();
	}

	public String toString() {
		// ToStringBuilder's default style prints the class name and identity hash followed by
		// name=value pairs in this order; keyPropFlag does not appear.
		return new ToStringBuilder(this)
			.append("domainId", getDomainId())
				.append("subjectTemplateId", getSubjectTemplateId())
				.append("activityId", getActivityId())
				.append("varName", getVarName())
				.append("editStyleId", getEditStyleId())
				.append("propGrpId", getPropGrpId())
				.append("propName", getPropName())
				.append("dispSerial", getDispSerial())
				.append("varType", getVarType())
				.append("length", getLength())
				.append("fraction", getFraction())
				.append("defVal", getDefVal())
				.append("validCondition", getValidCondition())
				.append("notifyBindEnable", isNotifyBindEnable())
				.append("livePeriod", getLivePeriod())
				.append("setable", isSetable())
				.append("renderInfo", getRenderInfo())
				.append("editStyleCustomPlugin", getEditStyleCustomPlugin())
				.append("editPluginInfo", getEditPluginInfo())
				.append("runtimeCheckEnable", isRuntimeCheckEnable())
				.append("optionalFlag4Children", isOptionalFlag4Children())
				.append("note", getNote())
				.toString();
	}

	/**
	 * Key-only hash, appended in the same order as getStaticPkHashCode so the two agree; payload
	 * fields such as defVal do not affect it.
	 */
	public int getPkHashCode(){
		return new HashCodeBuilder()
				.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(varName)
				.toHashCode();
	}

	/**
	 * Rebuilds the key from a criteria string; a key missing from the map hashes as null, and
	 * Numtool.parseInt receives 0 as its second argument, not the field's starting value of 1.
	 */
	public int getPkHashCode(String criteria) {
		//1.从criteria恢复criteria Map
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		//2.从criteria Map中取出主键
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String subjectTemplateId = criteriaMap.get("subjectTemplateId");
		String activityId = criteriaMap.get("activityId");
		String varName = criteriaMap.get("varName");
		//3.构造并返回散列码
		return getStaticPkHashCode(domainId, subjectTemplateId, activityId, varName);
	}
		
	public static int getStaticPkHashCode(int domainId, String subjectTemplateId, String activityId,
			String varName){
		// Seed 17, multiplier 37, null adds 0: domainId 1 with three null strings gives 17*37+1 =
		// 630, then 630*37*37*37 = 31911390, the same value getPkHashCode() returns for a
		// default-constructed instance.
		return new HashCodeBuilder()
				.append(domainId)
				.append(subjectTemplateId)
				.append(activityId)
				.append(varName)
				.toHashCode();
	}
}
