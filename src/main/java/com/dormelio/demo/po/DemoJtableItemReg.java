/*
 * Table row record for the JTable demo, keyed by domainId and demoId, with a code, display name,
 * boolean flag, display serial and help text, implementing I_WfPojo. hashCode and equals cover all
 * seven fields; getPkHashCode covers only the two key fields, and its criteria overload parses
 * those two values from a criteria string and hashes them through the same static helper.
 */
package com.dormelio.demo.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DemoJtableItemReg implements I_WfPojo
{

    /**
     * domainId
     */
    protected int domainId;    
    /**
     * 主键
     */
    protected java.lang.String demoId;    
    /**
     * Code and display name are ordinary data; they take no part in the key hash.
     */
    protected java.lang.String demoCode;    
    protected java.lang.String demoTxtName;    
    /**
     * 这个字段是个boolean值
     */
    protected boolean booleanData;    
    /**
     * 设置序号：序号控制字段
     */
    protected int dispSerial;    
    /**
     * 帮助信息
     */
    protected java.lang.String helpInfo;

    public DemoJtableItemReg() {
		super();
	}
    
    /**
     * 联合主键的主键构造器
     * @param domainId
     * @param demoId
     */
    public DemoJtableItemReg(int domainId, String demoId) {
		super();
		this.domainId = domainId;
		this.demoId = demoId;
	}
    
    /** 
     * 含全部字段的构造器
     * @param domainId
     * @param demoId
     * @param demoCode
     * @param demoTxtName
     * @param booleanData
     * @param dispSerial
     * @param helpInfo
     */
    public DemoJtableItemReg(int domainId, String demoId, String demoCode,
			String demoTxtName, boolean booleanData, int dispSerial, String helpInfo) {
		super();
		this.domainId = domainId;
		this.demoId = demoId;
		this.demoCode = demoCode;
		this.demoTxtName = demoTxtName;
		this.booleanData = booleanData;
		this.dispSerial = dispSerial;
		this.helpInfo = helpInfo;
	}
	public int getDomainId() { 
		return domainId;
	}
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
	public String getDemoId() { 
		return demoId;
	}
	public void setDemoId(String demoId) {
		this.demoId = demoId;
	}
	public String getDemoCode() {  
		return demoCode;
	}
	public void setDemoCode(String demoCode) {
		this.demoCode = demoCode;
	}
	public String getDemoTxtName() {
		return demoTxtName;
	}
	public void setDemoTxtName(String demoTxtName) {
		this.demoTxtName = demoTxtName;
	}
	public int getDispSerial() { 
		return dispSerial;
	}
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}
	public String getHelpInfo() { 
		return helpInfo;
	}
	public boolean isBooleanData() {
		return booleanData;
	}
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}
	public void setBooleanData(boolean booleanData) {
		this.booleanData = booleanData;
	}

	@Override
    public int hashCode() {
        // Seven fields in the order equals compares them; the builder folds a boolean in as 0 for
        // true and 1 for false.
        return new HashCodeBuilder()
            .append(this.domainId)
            .append(this.demoId)
            .append(this.demoCode)
            .append(this.demoTxtName)
            .append(this.booleanData)
            .append(this.dispSerial)
            .append(this.helpInfo)
            .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Null and other types give false; all seven fields must match.
        if ( !(other instanceof DemoJtableItemReg)) return false;
        DemoJtableItemReg castOther = (DemoJtableItemReg) other;
        return new EqualsBuilder()
            .append(this.domainId, castOther.domainId)
            .append(this.demoId, castOther.demoId)
            .append(this.demoCode, castOther.demoCode)
            .append(this.demoTxtName, castOther.demoTxtName)
            .append(this.booleanData, castOther.booleanData)
            .append(this.dispSerial, castOther.dispSerial)
            .append(this.helpInfo, castOther.helpInfo)
            .isEquals();
    }

    @Override
    public String toString() {
        // Goes through the getters, including isBooleanData, so subclass overrides show in the
        // output.
        return new ToStringBuilder(this)
            .append("domainId", this.getDomainId())
            .append("demoId", this.getDemoId())
            .append("demoCode", this.getDemoCode())
            .append("demoTxtName", this.getDemoTxtName())
            .append("booleanData", this.isBooleanData())
            .append("dispSerial", this.getDispSerial())
            .append("helpInfo", this.getHelpInfo())
            .toString();
    }

	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder()
				.append(this.domainId)
				.append(this.demoId)
				.toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria) {
		// domainId is read with 0 passed as the default value; a missing demoId entry leaves null,
		// which is hashed like a null key.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
	    String demoId = criteriaMap.get("demoId");
		return getStaticPkHashCode(domainId, demoId);
	}
	
	/**
	 * Matches the instance key hash because both append domainId then demoId to a default builder;
	 * for example domainId 2 with a null demoId gives (17*37+2)*37 = 23347.
	 */
	public static int getStaticPkHashCode(int domainId, String demoId) {
		return new HashCodeBuilder()
				.append(domainId)
				.append(demoId)
				.toHashCode();
	}

}
