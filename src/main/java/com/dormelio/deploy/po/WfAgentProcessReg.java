/*
 * Holds one registered agent process row, keyed by domain and the agentProcess name, with a
 * display name, a default event id and help text. equals and hashCode use all five fields, while
 * getPkHashCode and getStaticPkHashCode hash only domainId and agentProcess in that order, so an
 * object and a criteria string naming the same key hash alike.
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
 * 注册的agent处理机列表 
 */

public class WfAgentProcessReg implements I_WfPojo{

	// Fields

	/**
	 * 域ID
	 */	
	protected int domainId;

	/**
	 * 处理对象名。同一个进程中，不能重名
	 */	
	protected String agentProcess;

	/**
	 * agent名称
	 */	
	protected String processName;

	/**
	 * 默认工作事件ID
	 */	
	protected String defBweId;

	/**
	 * 帮助信息
	 */	
	protected String helpInfo;

	// Constructors

	/** default constructor */
	public WfAgentProcessReg() {
	}

	/** minimal constructor */
	public WfAgentProcessReg(int domainId, String agentProcess) {
		// Only the key is set; the other strings stay null.
		this.domainId = domainId;
		this.agentProcess = agentProcess;
	}
	
	/** full constructor */
	public WfAgentProcessReg(int domainId, String agentProcess, String processName, String defBweId, String helpInfo) {
		this.domainId = domainId;
		this.agentProcess = agentProcess;
		this.processName = processName;
		this.defBweId = defBweId;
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
	
	/** 处理对象名。同一个进程中，不能重名 */
	public String getAgentProcess() {
		return this.agentProcess;
	}
	
	public void setAgentProcess(String agentProcess) {
		this.agentProcess = agentProcess;
	}

	/** agent名称 */
	public String getProcessName() {
		return this.processName;
	}
	
	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/** 默认工作事件ID */
	public String getDefBweId() {
		return this.defBweId;
	}
	
	public void setDefBweId(String defBweId) {
		this.defBweId = defBweId;
	}

	/** 帮助信息 */
	public String getHelpInfo() {
		return this.helpInfo;
	}
	
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}
	
	@Override
	public int hashCode() {
		// All five fields, matching equals; two rows with the same key but different help text
		// hash apart.
		return new HashCodeBuilder()
		.append(domainId)
		.append(agentProcess)
		.append(processName)
		.append(defBweId)
		.append(helpInfo)
		.toHashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		// Null or foreign types return false before the cast.
		if (!(other instanceof WfAgentProcessReg))
			return false;
		WfAgentProcessReg castOther = (WfAgentProcessReg) other;
		// String fields compare with equals, so agentProcess matching is case-sensitive.
		return new EqualsBuilder().append(domainId, castOther.domainId)
		.append(agentProcess, castOther.agentProcess)
		.append(processName, castOther.processName)
		.append(defBweId, castOther.defBweId)
		.append(helpInfo, castOther.helpInfo)
		.isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("domainId", getDomainId())
		.append("agentProcess", getAgentProcess())
		.append("processName", getProcessName())
		.append("defBweId", getDefBweId())
		.append("helpInfo", getHelpInfo())
		.toString();
	}


	@Override
	public int getPkHashCode(){
		// Key hash; a null agentProcess still hashes, since HashCodeBuilder accepts null.
		return new HashCodeBuilder()
		.append(domainId)
		.append(agentProcess)
		.toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria){
		// agentProcess comes back as null when absent from the criteria map; domainId gets 0 as
		// its parse fallback.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int	domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String	agentProcess = criteriaMap.get("agentProcess");

		// Same field order as getPkHashCode(), so domain 2 with process name p1 hashes identically
		// from criteria or from an object.
		return getStaticPkHashCode(domainId, agentProcess);
	}
	

	/**
	 * Keep the order domainId then agentProcess fixed; swapping them changes every hash.
	 */
	public static int getStaticPkHashCode(int domainId, String agentProcess){
		return new HashCodeBuilder()
		.append(domainId)
		.append(agentProcess)
		.toHashCode();
	}
		

}
