/*
 * Holds one argument definition of a notification message template. Domain, template id and
 * argument name form the key, while serial, defaultValue and note describe the argument. equals
 * and hashCode cover all six fields, but the key hash from getPkHashCode, getPkHashCode(String)
 * and getStaticPkHashCode uses only the three key fields. serial is therefore left out of the key
 * even though it orders the arguments.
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
 * Description： 通知使用的模板 一条信息中需要包含若干变量参数，这些参数就是在此处定义，此处只作说明，
 * 在参数含义和值的匹配需要在程序进行处理
 */
public class MaNotifyTemplateInArg implements I_WfPojo {
	/*******************************************************************************************************************
	 * 表maNotifyTemplateInArg中的字段
	 *******************************************************************************************************************/
	// 加属于哪个应用域
	protected int domainId;
	// 模板ID号
	protected String templateId;
	// 参数名称 isChinese## / noDeal ##noDeal
	protected String argName;
	// 排列序号，一般从0开始
	protected int serial;
	// 默认值
	protected String defaultValue;
	// 参数说明
	protected String note;

	// default constructor
	public MaNotifyTemplateInArg() {
	}

	// constructor with primary key
	public MaNotifyTemplateInArg(int domainId, String templateId, String argName) {
		// Only the key is set; serial stays 0, and defaultValue and note stay null.
		this.domainId = domainId;
		this.templateId = templateId;
		this.argName = argName;
	}

	// constructor with all persistent fields
	public MaNotifyTemplateInArg(int domainId, String templateId,
			String argName, int serial, String defaultValue, String note) {
		this.domainId = domainId;
		this.templateId = templateId;
		this.argName = argName;
		this.serial = serial;
		this.defaultValue = defaultValue;
		this.note = note;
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
		this.domainId = domainId;
	}

	/**
	 * @return the templateId
	 */
	public String getTemplateId() {
		return templateId;
	}

	/**
	 * @param templateId
	 *            the templateId to set
	 */
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	/**
	 * @return the argName
	 */
	public String getArgName() {
		return argName;
	}

	/**
	 * @param argName
	 *            the argName to set
	 */
	public void setArgName(String argName) {
		this.argName = argName;
	}

	/**
	 * @return the serial
	 */
	public int getSerial() {
		return serial;
	}

	/**
	 * @param serial
	 *            the serial to set
	 */
	public void setSerial(int serial) {
		// Changing serial alters hashCode and equals but not the key hash. Two definitions with
		// the same key but different serials are unequal, yet they look the same to a key lookup.
		this.serial = serial;
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.domainId).append(
				this.templateId).append(this.argName).append(this.serial)
				.append(this.defaultValue).append(this.note).toHashCode();
	}

	/**
	 * instanceof rejects null and other types; EqualsBuilder treats two null strings as equal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof MaNotifyTemplateInArg)) {
			return false;
		}
		MaNotifyTemplateInArg castOther = (MaNotifyTemplateInArg) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId)
				.append(this.templateId, castOther.templateId).append(
						this.argName, castOther.argName).append(this.serial,
						castOther.serial).append(this.defaultValue,
						castOther.defaultValue)
				.append(this.note, castOther.note).isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this).append("domainId", getDomainId())
				.append("templateId", getTemplateId()).append("argName",
						getArgName()).append("serial", getSerial()).append(
						"defaultValue", getDefaultValue()).append("note",
						getNote()).toString();
	}

	/**
	 * 此对象实例的关键属性的哈希值（唯一值）
	 */
	@Override
	public int getPkHashCode() {
		// Hashes domainId, templateId and argName in that order, the same order
		// getStaticPkHashCode uses, so both give one number for one key.
		return new HashCodeBuilder().append(this.domainId).append(
				this.templateId).append(this.argName).toHashCode();
	}

	/**
	 * 关键属性指定字符串的哈希值（唯一值）
	 */
	@Override
	public int getPkHashCode(String criteria) {
		// Reads domainId, templateId and argName from the map built from the criteria string.
		// domainId goes through Numtool.parseInt with 0 as the second argument, and an absent
		// templateId or argName stays null and is hashed as null.
		Map<String, String> criteriaMap = Stringtool
				.getCriteriaMapFromString(criteria);
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String templateId = criteriaMap.get("templateId");
		String argName = criteriaMap.get("argName");
		return MaNotifyTemplateInArg.getStaticPkHashCode(domainId, templateId,
				argName);
	}

	/**
	 * 静态关键字属性对应的哈希值
	 */
	public static int getStaticPkHashCode(int domainId, String templateId,
			String argName) {
		// Argument order matters to HashCodeBuilder; keeping it aligned with getPkHashCode is what
		// makes criteria-based and instance-based key hashes match.
		return new HashCodeBuilder().append(domainId).append(templateId)
				.append(argName).toHashCode();
	}

}
