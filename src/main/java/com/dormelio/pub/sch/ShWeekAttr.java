/*
 * Holds one node's weekly schedule setting: a key of flow, save serial and node within a domain,
 * an enable switch, an attribute string and a last-run start timestamp. equals and hashCode cover
 * the three key ids plus the enable flag and the attribute string. getPkHashCode and its static
 * twin hash only the three ids, so a record's key hash can be rebuilt from an instance, from bare
 * ids or from a criteria string.
 */
package com.dormelio.pub.sch;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ShWeekAttr implements I_WfPojo {

	/**
	 * Not used by equals, hashCode or toString, so two records that differ only in domainId
	 * compare equal.
	 */
	protected int domainId;
	protected int flowId;
	protected int saveSerial;
	protected int nodeId;
	protected boolean weekDateEnable;

	protected String weekDateAttr;
	/**
	 * Runtime state set through setRecentRunWeek_StartPoint; it is also left out of equality,
	 * hashing and toString, so updating it does not move an instance within a hash set.
	 */
	private Timestamp  recentRunWeek_StartPoint;

    public ShWeekAttr() {
    }

	public ShWeekAttr( int domainId, int flowId, int saveSerial, int nodeId ) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
	}

    public ShWeekAttr( int domainId, int flowId, int saveSerial, int nodeId, boolean weekDateEnable, String weekDateAttr) {
		this.domainId = domainId;
        this.flowId = flowId;
        this.saveSerial = saveSerial;
        this.nodeId = nodeId;
        this.weekDateEnable = weekDateEnable;
        this.weekDateAttr = weekDateAttr;
    }
    public int getFlowId() {
        return flowId;
    }
    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }
    public int getSaveSerial() {
        return saveSerial;
    }
    public void setSaveSerial(int saveSerial) {
        this.saveSerial = saveSerial;
    }
    public int getNodeId() {
        return nodeId;
    }
    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }
    public boolean isWeekDateEnable() {
        return weekDateEnable;
    }
    public void setWeekDateEnable(boolean weekDateEnable) {
        this.weekDateEnable = weekDateEnable;
    }
    public String getWeekDateAttr() {
        return weekDateAttr;
    }
	public Timestamp getRecentRunWeek_StartPoint() {
		return recentRunWeek_StartPoint;
	}
	public int getDomainId() {
		return domainId;
	}
	public void setWeekDateAttr(String weekDateAttr) {
		this.weekDateAttr = weekDateAttr;
	}
	public void setRecentRunWeek_StartPoint(Timestamp lastActionTime) {
		this.recentRunWeek_StartPoint = lastActionTime;
	}
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/**
	 * Changing weekDateEnable or weekDateAttr changes this hash, so change them only while the
	 * object is outside hashed collections.
	 */
	public int hashCode() {
        return new HashCodeBuilder()
            .append(flowId)
            .append(saveSerial)
            .append(nodeId)
            .append(weekDateEnable)
            .append(weekDateAttr).toHashCode();
    }

    public boolean equals( Object other ) {
        if ( !(other instanceof ShWeekAttr) )
            return false;

        ShWeekAttr castOther = (ShWeekAttr) other;
        return new EqualsBuilder().append( this.flowId, castOther.flowId ).append( this.saveSerial, castOther.saveSerial )
            .append( this.nodeId, castOther.nodeId )
            .append( this.weekDateEnable, castOther.weekDateEnable )
            .append( this.weekDateAttr, castOther.weekDateAttr )
            .isEquals();
    }

    public String toString() {
        return new ToStringBuilder( this )
    		.append("flowId", getFlowId() )
		.append("saveSerial", getSaveSerial() )
		.append("nodeId", getNodeId() )
		.append("weekDateEnable", isWeekDateEnable() )
		.append("weekDateAttr", getWeekDateAttr() )
        .toString();
    }
	/**
	 * Hashes only the key ids, in the same order as getStaticPkHashCode, so both give the same
	 * value; for flowId 1, saveSerial 2 and nodeId 3 the builder's 17 and 37 give
	 * ((17*37+1)*37+2)*37+3 = 862547.
	 */
	public int getPkHashCode() {
		return new HashCodeBuilder()
			.append(flowId)
			.append(saveSerial)
			.append(nodeId)
			.toHashCode();
	}
	/**
	 * Takes flowId, saveSerial and nodeId from the map Stringtool builds out of criteria, passing
	 * 0 as Numtool's default for each, and hashes them as getStaticPkHashCode does; this
	 * instance's own fields play no part.
	 */
	public int getPkHashCode(String criteria) {
		Map <String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int  flowId = Numtool.parseInt( criteriaMap.get("flowId") ,0 );
		int  saveSerial = Numtool.parseInt( criteriaMap.get("saveSerial") ,0 );
		int  nodeId = Numtool.parseInt( criteriaMap.get("nodeId") ,0 );

		return ShWeekAttr.getStaticPkHashCode( flowId ,saveSerial ,nodeId );
	}
	static public int getStaticPkHashCode(int flowId, int saveSerial, int nodeId ) {
		return new HashCodeBuilder()
			.append(flowId)
			.append(saveSerial)
			.append(nodeId)
			.toHashCode();
	}

}
