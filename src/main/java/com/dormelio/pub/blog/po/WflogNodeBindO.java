/*
 * Serializable data holder that pairs a long nodeLogSerial with a runtimePropKeyO string, and adds
 * an outputBindingTargetVar string, a long dispSerial and a runtimeValue string. The layout and
 * behaviour follow the input-side class field for field, with the target held as a variable name
 * string instead of an expression. Value equality, hashing and the string form span all five
 * fields through the commons-lang builders.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WflogNodeBindO implements Serializable {

    /**
     * Forms the pair with runtimePropKeyO; both argument-taking constructors set it, and the empty
     * constructor leaves it at 0.
     */
    private long nodeLogSerial;

    private String runtimePropKeyO;

    private String outputBindingTargetVar;

    private long dispSerial;

    private String runtimeValue;

    public WflogNodeBindO() {
    }

    /**
     * Sets just the pair fields. outputBindingTargetVar and runtimeValue remain null and
     * dispSerial 0, which makes this object unequal to a loaded row with the same pair.
     */
    public WflogNodeBindO(
            long nodeLogSerial,
            String runtimePropKeyO
        ) {
        this.nodeLogSerial = nodeLogSerial;
        this.runtimePropKeyO = runtimePropKeyO;
    }

    /**
     * Copies the five arguments into the fields in order, accepting nulls.
     */
    public WflogNodeBindO(
            long nodeLogSerial,
            String runtimePropKeyO,
            String outputBindingTargetVar,
            long dispSerial,
            String runtimeValue
        ) {
        this.nodeLogSerial = nodeLogSerial;
        this.runtimePropKeyO = runtimePropKeyO;
        this.outputBindingTargetVar = outputBindingTargetVar;
        this.dispSerial = dispSerial;
        this.runtimeValue = runtimeValue;
    }

    public void setNodeLogSerial(long nodeLogSerial) {
        this.nodeLogSerial = nodeLogSerial;
    }

    public long getNodeLogSerial() {
        return this.nodeLogSerial;
    }

    public void setRuntimePropKeyO(String runtimePropKeyO) {
        this.runtimePropKeyO = runtimePropKeyO;
    }

    public String getRuntimePropKeyO() {
        return this.runtimePropKeyO;
    }

    public void setOutputBindingTargetVar(String outputBindingTargetVar) {
        this.outputBindingTargetVar = outputBindingTargetVar;
    }

    public String getOutputBindingTargetVar() {
        return this.outputBindingTargetVar;
    }

    public void setDispSerial(long dispSerial) {
        this.dispSerial = dispSerial;
    }

    public long getDispSerial() {
        return this.dispSerial;
    }

    public void setRuntimeValue(String runtimeValue) {
        this.runtimeValue = runtimeValue;
    }

    public String getRuntimeValue() {
        return this.runtimeValue;
    }

    

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("nodeLogSerial", nodeLogSerial)
            .append("runtimePropKeyO", runtimePropKeyO)
            .append("outputBindingTargetVar", outputBindingTargetVar)
            .append("dispSerial", dispSerial)
            .append("runtimeValue", runtimeValue)
            .toString();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof WflogNodeBindO)) return false;
        WflogNodeBindO castOther = (WflogNodeBindO) other;
        // Returns false for null or a foreign type. Otherwise it compares each field, treating two
        // null strings as a match.
        return new EqualsBuilder()
            .append(nodeLogSerial, castOther.nodeLogSerial)
            .append(runtimePropKeyO, castOther.runtimePropKeyO)
            .append(outputBindingTargetVar, castOther.outputBindingTargetVar)
            .append(dispSerial, castOther.dispSerial)
            .append(runtimeValue, castOther.runtimeValue)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // The hash is built from every field in the same order as equals, which keeps the two
        // consistent. Mutating a field while the object sits in a hash-based collection breaks
        // lookups.
        return new HashCodeBuilder()
            .append(nodeLogSerial)
            .append(runtimePropKeyO)
            .append(outputBindingTargetVar)
            .append(dispSerial)
            .append(runtimeValue)
            .toHashCode();
    }


}
