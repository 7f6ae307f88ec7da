/*
 * Holds one record of twenty values keyed by the mserial string, among them domainId and flowId,
 * several Timestamps, free-text fields, an int morderState and a raw byte array in objSerial.
 * Values come in through the full, minimal or default constructor or the setters and go out
 * through matching getters, with no validation or conversion. toString, equals and hashCode all
 * visit the twenty fields in the same declared order, so equality depends on every field, not on
 * mserial alone. The class is Serializable under a fixed serialVersionUID.
 */
package com.dormelio.agent.magent.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfmMorder implements Serializable {

	private String mserial;

	private int domainId;

	private int flowId;

	private String category;

	private Timestamp createTime;

	private String morderName;

	private String creatorLoginId;

	private String paraText;

	private String rootFlowName;

	private int rootInstId;

	private String rootNodeName;

	private String maxExecTimeLen;

	private String execTimeDutyCode;

	private Timestamp deadline;

	private String descText;

	/**
	 * Held by reference: the full constructor and setObjSerial store the caller's array and
	 * getObjSerial hands back that same array, so writing into it from outside changes what
	 * equals, hashCode and toString see on this object.
	 */
	private byte[] objSerial;

	private Timestamp saveTime;

	/**
	 * A primitive int, so instances from the default or minimal constructor report 0 here rather
	 * than an unset value; the same holds for domainId, flowId and rootInstId.
	 */
	private int morderState;

	private Timestamp closeTime;

	private String closeRemark;

	/** full constructor */
	public WfmMorder(String mserial, int domainId, int flowId, String category,
			Timestamp createTime, String morderName, String creatorLoginId,
			String paraText, String rootFlowName, int rootInstId,
			String rootNodeName, String maxExecTimeLen,
			String execTimeDutyCode, Timestamp deadline, String descText,
			byte[] objSerial, Timestamp saveTime, int morderState,
			Timestamp closeTime, String closeRemark) {
		// Assigns all twenty arguments in declaration order with no checks, keeping nulls for any
		// String, Timestamp or the byte array.
		this.mserial = mserial;
		this.domainId = domainId;
		this.flowId = flowId;
		this.category = category;
		this.createTime = createTime;
		this.morderName = morderName;
		this.creatorLoginId = creatorLoginId;
		this.paraText = paraText;
		this.rootFlowName = rootFlowName;
		this.rootInstId = rootInstId;
		this.rootNodeName = rootNodeName;
		this.maxExecTimeLen = maxExecTimeLen;
		this.execTimeDutyCode = execTimeDutyCode;
		this.deadline = deadline;
		this.descText = descText;
		this.objSerial = objSerial;
		this.saveTime = saveTime;
		this.morderState = morderState;
		this.closeTime = closeTime;
		this.closeRemark = closeRemark;
	}

	/** default constructor */
	public WfmMorder() {
	}

	/** minimal constructor */
	public WfmMorder(String mserial) {
		// Only mserial is set; the other object fields stay null and the int fields stay 0, so two
		// minimal instances with the same mserial compare equal.
		this.mserial = mserial;
	}

	public void setMserial(String mserial) {
		this.mserial = mserial;
	}

	public String getMserial() {
		return this.mserial;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getFlowId() {
		return this.flowId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getCreateTime() {
		return this.createTime;
	}

	public void setMorderName(String morderName) {
		this.morderName = morderName;
	}

	public String getMorderName() {
		return this.morderName;
	}

	public void setCreatorLoginId(String creatorLoginId) {
		this.creatorLoginId = creatorLoginId;
	}

	public String getCreatorLoginId() {
		return this.creatorLoginId;
	}

	public void setParaText(String paraText) {
		this.paraText = paraText;
	}

	public String getParaText() {
		return this.paraText;
	}

	public void setRootFlowName(String rootFlowName) {
		this.rootFlowName = rootFlowName;
	}

	public String getRootFlowName() {
		return this.rootFlowName;
	}

	public void setRootInstId(int rootInstId) {
		this.rootInstId = rootInstId;
	}

	public int getRootInstId() {
		return this.rootInstId;
	}

	public void setRootNodeName(String rootNodeName) {
		this.rootNodeName = rootNodeName;
	}

	public String getRootNodeName() {
		return this.rootNodeName;
	}

	public void setMaxExecTimeLen(String maxExecTimeLen) {
		this.maxExecTimeLen = maxExecTimeLen;
	}

	public String getMaxExecTimeLen() {
		return this.maxExecTimeLen;
	}

	public void setExecTimeDutyCode(String execTimeDutyCode) {
		this.execTimeDutyCode = execTimeDutyCode;
	}

	public String getExecTimeDutyCode() {
		return this.execTimeDutyCode;
	}

	public void setDeadline(Timestamp deadline) {
		this.deadline = deadline;
	}

	public Timestamp getDeadline() {
		return this.deadline;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public String getDescText() {
		return this.descText;
	}

	public void setObjSerial(byte[] objSerial) {
		// Stores the given array itself, replacing any earlier one; a null here only matches
		// another null in equals.
		this.objSerial = objSerial;
	}

	public byte[] getObjSerial() {
		return this.objSerial;
	}

	public void setSaveTime(Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	public Timestamp getSaveTime() {
		return this.saveTime;
	}

	public void setMorderState(int morderState) {
		this.morderState = morderState;
	}

	public int getMorderState() {
		return this.morderState;
	}

	public void setCloseTime(Timestamp closeTime) {
		this.closeTime = closeTime;
	}

	public Timestamp getCloseTime() {
		return this.closeTime;
	}

	public void setCloseRemark(String closeRemark) {
		this.closeRemark = closeRemark;
	}

	public String getCloseRemark() {
		return this.closeRemark;
	}

	public String toString() {
		// The default ToStringBuilder style prints objSerial's elements rather than its reference,
		// so the output grows with the array length.
		return new ToStringBuilder(this).append("mserial", mserial)
				.append("domainId", domainId).append("flowId",
						flowId).append("category", category).append(
						"createTime", createTime).append("morderName",
						morderName).append("creatorLoginId",
						creatorLoginId).append("paraText", paraText)
				.append("rootFlowName", rootFlowName).append("rootInstId",
						rootInstId).append("rootNodeName",
						rootNodeName).append("maxExecTimeLen",
						maxExecTimeLen).append("execTimeDutyCode",
						execTimeDutyCode).append("deadline", deadline)
				.append("descText", descText).append("objSerial",
						objSerial).append("saveTime", saveTime)
				.append("morderState", morderState).append("closeTime",
						closeTime).append("closeRemark", closeRemark)
				.toString();
	}

	public boolean equals(Object other) {
		// A null argument or any non-WfmMorder object returns false here; subclasses pass and are
		// compared on these twenty fields only.
		if (!(other instanceof WfmMorder))
			return false;
		WfmMorder castOther = (WfmMorder) other;
		// EqualsBuilder stops after the first differing field and counts two nulls as equal;
		// objSerial is compared element by element, so two instances holding distinct arrays with
		// the same bytes are equal, and the Timestamp fields use Timestamp.equals, which also
		// compares nanoseconds.
		return new EqualsBuilder().append(this.mserial,
				castOther.mserial).append(this.domainId,
				castOther.domainId).append(this.flowId,
				castOther.flowId).append(this.category,
				castOther.category).append(this.createTime,
				castOther.createTime).append(this.morderName,
				castOther.morderName).append(this.creatorLoginId,
				castOther.creatorLoginId).append(this.paraText,
				castOther.paraText).append(this.rootFlowName,
				castOther.rootFlowName).append(this.rootInstId,
				castOther.rootInstId).append(this.rootNodeName,
				castOther.rootNodeName).append(this.maxExecTimeLen,
				castOther.maxExecTimeLen).append(
				this.execTimeDutyCode, castOther.execTimeDutyCode)
				.append(this.deadline, castOther.deadline).append(
						this.descText, castOther.descText).append(
						this.objSerial, castOther.objSerial).append(
						this.saveTime, castOther.saveTime).append(
						this.morderState, castOther.morderState)
				.append(this.closeTime, castOther.closeTime).append(
						this.closeRemark, castOther.closeRemark)
				.isEquals();
	}

	public int hashCode() {
		// Feeds the same twenty fields in the same order as equals, hashing objSerial by its
		// contents, so equal instances hash alike; with 17 as seed and 37 as multiplier, a null
		// mserial yields 17*37 = 629 after the first step. Changing any field after the object is
		// stored in a hash-based collection leaves it under the old hash.
		return new HashCodeBuilder().append(this.mserial).append(
				this.domainId).append(this.flowId).append(
				this.category).append(this.createTime).append(
				this.morderName).append(this.creatorLoginId).append(
				this.paraText).append(this.rootFlowName).append(
				this.rootInstId).append(this.rootNodeName).append(
				this.maxExecTimeLen).append(this.execTimeDutyCode)
				.append(this.deadline).append(this.descText).append(
						this.objSerial).append(this.saveTime).append(
						this.morderState).append(this.closeTime)
				.append(this.closeRemark).toHashCode();
	}

	/**
	 * Fixed value, so serialized streams keep one class identity while the fields stay compatible.
	 */
	private static final long serialVersionUID = 20090527L;

}
