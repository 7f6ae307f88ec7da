/*
 * Value object for a code entry (code, display text, display serial) implementing I_WfPojo. Two
 * notions of identity coexist: hashCode and equals cover all three fields, while getPkHashCode
 * uses only demoCode as the key. The criteria overload parses a criteria string through Stringtool
 * and hashes its demoCode value with the same static helper, so it matches an instance holding
 * that code.
 */
package com.dormelio.demo.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DemoCode_P implements I_WfPojo {
	/**
	 * hashcode 计算字段
	 * key
	 */
    protected java.lang.String demoCode;    
    protected java.lang.String demoTextOnCode;    
    protected int dispSerial;    

    public DemoCode_P() {
		super();
	}
    
    /**
     * 主键构造器
     * @param demoCode
     */
    public DemoCode_P(String demoCode) {
		super();
		this.demoCode = demoCode;
	}
    
    /**
     * 含全部字段的构造器
     * @param demoCode
     * @param demoTextOnCode
     * @param dispSerial
     */
    public DemoCode_P(String demoCode, String demoTextOnCode, int dispSerial) {
		super();
		this.demoCode = demoCode;
		this.demoTextOnCode = demoTextOnCode;
		this.dispSerial = dispSerial;
	}
	public String getDemoCode() { 
		return demoCode;
	}
	public void setDemoCode(String demoCode) {
		this.demoCode = demoCode;
	}
	public String getDemoTextOnCode() { 
		return demoTextOnCode;
	}
	public void setDemoTextOnCode(String demoTextOnCode) {
		this.demoTextOnCode = demoTextOnCode;
	}
	public int getDispSerial() { 
		return dispSerial;
	}
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	@Override
    public int hashCode() {
        // Fields are appended in the same order equals compares them, keeping equal objects'
        // hashes equal.
        return new HashCodeBuilder()
            .append(this.demoCode)
            .append(this.demoTextOnCode)
            .append(this.dispSerial)
            .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Only DemoCode instances, or subclasses of it, can compare equal; any other object, a
        // bare DemoCode_P or null included, gives false.
        if ( !(other instanceof DemoCode)) return false;
        DemoCode castOther = (DemoCode) other;
        return new EqualsBuilder()
            .append(this.demoCode, castOther.demoCode)
            .append(this.demoTextOnCode, castOther.demoTextOnCode)
            .append(this.dispSerial, castOther.dispSerial)
            .isEquals();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("demoCode", this.getDemoCode())
            .append("demoTextOnCode", this.getDemoTextOnCode())
            .append("dispSerial", this.getDispSerial())
            .toString();
    }
	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder()
				.append(this.demoCode)
				.toHashCode();
	}
	@Override
	public int getPkHashCode(String criteria) {
		// A criteria map without a demoCode entry yields null here, which is then hashed like a
		// null key.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
	    String demoCode = criteriaMap.get("demoCode");
		return getStaticPkHashCode(demoCode);
	}
	/**
	 * Both key hashes use a default HashCodeBuilder with one appended value, so this returns the
	 * same number as getPkHashCode for an instance with the same demoCode.
	 */
	public static int getStaticPkHashCode(String demoCode) {
		return new HashCodeBuilder()
				.append(demoCode)
				.toHashCode();
	}

}
