/*
 * Holds one appointment-flow log record as a serializable, mutable bean keyed by
 * appointmentFlowSerial, with a state, a flow name and label, a start time and a cause. It defines
 * no primary-key hash helpers. equals, hashCode and toString each walk the same six fields in the
 * same order, so equal records always hash alike. WflogAppointmentFlowArg carries a field of the
 * same name and type, appointmentFlowSerial.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 功能   : WflogAppointmentFlow
 */
public class WflogAppointmentFlow implements Serializable{
    /** appointmentFlowSerial */
    private long appointmentFlowSerial; 
    /** state */
    private String state;
    /** flowName */
    private String flowName;
    /** flowLabel */
    private String flowLabel;
    /** appointmentStartTime */
    private Timestamp appointmentStartTime;
    /** appointmentCause */
    private String appointmentCause;


    public WflogAppointmentFlow() {
    }

    /**
     * Sets only the serial and leaves the other five fields null. equals against a loaded record
     * with that serial is false unless those fields are also null.
     */
    public WflogAppointmentFlow(long appointmentFlowSerial) {
        this.appointmentFlowSerial = appointmentFlowSerial;       
    }

    public WflogAppointmentFlow(long appointmentFlowSerial, String state, String flowName, String flowLabel, Timestamp appointmentStartTime, String appointmentCause) {
        this.appointmentFlowSerial = appointmentFlowSerial;
        this.state = state;
        this.flowName = flowName;
        this.flowLabel = flowLabel;
        // The Timestamp reference is stored as given. Calling setTime on the caller's object later
        // also changes this record and its hash.
        this.appointmentStartTime = appointmentStartTime;
        this.appointmentCause = appointmentCause;
    }

    public void setAppointmentFlowSerial(long appointmentFlowSerial) {
        this.appointmentFlowSerial = appointmentFlowSerial;
    }

    public long getAppointmentFlowSerial() {
        return appointmentFlowSerial;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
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

    public void setAppointmentStartTime(Timestamp appointmentStartTime) {
        this.appointmentStartTime = appointmentStartTime;
    }

    public Timestamp getAppointmentStartTime() {
        return appointmentStartTime;
    }

    public void setAppointmentCause(String appointmentCause) {
        this.appointmentCause = appointmentCause;
    }

    public String getAppointmentCause() {
        return appointmentCause;
    }
    /**
     * Prints fields directly; ToStringBuilder's default style shows a null field as <null>.
     */
    public String toString() {
        return new ToStringBuilder(this)
               .append("appointmentFlowSerial", this.appointmentFlowSerial)
               .append("state", this.state)
               .append("flowName", this.flowName)
               .append("flowLabel", this.flowLabel)
               .append("appointmentStartTime", this.appointmentStartTime)
               .append("appointmentCause", this.appointmentCause)
               .toString();
    }
    
    /**
     * A null or other-type argument returns false at once. Otherwise every field must match, and
     * EqualsBuilder counts two nulls as equal.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof WflogAppointmentFlow) ) return false;
        WflogAppointmentFlow castOther = (WflogAppointmentFlow) other;
        return new EqualsBuilder()
            .append(this.appointmentFlowSerial, castOther.appointmentFlowSerial)
               .append(this.state, castOther.state)
               .append(this.flowName, castOther.flowName)
               .append(this.flowLabel, castOther.flowLabel)
               .append(this.appointmentStartTime, castOther.appointmentStartTime)
               .append(this.appointmentCause, castOther.appointmentCause)
            .isEquals();
    }
    
    /**
     * Changing any of these six fields after the record is stored in a hash-based collection
     * leaves it under its old hash.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.appointmentFlowSerial)
            .append(this.state)
            .append(this.flowName)
            .append(this.flowLabel)
            .append(this.appointmentStartTime)
            .append(this.appointmentCause)
            .toHashCode();
    }
}
