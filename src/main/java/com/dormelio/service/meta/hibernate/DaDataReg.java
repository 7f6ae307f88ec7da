/*
 * Serializable registration of a data item keyed by domainId and dataId. The package and class
 * setters keep dataId as packageName + "." + className. It also holds name, type id, mnemonic,
 * released build serial and help text. A transient, lazily created map holds DaDataBuildSerialReg
 * versions keyed by build serial, and addDaHibPojo fills it by finding or creating the version for
 * a pojo's serial. equals, hashCode and toString use domainId and dataId only.
 */
package com.dormelio.service.meta.hibernate;

import com.dormelio.pub.tools.Timetool;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DaDataReg implements Serializable {
    private static final long serialVersionUID = 20090527;

    /** identifier field */
    private int domainId;

    /** identifier field */
    private String dataId;

    /** nullable persistent field */
    private String dataTypeId;

    /** nullable persistent field */
    private String dataName;

    /** nullable persistent field */
    private String mnemonic;

    /** persistent field */
    private String packageName;

    /** persistent field */
    private String className;

    /** persistent field */
    private int releasedBuildSerial;

    /** nullable persistent field */
    private String helpInfo;

    /** full constructor */
    public DaDataReg ( int domainId, String dataId, String dataTypeId, String dataName, String mnemonic, String packageName, String className, int releasedBuildSerial, String helpInfo ) {
        this.domainId = domainId;
        // The full constructor stores dataId as given and does not derive it from packageName and
        // className.
        this.dataId = dataId;
        this.dataTypeId = dataTypeId;
        this.dataName = dataName;
        this.mnemonic = mnemonic;
        this.packageName = packageName;
        this.className = className;
        this.releasedBuildSerial = releasedBuildSerial;
        this.helpInfo = helpInfo;
    }

    /** default constructor */
    public DaDataReg (  ) {
    }

    /** minimal constructor */
    public DaDataReg ( int domainId, String dataId ) {
        this.domainId = domainId;
        // packageName and className stay null here, so if dataId is "a.b.C" and setClassName("C")
        // is called next, dataId becomes "null.C".
        this.dataId = dataId;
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

    public String getDataTypeId (  ) {
        return this.dataTypeId;
    }

    public void setDataTypeId ( String dataTypeId ) {
        this.dataTypeId = dataTypeId;
    }

    public String getDataName (  ) {
        return this.dataName;
    }

    public void setDataName ( String dataName ) {
        this.dataName = dataName;
    }

    public String getMnemonic (  ) {
        return this.mnemonic;
    }

    public void setMnemonic ( String mnemonic ) {
        this.mnemonic = mnemonic;
    }

    public String getPackageName (  ) {
        return this.packageName;
    }

    public void setPackageName ( String packageName ) {
        this.packageName = packageName;
        // Recomputes dataId on every call. With className still null, setPackageName("a.b") gives
        // "a.b.null", and a following setClassName("C") gives "a.b.C". Because dataId feeds equals
        // and hashCode, changing either part changes this object's identity.
        this.dataId = this.packageName + "." + this.className;
    }

    public String getClassName (  ) {
        return this.className;
    }

    public void setClassName ( String className ) {
        this.className = className;
        this.dataId = this.packageName + "." + this.className;
    }

    public int getReleasedBuildSerial (  ) {
        return this.releasedBuildSerial;
    }

    public void setReleasedBuildSerial ( int releasedBuildSerial ) {
        this.releasedBuildSerial = releasedBuildSerial;
    }

    public String getHelpInfo (  ) {
        return this.helpInfo;
    }

    public LinkedHashMap<Integer,DaDataBuildSerialReg> getDataBuildVersions (  ) {
        // Created on first access, including after deserialization, because the transient field
        // comes back null; callers always get a non-null map.
        if(this.dataBuildVersions==null) this.dataBuildVersions = new LinkedHashMap<>();
        return dataBuildVersions;
    }

    public void setHelpInfo ( String helpInfo ) {
        this.helpInfo = helpInfo;
    }

    public void setDataBuildVersions ( LinkedHashMap dataBuildVersions ) {
        // Takes a raw map, so entries are not type-checked, and passing null makes the next getter
        // call start a fresh empty map.
        this.dataBuildVersions = dataBuildVersions;
    }

    public boolean equals ( Object other ) {
        if(!(other instanceof DaDataReg)) {
            return false;
        }
        DaDataReg castOther = (DaDataReg)other;
        // Compares the fields directly, and a null dataId equals only another null dataId.
        return new EqualsBuilder().append(this.domainId, castOther.domainId).append(this.dataId, castOther.dataId).isEquals();
    }

    public int hashCode (  ) {
        return new HashCodeBuilder().append(this.domainId).append(this.dataId).toHashCode();
    }

    public String toString (  ) {
        return new ToStringBuilder(this).append("domainId", this.getDomainId()).append("dataId", this.getDataId()).toString();
    }

    /**
     * Excluded from Java serialization, so a deserialized instance starts with no versions.
     */
    private transient LinkedHashMap<Integer, DaDataBuildSerialReg> dataBuildVersions;

    public int getNextBuildSerial ( ) {
        // Returns 1 only while no versions are registered; with any version present it throws.
        if(getDataBuildVersions().values().size()==0)
            return 1;
        throw new RuntimeException("Unsurpported");
    }
    /**
     * Looks up the version by the pojo's build serial. If none exists, a new one is created with
     * this registration's domainId, the current time for both timestamps, and placeholder text. The
     * pojo is attached to the found or new version.
     */
    public DaDataBuildSerialReg addDaHibPojo ( DaHibPojo persistMetaDataHibernate ) {
        DaDataBuildSerialReg ver = getDataBuildVersions().get(persistMetaDataHibernate.getBuildSerial());
        if(ver==null) {
            ver=new DaDataBuildSerialReg(this.domainId, persistMetaDataHibernate.getDataId(), persistMetaDataHibernate.getBuildSerial(), "", "", "", Timetool.getSysTimestamp(), "", "", Timetool.getSysTimestamp(), " ", 0, "");
            // Uses the field directly, relying on the getDataBuildVersions call above to have
            // created the map. The key is the new version's build serial, the same value used for
            // the lookup.
            dataBuildVersions.put(ver.getBuildSerial(), ver);
            ver.persistMetaData_Hibernate = persistMetaDataHibernate;
        }
        else {
            ver.persistMetaData_Hibernate = persistMetaDataHibernate;
        }
        return ver;
    }

}
