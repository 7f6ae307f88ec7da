/*
 * A persisted record for a bean placed on a route template, keyed by four ints (`templDomainId`,
 * `trouteId`, `saveSerial`, `tbeanId`), with name, class, drawing, output-variable and help text.
 * `equals` and `hashCode` cover all nine columns, while the `getPkHashCode` forms hash only the
 * four key ints, in one fixed order, so an instance and a matching criteria string give the same
 * value. An insertion-ordered map of `TRouteBeanVar` entries drives the display size, and a fixed
 * list of editable properties is exposed with a text-field view per key.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.pif.I_Propertiable;
import com.dormelio.pub.util.WfPropertyView;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

public class TRouteBean implements I_WfPojo, I_DupKey<Integer, String>,
    I_Propertiable {
    /**
     * These four ints form the key hashed by `getPkHashCode`; the string fields and `tvars` are
     * not part of it.
     */
    protected int templDomainId;
    protected int trouteId;
    protected int saveSerial;
    protected int tbeanId;
    protected java.lang.String beanName;
    protected java.lang.String className;
    protected java.lang.String drawInfo;
    protected java.lang.String outVarsList;
    protected java.lang.String helpInfo;

    public TRouteBean() {
    }

    public TRouteBean(int templDomainId, int trouteId, int saveSerial,
	    int tbeanId) {

	this.templDomainId = templDomainId;
	this.trouteId = trouteId;
	this.saveSerial = saveSerial;
	this.tbeanId = tbeanId;
    }

    public TRouteBean(int templDomainId, int trouteId, int saveSerial,
	    int tbeanId, java.lang.String beanName, java.lang.String className,
	    java.lang.String drawInfo, java.lang.String outVarsList,
	    java.lang.String helpInfo) {

	this.templDomainId = templDomainId;
	this.trouteId = trouteId;
	this.saveSerial = saveSerial;
	this.tbeanId = tbeanId;
	this.beanName = beanName;
	this.className = className;
	this.drawInfo = drawInfo;
	this.outVarsList = outVarsList;
	this.helpInfo = helpInfo;
    }

    public int getTemplDomainId() {
	return this.templDomainId;
    }

    public void setTemplDomainId(int templDomainId) {
	this.templDomainId = templDomainId;
    }

    public int getTrouteId() {
	return this.trouteId;
    }

    public void setTrouteId(int trouteId) {
	this.trouteId = trouteId;
    }

    public int getSaveSerial() {
	return this.saveSerial;
    }

    public void setSaveSerial(int saveSerial) {
	this.saveSerial = saveSerial;
    }

    public int getTbeanId() {
	return this.tbeanId;
    }

    public void setTbeanId(int tbeanId) {
	this.tbeanId = tbeanId;
    }

    public java.lang.String getBeanName() {
	return this.beanName;
    }

    public void setBeanName(java.lang.String beanName) {
	this.beanName = beanName;
    }

    public java.lang.String getClassName() {
	return this.className;
    }

    public void setClassName(java.lang.String className) {
	this.className = className;
    }

    public java.lang.String getDrawInfo() {
	return this.drawInfo;
    }

    public void setDrawInfo(java.lang.String drawInfo) {
	this.drawInfo = drawInfo;
    }

    public java.lang.String getOutVarsList() {
	return this.outVarsList;
    }

    public void setOutVarsList(java.lang.String outVarsList) {
	this.outVarsList = outVarsList;
    }

    public java.lang.String getHelpInfo() {
	return this.helpInfo;
    }

    public void setHelpInfo(java.lang.String helpInfo) {
	this.helpInfo = helpInfo;
    }

    /**
     * All nine columns are hashed, matching `equals`; changing any of them, names included, moves
     * the object in a hash-based collection. `tvars` is left out of both methods.
     */
    @Override
    public int hashCode() {
	return new org.apache.commons.lang.builder.HashCodeBuilder()
		.append(templDomainId).append(trouteId).append(saveSerial)
		.append(tbeanId).append(beanName).append(className).append(
			drawInfo).append(outVarsList).append(helpInfo)
		.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
	// `instanceof` is false for null, so `equals(null)` returns false.
	if (!(other instanceof TRouteBean)) {
	    return false;
	}
	TRouteBean castOther = (TRouteBean) other;
	return new org.apache.commons.lang.builder.EqualsBuilder().append(
		templDomainId, castOther.templDomainId).append(trouteId,
		castOther.trouteId).append(saveSerial, castOther.saveSerial)
		.append(tbeanId, castOther.tbeanId).append(beanName,
			castOther.beanName).append(className, castOther.className)
		.append(drawInfo, castOther.drawInfo).append(outVarsList,
			castOther.outVarsList).append(helpInfo,
			castOther.helpInfo).isEquals();
    }

    @Override
    public java.lang.String toString() {
	return new org.apache.commons.lang.builder.ToStringBuilder(this)
		.append("templDomainId", getTemplDomainId()).append("trouteId",
			getTrouteId()).append("saveSerial", getSaveSerial())
		.append("tbeanId", getTbeanId()).append("beanName",
			getBeanName()).append("className", getClassName())
		.append("drawInfo", getDrawInfo()).append("outVarsList",
			getOutVarsList()).append("helpInfo", getHelpInfo())
		.toString();
    }

    /**
     * Appends the key ints in the same order as `getStaticPkHashCode`; keep the two orders
     * identical, or instance hashes and criteria hashes will stop matching.
     */
    @Override
    public int getPkHashCode() {
	return new org.apache.commons.lang.builder.HashCodeBuilder().append(
		this.templDomainId).append(this.trouteId).append(
		this.saveSerial).append(this.tbeanId).toHashCode();
    }

    @Override
    public int getPkHashCode(String criteria) {
	// The criteria string is turned into a map and each key field is looked up by its exact field
	// name, so a differently spelled name is not found.
	java.util.Map<String, String> criteriaMap = com.dormelio.pub.tools.Stringtool
		.getCriteriaMapFromString(criteria);
	int templDomainId = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("templDomainId"), 0);
	int trouteId = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("trouteId"), 0);
	int saveSerial = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("saveSerial"), 0);
	int tbeanId = com.dormelio.pub.tools.Numtool.parseInt(criteriaMap
		.get("tbeanId"), 0);

	return getStaticPkHashCode(templDomainId, trouteId, saveSerial, tbeanId);
    }

    public static int getStaticPkHashCode(int templDomainId, int trouteId,
	    int saveSerial, int tbeanId) {
	return new org.apache.commons.lang.builder.HashCodeBuilder().append(
		templDomainId).append(trouteId).append(saveSerial).append(
		tbeanId).toHashCode();
    }

    /* group 中间变量 */

    private Map<String, TRouteBeanVar> tvars = new LinkedHashMap<String, TRouteBeanVar>();

    /**
     * Width is fixed at 120; height is 22 plus 19 for each variable that is both out-enabled and
     * collection-flagged. For example, 3 such variables give 3*19+22 = 79, and an empty map gives
     * 22.
     */
    public Dimension getPreferredSize() {
	int visibleCount = 0;
	for (TRouteBeanVar p : tvars.values()) {
	    if (p.isOutEnable() && p.isCollectionFlag()) {
		visibleCount++;
	    }
	}

	return new Dimension(120, visibleCount * 19 + 22);
    }

    /**
     * The duplicate-key pair is the bean id (`K1`) and the bean name (`K2`).
     */
    @Override
    public Integer getK1() {
	return this.tbeanId;
    }

    @Override
    public String getK2() {
	return this.beanName;
    }

    /** group 中间变量 */

    public Map<String, TRouteBeanVar> getTVars() {
	// Returns the live map rather than a copy, so entries callers add or remove change what
	// `getPreferredSize` counts.
	return tvars;
    }

    /** group 属性定义 */

    static final String[] ppp = new String[] { "beanName", "className",
	    "outVarsList", "helpInfo" };

    @Override
    public String[] getEditableProperties() {
	// Returns the shared static array itself, so changing its contents changes it for every
	// instance.
	return ppp;
    }

    @Override
    public WfPropertyView getPropertyView(String key) {
	// Each key gets a text-field view built with the same arguments; the key is used as both its
	// name and its label.
	WfPropertyView pv = new WfPropertyView(key, 0, key, 's', 's', "", "",
		false, false, 'c', "",
		WfPropertyView.EditStyleDef.TextField.toString(), "", "", false,
		false, "", false);

	// Only `helpInfo` is marked settable; every other key, including the other three editable
	// ones, returns the view unchanged.
	if ("helpInfo".equals(key)) {
	    pv.setSetable(true);
	    return pv;
	}

	return pv;
    }

}
