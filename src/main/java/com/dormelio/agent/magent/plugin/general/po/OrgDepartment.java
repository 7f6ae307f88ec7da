/*
 * Holds one department record as plain mutable properties, keyed by the triple domainId, orgid and
 * departmentid. It keeps two views of identity. hashCode and equals compare every property, icon
 * and modiTime included. The two getPkHashCode methods and getStaticPkHashCode hash only the key
 * triple, in one fixed order. A key hash can therefore come from an instance, from loose values or
 * from a criteria string parsed by Stringtool, and all three routes give the same number when they
 * see the same key values.
 */
package com.dormelio.agent.magent.plugin.general.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Setters assign the argument directly, so a Timestamp or icon passed in stays shared with the
 * caller. Changing any property while the object sits in a hash-based collection changes its
 * hashCode and can strand it there.
 */
public class OrgDepartment implements I_WfPojo {

	// Field

	protected int domainId;
	protected String orgid;
	protected String departmentid;
	protected String departmentName;
	protected String xpath;
	protected String parentXpath;
	protected String departmentType;
	protected String departmentLevel;
	/**
	 * Typed only as Serializable, so any serializable value fits. When it is an array,
	 * EqualsBuilder and HashCodeBuilder compare and hash its elements rather than its identity.
	 */
	protected java.io.Serializable icon;
	/**
	 * Primitive, so it reads 0 after the default and minimal constructors, while the String fields
	 * stay null.
	 */
	protected int dispSerial;
	protected String tempIconPath;
	protected java.sql.Timestamp modiTime;
	protected String note;

	// Constructors

	/** default constructor */
	public OrgDepartment() {
	}

	/** minimal constructor */
	public OrgDepartment(int domainId, String orgid, String departmentid) {
		// Sets just the key triple. Every other property stays null or 0 until a setter runs.
		this.domainId = domainId;
		this.orgid = orgid;
		this.departmentid = departmentid;
	}

	/** full constructor */
	public OrgDepartment(int domainId, String orgid, String departmentid,
			String departmentName, String xpath, String parentXpath,
			String departmentType, String departmentLevel, int dispSerial,
			String tempIconPath, java.sql.Timestamp modiTime, String note) {
		// Takes every property except icon, which can only be supplied afterwards through setIcon.
		this.domainId = domainId;
		this.orgid = orgid;
		this.departmentid = departmentid;
		this.departmentName = departmentName;
		this.xpath = xpath;
		this.parentXpath = parentXpath;
		this.departmentType = departmentType;
		this.departmentLevel = departmentLevel;
		this.dispSerial = dispSerial;
		this.tempIconPath = tempIconPath;
		this.modiTime = modiTime;
		this.note = note;
	}

	// Property accessors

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

	public String getDepartmentName() {
		return this.departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getXpath() {
		return this.xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public String getParentXpath() {
		return this.parentXpath;
	}

	public void setParentXpath(String parentXpath) {
		this.parentXpath = parentXpath;
	}

	public String getDepartmentType() {
		return this.departmentType;
	}

	public void setDepartmentType(String departmentType) {
		this.departmentType = departmentType;
	}

	public String getDepartmentLevel() {
		return this.departmentLevel;
	}

	public void setDepartmentLevel(String departmentLevel) {
		this.departmentLevel = departmentLevel;
	}

	public java.io.Serializable getIcon() {
		return this.icon;
	}

	public void setIcon(java.io.Serializable icon) {
		this.icon = icon;
	}

	public int getDispSerial() {
		return this.dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getTempIconPath() {
		return this.tempIconPath;
	}

	public void setTempIconPath(String tempIconPath) {
		this.tempIconPath = tempIconPath;
	}

	public java.sql.Timestamp getModiTime() {
		return this.modiTime;
	}

	public void setModiTime(java.sql.Timestamp modiTime) {
		this.modiTime = modiTime;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Mixes all thirteen properties in declaration order, starting from HashCodeBuilder's seed of
	 * 17 with multiplier 37. It stays consistent with equals, but the value moves whenever any
	 * property changes, even note.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(getDomainId()).append(getOrgid())
				.append(getDepartmentid()).append(getDepartmentName()).append(
						getXpath()).append(getParentXpath()).append(
						getDepartmentType()).append(getDepartmentLevel())
				.append(getIcon()).append(getDispSerial()).append(
						getTempIconPath()).append(getModiTime()).append(
						getNote()).toHashCode();
	}

	public boolean equals(Object other) {
		// instanceof is false for null, so a null argument returns false before the cast. An
		// instance of a subclass passes this check.
		if (!(other instanceof OrgDepartment))
			return false;
		OrgDepartment castOther = (OrgDepartment) other;
		// Compares the same thirteen properties as hashCode, using equals on objects (null matches
		// only null) and == on the two ints. Two records with the same key but different names are
		// therefore unequal.
		return new EqualsBuilder().append(this.getDomainId(),
				castOther.getDomainId()).append(this.getOrgid(),
				castOther.getOrgid()).append(this.getDepartmentid(),
				castOther.getDepartmentid()).append(this.getDepartmentName(),
				castOther.getDepartmentName()).append(this.getXpath(),
				castOther.getXpath()).append(this.getParentXpath(),
				castOther.getParentXpath()).append(this.getDepartmentType(),
				castOther.getDepartmentType()).append(
				this.getDepartmentLevel(), castOther.getDepartmentLevel())
				.append(this.getIcon(), castOther.getIcon()).append(
						this.getDispSerial(), castOther.getDispSerial())
				.append(this.getTempIconPath(), castOther.getTempIconPath())
				.append(this.getModiTime(), castOther.getModiTime()).append(
						this.getNote(), castOther.getNote()).isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this).append("domainId", getDomainId())
				.append("orgid", getOrgid()).append("departmentid",
						getDepartmentid()).append("departmentName",
						getDepartmentName()).append("xpath", getXpath())
				.append("parentXpath", getParentXpath()).append(
						"departmentType", getDepartmentType()).append(
						"departmentLevel", getDepartmentLevel()).append("icon",
						getIcon()).append("dispSerial", getDispSerial())
				.append("tempIconPath", getTempIconPath()).append("modiTime",
						getModiTime()).append("note", getNote()).toString();
	}

	/**
	 * Hashes only the key triple, with the same seed and order as getStaticPkHashCode, so the two
	 * agree for the same key. With domainId 1 and both ids null the result is ((17*37+1)*37)*37 =
	 * 862470, since appending null just multiplies by 37.
	 */
	public int getPkHashCode() {
		return new HashCodeBuilder().append(this.domainId).append(this.orgid)
				.append(this.departmentid).toHashCode();
	}

	public int getPkHashCode(String picString) {
		// The criteria string becomes a map, which is read only under the names domainId, orgid
		// and departmentid. Other entries are ignored, and a missing entry yields null.
		Map map = Stringtool.getCriteriaMapFromString(picString);
		// domainId goes through Numtool.parseInt with 0 as the second argument. A non-String value
		// under any of these names fails its cast with ClassCastException.
		int domainId = Numtool.parseInt((String) map.get("domainId"), 0);
		String orgid = (String) map.get("orgid");
		String departmentid = (String) map.get("departmentid");
		return getStaticPkHashCode(domainId, orgid, departmentid);
	}

	/**
	 * Static, so a key hash can be had without an instance. Any change to the append order or the
	 * key fields here must be mirrored in getPkHashCode, or the instance and loose-value routes
	 * stop agreeing.
	 */
	public static int getStaticPkHashCode(int domainId, String orgid,
			String departmentid) {
		return new HashCodeBuilder().append(domainId).append(orgid).append(
				departmentid).toHashCode();
	}

}
