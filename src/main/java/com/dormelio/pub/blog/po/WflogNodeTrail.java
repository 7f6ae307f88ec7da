/*
 * Serializable data holder of 25 fields for one node trail record. It keeps a long nodeLogSerial,
 * the instanceId and flowId with flow name and label, node name, label and nodeActName, the runRet
 * and runInfo strings, a raw objText byte array, expected and fact execution time and length,
 * warnLevel with warnInfo, a note and an int endCodeType. Values only pass through the
 * constructors and setters; nothing here computes or checks them. equals, hashCode and toString
 * each use the same 24 fields and leave out endCodeType.
 */
package com.dormelio.pub.blog.po;

import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WflogNodeTrail implements Serializable{

    /**
     * The only field the one-argument constructor sets; a default-built object holds 0 here.
     */
    private long nodeLogSerial;

    /**
     * Like every int and long field here, this defaults to 0 and stays 0 unless a constructor or
     * setter sets it.
     */
    private int parserId;

    private long origPathSerial;
    
    private String state;

    /**
     * An int, while nodeLogSerial and origPathSerial are longs, so callers must not mix the two id
     * widths.
     */
    private int instanceId;

    private int flowId;

    private String flowName;

    private String flowLabel;

    private String nodeName;

    private String nodeLabel;

    private String nodeActName;

    private String origCreatorId;

    private String runRet;

    private String runInfo;

    /**
     * Holds a byte array by reference. Constructor, setter and getter all pass the same array
     * object, with no copy in this class.
     */
    private byte[] objText;

    private String summary;

    /**
     * Both time fields are Timestamps, but expectExecLen is a String while factExecLen is an int.
     * A value moved from one length field to the other needs a conversion by the caller.
     */
    private Timestamp expectExecTime;

    private String expectExecLen;

    private String previousTask;

    private Timestamp factExecTime;

    private int factExecLen;

    private int warnLevel;

    private String warnInfo;

    private String note;
    
    /**
     * Kept outside equals, hashCode and toString, unlike every other field.
     */
    private int endCodeType;

    public WflogNodeTrail() {
    }

    /**
     * Sets only nodeLogSerial, leaving every string, Timestamp and the byte array null and every
     * other number 0.
     */
    public WflogNodeTrail(
            long nodeLogSerial
        ) {
        this.nodeLogSerial = nodeLogSerial;
    }

    /**
     * The 25 parameters follow the field declaration order. Because many neighbouring ones share a
     * type, such as the runs of String and int arguments, swapping two of them still compiles, so
     * call sites must match this order exactly.
     */
    public WflogNodeTrail(
            long nodeLogSerial,
            int parserId,
            long origPathSerial,
            String state,
            int instanceId,
            int flowId,
            String flowName,
            String flowLabel,
            String nodeName,
            String nodeLabel,
            String nodeActName,
            String origCreatorId,
            String runRet,
            String runInfo,
            byte[] objText,
            String summary,
            Timestamp expectExecTime,
            String expectExecLen,
            String previousTask,
            Timestamp factExecTime,
            int factExecLen,
            int warnLevel,
            String warnInfo,
            String note,
            int endCodeType
        ) {
        this.nodeLogSerial = nodeLogSerial;
        this.parserId = parserId;
        this.origPathSerial = origPathSerial;
        this.state = state;
        this.instanceId = instanceId;
        this.flowId = flowId;
        this.flowName = flowName;
        this.flowLabel = flowLabel;
        this.nodeName = nodeName;
        this.nodeLabel = nodeLabel;
        this.nodeActName = nodeActName;
        this.origCreatorId = origCreatorId;
        this.runRet = runRet;
        this.runInfo = runInfo;
        // Stores the caller's array itself. Writing into that array later changes this object's
        // equality and hash.
        this.objText = objText;
        this.summary = summary;
        this.expectExecTime = expectExecTime;
        this.expectExecLen = expectExecLen;
        this.previousTask = previousTask;
        this.factExecTime = factExecTime;
        this.factExecLen = factExecLen;
        this.warnLevel = warnLevel;
        this.warnInfo = warnInfo;
        this.note = note;
        this.endCodeType = endCodeType;
        
        LogFactory.getLog();
    }

    public void setNodeLogSerial(long nodeLogSerial) {
        this.nodeLogSerial = nodeLogSerial;
    }

    public long getNodeLogSerial() {
        return this.nodeLogSerial;
    }

    

    public void setParserId(int parserId) {
        this.parserId = parserId;
    }

    
    public int getParserId() {
        return this.parserId;
    }

    public void setOrigPathSerial(long origPathSerial) {
        this.origPathSerial = origPathSerial;
    }

    public long getOrigPathSerial() {
        return this.origPathSerial;
    }

    
    public void setState(String state) {
        this.state = state;
    }

    
    public String getState() {
        return this.state;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getInstanceId() {
        return this.instanceId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public int getFlowId() {
        return this.flowId;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public String getFlowName() {
        return this.flowName;
    }

    public void setFlowLabel(String flowLabel) {
        this.flowLabel = flowLabel;
    }

    public String getFlowLabel() {
        return this.flowLabel;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return this.nodeName;
    }

    public void setNodeLabel(String nodeLabel) {
        this.nodeLabel = nodeLabel;
    }

    public String getNodeLabel() {
        return this.nodeLabel;
    }

    public void setNodeActName(String nodeActName) {
        this.nodeActName = nodeActName;
    }

    public String getNodeActName() {
        return this.nodeActName;
    }

    public void setOrigCreatorId(String origCreatorId) {
        this.origCreatorId = origCreatorId;
    }

    public String getOrigCreatorId() {
        return this.origCreatorId;
    }

    public void setRunRet(String runRet) {
        this.runRet = runRet;
    }

    public String getRunRet() {
        return this.runRet;
    }

    public void setRunInfo(String runInfo) {
        this.runInfo = runInfo;
    }

    public String getRunInfo() {
        return this.runInfo;
    }

    /**
     * Keeps the array passed in, including null, with no copy.
     */
    public void setObjText(byte[] objText) {
        this.objText = objText;
    }

    /**
     * Returns the held array, so changes the caller makes to it also show up in this object.
     */
    public byte[] getObjText() {
        return this.objText;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setExpectExecTime(Timestamp expectExecTime) {
        this.expectExecTime = expectExecTime;
    }

    public Timestamp getExpectExecTime() {
        return this.expectExecTime;
    }

    /**
     * Accepts any string, since this field is text and not a number like factExecLen.
     */
    public void setExpectExecLen(String expectExecLen) {
        this.expectExecLen = expectExecLen;
    }

    public String getExpectExecLen() {
        return this.expectExecLen;
    }

    public void setPreviousTask(String previousTask) {
        this.previousTask = previousTask;
    }

    public String getPreviousTask() {
        return this.previousTask;
    }

    public void setFactExecTime(Timestamp factExecTime) {
        this.factExecTime = factExecTime;
    }

    public Timestamp getFactExecTime() {
        return this.factExecTime;
    }

    /**
     * An int, unlike the String expectExecLen.
     */
    public void setFactExecLen(int factExecLen) {
        this.factExecLen = factExecLen;
    }

    public int getFactExecLen() {
        return this.factExecLen;
    }

    public void setWarnLevel(int warnLevel) {
        this.warnLevel = warnLevel;
    }

    public int getWarnLevel() {
        return this.warnLevel;
    }

    public void setWarnInfo(String warnInfo) {
        this.warnInfo = warnInfo;
    }

    public String getWarnInfo() {
        return this.warnInfo;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    @Override
    public String toString()
    {
        // endCodeType is not printed, so two trails differing only in it give the same text.
        return new ToStringBuilder(this)
            .append("nodeLogSerial", nodeLogSerial)
            .append("parserId", parserId)
            .append("origPathSerial", origPathSerial)
            .append("state", state)
            .append("instanceId", instanceId)
            .append("flowId", flowId)
            .append("flowName", flowName)
            .append("flowLabel", flowLabel)
            .append("nodeName", nodeName)
            .append("nodeLabel", nodeLabel)
            .append("nodeActName", nodeActName)
            .append("origCreatorId", origCreatorId)
            .append("runRet", runRet)
            .append("runInfo", runInfo)
            .append("objText", objText)
            .append("summary", summary)
            .append("expectExecTime", expectExecTime)
            .append("expectExecLen", expectExecLen)
            .append("previousTask", previousTask)
            .append("factExecTime", factExecTime)
            .append("factExecLen", factExecLen)
            .append("warnLevel", warnLevel)
            .append("warnInfo", warnInfo)
            .append("note", note)
            .toString();
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof WflogNodeTrail)) return false;
        WflogNodeTrail castOther = (WflogNodeTrail) other;
        // Null or a foreign type returns false. objText is compared element by element, not by
        // reference, and endCodeType is not compared. Two trails with the same 24 values but end
        // code types 1 and 2 are equal.
        return new EqualsBuilder()
            .append(nodeLogSerial, castOther.nodeLogSerial)
            .append(parserId, castOther.parserId)
            .append(origPathSerial, castOther.origPathSerial)
            .append(state, castOther.state)
            .append(instanceId, castOther.instanceId)
            .append(flowId, castOther.flowId)
            .append(flowName, castOther.flowName)
            .append(flowLabel, castOther.flowLabel)
            .append(nodeName, castOther.nodeName)
            .append(nodeLabel, castOther.nodeLabel)
            .append(nodeActName, castOther.nodeActName)
            .append(origCreatorId, castOther.origCreatorId)
            .append(runRet, castOther.runRet)
            .append(runInfo, castOther.runInfo)
            .append(objText, castOther.objText)
            .append(summary, castOther.summary)
            .append(expectExecTime, castOther.expectExecTime)
            .append(expectExecLen, castOther.expectExecLen)
            .append(previousTask, castOther.previousTask)
            .append(factExecTime, castOther.factExecTime)
            .append(factExecLen, castOther.factExecLen)
            .append(warnLevel, castOther.warnLevel)
            .append(warnInfo, castOther.warnInfo)
            .append(note, castOther.note)
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // Hashes the same 24 fields as equals, in the same order, with objText hashed by content.
        // This keeps equal objects at equal hashes while endCodeType may differ.
        return new HashCodeBuilder()
            .append(nodeLogSerial)
            .append(parserId)
            .append(origPathSerial)
            .append(state)
            .append(instanceId)
            .append(flowId)
            .append(flowName)
            .append(flowLabel)
            .append(nodeName)
            .append(nodeLabel)
            .append(nodeActName)
            .append(origCreatorId)
            .append(runRet)
            .append(runInfo)
            .append(objText)
            .append(summary)
            .append(expectExecTime)
            .append(expectExecLen)
            .append(previousTask)
            .append(factExecTime)
            .append(factExecLen)
            .append(warnLevel)
            .append(warnInfo)
            .append(note)
            .toHashCode();
    }

    /**
     * A plain accessor placed after the value methods; its field has no effect on equality or
     * hashing.
     */
    public int getEndCodeType()
    {
        return endCodeType;
    }

    
    public void setEndCodeType(int endCodeType)
    {
        this.endCodeType = endCodeType;
    }


}
