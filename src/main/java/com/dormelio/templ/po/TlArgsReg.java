/*
 * Holds ten values keyed by templDomainId, templId and argName; argName is a String and may be
 * null. defaultValue and txtInArchetype pass through Wftool.getTextFieldSaveString in their
 * setters, and the full constructor routes them through those setters, so both ways of filling
 * them store the converted form. equals and hashCode cover all ten fields as stored. The key-hash
 * methods cover only the three key fields, in the same order everywhere.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * java bean class TlArgsReg
 */
public class TlArgsReg 
       implements I_WfPojo {

    /**
     * templDomainId, templId and argName are the key fields: the key-only constructor sets exactly
     * these, and the key-hash methods hash them in this order.
     */
    protected int templDomainId; // int
    protected int templId; // int
    protected String argName; // String
    protected String argTxtName; // String
    protected String varType; // String
    protected String defaultValue; // String
    protected String txtInArchetype; // String
    protected int archetypeRepPriority; // int
    protected boolean isBeanProperty; // boolean
    protected String helpInfo; // String


    /**
     * constructor
     */
    public TlArgsReg() { }

    /**
     * constructor with id
     */
    public TlArgsReg(int templDomainId, int templId, String argName) {
        // Here defaultValue and txtInArchetype stay null without passing through
        // getTextFieldSaveString, unlike when they are given to the full constructor or the
        // setters.
        this.templDomainId = templDomainId;
        this.templId = templId;
        this.argName = argName;
    }

    /**
     * full constructor
     */
    public TlArgsReg(int templDomainId, int templId, String argName, String argTxtName, String varType, String defaultValue, String txtInArchetype, int archetypeRepPriority, boolean isBeanProperty, String helpInfo) {
        this.templDomainId = templDomainId;
        this.templId = templId;
        this.argName = argName;
        this.argTxtName = argTxtName;
        this.varType = varType;
        // Calling the setters instead of assigning the fields converts these two values the same
        // way later setter calls do; a direct assignment would store the text unconverted.
        setDefaultValue(defaultValue);
        setTxtInArchetype(txtInArchetype);
        this.archetypeRepPriority = archetypeRepPriority;
        this.isBeanProperty = isBeanProperty;
        this.helpInfo = helpInfo;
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
     * argTxtName
     */
    public String getArgTxtName() {
        return this.argTxtName;
    }

    public void setArgTxtName(String argTxtName) {
        this.argTxtName = argTxtName;
    }

    /**
     * varType
     */
    public String getVarType() {
        return this.varType;
    }

    public void setVarType(String varType) {
        this.varType = varType;
    }

    /**
     * defaultValue
     */
    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        // Stores what Wftool.getTextFieldSaveString returns, not the argument itself, so
        // getDefaultValue may return something other than what was passed in, and equals compares
        // the converted value.
        this.defaultValue = Wftool.getTextFieldSaveString(defaultValue);
    }

    /**
     * txtInArchetype
     */
    public String getTxtInArchetype() {
        return this.txtInArchetype;
    }

    public void setTxtInArchetype(String txtInArchetype) {
        // Applies the same conversion as setDefaultValue, here to txtInArchetype.
        this.txtInArchetype = Wftool.getTextFieldSaveString(txtInArchetype);
    }

    /**
     * archetypeRepPriority
     */
    public int getArchetypeRepPriority() {
        return this.archetypeRepPriority;
    }

    public void setArchetypeRepPriority(int archetypeRepPriority) {
        this.archetypeRepPriority = archetypeRepPriority;
    }

    /**
     * helpInfo
     */
    public String getHelpInfo() {
        return this.helpInfo;
    }

    /**
     * isBeanProperty
     */
    public boolean isIsBeanProperty() {
        return this.isBeanProperty;
    }

    public void setHelpInfo(String helpInfo) {
        this.helpInfo = helpInfo;
    }

    public void setIsBeanProperty(boolean isBeanProperty) {
        this.isBeanProperty = isBeanProperty;
    }


    /**
     * hashCode
     */
    public int hashCode() {
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(templId)
                .append(argName)
                .append(argTxtName)
                .append(varType)
                .append(defaultValue)
                .append(txtInArchetype)
                .append(archetypeRepPriority)
                .append(isBeanProperty)
                .append(helpInfo)
                .toHashCode();
    }


    /**
     * equals
     */
    public boolean equals(Object other) {
        if ( !(other instanceof TlArgsReg) ) return false;
        TlArgsReg castOther = (TlArgsReg) other;
        // Compares the stored, already converted defaultValue and txtInArchetype, so objects set
        // from different inputs that convert alike are equal on those fields.
        return new EqualsBuilder().append(templDomainId, castOther.templDomainId).append(templId, castOther.templId).append(argName, castOther.argName).append(argTxtName, castOther.argTxtName).append(varType, castOther.varType).append(defaultValue, castOther.defaultValue).append(txtInArchetype, castOther.txtInArchetype).append(archetypeRepPriority, castOther.archetypeRepPriority).append(isBeanProperty, castOther.isBeanProperty).append(helpInfo, castOther.helpInfo).isEquals();
    }


    /**
     * toString
     */
    public String toString() {
        return new ToStringBuilder(this)
                .append("templDomainId", getTemplDomainId())
                .append("templId", getTemplId())
                .append("argName", getArgName())
                .append("argTxtName", getArgTxtName())
                .append("varType", getVarType())
                .append("defaultValue", getDefaultValue())
                .append("txtInArchetype", getTxtInArchetype())
                .append("archetypeRepPriority", getArchetypeRepPriority())
                .append("isBeanProperty", isIsBeanProperty())
                .append("helpInfo", getHelpInfo())
                .toString();
    }


    /**
     * get hashcode of primary key attribute value.
     */
    public int getPkHashCode() {

        // argName adds its String hashCode, or 0 when null, after the running total is multiplied
        // by 37.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(templId)
                .append(argName)
                .toHashCode();
    }


    /**
     * get hashcode of primary key attribute value.
     * @param criteria criteria string holding the primary key attributes.
     */
    public int getPkHashCode(String criteria) {

        // argName is taken from the map as it is, without parsing, so a criteria string lacking
        // argName hashes like an object whose argName is null.
        java.util.Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        // The two int keys go through Numtool.parseInt with 0 as the second argument.
        int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0 );
        int templId = Numtool.parseInt(criteriaMap.get("templId"), 0 );
        String argName = criteriaMap.get("argName");
        return TlArgsReg.getStaticPkHashCode(templDomainId, templId, argName);
    }


    /**
     * get hashcode through specified primary key value
     */
    public static int getStaticPkHashCode(int templDomainId, int templId, String argName) {

        // Example for (1, 2, null): 17*37+1 = 630, 630*37+2 = 23312, 23312*37+0 = 862544.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(templId)
                .append(argName)
                .toHashCode();
    }


}
