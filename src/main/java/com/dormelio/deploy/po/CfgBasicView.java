/*
 * Holds one row describing how a configuration view is edited and rendered, keyed by domain and
 * view id. equals and hashCode cover all seven fields, while getPkHashCode and getStaticPkHashCode
 * hash only domainId and viewId in that order, so an object and a criteria string with the same
 * two ids hash alike.
 */
package com.dormelio.deploy.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 系统基本配置信息图形界面描述表。 
 */

public class CfgBasicView implements I_WfPojo{

	// Fields

	/**
	 * 域ID
	 */	
	protected int domainId;

	/**
	 * viewID
	 */	
	protected int viewId;

	/**
	 * 目录名
	 */	
	protected String viewDir;

	/**
	 * 参数名
	 */	
	protected String viewName;

	/**
	 * 编辑界面描述
	 */	
	protected String editorInfo;

	/**
	 * 显示（打印）界面描述
	 */	
	protected String renderInfo;

	/**
	 * 值列举，逗号分隔
	 */	
	protected String valueEnum;

	// Constructors

	/** default constructor */
	public CfgBasicView() {
	}

	/** minimal constructor */
	public CfgBasicView(int domainId, int viewId) {
		// Only the key is set; the string fields stay null.
		this.domainId = domainId;
		this.viewId = viewId;
	}
	
	/** full constructor */
	public CfgBasicView(int domainId, int viewId, String viewDir, String viewName, String editorInfo, String renderInfo, String valueEnum) {
		this.domainId = domainId;
		this.viewId = viewId;
		this.viewDir = viewDir;
		this.viewName = viewName;
		this.editorInfo = editorInfo;
		this.renderInfo = renderInfo;
		this.valueEnum = valueEnum;
	}

	// Property accessors

	/** 域ID */
	public int getDomainId() {
		return this.domainId;
	}
	
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
	
	/** viewID */
	public int getViewId() {
		return this.viewId;
	}
	
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	/** 目录名 */
	public String getViewDir() {
		return this.viewDir;
	}
	
	public void setViewDir(String viewDir) {
		this.viewDir = viewDir;
	}

	/** 参数名 */
	public String getViewName() {
		return this.viewName;
	}
	
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	/** 编辑界面描述 */
	public String getEditorInfo() {
		return this.editorInfo;
	}
	
	public void setEditorInfo(String editorInfo) {
		this.editorInfo = editorInfo;
	}

	/** 显示（打印）界面描述 */
	public String getRenderInfo() {
		return this.renderInfo;
	}
	
	public void setRenderInfo(String renderInfo) {
		this.renderInfo = renderInfo;
	}

	/** 值列举，逗号分隔 */
	public String getValueEnum() {
		return this.valueEnum;
	}
	
	public void setValueEnum(String valueEnum) {
		this.valueEnum = valueEnum;
	}
	
	@Override
	public int hashCode() {
		// All fields take part, matching equals, so two views differing only in valueEnum hash
		// differently.
		return new HashCodeBuilder()
		.append(domainId)
		.append(viewId)
		.append(viewDir)
		.append(viewName)
		.append(editorInfo)
		.append(renderInfo)
		.append(valueEnum)
		.toHashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		// Null and non-CfgBasicView arguments fail here before the cast.
		if (!(other instanceof CfgBasicView))
			return false;
		CfgBasicView castOther = (CfgBasicView) other;
		// Null strings match only null, so an unset editorInfo differs from an empty one.
		return new EqualsBuilder().append(domainId, castOther.domainId)
		.append(viewId, castOther.viewId)
		.append(viewDir, castOther.viewDir)
		.append(viewName, castOther.viewName)
		.append(editorInfo, castOther.editorInfo)
		.append(renderInfo, castOther.renderInfo)
		.append(valueEnum, castOther.valueEnum)
		.isEquals();
	}

	@Override
	public String toString() {
		// Prints every field with its name, for logging.
		return new ToStringBuilder(this)
		.append("domainId", getDomainId())
		.append("viewId", getViewId())
		.append("viewDir", getViewDir())
		.append("viewName", getViewName())
		.append("editorInfo", getEditorInfo())
		.append("renderInfo", getRenderInfo())
		.append("valueEnum", getValueEnum())
		.toString();
	}


	@Override
	public int getPkHashCode(){
		// Key-only hash: views sharing domainId and viewId collide whatever their text fields
		// hold.
		return new HashCodeBuilder()
		.append(domainId)
		.append(viewId)
		.toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria){
		// 0 is passed as the fallback when parsing each id.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int	domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		int	viewId = Numtool.parseInt(criteriaMap.get("viewId"), 0);

		// Uses the static form so the field order matches getPkHashCode(); domain 1 and view 5
		// hash the same from criteria as from an object holding those ids.
		return getStaticPkHashCode(domainId, viewId);
	}
	

	/**
	 * Keep the order domainId then viewId, since HashCodeBuilder is order-sensitive and swapping
	 * them changes the hash.
	 */
	public static int getStaticPkHashCode(int domainId, int viewId){
		return new HashCodeBuilder()
		.append(domainId)
		.append(viewId)
		.toHashCode();
	}
		

}
