/*
 * Serializable data holder that pairs a long nodeLogSerial with a runtimePropKeyI string, and adds
 * an inputBindingTargetExpress string, a long dispSerial and a runtimeValue string. The two
 * constructors that take arguments both set the two pair fields; the shorter one leaves the other
 * three null or 0. equals, hashCode and toString all cover the five fields through the
 * commons-lang builders, so two objects match only when every field matches.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WflogNodeBindI implements Serializable {

    /**
     * Set together with runtimePropKeyI by both argument-taking constructors; the no-argument
     * constructor leaves it at 0.
     */
    private long nodeLogSerial;

    private String runtimePropKeyI;

    private String inputBindingTargetExpress;

    /**
     * A long that defaults to 0 until set, and that 0 takes part in equals and hashCode like any
     * other value.
     */
    private long dispSerial;

    private String runtimeValue;

    public WflogNodeBindI() {
    }

    /**
     * Fills only the pair fields. The expression and value stay null and dispSerial stays 0, so
     * this object does not equal a fully populated one with the same pair.
     */
    public WflogNodeBindI(
            long nodeLogSerial,
            String runtimePropKeyI
        ) {
        this.nodeLogSerial = nodeLogSerial;
        this.runtimePropKeyI = runtimePropKeyI;
    }

    /**
     * Stores every argument as given, with no check for null strings.
     */
    public WflogNodeBindI(
            long nodeLogSerial,
            String runtimePropKeyI,
            String inputBindingTargetExpress,
            long dispSerial,
            String runtimeValue
        ) {
        this.nodeLogSerial = nodeLogSerial;
        this.runtimePropKeyI = runtimePropKeyI;
        this.inputBindingTargetExpress = inputBindingTargetExpress;
        this.dispSerial = dispSerial;
        this.runtimeValue = runtimeValue;
    }

    public void setNodeLogSerial(long nodeLogSerial) {
        this.nodeLogSerial = nodeLogSerial;
    }

    public long getNodeLogSerial() {
        return this.nodeLogSerial;
    }

    public void setRuntimePropKeyI(String runtimePropKeyI) {
        this.runtimePropKeyI = runtimePropKeyI;
    }

    public String getRuntimePropKeyI() {
        return this.runtimePropKeyI;
    }

    public void setInputBindingTargetExpress(String inputBindingTargetExpress) {
        this.inputBindingTargetExpress = inputBindingTargetExpress;
    }

    public String getInputBindingTargetExpress() {
        return this.inputBindingTargetExpress;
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
            .append("runtimePropKeyI", runtimePropKeyI)
            .append("inputBindingTargetExpress", inputBindingTargetExpress)
            .append("dispSerial", dispSerial)
            .append("runtimeValue", runtimeValue)
            .toString();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof WflogNodeBindI)) return false;
        WflogNodeBindI castOther = (WflogNodeBindI) other;
        // Null or any other type returns false. Strings are compared with equals, and two nulls in
        // the same field count as equal.
        return new EqualsBuilder()
            .append(nodeLogSerial, castOther.nodeLogSerial)
            .append(runtimePropKeyI, castOther.runtimePropKeyI)
            .append(inputBindingTargetExpress, castOther.inputBindingTargetExpress)
            .append(dispSerial, castOther.dispSerial)
            .append(runtimeValue, castOther.runtimeValue)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // All five fields feed the hash and all have setters. Change them only on objects that are
        // not yet keys in a hash-based collection.
        return new HashCodeBuilder()
            .append(nodeLogSerial)
            .append(runtimePropKeyI)
            .append(inputBindingTargetExpress)
            .append(dispSerial)
            .append(runtimeValue)
            .toHashCode();
    }


}
