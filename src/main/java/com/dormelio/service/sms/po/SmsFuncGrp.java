package com.dormelio.service.sms.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 目前短信配置以组为单位设置业务功能。 每个组将对应相关的终端设备和对外的业务功能号码。
 */
public class SmsFuncGrp implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 20090527L;

	/**
	 * 组ID
	 */
	private int smsGrpId;

	/**
	 * 组名
	 */
	private String smsGrpName;

	/**
	 * 是否启用，如果该组启用，则将按照时段、职员的设置进行匹配。可通过停用该组来屏蔽访问。
	 */
	private boolean enable;

	/**
	 * 短信组业务配置
	 */
	private byte[] jaxbText;

	/**
	 * 帮助说明。
	 */
	private String helpInfo;

	/**
	 * default constructor
	 */
	public SmsFuncGrp() {
	}

	/**
	 * minimal constructor
	 * 
	 * @param smsGrpId
	 */
	public SmsFuncGrp(int smsGrpId) {
		// Only the id is set. The name and help text stay null, enable is false and the config is
		// null.
		this.smsGrpId = smsGrpId;
	}

	/**
	 * full constructor
	 * 
	 * @param smsGrpId
	 * @param smsGrpName
	 * @param enable
	 * @param jaxbText
	 * @param helpInfo
	 */
	public SmsFuncGrp(int smsGrpId, String smsGrpName, boolean enable, byte[] jaxbText, String helpInfo) {
		this.smsGrpId = smsGrpId;
		this.smsGrpName = smsGrpName;
		this.enable = enable;
		// Stores the array reference as given. The caller and this object share it afterwards.
		this.jaxbText = jaxbText;
		this.helpInfo = helpInfo;
	}

	/**
	 * @param smsGrpId
	 *            the smsGrpId to set
	 */
	public void setSmsGrpId(int smsGrpId) {
		this.smsGrpId = smsGrpId;
	}

	/**
	 * @return the smsGrpId
	 */
	public int getSmsGrpId() {
		return this.smsGrpId;
	}

	/**
	 * @param smsGrpName
	 *            the smsGrpName to set
	 */
	public void setSmsGrpName(String smsGrpName) {
		this.smsGrpName = smsGrpName;
	}

	/**
	 * @return the smsGrpName
	 */
	public String getSmsGrpName() {
		return this.smsGrpName;
	}

	/**
	 * @param enable
	 *            the enable to set
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * @return the enable
	 */
	public boolean isEnable() {
		return this.enable;
	}

	/**
	 * @param jaxbText
	 *            the jaxbText to set
	 */
	public void setJaxbText(byte[] jaxbText) {
		this.jaxbText = jaxbText;
	}

	/**
	 * @return the jaxbText
	 */
	public byte[] getJaxbText() {
		// Hands out the internal array. Changes made through it affect equals and hashCode.
		return this.jaxbText;
	}

	/**
	 * @param helpInfo
	 *            the helpInfo to set
	 */
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
	 * @return the helpInfo
	 */
	public String getHelpInfo() {
		return this.helpInfo;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("smsGrpId", this.smsGrpId).append("smsGrpName", this.smsGrpName)
				.append("enable", this.enable).append("jaxbText", this.jaxbText).append("helpInfo", this.helpInfo)
				.toString();
	}

	@Override
	public boolean equals(Object other) {
		// A null argument fails the instanceof test and yields false.
		if (!(other instanceof SmsFuncGrp))
			return false;
		SmsFuncGrp castOther = (SmsFuncGrp) other;
		// Every field takes part, the config bytes compared by content. Two groups with the same
		// smsGrpId but other differing settings are not equal.
		return new EqualsBuilder().append(this.smsGrpId, castOther.smsGrpId).append(this.smsGrpName,
				castOther.smsGrpName).append(this.enable, castOther.enable).append(this.jaxbText, castOther.jaxbText)
				.append(this.helpInfo, castOther.helpInfo).isEquals();
	}

	@Override
	public int hashCode() {
		// Must keep using the same fields as equals. Mutating a group after putting it in a hashed
		// collection makes it unreachable there.
		return new HashCodeBuilder().append(this.smsGrpId).append(this.smsGrpName).append(this.enable).append(
				this.jaxbText).append(this.helpInfo).toHashCode();
	}

}
