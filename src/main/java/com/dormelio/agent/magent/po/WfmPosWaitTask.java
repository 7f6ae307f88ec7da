/*
 * Pairs a posId string with an int workitemId, set through the two-argument constructor or the
 * setters; equals, hashCode and toString use both fields and nothing else.
 */
package com.dormelio.agent.magent.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfmPosWaitTask implements Serializable {

	private String posId;

	private int workitemId;

	/** full constructor */
	public WfmPosWaitTask(String posId, int workitemId) {
		this.posId = posId;
		this.workitemId = workitemId;
	}

	/** default constructor */
	public WfmPosWaitTask() {
	}

	public void setPosId(String posId) {
		this.posId = posId;
	}

	public String getPosId() {
		return this.posId;
	}

	public void setWorkitemId(int workitemId) {
		this.workitemId = workitemId;
	}

	public int getWorkitemId() {
		return this.workitemId;
	}

	public String toString() {
		return new ToStringBuilder(this).append("posId", posId).append(
				"workitemId", workitemId).toString();
	}

	public boolean equals(Object other) {
		if (!(other instanceof WfmPosWaitTask))
			return false;
		WfmPosWaitTask castOther = (WfmPosWaitTask) other;
		// Two null posIds count as equal, so a default-built instance equals only another whose
		// posId is null and workitemId is 0.
		return new EqualsBuilder().append(this.posId,
				castOther.posId).append(this.workitemId,
				castOther.workitemId).isEquals();
	}

	public int hashCode() {
		// With posId null and workitemId 5, the builder goes 17*37 = 629, then 629*37+5 = 23278.
		return new HashCodeBuilder().append(this.posId).append(
				this.workitemId).toHashCode();
	}

	private static final long serialVersionUID = 20090527L;

}
