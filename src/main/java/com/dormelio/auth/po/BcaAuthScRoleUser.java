/*
 * Holds one role-to-user assignment as four nullable Integer values, with toString, equals and
 * hashCode all built by commons-lang builders over those same four fields. Two instances with
 * equal values, nulls included, are therefore equal and hash alike.
 */
package com.dormelio.auth.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class BcaAuthScRoleUser implements Serializable {
	
	
	private Integer userroleid;
	private Integer priority;
	private Integer roleId;
	private Integer userid;
	
	public BcaAuthScRoleUser() {
	}
	
	/**
	 * Leaves userroleid, priority and userid null, so this object equals another only if that
	 * one's other three fields are null too.
	 */
	public BcaAuthScRoleUser(Integer roleId) {
		this.roleId = roleId;
	}
	
	public BcaAuthScRoleUser(Integer userroleid, Integer priority,
			Integer roleId, Integer userid) {
		this.roleId = roleId;
		this.priority = priority;
		this.userroleid = userroleid;
		this.userid = userid;
	}

    public String toString() {
        return new ToStringBuilder(this).
        		append("roleId", this.roleId).
        		append("priority", this.priority).
        		append("userroleid", this.userroleid).
            append("userid", this.userid) .
            toString();
    }

    /**
     * Uses instanceof rather than an exact class check, so a subclass instance holding the same
     * four values also compares equal.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof BcaAuthScRoleUser) ) return false;
        BcaAuthScRoleUser castOther = (BcaAuthScRoleUser) other;
        return new EqualsBuilder().
				append(this.roleId, castOther.roleId).
				append(this.userid, castOther.userid).
				append(this.userroleid, castOther.userroleid).
				append(this.priority, castOther.priority).
            isEquals();
    }

	/**
	 * Appends exactly the fields equals compares. Every setter changes the result, so an instance
	 * must not be changed while it is held in a hash-based collection.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
			.append(this.roleId)
			.append(this.userid)
			.append(this.userroleid)
			.append(this.priority)
			.toHashCode();
	}

	public Integer getUserroleid() {
		return userroleid;
	}

	public void setUserroleid(Integer userroleid) {
		this.userroleid = userroleid;
	}



	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}
	
	

}
