package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.collections.ReadonlyDupKeyMap;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.tools.log.LogFactory;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class represents the basic attributes of a TRouteTbox POJO.
 */
public class TRouteTbox implements I_WfPojo, I_DupKey<Integer,String> {

    /**
     * One box of a diagram together with its property vars. As an I_DupKey it is keyed by tboxId
     * (K1) and tboxName (K2).
     */
    protected int templDomainId;
    protected int trouteId;
    protected int saveSerial;
    protected int tboxId;
    protected String tboxName;
    protected String drawInfo;
    protected boolean inputTboxFlag;
    protected String helpInfo;

    /**
     * Constructor (default)
     */
    public TRouteTbox() {
        wfinit();
    }

    /**
     * Constructor (initialize all primary key fields).
     * @param templDomainId templDomainId.
     * @param trouteId trouteId.
     * @param saveSerial saveSerial.
     * @param tboxId tboxId.
     */
    public TRouteTbox(int templDomainId, int trouteId, int saveSerial, int tboxId) {
        this.templDomainId = templDomainId;
        this.trouteId = trouteId;
        this.saveSerial = saveSerial;
        this.tboxId = tboxId;
        wfinit();
    }

    /**
     * Constructor (initialize all fields).
     * @param templDomainId templDomainId.
     * @param trouteId trouteId.
     * @param saveSerial saveSerial.
     * @param tboxId tboxId.
     * @param tboxName tboxName.
     * @param drawInfo drawInfo.
     * @param inputTboxFlag inputTboxFlag.
     * @param helpInfo helpInfo.
     */
    public TRouteTbox(int templDomainId, int trouteId, int saveSerial, int tboxId, String tboxName, String drawInfo, boolean inputTboxFlag, String helpInfo) {
        this.templDomainId = templDomainId;
        this.trouteId = trouteId;
        this.saveSerial = saveSerial;
        this.tboxId = tboxId;
        this.tboxName = tboxName;
        this.drawInfo = drawInfo;
        this.inputTboxFlag = inputTboxFlag;
        this.helpInfo = helpInfo;
        wfinit();
    }

    /**
     * 
     * @return the templDomainId
     */
    public int getTemplDomainId() {
        return templDomainId;
    }

    /**
     * set the templDomainId
     * @param templDomainId the templDomainId to set
     */
    public void setTemplDomainId(int templDomainId) {
        this.templDomainId = templDomainId;
    }

    /**
     * 
     * @return the trouteId
     */
    public int getTrouteId() {
        return trouteId;
    }

    /**
     * set the trouteId
     * @param trouteId the trouteId to set
     */
    public void setTrouteId(int trouteId) {
        this.trouteId = trouteId;
    }

    /**
     * 
     * @return the saveSerial
     */
    public int getSaveSerial() {
        return saveSerial;
    }

    /**
     * set the saveSerial
     * @param saveSerial the saveSerial to set
     */
    public void setSaveSerial(int saveSerial) {
        this.saveSerial = saveSerial;
    }

    /**
     * 
     * @return the tboxId
     */
    public int getTboxId() {
        return tboxId;
    }

    /**
     * set the tboxId
     * @param tboxId the tboxId to set
     */
    public void setTboxId(int tboxId) {
        this.tboxId = tboxId;
    }

    /**
     * 
     * @return the tboxName
     */
    public String getTboxName() {
        return tboxName;
    }

    /**
     * set the tboxName
     * @param tboxName the tboxName to set
     */
    public void setTboxName(String tboxName) {
        this.tboxName = tboxName;
    }

    /**
     * 
     * @return the drawInfo
     */
    public String getDrawInfo() {
        return drawInfo;
    }

    /**
     * set the drawInfo
     * @param drawInfo the drawInfo to set
     */
    public void setDrawInfo(String drawInfo) {
        this.drawInfo = drawInfo;
    }

    /**
     * 
     * @return the inputTboxFlag
     */
    public boolean isInputTboxFlag() {
        return inputTboxFlag;
    }

    /**
     * set the inputTboxFlag
     * @param inputTboxFlag the inputTboxFlag to set
     */
    public void setInputTboxFlag(boolean inputTboxFlag) {
        this.inputTboxFlag = inputTboxFlag;
    }

    /**
     * 
     * @return the helpInfo
     */
    public String getHelpInfo() {
        return helpInfo;
    }

    /**
     * set the helpInfo
     * @param helpInfo the helpInfo to set
     */
    public void setHelpInfo(String helpInfo) {
        this.helpInfo = helpInfo;
    }

    /**
     * This is to help to determine if the obect has changed.
     * @return int
     */
    @Override
    public int hashCode() {
        // Covers every column, saveSerial included, so incSaveSerial on the owning build changes
        // this value. Properties and the id pointers are left out.
        return new HashCodeBuilder()
            .append(templDomainId)
            .append(trouteId)
            .append(saveSerial)
            .append(tboxId)
            .append(tboxName)
            .append(drawInfo)
            .append(inputTboxFlag)
            .append(helpInfo).toHashCode();
    }

    /**
     * Compare two TRouteTbox POJO.
     * @param other Object
     * @return true if they have the same value, false if otherwise
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TRouteTbox)) {
            return false;
        }
        TRouteTbox castOther = (TRouteTbox) other;
        return new EqualsBuilder()
            .append(templDomainId, castOther.templDomainId)
            .append(trouteId, castOther.trouteId)
            .append(saveSerial, castOther.saveSerial)
            .append(tboxId, castOther.tboxId)
            .append(tboxName, castOther.tboxName)
            .append(drawInfo, castOther.drawInfo)
            .append(inputTboxFlag, castOther.inputTboxFlag)
            .append(helpInfo, castOther.helpInfo)
            .isEquals();
    }

    /**
     * Print out the contents of the TRouteTbox POJO.
     * @return String representation of the TRouteTbox POJO.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("templDomainId", getTemplDomainId())
            .append("trouteId", getTrouteId())
            .append("saveSerial", getSaveSerial())
            .append("tboxId", getTboxId())
            .append("tboxName", getTboxName())
            .append("drawInfo", getDrawInfo())
            .append("inputTboxFlag", isInputTboxFlag())
            .append("helpInfo", getHelpInfo()).toString();
    }

    /* (non-Javadoc)
     * @see com.dormelio.pub.I_WfPojo#getPkHashCode()
     */
    /**
     *  
     * @return the hash code
     */
    public int getPkHashCode() {
        // The key is these four fields in this order. It matches getStaticPkHashCode and the
        // criteria form, so all three agree for equal keys.
        return new HashCodeBuilder()
            .append(templDomainId)
            .append(trouteId)
            .append(saveSerial)
            .append(tboxId).toHashCode();
    }

    /**
     * see getPkHashCode 
     * @param criteria the criteria string
     * @return the hashcode
     */
    public int getPkHashCode(String criteria) {
        // These locals shadow the fields. Each key is read with 0 passed as the fallback.
        int templDomainId;
        int trouteId;
        int saveSerial;
        int tboxId;
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
        trouteId = Numtool.parseInt(criteriaMap.get("trouteId"), 0);
        saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
        tboxId = Numtool.parseInt(criteriaMap.get("tboxId"), 0);
        return getStaticPkHashCode(templDomainId,trouteId,saveSerial,tboxId);
    }

    /**
     * Obtain the hashcode value given the pk fields of the POJO.
     * @param templDomainId int
     * @param trouteId int
     * @param saveSerial int
     * @param tboxId int
     * @return int
     */
    public static int getStaticPkHashCode(int templDomainId, int trouteId, int saveSerial, int tboxId) {
        return new HashCodeBuilder()
            .append(templDomainId)
            .append(trouteId)
            .append(saveSerial)
            .append(tboxId).toHashCode();
    }
    private I_DupKeyMap<Integer, String, TRouteTboxVar> properties;

    /**
     * Package-private and run by every constructor. Calling it again replaces properties with an
     * empty map and drops all properties. A failure is only logged, and properties stays null.
     */
    void wfinit() {
        try {
            properties = new DupKeyMap<Integer, String, TRouteTboxVar>(LinkedHashMap.class);
        } catch (Exception ex) {
            LogFactory.getLog().error(ex);
        }
    }

    /**
     * Read-only wrapper. Additions must go through putProperty so that propIdPointer is raised.
     */
    public I_DupKeyMap<Integer, String, TRouteTboxVar> getProperties() {
        return new ReadonlyDupKeyMap<Integer, String, TRouteTboxVar>(properties);
    }

    public void putProperty(TRouteTboxVar p) {
        properties.put(p);
        // Keeps the pointer at least as high as the highest loaded property id. After ids 2 and 5
        // are put, getNextPropId returns 6. Removal never lowers the pointer.
        propIdPointer = Math.max(propIdPointer, p.getTboxPropId());
    }

    public void removeProperty(TRouteTboxVar p) {
        properties.remove(p);
    }

    /**
     * Width is fixed at 120. Height is 22 plus 19 per property, so a box with 3 properties is 3 *
     * 19 + 22 = 79 high and an empty one is 22.
     */
    public Dimension getPreferredSize() {
        return new Dimension(120, properties.size() * 19 + 22);
    }
    /**
     * Both pointers start at 0 for each instance, so the first id issued is 1.
     */
    int propIdPointer = 0;
    /**
     * Nothing here raises this pointer from loaded data. It moves only through
     * getNextCollectionId.
     */
    int collectionIdPointer = 0;

    public int getNextPropId() {
        return ++propIdPointer;
    }

    public int getNextCollectionId() {
        return ++collectionIdPointer;
    }

    @Override
    public Integer getK1() {
        return tboxId;
    }

    @Override
    public String getK2() {
        // Null until a name is given through the full constructor or setTboxName.
        return tboxName;
    }

}
