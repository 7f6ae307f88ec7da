/*
 * Holds one node's yearly schedule setting, keyed like the weekly one by flow, save serial and
 * node within a domain, with a semicolon-separated date string and a last-run start timestamp.
 * setDateInYear keeps the raw string and a parsed list in step, so anything that sets dates should
 * go through it. Equality covers the key ids and the raw string, and the primary-key hashes cover
 * only the ids.
 */
package com.dormelio.pub.sch;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ShYearAttr implements I_WfPojo {

	protected int domainId;
	protected int flowId;
	protected int saveSerial;
	protected int nodeId;
	protected String dateInYear;
	private Timestamp  recentRunYear_StartPoint;

    public ShYearAttr() {
    }

	public ShYearAttr( int domainId, int flowId, int saveSerial, int nodeId ) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
	}

    public ShYearAttr( int domainId, int flowId, int saveSerial, int nodeId, String dateInYear) {
		this.domainId = domainId;
        this.flowId = flowId;
        this.saveSerial = saveSerial;
        this.nodeId = nodeId;
        // Goes through the setter so dateInYearList is filled; the list field, though declared
        // further down, is initialized before this constructor body runs.
        setDateInYear(dateInYear);
    }
    public int getFlowId() {
        return flowId;
    }
    public void setFlowId( int flowId ) {
        this.flowId = flowId;
    }
    public int getSaveSerial() {
        return saveSerial;
    }
    public void setSaveSerial( int saveSerial ) {
        this.saveSerial = saveSerial;
    }
    public int getNodeId() {
        return nodeId;
    }
    public void setNodeId( int nodeId ) {
        this.nodeId = nodeId;
    }



    public String getDateInYear() {
		return dateInYear;
	}

	public Timestamp getRecentRunYear_StartPoint() {
		return recentRunYear_StartPoint;
	}
	public int getDomainId() {
		return domainId;
	}

	/**
	 * Clears the list first, so a repeated call replaces the entries instead of adding to them,
	 * and null leaves the list empty. Pieces are kept untrimmed and only blank ones are dropped:
	 * "a; ;b" gives "a" and "b", while "a; b" gives "a" and " b".
	 */
	public void setDateInYear(String dateInYear) {
		this.dateInYear = dateInYear;
		dateInYearList.clear();
		if (dateInYear == null) return;
		String[] ss=dateInYear.split(";"); 
		for(String s:ss) {
			if( s.trim().length()==0) {
				continue;
			}
			dateInYearList.add( s );
		}
	}
	public void setRecentRunYear_StartPoint(Timestamp lastActionTime) {
		this.recentRunYear_StartPoint = lastActionTime;
	}
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public int hashCode() {
        return new HashCodeBuilder()
            .append(flowId)
            .append(saveSerial)
            .append(nodeId)
		    .append(dateInYear)
		    .toHashCode();
    }

    public boolean equals( Object other ) {
        if ( !(other instanceof ShYearAttr) )
            return false;
        
        ShYearAttr castOther = (ShYearAttr) other;
        return new EqualsBuilder().append( this.flowId, castOther.flowId ).append( this.saveSerial, castOther.saveSerial )
            .append( this.nodeId, castOther.nodeId )
            .append( this.dateInYear, castOther.dateInYear )
            .isEquals();
    }
    
    public String toString() {
        return new ToStringBuilder( this )
    		.append("flowId", getFlowId() )
		.append("saveSerial", getSaveSerial() )
		.append("nodeId", getNodeId() )
		.append("dateInYear", getDateInYear() )
        .toString();
    }
	/**
	 * Returns the same value as getStaticPkHashCode for the same ids; dateInYear and domainId take
	 * no part.
	 */
	public int getPkHashCode() {
		return new HashCodeBuilder()
			.append(flowId)
			.append(saveSerial)
			.append(nodeId)
			.toHashCode();
	}
	/**
	 * Ids come from the criteria string, with 0 passed as Numtool's default, so criteria naming
	 * the same ids give the same value as getPkHashCode on a stored record.
	 */
	public int getPkHashCode(String criteria) {
		Map <String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int  flowId = Numtool.parseInt( criteriaMap.get("flowId") ,0 );
		int  saveSerial = Numtool.parseInt( criteriaMap.get("saveSerial") ,0 );
		int  nodeId = Numtool.parseInt( criteriaMap.get("nodeId") ,0 );
		
		return ShYearAttr.getStaticPkHashCode( flowId ,saveSerial ,nodeId );
	}
	static public int getStaticPkHashCode( int flowId ,int saveSerial ,int nodeId ) {
		return new HashCodeBuilder() 
	        .append(flowId)
	        .append(saveSerial)
			.append(nodeId)
			.toHashCode();
	}
	/**
	 * Final and handed out as-is by getDateInYearList, so callers share the live list; edits to it
	 * do not change the dateInYear string that equals compares.
	 */
	private final List<String>  dateInYearList =new ArrayList<String>();
	public List<String> getDateInYearList() {
		return dateInYearList;
	}

}
