/*
 * Holds one execution-state record as a mutable bean keyed by state, with a display name and a
 * display ordering number. equals, hashCode and toString cover all three fields, but the
 * primary-key hash methods use state alone. Two records with the same state but different names
 * are therefore unequal, yet they share a key hash. getPkHashCode(String) turns the criteria
 * string into a map and hashes its "state" entry through the same static method, so the instance
 * path and the criteria path give the same value.
 */
package com.dormelio.pub.blog.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 工作流的执行状态记录，实体类
 * 
 * 
 */
public class WfLogExecState implements I_WfPojo {

    protected String state;
    
    protected String stateName;
    
    /**
     * Primitive int, so it is 0 after the no-argument and key-only constructors.
     */
    protected int dispSerial;
    

    public WfLogExecState() {
    }

    /**
    * 主键的构造方法
    * 
    */
    public WfLogExecState(String state) {
        this.state = state;
    }

    /**
    * 全成员的构造方法
    * 
    */
    public WfLogExecState(String state, String stateName, int dispSerial) {
        this.state = state;
        this.stateName = stateName;
        this.dispSerial = dispSerial;
    }


    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }


    public String getStateName() {
        return this.stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }


    public int getDispSerial() {
        return this.dispSerial;
    }

    public void setDispSerial(int dispSerial) {
        this.dispSerial = dispSerial;
    }

    public int hashCode() {
        return new HashCodeBuilder().append(state).append(stateName).append(dispSerial).toHashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof WfLogExecState)) return false;
        WfLogExecState castOther = (WfLogExecState) other;
        return new EqualsBuilder()
                .append(this.state, castOther.state)
                .append(this.stateName, castOther.stateName)
                .append(this.dispSerial, castOther.dispSerial)
                .isEquals();
    }

    public String toString() {
        return new ToStringBuilder(this)
                .append("state", getState())
                .append("stateName", getStateName())
                .append("dispSerial", getDispSerial())
                .toString();
    }

    public int getPkHashCode() {
        return new HashCodeBuilder().append(state).toHashCode();
    }

    public int getPkHashCode(String criteria) {
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        String state = criteriaMap.get("state");
        return getStaticPkHashCode(state);
    }

    /**
     * Uses HashCodeBuilder's defaults, seed 17 and multiplier 37. For state "A" the result is
     * 17*37+65 = 694, and a null state gives 629. getPkHashCode() returns the same value for the
     * same key.
     */
    static public int getStaticPkHashCode(String state) {
        return new HashCodeBuilder().append(state).toHashCode();
    }

}
