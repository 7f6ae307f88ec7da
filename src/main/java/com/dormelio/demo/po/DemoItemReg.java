/*
 * Registration record keyed by the pair domainId and demoId, carrying a display name, path and
 * help text, implementing I_WfPojo. hashCode and equals cover all five fields, while getPkHashCode
 * covers only the two key fields. The criteria overload parses both key values out of a criteria
 * string and feeds them to the shared static helper, so it agrees with the instance key hash.
 */
package com.dormelio.demo.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DemoItemReg implements I_WfPojo
{

    /**
     * 主键
     * domainId
     * key
     */
    protected int domainId;    
    /**
     * 主键
     * key
     */
    protected java.lang.String demoId;    
    /** 
     * 题注名称
     */
    protected java.lang.String demoTxtName;    
    /**
     * Plain data fields; they take no part in the key hash.
     */
    protected java.lang.String path;    
    protected java.lang.String helpInfo;

    public DemoItemReg() {
		super();
	}
    
    /**
     * 联合主键的主键构造器
     * @param domainId
     * @param demoId
     */
    public DemoItemReg(int domainId, String demoId) {
		super();
		this.domainId = domainId;
		this.demoId = demoId;
	}
    
    /** 
     * 含全部字段的构造器
     * @param domainId
     * @param demoId
     * @param demoTxtName
     * @param path
     * @param helpInfo
     */
    public DemoItemReg(int domainId, String demoId, String demoTxtName,
			String path, String helpInfo) {
		super();
		this.domainId = domainId;
		this.demoId = demoId;
		this.demoTxtName = demoTxtName;
		this.path = path;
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
	public String getDemoTxtName() { 
		return demoTxtName;
	}
	public void setDemoTxtName(String demoTxtName) {
		this.demoTxtName = demoTxtName;
	}
	public String getPath() { 
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getHelpInfo() { 
		return helpInfo;
	}
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	@Override
    public int hashCode() {
        // All five fields in the order equals compares them.
        return new HashCodeBuilder()
            .append(this.domainId)
            .append(this.demoId)
            .append(this.demoTxtName)
            .append(this.path)
            .append(this.helpInfo)
            .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Null and other types give false; subclasses can compare equal.
        if ( !(other instanceof DemoItemReg)) return false;
        DemoItemReg castOther = (DemoItemReg) other;
        return new EqualsBuilder()
            .append(this.domainId, castOther.domainId)
            .append(this.demoId, castOther.demoId)
            .append(this.demoTxtName, castOther.demoTxtName)
            .append(this.path, castOther.path)
            .append(this.helpInfo, castOther.helpInfo)
            .isEquals();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("domainId", this.getDomainId())
            .append("demoId", this.getDemoId())
            .append("demoTxtName", this.getDemoTxtName())
            .append("path", this.getPath())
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
		// domainId is read with 0 passed as the default value, and demoId is null when the
		// criteria have no such entry.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
	    String demoId = criteriaMap.get("demoId");
		return getStaticPkHashCode(domainId, demoId);
	}
	
	/**
	 * Append order matters: the builder computes total*37 plus each value from a start of 17, so
	 * domainId 1 with a null demoId gives (17*37+1)*37 = 23310, and swapping the order would give
	 * a different number.
	 */
	public static int getStaticPkHashCode(int domainId, String demoId) {
		return new HashCodeBuilder()
				.append(domainId)
				.append(demoId)
				.toHashCode();
	}

}
