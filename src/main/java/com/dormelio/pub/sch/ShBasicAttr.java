/*
 * Mutable record of interval and postpone settings for one node: an interval count and unit
 * string, plus a postpone flag, count and unit. It is keyed by flow id, save serial and node id,
 * with a domain id alongside. equals and hashCode use every field except domainId, while the pk
 * hash methods use only the three key fields. The static RecurMode enum, its text map and
 * getRecurMode turn the stored unit string into an enum constant, falling back to unknown.
 * getBusinessDesc and isTimePointInDayNecessary both build on that lookup.
 */
package com.dormelio.pub.sch;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ShBasicAttr implements I_WfPojo {

	/**
	 * Left out of equals, hashCode, toString and every pk hash.
	 */
	protected int domainId;

	protected int flowId;
    protected int saveSerial;
    protected int nodeId;
    /**
     * Read through getRecurMode, which accepts only the exact names of RecurMode constants such as
     * "day"; any other text is treated as unknown.
     */
    protected String intervalTimeUnit;
    protected int intervalNumber;
    protected boolean postponeEnable;
    protected int postponeNumber;
    protected String postponeUnit;
    
    public ShBasicAttr() {
    }
    
    /**
     * Sets only the key fields; the interval and postpone fields keep Java defaults (null strings,
     * 0, false).
     */
    public ShBasicAttr(int domainId, int flowId, int saveSerial, int nodeId){
    	this.domainId = domainId;
    	this.flowId = flowId;
    	this.saveSerial = saveSerial;
    	this.nodeId = nodeId;
    }
    
    public ShBasicAttr( int domainId, int flowId,
			int saveSerial, int nodeId, String intervalTimeUnit,
			int intervalNumber, boolean postponeEnable, int postponeNumber, 
			String postponeUnit) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.intervalTimeUnit = intervalTimeUnit;
		this.intervalNumber = intervalNumber;
		this.postponeEnable = postponeEnable;
		this.postponeNumber = postponeNumber;
		this.postponeUnit = postponeUnit;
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

	public String getIntervalTimeUnit() {
		return intervalTimeUnit;
	}

	public void setIntervalTimeUnit(String intervalTimeUnit) {
		this.intervalTimeUnit = intervalTimeUnit;
	}

	public int getIntervalNumber() {
		return intervalNumber;
	}

	public void setIntervalNumber(int intervalNumber) {
		this.intervalNumber = intervalNumber;
	}

	public boolean isPostponeEnable() {
		return postponeEnable;
	}

	public void setPostponeEnable(boolean postponeEnable) {
		this.postponeEnable = postponeEnable;
	}

	public int getPostponeNumber() {
		return postponeNumber;
	}

	public void setPostponeNumber(int postponeNumber) {
		this.postponeNumber = postponeNumber;
	}

	public String getPostponeUnit() {
		return postponeUnit;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setPostponeUnit(String postponeUnit) {
		this.postponeUnit = postponeUnit;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

    /**
     * Covers every field except domainId, matching equals, so it differs from getPkHashCode()
     * whenever interval or postpone settings are part of the state.
     */
    public int hashCode() {
    	return new HashCodeBuilder()
    	.append(flowId)
    	.append(saveSerial)
    	.append(nodeId)
    	.append(intervalTimeUnit)
    	.append(intervalNumber)
    	.append(postponeEnable)
    	.append(postponeNumber)
    	.append(postponeUnit)
    	.toHashCode();
    }
    
    public boolean equals(Object other) {
		// instanceof rejects null and accepts subclasses of ShBasicAttr.
		if ( !(other instanceof ShBasicAttr) ) {
			return false;
		}
		ShBasicAttr castOther = (ShBasicAttr) other;
		return new EqualsBuilder()
			.append(flowId, castOther.flowId)
			.append(saveSerial, castOther.saveSerial)
			.append(nodeId, castOther.nodeId)
			.append(intervalTimeUnit, castOther.intervalTimeUnit)
			.append(intervalNumber, castOther.intervalNumber)
			.append(postponeEnable, castOther.postponeEnable)
			.append(postponeNumber, castOther.postponeNumber)
			.append(postponeUnit, castOther.postponeUnit)
			.isEquals();
    }

    public String toString() {
    	return new ToStringBuilder(this)
	    	.append("flowId", getFlowId())
	    	.append("saveSerial", getSaveSerial())
	    	.append("nodeId", getNodeId())
	    	.append("intervalTimeUnit", getIntervalTimeUnit())
	    	.append("intervalNumber", getIntervalNumber())
	    	.append("postponeEnable", isPostponeEnable())
	    	.append("postponeNumber", getPostponeNumber())
	    	.append("postponeUnit", getPostponeUnit())
	    	.toString();
    }

	/**
	 * Uses only the three key fields, so two attrs with the same key but different intervals share
	 * this hash while not being equal.
	 */
	public int getPkHashCode() {
		return new HashCodeBuilder()
    	.append(flowId)
    	.append(saveSerial)
    	.append(nodeId)
    	.toHashCode();
	}
	
	/**
	 * Reads flowId, saveSerial and nodeId from the criteria map, each with 0 passed as the parse
	 * default, and hashes them exactly as getStaticPkHashCode does; flowId 5, saveSerial 2, nodeId
	 * 7 match getPkHashCode() of an instance holding those values.
	 */
	public int getPkHashCode(String pkCriteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(pkCriteria);
		
		int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
		int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
		int nodeId = Numtool.parseInt(criteriaMap.get("nodeId"), 0);
		
    	return getStaticPkHashCode(flowId, saveSerial, nodeId);
	}
	
	/**
	 * Static so a key hash can be computed from raw values without an instance.
	 */
	public static int getStaticPkHashCode(int flowId, int saveSerial, int nodeId){
		return new HashCodeBuilder()
    	.append(flowId)
    	.append(saveSerial)
    	.append(nodeId)
    	.toHashCode();
	}
    //************************************ About Recurrent Manager ********************************************************
	
	public static final Log log = LogFactory.getLog();

	/**
	 * Constant names double as the accepted values of intervalTimeUnit; valueOf is case-sensitive,
	 * so "Day" or "days" end up as unknown.
	 */
	public static enum RecurMode{
		min, hour, day, week, mon, year,
		unknown
	};

	/**
	 * Holds one display text for each of the seven RecurMode constants, unknown included.
	 * LinkedHashMap keeps insertion order, so iteration runs from min to year, then unknown.
	 */
	public static final LinkedHashMap<RecurMode, String> recurModeTexts= new LinkedHashMap<RecurMode, String>();
	static {
		recurModeTexts.put(RecurMode.min, "分钟");
		recurModeTexts.put(RecurMode.hour, "小时");
		recurModeTexts.put(RecurMode.day, "天");
		recurModeTexts.put(RecurMode.week, "周");
		recurModeTexts.put(RecurMode.mon, "月");
		recurModeTexts.put(RecurMode.year, "年");
		recurModeTexts.put(RecurMode.unknown, "(未知时间单位)");
	}
	
	/**
	 * Never throws for a bad name: input that Stringtool.isStringEmpty reports as empty, and any
	 * name that valueOf rejects, are logged and mapped to unknown. For example "week" gives week,
	 * while "weeks" raises IllegalArgumentException inside and returns unknown.
	 */
	public static RecurMode getRecurMode(String enumStringValue) {
		try {
			if (Stringtool.isStringEmpty(enumStringValue, false)) {
				log.error("null on %s.valueOf : %s. Forced to : %s", RecurMode.class.getSimpleName(),
						enumStringValue, RecurMode.unknown);
				return RecurMode.unknown;
			}
			// Exact, case-sensitive match against the constant names.
			return RecurMode.valueOf(enumStringValue);
		} catch (IllegalArgumentException e) {
			log.error(
					"IllegalArgumentException on %s.value Of : %s. Forced to : %s \nerror message: %s", RecurMode.class.getSimpleName(),
					enumStringValue, RecurMode.unknown, e.getMessage());
			return RecurMode.unknown;
		}
	}
	
	/**
	 * Builds a one-line text from intervalNumber and the unit's display text; for example
	 * intervalNumber 3 with intervalTimeUnit "day" gives "    每 3天 重复一次" followed by a newline.
	 */
	public String getBusinessDesc() {
		StringBuffer sb = new StringBuffer();

		//时间单位
		String timeUnitText = recurModeTexts.get( getRecurMode());
		sb.append("    每 ").append(intervalNumber).append(timeUnitText).append(" 重复一次\n");
		
		return sb.toString();
	}
	
	/**
	 * Parses intervalTimeUnit again on each call, so a change made through setIntervalTimeUnit
	 * shows at once.
	 */
	public RecurMode getRecurMode(){
		return getRecurMode(this.intervalTimeUnit);
	}

	/**
	 * True for day, week, mon and year; min, hour and unknown give false. For example
	 * intervalTimeUnit "hour" gives false and "mon" gives true.
	 */
	public boolean isTimePointInDayNecessary() {
		switch ( getRecurMode() ) {
		case day:
		case week:
		case mon:
		case year:
			return true;
		default:
			return false;
		}
	}
}
