package com.dormelio.service.sms.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * SMS的短信通道号，通常为手机终端号或网关终端号。
 * 因为短信的发出通道是恒定的，而终端会经常更换。
 * 这里对业务公开的通道号不是终端，是人为设置的逻辑编号。
 * 系统会在合适环境进行转变
 */
public class SmsChannel implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 20090527L;

	/**
	 * 短信通道名。手机类型的叫手机号，网关型的叫子账号或号码段
	 */
	private String channelName;

	/**
	 * 所属短信组
	 */
	private int smsGrpId;

	/**
	 * 信号类型：GSM或CDMA
	 */
	private String signalType;

	/**
	 * 是否启用此门，如果启用，则将自动由合适的终端来匹配。
	 */
	private boolean enable;

	/**
	 * 通道配置
	 */
	private byte[] jaxbText;

	/**
	 * 帮助说明。
	 */
	private String helpInfo;

	/**
	 * default constructor
	 */
	public SmsChannel() {
	}

	/**
	 * minimal constructor
	 * 
	 * @param channelName
	 */
	public SmsChannel(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * full constructor
	 * 
	 * @param channelName
	 * @param smsGrpId
	 * @param signalType
	 * @param enable
	 * @param jaxbText
	 * @param helpInfo
	 */
	public SmsChannel(String channelName, int smsGrpId, String signalType, boolean enable, byte[] jaxbText,
			String helpInfo) {
		this.channelName = channelName;
		this.smsGrpId = smsGrpId;
		this.signalType = signalType;
		this.enable = enable;
		// Keeps the caller's array reference, not a copy. Later edits to that array change this
		// object's equality and hash.
		this.jaxbText = jaxbText;
		this.helpInfo = helpInfo;
	}

	/**
	 * @param channelName
	 *            the channelName to set
	 */
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * @return the channelName
	 */
	public String getChannelName() {
		return this.channelName;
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
	 * @param signalType
	 *            the signalType to set
	 */
	public void setSignalType(String signalType) {
		this.signalType = signalType;
	}

	/**
	 * @return the signalType
	 */
	public String getSignalType() {
		return this.signalType;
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
		// Returns the stored array itself. Writing into it alters this channel.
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
		// The config bytes are included in the text, so a large config makes a long string.
		return new ToStringBuilder(this).append("channelName", this.channelName)
				.append("smsGrpId", this.smsGrpId).append("signalType", this.signalType).append("enable", this.enable)
				.append("jaxbText", this.jaxbText).append("helpInfo", this.helpInfo).toString();
	}

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without touching any field.
		if (!(other instanceof SmsChannel))
			return false;
		SmsChannel castOther = (SmsChannel) other;
		// Compares every field, including the config bytes element by element. Two channels with
		// the same name but a different group, flag or config are therefore not equal.
		return new EqualsBuilder().append(this.channelName, castOther.channelName)
				.append(this.smsGrpId, castOther.smsGrpId).append(this.signalType, castOther.signalType).append(
						this.enable, castOther.enable).append(this.jaxbText, castOther.jaxbText).append(this.helpInfo,
						castOther.helpInfo).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same fields as equals, so the two stay consistent. Changing any field through
		// a setter changes the hash, which loses an instance already stored in a HashSet or used
		// as a HashMap key.
		return new HashCodeBuilder().append(this.channelName).append(this.smsGrpId).append(this.signalType).append(
				this.enable).append(this.jaxbText).append(this.helpInfo).toHashCode();
	}

}
