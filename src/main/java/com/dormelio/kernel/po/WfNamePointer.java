/*
 * Stores one integer pointer for a template within a given save of a flow, identified by domain,
 * flow, save serial and template id. equals and hashCode cover all five fields. The primary-key
 * hash leaves out the pointer value, so every record for the same key yields the same key hash
 * whatever it points to.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfNamePointer implements I_WfPojo
{
	protected int domainId;
	protected int flowId;
	protected int saveSerial;
	protected String templateID;
	/**
	 * The value part of the record; it is not part of the primary-key hash.
	 */
	protected int namePointer;

	public WfNamePointer()
	{
	}

	public WfNamePointer(int domainId, int flowId, int saveSerial, String templateID, int namePointer)
	{
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.templateID = templateID;
		this.namePointer = namePointer;
	}

	public int getDomainId()
	{
		return domainId;
	}

	public void setDomainId(int domainId)
	{
		this.domainId = domainId;
	}

	public int getFlowId()
	{
		return flowId;
	}

	public void setFlowId(int flowId)
	{
		this.flowId = flowId;
	}

	public int getSaveSerial()
	{
		return saveSerial;
	}

	public void setSaveSerial(int saveSerial)
	{
		this.saveSerial = saveSerial;
	}

	public String getTemplateID()
	{
		return templateID;
	}

	public void setTemplateID(String templateID)
	{
		this.templateID = templateID;
	}

	public int getNamePointer()
	{
		return namePointer;
	}

	public void setNamePointer(int namePointer)
	{
		this.namePointer = namePointer;
	}

	/**
	 * Includes namePointer, unlike getPkHashCode, so two records with the same key but different
	 * pointers hash differently here.
	 */
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial)
				.append(templateID).append(namePointer).toHashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof WfNamePointer))
		{
			return false;
		}
		WfNamePointer castOther = (WfNamePointer) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId).append(
				this.flowId, castOther.flowId).append(
				this.saveSerial, castOther.saveSerial).append(this.templateID, castOther.templateID).append(
				this.namePointer, castOther.namePointer).isEquals();
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("domainId", this.getDomainId()).append(
				"flowId", this.getFlowId()).append("saveSerial", this.getSaveSerial())
				.append("templateID", this.getTemplateID()).append(
						"namePointer", this.getNamePointer())
				.toString();
	}

	/**
	 * Hashes the four key fields in the same order as the static overload, so an instance and a
	 * bare key tuple give the same number.
	 */
	@Override
	public int getPkHashCode()
	{
		return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial)
				.append(templateID).toHashCode();
	}

	/**
	 * Lets a caller compute the key hash without building an instance.
	 */
	public static int getPkHashCode(int domainId, int flowId, int saveSerial,
			String templateID)
	{
		return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial).
				append(templateID).toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria)
	{
		return 0;
	}
}
