/*
 * Holds one step of a notification logic, keyed by domain, logic id and step number. Besides the
 * key it carries a status code, a time gate (type, percentage and a work-time string), a message
 * lifetime, help text, and five recipient levels: the responsible user and four tiers of
 * superiors. Each level has its own enable flag, method string and template id. Like the other
 * records, it offers full-field equality and hashing, plus a key-only hash that getPkHashCode,
 * getPkHashCode(String) and getStaticPkHashCode compute in the same way.
 */
package com.dormelio.agent.magent.notify;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Implements I_WfPojo, whose two getPkHashCode methods are overridden below. Every field is
 * protected and set only through the constructors and setters. None of these checks ranges, so
 * values such as timeGateType, gatePercent or notifyValidtimeLen are kept exactly as given.
 */
public class MaNotifyStep implements I_WfPojo {
	/**
	 * maNotifyStep中的字段 这张表往往是手动维护好的，一旦设好了，后续改动量则微乎其微。
	 * 而在进行的通知时间门限，有可能配置文件才是负责这里信息源的，或者不是，所以他们之间的关系可能需要调整。
	 */
	// 加属于哪个应用域
	protected int domainId;
	// 逻辑的Id号
	protected String notifyLogicId;
	// 步骤号，0步为建单，1步为流转通知，后续为超时通知
	protected int notifyStep;
	// 步骤的状态码, 建单",接单拒绝,接单待办, 单据已完成,已超期未完成
	protected String execStatusCode;
	// 时限类型 0:不足时限执行,1:超过时限执行 2:只在超期时执行,不限等待时间
	protected int timeGateType;
	// 0～1 循环百分比 0没有时间限制
	protected float gatePercent;
	// 此步骤涉及的流程编码配置文件，如果为空就表示默认的，如果不为空，则依次进行处理
	protected String gateWorkTime;
	// 给责任人通知是否使能，使能的话，还要发到哪里
	protected boolean userNotifyEnable;
	// 通知的方法，只能为蓝牙的，电子邮件的，或者手机短信的三种，请要按照顺序退化
	protected String userNotifyMethod;
	// 给责任人的通知消息内容模板
	protected String userNotifyTemplateId;
	// 通知直接上级为通知否使能，使能的话，还要发到哪里
	protected boolean superiorNotifyEnable;
	// 通知的方法，只能为蓝牙的，电子邮件的，或者手机短信的三种，请要按照顺序退化
	protected String superiorNotifyMethod;
	// 给直接上级的通知消息内容模板
	protected String superiorNotifyTemplateId;
	// 通知上级的上级为通知否使能，使能的话，还要发到哪里
	protected boolean superior2notifyEnable;
	// 通知的方法，只能为蓝牙的，电子邮件的，或者手机短信的三种，请要按照顺序退化
	protected String superior2notifyMethod;
	// 通知上级的上级的消息内容模板
	protected String superior2notifyTemplateId;
	// 通知上级的上级的上级为通知使能，使能的话，还要发到哪里
	protected boolean superior3notifyEnable;
	// 通知的方法，只能为蓝牙的，电子邮件的，或者手机短信的三种，请要按照顺序退化
	protected String superior3notifyMethod;
	// 通知上级的上级的上级的消息内容模板
	protected String superior3notifyTemplateId;
	// 通知上级的上级的上级的上级为通知否使能，使能的话，还要发到哪里
	protected boolean superior4notifyEnable;
	// 通知的方法，只能为蓝牙的，电子邮件的，或者手机短信的三种，请要按照顺序退化
	protected String superior4notifyMethod;
	// 通知上级的上级的上级的上级的消息内容模板
	protected String superior4notifyTemplateId;
	// 通知消息的生命期。0~0xffffffffhour
	protected String notifyValidtimeLen;
	// 此步骤的详细说明
	protected String helpInfo;

	// default constructor
	public MaNotifyStep() {
	}

	// constructor with primary key
	public MaNotifyStep(int domainId, String notifyLogicId, int notifyStep) {
		// Sets only the three key fields. The rest keep Java defaults: 0 for timeGateType, 0.0 for
		// gatePercent, false for all five enable flags and null for every string.
		this.domainId = domainId;
		this.notifyLogicId = notifyLogicId;
		this.notifyStep = notifyStep;
	}

	// constructor with all persistent fields
	public MaNotifyStep(int domainId, String notifyLogicId, int notifyStep,
			String execStatusCode, int timeGateType, float gatePercent,
			String gateWorkTime, boolean userNotifyEnable,
			String userNotifyMethod, String userNotifyTemplateId,
			boolean superiorNotifyEnable, String superiorNotifyMethod,
			String superiorNotifyTemplateId, boolean superior2notifyEnable,
			String superior2notifyMethod, String superior2notifyTemplateId,
			boolean superior3notifyEnable, String superior3notifyMethod,
			String superior3notifyTemplateId, boolean superior4notifyEnable,
			String superior4notifyMethod, String superior4notifyTemplateId,
			String notifyValidtimeLen, String helpInfo) {
		// Parameters follow the field order, and each of the 24 is stored as given. With five
		// recipient levels of three values each, the enable, method and template arguments must
		// stay lined up per level, because neighbouring arguments share types and a swap still
		// compiles.
		this.domainId = domainId;
		this.notifyLogicId = notifyLogicId;
		this.notifyStep = notifyStep;
		this.execStatusCode = execStatusCode;
		this.timeGateType = timeGateType;
		this.gatePercent = gatePercent;
		this.gateWorkTime = gateWorkTime;
		this.userNotifyEnable = userNotifyEnable;
		this.userNotifyMethod = userNotifyMethod;
		this.userNotifyTemplateId = userNotifyTemplateId;
		this.superiorNotifyEnable = superiorNotifyEnable;
		this.superiorNotifyMethod = superiorNotifyMethod;
		this.superiorNotifyTemplateId = superiorNotifyTemplateId;
		this.superior2notifyEnable = superior2notifyEnable;
		this.superior2notifyMethod = superior2notifyMethod;
		this.superior2notifyTemplateId = superior2notifyTemplateId;
		this.superior3notifyEnable = superior3notifyEnable;
		this.superior3notifyMethod = superior3notifyMethod;
		this.superior3notifyTemplateId = superior3notifyTemplateId;
		this.superior4notifyEnable = superior4notifyEnable;
		this.superior4notifyMethod = superior4notifyMethod;
		this.superior4notifyTemplateId = superior4notifyTemplateId;
		this.notifyValidtimeLen = notifyValidtimeLen;
		this.helpInfo = helpInfo;
	}

	/**
	 * @return the domainId
	 */
	public int getDomainId() {
		return domainId;
	}

	/**
	 * @param domainId
	 *            the domainId to set
	 */
	public void setDomainId(int domainId) {
		// domainId, notifyLogicId and notifyStep make up the key. Changing any of them after the
		// instance is put into a hash-based collection changes both hashCode and getPkHashCode, so
		// the entry can no longer be found.
		this.domainId = domainId;
	}

	/**
	 * @return the notifyLogicId
	 */
	public String getNotifyLogicId() {
		return notifyLogicId;
	}

	/**
	 * @param notifyLogicId
	 *            the notifyLogicId to set
	 */
	public void setNotifyLogicId(String notifyLogicId) {
		this.notifyLogicId = notifyLogicId;
	}

	/**
	 * @return the notifyStep
	 */
	public int getNotifyStep() {
		return notifyStep;
	}

	/**
	 * @param notifyStep
	 *            the notifyStep to set
	 */
	public void setNotifyStep(int notifyStep) {
		this.notifyStep = notifyStep;
	}

	/**
	 * @return the execStatusCode
	 */
	public String getExecStatusCode() {
		return execStatusCode;
	}

	/**
	 * @param execStatusCode
	 *            the execStatusCode to set
	 */
	public void setExecStatusCode(String execStatusCode) {
		this.execStatusCode = execStatusCode;
	}

	/**
	 * @return the timeGateType
	 */
	public int getTimeGateType() {
		return timeGateType;
	}

	/**
	 * @param timeGateType
	 *            the timeGateType to set
	 */
	public void setTimeGateType(int timeGateType) {
		// Any int is accepted; the field comment names 0, 1 and 2, but nothing here rejects other
		// values.
		this.timeGateType = timeGateType;
	}

	/**
	 * @return the gatePercent
	 */
	public float getGatePercent() {
		return gatePercent;
	}

	/**
	 * @param gatePercent
	 *            the gatePercent to set
	 */
	public void setGatePercent(float gatePercent) {
		// Stored without clamping to 0–1. equals and hashCode compare floats by their bit patterns
		// via Float.floatToIntBits, so 0.0f and -0.0f count as different while two NaN values
		// count as equal.
		this.gatePercent = gatePercent;
	}

	/**
	 * @return the gateWorkTime
	 */
	public String getGateWorkTime() {
		return gateWorkTime;
	}

	/**
	 * @param gateWorkTime
	 *            the gateWorkTime to set
	 */
	public void setGateWorkTime(String gateWorkTime) {
		// Stored as given; null and empty text are both kept, and equals treats them as different
		// values.
		this.gateWorkTime = gateWorkTime;
	}

	/**
	 * @return the userNotifyEnable
	 */
	public boolean isUserNotifyEnable() {
		return userNotifyEnable;
	}

	/**
	 * @param userNotifyEnable
	 *            the userNotifyEnable to set
	 */
	public void setUserNotifyEnable(boolean userNotifyEnable) {
		// The enable flag is stored apart from the method and template. Turning it off leaves
		// userNotifyMethod and userNotifyTemplateId in place, and both still take part in equals
		// and hashCode.
		this.userNotifyEnable = userNotifyEnable;
	}

	/**
	 * @return the userNotifyMethod
	 */
	public String getUserNotifyMethod() {
		return userNotifyMethod;
	}

	/**
	 * @param userNotifyMethod
	 *            the userNotifyMethod to set
	 */
	public void setUserNotifyMethod(String userNotifyMethod) {
		// Takes any string; the limit to three method kinds given in the field comment is not
		// checked here.
		this.userNotifyMethod = userNotifyMethod;
	}

	/**
	 * @return the userNotifyTemplateId
	 */
	public String getUserNotifyTemplateId() {
		return userNotifyTemplateId;
	}

	/**
	 * @param userNotifyTemplateId
	 *            the userNotifyTemplateId to set
	 */
	public void setUserNotifyTemplateId(String userNotifyTemplateId) {
		this.userNotifyTemplateId = userNotifyTemplateId;
	}

	/**
	 * @return the superiorNotifyEnable
	 */
	public boolean isSuperiorNotifyEnable() {
		return superiorNotifyEnable;
	}

	/**
	 * @param superiorNotifyEnable
	 *            the superiorNotifyEnable to set
	 */
	public void setSuperiorNotifyEnable(boolean superiorNotifyEnable) {
		// Each superior level repeats the user level's layout of flag, method and template. These
		// setters change one value and leave the other two as they were.
		this.superiorNotifyEnable = superiorNotifyEnable;
	}

	/**
	 * @return the superiorNotifyMethod
	 */
	public String getSuperiorNotifyMethod() {
		return superiorNotifyMethod;
	}

	/**
	 * @param superiorNotifyMethod
	 *            the superiorNotifyMethod to set
	 */
	public void setSuperiorNotifyMethod(String superiorNotifyMethod) {
		this.superiorNotifyMethod = superiorNotifyMethod;
	}

	/**
	 * @return the superiorNotifyTemplateId
	 */
	public String getSuperiorNotifyTemplateId() {
		return superiorNotifyTemplateId;
	}

	/**
	 * @param superiorNotifyTemplateId
	 *            the superiorNotifyTemplateId to set
	 */
	public void setSuperiorNotifyTemplateId(String superiorNotifyTemplateId) {
		this.superiorNotifyTemplateId = superiorNotifyTemplateId;
	}

	/**
	 * @return the superior2notifyEnable
	 */
	public boolean isSuperior2notifyEnable() {
		return superior2notifyEnable;
	}

	/**
	 * @param superior2notifyEnable
	 *            the superior2notifyEnable to set
	 */
	public void setSuperior2notifyEnable(boolean superior2notifyEnable) {
		this.superior2notifyEnable = superior2notifyEnable;
	}

	/**
	 * @return the superior2notifyMethod
	 */
	public String getSuperior2notifyMethod() {
		return superior2notifyMethod;
	}

	/**
	 * @param superior2notifyMethod
	 *            the superior2notifyMethod to set
	 */
	public void setSuperior2notifyMethod(String superior2notifyMethod) {
		this.superior2notifyMethod = superior2notifyMethod;
	}

	/**
	 * @return the superior2notifyTemplateId
	 */
	public String getSuperior2notifyTemplateId() {
		return superior2notifyTemplateId;
	}

	/**
	 * @param superior2notifyTemplateId
	 *            the superior2notifyTemplateId to set
	 */
	public void setSuperior2notifyTemplateId(String superior2notifyTemplateId) {
		this.superior2notifyTemplateId = superior2notifyTemplateId;
	}

	/**
	 * @return the superior3notifyEnable
	 */
	public boolean isSuperior3notifyEnable() {
		return superior3notifyEnable;
	}

	/**
	 * @param superior3notifyEnable
	 *            the superior3notifyEnable to set
	 */
	public void setSuperior3notifyEnable(boolean superior3notifyEnable) {
		this.superior3notifyEnable = superior3notifyEnable;
	}

	/**
	 * @return the superior3notifyMethod
	 */
	public String getSuperior3notifyMethod() {
		return superior3notifyMethod;
	}

	/**
	 * @param superior3notifyMethod
	 *            the superior3notifyMethod to set
	 */
	public void setSuperior3notifyMethod(String superior3notifyMethod) {
		this.superior3notifyMethod = superior3notifyMethod;
	}

	/**
	 * @return the superior3notifyTemplateId
	 */
	public String getSuperior3notifyTemplateId() {
		return superior3notifyTemplateId;
	}

	/**
	 * @param superior3notifyTemplateId
	 *            the superior3notifyTemplateId to set
	 */
	public void setSuperior3notifyTemplateId(String superior3notifyTemplateId) {
		this.superior3notifyTemplateId = superior3notifyTemplateId;
	}

	/**
	 * @return the superior4notifyEnable
	 */
	public boolean isSuperior4notifyEnable() {
		return superior4notifyEnable;
	}

	/**
	 * @param superior4notifyEnable
	 *            the superior4notifyEnable to set
	 */
	public void setSuperior4notifyEnable(boolean superior4notifyEnable) {
		this.superior4notifyEnable = superior4notifyEnable;
	}

	/**
	 * @return the superior4notifyMethod
	 */
	public String getSuperior4notifyMethod() {
		return superior4notifyMethod;
	}

	/**
	 * @param superior4notifyMethod
	 *            the superior4notifyMethod to set
	 */
	public void setSuperior4notifyMethod(String superior4notifyMethod) {
		this.superior4notifyMethod = superior4notifyMethod;
	}

	/**
	 * @return the superior4notifyTemplateId
	 */
	public String getSuperior4notifyTemplateId() {
		return superior4notifyTemplateId;
	}

	/**
	 * @param superior4notifyTemplateId
	 *            the superior4notifyTemplateId to set
	 */
	public void setSuperior4notifyTemplateId(String superior4notifyTemplateId) {
		this.superior4notifyTemplateId = superior4notifyTemplateId;
	}

	/**
	 * @return the notifyValidtimeLen
	 */
	public String getNotifyValidtimeLen() {
		return notifyValidtimeLen;
	}

	/**
	 * @param notifyValidtimeLen
	 *            the notifyValidtimeLen to set
	 */
	public void setNotifyValidtimeLen(String notifyValidtimeLen) {
		// The lifetime is held as a String, so the hour range in the field comment is neither
		// parsed nor checked here. A non-numeric value is kept and compared like any other text.
		this.notifyValidtimeLen = notifyValidtimeLen;
	}

	/**
	 * @return the helpInfo
	 */
	public String getHelpInfo() {
		return helpInfo;
	}

	/**
	 * @param helpInfo
	 *            the helpInfo to set
	 */
	public void setHelpInfo(String helpInfo) {
		// Even this descriptive text takes part in equals and hashCode, so two steps that differ
		// only in help text are unequal even though they share a key hash.
		this.helpInfo = helpInfo;
	}

	/**
	 * Folds all 24 fields into the hash in declaration order, matching the fields equals compares,
	 * so equal objects hash alike. Because non-key fields are included, changing any value of a
	 * stored instance moves it to a different bucket. HashCodeBuilder accepts null strings.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.domainId).append(
				this.notifyLogicId).append(this.notifyStep).append(
				this.execStatusCode).append(this.timeGateType).append(
				this.gatePercent).append(this.gateWorkTime).append(
				this.userNotifyEnable).append(this.userNotifyMethod).append(
				this.userNotifyTemplateId).append(this.superiorNotifyEnable)
				.append(this.superiorNotifyMethod)
				.append(this.superiorNotifyTemplateId).append(
						this.superior2notifyEnable).append(
						this.superior2notifyMethod).append(
						this.superior2notifyTemplateId).append(
						this.superior3notifyEnable).append(
						this.superior3notifyMethod).append(
						this.superior3notifyTemplateId).append(
						this.superior4notifyEnable).append(
						this.superior4notifyMethod).append(
						this.superior4notifyTemplateId).append(
						this.notifyValidtimeLen).append(this.helpInfo)
				.toHashCode();
	}

	/**
	 * Compares the same 24 fields as hashCode. instanceof rejects null and other types, and a
	 * subclass instance can still equal a base instance when all fields match.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof MaNotifyStep)) {
			return false;
		}
		MaNotifyStep castOther = (MaNotifyStep) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId)
				.append(this.notifyLogicId, castOther.notifyLogicId).append(
						this.notifyStep, castOther.notifyStep).append(
						this.execStatusCode, castOther.execStatusCode).append(
						this.timeGateType, castOther.timeGateType).append(
						this.gatePercent, castOther.gatePercent).append(
						this.gateWorkTime, castOther.gateWorkTime).append(
						this.userNotifyEnable, castOther.userNotifyEnable)
				.append(this.userNotifyMethod, castOther.userNotifyMethod)
				.append(this.userNotifyTemplateId,
						castOther.userNotifyTemplateId).append(
						this.superiorNotifyEnable,
						castOther.superiorNotifyEnable).append(
						this.superiorNotifyMethod,
						castOther.superiorNotifyMethod).append(
						this.superiorNotifyTemplateId,
						castOther.superiorNotifyTemplateId).append(
						this.superior2notifyEnable,
						castOther.superior2notifyEnable).append(
						this.superior2notifyMethod,
						castOther.superior2notifyMethod).append(
						this.superior2notifyTemplateId,
						castOther.superior2notifyTemplateId).append(
						this.superior3notifyEnable,
						castOther.superior3notifyEnable).append(
						this.superior3notifyMethod,
						castOther.superior3notifyMethod).append(
						this.superior3notifyTemplateId,
						castOther.superior3notifyTemplateId).append(
						this.superior4notifyEnable,
						castOther.superior4notifyEnable).append(
						this.superior4notifyMethod,
						castOther.superior4notifyMethod).append(
						this.superior4notifyTemplateId,
						castOther.superior4notifyTemplateId).append(
						this.notifyValidtimeLen, castOther.notifyValidtimeLen)
				.append(this.helpInfo, castOther.helpInfo).isEquals();
	}

	/**
	 * Reads through the getters rather than the fields, so a subclass that overrides a getter
	 * changes what is printed; booleans go through their is-prefixed getters.
	 */
	public String toString() {
		return new ToStringBuilder(this).append("domainId", getDomainId())
				.append("notifyLogicId", getNotifyLogicId()).append(
						"notifyStep", getNotifyStep()).append("execStatusCode",
						getExecStatusCode())
				.append("timeGateType", getTimeGateType()).append(
						"gatePercent", getGatePercent()).append("gateWorkTime",
						getGateWorkTime()).append("userNotifyEnable",
						isUserNotifyEnable()).append("userNotifyMethod",
						getUserNotifyMethod()).append("userNotifyTemplateId",
						getUserNotifyTemplateId()).append(
						"superiorNotifyEnable", isSuperiorNotifyEnable())
				.append("superiorNotifyMethod", getSuperiorNotifyMethod())
				.append("superiorNotifyTemplateId",
						getSuperiorNotifyTemplateId()).append(
						"superior2notifyEnable", isSuperior2notifyEnable())
				.append("superior2notifyMethod", getSuperior2notifyMethod())
				.append("superior2notifyTemplateId",
						getSuperior2notifyTemplateId()).append(
						"superior3notifyEnable", isSuperior3notifyEnable())
				.append("superior3notifyMethod", getSuperior3notifyMethod())
				.append("superior3notifyTemplateId",
						getSuperior3notifyTemplateId()).append(
						"superior4notifyEnable", isSuperior4notifyEnable())
				.append("superior4notifyMethod", getSuperior4notifyMethod())
				.append("superior4notifyTemplateId",
						getSuperior4notifyTemplateId()).append(
						"notifyValidtimeLen", getNotifyValidtimeLen()).append(
						"helpInfo", getHelpInfo()).toString();
	}

	/**
	 * 此对象实例的关键属性的哈希值（唯一值）
	 */
	@Override
	public int getPkHashCode() {
		// Hashes only domainId, notifyLogicId and notifyStep, in that order. It agrees with
		// getStaticPkHashCode for the same values, which is what lets a lookup built from raw key
		// values find this instance.
		return new HashCodeBuilder().append(this.domainId).append(
				this.notifyLogicId).append(this.notifyStep).toHashCode();
	}

	/**
	 * 关键属性指定字符串的哈希值（唯一值）
	 */
	@Override
	public int getPkHashCode(String criteria) {
		// Splits the criteria string into a map and reads the entries domainId, notifyLogicId and
		// notifyStep. Both numbers go through Numtool.parseInt with 0 as the second argument, and
		// an absent notifyLogicId stays null.
		Map<String, String> criteriaMap = Stringtool
			.getCriteriaMapFromString(criteria);
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String notifyLogicId = criteriaMap.get("notifyLogicId");
		// Step numbers start at 0, so when the fallback 0 is used, a criteria string without
		// notifyStep hashes the same as an explicit step 0. For example, domainId 1 and logic A
		// with no step give the key hash of step 0 of A in domain 1.
		int notifyStep = Numtool.parseInt(criteriaMap.get("notifyStep"), 0);
		return MaNotifyStep.getStaticPkHashCode(domainId, notifyLogicId,
			notifyStep);
	}

	/**
	 * 静态关键字属性对应的哈希值
	 */
	public static int getStaticPkHashCode(int domainId, String notifyLogicId,
			int notifyStep) {
		// The append order must stay domainId, notifyLogicId, notifyStep to match getPkHashCode.
		// HashCodeBuilder results depend on order, so reordering either method alone would break
		// key lookups.
		return new HashCodeBuilder().append(domainId).append(notifyLogicId)
			.append(notifyStep).toHashCode();
	}

}
