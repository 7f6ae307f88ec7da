/*
 * Serializable record of one scheduled node run. It holds the flow and node identities, state,
 * period, origin path serial, planned and actual times, run-length warning data and free-text
 * notes. Three counters of unfinished, successful and failed nodes ride along in memory. equals,
 * hashCode and toString are built field by field with commons-lang builders, over the fields from
 * scheduleRuntimeId through note. In DssLog_onSchedule, rows are selected by origPathSerial and
 * state, and state and factExecTime are rewritten.
 */
package com.dormelio.agent.timer.log.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfLogSchedule implements Serializable {

	/**
	 * Every constructor sets these counters to 0. They are not part of equals, hashCode or
	 * toString, but they are not transient, so Java serialization carries them.
	 */
	private int unfinishNodes; // not PO prop

	private int successNodes; // not PO prop

	private int failureNodes; // not PO prop

	private String scheduleRuntimeId;
	/**
	 * Holds the text form of a BLogConst.ExecState. The update in DssLog_onSchedule matches the
	 * Waiting text and writes the Running text.
	 */
	private String state;
	private String periodCode;
	private int instanceId;
	private int nodeId;
	/**
	 * A long, matched against a SchItem's schSerial in the running-state update.
	 */
	private long origPathSerial;
	private String flowName;
	private String flowLabel;
	private String nodeName;
	private String nodeLabel;
	private Timestamp createTime;
	private Timestamp expectExecTime;
	/**
	 * Set to the SchItem's actual run time when the row moves to Running.
	 */
	private Timestamp factExecTime;
	private Timestamp finishTime;
	/**
	 * Kept as text, unlike factExecLen, which is an int; the two are never compared in this class.
	 */
	private String expectExecLen;
	private int factExecLen;
	private int execLenWarnLevel;
	private String execLenWarnInfo;
	private String endMode;
	private String businessDesc;
	private String note;
	private String flowAuthor;

	/**
	 * No-argument constructor for frameworks that build the object and then fill it through
	 * setters.
	 */
	public WfLogSchedule() {
		unfinishNodes = 0;
		successNodes = 0;
		failureNodes = 0;
	}

	/**
	 * Only the runtime id is set; every other reference field stays null and every other int stays
	 * 0 until a setter runs.
	 */
	public WfLogSchedule(String scheduleRuntimeId ) {
		this.scheduleRuntimeId = scheduleRuntimeId;
		unfinishNodes = 0;
		successNodes = 0;
		failureNodes = 0;
	}

	/**
	 * Arguments follow field declaration order, from scheduleRuntimeId to flowAuthor. The three
	 * counters are not among them and are zeroed below.
	 */
	public WfLogSchedule(String scheduleRuntimeId, String state, String periodCode, int instanceId, int nodeId, long origPathSerial, String flowName, String flowLabel, String nodeName, String nodeLabel, Timestamp createTime, Timestamp expectExecTime, Timestamp factExecTime, Timestamp finishTime, String expectExecLen, int factExecLen, int execLenWarnLevel, String execLenWarnInfo, String endMode, String businessDesc, String note, String flowAuthor) {
		this.scheduleRuntimeId = scheduleRuntimeId;
		this.state = state;
		this.periodCode = periodCode;
		this.instanceId = instanceId;
		this.nodeId = nodeId;
		this.origPathSerial = origPathSerial;
		this.flowName = flowName;
		this.flowLabel = flowLabel;
		this.nodeName = nodeName;
		this.nodeLabel = nodeLabel;
		this.createTime = createTime;
		this.expectExecTime = expectExecTime;
		this.factExecTime = factExecTime;
		this.finishTime = finishTime;
		this.expectExecLen = expectExecLen;
		this.factExecLen = factExecLen;
		this.execLenWarnLevel = execLenWarnLevel;
		this.execLenWarnInfo = execLenWarnInfo;
		this.endMode = endMode;
		this.businessDesc = businessDesc;
		this.note = note;
		this.flowAuthor = flowAuthor;
		unfinishNodes = 0;
		successNodes = 0;
		failureNodes = 0;
	}

	public void setScheduleRuntimeId(String scheduleRuntimeId){
		this.scheduleRuntimeId=scheduleRuntimeId;
	}

	public  String getScheduleRuntimeId (){
		return this.scheduleRuntimeId;
	}

	public void setState(String state){
		this.state=state;
	}

	public  String getState (){
		return this.state;
	}

	public void setPeriodCode(String periodCode){
		this.periodCode=periodCode;
	}

	public  String getPeriodCode (){
		return this.periodCode;
	}

	public void setInstanceId(int instanceId){
		this.instanceId=instanceId;
	}

	public  int getInstanceId (){
		return this.instanceId;
	}

	public void setNodeId(int nodeId){
		this.nodeId=nodeId;
	}

	public  int getNodeId (){
		return this.nodeId;
	}

	public void setOrigPathSerial(long origPathSerial){
		this.origPathSerial=origPathSerial;
	}

	public  long getOrigPathSerial (){
		return this.origPathSerial;
	}

	public void setFlowName(String flowName){
		this.flowName=flowName;
	}

	public  String getFlowName (){
		return this.flowName;
	}

	public void setFlowLabel(String flowLabel){
		this.flowLabel=flowLabel;
	}

	public  String getFlowLabel (){
		return this.flowLabel;
	}

	public void setNodeName(String nodeName){
		this.nodeName=nodeName;
	}

	public  String getNodeName (){
		return this.nodeName;
	}

	public void setNodeLabel(String nodeLabel){
		this.nodeLabel=nodeLabel;
	}

	public  String getNodeLabel (){
		return this.nodeLabel;
	}

	public void setCreateTime(Timestamp createTime){
		this.createTime=createTime;
	}

	public  Timestamp getCreateTime (){
		return this.createTime;
	}

	public void setExpectExecTime(Timestamp expectExecTime){
		this.expectExecTime=expectExecTime;
	}

	public  Timestamp getExpectExecTime (){
		return this.expectExecTime;
	}

	public void setFactExecTime(Timestamp factExecTime){
		this.factExecTime=factExecTime;
	}

	public  Timestamp getFactExecTime (){
		return this.factExecTime;
	}

	public void setFinishTime(Timestamp finishTime){
		this.finishTime=finishTime;
	}

	public  Timestamp getFinishTime (){
		return this.finishTime;
	}

	public void setExpectExecLen(String expectExecLen){
		this.expectExecLen=expectExecLen;
	}

	public  String getExpectExecLen (){
		return this.expectExecLen;
	}

	public void setFactExecLen(int factExecLen){
		this.factExecLen=factExecLen;
	}

	public  int getFactExecLen (){
		return this.factExecLen;
	}

	public void setExecLenWarnLevel(int execLenWarnLevel){
		this.execLenWarnLevel=execLenWarnLevel;
	}

	public  int getExecLenWarnLevel (){
		return this.execLenWarnLevel;
	}

	public void setExecLenWarnInfo(String execLenWarnInfo){
		this.execLenWarnInfo=execLenWarnInfo;
	}

	public  String getExecLenWarnInfo (){
		return this.execLenWarnInfo;
	}

	public void setEndMode(String endMode){
		this.endMode=endMode;
	}

	public  String getEndMode (){
		return this.endMode;
	}

	public void setBusinessDesc(String businessDesc){
		this.businessDesc=businessDesc;
	}

	public  String getBusinessDesc (){
		return this.businessDesc;
	}

	public void setNote(String note){
		this.note=note;
	}

	public  String getNote (){
		return this.note;
	}

	public void setFlowAuthor(String flowAuthor){
		this.flowAuthor=flowAuthor;
	}

	public  String getFlowAuthor (){
		return this.flowAuthor;
	}

	/**
	 * Prints the fields from scheduleRuntimeId to note, in declaration order; the counters are
	 * left out.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("scheduleRuntimeId",scheduleRuntimeId )
		.append("state",state )
		.append("periodCode",periodCode )
		.append("instanceId",instanceId )
		.append("nodeId",nodeId )
		.append("origPathSerial",origPathSerial )
		.append("flowName",flowName )
		.append("flowLabel",flowLabel )
		.append("nodeName",nodeName )
		.append("nodeLabel",nodeLabel )
		.append("createTime",createTime )
		.append("expectExecTime",expectExecTime )
		.append("factExecTime",factExecTime )
		.append("finishTime",finishTime )
		.append("expectExecLen",expectExecLen )
		.append("factExecLen",factExecLen )
		.append("execLenWarnLevel",execLenWarnLevel )
		.append("execLenWarnInfo",execLenWarnInfo )
		.append("endMode",endMode )
		.append("businessDesc",businessDesc )
		.append("note",note )
		.toString();
	}

	/**
	 * Compares the same fields, in the same order, as hashCode. instanceof admits subclasses, and
	 * a null argument returns false.
	 */
	@Override
	public boolean equals(Object other) {
		if(!(other instanceof WfLogSchedule)){
			return false;
		}
		WfLogSchedule castOther = (WfLogSchedule) other;
		// EqualsBuilder compares the Timestamp fields with their own equals, so two times that
		// differ only in nanoseconds are unequal.
		return new EqualsBuilder()
		.append(scheduleRuntimeId,castOther.scheduleRuntimeId )
		.append(state,castOther.state )
		.append(periodCode,castOther.periodCode )
		.append(instanceId,castOther.instanceId )
		.append(nodeId,castOther.nodeId )
		.append(origPathSerial,castOther.origPathSerial )
		.append(flowName,castOther.flowName )
		.append(flowLabel,castOther.flowLabel )
		.append(nodeName,castOther.nodeName )
		.append(nodeLabel,castOther.nodeLabel )
		.append(createTime,castOther.createTime )
		.append(expectExecTime,castOther.expectExecTime )
		.append(factExecTime,castOther.factExecTime )
		.append(finishTime,castOther.finishTime )
		.append(expectExecLen,castOther.expectExecLen )
		.append(factExecLen,castOther.factExecLen )
		.append(execLenWarnLevel,castOther.execLenWarnLevel )
		.append(execLenWarnInfo,castOther.execLenWarnInfo )
		.append(endMode,castOther.endMode )
		.append(businessDesc,castOther.businessDesc )
		.append(note,castOther.note )
		.isEquals();
	}

	/**
	 * Because the hash covers mutable fields such as state and factExecTime, changing one of them
	 * on an object held in a HashSet or a HashMap key changes its hash and hides it from lookup.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
		.append(scheduleRuntimeId )
		.append(state )
		.append(periodCode )
		.append(instanceId )
		.append(nodeId )
		.append(origPathSerial )
		.append(flowName )
		.append(flowLabel )
		.append(nodeName )
		.append(nodeLabel )
		.append(createTime )
		.append(expectExecTime )
		.append(factExecTime )
		.append(finishTime )
		.append(expectExecLen )
		.append(factExecLen )
		.append(execLenWarnLevel )
		.append(execLenWarnInfo )
		.append(endMode )
		.append(businessDesc )
		.append(note )
		.toHashCode();
	}

	/**
	 * Plain accessors for the in-memory counters; they do no range checks, so negative values are
	 * accepted.
	 */
	public int getUnfinishNodes() {
		return unfinishNodes;
	}

	public void setUnfinishNodes(int unfinishNodes) {
		this.unfinishNodes = unfinishNodes;
	}

	public int getSuccessNodes() {
		return successNodes;
	}

	public void setSuccessNodes(int successNodes) {
		this.successNodes = successNodes;
	}

	public int getFailureNodes() {
		return failureNodes;
	}

	public void setFailureNodes(int failureNodes) {
		this.failureNodes = failureNodes;
	}
}
