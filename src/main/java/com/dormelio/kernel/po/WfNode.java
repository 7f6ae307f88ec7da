/*
 * Holds one node of a saved flow definition, identified by domain id, flow id, save serial and
 * node id. It carries the node's name, subject and activity ids, the name of a complex data class,
 * a byte array of JAXB text, a visibility flag, descriptive and help texts, an integer flag word
 * and a note. It is a plain serializable bean; equals and hashCode compare every field, including
 * the byte array's contents.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfNode implements Serializable
{
	private static final long serialVersionUID = 20090527L;

	private int domainId;

	private int flowId;

	private int saveSerial;

	private int nodeId;

	private String nodeName;

	private int subjectId;

	private String activityId;

	private String complexDataClass;

	/**
	 * Stored by reference: the full constructor and the setter assign the caller's array directly,
	 * and the getter returns that same array.
	 */
	private byte[] jaxbText;

	/**
	 * Defaults to false when a node is created with either of the shorter constructors.
	 */
	private boolean visible;

	private String businessDesc;

	private String nodeHelp;

	/**
	 * Kept as a raw int; this class never reads or sets individual bits of it.
	 */
	private int flagWord;
	
	private String note;

	public WfNode()
	{
	}

	/**
	 * Fills only domainId, flowId, saveSerial and nodeId; the other fields keep their defaults of
	 * null, 0 or false.
	 */
	public WfNode(int domainId, int flowId, int saveSerial, int nodeId)
	{
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
	}

	/**
	 * Assigns every field as given, with no checks; a null jaxbText or null string is stored as
	 * is.
	 */
	public WfNode(int domainId, int flowId, int saveSerial, int nodeId, String nodeName,
			int subjectId, String activityId, String complexDataClass, byte[] jaxbText,
			boolean visible, String businessDesc, String nodeHelp, int flagWord, String note)
	{
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.subjectId = subjectId;
		this.activityId = activityId;
		this.complexDataClass = complexDataClass;
		this.jaxbText = jaxbText;
		this.visible = visible;
		this.businessDesc = businessDesc;
		this.nodeHelp = nodeHelp;
		this.flagWord = flagWord;
		this.note = note;
	}

	public void setDomainId(int domainId)
	{
		this.domainId = domainId;
	}

	public int getDomainId()
	{
		return this.domainId;
	}

	public void setFlowId(int flowId)
	{
		this.flowId = flowId;
	}

	public int getFlowId()
	{
		return this.flowId;
	}

	public void setSaveSerial(int saveSerial)
	{
		this.saveSerial = saveSerial;
	}

	public int getSaveSerial()
	{
		return this.saveSerial;
	}

	public void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
	}

	public int getNodeId()
	{
		return this.nodeId;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	public String getNodeName()
	{
		return this.nodeName;
	}

	public void setSubjectId(int subjectId)
	{
		this.subjectId = subjectId;
	}

	public int getSubjectId()
	{
		return this.subjectId;
	}

	public void setActivityId(String activityId)
	{
		this.activityId = activityId;
	}

	public String getActivityId()
	{
		return this.activityId;
	}

	public void setComplexDataClass(String complexDataClass)
	{
		this.complexDataClass = complexDataClass;
	}

	public String getComplexDataClass()
	{
		return this.complexDataClass;
	}

	public void setJaxbText(byte[] jaxbText)
	{
		this.jaxbText = jaxbText;
	}

	public byte[] getJaxbText()
	{
		return this.jaxbText;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public void setBusinessDesc(String businessDesc)
	{
		this.businessDesc = businessDesc;
	}

	public String getBusinessDesc()
	{
		return this.businessDesc;
	}

	public void setNodeHelp(String nodeHelp)
	{
		this.nodeHelp = nodeHelp;
	}

	public String getNodeHelp()
	{
		return this.nodeHelp;
	}

	public void setFlagWord(int flagWord)
	{
		this.flagWord = flagWord;
	}

	public int getFlagWord()
	{
		return this.flagWord;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public String getNote()
	{
		return note;
	}

	/**
	 * Lists all fields; jaxbText goes in as the array object, so its output depends on how
	 * ToStringBuilder's default style renders arrays.
	 */
	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("domainId", this.domainId).append("flowId",
				this.flowId).append("saveSerial", this.saveSerial).append(
				"nodeId", this.nodeId).append("nodeName", this.nodeName).append(
				"subjectId", this.subjectId).append("activityId", this.activityId).append(
				"complexDataClass", this.complexDataClass).append("jaxbText",
				this.jaxbText).append("visible", this.visible).append("businessDesc",
				this.businessDesc).append("nodeHelp", this.nodeHelp).append("flagWord",
				this.flagWord).append("note", this.note).toString();
	}

	/**
	 * Compares all fourteen fields. The instanceof check also rejects null, and EqualsBuilder
	 * compares jaxbText element by element.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof WfNode))
		{
			return false;
		}
		WfNode castOther = (WfNode) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId).append(
				this.flowId, castOther.flowId).append(this.saveSerial,
				castOther.saveSerial).append(this.nodeId, castOther.nodeId).append(
				this.nodeName, castOther.nodeName).append(this.subjectId,
				castOther.subjectId).append(this.activityId, castOther.activityId).append(
				this.complexDataClass, castOther.complexDataClass).append(this.jaxbText,
				castOther.jaxbText).append(this.visible, castOther.visible).append(
				this.businessDesc, castOther.businessDesc).append(this.nodeHelp,
				castOther.nodeHelp).append(this.flagWord, castOther.flagWord).append(
				this.note, castOther.note).isEquals();
	}

	/**
	 * Uses the same fields as equals, with array contents hashed, so equal nodes hash alike. Any
	 * setter call changes the hash of a node already placed in a hash-based collection.
	 */
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(nodeId).append(nodeName).append(subjectId)
				.append(activityId).append(complexDataClass).append(jaxbText)
				.append(visible).append(businessDesc).append(nodeHelp)
				.append(flagWord).append(note).toHashCode();
	}
}
