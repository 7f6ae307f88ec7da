/*
 * Serializable record for one numbered build version of a data item, keyed by domainId, dataId and
 * buildSerial. It carries persistence-way and additional ids, state, creator, two timestamps,
 * final XML text with a modified flag, and help text. equals, hashCode and toString use only the
 * three key fields. DaDataReg keeps these in a map by build serial and creates them in
 * addDaHibPojo with empty strings, a single-space XML text and flag 0.
 */
package com.dormelio.service.meta.hibernate;

import com.dormelio.pub.tools.Wftool;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DaDataBuildSerialReg implements Serializable {
    private static final long serialVersionUID = 20090527;

    /** identifier field */
    private int domainId;

    /** identifier field */
    private String dataId;

    /** identifier field */
    private Integer buildSerial;

    /** persistent field */
    private String persistWayId;

    /** persistent field */
    private String daAdditionalId;

    /** nullable persistent field */
    private String additionalId;

    /** persistent field */
    private Date createTime;

    /** persistent field */
    private String state;

    /** persistent field */
    private String definerId;

    /** persistent field */
    private Date defineTime;

    /** persistent field */
    private String finalXmlTxt;

    /** persistent field */
    private int finalXmlModifiedFlag;

    /** nullable persistent field */
    private String helpInfo;

    /** full constructor */
    public DaDataBuildSerialReg ( int domainId, String dataId, int buildSerial, String persistWayId, String daAdditionalId, String additionalId, Date createTime, String state, String definerId, Date defineTime, String finalXmlTxt, int finalXmlModifiedFlag, String helpInfo ) {
        this.domainId = domainId;
        this.dataId = dataId;
        // The int argument is boxed into the Integer field here.
        this.buildSerial = buildSerial;
        this.persistWayId = persistWayId;
        this.daAdditionalId = daAdditionalId;
        this.additionalId = additionalId;
        this.createTime = createTime;
        this.state = state;
        this.definerId = definerId;
        this.defineTime = defineTime;
        // Assigned directly, so text given here skips the Wftool.getSafeStringOnText pass that
        // setFinalXmlTxt applies.
        this.finalXmlTxt = finalXmlTxt;
        this.finalXmlModifiedFlag = finalXmlModifiedFlag;
        this.helpInfo = helpInfo;
    }

    /** default constructor */
    public DaDataBuildSerialReg (  ) {
    }

    /** minimal constructor */
    public DaDataBuildSerialReg ( int domainId, String dataId, int buildSerial ) {
        // Only the key is set; every other field stays null, or 0 for finalXmlModifiedFlag.
        this.domainId = domainId;
        this.dataId = dataId;
        this.buildSerial = buildSerial;
    }

    public int getDomainId (  ) {
        return this.domainId;
    }

    public void setDomainId ( int domainId ) {
        this.domainId = domainId;
    }

    public String getDataId (  ) {
        return this.dataId;
    }

    public void setDataId ( String dataId ) {
        this.dataId = dataId;
    }

    public int getBuildSerial (  ) {
        // Unboxes the Integer field, so this throws NullPointerException on an instance from the
        // default constructor, where buildSerial is still null. toString calls it as well.
        return this.buildSerial;
    }

    public void setBuildSerial ( int buildSerial ) {
        this.buildSerial = buildSerial;
    }

    public String getPersistWayId (  ) {
        return this.persistWayId;
    }

    public void setPersistWayId ( String persistWayId ) {
        this.persistWayId = persistWayId;
    }

    public String getDaAdditionalId (  ) {
        return this.daAdditionalId;
    }

    public void setDaAdditionalId ( String daAdditionalId ) {
        this.daAdditionalId = daAdditionalId;
    }

    public String getAdditionalId (  ) {
        return this.additionalId;
    }

    public void setAdditionalId ( String additionalId ) {
        this.additionalId = additionalId;
    }

    public Date getCreateTime (  ) {
        // Returns the stored Date itself, so changing the returned object changes this record.
        return this.createTime;
    }

    public void setCreateTime ( Date createTime ) {
        this.createTime = createTime;
    }

    public String getState (  ) {
        return this.state;
    }

    public void setState ( String state ) {
        this.state = state;
    }

    public String getDefinerId (  ) {
        return this.definerId;
    }

    public void setDefinerId ( String definerId ) {
        this.definerId = definerId;
    }

    public Date getDefineTime (  ) {
        return this.defineTime;
    }

    public void setDefineTime ( Date defineTime ) {
        this.defineTime = defineTime;
    }

    public String getFinalXmlTxt (  ) {
        return this.finalXmlTxt;
    }

    public void setFinalXmlTxt ( String finalXmlTxt ) {
        // Every value set through here passes through Wftool.getSafeStringOnText before it is
        // stored.
        this.finalXmlTxt = Wftool.getSafeStringOnText(finalXmlTxt);
    }

    public int getFinalXmlModifiedFlag (  ) {
        return this.finalXmlModifiedFlag;
    }

    public void setFinalXmlModifiedFlag ( int finalXmlModifiedFlag ) {
        this.finalXmlModifiedFlag = finalXmlModifiedFlag;
    }

    public String getHelpInfo (  ) {
        return this.helpInfo;
    }

    public void setHelpInfo ( String helpInfo ) {
        this.helpInfo = helpInfo;
    }

    public String toString (  ) {
        return new ToStringBuilder(this).append("domainId", this.getDomainId()).append("dataId", this.getDataId()).append("buildSerial", this.getBuildSerial()).toString();
    }

    public boolean equals ( Object other ) {
        // instanceof rejects null and other types; there is no same-reference shortcut, but an
        // instance still equals itself through the builder.
        if(!(other instanceof DaDataBuildSerialReg)) {
            return false;
        }
        DaDataBuildSerialReg castOther = (DaDataBuildSerialReg)other;
        // Reads the fields directly. The Integer buildSerial is compared with equals, so two boxed
        // 7s match even as different objects, and two nulls match too.
        return new EqualsBuilder().append(this.domainId, castOther.domainId).append(this.dataId, castOther.dataId).append(this.buildSerial, castOther.buildSerial).isEquals();
    }

    public int hashCode (  ) {
        // Hashes the same three fields as equals, so equal records share a hash code, and a null
        // buildSerial is accepted here.
        return new HashCodeBuilder().append(this.domainId).append(this.dataId).append(this.buildSerial).toHashCode();
    }

    /**
     * Excluded from Java serialization. DaDataReg.addDaHibPojo sets it on the version for the
     * pojo's build serial.
     */
    public transient DaHibPojo persistMetaData_Hibernate;


}
