/*
 * Holds one received short message. On top of the inherited called, caller and content fields, it
 * records the arrival time, a New/Old/Unknown state and the index in SIM storage, each set through
 * setters after construction; toString joins them into one semicolon-separated line.
 */
package com.dormelio.service.sms.pub;

import java.sql.Timestamp;

public class SmsUnit_received extends AbstractSmsUnit {

	/**
	 * 到达日期时间 服务器时间+微调误差。外界调用时会自动校正。
	 */
	protected Timestamp arriveTime;

	/**
	 * 状态
	 */
	protected ShortMessageState_4_Receive state;

	/**
	 * 短信的存储索引号。
	 */
	protected int indexInSim;

	
    public SmsUnit_received() {
	// Passes empty strings rather than null for all four superclass arguments.
	super("","","","");
    }

	public SmsUnit_received(String toCall, String fromSender, String sendMessage) {
		// The sender number is passed as both the second and the third superclass argument.
		super(toCall, fromSender, fromSender, sendMessage);
	}

	public Timestamp getArriveTime() {
		return this.arriveTime;
	}

	public void setArriveTime(Timestamp arriveTime) {
		this.arriveTime = arriveTime;
	}

	public enum ShortMessageState_4_Receive {
		New, Old, Unknown
	}

	/**
	 * Stays null until setState is called, since neither constructor sets it.
	 */
	public ShortMessageState_4_Receive getState() {
		return this.state;
	}

	public void setState(ShortMessageState_4_Receive state) {
		this.state = state;
	}

	public int getIndexInSim() {
		return this.indexInSim;
	}

	public void setIndexInSim(int indexInSim) {
		this.indexInSim = indexInSim;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("called=").append(this.called)
		.append("; caller=").append(this.caller)
		.append("; state=").append(this.state)
		.append("; indexInSim=").append(this.indexInSim)
		.append("; message=").append(this.content)
		.append("; arriveTime=").append(this.arriveTime);

		return sb.toString();
	}

}
