/*
 * Holds one node-preparation log record as a mutable bean keyed by the triple instanceId, nodeId
 * and origPathSerial, plus descriptive and scheduling fields. equals, hashCode and toString use
 * all ten fields, while the primary-key hash methods use only the key triple, in that order.
 * getPkHashCode(String) rebuilds the key from a criteria string, parsing the three entries as ints
 * and passing them to the static method. A key built from criteria can then be compared with
 * getPkHashCode() of a stored record.
 */
package com.dormelio.pub.blog.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 工作流的节点的准备状态的日志记录，实体类
 * 
 * 
 */
public class WfLogNodePrepare implements I_WfPojo {

    protected int instanceId;
    
    protected int nodeId;
    
    /**
     * Declared long, while the criteria path and getStaticPkHashCode carry it as int.
     */
    protected long origPathSerial;
    
    protected String nodeName;
    
    protected String nodeLabel;
    
    protected int previousNodeId;
    
    /**
     * May be null; EqualsBuilder treats two nulls as equal, and for null hashCode only multiplies
     * the running total by 37.
     */
    protected java.sql.Timestamp expectExecTime;
    
    protected int expectExecLen;
    
    protected String businessDesc;
    
    protected String note;
    

    public WfLogNodePrepare() {
    }

    /**
    * 主键的构造方法
    * 
    */
    public WfLogNodePrepare(int instanceId, int nodeId, long origPathSerial) {
        // Only the key fields are set and the rest stay null or 0. Such an object equals a loaded
        // record only if that record's other fields are also unset, though both give the same
        // getPkHashCode value.
        this.instanceId = instanceId;
        this.nodeId = nodeId;
        this.origPathSerial = origPathSerial;
    }

    /**
    * 全成员的构造方法
    * 
    */
    public WfLogNodePrepare(int instanceId, int nodeId, long origPathSerial, String nodeName, String nodeLabel, int previousNodeId, java.sql.Timestamp expectExecTime, int expectExecLen, String businessDesc, String note) {
        this.instanceId = instanceId;
        this.nodeId = nodeId;
        this.origPathSerial = origPathSerial;
        this.nodeName = nodeName;
        this.nodeLabel = nodeLabel;
        this.previousNodeId = previousNodeId;
        this.expectExecTime = expectExecTime;
        this.expectExecLen = expectExecLen;
        this.businessDesc = businessDesc;
        this.note = note;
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


    public long getOrigPathSerial() {
        return this.origPathSerial;
    }

    public void setOrigPathSerial(long origPathSerial) {
        this.origPathSerial = origPathSerial;
    }


    public String getNodeName() {
        return this.nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }


    public String getNodeLabel() {
        return this.nodeLabel;
    }

    public void setNodeLabel(String nodeLabel) {
        this.nodeLabel = nodeLabel;
    }


    public int getPreviousNodeId() {
        return this.previousNodeId;
    }

    public void setPreviousNodeId(int previousNodeId) {
        this.previousNodeId = previousNodeId;
    }


    public java.sql.Timestamp getExpectExecTime() {
        return this.expectExecTime;
    }

    public void setExpectExecTime(java.sql.Timestamp expectExecTime) {
        this.expectExecTime = expectExecTime;
    }


    public int getExpectExecLen() {
        return this.expectExecLen;
    }

    public void setExpectExecLen(int expectExecLen) {
        this.expectExecLen = expectExecLen;
    }


    public String getBusinessDesc() {
        return this.businessDesc;
    }

    public void setBusinessDesc(String businessDesc) {
        this.businessDesc = businessDesc;
    }


    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int hashCode() {
        // Every setter feeds this value, so a record must not be changed while it is a HashSet
        // element or a HashMap key.
        return new HashCodeBuilder().append(instanceId).append(nodeId).append(origPathSerial).append(nodeName).append(nodeLabel).append(previousNodeId).append(expectExecTime).append(expectExecLen).append(businessDesc).append(note).toHashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof WfLogNodePrepare)) return false;
        WfLogNodePrepare castOther = (WfLogNodePrepare) other;
        return new EqualsBuilder()
                .append(this.instanceId, castOther.instanceId)
                .append(this.nodeId, castOther.nodeId)
                .append(this.origPathSerial, castOther.origPathSerial)
                .append(this.nodeName, castOther.nodeName)
                .append(this.nodeLabel, castOther.nodeLabel)
                .append(this.previousNodeId, castOther.previousNodeId)
                .append(this.expectExecTime, castOther.expectExecTime)
                .append(this.expectExecLen, castOther.expectExecLen)
                .append(this.businessDesc, castOther.businessDesc)
                .append(this.note, castOther.note)
                .isEquals();
    }

    public String toString() {
        return new ToStringBuilder(this)
                .append("instanceId", getInstanceId())
                .append("nodeId", getNodeId())
                .append("origPathSerial", getOrigPathSerial())
                .append("nodeName", getNodeName())
                .append("nodeLabel", getNodeLabel())
                .append("previousNodeId", getPreviousNodeId())
                .append("expectExecTime", getExpectExecTime())
                .append("expectExecLen", getExpectExecLen())
                .append("businessDesc", getBusinessDesc())
                .append("note", getNote())
                .toString();
    }

    /**
     * Must hash the same three values in the same order as getStaticPkHashCode, or keys built from
     * criteria stop matching stored records.
     */
    public int getPkHashCode() {
        return new HashCodeBuilder().append(instanceId).append(nodeId).append(origPathSerial).toHashCode();
    }

    public int getPkHashCode(String criteria) {
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        // Each key entry goes through Numtool.parseInt with 0 as its second argument. The entries
        // are read by the exact names "instanceId", "nodeId" and "origPathSerial".
        int instanceId = Numtool.parseInt(criteriaMap.get("instanceId"), 0);
        int nodeId = Numtool.parseInt(criteriaMap.get("nodeId"), 0);
        // Parsed as int even though the field is long. HashCodeBuilder folds a long as (int)(v ^
        // v>>>32), which equals the int itself for serials from 0 to 2147483647. For example,
        // serial 42 contributes 42 on either path, so the two hashes agree.
        int origPathSerial = Numtool.parseInt(criteriaMap.get("origPathSerial"), 0);
        return getStaticPkHashCode(instanceId, nodeId, origPathSerial);
    }

    /**
     * With seed 17 and multiplier 37, key (1, 2, 3) gives ((629+1)*37+2)*37+3 = 862547.
     */
    static public int getStaticPkHashCode(int instanceId, int nodeId, int origPathSerial) {
        return new HashCodeBuilder().append(instanceId).append(nodeId).append(origPathSerial).toHashCode();
    }

}
