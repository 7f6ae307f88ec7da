/*
 * Holds nine values, four int key fields and five Strings, and also exposes that data through two
 * interfaces. As I_DupKey it reports exporterId and exporterName as its two keys. As
 * I_Propertiable it names four editable properties and builds a text-field property view for
 * whatever key is asked for. equals and hashCode cover all nine fields. The three key-hash methods
 * cover only the four key ints in a fixed order, so getPkHashCode() and getStaticPkHashCode agree
 * for the same key.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.pif.I_Propertiable;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.WfPropertyView;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * java bean class TRouteTextExporter
 */
public class TRouteTextExporter 
       implements I_WfPojo

       ,I_DupKey<Integer,String>
       ,I_Propertiable
{

    /**
     * templDomainId, trouteId, saveSerial and exporterId form the key hashed by the key-hash
     * methods, and none of the Strings below is part of that key.
     */
    protected int templDomainId; // int
    protected int trouteId; // int
    protected int saveSerial; // int
    protected int exporterId; // int
    protected String exporterName; // String
    protected String implementClass; // String
    protected String initArgsValue; // String
    protected String drawInfo; // String
    protected String helpInfo; // String


    /**
     * constructor
     */
    public TRouteTextExporter() { }

    /**
     * constructor with id
     */
    public TRouteTextExporter(int templDomainId, int trouteId, int saveSerial, int exporterId) {
        // Leaves all five Strings null, and they still enter equals and hashCode as nulls.
        this.templDomainId = templDomainId;
        this.trouteId = trouteId;
        this.saveSerial = saveSerial;
        this.exporterId = exporterId;
    }

    /**
     * full constructor
     */
    public TRouteTextExporter(int templDomainId, int trouteId, int saveSerial, int exporterId, String exporterName, String implementClass, String initArgsValue, String drawInfo, String helpInfo) {
        this.templDomainId = templDomainId;
        this.trouteId = trouteId;
        this.saveSerial = saveSerial;
        this.exporterId = exporterId;
        this.exporterName = exporterName;
        this.implementClass = implementClass;
        this.initArgsValue = initArgsValue;
        this.drawInfo = drawInfo;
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
     * exporterId
     */
    public int getExporterId() {
        return this.exporterId;
    }

    public void setExporterId(int exporterId) {
        this.exporterId = exporterId;
    }

    /**
     * exporterName
     */
    public String getExporterName() {
        return this.exporterName;
    }

    public void setExporterName(String exporterName) {
        this.exporterName = exporterName;
    }

    /**
     * implementClass
     */
    public String getImplementClass() {
        return this.implementClass;
    }

    public void setImplementClass(String implementClass) {
        this.implementClass = implementClass;
    }

    /**
     * initArgsValue
     */
    public String getInitArgsValue() {
        return this.initArgsValue;
    }

    public void setInitArgsValue(String initArgsValue) {
        this.initArgsValue = initArgsValue;
    }

    /**
     * drawInfo
     */
    public String getDrawInfo() {
        return this.drawInfo;
    }

    public void setDrawInfo(String drawInfo) {
        this.drawInfo = drawInfo;
    }

    /**
     * helpInfo
     */
    public String getHelpInfo() {
        return this.helpInfo;
    }

    public void setHelpInfo(String helpInfo) {
        this.helpInfo = helpInfo;
    }


    /**
     * hashCode
     */
    public int hashCode() {
        // Every field is hashed, so changing any String through a setter changes the hash of an
        // object already stored in a hash-based collection.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(trouteId)
                .append(saveSerial)
                .append(exporterId)
                .append(exporterName)
                .append(implementClass)
                .append(initArgsValue)
                .append(drawInfo)
                .append(helpInfo)
                .toHashCode();
    }


    /**
     * equals
     */
    public boolean equals(Object other) {
        if ( !(other instanceof TRouteTextExporter) ) return false;
        TRouteTextExporter castOther = (TRouteTextExporter) other;
        // Each String is compared null-safely: two null drawInfo values match, while a null and an
        // empty string do not.
        return new EqualsBuilder().append(templDomainId, castOther.templDomainId).append(trouteId, castOther.trouteId).append(saveSerial, castOther.saveSerial).append(exporterId, castOther.exporterId).append(exporterName, castOther.exporterName).append(implementClass, castOther.implementClass).append(initArgsValue, castOther.initArgsValue).append(drawInfo, castOther.drawInfo).append(helpInfo, castOther.helpInfo).isEquals();
    }


    /**
     * toString
     */
    public String toString() {
        return new ToStringBuilder(this)
                .append("templDomainId", getTemplDomainId())
                .append("trouteId", getTrouteId())
                .append("saveSerial", getSaveSerial())
                .append("exporterId", getExporterId())
                .append("exporterName", getExporterName())
                .append("implementClass", getImplementClass())
                .append("initArgsValue", getInitArgsValue())
                .append("drawInfo", getDrawInfo())
                .append("helpInfo", getHelpInfo())
                .toString();
    }


    /**
     * get hashcode of primary key attribute value.
     */
    public int getPkHashCode() {

        // Same seed, order and fields as getStaticPkHashCode, so for key (1, 2, 3, 4) both go 630,
        // 23312, 862547, then 862547*37+4 = 31914243.
        return new HashCodeBuilder()
                .append(templDomainId)
                .append(trouteId)
                .append(saveSerial)
                .append(exporterId)
                .toHashCode();
    }


    /**
     * get hashcode of primary key attribute value.
     * @param criteria criteria string holding the primary key attributes.
     */
    public int getPkHashCode(String criteria) {

        // Reads the four key values from the parsed criteria map by field name and passes each to
        // Numtool.parseInt with 0 as the second argument; this object's own fields are not used.
        java.util.Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0 );
        int trouteId = Numtool.parseInt(criteriaMap.get("trouteId"), 0 );
        int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0 );
        int exporterId = Numtool.parseInt(criteriaMap.get("exporterId"), 0 );
        return TRouteTextExporter.getStaticPkHashCode(templDomainId, trouteId, saveSerial, exporterId);
    }


    /**
     * get hashcode through specified primary key value
     */
    public static int getStaticPkHashCode(int templDomainId, int trouteId, int saveSerial, int exporterId) {

        return new HashCodeBuilder()
                .append(templDomainId)
                .append(trouteId)
                .append(saveSerial)
                .append(exporterId)
                .toHashCode();
    }


    // I_DupKey<Integer,String> implements
    public Integer getK1() {
        // exporterId is autoboxed to Integer, so getK1 never returns null, while getK2 returns
        // exporterName as stored, which can be null.
        return exporterId;
    }

    public String getK2() {
        return exporterName;
    }


    /**
     * Lists the properties offered for editing; the key ints and drawInfo are absent.
     * getEditableProperties returns this array itself, so every caller shares one instance.
     */
    static final String[] ppp = {"exporterName", "implementClass", "initArgsValue", "helpInfo"};


    // I_Propertiable implements
    public String[] getEditableProperties() {
        return ppp;
    }

    public WfPropertyView getPropertyView(String key) {
        // Builds the view with the key as both its first and third argument and the same fixed
        // remaining arguments for every key, including the edit style named by
        // WfPropertyView.EditStyleDef.TextField.
        WfPropertyView pv = new WfPropertyView(key, 0 , key, 's',
                's', "", "", false, false, 'c', "", WfPropertyView.EditStyleDef.TextField.toString(), "", "", false, false, "", false);

        // The literal is on the left, so a null key simply fails the test. Only helpInfo gets
        // setSetable(true); any other key, listed in ppp or not, gets the view unchanged.
        if ("helpInfo".equals(key)) {
            pv.setSetable(true);
            return pv;
        }

        return pv;
    }

}
