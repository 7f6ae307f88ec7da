/*
 * Holds one login account as plain mutable properties, keyed by loginId alone. equals, hashCode
 * and toString take in all eight properties, passWord included. getPkHashCode, its criteria-string
 * overload and getStaticPkHashCode hash only loginId. Any two instances with the same loginId
 * therefore share a key hash even when equals says they differ.
 */
package com.dormelio.agent.magent.plugin.general.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ScLoginUser implements I_WfPojo {

	// Field

	protected String loginId;

	protected String passWord;

	protected String loginName;

	protected java.sql.Timestamp startTime;

	protected java.sql.Timestamp endTime;

	protected String loginUserNote;

	protected String phones;

	protected String emailAddrs;

	// Constructors

	/** default constructor */
	public ScLoginUser() {
	}

	/** minimal constructor */
	public ScLoginUser(String loginId) {
		// Only the key is set. The other seven properties stay null until setters or the full
		// constructor supply them.
		this.loginId = loginId;
	}

	/** full constructor */
	public ScLoginUser(String loginId, String passWord, String loginName,
			Timestamp startTime, Timestamp endTime, String loginUserNote,
			String phones, String emailAddrs) {
		this.loginId = loginId;
		this.passWord = passWord;
		this.loginName = loginName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.loginUserNote = loginUserNote;
		this.phones = phones;
		this.emailAddrs = emailAddrs;
	}

	// Property accessors

	public String getLoginId() {
		return this.loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassWord() {
		return this.passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getLoginName() {
		return this.loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public java.sql.Timestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(java.sql.Timestamp startTime) {
		this.startTime = startTime;
	}

	public java.sql.Timestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(java.sql.Timestamp endTime) {
		this.endTime = endTime;
	}

	public String getLoginUserNote() {
		return this.loginUserNote;
	}

	public void setLoginUserNote(String loginUserNote) {
		this.loginUserNote = loginUserNote;
	}

	public String getPhones() {
		return this.phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public String getEmailAddrs() {
		return this.emailAddrs;
	}

	public void setEmailAddrs(String emailAddrs) {
		this.emailAddrs = emailAddrs;
	}

	/**
	 * Combines all eight properties in declaration order with HashCodeBuilder. Changing a phone or
	 * note changes the result while the key hash stays put.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(getLoginId()).append(getPassWord())
				.append(getLoginName()).append(getStartTime()).append(
						getEndTime()).append(getLoginUserNote()).append(
						getPhones()).append(getEmailAddrs()).toHashCode();
	}

	public boolean equals(Object other) {
		// Null or another type fails instanceof and returns false before the cast.
		if (!(other instanceof ScLoginUser))
			return false;
		ScLoginUser castOther = (ScLoginUser) other;
		// Every property must match, times compared by Timestamp equals and strings by String
		// equals, with null matching only null.
		return new EqualsBuilder().append(this.getLoginId(),
				castOther.getLoginId()).append(this.getPassWord(),
				castOther.getPassWord()).append(this.getLoginName(),
				castOther.getLoginName()).append(this.getStartTime(),
				castOther.getStartTime()).append(this.getEndTime(),
				castOther.getEndTime()).append(this.getLoginUserNote(),
				castOther.getLoginUserNote()).append(this.getPhones(),
				castOther.getPhones()).append(this.getEmailAddrs(),
				castOther.getEmailAddrs()).isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this).append("loginId", getLoginId())
				.append("passWord", getPassWord()).append("loginName",
						getLoginName()).append("startTime", getStartTime())
				.append("endTime", getEndTime()).append("loginUserNote",
						getLoginUserNote()).append("phones", getPhones())
				.append("emailAddrs", getEmailAddrs()).toString();
	}

	/**
	 * Seed 17 times 37 plus the loginId hash. A null loginId gives 629, and "ab" gives 629 + 3105
	 * = 3734.
	 */
	public int getPkHashCode() {
		return new HashCodeBuilder().append(this.loginId).toHashCode();
	}

	public int getPkHashCode(String picString) {
		// Only the loginId entry of the parsed map is read. A missing entry becomes null and
		// yields 629, and a non-String value fails the cast.
		Map map = Stringtool.getCriteriaMapFromString(picString);
		String loginId = (String) map.get("loginId");
		return getStaticPkHashCode(loginId);
	}

	/**
	 * Shares the single-field formula with getPkHashCode, so a key hash computed from a bare
	 * loginId matches an instance with that loginId.
	 */
	public static int getStaticPkHashCode(String loginId) {
		return new HashCodeBuilder().append(loginId).toHashCode();
	}

}
