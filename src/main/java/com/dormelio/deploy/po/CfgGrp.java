/*
 * Holds one configuration group row, a named set of settings identified by domain and group id;
 * CfgManager finds it by cfgGrpName to get the active group's id. equals and hashCode span all six
 * fields, while getPkHashCode and getStaticPkHashCode hash only domainId and cfgGrpId in that
 * order, so objects and criteria strings with the same ids hash alike.
 */
package com.dormelio.deploy.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 配置方案组信息表 
 */

public class CfgGrp implements I_WfPojo{

	// Fields

	/**
	 * 域ID
	 */	
	protected int domainId;

	/**
	 * 配置组ID
	 */	
	protected int cfgGrpId;

	/**
	 * 配置方案组名
	 */	
	protected String cfgGrpName;

	/**
	 * 创建时间
	 */	
	protected Timestamp createTime;

	/**
	 * 创建人
	 */	
	protected String creatorId;

	/**
	 * 备注
	 */	
	protected String note;

	// Constructors

	/** default constructor */
	public CfgGrp() {
	}

	/** minimal constructor */
	public CfgGrp(int domainId, int cfgGrpId) {
		// Only the key is set; name, time, creator and note stay null.
		this.domainId = domainId;
		this.cfgGrpId = cfgGrpId;
	}
	
	/** full constructor */
	public CfgGrp(int domainId, int cfgGrpId, String cfgGrpName, Timestamp createTime, String creatorId, String note) {
		// CfgManager matches rows on cfgGrpName with an equality query, so a group saved with a
		// null name can never be selected that way.
		this.domainId = domainId;
		this.cfgGrpId = cfgGrpId;
		this.cfgGrpName = cfgGrpName;
		this.createTime = createTime;
		this.creatorId = creatorId;
		this.note = note;
	}

	// Property accessors

	/** 域ID */
	public int getDomainId() {
		return this.domainId;
	}
	
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
	
	/** 配置组ID */
	public int getCfgGrpId() {
		return this.cfgGrpId;
	}
	
	public void setCfgGrpId(int cfgGrpId) {
		this.cfgGrpId = cfgGrpId;
	}

	/** 配置方案组名 */
	public String getCfgGrpName() {
		return this.cfgGrpName;
	}
	
	public void setCfgGrpName(String cfgGrpName) {
		this.cfgGrpName = cfgGrpName;
	}

	/** 创建时间 */
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	/** 创建人 */
	public String getCreatorId() {
		return this.creatorId;
	}
	
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/** 备注 */
	public String getNote() {
		return this.note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	@Override
	public int hashCode() {
		// Every field counts, matching equals, so renaming a group changes its hash; use
		// getPkHashCode for identity by key.
		return new HashCodeBuilder()
		.append(domainId)
		.append(cfgGrpId)
		.append(cfgGrpName)
		.append(createTime)
		.append(creatorId)
		.append(note)
		.toHashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		// Rejects null and other types before the cast.
		if (!(other instanceof CfgGrp))
			return false;
		CfgGrp castOther = (CfgGrp) other;
		// createTime compares through Timestamp.equals, which includes nanoseconds.
		return new EqualsBuilder().append(domainId, castOther.domainId)
		.append(cfgGrpId, castOther.cfgGrpId)
		.append(cfgGrpName, castOther.cfgGrpName)
		.append(createTime, castOther.createTime)
		.append(creatorId, castOther.creatorId)
		.append(note, castOther.note)
		.isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("domainId", getDomainId())
		.append("cfgGrpId", getCfgGrpId())
		.append("cfgGrpName", getCfgGrpName())
		.append("createTime", getCreateTime())
		.append("creatorId", getCreatorId())
		.append("note", getNote())
		.toString();
	}


	@Override
	public int getPkHashCode(){
		// Hash of the key pair only, in the order domainId then cfgGrpId.
		return new HashCodeBuilder()
		.append(domainId)
		.append(cfgGrpId)
		.toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria){
		// 0 is passed as the fallback when each id is parsed from the criteria map.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int	domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		int	cfgGrpId = Numtool.parseInt(criteriaMap.get("cfgGrpId"), 0);

		// Shares the static form's field order with getPkHashCode(), so criteria for domain 1,
		// group 3 and an object with those ids give one hash.
		return getStaticPkHashCode(domainId, cfgGrpId);
	}
	

	public static int getStaticPkHashCode(int domainId, int cfgGrpId){
		return new HashCodeBuilder()
		.append(domainId)
		.append(cfgGrpId)
		.toHashCode();
	}
		

}
