/*
 * Records whether a node is shown on a given page of a saved flow, together with its drawing
 * information. A record is identified by domain, flow, save serial, node and page. equals and
 * hashCode use all seven stored fields. The primary-key hash uses only the five integer key parts,
 * and it can be computed from an instance, from a criteria string, or from bare values, all
 * through the same ordering.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfNodeDisplayEnable implements I_WfPojo
{
	protected int domainId;
	protected int flowId;
	/**
	 * Nothing in this class assigns version; no constructor takes it, and equals, hashCode and
	 * toString leave it out.
	 */
	protected int version;
	protected int saveSerial;
	protected int nodeId;
	protected int pageId;
	protected String drawInfo;
	protected boolean displayEnable;

	public WfNodeDisplayEnable()
	{
	}

	/**
	 * There is no version argument; the six other values are stored as given.
	 */
	public WfNodeDisplayEnable(int domainId, int flowId, int saveSerial, int nodeId, int pageId, String drawInfo,
			boolean displayEnable)
	{
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.pageId = pageId;
		this.drawInfo = drawInfo;
		this.displayEnable = displayEnable;
	}

	public int getDomainId()
	{
		return this.domainId;
	}

	public void setDomainId(int domainId)
	{
		this.domainId = domainId;
	}

	public int getFlowId()
	{
		return this.flowId;
	}

	public void setFlowId(int flowId)
	{
		this.flowId = flowId;
	}

	public int getVersion()
	{
		return this.version;
	}

	public void setVersion(int version)
	{
		// The version is not stored
	}

	public int getSaveSerial()
	{
		return this.saveSerial;
	}

	public void setSaveSerial(int saveSerial)
	{
		this.saveSerial = saveSerial;
	}

	public int getNodeId()
	{
		return this.nodeId;
	}

	public void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
	}

	public int getPageId()
	{
		return this.pageId;
	}

	public void setPageId(int pageId)
	{
		this.pageId = pageId;
	}

	public String getDrawInfo()
	{
		return this.drawInfo;
	}

	public void setDrawInfo(String drawInfo)
	{
		this.drawInfo = drawInfo;
	}

	public boolean isDisplayEnable()
	{
		return this.displayEnable;
	}

	public void setDisplayEnable(boolean displayEnable)
	{
		this.displayEnable = displayEnable;
	}

	/**
	 * Covers drawInfo and displayEnable as well, so it differs from getPkHashCode for the same
	 * record.
	 */
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial)
				.append(nodeId).append(pageId).append(drawInfo).append(displayEnable)
				.toHashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof WfNodeDisplayEnable))
		{
			return false;
		}
		WfNodeDisplayEnable castOther = (WfNodeDisplayEnable) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId).append(
				this.flowId, castOther.flowId).append(
				this.saveSerial, castOther.saveSerial).append(this.nodeId, castOther.nodeId).append(
				this.pageId, castOther.pageId).append(this.drawInfo, castOther.drawInfo).append(
				this.displayEnable, castOther.displayEnable).isEquals();
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("domainId", this.getDomainId()).append(
				"flowId", this.getFlowId()).append("saveSerial", this.getSaveSerial())
				.append("nodeId", this.getNodeId()).append(
						"pageId", this.getPageId()).append("drawInfo",
						this.getDrawInfo()).append("displayEnable",
						this.isDisplayEnable()).toString();
	}

	/**
	 * Leaves out drawInfo and displayEnable, and appends the five ints in the same order as
	 * getStaticPkHashCode, so an instance and its bare key give the same number.
	 */
	@Override
	public int getPkHashCode()
	{
		return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial)
				.append(nodeId).append(pageId).toHashCode();
	}

	/**
	 * The locals shadow the fields, so only the criteria string matters. A key missing from it
	 * falls back to the default 0; a criteria string without pageId hashes as page 0.
	 */
	@Override
	public int getPkHashCode(String criteria)
	{
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
		int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
		int nodeId = Numtool.parseInt(criteriaMap.get("nodeId"), 0);
		int pageId = Numtool.parseInt(criteriaMap.get("pageId"), 0);
		
		return getStaticPkHashCode(domainId, flowId, saveSerial, nodeId, pageId);
	}

	/**
	 * Lets a caller compute the key hash from the five values without building an instance.
	 */
	public static int getStaticPkHashCode(int domainId, int flowId, int saveSerial,
			int nodeId, int pageId)
	{
		return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial).
				append(nodeId).append(pageId).toHashCode();
	}
}
