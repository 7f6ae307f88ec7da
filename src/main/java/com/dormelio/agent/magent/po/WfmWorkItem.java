/*
 * Holds one record of seventeen values keyed by the int mworkItemId, linking to an mserial and an
 * instId and carrying four Timestamps, several strings, an int urgeLevel and a raw byte array in
 * mitemObj. Values go in through the full, minimal or default constructor or the setters and come
 * out through matching getters with no checks. toString, equals and hashCode each visit all
 * seventeen fields in the same declared order, so identity rests on every field rather than on
 * mworkItemId alone. The class is Serializable under a fixed serialVersionUID.
 */
package com.dormelio.agent.magent.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfmWorkItem implements Serializable {

	/**
	 * A primitive int, so the default constructor leaves it at 0 and an instance with no key set
	 * still compares and hashes as key 0.
	 */
	private int mworkItemId;

	private int instId;

	private String mserial;

	private int urgeLevel;

	/**
	 * The four Timestamp fields start null and stay null until set; equals compares them with
	 * Timestamp.equals, which also weighs nanoseconds.
	 */
	private Timestamp taskArriveTime;

	private Timestamp taskSeizeTime;

	private Timestamp taskCommitTime;

	private String execLoginId;

	private String maxWorkTime;

	private String dutyId;

	private String mworkState;

	private String execTimeLed;

	private String agentIp;

	/**
	 * Held by reference: the full constructor and setMitemObj keep the caller's array and
	 * getMitemObj returns it, so outside writes into it alter what equals, hashCode and toString
	 * see.
	 */
	private byte[] mitemObj;

	private Timestamp rdSaveTime;

	private String flowName;

	private String nodeName;

	/** full constructor */
	public WfmWorkItem(int mworkItemId, int instId, String mserial,
			int urgeLevel, Timestamp taskArriveTime, Timestamp taskSeizeTime,
			Timestamp taskCommitTime, String execLoginId, String maxWorkTime,
			String dutyId, String mworkState, String execTimeLed,
			String agentIp, byte[] mitemObj, Timestamp rdSaveTime,
			String flowName, String nodeName) {
		// Assigns all seventeen arguments in declaration order with no validation, keeping any
		// nulls passed for strings, Timestamps or the array.
		this.mworkItemId = mworkItemId;
		this.instId = instId;
		this.mserial = mserial;
		this.urgeLevel = urgeLevel;
		this.taskArriveTime = taskArriveTime;
		this.taskSeizeTime = taskSeizeTime;
		this.taskCommitTime = taskCommitTime;
		this.execLoginId = execLoginId;
		this.maxWorkTime = maxWorkTime;
		this.dutyId = dutyId;
		this.mworkState = mworkState;
		this.execTimeLed = execTimeLed;
		this.agentIp = agentIp;
		this.mitemObj = mitemObj;
		this.rdSaveTime = rdSaveTime;
		this.flowName = flowName;
		this.nodeName = nodeName;
	}

	/** default constructor */
	public WfmWorkItem() {
	}

	/** minimal constructor */
	public WfmWorkItem(int mworkItemId) {
		// Only mworkItemId is set; instId and urgeLevel stay 0 and every object field stays null,
		// so two minimal instances with the same id are equal.
		this.mworkItemId = mworkItemId;
	}

	public void setMworkItemId(int mworkItemId) {
		this.mworkItemId = mworkItemId;
	}

	public int getMworkItemId() {
		return this.mworkItemId;
	}

	public void setInstId(int instId) {
		this.instId = instId;
	}

	public int getInstId() {
		return this.instId;
	}

	public void setMserial(String mserial) {
		this.mserial = mserial;
	}

	public String getMserial() {
		return this.mserial;
	}

	public void setUrgeLevel(int urgeLevel) {
		this.urgeLevel = urgeLevel;
	}

	public int getUrgeLevel() {
		return this.urgeLevel;
	}

	public void setTaskArriveTime(Timestamp taskArriveTime) {
		this.taskArriveTime = taskArriveTime;
	}

	public Timestamp getTaskArriveTime() {
		return this.taskArriveTime;
	}

	public void setTaskSeizeTime(Timestamp taskSeizeTime) {
		this.taskSeizeTime = taskSeizeTime;
	}

	public Timestamp getTaskSeizeTime() {
		return this.taskSeizeTime;
	}

	public void setTaskCommitTime(Timestamp taskCommitTime) {
		this.taskCommitTime = taskCommitTime;
	}

	public Timestamp getTaskCommitTime() {
		return this.taskCommitTime;
	}

	public void setExecLoginId(String execLoginId) {
		this.execLoginId = execLoginId;
	}

	public String getExecLoginId() {
		return this.execLoginId;
	}

	public void setMaxWorkTime(String maxWorkTime) {
		this.maxWorkTime = maxWorkTime;
	}

	public String getMaxWorkTime() {
		return this.maxWorkTime;
	}

	public void setDutyId(String dutyId) {
		this.dutyId = dutyId;
	}

	public String getDutyId() {
		return this.dutyId;
	}

	public void setMworkState(String mworkState) {
		this.mworkState = mworkState;
	}

	public String getMworkState() {
		return this.mworkState;
	}

	public void setExecTimeLed(String execTimeLed) {
		this.execTimeLed = execTimeLed;
	}

	public String getExecTimeLed() {
		return this.execTimeLed;
	}

	public void setAgentIp(String agentIp) {
		this.agentIp = agentIp;
	}

	public String getAgentIp() {
		return this.agentIp;
	}

	public void setMitemObj(byte[] mitemObj) {
		this.mitemObj = mitemObj;
	}

	public byte[] getMitemObj() {
		return this.mitemObj;
	}

	public void setRdSaveTime(Timestamp rdSaveTime) {
		this.rdSaveTime = rdSaveTime;
	}

	public Timestamp getRdSaveTime() {
		return this.rdSaveTime;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getFlowName() {
		return this.flowName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeName() {
		return this.nodeName;
	}

	public String toString() {
		// The default ToStringBuilder style lists mitemObj's bytes one by one, so the string grows
		// with the array length.
		return new ToStringBuilder(this).append("mworkItemId", mworkItemId)
				.append("instId", instId).append("mserial", mserial)
				.append("urgeLevel", urgeLevel).append("taskArriveTime",
						taskArriveTime).append("taskSeizeTime",
						taskSeizeTime).append("taskCommitTime",
						taskCommitTime).append("execLoginId",
						execLoginId).append("maxWorkTime",
						maxWorkTime).append("dutyId", dutyId).append(
						"mworkState", mworkState).append("execTimeLed",
						execTimeLed).append("agentIp", agentIp)
				.append("mitemObj", mitemObj).append("rdSaveTime",
						rdSaveTime).append("flowName", flowName)
				.append("nodeName", nodeName).toString();
	}

	public boolean equals(Object other) {
		// A null argument or a non-WfmWorkItem object returns false; a subclass passes and is
		// judged only on these seventeen fields.
		if (!(other instanceof WfmWorkItem))
			return false;
		WfmWorkItem castOther = (WfmWorkItem) other;
		// Stops at the first differing field and treats two nulls as equal; mitemObj is compared
		// element by element, so distinct arrays with identical bytes still match.
		return new EqualsBuilder().append(this.mworkItemId,
				castOther.mworkItemId).append(this.instId,
				castOther.instId).append(this.mserial,
				castOther.mserial).append(this.urgeLevel,
				castOther.urgeLevel).append(this.taskArriveTime,
				castOther.taskArriveTime).append(this.taskSeizeTime,
				castOther.taskSeizeTime).append(
				this.taskCommitTime, castOther.taskCommitTime)
				.append(this.execLoginId, castOther.execLoginId)
				.append(this.maxWorkTime, castOther.maxWorkTime)
				.append(this.dutyId, castOther.dutyId).append(
						this.mworkState, castOther.mworkState)
				.append(this.execTimeLed, castOther.execTimeLed)
				.append(this.agentIp, castOther.agentIp).append(
						this.mitemObj, castOther.mitemObj).append(
						this.rdSaveTime, castOther.rdSaveTime)
				.append(this.flowName, castOther.flowName).append(
						this.nodeName, castOther.nodeName)
				.isEquals();
	}

	public int hashCode() {
		// Hashes the same fields in the same order as equals, with mitemObj hashed by content, so
		// equal instances hash alike; an mworkItemId of 1 gives 17*37+1 = 630 after the first
		// step. Changing any field after storing the object in a hash-based collection leaves it
		// under its old hash.
		return new HashCodeBuilder().append(this.mworkItemId).append(
				this.instId).append(this.mserial).append(
				this.urgeLevel).append(this.taskArriveTime).append(
				this.taskSeizeTime).append(this.taskCommitTime)
				.append(this.execLoginId).append(this.maxWorkTime)
				.append(this.dutyId).append(this.mworkState).append(
						this.execTimeLed).append(this.agentIp)
				.append(this.mitemObj).append(this.rdSaveTime)
				.append(this.flowName).append(this.nodeName)
				.toHashCode();
	}

	/**
	 * Fixed value, so serialized streams keep one class identity while the fields stay compatible.
	 */
	private static final long serialVersionUID = 20090527L;

}
