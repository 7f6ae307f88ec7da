/*
 * Holds one runtime-path log record as a serializable, mutable bean: a serial, an instance id, a
 * type id, flow and node names and labels, two timestamps and a creator id. It has no primary-key
 * hash methods, so equals and hashCode, both over all ten fields, are the only identity it
 * defines. The single-argument constructor sets just the serial and leaves the other fields null
 * or 0.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 功能   : RuntimePathLog
 */
public class WfLogOrigRuntimePath implements Serializable{
	/**
	 * serial
	 */
	private long origPathSerial;
	
	/**
	 * instanceId
	 */
	 private int instanceId;
	 
	 /**
	  * 原子类型
	  */
	private int routeOrigTypeId;
	 
	private String flowName;
	
	private String flowLabel;
	
	private String nodeName;
	
	private String nodeLabel;
	
	/**
	 * java.sql.Timestamp equality includes nanoseconds, so equals matches two records only if both
	 * timestamps agree down to the nanosecond.
	 */
	private Timestamp regTime;

	private Timestamp createTime;
	
	private String creatorId;

	public WfLogOrigRuntimePath() {
	}
	
	/**
	 * Sets only origPathSerial, so the object is not equal to a fully populated record with the
	 * same serial.
	 */
	public WfLogOrigRuntimePath(long origPathSerial) {
		this.origPathSerial = origPathSerial;
	}
	
	public WfLogOrigRuntimePath(long origPathSerial, int instanceId, int routeOrigTypeId,
			String flowName, String flowLabel, String nodeName,
			String nodeLabel, Timestamp regTime, Timestamp createTime,
			String creatorId) {
		this.origPathSerial = origPathSerial;
		this.instanceId = instanceId;
		this.routeOrigTypeId = routeOrigTypeId;
		this.flowName = flowName;
		this.flowLabel = flowLabel;
		this.nodeName = nodeName;
		this.nodeLabel = nodeLabel;
		this.regTime = regTime;
		this.createTime = createTime;
		this.creatorId = creatorId;
	}

	public void setOrigPathSerial(long origPathSerial) {
		this.origPathSerial = origPathSerial;
	}

	public long getOrigPathSerial() {
		return origPathSerial;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public void setRouteOrigTypeId(int routeOrigTypeId) {
		this.routeOrigTypeId = routeOrigTypeId;
	}

	public int getRouteOrigTypeId() {
		return routeOrigTypeId;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowLabel(String flowLabel) {
		this.flowLabel = flowLabel;
	}

	public String getFlowLabel() {
		return flowLabel;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeLabel(String nodeLabel) {
		this.nodeLabel = nodeLabel;
	}

	public String getNodeLabel() {
		return nodeLabel;
	}

	public void setRegTime(Timestamp regTime) {
		this.regTime = regTime;
	}

	public Timestamp getRegTime() {
		return regTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	 /**
	  * Reads fields directly rather than through getters. ToStringBuilder's default style prints
	  * the class name, identity hash and each name=value pair, with null shown as <null>.
	  */
	 public String toString() {
		return new ToStringBuilder(this).append("origPathSerial", origPathSerial).append("instanceId", instanceId)
				.append("routeOrigTypeId", routeOrigTypeId).append("flowName", flowName)
				.append("flowLabel", flowLabel).append("nodeName", nodeName)
				.append("nodeLabel", nodeLabel).append("regTime", regTime).append("createTime", createTime)
				.append("creatorId", creatorId)
				.toString();
	}

	 /**
	  * instanceof rejects null and accepts subclasses, so equals(null) returns false without a
	  * separate null check.
	  */
	 public boolean equals(Object other) {
		if (!(other instanceof WfLogOrigRuntimePath))
			return false;
		WfLogOrigRuntimePath castOther = (WfLogOrigRuntimePath) other;
		return new EqualsBuilder().append(this.origPathSerial, castOther.origPathSerial)
				.append(this.instanceId, castOther.instanceId)
				.append(this.routeOrigTypeId, castOther.routeOrigTypeId)
				.append(this.flowName, castOther.flowName)
				.append(this.flowLabel, castOther.flowLabel)
				.append(this.nodeName, castOther.nodeName)
				.append(this.nodeLabel, castOther.nodeLabel)
				.append(this.regTime, castOther.regTime)
				.append(this.createTime, castOther.createTime)
				.append(this.creatorId, castOther.creatorId)
				.isEquals();
	}

	 /**
	  * Covers exactly the fields equals compares, so equal objects get equal hashes. Because every
	  * setter feeds it, changing a record that is already a HashSet element or HashMap key leaves
	  * it filed under its old hash.
	  */
	 public int hashCode() {
		return new HashCodeBuilder().append(origPathSerial)
				.append(instanceId).append(routeOrigTypeId).append(flowName).append(flowLabel)
				.append(nodeName).append(nodeLabel).append(regTime).append(createTime)
				.append(creatorId)
				.toHashCode();
	}
}
