/*
 * Holds one agent registration record: a composite key of domain id plus agent id, and five
 * descriptive string fields set through the constructors or setters. Equality and hashCode cover
 * all seven fields, while getPkHashCode hashes only the two key fields. So two records with the
 * same key but a different status are unequal yet share a key hash. The criteria overload rebuilds
 * the same key hash from a criteria string, so a key hash can be computed without an instance.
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
 * WfAgentReg agent注册记录的持久化POJO类
 * @note: 
 * - 主键为 domainId + agentId
 */
public class WfAgentReg implements I_WfPojo {
	// PK字段 //
	protected int domainId;
	protected String agentId;

	// 非PK字段 //
	protected String agentName;		/* agent的显示名称 */
	protected String agentProcess;		/* agent所在进程名称 */
	protected String ipAddr;
	protected String helpInfo;
	protected String status;

    /**
     * Default constructor.
     */
	public WfAgentReg() {
	}

    /**
     * Basic constructor for the primary key attributes.
     * @param domainId
     * @param agentId
     */
	public WfAgentReg(int domainId,String agentId) {
		this.domainId = domainId;
		this.agentId = agentId;
		
    }
	
	/**
	 * Full constructor.
	 */
	public WfAgentReg(int domainId,String agentId,String agentName,String agentProcess,String ipAddr,String helpInfo,String status) {
		this.domainId = domainId;
		this.agentId = agentId;
		this.agentName = agentName;
		this.agentProcess = agentProcess;
		this.ipAddr = ipAddr;
		this.helpInfo = helpInfo;
		this.status = status;
    }


	public int getDomainId() {
		return this.domainId;
	}
	
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getAgentId() {
		return this.agentId;
	}
	
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return this.agentName;
	}
	
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentProcess() {
		return this.agentProcess;
	}
	
	public void setAgentProcess(String agentProcess) {
		this.agentProcess = agentProcess;
	}

	public String getIpAddr() {
		return this.ipAddr;
	}
	
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getHelpInfo() {
		return this.helpInfo;
	}
	
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	public String getStatus() {
		return this.status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public int hashCode() {
		// Every field feeds the hash, so changing any of them, status included, changes hashCode
		// while the object sits in a hash-based collection.
		return new HashCodeBuilder()
				.append(domainId)
				.append(agentId)
				.append(agentName)
				.append(agentProcess)
				.append(ipAddr)
				.append(helpInfo)
				.append(status)
				.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// A null argument fails instanceof and returns false; subclass instances pass the check
		// and are compared field by field.
		if ( !(other instanceof WfAgentReg) ) return false;
		WfAgentReg castOther = (WfAgentReg) other;
		
		return new EqualsBuilder()
			.append(domainId, castOther.domainId)
			.append(agentId, castOther.agentId)
			.append(agentName, castOther.agentName)
			.append(agentProcess, castOther.agentProcess)
			.append(ipAddr, castOther.ipAddr)
			.append(helpInfo, castOther.helpInfo)
			.append(status, castOther.status)
			.isEquals();
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("domainId", getDomainId())
		.append("agentId", getAgentId())
		.append("agentName", getAgentName())
		.append("agentProcess", getAgentProcess())
		.append("ipAddr", getIpAddr())
		.append("helpInfo", getHelpInfo())
		.append("status", getStatus())
		.toString();
	}
	
	@Override
	public int getPkHashCode() {
		// Only the key fields are appended, in the same order as getStaticPkHashCode, so both give
		// the same value for the same domainId and agentId.
		return new HashCodeBuilder().append(domainId).append(agentId).toHashCode();
	}
	
	@Override
	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		// 0 is passed as the fallback for a missing domainId entry; a missing agentId stays null,
		// and HashCodeBuilder accepts null.
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		String agentId = criteriaMap.get("agentId");

		return getStaticPkHashCode(domainId,agentId);
	}
	
	/**
	 * Matches the instance getPkHashCode when given the same key values.
	 */
	public static int getStaticPkHashCode(int domainId,String agentId) {
		return new HashCodeBuilder().append(domainId).append(agentId).toHashCode();
	}
}
