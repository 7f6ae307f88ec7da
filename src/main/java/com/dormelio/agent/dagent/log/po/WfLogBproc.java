/*
 * Persistent record of one B proc row whose key is bprocSerial alone, with no-argument, key-only
 * and all-field constructors plus getters and setters. equals and hashCode both cover all eighteen
 * fields, so they agree with each other. The getPkHashCode variants hash only the key.
 * getStaticPkHashCode lets callers compute that key hash from a bare serial or, through the
 * criteria overload, from a criteria string without a loaded row.
 */
package com.dormelio.agent.dagent.log.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
*WfLogBproc : record the definition and state transition of B proc
*/
public class WfLogBproc implements I_WfPojo {
    // Fields

    protected int bprocSerial;
    /**
     * A long, unlike the int bprocSerial; it feeds hashCode and equals but not the key hash.
     */
    protected long origPathSerial;
    protected int instanceId;
    protected int nodeId;
    protected String dataConnectionAlias;
    protected String procName;
    /**
     * Held as free text; this class does not limit it to the names in DssLog_onBProc.BProcState.
     */
    protected String state;
    protected String origCreatorId;
    /**
     * Timestamps are kept by reference in both constructor and setter, so later mutation of the
     * passed object shows through here and in equals and hashCode.
     */
    protected Timestamp expectExecTime;
    /**
     * Nothing here enforces any ordering among expectExecLen, limitLowExecLen and
     * limitHighExecLen.
     */
    protected int expectExecLen;
    protected int limitLowExecLen;
    protected int limitHighExecLen;
    protected String previousTask;
    protected Timestamp factExecTime;
    protected int factExecLen;
    protected int warnLevel;
    protected String warnInfo;
    protected String note;

    // Constructors

    /** default constructor */
    public WfLogBproc() {
    }

	/** minimal constructor */
    public WfLogBproc(int bprocSerial) {
        // Only the key is set; every other int stays 0 and every reference stays null, which
        // equals, hashCode and toString accept without error.
        this.bprocSerial = bprocSerial;
    }

    /** full constructor */
    public WfLogBproc(int bprocSerial, long origPathSerial, int instanceId, int nodeId, String dataConnectionAlias, String procName, String state, String origCreatorId, Timestamp expectExecTime, int expectExecLen, int limitLowExecLen, int limitHighExecLen, String previousTask, Timestamp factExecTime, int factExecLen, int warnLevel, String warnInfo, String note) {
        // Assigns each argument as given, with no checks; since several neighbouring parameters
        // share the int type, swapping two of them at a call site still compiles.
        this.bprocSerial = bprocSerial;
        this.origPathSerial = origPathSerial;
        this.instanceId = instanceId;
        this.nodeId = nodeId;
        this.dataConnectionAlias = dataConnectionAlias;
        this.procName = procName;
        this.state = state;
        this.origCreatorId = origCreatorId;
        this.expectExecTime = expectExecTime;
        this.expectExecLen = expectExecLen;
        this.limitLowExecLen = limitLowExecLen;
        this.limitHighExecLen = limitHighExecLen;
        this.previousTask = previousTask;
        this.factExecTime = factExecTime;
        this.factExecLen = factExecLen;
        this.warnLevel = warnLevel;
        this.warnInfo = warnInfo;
        this.note = note;
    }

   // Property accessors

    public int getBprocSerial() {
        return this.bprocSerial;
    }

    /**
     * Changing bprocSerial or any other field changes hashCode, so a record must not be mutated
     * while it is held in a HashSet or used as a HashMap key.
     */
    public void setBprocSerial(int bprocSerial) {
        this.bprocSerial = bprocSerial;
    }

    public long getOrigPathSerial() {
        return this.origPathSerial;
    }

    public void setOrigPathSerial(long origPathSerial) {
        this.origPathSerial = origPathSerial;
    }

    public int getInstanceId() {
        return this.instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getDataConnectionAlias() {
        return this.dataConnectionAlias;
    }

    public void setDataConnectionAlias(String dataConnectionAlias) {
        this.dataConnectionAlias = dataConnectionAlias;
    }

    public String getProcName() {
        return this.procName;
    }

    public void setProcName(String procName) {
        this.procName = procName;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrigCreatorId() {
        return this.origCreatorId;
    }

    public void setOrigCreatorId(String origCreatorId) {
        this.origCreatorId = origCreatorId;
    }

    public Timestamp getExpectExecTime() {
        return this.expectExecTime;
    }

    public void setExpectExecTime(Timestamp expectExecTime) {
        this.expectExecTime = expectExecTime;
    }

    public int getExpectExecLen() {
        return this.expectExecLen;
    }

    public void setExpectExecLen(int expectExecLen) {
        this.expectExecLen = expectExecLen;
    }

    public int getLimitLowExecLen() {
        return this.limitLowExecLen;
    }

    public void setLimitLowExecLen(int limitLowExecLen) {
        this.limitLowExecLen = limitLowExecLen;
    }

    public int getLimitHighExecLen() {
        return this.limitHighExecLen;
    }

    public void setLimitHighExecLen(int limitHighExecLen) {
        this.limitHighExecLen = limitHighExecLen;
    }

    public String getPreviousTask() {
        return this.previousTask;
    }

    public void setPreviousTask(String previousTask) {
        this.previousTask = previousTask;
    }

    public Timestamp getFactExecTime() {
        return this.factExecTime;
    }

    public void setFactExecTime(Timestamp factExecTime) {
        this.factExecTime = factExecTime;
    }

    public int getFactExecLen() {
        return this.factExecLen;
    }

    public void setFactExecLen(int factExecLen) {
        this.factExecLen = factExecLen;
    }

    public int getWarnLevel() {
        return this.warnLevel;
    }

    public void setWarnLevel(int warnLevel) {
        this.warnLevel = warnLevel;
    }

    public String getWarnInfo() {
        return this.warnInfo;
    }

    public void setWarnInfo(String warnInfo) {
        this.warnInfo = warnInfo;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Starts from HashCodeBuilder's defaults of 17 and multiplier 37 and folds in all eighteen
     * fields in declaration order, with null references adding 0. Reordering the appends changes
     * every hash value.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(bprocSerial)
        	.append(origPathSerial)
        	.append(instanceId)
        	.append(nodeId)
        	.append(dataConnectionAlias)
        	.append(procName)
        	.append(state)
        	.append(origCreatorId)
        	.append(expectExecTime)
        	.append(expectExecLen)
        	.append(limitLowExecLen)
        	.append(limitHighExecLen)
        	.append(previousTask)
        	.append(factExecTime)
        	.append(factExecLen)
        	.append(warnLevel)
        	.append(warnInfo)
        	.append(note)
            .toHashCode();
    }

    /**
     * The instanceof test rejects null and accepts subclasses. The field list must stay the same
     * as in hashCode so that equal records keep equal hashes.
     */
    public boolean equals(Object other) {
        if (!(other instanceof WfLogBproc))
            return false;
        WfLogBproc castOther = (WfLogBproc) other;
        return new EqualsBuilder()
            .append(bprocSerial, castOther.bprocSerial)
        	.append(origPathSerial, castOther.origPathSerial)
        	.append(instanceId, castOther.instanceId)
        	.append(nodeId, castOther.nodeId)
        	.append(dataConnectionAlias, castOther.dataConnectionAlias)
        	.append(procName, castOther.procName)
        	.append(state, castOther.state)
        	.append(origCreatorId, castOther.origCreatorId)
        	.append(expectExecTime, castOther.expectExecTime)
        	.append(expectExecLen, castOther.expectExecLen)
        	.append(limitLowExecLen, castOther.limitLowExecLen)
        	.append(limitHighExecLen, castOther.limitHighExecLen)
        	.append(previousTask, castOther.previousTask)
        	.append(factExecTime, castOther.factExecTime)
        	.append(factExecLen, castOther.factExecLen)
        	.append(warnLevel, castOther.warnLevel)
        	.append(warnInfo, castOther.warnInfo)
        	.append(note, castOther.note)
            .isEquals();
    }

    /**
     * Reads through the getters rather than the fields, so a subclass overriding a getter changes
     * the printed value but not equals or hashCode.
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("bprocSerial", getBprocSerial())
        	.append("origPathSerial", getOrigPathSerial())
        	.append("instanceId", getInstanceId())
        	.append("nodeId", getNodeId())
        	.append("dataConnectionAlias", getDataConnectionAlias())
        	.append("procName", getProcName())
        	.append("state", getState())
        	.append("origCreatorId", getOrigCreatorId())
        	.append("expectExecTime", getExpectExecTime())
        	.append("expectExecLen", getExpectExecLen())
        	.append("limitLowExecLen", getLimitLowExecLen())
        	.append("limitHighExecLen", getLimitHighExecLen())
        	.append("previousTask", getPreviousTask())
        	.append("factExecTime", getFactExecTime())
        	.append("factExecLen", getFactExecLen())
        	.append("warnLevel", getWarnLevel())
        	.append("warnInfo", getWarnInfo())
        	.append("note", getNote())
            .toString();
    }

	//primary key of Table WfLogBproc: bprocSerial(0)
    public int getPkHashCode() {
       // Hashes the key alone: with bprocSerial 5 the result is 17*37+5 = 634, the same as
       // getStaticPkHashCode(5), even when other fields differ and equals is false.
       return new HashCodeBuilder().append(bprocSerial).toHashCode();
    }

	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		// Looks up the bprocSerial entry of the parsed criteria, passing 0 as Numtool.parseInt's
		// second argument for the case where get returns null. It then hashes exactly as
		// getPkHashCode does, so criteria and a record with the same serial give the same value.
		int bprocSerial = Numtool.parseInt(criteriaMap.get("bprocSerial"), 0);
		return getStaticPkHashCode(bprocSerial);
	}

    /**
     * Must keep the same builder and append order as getPkHashCode, or criteria-based and
     * record-based key hashes would stop matching.
     */
    public static int getStaticPkHashCode(int bprocSerial) {
       return new HashCodeBuilder().append(bprocSerial).toHashCode();
    }

}
