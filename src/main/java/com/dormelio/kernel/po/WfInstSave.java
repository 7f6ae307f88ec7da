/*
 * Holds one saved snapshot of a flow instance: the instance id, the flow name, the creation time,
 * the serialized instance bytes, who saved it and from where, and when. Plain getters and setters
 * expose each field. equals and hashCode compare all seven fields, array contents included.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfInstSave implements Serializable
{
	public WfInstSave()
	{
	}

	/**
	 * Only the id is set; the other fields stay null.
	 */
	public WfInstSave(int instId)
	{
		this.instId = instId;
	}

	public WfInstSave(int instId, String flowName, Timestamp createTime, byte[] serialData, String saverId, String saverPos, Timestamp saveTime)
	{
		this.instId = instId;
		this.flowName = flowName;
		this.createTime = createTime;
		this.serialData = serialData;
		this.saverId = saverId;
		this.saverPos = saverPos;
		this.saveTime = saveTime;
	}

	private int instId;

	private String flowName;

	private java.sql.Timestamp createTime;

	/**
	 * Held by reference: the constructor and the setter store the caller's array, and the getter
	 * hands it back as is, so later changes to that array show through.
	 */
	private byte[] serialData;

	private String saverId;

	private String saverPos;

	private java.sql.Timestamp saveTime;

	public void setInstId(int instId)
	{
		this.instId = instId;
	}

	public int getInstId()
	{
		return this.instId;
	}

	public void setFlowName(String flowName)
	{
		this.flowName = flowName;
	}

	public String getFlowName()
	{
		return this.flowName;
	}

	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}

	public Timestamp getCreateTime()
	{
		return this.createTime;
	}

	public void setSerialData(byte[] serialData)
	{
		this.serialData = serialData;
	}

	public byte[] getSerialData()
	{
		return this.serialData;
	}

	public void setSaverId(String saverId)
	{
		this.saverId = saverId;
	}

	public String getSaverId()
	{
		return this.saverId;
	}

	public void setSaverPos(String saverPos)
	{
		this.saverPos = saverPos;
	}

	public String getSaverPos()
	{
		return this.saverPos;
	}

	public void setSaveTime(Timestamp saveTime)
	{
		this.saveTime = saveTime;
	}

	public Timestamp getSaveTime()
	{
		return this.saveTime;
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("instId", instId).append("flowName", flowName)
				.append("createTime", createTime).append("serialData", serialData).append(
						"saverId", saverId).append("saverPos", saverPos).append("saveTime",
						saveTime).toString();
	}

	/**
	 * The instanceof check also rejects null. Commons-lang EqualsBuilder compares the serialData
	 * arrays element by element, not by reference.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof WfInstSave))
		{
			return false;
		}
		WfInstSave castOther = (WfInstSave) other;
		return new EqualsBuilder().append(this.instId, castOther.instId).append(this.flowName,
				castOther.flowName).append(this.createTime, castOther.createTime).append(
						this.serialData, castOther.serialData).append(this.saverId,
						castOther.saverId).append(this.saverPos, castOther.saverPos).append(
						this.saveTime, castOther.saveTime).isEquals();
	}

	/**
	 * Built from the same seven fields as equals, with array contents hashed, so equal snapshots
	 * hash alike.
	 */
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder().append(instId).append(flowName)
				.append(createTime).append(serialData)
				.append(saverId).append(saverPos)
				.append(saveTime).toHashCode();
	}

}
