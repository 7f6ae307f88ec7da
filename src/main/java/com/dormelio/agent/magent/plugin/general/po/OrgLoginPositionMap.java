/*
 * Holds one row pairing a loginId with a positionId inside a domain, organisation and department,
 * with optional start and end times, as plain mutable properties. equals and hashCode cover all
 * seven properties, times included. getPkHashCode, its criteria-string overload and
 * getStaticPkHashCode hash only the five-part key of loginId, domainId, orgid, departmentid and
 * positionId, in that order. Because that order is shared, an instance and a key parsed from a
 * criteria string reach the same number when their key values match.
 */
package com.dormelio.agent.magent.plugin.general.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class OrgLoginPositionMap implements I_WfPojo {

	// Field

	protected String loginId;

	protected int domainId;

	protected String orgid;

	protected String departmentid;

	protected String positionId;

	/**
	 * startTime and endTime sit outside the key: they count in equals and hashCode but in no
	 * getPkHashCode. This class enforces no ordering between them.
	 */
	protected java.sql.Timestamp startTime;

	protected java.sql.Timestamp endTime;

	// Constructors

	/** default constructor */
	public OrgLoginPositionMap() {
	}

	/** minimal constructor */
	public OrgLoginPositionMap(String loginId, int domainId, String orgid,
			String departmentid, String positionId) {
		// Sets the full five-part key and leaves both times null.
		this.loginId = loginId;
		this.domainId = domainId;
		this.orgid = orgid;
		this.departmentid = departmentid;
		this.positionId = positionId;
	}

	/** full constructor */
	public OrgLoginPositionMap(String loginId, int domainId, String orgid,
			String departmentid, String positionId, Timestamp startTime,
			Timestamp endTime) {
		this.loginId = loginId;
		this.domainId = domainId;
		this.orgid = orgid;
		this.departmentid = departmentid;
		this.positionId = positionId;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	// Property accessors

	public String getLoginId() {
		return this.loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getOrgid() {
		return this.orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getDepartmentid() {
		return this.departmentid;
	}

	public void setDepartmentid(String departmentid) {
		this.departmentid = departmentid;
	}

	public String getPositionId() {
		return this.positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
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

	/**
	 * Hashes all seven properties with HashCodeBuilder's 17/37 scheme. Two rows with the same key
	 * but different end times usually hash differently and never compare equal.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(getLoginId()).append(getDomainId())
				.append(getOrgid()).append(getDepartmentid()).append(
						getPositionId()).append(getStartTime()).append(
						getEndTime()).toHashCode();
	}

	public boolean equals(Object other) {
		// Null or a foreign type fails instanceof and returns false before the cast.
		if (!(other instanceof OrgLoginPositionMap))
			return false;
		OrgLoginPositionMap castOther = (OrgLoginPositionMap) other;
		// Timestamps are compared through their own equals, so values that differ only in
		// nanoseconds are unequal.
		return new EqualsBuilder().append(this.getLoginId(),
				castOther.getLoginId()).append(this.getDomainId(),
				castOther.getDomainId()).append(this.getOrgid(),
				castOther.getOrgid()).append(this.getDepartmentid(),
				castOther.getDepartmentid()).append(this.getPositionId(),
				castOther.getPositionId()).append(this.getStartTime(),
				castOther.getStartTime()).append(this.getEndTime(),
				castOther.getEndTime()).isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this).append("loginId", getLoginId())
				.append("domainId", getDomainId()).append("orgid", getOrgid())
				.append("departmentid", getDepartmentid()).append("positionId",
						getPositionId()).append("startTime", getStartTime())
				.append("endTime", getEndTime()).toString();
	}

	/**
	 * Appends loginId, domainId, orgid, departmentid and positionId in that order. With every
	 * field null or 0, each step just multiplies by 37, giving 17*37^5 = 1178847269.
	 */
	public int getPkHashCode() {
		return new HashCodeBuilder().append(this.loginId).append(this.domainId)
				.append(this.orgid).append(this.departmentid).append(
						this.positionId).toHashCode();
	}

	public int getPkHashCode(String picString) {
		Map map = Stringtool.getCriteriaMapFromString(picString);
		// Each key part is read from the parsed map under its field name. domainId goes through
		// Numtool.parseInt with 0 as the second argument, and every other part is cast straight to
		// String.
		String loginId = (String) map.get("loginId");
		int domainId = Numtool.parseInt((String) map.get("domainId"), 0);
		String orgid = (String) map.get("orgid");
		String departmentid = (String) map.get("departmentid");
		String positionId = (String) map.get("positionId");
		return getStaticPkHashCode(loginId, domainId, orgid, departmentid,
				positionId);
	}

	/**
	 * Must keep the append order of getPkHashCode. Swapping orgid and departmentid, for example,
	 * would make the two routes disagree for the same key.
	 */
	public static int getStaticPkHashCode(String loginId, int domainId,
			String orgid, String departmentid, String positionId) {
		return new HashCodeBuilder().append(loginId).append(domainId).append(
				orgid).append(departmentid).append(positionId).toHashCode();
	}

}
