/*
 * Holds one configuration setting row, identified by domain, group, directory and key, with its
 * text value plus display and audit data. equals and hashCode compare every field, while
 * getPkHashCode and getStaticPkHashCode hash only the four key fields in the same order, so a
 * stored object and a criteria string naming the same key give the same hash. getMapKey joins
 * directory and key into the lookup string CfgManager uses for its cache.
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
 * 系统基本设置表。 
 */

public class CfgBasicSetting implements I_WfPojo{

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
	 * 目录名
	 */	
	protected String paraDir;

	/**
	 * 参数名
	 */	
	protected String paraKey;

	/**
	 * 值
	 */	
	protected String val;

	/**
		本段为List显示配置项目专用字段
	*/	

	/**
	 * 显示顺序号
	 */	
	protected int dispSerial;

	/**
	 * 图形界面描述ID
	 */	
	protected int viewId;

	/**
	 * 创建人
	 */	
	protected String creatorId;

	/**
	 * 创建时间
	 */	
	protected Timestamp createTime;

	/**
	 * 注释行标记
	 */	
	protected boolean commentFlag;

	/**
	 * 参数设置帮助信息
	 */	
	protected String helpInfo;

	// Constructors

	/** default constructor */
	public CfgBasicSetting() {
	}

	/** minimal constructor */
	public CfgBasicSetting(int domainId, int cfgGrpId, String paraDir, String paraKey) {
		// Only the key fields are set; val and the rest stay null, 0 or false.
		this.domainId = domainId;
		this.cfgGrpId = cfgGrpId;
		this.paraDir = paraDir;
		this.paraKey = paraKey;
	}
	
	/** full constructor */
	public CfgBasicSetting(int domainId, int cfgGrpId, String paraDir, String paraKey, String val, int dispSerial, int viewId, String creatorId, Timestamp createTime, boolean commentFlag, String helpInfo) {
		// Arguments follow field order; CfgManager passes empty creatorId and helpInfo when it
		// writes defaults.
		this.domainId = domainId;
		this.cfgGrpId = cfgGrpId;
		this.paraDir = paraDir;
		this.paraKey = paraKey;
		this.val = val;
		this.dispSerial = dispSerial;
		this.viewId = viewId;
		this.creatorId = creatorId;
		this.createTime = createTime;
		this.commentFlag = commentFlag;
		this.helpInfo = helpInfo;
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

	/** 目录名 */
	public String getParaDir() {
		return this.paraDir;
	}
	
	public void setParaDir(String paraDir) {
		this.paraDir = paraDir;
	}
	
	/** 参数名 */
	public String getParaKey() {
		return this.paraKey;
	}
	
	public void setParaKey(String paraKey) {
		this.paraKey = paraKey;
	}

	/** 值 */
	public String getVal() {
		return this.val;
	}
	
	public void setVal(String val) {
		this.val = val;
	}

	/**
		本段为List显示配置项目专用字段
	*/	

	/** 显示顺序号 */
	public int getDispSerial() {
		return this.dispSerial;
	}
	
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	/** 图形界面描述ID */
	public int getViewId() {
		return this.viewId;
	}
	
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	/** 创建人 */
	public String getCreatorId() {
		return this.creatorId;
	}
	
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/** 创建时间 */
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	/** 注释行标记 */
	public boolean isCommentFlag() {
		return this.commentFlag;
	}
	
	public void setCommentFlag(boolean commentFlag) {
		this.commentFlag = commentFlag;
	}

	/** 参数设置帮助信息 */
	public String getHelpInfo() {
		return this.helpInfo;
	}
	
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}
	
	@Override
	public int hashCode() {
		// All eleven fields take part, matching equals, so rows differing only in val or
		// createTime hash differently.
		return new HashCodeBuilder()
		.append(domainId)
		.append(cfgGrpId)
		.append(paraDir)
		.append(paraKey)
		.append(val)
		.append(dispSerial)
		.append(viewId)
		.append(creatorId)
		.append(createTime)
		.append(commentFlag)
		.append(helpInfo)
		.toHashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		// instanceof also rejects null; a subclass instance can still compare equal when every
		// field matches.
		if (!(other instanceof CfgBasicSetting))
			return false;
		CfgBasicSetting castOther = (CfgBasicSetting) other;
		// Null String and Timestamp fields match only null, so two rows with the same unset fields
		// are equal.
		return new EqualsBuilder().append(domainId, castOther.domainId)
		.append(cfgGrpId, castOther.cfgGrpId)
		.append(paraDir, castOther.paraDir)
		.append(paraKey, castOther.paraKey)
		.append(val, castOther.val)
		.append(dispSerial, castOther.dispSerial)
		.append(viewId, castOther.viewId)
		.append(creatorId, castOther.creatorId)
		.append(createTime, castOther.createTime)
		.append(commentFlag, castOther.commentFlag)
		.append(helpInfo, castOther.helpInfo)
		.isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("domainId", getDomainId())
		.append("cfgGrpId", getCfgGrpId())
		.append("paraDir", getParaDir())
		.append("paraKey", getParaKey())
		.append("val", getVal())
		.append("dispSerial", getDispSerial())
		.append("viewId", getViewId())
		.append("creatorId", getCreatorId())
		.append("createTime", getCreateTime())
		.append("commentFlag", isCommentFlag())
		.append("helpInfo", getHelpInfo())
		.toString();
	}


	@Override
	public int getPkHashCode(){
		// Key-only hash: rows with the same domain, group, dir and key collide even when their
		// values differ.
		return new HashCodeBuilder()
		.append(domainId)
		.append(cfgGrpId)
		.append(paraDir)
		.append(paraKey)
		.toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria){
		// Absent string entries come back as null; 0 is passed as the fallback when each number is
		// parsed.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int	domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		int	cfgGrpId = Numtool.parseInt(criteriaMap.get("cfgGrpId"), 0);
		String	paraDir = criteriaMap.get("paraDir");
		String	paraKey = criteriaMap.get("paraKey");

		// Uses the static form so the field order matches getPkHashCode(); criteria naming domain
		// 1, group 2, dir db and key port hash like an object holding those key fields.
		return getStaticPkHashCode(domainId, cfgGrpId, paraDir, paraKey);
	}
	

	/**
	 * Callable with only key values at hand; keep its field order in step with getPkHashCode().
	 */
	public static int getStaticPkHashCode(int domainId, int cfgGrpId, String paraDir, String paraKey){
		return new HashCodeBuilder()
		.append(domainId)
		.append(cfgGrpId)
		.append(paraDir)
		.append(paraKey)
		.toHashCode();
	}
	
	/**
	 * @return 返回该配置的map查找字符串
	 */
	public String getMapKey() {
		return getMapKey(paraDir, paraKey);
	}

	/**
	 * @param paraDir
	 * @param paraKey
	 * @return 返回map查找字符串
	 */
	public static String getMapKey(String paraDir, String paraKey){
		// Plain concatenation: dir db and key port give db.port; a null part appears as the text
		// null, and dir a.b with key c gives the same string as dir a with key b.c.
		return paraDir+"."+paraKey;
	}

}
