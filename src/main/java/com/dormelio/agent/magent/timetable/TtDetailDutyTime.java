/*
 * Persistent row for one time segment of a duty; TimeTableManager queries these by dutyCode,
 * ordered by startTime. domainId, dutyCode, year, timeSegSerial and startTime are the key fields
 * set by the key constructor and hashed by the key-hash methods, while endTime and
 * totalDutyMinutes are payload. equals and hashCode compare all seven fields, so two rows with the
 * same key but different payload are unequal. The key hashes let a criteria string be matched
 * against an object's key.
 */
package com.dormelio.agent.magent.timetable;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 班次明细时间段持久化对象
 */
public class TtDetailDutyTime  implements I_WfPojo {
	
	protected int  domainId;
	protected String  dutyCode;
    protected int  year;
    protected int  timeSegSerial;
    protected Timestamp  startTime;
    protected Timestamp  endTime;
    /**
     * Copied into DutyData, where it is counted whole whenever a queried range covers the entire
     * segment.
     */
    protected int  totalDutyMinutes;
    
    /**
     * Default constructor - creates a new instance with no values set.
     */
    public TtDetailDutyTime() {
    }
    
    /**
     * Constructor - creates a new instance with the primary key values set.
     */
    public TtDetailDutyTime(
    		int  domainId,
    		String  dutyCode,
    		int  year,
    		int  timeSegSerial,
    		Timestamp  startTime
    ) {
        this.domainId = domainId;
        this.dutyCode = dutyCode;
        this.year = year;
        this.timeSegSerial = timeSegSerial;
        // endTime and totalDutyMinutes keep their defaults here: null and 0.
        this.startTime = startTime;
    }
    /**
     * Full constructor - creates a new instance with all values set.
     */
    public TtDetailDutyTime(
    		int  domainId,
    		String  dutyCode,
    		int  year,
    		int  timeSegSerial,
    		Timestamp  startTime,
    		Timestamp  endTime,
    		int  totalDutyMinutes
    ) {
        this.domainId = domainId;
        this.dutyCode = dutyCode;
        this.year = year;
        this.timeSegSerial = timeSegSerial;
        this.startTime = startTime;
        
        this.endTime = endTime;
        this.totalDutyMinutes = totalDutyMinutes;
    }
    

	public int getDomainId() {
		return this.domainId;
	}
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
	public String getDutyCode() {
		return this.dutyCode;
	}
	public void setDutyCode(String dutyCode) {
		this.dutyCode = dutyCode;
	}
	public int getYear() {
		return this.year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getTimeSegSerial() {
		return this.timeSegSerial ;
	}
	public void setTimeSegSerial(int timeSegSerial) {
		this.timeSegSerial = timeSegSerial;
	}
	public Timestamp getStartTime() {
		return this.startTime;
	}
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}
	public Timestamp getEndTime() {
		return this.endTime;
	}
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}
	public int getTotalDutyMinutes() {
		return this.totalDutyMinutes;
	}
	public void setTotalDutyMinutes(int totalDutyMinutes) {
		this.totalDutyMinutes = totalDutyMinutes;
	}


	@Override
	public int hashCode() {
		// Covers the payload fields too, matching the fields compared in equals below.
		return new HashCodeBuilder()
			.append(domainId)
			.append(dutyCode)
			.append(year)
			.append(timeSegSerial)
			.append(startTime)
			.append(endTime)
			.append(totalDutyMinutes)
			.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(other instanceof TtDetailDutyTime)) {
			return false;
		}
		TtDetailDutyTime castOther = (TtDetailDutyTime) other;
		return new EqualsBuilder()
			.append(domainId, castOther.domainId)
			.append(dutyCode, castOther.dutyCode)
			.append(year, castOther.year)
			.append(timeSegSerial, castOther.timeSegSerial)
			.append(startTime, castOther.startTime)
			.append(endTime, castOther.endTime)
			.append(totalDutyMinutes, castOther.totalDutyMinutes)
			.isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("dutyCode", getDutyCode())
				.append("year", getYear())
				.append("timeSegSerial", getTimeSegSerial())
				.append("startTime", getStartTime())
				.append("endTime", getEndTime())
				.append("totalDutyMinutes", getTotalDutyMinutes())
				.toString();
	}

	@Override
	public int getPkHashCode(){
		// Uses the same fields in the same order as getStaticPkHashCode, so both agree for the
		// same key; changing the order in only one breaks matching against criteria hashes.
		return new HashCodeBuilder()
		.append(domainId)
		.append(dutyCode)
		.append(year)
		.append(timeSegSerial)
		.append(startTime)
		.toHashCode();
	}
	
	@Override
	public int getPkHashCode(String criteria){
		// The criteria map is keyed by field name. Numeric values are parsed with 0 as the
		// fallback, and an absent dutyCode stays null.
		Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String dutyCode = criteriaMap.get("dutyCode");
		int year = Numtool.parseInt(criteriaMap.get("year"), 0);
		int timeSegSerial = Numtool.parseInt(criteriaMap.get("timeSegSerial"), 0);
		Timestamp startTime = Timetool.getTimestamp(criteriaMap.get("startTime"));
		return TtDetailDutyTime.getStaticPkHashCode(
				domainId,  
				dutyCode,  
				year,
				timeSegSerial,
				startTime);
	}
	
	public  static int getStaticPkHashCode(
			int domainId, 
			String dutyCode, 
			int year, 
			int timeSegSerial,
			Timestamp startTime){
		// HashCodeBuilder's default seed 17 and multiplier 37 make the result depend on append
		// order as well as on the values.
		return new HashCodeBuilder()
		.append(domainId)
		.append(dutyCode)
		.append(year)
		.append(timeSegSerial)
		.append(startTime)
		.toHashCode();
	}
	
}
