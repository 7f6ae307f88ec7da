/*
 * Mutable data holder for one instance record: an int id, a state string, flow name and label,
 * create and destroy timestamps, a node-hit count, a level, and parent and top instance ids.
 * equals, hashCode and toString cover all ten fields through the commons-lang builders. The three
 * primary-key hash methods use instanceId alone, so the key hash of a stored object, of a criteria
 * string and of a bare id agree whenever the id agrees. Values pass in through constructors and
 * setters without any check.
 */
package com.dormelio.pub.blog.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/*
 *  文件名： WflogInstance.java
 *
 *  描述
 *   流程实例PO
 */
public class WflogInstance implements I_WfPojo
{
    /**
     * Only this field takes part in the primary-key hashes; the no-argument constructor leaves it
     * at 0.
     */
    protected int instanceId;

    protected String state;

    protected String flowName;
    
    protected String flowLabel;

    protected Timestamp createTime;

    protected Timestamp destroyTime;

    protected int totalNodeHits;

    protected int instLevel;
    
    /**
     * Defaults to 0 when not set, like the other int fields, so 0 cannot be told apart from an
     * unset value by this class.
     */
    protected int parentInstId;

    /**
     * 顶层实例号，去关联子流程的顶层，并非子流程的父一级
     */
    protected int topInstanceId; 

    public WflogInstance()
    {
    }

    /**
     * Sets only the id and leaves strings and timestamps null and the other ints 0. That is enough
     * for getPkHashCode, but such an object is not equal to a fully loaded record with the same
     * id.
     */
    public WflogInstance(int instanceId)
    {
        this.instanceId = instanceId;
    }
    
    /**
     * Stores each argument as given, including null strings or timestamps.
     */
    public WflogInstance(int instanceId, String state, String flowName, String flowLabel, Timestamp createTime, Timestamp destroyTime, int totalNodeHits, int instLevel,
            int parentInstId, int topInstanceId)
    {
        this.instanceId = instanceId;
        this.state = state;
        this.flowName = flowName;
        this.flowLabel = flowLabel;
        this.createTime = createTime;
        this.destroyTime = destroyTime;
        this.totalNodeHits = totalNodeHits;
        this.instLevel = instLevel;
        this.parentInstId = parentInstId;
        this.topInstanceId = topInstanceId;
    }

    public int getInstanceId()
    {
        return instanceId;
    }
    public void setInstanceId(int instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getState()
    {
        return state;
    }
    public void setState(String state)
    {
        this.state = state;
    }

    public String getFlowName()
    {
        return flowName;
    }
    public void setFlowName(String flowName)
    {
        this.flowName = flowName;
    }

    
    public String getFlowLabel()
    {
        return flowLabel;
    }

    
    public void setFlowLabel(String flowLabel)
    {
        this.flowLabel = flowLabel;
    }

    public Timestamp getCreateTime()
    {
        return createTime;
    }
    public void setCreateTime(Timestamp createTime)
    {
        this.createTime = createTime;
    }

    public Timestamp getDestroyTime()
    {
        return destroyTime;
    }
    public void setDestroyTime(Timestamp destroyTime)
    {
        this.destroyTime = destroyTime;
    }

    public int getTotalNodeHits()
    {
        return totalNodeHits;
    }
    public void setTotalNodeHits(int totalNodeHits)
    {
        this.totalNodeHits = totalNodeHits;
    }

    public int getInstLevel()
    {
        return instLevel;
    }
    public void setInstLevel(int instLevel)
    {
        this.instLevel = instLevel;
    }

    public int getParentInstId()
    {
        return parentInstId;
    }
    public void setParentInstId(int parentInstId)
    {
        this.parentInstId = parentInstId;
    }

    public int getTopInstanceId()
    {
        return topInstanceId;
    }
    public void setTopInstanceId(int topInstanceId)
    {
        this.topInstanceId = topInstanceId;
    }
    
    @Override
    public int hashCode() {
        // Every field feeds the hash and each has a setter. Changing any field after the object is
        // placed in a hash-based set or map leaves it filed under the old hash.
        return new HashCodeBuilder().append(instanceId).append(state).append(flowName).append(flowLabel).append(createTime).append(destroyTime).append(totalNodeHits).append(instLevel).
            append(parentInstId).append(topInstanceId).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // A null argument fails the instanceof test and returns false. A subclass instance passes
        // and is then compared field by field.
        if (!(other instanceof WflogInstance)) return false;
        WflogInstance castOther = (WflogInstance) other;
        return new EqualsBuilder().append(instanceId, castOther.instanceId).append(state, castOther.state).append(flowName, castOther.flowName).
            append(flowLabel, castOther.flowLabel).append(createTime, castOther.createTime).append(destroyTime, castOther.destroyTime)
                .append(totalNodeHits, castOther.totalNodeHits).append(instLevel, castOther.instLevel).append(parentInstId, castOther.parentInstId).
                append(topInstanceId, castOther.topInstanceId).isEquals();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("instanceId", getInstanceId()).append("state", getState()).append(
                "flowName", getFlowName()).append("flowLabel", getFlowLabel()).append("createTime", getCreateTime()).
                append("destroyTime", getDestroyTime()).append("totalNodeHits", getTotalNodeHits()).append("instLevel", getInstLevel()).
                append("parentInstId", getParentInstId()).append("topInstanceId", getTopInstanceId()).toString();
    }

    @Override
    public int getPkHashCode()
    {
        // With the builder's default seed 17 and multiplier 37, this is 17*37 + instanceId, so
        // instanceId 5 gives 629 + 5 = 634; no other field takes part.
        return new HashCodeBuilder().append(instanceId).toHashCode();
    }

    @Override
    public int getPkHashCode(String criteria)
    {
        // The criteria string becomes a name-to-value map, and only the entry under the key
        // instanceId is read from it.
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        // The entry is parsed with 0 passed as the fallback argument, then hashed the same way as
        // the object form. A criteria naming instanceId 5 yields 634, matching an object whose id
        // is 5.
        int instanceId = Numtool.parseInt(criteriaMap.get("instanceId"),0);
        return getStaticPkHashCode(instanceId);
    }

    /**
     * Gives the same hash as getPkHashCode from a bare id, so callers can compute a key without
     * building an object.
     */
    public static int getStaticPkHashCode(int instanceId)
    {
        return new HashCodeBuilder().append(instanceId).toHashCode();
    }
}
