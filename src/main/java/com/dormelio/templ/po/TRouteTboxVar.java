/*
 * Holds twelve values: the five int fields templDomainId, trouteId, saveSerial, tboxId and
 * tboxPropId, which the key-hash methods combine, plus a name, label, type, default value, two
 * flags and a display serial. Objects are filled by the key-only constructor, the full constructor
 * or the setters, and each setter stores its argument unchanged. equals and hashCode cover all
 * twelve fields in one fixed order. getPkHashCode and getStaticPkHashCode cover just the five key
 * fields in the same order, so two objects with equal keys but different labels are unequal yet
 * share a key hash. getPkHashCode(String) ignores the object's own fields and rebuilds the key
 * from a criteria string.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * java bean class TRouteTboxVar
 */
public class TRouteTboxVar 
       implements I_WfPojo {

    /**
     * The first five fields make up the key: the constructor with id sets exactly these, and
     * getPkHashCode, getPkHashCode(String) and getStaticPkHashCode hash exactly these, in this
     * order.
     */
    protected int templDomainId; // int
    protected int trouteId; // int
    protected int saveSerial; // int
    protected int tboxId; // int
    protected int tboxPropId; // int
    protected String propName; // String
    protected String propLabel; // String
    protected String varType; // String
    /**
     * defValEnable and defaultValue are stored independently, and nothing in this class ties the
     * flag to whether defaultValue is null or empty.
     */
    protected boolean defValEnable; // boolean
    protected String defaultValue; // String
    protected boolean collectionFlag; // boolean
    protected int dispSerial; // int


    /**
     * constructor
     */
    public TRouteTboxVar() { }

    /**
     * constructor with id
     */
    public TRouteTboxVar(int templDomainId, int trouteId, int saveSerial, int tboxId, int tboxPropId) {
        // Only the key fields are set here, so the Strings stay null, the booleans false and
        // dispSerial 0 until their setters run, and those defaults still take part in equals and
        // hashCode.
        this.templDomainId = templDomainId;
        this.trouteId = trouteId;
        this.saveSerial = saveSerial;
        this.tboxId = tboxId;
        this.tboxPropId = tboxPropId;
    }

    /**
     * full constructor
     */
    public TRouteTboxVar(int templDomainId, int trouteId, int saveSerial, int tboxId, int tboxPropId, String propName, String propLabel, String varType, boolean defValEnable, String defaultValue, boolean collectionFlag, int dispSerial) {
        this.templDomainId = templDomainId;
        this.trouteId = trouteId;
        this.saveSerial = saveSerial;
        this.tboxId = tboxId;
        this.tboxPropId = tboxPropId;
        this.propName = propName;
        this.propLabel = propLabel;
        this.varType = varType;
        this.defValEnable = defValEnable;
        this.defaultValue = defaultValue;
        this.collectionFlag = collectionFlag;
        this.dispSerial = dispSerial;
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
     * trouteId
     */
    public int getTrouteId() {
        return this.trouteId;
    }

    public void setTrouteId(int trouteId) {
        this.trouteId = trouteId;
    }

    /**
     * saveSerial
     */
    public int getSaveSerial() {
        return this.saveSerial;
    }

    public void setSaveSerial(int saveSerial) {
        this.saveSerial = saveSerial;
    }

    /**
     * tboxId
     */
    public int getTboxId() {
        return this.tboxId;
    }

    public void setTboxId(int tboxId) {
        this.tboxId = tboxId;
    }

    /**
     * tboxPropId
     */
    public int getTboxPropId() {
        return this.tboxPropId;
    }

    public void setTboxPropId(int tboxPropId) {
        this.tboxPropId = tboxPropId;
    }

    /**
     * propName
     */
    public String getPropName() {
        return this.propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    /**
     * propLabel
     */
    public String getPropLabel() {
        return this.propLabel;
    }

    public void setPropLabel(String propLabel) {
        this.propLabel = propLabel;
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
     * defValEnable
     */
    public boolean isDefValEnable() {
        return this.defValEnable;
    }

    public void setDefValEnable(boolean defValEnable) {
        this.defValEnable = defValEnable;
    }

    /**
     * defaultValue
     */
    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * collectionFlag
     */
    public boolean isCollectionFlag() {
        return this.collectionFlag;
    }

    public void setCollectionFlag(boolean collectionFlag) {
        this.collectionFlag = collectionFlag;
    }

    /**
     * dispSerial
     */
    public int getDispSerial() {
        return this.dispSerial;
    }

    public void setDispSerial(int dispSerial) {
        this.dispSerial = dispSerial;
    }


    /**
     * hashCode
     */
    public int hashCode() {
        // Uses the library's default seed 17 and multiplier 37: each step multiplies the running
        // total by 37, then adds an int as itself, a null String as 0, and a boolean as 0 for true
        // and 1 for false. Because every field is included, any setter call changes the hash, so
        // an object must not be changed while it sits in a hash-based collection.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(trouteId)
                .append(saveSerial)
                .append(tboxId)
                .append(tboxPropId)
                .append(propName)
                .append(propLabel)
                .append(varType)
                .append(defValEnable)
                .append(defaultValue)
                .append(collectionFlag)
                .append(dispSerial)
                .toHashCode();
    }


    /**
     * equals
     */
    public boolean equals(Object other) {
        // The instanceof test returns false for null and accepts subclasses, and it runs before
        // any field of the other object is read.
        if ( !(other instanceof TRouteTboxVar) ) return false;
        TRouteTboxVar castOther = (TRouteTboxVar) other;
        // Compares all twelve fields, ints and booleans by value and Strings with null-safe
        // equals, so two objects whose propName are both null match on that field.
        return new EqualsBuilder().append(templDomainId, castOther.templDomainId).append(trouteId, castOther.trouteId).append(saveSerial, castOther.saveSerial).append(tboxId, castOther.tboxId).append(tboxPropId, castOther.tboxPropId).append(propName, castOther.propName).append(propLabel, castOther.propLabel).append(varType, castOther.varType).append(defValEnable, castOther.defValEnable).append(defaultValue, castOther.defaultValue).append(collectionFlag, castOther.collectionFlag).append(dispSerial, castOther.dispSerial).isEquals();
    }


    /**
     * toString
     */
    public String toString() {
        // Output follows the builder's default style: the class name and identity hash, then
        // name=value pairs in brackets, with null Strings shown as <null>.
        return new ToStringBuilder(this)
                .append("templDomainId", getTemplDomainId())
                .append("trouteId", getTrouteId())
                .append("saveSerial", getSaveSerial())
                .append("tboxId", getTboxId())
                .append("tboxPropId", getTboxPropId())
                .append("propName", getPropName())
                .append("propLabel", getPropLabel())
                .append("varType", getVarType())
                .append("defValEnable", isDefValEnable())
                .append("defaultValue", getDefaultValue())
                .append("collectionFlag", isCollectionFlag())
                .append("dispSerial", getDispSerial())
                .toString();
    }


    /**
     * get hashcode of primary key attribute value.
     */
    public int getPkHashCode() {

        // Gives the same number as getStaticPkHashCode called with this object's five key fields,
        // since both append the same values in the same order from the same seed.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(trouteId)
                .append(saveSerial)
                .append(tboxId)
                .append(tboxPropId)
                .toHashCode();
    }


    /**
     * get hashcode of primary key attribute value.
     * @param criteria criteria string holding the primary key attributes.
     */
    public int getPkHashCode(String criteria) {

        // The key comes only from the criteria string, not from this object, so the result is the
        // same whichever instance it is called on.
        java.util.Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        // Each key value is looked up by its field name and passed to Numtool.parseInt with 0 as
        // the second argument, so a key missing from the map reaches parseInt as null.
        int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0 );
        int trouteId = Numtool.parseInt(criteriaMap.get("trouteId"), 0 );
        int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0 );
        int tboxId = Numtool.parseInt(criteriaMap.get("tboxId"), 0 );
        int tboxPropId = Numtool.parseInt(criteriaMap.get("tboxPropId"), 0 );
        return TRouteTboxVar.getStaticPkHashCode(templDomainId, trouteId, saveSerial, tboxId, tboxPropId);
    }


    /**
     * get hashcode through specified primary key value
     */
    public static int getStaticPkHashCode(int templDomainId, int trouteId, int saveSerial, int tboxId, int tboxPropId) {

        // Worked example for key (1, 2, 3, 4, 5): 17*37+1 = 630, 630*37+2 = 23312, 23312*37+3 =
        // 862547, 862547*37+4 = 31914243, 31914243*37+5 = 1180826996. Larger ids make the int wrap
        // around, which still yields a usable hash, but different keys can share a value.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(trouteId)
                .append(saveSerial)
                .append(tboxId)
                .append(tboxPropId)
                .toHashCode();
    }


}
