/*
 * Data holder for a schedule period: a code, a name and a display order. Equality and hashCode use
 * all three fields. The primary-key hash uses the code alone, and the static form lets a caller
 * compute that hash from a criteria string without an instance.
 */
package com.dormelio.agent.timer.log.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfLogSchPeriod implements I_WfPojo{
	
	/**
	 * Key field; it is the only input to the pk hash methods.
	 */
	protected String periodCode;
	protected String periodName;
	protected int dispSerial;

	public WfLogSchPeriod() {
	}
	public WfLogSchPeriod(String periodCode) {
		this.periodCode = periodCode;
	}
	public WfLogSchPeriod(String periodCode, String periodName, int dispSerial) {
		this.periodCode = periodCode;
		this.periodName = periodName;
		this.dispSerial = dispSerial;
	}

	
	public String getPeriodCode() {
		return periodCode;
	}

	public void setPeriodCode(String periodCode) {
		this.periodCode = periodCode;
	}
	public String getPeriodName() {
		return periodName;
	}

	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}
	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	/**
	 * Built from the same three fields as equals, so equal periods always get equal hashes.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
		.append(periodCode)
		.append(periodName)
		.append(dispSerial)
		.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// instanceof also admits subclasses and returns false for null.
		if(!(other instanceof WfLogSchPeriod)){
			return false;
		}
		WfLogSchPeriod castOther = (WfLogSchPeriod) other;
		return new EqualsBuilder()
		.append(periodCode, castOther.periodCode)
		.append(periodName, castOther.periodName)
		.append(dispSerial, castOther.dispSerial)
		.isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("periodCode", getPeriodCode())
		.append("periodName", getPeriodName())
		.append("dispSerial", getDispSerial())
		.toString();
	}
	
	/**
	 * Two periods that differ only in name or display order share this value.
	 */
	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder()
		.append(periodCode)
		.toHashCode();
	}
	@Override
	public int getPkHashCode(String criteria) {
		// Stringtool parses the criteria into a map; a missing periodCode key gives null, which
		// HashCodeBuilder still hashes to a fixed value.
		Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		String periodCode = criteriaMap.get("periodCode");
		return getStaticPkHashCode(periodCode);
	}
	/**
	 * Uses the same default HashCodeBuilder as getPkHashCode(), so a code gives one hash whether
	 * it is taken from an instance or from criteria.
	 */
	public static int getStaticPkHashCode(String periodCode){
		return new HashCodeBuilder()
		.append(periodCode)
		.toHashCode();
	}
}
