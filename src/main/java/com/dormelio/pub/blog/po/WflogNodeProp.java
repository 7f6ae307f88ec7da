/*
 * Serializable data holder for one named property: a long nodeLogSerial, a propName, and a
 * dataType string with a value string, both stored as text. equals, hashCode and toString use all
 * four fields through the commons-lang builders. The two-argument constructor sets only serial and
 * name, and leaves type and value null.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WflogNodeProp implements Serializable {

    /**
     * Together with propName, the only fields the two-argument constructor fills; otherwise 0 by
     * default.
     */
    private long nodeLogSerial;

    private String propName;

    private String dataType;

    private String value;

    public WflogNodeProp() {
    }

    /**
     * Leaves dataType and value null, so the result equals only another object with those two also
     * null.
     */
    public WflogNodeProp(
            long nodeLogSerial,
            String propName
        ) {
        this.nodeLogSerial = nodeLogSerial;
        this.propName = propName;
    }

    public WflogNodeProp(
            long nodeLogSerial,
            String propName,
            String dataType,
            String value
        ) {
        this.nodeLogSerial = nodeLogSerial;
        this.propName = propName;
        this.dataType = dataType;
        this.value = value;
    }

    public void setNodeLogSerial(long nodeLogSerial) {
        this.nodeLogSerial = nodeLogSerial;
    }

    public long getNodeLogSerial() {
        return this.nodeLogSerial;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropName() {
        return this.propName;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return this.dataType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("nodeLogSerial", nodeLogSerial)
            .append("propName", propName)
            .append("dataType", dataType)
            .append("value", value)
            .toString();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof WflogNodeProp)) return false;
        WflogNodeProp castOther = (WflogNodeProp) other;
        // Null or a different type gives false. The four fields are then compared one by one, and
        // matching nulls are treated as equal.
        return new EqualsBuilder()
            .append(nodeLogSerial, castOther.nodeLogSerial)
            .append(propName, castOther.propName)
            .append(dataType, castOther.dataType)
            .append(value, castOther.value)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Every field is hashed, so changing dataType or value through a setter moves the object
        // to a new hash.
        return new HashCodeBuilder()
            .append(nodeLogSerial)
            .append(propName)
            .append(dataType)
            .append(value)
            .toHashCode();
    }


}
