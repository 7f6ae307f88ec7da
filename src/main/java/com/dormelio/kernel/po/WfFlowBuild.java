/*
 * Describes one saved build of a workflow, keyed by domainId, flowId and saveSerial. It records
 * the version it belongs to, who saved it and when, a lock flag, a validity end time and a note.
 * It is a plain Serializable value object whose equals, hashCode and toString cover all nine
 * fields, and two of its getters are hidden from JAXB binding.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfFlowBuild implements Serializable {
	/**
	 * Keeps serialized instances readable across recompiles while the field layout stays
	 * compatible; change it when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 20090527L;

	private int domainId;
	private int flowId;
	private int saveSerial;
	private int versionId;
	private String saverLoginId;
	private Timestamp saveTime;
	private int saftlyDelLockFlag;
	private Timestamp validityPeriodEnd;
	private String note;

	public WfFlowBuild() {
	}

	/**
	 * Sets only the three key fields, leaving versionId and saftlyDelLockFlag at 0 and the rest
	 * null, so this object does not equal a fully populated one with the same key.
	 */
	public WfFlowBuild(int domainId, int flowId, int saveSerial) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
	}

	public WfFlowBuild(int domainId, int flowId, int saveSerial, int versionId, String saverLoginId, Timestamp saveTime, int saftlyDelLockFlag, Timestamp validityPeriodEnd, String note) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.versionId = versionId;
		this.saverLoginId = saverLoginId;
		this.saveTime = saveTime;
		this.saftlyDelLockFlag = saftlyDelLockFlag;
		this.validityPeriodEnd = validityPeriodEnd;
		this.note = note;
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

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public int getSaveSerial() {
		return this.saveSerial;
	}

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public int getVersionId() {
		return this.versionId;
	}

	public void setSaverLoginId(String saverLoginId) {
		this.saverLoginId = saverLoginId;
	}

	public String getSaverLoginId() {
		return this.saverLoginId;
	}

	public void setSaveTime(Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	@XmlTransient
	public Timestamp getSaveTime() {
		return this.saveTime;
	}

	public void setSaftlyDelLockFlag(int saftlyDelLockFlag) {
		this.saftlyDelLockFlag = saftlyDelLockFlag;
	}

	public int getSaftlyDelLockFlag() {
		return this.saftlyDelLockFlag;
	}

	public void setValidityPeriodEnd(Timestamp validityPeriodEnd) {
		this.validityPeriodEnd = validityPeriodEnd;
	}

	/**
	 * Excluded from JAXB binding in the same way as saveTime.
	 */
	@XmlTransient
	public Timestamp getValidityPeriodEnd() {
		return this.validityPeriodEnd;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return this.note;
	}

	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", domainId)
				.append("flowId", flowId)
				.append("saveSerial", saveSerial)
				.append("versionId", versionId)
				.append("saverLoginId", saverLoginId)
				.append("saveTime", saveTime)
				.append("saftlyDelLockFlag", saftlyDelLockFlag)
				.append("validityPeriodEnd", validityPeriodEnd)
				.append("note", note).toString();
	}

	/**
	 * Timestamps compare through Timestamp.equals, which includes the nanosecond part, so two
	 * times equal to the millisecond but differing in nanos are unequal. A null field matches only
	 * null.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof WfFlowBuild))
			return false;
		WfFlowBuild castOther = (WfFlowBuild) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId)
				.append(this.flowId, castOther.flowId)
				.append(this.saveSerial, castOther.saveSerial)
				.append(this.versionId, castOther.versionId)
				.append(this.saverLoginId, castOther.saverLoginId)
				.append(this.saveTime, castOther.saveTime)
				.append(this.saftlyDelLockFlag, castOther.saftlyDelLockFlag)
				.append(this.validityPeriodEnd, castOther.validityPeriodEnd)
				.append(this.note, castOther.note).isEquals();
	}

	/**
	 * Covers the same nine fields as equals, so equal objects hash equal. Mutating any field
	 * changes the hash, so do not change an instance while it is a HashMap key or HashSet member.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(versionId)
				.append(saverLoginId).append(saveTime)
				.append(saftlyDelLockFlag).append(validityPeriodEnd)
				.append(note).toHashCode();
	}

}
