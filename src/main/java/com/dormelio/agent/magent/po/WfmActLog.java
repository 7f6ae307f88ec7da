/*
 * Holds one record of eight values, keyed by the long mactSerial and carrying the mserial string
 * and the mworkItemId int alongside actType, actTime, ploginId, pposId and descText. Values enter
 * through one of three constructors or the setters and leave through matching getters, with no
 * checks or conversion in between. toString, equals and hashCode each walk all eight fields in the
 * same declared order, so equality and hashing depend on every field rather than on the key alone.
 * The class is Serializable under a fixed serialVersionUID.
 */
package com.dormelio.agent.magent.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfmActLog implements Serializable {

	private long mactSerial;

	private String mserial;

	private int mworkItemId;

	private String actType;

	private Timestamp actTime;

	private String ploginId;

	private String pposId;

	private String descText;

	/** full constructor */
	public WfmActLog(long mactSerial, String mserial, int mworkItemId,
			String actType, Timestamp actTime, String ploginId, String pposId,
			String descText) {
		// Assigns every argument as passed, so null strings or a null actTime are kept and later
		// appear as null in toString and take part in equals as nulls.
		this.mactSerial = mactSerial;
		this.mserial = mserial;
		this.mworkItemId = mworkItemId;
		this.actType = actType;
		this.actTime = actTime;
		this.ploginId = ploginId;
		this.pposId = pposId;
		this.descText = descText;
	}

	/** default constructor */
	public WfmActLog() {
	}

	/** minimal constructor */
	public WfmActLog(long mactSerial) {
		// Sets only the key; the strings and actTime stay null and mworkItemId stays 0 until the
		// setters fill them, so two records built this way with the same key compare equal.
		this.mactSerial = mactSerial;
	}

	public void setMactSerial(long mactSerial) {
		this.mactSerial = mactSerial;
	}

	public long getMactSerial() {
		return this.mactSerial;
	}

	public void setMserial(String mserial) {
		this.mserial = mserial;
	}

	public String getMserial() {
		return this.mserial;
	}

	public void setMworkItemId(int mworkItemId) {
		this.mworkItemId = mworkItemId;
	}

	public int getMworkItemId() {
		return this.mworkItemId;
	}

	public void setActType(String actType) {
		this.actType = actType;
	}

	public String getActType() {
		return this.actType;
	}

	public void setActTime(Timestamp actTime) {
		this.actTime = actTime;
	}

	public Timestamp getActTime() {
		return this.actTime;
	}

	public void setPloginId(String ploginId) {
		this.ploginId = ploginId;
	}

	public String getPloginId() {
		return this.ploginId;
	}

	public void setPposId(String pposId) {
		this.pposId = pposId;
	}

	public String getPposId() {
		return this.pposId;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public String getDescText() {
		return this.descText;
	}

	public String toString() {
		return new ToStringBuilder(this).append("mactSerial", mactSerial)
				.append("mserial", mserial)
				.append("mworkItemId", mworkItemId)
				.append("actType", actType)
				.append("actTime", actTime)
				.append("ploginId", ploginId)
				.append("pposId", pposId)
				.append("descText", descText).toString();
	}

	public boolean equals(Object other) {
		// A null argument or an object of another type fails the instanceof test and yields false;
		// a subclass instance passes and is judged on these eight fields alone.
		if (!(other instanceof WfmActLog))
			return false;
		WfmActLog castOther = (WfmActLog) other;
		// EqualsBuilder skips the remaining comparisons once one field differs and treats two
		// nulls as equal, and actTime is compared with Timestamp.equals, which also weighs
		// nanoseconds.
		return new EqualsBuilder().append(this.mactSerial,
				castOther.mactSerial).append(this.mserial,
				castOther.mserial).append(this.mworkItemId,
				castOther.mworkItemId).append(this.actType,
				castOther.actType).append(this.actTime,
				castOther.actTime).append(this.ploginId,
				castOther.ploginId).append(this.pposId,
				castOther.pposId).append(this.descText,
				castOther.descText).isEquals();
	}

	public int hashCode() {
		// Seeds the builder with 17 and multiplies by 37 per field, so mactSerial 1 gives 17*37+1
		// = 630 after the first step; because every field feeds the hash, changing one through a
		// setter after storing the object in a hash-based collection leaves it filed under its old
		// hash.
		return new HashCodeBuilder().append(this.mactSerial).append(
				this.mserial).append(this.mworkItemId).append(
				this.actType).append(this.actTime).append(
				this.ploginId).append(this.pposId).append(
				this.descText).toHashCode();
	}

	/**
	 * Fixed value, so the serialized class identity does not shift when the class body changes,
	 * and field changes must stay compatible with streams already written.
	 */
	private static final long serialVersionUID = 20090527L;

}
