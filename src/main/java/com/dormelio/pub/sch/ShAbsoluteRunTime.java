/*
 * Mutable record tying an execTime timestamp to a flow id, save serial and node id, with a
 * domainId stored alongside. equals, hashCode, getPkHashCode() and getStaticPkHashCode all combine
 * the same four fields in the same order with a default HashCodeBuilder. A hash built from parsed
 * criteria therefore matches one built from an instance with equal fields. getPkHashCode(String)
 * links the two: it reads those fields out of a criteria string and hands them to the static
 * method.
 */
package com.dormelio.pub.sch;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ShAbsoluteRunTime implements I_WfPojo {

	/**
	 * Not part of equals, hashCode, toString or any pk hash, so records that differ only in domain
	 * compare equal.
	 */
	protected int domainId;

	protected int flowId;
    protected int saveSerial;
    protected int nodeId;
    /**
     * May be null; the commons-lang builders treat null as a value, so two null times compare
     * equal.
     */
    protected Timestamp execTime;
    
    public ShAbsoluteRunTime() {
    }
    
    public ShAbsoluteRunTime( int domainId, int flowId,
			int saveSerial, int nodeId, Timestamp execTime) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.execTime = execTime;
	}

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getSaveSerial() {
		return saveSerial;
	}

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public Timestamp getExecTime() {
		return execTime;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setExecTime(Timestamp execTime) {
		this.execTime = execTime;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

    /**
     * Must match equals field for field; it also gives the same value as getPkHashCode() on the
     * same object.
     */
    public int hashCode() {
    	return new HashCodeBuilder()
    	.append(flowId)
    	.append(saveSerial)
    	.append(nodeId)
    	.append(execTime)
    	.toHashCode();
    }
    
    public boolean equals(Object other) {
		// instanceof rejects null and accepts subclasses of ShAbsoluteRunTime.
		if ( !(other instanceof ShAbsoluteRunTime) ) {
			return false;
		}
		ShAbsoluteRunTime castOther = (ShAbsoluteRunTime) other;
		return new EqualsBuilder()
			.append(flowId, castOther.flowId)
			.append(saveSerial, castOther.saveSerial)
			.append(nodeId, castOther.nodeId)
			.append(execTime, castOther.execTime)
			.isEquals();
    }

    public String toString() {
    	return new ToStringBuilder(this)
	    	.append("flowId", getFlowId())
	    	.append("saveSerial", getSaveSerial())
	    	.append("nodeId", getNodeId())
	    	.append("execTime", getExecTime())
	    	.toString();
    }

	public int getPkHashCode() {
		return new HashCodeBuilder()
    	.append(flowId)
    	.append(saveSerial)
    	.append(nodeId)
    	.append(execTime)
    	.toHashCode();
	}

	public int getPkHashCode(String pkCriteria) {
		// Keys looked up in the parsed map are flowId, saveSerial, nodeId and execTime.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(pkCriteria);
		
		// Each id passes 0 as the default to Numtool.parseInt; for example flowId 5, saveSerial 2,
		// nodeId 7 and a given execTime yield the same hash as getPkHashCode() on an instance
		// holding those values.
		int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
		int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
		int nodeId = Numtool.parseInt(criteriaMap.get("nodeId"), 0);
		Timestamp execTime = Timetool.getTimestamp(criteriaMap.get("execTime"));
		
    	return getStaticPkHashCode(flowId, saveSerial, nodeId, execTime);
	}
    
	/**
	 * Static so callers can compute a key hash from raw values without building an instance.
	 */
	public static int getStaticPkHashCode(int flowId, int saveSerial, int nodeId, Timestamp execTime){
		return new HashCodeBuilder()
    	.append(flowId)
    	.append(saveSerial)
    	.append(nodeId)
    	.append(execTime)
    	.toHashCode();
	}
}
