/*
 * Bean for one login user with value equality over all four fields, built with Commons Lang
 * builders. toString shows only userid and staffId, so password and usersalt do not appear in its
 * string form.
 */
package com.dormelio.auth.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Login user: userid, staffId (the login name), password (hex SHA-1 of password and salt) and
 * usersalt (hex). All four fields count in equals and hashCode.
 */
public class BcaAuthScLoginUser implements Serializable {
	
	
	private Integer userid;
	private String staffId;
	private String password;
	private String usersalt;
	
	public BcaAuthScLoginUser() {
	}

    public String toString() {
        return new ToStringBuilder(this).
        		append("userid", this.userid).
        		append("staffId", this.staffId).
            toString();
    }

    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) is false; an instance of a subclass can
        // still equal this one.
        if ( !(other instanceof BcaAuthScLoginUser) ) return false;
        BcaAuthScLoginUser castOther = (BcaAuthScLoginUser) other;
        // EqualsBuilder compares each pair with equals and treats two nulls as equal, so two
        // freshly constructed users are equal.
        return new EqualsBuilder().
				append(this.userid, castOther.userid).
				append(this.staffId, castOther.staffId).
				append(this.password, castOther.password).
				append(this.usersalt, castOther.usersalt).
            isEquals();
    }

	/**
	 * Must use the same fields as equals.
	 */
	public int hashCode() {
		// Fresh instances with all fields null share one hash code, which matches their equality.
		return new HashCodeBuilder()
			.append(this.userid)
			.append(this.staffId)
			.append(this.password)
			.append(this.usersalt)
			.toHashCode();
	}

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsersalt() {
		return usersalt;
	}

	public void setUsersalt(String usersalt) {
		this.usersalt = usersalt;
	}

}
