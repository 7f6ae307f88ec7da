package com.dormelio.service.sms.pub;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;

import java.sql.Timestamp;

public class SmsUnit_toSend extends AbstractSmsUnit {

	public SmsUnit_toSend(String toCall, String fromSender,
			String chargePhone, String sendMessage, Timestamp expiredSendTime) {
		super(toCall, fromSender, chargePhone, sendMessage);

		// A null expiry becomes the current time, so the expiry equals the creation moment.
		if (expiredSendTime == null)
			expiredSendTime = Timetool.getSysTimestamp();
		this.expiredSendTime = expiredSendTime;
	}

	/**
	 * 短信过期时间，过期则自动放弃。
	 */
	Timestamp expiredSendTime;

	public enum ShortMessageState_4_Send {

		/**
		 * 休眠状态，即将在一定时间内激活使用。
		 */
		SleepOnSendWait,

		/**
		 * 等待发送
		 */
		SendWait,

		/**
		 * 处理中
		 */
		Sending,

		/**
		 * 发送成功。
		 */
		Sent
	}

	/**
	 * 短信状态对象
	 */
	ShortMessageState_4_Send state;

	/**
	 * Counts failed attempts; incFailedTimes only adds one, and nothing here resets it.
	 */
	int failedTimes = 0;

	public void incFailedTimes() {
		this.failedTimes++;
	}

	public ShortMessageState_4_Send getState() {
		return this.state;
	}

	public int getFailedTimes() {
		return this.failedTimes;
	}

	/**
	 * 设置过期时间
	 * 
	 * @param expiredSendTime
	 *            the expiredSendTime to set
	 */
	public void setExpiredSendTime(Timestamp expiredSendTime) {
		this.expiredSendTime = expiredSendTime;
	}

	/**
	 * 设置每条短信的当前状态。
	 * 
	 * @param state
	 *            the state id to set
	 */
	public void setState(ShortMessageState_4_Send state) {
		this.state = state;
	}

	/**
	 * 取得过期时间
	 * 
	 */
	public Timestamp getExpiredSendTime() {
		// Replaces a null left by setExpiredSendTime(null) with the current time and keeps that
		// value for later reads.
		if (this.expiredSendTime == null) {
			this.expiredSendTime = Timetool.getSysTimestamp();
		}
		return this.expiredSendTime;
	}

	public void parseChargePhone() {
		if (SGlobal.debugLogEnable) {
			this.log.debug("parseChargePhone:<%s>", this.chargePhone);
		}
		if ("<none>".equals(this.chargePhone)) {
			this.chargePhone = "";
		} else if ("<senderID>".equals(this.chargePhone)) {
			this.chargePhone = this.caller;
		} else if ("<called>".equals(this.chargePhone)) {
			// 有多个发送方，只取第一个
			String s = this.called;
			// Commas count as separators just like semicolons. For called "111,222;333" the first
			// separator is at index 3, which gives "111".
			s = s.replace(',', ';');
			int idx = s.indexOf(';');
			// An index of 0 (separator first) or -1 (no separator) keeps the whole string.
			if (idx > 0)
				s = s.substring(0, idx);
			this.chargePhone = s;
		} else {
			// Any other value is kept as a literal number, with surrounding whitespace removed.
			this.chargePhone = this.chargePhone.trim();
		}
	}
}
