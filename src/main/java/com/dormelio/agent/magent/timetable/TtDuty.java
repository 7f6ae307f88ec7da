/*
 * Persistent row describing one duty: display order, name, public-holiday flag, standard minutes
 * per day and a note, keyed by domainId and dutyCode. TimeTableManager reads every row ordered by
 * dispSerial and copies all fields except domainId into DutyData objects. equals and hashCode
 * cover every field, while the key hashes cover only domainId and dutyCode.
 */
package com.dormelio.agent.magent.timetable;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 班次持久化对象
 */
public class TtDuty  implements I_WfPojo {
	
	protected int  domainId;                  
    /**
     * Becomes the DutyData ID and its key in TimeTableManager's map, and is the value
     * TtDetailDutyTime rows are selected by.
     */
    protected String  dutyCode;             
    /**
     * Orders the loading query in TimeTableManager.
     */
    protected int  dispSerial;             
    protected String  dutyName;           
    protected boolean  publicHolidayEnable;
    protected int  standardMinutesPerDay;  
    protected String  note;                
	                          
	/**
	 * Default constructor - creates a new instance with no values set.
	 */
	public TtDuty() {
	}
	
	/**
	 * Constructor - creates a new instance with the primary key values set.
	 */
	public TtDuty(
			int  domainId,
			String  dutyCode
	) {
	    // All other fields keep their defaults: 0, null or false.
	    this.domainId = domainId;
	    this.dutyCode = dutyCode;
	}
	
	/**
	 * Full constructor - creates a new instance with all values set.
	 */
	public TtDuty(
			int  domainId,
			String  dutyCode,
			int  dispSerial,
			String  dutyName,
			boolean  publicHolidayEnable,
			int  standardMinutesPerDay,
			String  note
	) {
	    this.domainId = domainId;
	    this.dutyCode = dutyCode;
	    this.dispSerial = dispSerial;
	    
	    this.dutyName = dutyName;
	    this.publicHolidayEnable = publicHolidayEnable;
	    this.standardMinutesPerDay = standardMinutesPerDay;
	    this.note = note;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getDutyCode() {
		return dutyCode;
	}

	public void setDutyCode(String dutyCode) {
		this.dutyCode = dutyCode;
	}
	
	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}
	
	public String getDutyName() {
		return dutyName;
	}
	
	public void setDutyName(String dutyName) {
		this.dutyName = dutyName;
	}

	public boolean isPublicHolidayEnable() {
		return publicHolidayEnable;
	}
	public void setPublicHolidayEnable(boolean publicHolidayEnable) {
		this.publicHolidayEnable = publicHolidayEnable;
	}
	public int getStandardMinutesPerDay() {
		return standardMinutesPerDay;
	}
	
	public void setStandardMinutesPerDay(int standardMinutesPerDay) {
		this.standardMinutesPerDay = standardMinutesPerDay;
	}
	
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public int hashCode() {
		// Includes every non-key field, matching the fields compared in equals below.
		return new HashCodeBuilder()
			.append(domainId)
			.append(dutyCode)
			.append(dispSerial)
			.append(dutyName)
			.append(publicHolidayEnable)
			.append(standardMinutesPerDay)
			.append(note)
			.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(other instanceof TtDuty)) {
			return false;
		}
		TtDuty castOther = (TtDuty) other;
		return new EqualsBuilder()
			.append(domainId, castOther.domainId)
			.append(dutyCode, castOther.dutyCode)
			.append(dispSerial, castOther.dispSerial)
			.append(dutyName, castOther.dutyName)
			.append(publicHolidayEnable, castOther.publicHolidayEnable)
			.append(standardMinutesPerDay, castOther.standardMinutesPerDay)
			.append(note, castOther.note)
			.isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("dutyCode", getDutyCode())
				.append("dispSerial", getDispSerial())
				.append("dutyName", getDutyName())
				.append("publicHolidayEnable", isPublicHolidayEnable())
				.append("standardMinutesPerDay", getStandardMinutesPerDay())
				.append("note", getNote())
				.toString();
	}

	@Override
	public int getPkHashCode(){
		// Must append the same fields in the same order as getStaticPkHashCode, so an object and
		// its parsed criteria give equal hashes.
		return new HashCodeBuilder()
		.append(domainId)
		.append(dutyCode)
		.toHashCode();
	}
	
	@Override
	public int getPkHashCode(String criteria){
		// A missing domainId is parsed with 0 as the fallback; a missing dutyCode stays null.
		Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String dutyCode = criteriaMap.get("dutyCode");
		return TtDuty.getStaticPkHashCode(domainId,  dutyCode);
	}
	
	public  static int getStaticPkHashCode(int domainId, String dutyCode){
		// Each append computes total*37 + value, and a null append only multiplies; for domainId 1
		// and a null dutyCode this gives 17*37+1 = 630, then 630*37 = 23310.
		return new HashCodeBuilder()
		.append(domainId)
		.append(dutyCode)
		.toHashCode();
	}
	
}
