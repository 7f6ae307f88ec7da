/*
 * Holds one notify-logic row: the domain and logic id that key it, plus a name and help text.
 * Value equality and hashCode cover all four fields, while the two getPkHashCode methods and
 * getStaticPkHashCode hash only the domainId and notifyLogicId pair. A key hash can therefore be
 * built from an instance, from a criteria string or from raw values, and the three agree. Two
 * records with the same key but different names are unequal yet share a key hash.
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
 * Description： 通知逻辑定义 一张工单一般会涉及多个人员，而工单的事件可能是多种多样的，哪些人应该知道哪些
 * 事件发送时就应该发送通知消息，是由通知的逻辑定义描述清楚的
 */
public class MaNotifyLogicReg implements I_WfPojo {
	/*******************************************************************************************************************
	 * 表maNotifyLogicReg中的字段
	 *******************************************************************************************************************/
	// 加属于哪个应用域
	protected int domainId;
	// 逻辑的Id号
	protected String notifyLogicId;
	// 逻辑名称
	protected String notifyLogicNmae;
	// 此逻辑的详细说明
	protected String helpInfo;

	// default constructor
	public MaNotifyLogicReg() {
	}

	// constructor with primary key
	public MaNotifyLogicReg(int domainId, String notifyLogicId) {
		// Only the key is set; notifyLogicNmae and helpInfo stay null until their setters run.
		this.domainId = domainId;
		this.notifyLogicId = notifyLogicId;
	}

	// constructor with all persistent fields
	public MaNotifyLogicReg(int domainId, String notifyLogicId,
			String notifyLogicNmae, String helpInfo) {
		this.domainId = domainId;
		this.notifyLogicId = notifyLogicId;
		this.notifyLogicNmae = notifyLogicNmae;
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
		// Changing domainId or notifyLogicId changes both hashCode and the key hash, so an
		// instance already stored in a hash-based collection should not be changed this way.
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
	 * @return the notifyLogicNmae
	 */
	public String getNotifyLogicNmae() {
		return notifyLogicNmae;
	}

	/**
	 * @param notifyLogicNmae
	 *            the notifyLogicNmae to set
	 */
	public void setNotifyLogicNmae(String notifyLogicNmae) {
		this.notifyLogicNmae = notifyLogicNmae;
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
		this.helpInfo = helpInfo;
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.domainId).append(
				this.notifyLogicId).append(this.notifyLogicNmae).append(
				this.helpInfo).toHashCode();
	}

	/**
	 * A null or foreign-typed argument fails the instanceof check and returns false; EqualsBuilder
	 * treats two null fields as equal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof MaNotifyLogicReg)) {
			return false;
		}
		MaNotifyLogicReg castOther = (MaNotifyLogicReg) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId)
				.append(this.notifyLogicId, castOther.notifyLogicId).append(
						this.notifyLogicNmae, castOther.notifyLogicNmae).append(
						this.helpInfo, castOther.helpInfo).isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this).append("domainId", getDomainId())
				.append("notifyLogicId", getNotifyLogicId()).append(
						"notifyLogicNmae", getNotifyLogicNmae()).append(
						"helpInfo", getHelpInfo()).toString();
	}

	/**
	 * 此对象实例的关键属性的哈希值（唯一值）
	 */
	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder().append(this.domainId).append(
				this.notifyLogicId).toHashCode();
	}

	/**
	 * 关键属性指定字符串的哈希值（唯一值）
	 */
	@Override
	public int getPkHashCode(String criteria) {
		// Parses the criteria string into a name-to-value map and reads the entries domainId and
		// notifyLogicId. domainId goes through Numtool.parseInt with 0 as the second argument, and
		// an absent notifyLogicId comes back as null, which HashCodeBuilder accepts.
		Map<String, String> criteriaMap = Stringtool
				.getCriteriaMapFromString(criteria);
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String notifyLogicId = criteriaMap.get("notifyLogicId");
		return MaNotifyLogicReg.getStaticPkHashCode(domainId, notifyLogicId);
	}

	/**
	 * 静态关键字属性对应的哈希值
	 */
	public static int getStaticPkHashCode(int domainId, String notifyLogicId) {
		// Appends domainId before notifyLogicId, the same order as getPkHashCode. HashCodeBuilder
		// folds values in sequence, so a different order would give a different number and key
		// lookups would miss.
		return new HashCodeBuilder().append(domainId).append(notifyLogicId)
				.toHashCode();
	}

}
