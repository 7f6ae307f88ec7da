/*
 * Bean for a method registered on an activity, held as nine fields with plain getters and setters
 * apart from the inArgsXml setter. equals and hashCode cover all nine fields, while getPkHashCode
 * hashes only domainId, subjectTemplateId, activityId, methodName and inArgsString. The static
 * overload computes the same key hash from loose values, so a caller can look up a record without
 * building one.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfActMethodReg implements I_WfPojo {

	// Fields

	protected int domainId = 1;

	protected String subjectTemplateId;

	protected String activityId;

	protected String methodName;

	protected String inArgsString;

	protected int dispSerial;

	protected String retType;

	protected String inArgsXml;

	protected String note;

	// Property accessors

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

	public String getMethodName() {
		return this.methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getInArgsString() {
		return this.inArgsString;
	}

	public void setInArgsString(String inArgsString) {
		this.inArgsString = inArgsString;
	}

	public int getDispSerial() {
		return this.dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getRetType() {
		return this.retType;
	}

	public char getRetTypeAsChar() {
		// Returns the first character of retType, with 's' passed as the fallback; "int" gives
		// 'i'.
		return Toolfunc.get1stCharFromString(retType, 's');
	}
	
	public void setRetType(String retType) {
		this.retType = retType;
	}

	public String getInArgsXml() {
		return this.inArgsXml;
	}

	public void setInArgsXml(String inArgsXml) {
		// The value is stored after Wftool.getSafeStringOnText, so the getter may not return
		// exactly what was set, and equals and hashCode see the stored form.
		this.inArgsXml = Wftool.getSafeStringOnText(inArgsXml);
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public int hashCode() {
		// Hashes the same nine fields that equals compares, so equal objects get equal hash codes.
		return new HashCodeBuilder().append(domainId).append(subjectTemplateId).append(activityId).append(methodName).append(
				inArgsString).append(dispSerial).append(retType).append(inArgsXml).append(note).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Null fails the instanceof test and returns false; a subclass instance can compare equal.
		if (!(other instanceof WfActMethodReg))
			return false;
		WfActMethodReg castOther = (WfActMethodReg) other;
		return new EqualsBuilder().append(domainId, castOther.domainId).append(subjectTemplateId,
				castOther.subjectTemplateId).append(activityId, castOther.activityId).append(methodName, castOther.methodName)
				.append(inArgsString, castOther.inArgsString).append(dispSerial, castOther.dispSerial).append(retType,
						castOther.retType).append(inArgsXml, castOther.inArgsXml).append(note, castOther.note).isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("domainId", getDomainId()).append("subjectTemplateId",
				getSubjectTemplateId()).append("activityId", getActivityId()).append("methodName", getMethodName()).append(
				"inArgsString", getInArgsString()).append("dispSerial", getDispSerial()).append("retType", getRetType())
				.append("inArgsXml", getInArgsXml()).append("note", getNote()).toString();
	}

	public int getPkHashCode(){
		// Leaves out dispSerial, retType, inArgsXml and note, so records differing only in those
		// share a key hash.
		return new HashCodeBuilder().append(domainId).append(subjectTemplateId).append(activityId).append(methodName).append(
				inArgsString).toHashCode();
	}
	
	public static int getPkHashCode(int domainId, String stId,String actId,String methodName, String inargsString){
		// The append order must match the instance getPkHashCode, or the same five values would
		// give a different hash.
		return new HashCodeBuilder().append(domainId).append(stId).append(actId).append(methodName).append(
				inargsString).toHashCode();
	}
	
	public int getPkHashCode(String criteria) {
		return 0;
	}

}
