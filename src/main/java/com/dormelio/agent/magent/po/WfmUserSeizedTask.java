/*
 * Pairs a loginId string with an int workitemId, filled by the two-argument constructor or the
 * setters, with equality and hashing over exactly those two fields.
 */
package com.dormelio.agent.magent.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfmUserSeizedTask implements Serializable {

	private String loginId;

	private int workitemId;

	/** full constructor */
	public WfmUserSeizedTask(String loginId, int workitemId) {
		this.loginId = loginId;
		this.workitemId = workitemId;
	}

	/** default constructor */
	public WfmUserSeizedTask() {
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getLoginId() {
		return this.loginId;
	}

	public void setWorkitemId(int workitemId) {
		this.workitemId = workitemId;
	}

	public int getWorkitemId() {
		return this.workitemId;
	}

	public String toString() {
		return new ToStringBuilder(this).append("loginId", loginId)
				.append("workitemId", workitemId).toString();
	}

	public boolean equals(Object other) {
		// Uses instanceof on this class, so a WfmUserWaitTask holding the same loginId and
		// workitemId is never equal to this one, since neither class extends the other.
		if (!(other instanceof WfmUserSeizedTask))
			return false;
		WfmUserSeizedTask castOther = (WfmUserSeizedTask) other;
		return new EqualsBuilder().append(this.loginId,
				castOther.loginId).append(this.workitemId,
				castOther.workitemId).isEquals();
	}

	public int hashCode() {
		// With loginId null and workitemId 0 the result is 17*37*37 = 23273, each null or zero
		// append only multiplying by 37.
		return new HashCodeBuilder().append(this.loginId).append(
				this.workitemId).toHashCode();
	}

	private static final long serialVersionUID = 20090527L;

}
