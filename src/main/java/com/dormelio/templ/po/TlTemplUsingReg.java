/*
 * Records how often a template is used. One row is keyed by domain id, template id and a class
 * name, and also carries the user login id, a note, a use counter and the last visit time. Callers
 * either set the counter directly or bump it with incTotalUsedTimes. getPkHashCode() and the
 * criteria-string overload both reduce to getStaticPkHashCode over the three key fields, so a
 * stored row and a key-only lookup request hash alike. hashCode and equals use all seven fields.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 当前过程生成模板使用注册表
 */
public class TlTemplUsingReg implements I_WfPojo {
	/**
	 * templDomainId, templId and className form the key; the remaining fields are payload that
	 * changes with use.
	 */
	protected int templDomainId;
	protected int templId;
	protected String className;
	protected String userLoginId;
	protected String note;
	/**
	 * Use count, raised one at a time by incTotalUsedTimes or replaced wholesale by
	 * setTotalUsedTimes.
	 */
	protected int totalUsedTimes;
	protected Timestamp recentVisitTime;

	public TlTemplUsingReg() {
	}

	public TlTemplUsingReg(int templDomainId, int templId, String className) {
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.className = className;
	}

	public TlTemplUsingReg(int templDomainId, int templId, String className, String userLoginId, String note, int totalUsedTimes, Timestamp recentVisitTime) {
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.className = className;
		this.userLoginId = userLoginId;
		this.note = note;
		this.totalUsedTimes = totalUsedTimes;
		this.recentVisitTime = recentVisitTime;
	}

	public int getTemplDomainId() {
		return this.templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public int getTemplId() {
		return this.templId;
	}

	public void setTemplId(int templId) {
		this.templId = templId;
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUserLoginId() {
		return this.userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getTotalUsedTimes() {
		return this.totalUsedTimes;
	}

	/**
	 * Adds one to the counter in place. Because the counter is part of hashCode and equals, the
	 * row's full hash changes after each call, while getPkHashCode stays the same.
	 */
	public void incTotalUsedTimes() {
		totalUsedTimes++;
	}

	public void setTotalUsedTimes(int totalUsedTimes) {
		this.totalUsedTimes = totalUsedTimes;
	}

	public Timestamp getRecentVisitTime() {
		return this.recentVisitTime;
	}

	public void setRecentVisitTime(Timestamp recentVisitTime) {
		this.recentVisitTime = recentVisitTime;
	}

	/**
	 * Includes the mutable counter and visit time. Identity by key should therefore go through
	 * getPkHashCode, not this method.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
				.append(templDomainId).append(templId).append(className)
				.append(userLoginId).append(note).append(totalUsedTimes)
				.append(recentVisitTime).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof TlTemplUsingReg)) {
			return false;
		}
		TlTemplUsingReg castOther = (TlTemplUsingReg) other;
		return new EqualsBuilder()
				.append(templDomainId, castOther.templDomainId).append(templId, castOther.templId)
				.append(className, castOther.className).append(userLoginId, castOther.userLoginId)
				.append(note, castOther.note).append(totalUsedTimes, castOther.totalUsedTimes)
				.append(recentVisitTime, castOther.recentVisitTime).isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this).append("templDomainId", getTemplDomainId())
				.append("templId", getTemplId()).append("className", getClassName())
				.append("userLoginId", getUserLoginId()).append("note", getNote())
				.append("totalUsedTimes", getTotalUsedTimes())
				.append("recentVisitTime", getRecentVisitTime()).toString();
	}

	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder().append(templDomainId).append(templId)
				.append(className).toHashCode();
	}

	/**
	 * Key values come from a criteria string parsed into a map. Both ids are parsed with 0 passed
	 * as the fallback argument, and className stays null when absent. The result equals
	 * getPkHashCode() of a row with the same three key values.
	 */
	@Override
	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
		int templId = Numtool.parseInt(criteriaMap.get("templId"), 0);
		String className = criteriaMap.get("className");
		return getStaticPkHashCode(templDomainId, templId, className);
	}

	/**
	 * Field order domain id, template id, className must stay identical to getPkHashCode(), or
	 * criteria lookups would stop matching stored rows.
	 */
	public static int getStaticPkHashCode(int templDomainId, int templId, String className) {
		return new HashCodeBuilder().append(templDomainId).append(templId)
				.append(className).toHashCode();
	}

}
