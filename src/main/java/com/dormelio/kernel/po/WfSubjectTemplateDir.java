package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;

import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * O/R mapping object for subject template directories.
 */
public  class WfSubjectTemplateDir  implements I_WfPojo {

	private static final long serialVersionUID = 20090527L;
	
	/**
	 * Only the no-argument constructor keeps this default of 1; every other constructor overwrites
	 * it.
	 */
	protected int domainId = 1;

	protected String xpath;

	protected String parentXpath;

	protected int dispSerial;

	protected String tempIconPath;

	protected Timestamp modiTime;

	protected String note;

	/**
	 * Default constructor 
	 */
	public WfSubjectTemplateDir() {
	}

	public WfSubjectTemplateDir(int domainId, String xpath) {

		this.domainId = domainId;
		this.xpath = xpath;
	}


	/**
	 * Constructor for required fields
	 */
	public WfSubjectTemplateDir(int domainId, String xpath, String parentXpath, int dispSerial, String tempIconPath, Timestamp modiTime, String note) {

		this.domainId = domainId;
		this.xpath = xpath;
		this.parentXpath = parentXpath;
		this.dispSerial = dispSerial;
		this.tempIconPath = tempIconPath;
		this.modiTime = modiTime;
		this.note = note;
	}

	/**
	 * Return the '索引键值:所属域id' value.
	 */
	public  int getDomainId()  {
		return domainId;
	}
	
	/**
	 * Set the '索引键值:所属域id' value.
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/**
	 * Return the '索引键值:主体模版路径名' value.
	 */
	public  String getXpath()  {
		return xpath;
	}
	
	/**
	 * Set the '索引键值:主体模版路径名' value.
	 */
	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	/**
	 * Return the '父节点xpath地址' value.
	 */
	public  String getParentXpath()  {
		return parentXpath;
	}
	
	/**
	 * Set the '父节点xpath地址' value.
	 */
	public void setParentXpath(String parentXpath) {
		this.parentXpath = parentXpath;
	}

	/**
	 * Return the '显示序号' value.
	 */
	public  int getDispSerial()  {
		return dispSerial;
	}
	
	/**
	 * Set the '显示序号' value.
	 */
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	/**
	 * Return the '模板分类图标路径' value.
	 */
	public  String getTempIconPath()  {
		return tempIconPath;
	}
	
	/**
	 * Set the '模板分类图标路径' value.
	 */
	public void setTempIconPath(String tempIconPath) {
		this.tempIconPath = tempIconPath;
	}

	/**
	 * Return the '最后修改时间' value.
	 */
	public  Timestamp getModiTime()  {
		return modiTime;
	}
	
	/**
	 * Set the '最后修改时间' value.
	 */
	public void setModiTime(Timestamp modiTime) {
		this.modiTime = modiTime;
	}

	/**
	 * Return the '描述' value.
	 */
	public  String getNote()  {
		return note;
	}
	
	/**
	 * Set the '描述' value.
	 */
	public void setNote(String note) {
		this.note = note;
	}




    /**
	 * Return the hashCode
	 */
    public int hashCode() {
        // Includes modiTime and note, so any edit changes the hash. Objects held in hashed
        // collections must not be modified while stored there.
        return new HashCodeBuilder()

    .append(domainId)
    .append(xpath)
    .append(parentXpath)
    .append(dispSerial)
    .append(tempIconPath)
    .append(modiTime)
        .append(note)
        .toHashCode();
    }

    /**
	 * Test equality with other object for equaity. Compare the business key field for equaity
	 */
    public boolean equals(Object other) {
        // equals(null) returns false because null fails the instanceof test.
        if ( !(other instanceof WfSubjectTemplateDir)) return false;
        WfSubjectTemplateDir castOther = (WfSubjectTemplateDir) other;
		return new EqualsBuilder()
    .append(domainId, castOther.domainId)
    .append(xpath, castOther.xpath)
    .append(parentXpath, castOther.parentXpath)
    .append(dispSerial, castOther.dispSerial)
    .append(tempIconPath, castOther.tempIconPath)
    .append(modiTime, castOther.modiTime)
            .append(note, castOther.note)
            .isEquals();
    }

    /**
	 * Return toString of all the fields
	 */
	public String toString() {
	        return new ToStringBuilder(this)
    .append("domainId", getDomainId())
    .append("xPath", getXpath())
    .append("parentXpath", getParentXpath())
    .append("dispSerial", getDispSerial())
    .append("tempIconPath", getTempIconPath())
    .append("modiTime", getModiTime())
            .append("note", getNote())
            .toString();
    }
    
	@Override
	public int getPkHashCode() {
        // The key hash uses domainId and xpath only, so it stays stable across edits to the other
        // fields.
        return new HashCodeBuilder()
        .append(domainId)
        .append(xpath)
        .toHashCode();
	}

	/**
	 * Must append in the same order as getPkHashCode() so that a lookup by key matches the stored
	 * object.
	 */
	public static int getPkHashCode(int domainId, String xPath) {
        return new HashCodeBuilder()
        .append(domainId)
        .append(xPath)
        .toHashCode();
	}
        
    @Override
	public int getPkHashCode(String criteria) {
		return 0;
	} 
    

}
