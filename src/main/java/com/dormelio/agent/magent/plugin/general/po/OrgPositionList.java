/*
 * Holds one position inside a department as plain mutable properties, keyed by domainId, orgid,
 * departmentid and positionId. equals and hashCode span all ten properties. getPkHashCode, its
 * criteria-string overload and the static getStaticPkHashCode hash only the four key fields, in
 * one shared order. As a result, an instance and a parsed key string with the same key values give
 * the same number. Of all the properties, only icon is missing from the full constructor and must
 * be set through its setter.
 */
package com.dormelio.agent.magent.plugin.general.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class OrgPositionList implements I_WfPojo {

	/**
	 * Pins the identifier that Java serialization checks when reading an instance back. Change it
	 * only when the serialized form of this class changes incompatibly.
	 */
	private static final long serialVersionUID = 20090527L;

	// Field

	protected int domainId;
	protected String orgid;
	protected String departmentid;
	protected String positionId;
	protected String positionName;
	protected String roleLevel;
	protected String roleLevelProp;
	/**
	 * Typed only as Serializable. If it holds an array, equals and hashCode work on its elements
	 * through the commons-lang builders.
	 */
	protected java.io.Serializable icon;
	protected String note;
	/**
	 * Primitive, so it is 0 unless the full constructor or setDispSerial provides a value.
	 */
	protected int dispSerial;

	// Constructors

	/** default constructor */
	public OrgPositionList() {
	}

	/** minimal constructor */
	public OrgPositionList(int domainId, String orgid, String departmentid,
			String positionId) {
		// Sets the four key fields. Names, levels, note and icon stay null and dispSerial stays 0.
		this.domainId = domainId;
		this.orgid = orgid;
		this.departmentid = departmentid;
		this.positionId = positionId;
	}

	/** full constructor */
	public OrgPositionList(int domainId, String orgid, String departmentid,
			String positionId, String positionName, String roleLevel,
			String roleLevelProp, String note, int dispSerial) {
		// Takes every property except icon. Note that note is passed before dispSerial, so callers
		// must keep that argument order.
		this.domainId = domainId;
		this.orgid = orgid;
		this.departmentid = departmentid;
		this.positionId = positionId;
		this.positionName = positionName;
		this.roleLevel = roleLevel;
		this.roleLevelProp = roleLevelProp;
		this.note = note;
		this.dispSerial = dispSerial;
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

	public String getPositionId() {
		return this.positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getPositionName() {
		return this.positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getRoleLevel() {
		return this.roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleLevelProp() {
		return this.roleLevelProp;
	}

	public void setRoleLevelProp(String roleLevelProp) {
		this.roleLevelProp = roleLevelProp;
	}

	public java.io.Serializable getIcon() {
		return this.icon;
	}

	public void setIcon(java.io.Serializable icon) {
		this.icon = icon;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getDispSerial() {
		return this.dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	/**
	 * Combines all ten properties in declaration order. Editing any descriptive field such as
	 * positionName changes the result, unlike getPkHashCode.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(getDomainId()).append(getOrgid())
				.append(getDepartmentid()).append(getPositionId()).append(
						getPositionName()).append(getRoleLevel()).append(
						getRoleLevelProp()).append(getIcon()).append(getNote())
				.append(getDispSerial()).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof OrgPositionList))
			return false;
		OrgPositionList castOther = (OrgPositionList) other;
		// Checks the same ten properties as hashCode, with object equals for references and == for
		// the two ints.
		return new EqualsBuilder().append(this.getDomainId(),
				castOther.getDomainId()).append(this.getOrgid(),
				castOther.getOrgid()).append(this.getDepartmentid(),
				castOther.getDepartmentid()).append(this.getPositionId(),
				castOther.getPositionId()).append(this.getPositionName(),
				castOther.getPositionName()).append(this.getRoleLevel(),
				castOther.getRoleLevel()).append(this.getRoleLevelProp(),
				castOther.getRoleLevelProp()).append(this.getIcon(),
				castOther.getIcon()).append(this.getNote(),
				castOther.getNote()).append(this.getDispSerial(),
				castOther.getDispSerial()).isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this).append("domainId", getDomainId())
				.append("orgid", getOrgid()).append("departmentid",
						getDepartmentid()).append("positionId", getPositionId())
				.append("positionName", getPositionName()).append("roleLevel",
						getRoleLevel()).append("roleLevelProp",
						getRoleLevelProp()).append("icon", getIcon()).append(
						"note", getNote()).append("dispSerial", getDispSerial())
				.toString();
	}

	/**
	 * Hashes the four key fields in the order shared with getStaticPkHashCode. For domainId 2 with
	 * the three ids null: (17*37+2) = 631, then three null appends give 631*37^3 = 31962043.
	 */
	public int getPkHashCode() {
		return new HashCodeBuilder().append(this.domainId).append(this.orgid)
				.append(this.departmentid).append(this.positionId)
				.toHashCode();
	}

	public int getPkHashCode(String picString) {
		// Reads domainId, orgid, departmentid and positionId from the parsed map by name. domainId
		// goes through Numtool.parseInt with 0 as the second argument, and the rest are cast
		// directly to String, so a missing entry becomes null.
		Map map = Stringtool.getCriteriaMapFromString(picString);
		int domainId = Numtool.parseInt((String) map.get("domainId"), 0);
		String orgid = (String) map.get("orgid");
		String departmentid = (String) map.get("departmentid");
		String positionId = (String) map.get("positionId");
		return getStaticPkHashCode(domainId, orgid, departmentid, positionId);
	}

	/**
	 * Keeps the same append order as getPkHashCode. Reordering either method alone would make
	 * instance and string-derived key hashes differ for the same position.
	 */
	public static int getStaticPkHashCode(int domainId, String orgid,
			String departmentid, String positionId) {
		return new HashCodeBuilder().append(domainId).append(orgid).append(
				departmentid).append(positionId).toHashCode();
	}

}
