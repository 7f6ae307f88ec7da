/*
 * Holds one record keyed by the int templDomainId, with a name, display order, properties text,
 * three Timestamps and a note. It also offers a second key pair through I_DupKey: getK1 returns
 * the id boxed and getK2 returns the name. hashCode and equals compare the nine constructor
 * fields, while the key hashes use only templDomainId. toString prints a short multi-line summary
 * rather than the builder format. sHandleOnTRouteSerial has its own accessors but takes part in no
 * hash, equality or string output.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TlDomainReg implements I_WfPojo , I_DupKey<Integer,String> {
	protected int templDomainId;
	protected String domainName;
	protected int dispSerial;
	protected String properties;
	protected String sysVarsClassName;
	/**
	 * The Timestamp setters and the constructor store the caller's reference, so changing that
	 * Timestamp later also changes this object's hashCode and equals results.
	 */
	protected Timestamp sysVarsClassReleaseTime;
	protected Timestamp startTime;
	protected Timestamp expireTime;
	protected String note;
	/**
	 * Private, unlike the other fields, and left out of hashCode, equals and toString, so two
	 * records that differ only here are equal.
	 */
	private String sHandleOnTRouteSerial;

	public TlDomainReg() {
	}

	/**
	 * Sets only the key; every other field stays null or zero.
	 */
	public TlDomainReg(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public TlDomainReg(int templDomainId, String domainName, int dispSerial,
			String properties, String sysVarsClassName,
			Timestamp sysVarsClassReleaseTime, Timestamp startTime,
			Timestamp expireTime, String note) {
		this.templDomainId = templDomainId;
		this.domainName = domainName;
		this.dispSerial = dispSerial;
		this.properties = properties;
		this.sysVarsClassName = sysVarsClassName;
		this.sysVarsClassReleaseTime = sysVarsClassReleaseTime;
		this.startTime = startTime;
		this.expireTime = expireTime;
		this.note = note;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getSysVarsClassName() {
		return sysVarsClassName;
	}

	public void setSysVarsClassName(String sysVarsClassName) {
		this.sysVarsClassName = sysVarsClassName;
	}

	public Timestamp getSysVarsClassReleaseTime() {
		return sysVarsClassReleaseTime;
	}

	public void setSysVarsClassReleaseTime(Timestamp sysVarsClassReleaseTime) {
		this.sysVarsClassReleaseTime = sysVarsClassReleaseTime;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Timestamp expireTime) {
		this.expireTime = expireTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(templDomainId).append(domainName)
				.append(dispSerial).append(properties).append(sysVarsClassName)
				.append(sysVarsClassReleaseTime).append(startTime).append(
						expireTime).append(note).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TlDomainReg))
			return false;
		TlDomainReg castOther = (TlDomainReg) other;
		// Timestamps are compared with Timestamp.equals, which also weighs the nanosecond part, so
		// two times equal to the millisecond can still differ.
		return new EqualsBuilder().append(templDomainId,
				castOther.templDomainId).append(domainName,
				castOther.domainName).append(dispSerial, castOther.dispSerial)
				.append(properties, castOther.properties).append(
						sysVarsClassName, castOther.sysVarsClassName).append(
						sysVarsClassReleaseTime,
						castOther.sysVarsClassReleaseTime).append(startTime,
						castOther.startTime).append(expireTime,
						castOther.expireTime).append(note, castOther.note)
				.isEquals();
	}

	@Override
	public String toString() {
		// Prints only id, name and note, one per line; a null name or note appears as the text
		// null through string concatenation.
		return "模板域:\n"
				+"id:"+templDomainId+"\n"
				+"名称:"+domainName +"\n"
				+"说明:"+note;
	}

	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder().append(templDomainId).toHashCode();
	}

	/**
	 * 根据key参数(一般为PK)的取值根据相应的算法创建静态peHashCode
	 * 
	 * @param criteria
	 *            key参数取值的字符串
	 * @return 与所有取值的字符串都一致的hashCode值
	 * 
	 */
	@Override
	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool
				.getCriteriaMapFromString(criteria);
		// An absent templDomainId leaves null for Numtool.parseInt, with 0 passed as the fallback.
		int templDomainId = Numtool.parseInt(
				criteriaMap.get("templDomainId"), 0);

		return getStaticPkHashCode(templDomainId);
	}

	/**
	 * 根据key参数(一般为PK)创建与getPkHashCode一致的hashCode
	 * 
	 * @return 与getPkHashCode一致的hashCode
	 * 
	 */
	public static int getStaticPkHashCode(int templDomainId) {
		// For example, id 5 gives 17*37 + 5 = 634, the same as getPkHashCode on an object whose
		// templDomainId is 5.
		return new HashCodeBuilder().append(templDomainId).toHashCode();
	}

	@Override
	public Integer getK1() {
		// The int is autoboxed, so getK1 never returns null; an id that was never set comes back
		// as 0.
		return templDomainId;
	}

	@Override
	public String getK2() {
		// Null when the object was built with the no-argument or one-argument constructor and
		// setDomainName was not called.
		return domainName;
	}

	public String getSHandleOnTRouteSerial() {
		return sHandleOnTRouteSerial;
	}

	public void setSHandleOnTRouteSerial(String shandleOnTRouteSerial) {
		sHandleOnTRouteSerial = shandleOnTRouteSerial;
	}

}
