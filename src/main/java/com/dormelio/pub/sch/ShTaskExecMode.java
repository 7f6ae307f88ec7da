/*
 * Holds an execution mode's id and display name as a plain value object. equals and hashCode use
 * both fields, but the primary-key hash uses only the id. Two modes with the same id and different
 * names therefore share a key hash yet are not equal.
 */
package com.dormelio.pub.sch;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ShTaskExecMode implements I_WfPojo {
    protected String execModeId;
    protected String execModeName;
    
    public ShTaskExecMode(){
    }
    public ShTaskExecMode(String execModeId){
        this.execModeId = execModeId;
    }
    public ShTaskExecMode(String execModeId, String execModeName){
        this.execModeId = execModeId;
        this.execModeName = execModeName;
    }
    
    public String getExecModeId() {
        return this.execModeId;
    }
    public void setExecModeId(String execModeId) {
        this.execModeId = execModeId;
    }

    public String getExecModeName() {
        return this.execModeName;
    }
    public void setExecModeName(String execModeName) {
        this.execModeName = execModeName;
    }

    @Override
    public int hashCode() {
        // Includes the name, unlike the key hash below.
        return new HashCodeBuilder()
            .append(execModeId)
            .append(execModeName)
            .toHashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if ( !(other instanceof ShTaskExecMode) ) return false;
        ShTaskExecMode castOther = (ShTaskExecMode) other;
        return new EqualsBuilder()
            .append(execModeId, castOther.execModeId)
            .append(execModeName, castOther.execModeName)
            .isEquals();
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("execModeId", getExecModeId())
                .append("execModeName", getExecModeName())
                .toString();
    }
    
    /**
     * 主键的hashCode，用来快速索引。
     */
    @Override
    public int getPkHashCode () {
        // Uses the same builder sequence as getStaticPkHashCode, so lookups by instance and by
        // criteria agree.
        return new HashCodeBuilder()
            .append(execModeId)
            .toHashCode();
    }
    
    /**
     * 主键的hashCode，用来快速索引。
     */
    @Override
    public int getPkHashCode (String criteria) {
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        
        // A criteria string without execModeId yields null, which HashCodeBuilder accepts.
        String execModeId = criteriaMap.get("execModeId");
        
        return getStaticPkHashCode(execModeId);
    }
    
    public static int getStaticPkHashCode (String execModeId) {
        return new HashCodeBuilder()
            .append(execModeId)
            .toHashCode();
    }
}
