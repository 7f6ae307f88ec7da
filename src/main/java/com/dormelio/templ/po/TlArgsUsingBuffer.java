/*
 * Holds six values: the key fields templDomainId, templId, argName and solutionName (the last two
 * are Strings that may be null), plus argValue and a saveTime timestamp. Setters and constructors
 * store their arguments as given, with no conversion. equals and hashCode take in all six fields,
 * so two objects with the same key but a different argValue or saveTime are unequal. The key-hash
 * methods cover only the four key fields, in one fixed order.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * java bean class TlArgsUsingBuffer
 */
public class TlArgsUsingBuffer 
       implements I_WfPojo {

    /**
     * The first four fields form the key; the key-only constructor sets them and the key-hash
     * methods hash them.
     */
    protected int templDomainId; // int
    protected int templId; // int
    protected String argName; // String
    protected String solutionName; // String
    protected String argValue; // String
    /**
     * Holds the very Timestamp object passed in. Timestamps are mutable, so changing that object
     * later also changes what equals, hashCode and toString see here.
     */
    protected Timestamp saveTime; // java.sql.Timestamp


    /**
     * constructor
     */
    public TlArgsUsingBuffer() { }

    /**
     * constructor with id
     */
    public TlArgsUsingBuffer(int templDomainId, int templId, String argName, String solutionName) {
        // argValue and saveTime stay null here, and both still enter equals and hashCode as nulls.
        this.templDomainId = templDomainId;
        this.templId = templId;
        this.argName = argName;
        this.solutionName = solutionName;
    }

    /**
     * full constructor
     */
    public TlArgsUsingBuffer(int templDomainId, int templId, String argName, String solutionName, String argValue, Timestamp saveTime) {
        this.templDomainId = templDomainId;
        this.templId = templId;
        this.argName = argName;
        this.solutionName = solutionName;
        this.argValue = argValue;
        this.saveTime = saveTime;
    }

    /**
     * templDomainId
     */
    public int getTemplDomainId() {
        return this.templDomainId;
    }

    public void setTemplDomainId(int templDomainId) {
        this.templDomainId = templDomainId;
    }

    /**
     * templId
     */
    public int getTemplId() {
        return this.templId;
    }

    public void setTemplId(int templId) {
        this.templId = templId;
    }

    /**
     * argName
     */
    public String getArgName() {
        return this.argName;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }

    /**
     * solutionName
     */
    public String getSolutionName() {
        return this.solutionName;
    }

    public void setSolutionName(String solutionName) {
        this.solutionName = solutionName;
    }

    /**
     * argValue
     */
    public String getArgValue() {
        return this.argValue;
    }

    public void setArgValue(String argValue) {
        this.argValue = argValue;
    }

    /**
     * saveTime
     */
    public Timestamp getSaveTime() {
        return this.saveTime;
    }

    public void setSaveTime(Timestamp saveTime) {
        this.saveTime = saveTime;
    }


    /**
     * hashCode
     */
    public int hashCode() {
        // saveTime is hashed through Timestamp's own hashCode, so two timestamps that differ only
        // below the millisecond can hash alike while equals still tells them apart.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(templId)
                .append(argName)
                .append(solutionName)
                .append(argValue)
                .append(saveTime)
                .toHashCode();
    }


    /**
     * equals
     */
    public boolean equals(Object other) {
        if ( !(other instanceof TlArgsUsingBuffer) ) return false;
        TlArgsUsingBuffer castOther = (TlArgsUsingBuffer) other;
        return new EqualsBuilder().append(templDomainId, castOther.templDomainId).append(templId, castOther.templId).append(argName, castOther.argName).append(solutionName, castOther.solutionName).append(argValue, castOther.argValue).append(saveTime, castOther.saveTime).isEquals();
    }


    /**
     * toString
     */
    public String toString() {
        return new ToStringBuilder(this)
                .append("templDomainId", getTemplDomainId())
                .append("templId", getTemplId())
                .append("argName", getArgName())
                .append("solutionName", getSolutionName())
                .append("argValue", getArgValue())
                .append("saveTime", getSaveTime())
                .toString();
    }


    /**
     * get hashcode of primary key attribute value.
     */
    public int getPkHashCode() {

        // Leaves argValue and saveTime out, so updating the value or the time keeps the key hash
        // unchanged.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(templId)
                .append(argName)
                .append(solutionName)
                .toHashCode();
    }


    /**
     * get hashcode of primary key attribute value.
     * @param criteria criteria string holding the primary key attributes.
     */
    public int getPkHashCode(String criteria) {

        // The key is rebuilt only from the criteria string: the two ints go through
        // Numtool.parseInt with 0 as the second argument, and the two names are taken from the map
        // as they are.
        java.util.Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0 );
        int templId = Numtool.parseInt(criteriaMap.get("templId"), 0 );
        String argName = criteriaMap.get("argName");
        String solutionName = criteriaMap.get("solutionName");
        return TlArgsUsingBuffer.getStaticPkHashCode(templDomainId, templId, argName, solutionName);
    }


    /**
     * get hashcode through specified primary key value
     */
    public static int getStaticPkHashCode(int templDomainId, int templId, String argName, String solutionName) {

        // Example for (1, 2, null, null): 630, then 23312, then 23312*37 = 862544, then 862544*37
        // = 31914128.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(templId)
                .append(argName)
                .append(solutionName)
                .toHashCode();
    }


}
