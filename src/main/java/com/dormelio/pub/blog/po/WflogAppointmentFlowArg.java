/*
 * Holds one named argument value for an appointment flow as a serializable, mutable bean. It is
 * identified by the pair appointmentFlowSerial and appointmentFlowArgName, and also carries a
 * value, an ioType string and a sortNo. The two-argument constructor fills just that pair. equals
 * and hashCode both cover all five fields, so two records for the same pair but different values
 * are unequal.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 功能   : WflogAppointmentFlowArg
 */
public class WflogAppointmentFlowArg  implements Serializable{
    
    /** appointmentFlowSerial */
    private long appointmentFlowSerial; 
    /** appointmentFlowArgName */
    private String appointmentFlowArgName;
    /** argValue */
    private String argValue;
    /** ioType */
    private String ioType;
    /** sortNo */
    private int sortNo;

    public WflogAppointmentFlowArg() {
    }

    /**
     * Leaves argValue and ioType null and sortNo 0. Such an object equals a full record only if
     * that record has the same unset values.
     */
    public WflogAppointmentFlowArg(long appointmentFlowSerial, String appointmentFlowArgName) {
        this.appointmentFlowSerial = appointmentFlowSerial;
        this.appointmentFlowArgName = appointmentFlowArgName;
    }

    public WflogAppointmentFlowArg(long appointmentFlowSerial, String appointmentFlowArgName, String argValue, String ioType, int sortNo) {
        this.appointmentFlowSerial = appointmentFlowSerial;
        this.appointmentFlowArgName = appointmentFlowArgName;
        this.argValue = argValue;
        this.ioType = ioType;
        this.sortNo = sortNo;
    }

    public void setAppointmentFlowSerial(long appointmentFlowSerial) {
        this.appointmentFlowSerial = appointmentFlowSerial;
    }

    public long getAppointmentFlowSerial() {
        return appointmentFlowSerial;
    }

    public void setAppointmentFlowArgName(String appointmentFlowArgName) {
        this.appointmentFlowArgName = appointmentFlowArgName;
    }

    public String getAppointmentFlowArgName() {
        return appointmentFlowArgName;
    }

    public void setArgValue(String argValue) {
        this.argValue = argValue;
    }

    public String getArgValue() {
        return argValue;
    }

    public void setIoType(String ioType) {
        this.ioType = ioType;
    }

    public String getIoType() {
        return ioType;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getSortNo() {
        return sortNo;
    }
    /**
     * Lists the fields in declaration order. With the default style a record prints as
     * WflogAppointmentFlowArg@hash[appointmentFlowSerial=...,sortNo=0].
     */
    public String toString() {
        return new ToStringBuilder(this)
              .append("appointmentFlowSerial", this.appointmentFlowSerial)
              .append("appointmentFlowArgName", this.appointmentFlowArgName)
              .append("argValue", this.argValue)
              .append("ioType", this.ioType)
              .append("sortNo", this.sortNo)
              .toString();
    }
    
    /**
     * EqualsBuilder compares the long and int fields by value and the strings with String.equals,
     * so case and whitespace in names and values matter.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof WflogAppointmentFlowArg) ) return false;
        WflogAppointmentFlowArg castOther = (WflogAppointmentFlowArg) other;
        return new EqualsBuilder()
              .append(this.appointmentFlowSerial, castOther.appointmentFlowSerial)
              .append(this.appointmentFlowArgName, castOther.appointmentFlowArgName)
              .append(this.argValue, castOther.argValue)
              .append(this.ioType, castOther.ioType)
              .append(this.sortNo, castOther.sortNo)
            .isEquals();
    }
    
    /**
     * Built over the same five fields as equals, in the same order. With seed 17 and multiplier
     * 37, an all-default record (serial 0, null strings, sortNo 0) hashes to 17*37^5 = 1178847269.
     */
    public int hashCode() {
        return new HashCodeBuilder()
           .append(this.appointmentFlowSerial)
           .append(this.appointmentFlowArgName)
           .append(this.argValue)
           .append(this.ioType)
           .append(this.sortNo)
           .toHashCode();
    }
}
