/*
 * Pairs a loginId string with an int workitemId through the two-argument constructor or the
 * setters; equals, hashCode and toString each cover both fields and no others.
 */
package com.dormelio.agent.magent.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfmUserWaitTask implements Serializable {

	private String loginId;

	private int workitemId;

	/** full constructor */
	public WfmUserWaitTask(String loginId, int workitemId) {
		this.loginId = loginId;
		this.workitemId = workitemId;
	}

	/** default constructor */
	public WfmUserWaitTask() {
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
		// Only another WfmUserWaitTask can match, so an object of a different class carrying the
		// same two values, such as a WfmUserSeizedTask, compares unequal.
		if (!(other instanceof WfmUserWaitTask))
			return false;
		WfmUserWaitTask castOther = (WfmUserWaitTask) other;
		return new EqualsBuilder().append(this.loginId,
				castOther.loginId).append(this.workitemId,
				castOther.workitemId).isEquals();
	}

	public int hashCode() {
		// With loginId null and workitemId 7 the builder gives 17*37 = 629, then 629*37+7 = 23280.
		return new HashCodeBuilder().append(this.loginId).append(
				this.workitemId).toHashCode();
	}

	private static final long serialVersionUID = 20090527L;

}
