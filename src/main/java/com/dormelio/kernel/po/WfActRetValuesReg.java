/*
 * Holds one return value registered for an activity, identified by domain, subject template,
 * activity and the return value itself, plus display data: a connection style id, a pop priority
 * and help text. equals and hashCode compare all seven fields, while the primary-key hash covers
 * only the four identifying ones. getPkHashCode(String) rebuilds that key hash from a criteria
 * string, so a criteria lookup can be matched against stored records without building one.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfActRetValuesReg implements I_WfPojo {
    private static final long serialVersionUID = 20090527L;
    protected int domainId;
    protected String subjectTemplateId;
    protected String activityId;
    protected String retVal;
    protected String connectionStyleID;
    protected int popPriority;
    protected String helpInfo;

    /**
     * Leaves strings null and ints 0, to be filled in through the setters.
     */
    public WfActRetValuesReg() {
    }

    /**
     * Sets only the four key fields; connectionStyleID and helpInfo stay null and popPriority
     * stays 0.
     */
    public WfActRetValuesReg(
            int domainId,
            String subjectTemplateId,
            String activityId,
            String retVal) {
        this.domainId= domainId;
        this.subjectTemplateId= subjectTemplateId;
        this.activityId= activityId;
        this.retVal= retVal;
    }

    public WfActRetValuesReg(
            int domainId,
            String subjectTemplateId,
            String activityId,
            String retVal,
            String connectionStyleID,
            int popPriority,
            String helpInfo) {
        this.domainId= domainId;
        this.subjectTemplateId= subjectTemplateId;
        this.activityId= activityId;
        this.retVal= retVal;
        this.connectionStyleID= connectionStyleID;
        this.popPriority= popPriority;
        this.helpInfo= helpInfo;
    }


    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId= domainId;
    }

    public String getSubjectTemplateId() {
        return subjectTemplateId;
    }

    public void setSubjectTemplateId(String subjectTemplateId) {
        this.subjectTemplateId= subjectTemplateId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId= activityId;
    }

    public String getRetVal() {
        return retVal;
    }

    public void setRetVal(String retVal) {
        this.retVal= retVal;
    }

    public String getConnectionStyleID() {
        return connectionStyleID;
    }

    public void setConnectionStyleID(String connectionStyleID) {
        this.connectionStyleID= connectionStyleID;
    }

    public int getPopPriority() {
        return popPriority;
    }

    public void setPopPriority(int popPriority) {
        this.popPriority= popPriority;
    }

    public String getHelpInfo() {
        return helpInfo;
    }

    public void setHelpInfo(String helpInfo) {
        this.helpInfo= helpInfo;
    }

    @Override
    public int hashCode() {
        // Covers every field, consistent with equals below; changing any field after the object is
        // placed in a hash-based collection moves it to a different bucket.
        return new HashCodeBuilder()
                .append(domainId)
                .append(subjectTemplateId)
                .append(activityId)
                .append(retVal)
                .append(connectionStyleID)
                .append(popPriority)
                .append(helpInfo)
                .toHashCode();
    }

    @Override
    public boolean equals(Object o){
        if(!(o instanceof WfActRetValuesReg)){
            return false;
        }

        WfActRetValuesReg that= (WfActRetValuesReg)o;
        // Two records with the same key but a different popPriority or helpInfo are not equal,
        // even though getPkHashCode gives them the same value.
        return new EqualsBuilder()
                .append(domainId, that.domainId)
                .append(subjectTemplateId, that.subjectTemplateId)
                .append(activityId, that.activityId)
                .append(retVal, that.retVal)
                .append(connectionStyleID, that.connectionStyleID)
                .append(popPriority, that.popPriority)
                .append(helpInfo, that.helpInfo)
                .isEquals();
    }

    @Override
    public String toString() {
        return  new ToStringBuilder(this)
                .append("domainId",getDomainId())
                .append("subjectTemplateId",getSubjectTemplateId())
                .append("activityId",getActivityId())
                .append("retVal",getRetVal())
                .append("connectionStyleID",getConnectionStyleID())
                .append("popPriority",getPopPriority())
                .append("helpInfo",getHelpInfo())
                .toString();
    }

    @Override
    public int getPkHashCode() {
        // Uses only the four key fields, in the same order as getStaticPkHashCode; for example a
        // record with domainId 1, subjectTemplateId "T", activityId "A" and retVal "OK" hashes
        // exactly like getStaticPkHashCode(1, "T", "A", "OK"), whatever its other fields hold.
        return new HashCodeBuilder()
                .append(domainId)
                .append(subjectTemplateId)
                .append(activityId)
                .append(retVal)
                .toHashCode();
    }

    @Override
    public int getPkHashCode(String criteria){
        // The criteria string is parsed into a name-to-value map; any name it lacks comes back
        // null from get.
        Map<String, String> criteriaMap= Stringtool.getCriteriaMapFromString(criteria);
        // domainId is parsed with 0 passed as the default, so criteria without a domain hash as
        // domain 0 and will not match a record of domain 1.
        int domainId= Numtool.parseInt(criteriaMap.get("domainId"),0);
        String subjectTemplateId= criteriaMap.get("subjectTemplateId");
        String activityId= criteriaMap.get("activityId");
        String retVal= criteriaMap.get("retVal");
        // The string fields go in unparsed; a missing one is hashed as null, which HashCodeBuilder
        // accepts.
        return getStaticPkHashCode(domainId,subjectTemplateId,activityId,retVal);
    }
    /**
     * Static twin of getPkHashCode; the field order must stay the same as there, or stored and
     * looked-up hashes stop matching.
     */
    public static int getStaticPkHashCode(int domainId, String subjectTemplateId, String activityId, String retVal) {
        return new HashCodeBuilder()
                .append(domainId)
                .append(subjectTemplateId)
                .append(activityId)
                .append(retVal)
                .toHashCode();
    }
}
