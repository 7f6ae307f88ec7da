package com.dormelio.service.sms.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 根据业务需求，需要的收到的短信的接收日志。及待处理队列。
 * 一般是单独的工作线程负责将短信往短信收信日志打印。
 * 不能放置在短信收信线程中，以免阻塞短信收授；
 * 并发送的严谨性。
 */
public class SmsRecvLog implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 20090527L;

    /**
     * 收件流水，自增长ID
     */
    private long recvSerial;

    /**
     * 所属功能组
     */
    private int smsGrpId;

    /**
     * 来电号码（发件方号码）
     */
    private String caller;

    /**
     * 被叫号码（对外提供业务的通道号码）
     */
    private String called;

    /**
     * 短信发送时间
     */
    private Timestamp sendTime;

    /**
     * 接收所使用的短信通道，门名。
     */
    private String smsChannelName;

    /**
     * 短信内容
     */
    private String content;

    /**
     * 业务标志（尤其是业务流执行标识）。业务可根据该字段的设置来进行过程的处理，或预再处理。
     */
    private boolean businessReadFlag;

    /**
     * 所带的各种终端、组信息等等，是流程和业务执行的控制语句。
     */
    private byte[] jaxbText;

    /**
     * default constructor
     */
    public SmsRecvLog() {
    }

    /**
     * minimal constructor
     * 
     * @param recvSerial
     */
    public SmsRecvLog(long recvSerial) {
	// Leaves smsGrpId at 0 and businessReadFlag false, with all reference fields null, until
	// setters fill them.
	this.recvSerial = recvSerial;
    }

    /**
     * full constructor
     * 
     * @param recvSerial
     * @param smsGrpId
     * @param caller
     * @param called
     * @param sendTime
     * @param smsChannelName
     * @param content
     * @param businessReadFlag
     * @param jaxbText
     */
    public SmsRecvLog(long recvSerial, int smsGrpId, String caller, String called, Timestamp sendTime,
	    String smsChannelName, String content, boolean businessReadFlag, byte[] jaxbText) {
	this.recvSerial = recvSerial;
	this.smsGrpId = smsGrpId;
	this.caller = caller;
	this.called = called;
	// Timestamp is mutable and is stored by reference. Changing it outside alters this record.
	this.sendTime = sendTime;
	this.smsChannelName = smsChannelName;
	this.content = content;
	this.businessReadFlag = businessReadFlag;
	// The control bytes are shared with the caller, not copied.
	this.jaxbText = jaxbText;
    }

    /**
     * @param recvSerial
     *            the recvSerial to set
     */
    public void setRecvSerial(long recvSerial) {
	this.recvSerial = recvSerial;
    }

    /**
     * @return the recvSerial
     */
    public long getRecvSerial() {
	return this.recvSerial;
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
     * @param caller
     *            the caller to set
     */
    public void setCaller(String caller) {
	this.caller = caller;
    }

    /**
     * @return the caller
     */
    public String getCaller() {
	return this.caller;
    }

    /**
     * @param called
     *            the called to set
     */
    public void setCalled(String called) {
	this.called = called;
    }

    /**
     * @return the called
     */
    public String getCalled() {
	return this.called;
    }

    /**
     * @param sendTime
     *            the sendTime to set
     */
    public void setSendTime(Timestamp sendTime) {
	this.sendTime = sendTime;
    }

    /**
     * @return the sendTime
     */
    public Timestamp getSendTime() {
	return this.sendTime;
    }

    /**
     * @param smsChannelName
     *            the smsChannelName to set
     */
    public void setSmsChannelName(String smsChannelName) {
	this.smsChannelName = smsChannelName;
    }

    /**
     * @return the smsChannelName
     */
    public String getSmsChannelName() {
	return this.smsChannelName;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
	this.content = content;
    }

    /**
     * @return the content
     */
    public String getContent() {
	return this.content;
    }

    /**
     * @param businessReadFlag
     *            the businessReadFlag to set
     */
    public void setBusinessReadFlag(boolean businessReadFlag) {
	this.businessReadFlag = businessReadFlag;
    }

    /**
     * @return the businessReadFlag
     */
    public boolean isBusinessReadFlag() {
	return this.businessReadFlag;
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
	// Returns the same array held by this record.
	return this.jaxbText;
    }

    @Override
    public String toString() {
	// The output includes caller, called and the full message content, so logging it writes
	// message text and phone numbers.
	return new ToStringBuilder(this).append("recvSerial", this.recvSerial).append("smsGrpId", this.smsGrpId)
		.append("caller", this.caller).append("called", this.called).append("sendTime", this.sendTime).append(
			"smsChannelName", this.smsChannelName).append("content", this.content).append("businessReadFlag",
			this.businessReadFlag).append("jaxbText", this.jaxbText).toString();
    }

    @Override
    public boolean equals(Object other) {
	// Returns false for null or for any other type, before the cast below.
	if (!(other instanceof SmsRecvLog))
	    return false;
	SmsRecvLog castOther = (SmsRecvLog) other;
	// Equality needs all fields to match, not just recvSerial. Two log rows with the same serial
	// but, for example, a changed businessReadFlag compare unequal.
	return new EqualsBuilder().append(this.recvSerial, castOther.recvSerial).append(this.smsGrpId,
		castOther.smsGrpId).append(this.caller, castOther.caller).append(this.called, castOther.called).append(
		this.sendTime, castOther.sendTime).append(this.smsChannelName, castOther.smsChannelName).append(
		this.content, castOther.content).append(this.businessReadFlag, castOther.businessReadFlag).append(
		this.jaxbText, castOther.jaxbText).isEquals();
    }

    @Override
    public int hashCode() {
	// Built from the same fields as equals. Toggling businessReadFlag after the row is placed in a
	// hashed set changes its hash and hides it there.
	return new HashCodeBuilder().append(this.recvSerial).append(this.smsGrpId).append(this.caller).append(
		this.called).append(this.sendTime).append(this.smsChannelName).append(this.content).append(
		this.businessReadFlag).append(this.jaxbText).toHashCode();
    }

}
