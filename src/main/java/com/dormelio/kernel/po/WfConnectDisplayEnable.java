/*
 * Records whether one connection is displayed on one page of a saved flow, together with its
 * drawing info, keyed by domain, flow, save serial, connection and page. equals and hashCode use
 * seven fields, while the primary-key hash uses only the five ids. getPkHashCode(String) rebuilds
 * that key hash from a criteria string, so criteria can be matched against stored records.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfConnectDisplayEnable implements I_WfPojo {
    /**
     * Starts at 1, so an instance made with the no-arg constructor belongs to domain 1 until
     * setDomainId runs.
     */
    protected int domainId = 1;
    protected int flowId;
    /**
     * Not set by the full constructor and left out of equals, hashCode, toString and both key
     * hashes, so two records that differ only here compare equal.
     */
    protected int version;
    protected int saveSerial;
    protected int connectionId;
    protected int pageId;
    protected String drawInfo;
    protected boolean displayEnable;

    public WfConnectDisplayEnable() {
    }

    public WfConnectDisplayEnable(
            int domainId,
            int flowId,
            int saveSerial,
            int connectionId,
            int pageId,
            String drawInfo,
            boolean displayEnable) {
        // drawInfo is stored as given here, without the Wftool.getSafeStringOnText pass that
        // setDrawInfo applies.
        this.domainId = domainId;
        this.flowId = flowId;
        this.saveSerial = saveSerial;
        this.connectionId = connectionId;
        this.pageId = pageId;
        this.drawInfo = drawInfo;
        this.displayEnable = displayEnable;
    }


    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public int getFlowId() {
        return flowId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSaveSerial() {
        return saveSerial;
    }

    public void setSaveSerial(int saveSerial) {
        this.saveSerial = saveSerial;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(int connectionId) {
        this.connectionId = connectionId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getDrawInfo() {
        return drawInfo;
    }

    public void setDrawInfo(String drawInfo) {
        this.drawInfo = Wftool.getSafeStringOnText(drawInfo);
    }

    public boolean isDisplayEnable() {
        return displayEnable;
    }

    public void setDisplayEnable(boolean displayEnable) {
        this.displayEnable = displayEnable;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(domainId)
                .append(flowId)
                .append(saveSerial)
                .append(connectionId)
                .append(pageId)
                .append(drawInfo)
                .append(displayEnable)
                .toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WfConnectDisplayEnable)) {
            return false;
        }

        WfConnectDisplayEnable that = (WfConnectDisplayEnable) o;
        return new EqualsBuilder()
                .append(domainId, that.domainId)
                .append(flowId, that.flowId)
                .append(saveSerial, that.saveSerial)
                .append(connectionId, that.connectionId)
                .append(pageId, that.pageId)
                .append(drawInfo, that.drawInfo)
                .append(displayEnable, that.displayEnable)
                .isEquals();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("domainId", getDomainId())
                .append("flowId", getFlowId())
                .append("saveSerial", getSaveSerial())
                .append("connectionId", getConnectionId())
                .append("pageId", getPageId())
                .append("drawInfo", getDrawInfo())
                .append("displayEnable", isDisplayEnable())
                .toString();
    }

    @Override
    public int getPkHashCode() {
        // drawInfo and displayEnable are left out, so toggling display keeps the same key hash;
        // the order must match getStaticPkHashCode.
        return new HashCodeBuilder()
                .append(domainId)
                .append(flowId)
                .append(saveSerial)
                .append(connectionId)
                .append(pageId)
                .toHashCode();
    }

    @Override
    public int getPkHashCode(String criteria) {
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        // Each id missing from the criteria becomes 0, the default passed to Numtool.parseInt; a
        // default-constructed record has domainId 1, so criteria without domainId will not
        // reproduce its hash.
        int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
        int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
        int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
        int connectionId = Numtool.parseInt(criteriaMap.get("connectionId"), 0);
        int pageId = Numtool.parseInt(criteriaMap.get("pageId"), 0);
        return getStaticPkHashCode(domainId, flowId, saveSerial, connectionId, pageId);
    }

    /**
     * For example getStaticPkHashCode(1, 5, 2, 7, 0) equals getPkHashCode() of any record with
     * those five ids, whatever its drawInfo or displayEnable.
     */
    public static int getStaticPkHashCode(int domainId, int flowId, int saveSerial, int connectionId, int pageId) {
        return new HashCodeBuilder()
                .append(domainId)
                .append(flowId)
                .append(saveSerial)
                .append(connectionId)
                .append(pageId)
                .toHashCode();
    }
}
