/*
 * Serializable record mapping one column to a variable name within one build of a data item, with
 * its text name, data type, update and insert markers, help text and flags. Identity is the
 * four-part key of domainId, dataId, buildSerial and colName. equals, hashCode and toString use
 * only these, so two rows that differ only in varName compare equal. Every other field is optional
 * and may stay null or 0.
 */
package com.dormelio.service.meta.hibernate;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DaColVarMapHib implements Serializable {
    private static final long serialVersionUID = 20090527;

    /** identifier field */
    private int domainId;

    /** identifier field */
    private String dataId;

    /** identifier field */
    private int buildSerial;

    /** identifier field */
    private String colName;

    /** nullable persistent field */
    private String colTxtName;

    /** nullable persistent field */
    private String colDataType;

    /** nullable persistent field */
    private String varName;

    /** nullable persistent field */
    private int columnUpdatable;

    /** nullable persistent field */
    private int columnInsertable;

    /** persistent field */
    private String helpInfo;

    /**
     * Has no setter and takes no part in equality, so only the full constructor sets it.
     */
    private String flags;

    /** full constructor */
    public DaColVarMapHib ( int domainId, String dataId, int buildSerial, String colName, String colTxtName, String colDataType, String varName, int columnUpdatable, int columnInsertable, String helpInfo, String flags ) {
        // Assigns all eleven fields as given, flags included, with no checks, and nulls are
        // accepted.
        this.domainId = domainId;
        this.dataId = dataId;
        this.buildSerial = buildSerial;
        this.colName = colName;
        this.colTxtName = colTxtName;
        this.colDataType = colDataType;
        this.varName = varName;
        this.columnUpdatable = columnUpdatable;
        this.columnInsertable = columnInsertable;
        this.helpInfo = helpInfo;
        this.flags = flags;
    }

    /** default constructor */
    public DaColVarMapHib (  ) {
    }

    /** minimal constructor */
    public DaColVarMapHib ( int domainId, String dataId, int buildSerial, String colName ) {
        // Sets only the key fields; the rest stay null, or 0 for columnUpdatable and
        // columnInsertable.
        this.domainId = domainId;
        this.dataId = dataId;
        this.buildSerial = buildSerial;
        this.colName = colName;
    }

    public int getDomainId (  ) {
        return this.domainId;
    }

    /**
     * Key setters like this one change hashCode, so an instance must not be changed while it sits
     * in a hash-based set or map, or lookups will miss it.
     */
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
        return this.buildSerial;
    }

    public void setBuildSerial ( int buildSerial ) {
        this.buildSerial = buildSerial;
    }

    public String getColName (  ) {
        return this.colName;
    }

    public void setColName ( String colName ) {
        this.colName = colName;
    }

    public String getColTxtName (  ) {
        return this.colTxtName;
    }

    public void setColTxtName ( String colTxtName ) {
        this.colTxtName = colTxtName;
    }

    public String getColDataType (  ) {
        return this.colDataType;
    }

    public void setColDataType ( String colDataType ) {
        this.colDataType = colDataType;
    }

    public String getVarName (  ) {
        return this.varName;
    }

    public void setVarName ( String varName ) {
        this.varName = varName;
    }

    public int getColumnUpdatable (  ) {
        return this.columnUpdatable;
    }

    public void setColumnUpdatable ( int columnUpdatable ) {
        this.columnUpdatable = columnUpdatable;
    }

    public int getColumnInsertable (  ) {
        return this.columnInsertable;
    }

    public void setColumnInsertable ( int columnInsertable ) {
        this.columnInsertable = columnInsertable;
    }

    public String getHelpInfo (  ) {
        return this.helpInfo;
    }

    public String getFlags (  ) {
        return this.flags;
    }

    public void setHelpInfo ( String helpInfo ) {
        this.helpInfo = helpInfo;
    }

    /**
     * Prints only the four key fields, in ToStringBuilder's default style.
     */
    public String toString (  ) {
        return new ToStringBuilder(this).append("domainId", this.getDomainId()).append("dataId", this.getDataId()).append("buildSerial", this.getBuildSerial()).append("colName", this.getColName()).toString();
    }

    public boolean equals ( Object other ) {
        // The same-reference check is a shortcut, since the builder below gives the same answer
        // for one instance.
        if(this==other) {
            return true;
        }
        // instanceof also accepts subclasses and rejects null.
        if(!(other instanceof DaColVarMapHib)) {
            return false;
        }
        DaColVarMapHib castOther = (DaColVarMapHib)other;
        // Compares the int keys by value and the String keys with equals, treating two nulls as
        // equal. For example (1, "d", 2, "COL") equals another (1, "d", 2, "COL") whatever their
        // varName or flags.
        return new EqualsBuilder().append(this.getDomainId(), castOther.getDomainId()).append(this.getDataId(), castOther.getDataId()).append(this.getBuildSerial(), castOther.getBuildSerial()).append(this.getColName(), castOther.getColName()).isEquals();
    }

    public int hashCode (  ) {
        // Hashes the same four fields as equals, in the same order, so equal objects always share
        // a hash code.
        return new HashCodeBuilder().append(this.getDomainId()).append(this.getDataId()).append(this.getBuildSerial()).append(this.getColName()).toHashCode();
    }

}
