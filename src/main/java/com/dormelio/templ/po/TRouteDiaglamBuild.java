/*
 * Holds one saved version of a route diagram, keyed by domain id, route id and save serial,
 * together with its boxes, beans, code generators, text exporters and connections. Children enter
 * through the put and add methods, which raise a per-kind id counter so that later getNext calls
 * hand out ids above any child already loaded. The getters return wrappers instead of the fields.
 * incSaveSerial pushes a new serial into every child, and equals and hashCode look only at the six
 * scalar columns, never at children or trReg.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.collections.ReadOnlyMap;
import com.dormelio.pub.collections.ReadonlyDupKeyMap;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class represents the basic attributes of a TRouteDiaglamBuild POJO.
 */
public class TRouteDiaglamBuild implements I_WfPojo {

    protected int templDomainId;
    protected int trouteId;
    /**
     * Third part of the key; incSaveSerial raises it and copies the new value into every child
     * element.
     */
    protected int saveSerial;
    protected String inputBeanDesc;
    protected String drawInfo;
    protected Timestamp saveTime;
    /**
     * Registration entry that supplies the route name for getTRouteName; it is left out of equals,
     * hashCode and toString.
     */
    private TRouteDiaglamReg trReg;

    /**
     * Each collection is created in wfinit as a DupKeyMap given LinkedHashMap.class and keyed by
     * an Integer and a String; TRouteTbox supplies these through getK1 (tboxId) and getK2
     * (tboxName).
     */
    private I_DupKeyMap<Integer, String, TRouteTbox> boxes;
    private I_DupKeyMap<Integer, String, TRouteBean> beans;
    private I_DupKeyMap<Integer, String, TRouteCodeGenerator> tgens;
    private I_DupKeyMap<Integer, String, TRouteTextExporter> texps;

    /**
     * Constructor (default)
     */
    public TRouteDiaglamBuild() {
        // Every constructor ends with wfinit, because the put, remove and incSaveSerial methods
        // use the collections directly.
        wfinit();
    }

    /**
     * Constructor (initialize all primary key fields).
     * @param templDomainId templDomainId.
     * @param trouteId trouteId.
     * @param saveSerial saveSerial.
     */
    public TRouteDiaglamBuild(int templDomainId, int trouteId, int saveSerial) {
        this.templDomainId = templDomainId;
        this.trouteId = trouteId;
        this.saveSerial = saveSerial;
        wfinit();
    }

    /**
     * Constructor (initialize all fields).
     * @param templDomainId templDomainId.
     * @param trouteId trouteId.
     * @param saveSerial saveSerial.
     * @param inputBeanDesc inputBeanDesc.
     * @param drawInfo drawInfo.
     * @param saveTime saveTime.
     */
    public TRouteDiaglamBuild(int templDomainId, int trouteId, int saveSerial, String inputBeanDesc, String drawInfo, Timestamp saveTime) {
        this.templDomainId = templDomainId;
        this.trouteId = trouteId;
        this.saveSerial = saveSerial;
        this.inputBeanDesc = inputBeanDesc;
        this.drawInfo = drawInfo;
        this.saveTime = saveTime;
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
     * @return the inputBeanDesc
     */
    public String getInputBeanDesc() {
        return inputBeanDesc;
    }

    /**
     * set the inputBeanDesc
     * @param inputBeanDesc the inputBeanDesc to set
     */
    public void setInputBeanDesc(String inputBeanDesc) {
        this.inputBeanDesc = inputBeanDesc;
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
     * @return the saveTime
     */
    public Timestamp getSaveTime() {
        return saveTime;
    }

    /**
     * set the saveTime
     * @param saveTime the saveTime to set
     */
    public void setSaveTime(Timestamp saveTime) {
        this.saveTime = saveTime;
    }

    /**
     * This is to help to determine if the obect has changed.
     * @return int
     */
    public int hashCode() {
        // Only the scalar fields feed the hash, so adding or removing children or setting trReg
        // leaves it unchanged.
        return new HashCodeBuilder()
            .append(templDomainId)
            .append(trouteId)
            .append(saveSerial)
            .append(inputBeanDesc)
            .append(drawInfo)
            .append(saveTime).toHashCode();
    }

    /**
     * Compare two TRouteDiaglamBuild POJO.
     * @param other Object
     * @return true if they have the same value, false if otherwise
     */
    public boolean equals(Object other) {
        // An instanceof test rather than a class comparison, so a subclass instance with equal
        // fields also compares equal.
        if (!(other instanceof TRouteDiaglamBuild)) {
            return false;
        }
        TRouteDiaglamBuild castOther = (TRouteDiaglamBuild) other;
        return new EqualsBuilder()
            .append(templDomainId, castOther.templDomainId)
            .append(trouteId, castOther.trouteId)
            .append(saveSerial, castOther.saveSerial)
            .append(inputBeanDesc, castOther.inputBeanDesc)
            .append(drawInfo, castOther.drawInfo)
            .append(saveTime, castOther.saveTime)
            .isEquals();
    }

    /**
     * Print out the contents of the TRouteDiaglamBuild POJO.
     * @return String representation of the TRouteDiaglamBuild POJO.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("templDomainId", getTemplDomainId())
            .append("trouteId", getTrouteId())
            .append("saveSerial", getSaveSerial())
            .append("inputBeanDesc", getInputBeanDesc())
            .append("drawInfo", getDrawInfo())
            .append("saveTime", getSaveTime()).toString();
    }

    /* (non-Javadoc)
     * @see com.dormelio.pub.I_WfPojo#getPkHashCode()
     */
    public int getPkHashCode() {
        // Hashes just the three key fields in the same order as getStaticPkHashCode, so both give
        // the same value for the same key.
        return new HashCodeBuilder()
            .append(templDomainId)
            .append(trouteId)
            .append(saveSerial).toHashCode();
    }

    /* (non-Javadoc)
     * @see com.dormelio.pub.I_WfPojo#getPkHashCode(java.lang.String)
     */
    public int getPkHashCode(String criteria) {
        int templDomainId;
        int trouteId;
        int saveSerial;
        // Each key field is read from the criteria string by name; a missing entry falls back to
        // the default 0 passed to parseInt, so a criteria without saveSerial hashes as if
        // saveSerial were 0.
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
        trouteId = Numtool.parseInt(criteriaMap.get("trouteId"), 0);
        saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
        return getStaticPkHashCode(templDomainId,trouteId,saveSerial);
    }

    /**
     * Obtain the hashcode value given the pk fields of the POJO.
     * @param templDomainId int
     * @param trouteId int
     * @param saveSerial int
     * @return int
     */
    public static int getStaticPkHashCode(int templDomainId, int trouteId, int saveSerial) {
        // Static form lets a caller get the key hash from bare ids without building an instance.
        return new HashCodeBuilder()
            .append(templDomainId)
            .append(trouteId)
            .append(saveSerial).toHashCode();
    }
    /**
     * Counters start at 0, so the first getNext call of each kind returns 1.
     */
    private int tboxIdPointer = 0;
    private int tbeanIdPointer = 0;
    private int tgenIdPointer = 0;
    private int texpIdPointer = 0;

    public int getNextTBoxId() {
        // Pre-increment: each call uses up an id even if the caller never stores an element with
        // it.
        return ++tboxIdPointer;
    }

    public int getNextTBeanId() {
        return ++tbeanIdPointer;
    }

    public int getNextTGenId() {
        return ++tgenIdPointer;
    }

    public int getNextTExpId() {
        return ++texpIdPointer;
    }

    /**
     * Any exception while building the maps is logged and swallowed, so a failed build leaves the
     * affected collections null.
     */
    private void wfinit()
    {
        try {
            boxes = new DupKeyMap<Integer, String, TRouteTbox>(LinkedHashMap.class);
            beans = new DupKeyMap<Integer, String, TRouteBean>(LinkedHashMap.class);
            tgens = new DupKeyMap<Integer, String, TRouteCodeGenerator>(LinkedHashMap.class);
            texps = new DupKeyMap<Integer, String, TRouteTextExporter>(LinkedHashMap.class);
        } catch (Exception ex) {
            LogFactory.getLog().error(ex);
        }
    }
    
    public I_DupKeyMap<Integer, String, TRouteTbox> getBoxes() {
        // Returns a ReadonlyDupKeyMap around the field on each call; additions belong in putTBox
        // so the id counter keeps up.
        return new ReadonlyDupKeyMap<Integer, String, TRouteTbox>(boxes);
    }

    public I_DupKeyMap<Integer, String, TRouteBean> getBeans() {
        return new ReadonlyDupKeyMap<Integer, String, TRouteBean>(beans);
    }

    public I_DupKeyMap<Integer, String, TRouteCodeGenerator> getTgens() {
        return new ReadonlyDupKeyMap<Integer, String, TRouteCodeGenerator>(tgens);
    }

    public I_DupKeyMap<Integer, String, TRouteTextExporter> getTexps() {
        return new ReadonlyDupKeyMap<Integer, String, TRouteTextExporter>(texps);
    }

    public void putTBox(TRouteTbox box) {
        boxes.put(box);
        // Keeps the counter at least as large as the biggest id put so far; putting boxes 3 and
        // then 7 leaves it at 7, so getNextTBoxId returns 8.
        tboxIdPointer = Math.max(tboxIdPointer, box.getTboxId());
    }

    public void removeTBox(TRouteTbox box) {
        // The counter is not lowered on removal, so a removed box's id is not handed out again.
        boxes.remove(box);
    }

    public void putTBean(TRouteBean bean) {
        beans.put(bean);
        // Same rule as putTBox, using the bean's tbeanId.
        tbeanIdPointer = Math.max(tbeanIdPointer, bean.getTbeanId());
    }

    public void removeTBean(TRouteBean bean) {
        beans.remove(bean);
    }

    public void putTGen(TRouteCodeGenerator bean) {
        tgens.put(bean);
        // A generator's id comes from getCodeGenButtonId, which drives tgenIdPointer.
        tgenIdPointer = Math.max(tgenIdPointer, bean.getCodeGenButtonId());
    }

    public void removeTGen(TRouteCodeGenerator bean) {
        tgens.remove(bean);
    }

    public void putTExp(TRouteTextExporter texp) {
        texps.put(texp);
        // The exporter id from getExporterId raises texpIdPointer the same way.
        texpIdPointer = Math.max(texpIdPointer, texp.getExporterId());
    }

    public void removeTExp(TRouteTextExporter texp) {
        texps.remove(texp);
    }

    /**
     * Advances the serial by one and stamps it on boxes and their properties, beans and their
     * vars, generators, exporters and connections; with serial 4, everything reachable ends at 5.
     */
    public void incSaveSerial() {
        saveSerial++;
        for (TRouteTbox tbox : boxes.values()) {
            tbox.setSaveSerial(saveSerial);
            // Properties come back through a wrapper, but each element is still changed here
            // through its own setter.
            for (TRouteTboxVar p : tbox.getProperties().values()) {
                p.setSaveSerial(saveSerial);
            }
        }
        for (TRouteBean tbox : beans.values()) {
            tbox.setSaveSerial(saveSerial);
            for (TRouteBeanVar p : tbox.getTVars().values()) {
                p.setSaveSerial(saveSerial);
            }
        }
        for (TRouteCodeGenerator tbox : tgens.values()) {
            tbox.setSaveSerial(saveSerial);
        }
        for (TRouteTextExporter texp : texps.values()) {
            texp.setSaveSerial(saveSerial);
        }
        // The connections field is declared below, but its initializer has run before any method
        // can be called.
        for (TRouteConnection trc : connections.values()) {
            trc.setSaveSerial(saveSerial);
        }
    }
    /**
     * Connections sit in a plain HashMap keyed by connection id, so iteration order is not
     * insertion order, and a second connection with the same id replaces the first.
     */
    private final Map<Integer, TRouteConnection> connections = new HashMap<Integer, TRouteConnection>();
    /**
     * Unlike the other counters this one is package-private, so classes in the same package can
     * change it directly.
     */
    int connectionPointer = 0;

    public int getNextConnectionId() {
        return ++connectionPointer;
    }

    public void addConnection(TRouteConnection trc) {
        connections.put(trc.getTrConnectionId(), trc);
        // Same effect as Math.max in the put methods: a connection with id 9 makes
        // getNextConnectionId return at least 10.
        if (trc.getTrConnectionId() > connectionPointer) {
            connectionPointer = trc.getTrConnectionId();
        }
    }

    public void removeConnection(int trcid) {
        // Removes by id; an id that is not present leaves the map unchanged, and connectionPointer
        // is never lowered.
        connections.remove(trcid);
    }

    public Map<Integer, TRouteConnection> getConnections() {
        // Returns a ReadOnlyMap around the field instead of the HashMap itself; additions belong
        // in addConnection so the id counter keeps up.
        return new ReadOnlyMap<Integer, TRouteConnection>(connections);
    }

    public String getTRouteName() {
        // With no registration set, the name is the empty string rather than null.
        if (trReg != null) {
            return trReg.getTrouteName();
        }
        return "";
    }

    public TRouteDiaglamReg getTrReg() {
        return trReg;
    }

    public void setTrReg(TRouteDiaglamReg trReg) {
        this.trReg = trReg;
    }
}
