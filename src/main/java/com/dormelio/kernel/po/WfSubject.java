package com.dormelio.kernel.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 流程节点
 */
public class WfSubject implements Serializable {
	
	/**
	 * Keep this value fixed, or instances serialized under the old value can no longer be
	 * deserialized.
	 */
	private static final long serialVersionUID = (long) 20090527;
	
	/**
	 * This class has no key hash. equals and hashCode both span all twelve fields, so editing any
	 * field, even drawInfo, makes a subject unequal to its former copy.
	 */
	private int domainId;					//所属域ID	
	private int flowId;						//所属流程ID
	private int saveSerial;					//流程版本编号
	private int subjectId;					//节点ID
	private String subjectName;				//节点名称
	private String subjectLabel;			//显示标签
	private String subjectTemplateId;		//节点模板ID
	/**
	 * The array is stored and returned by reference. Changing its bytes after the subject is
	 * placed in a hashed collection changes its hashCode, and the subject is then lost from that
	 * collection.
	 */
	private byte[] jaxbText;				//JAXB格式流程定义子段
	private int dispSerial;					//显示顺序
	private String drawInfo;				//图形显示信息
	private int flagWord;					//标志字
	private byte[] helpInfo;				//节点帮助信息

	/**
	 * default constructor
	 */
	public WfSubject() {
	}
	
	/**
	 * Only the four ids are set; strings and arrays stay null, and dispSerial and flagWord stay 0.
	 */
	public WfSubject(int domainId, int flowId, int saveSerial, int subjectId) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
	}



	/**
	 * full constructor
	 */
	public WfSubject(int domainId, int flowId, int saveSerial, int subjectId,
			String subjectName, String subjectLabel,
			String subjectTemplateId, byte[] jaxbText, int dispSerial,
			String drawInfo, int flagWord, byte[] helpInfo) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.subjectName = subjectName;
		this.subjectLabel = subjectLabel;
		this.subjectTemplateId = subjectTemplateId;
		// The caller's arrays are kept as given, so the caller and this object share them.
		this.jaxbText = jaxbText;
		this.dispSerial = dispSerial;
		this.drawInfo = drawInfo;
		this.flagWord = flagWord;
		this.helpInfo = helpInfo;
	}

	/** 
	 * @param domainId the domainId to set
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/** 
	 * @return the domainId
	 */
	public int getDomainId() {
		return domainId;
	}

	/** 
	 * @param flowId the flowId to set
	 */
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	/** 
	 * @return the flowId
	 */
	public int getFlowId() {
		return flowId;
	}

	/** 
	 * @param saveSerial the saveSerial to set
	 */
	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	/** 
	 * @return the saveSerial
	 */
	public int getSaveSerial() {
		return saveSerial;
	}

	/** 
	 * @param subjectId the subjectId to set
	 */
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	/** 
	 * @return the subjectId
	 */
	public int getSubjectId() {
		return subjectId;
	}

	/** 
	 * @param subjectName the subjectName to set
	 */
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/** 
	 * @return the subjectName
	 */
	public String getSubjectName() {
		return subjectName;
	}

	/** 
	 * @param subjectLabel the subjectLabel to set
	 */
	public void setSubjectLabel(String subjectLabel) {
		this.subjectLabel = subjectLabel;
	}

	/** 
	 * @return the subjectLabel
	 */
	public String getSubjectLabel() {
		return subjectLabel;
	}

	/** 
	 * @param subjectTemplateId the subjectTemplateId to set
	 */
	public void setSubjectTemplateId(String subjectTemplateId) {
		this.subjectTemplateId = subjectTemplateId;
	}

	/** 
	 * @return the subjectTemplateId
	 */
	public String getSubjectTemplateId() {
		return subjectTemplateId;
	}

	/** 
	 * @param jaxbText the jaxbText to set
	 */
	public void setJaxbText(byte[] jaxbText) {
				this.jaxbText = jaxbText;
		
	}

	/** 
	 * @return the jaxbText
	 */
	public byte[] getJaxbText() {
		return jaxbText;
	}

	/** 
	 * @param dispSerial the dispSerial to set
	 */
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	/** 
	 * @return the dispSerial
	 */
	public int getDispSerial() {
		return dispSerial;
	}

	/** 
	 * @param drawInfo the drawInfo to set
	 */
	public void setDrawInfo(String drawInfo) {
		this.drawInfo = drawInfo;
	}

	/** 
	 * @return the drawInfo
	 */
	public String getDrawInfo() {
		return drawInfo;
	}

	/** 
	 * @param flagWord the flagWord to set
	 */
	public void setFlagWord(int flagWord) {
		this.flagWord = flagWord;
	}

	/** 
	 * @return the flagWord
	 */
	public int getFlagWord() {
		return flagWord;
	}

	/** 
	 * @param helpInfo the helpInfo to set
	 */
	public void setHelpInfo(byte[] helpInfo) {
		this.helpInfo = helpInfo;
	}

	/** 
	 * @return the helpInfo
	 */
	public byte[] getHelpInfo() {
		return helpInfo;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// ToStringBuilder prints byte arrays element by element, so a large jaxbText or helpInfo
		// makes a very long string.
		return new ToStringBuilder(this)
				.append("domainId", domainId)
				.append("flowId", flowId)
				.append("saveSerial", saveSerial)
				.append("subjectId", subjectId)
				.append("subjectName", subjectName)
				.append("subjectLabel", subjectLabel)
				.append("subjectTemplateId", subjectTemplateId)
				.append("jaxbText", jaxbText)
				.append("dispSerial", dispSerial)
				.append("drawInfo", drawInfo)
				.append("flagWord", flagWord)
				.append("helpInfo", helpInfo).toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof WfSubject))
			return false;
		WfSubject castOther = (WfSubject) other;
		// EqualsBuilder compares byte arrays by content, so two subjects holding separate arrays
		// with the same bytes are equal.
		return new EqualsBuilder().append(domainId, castOther.domainId)
				.append(flowId, castOther.flowId)
				.append(saveSerial, castOther.saveSerial)
				.append(subjectId, castOther.subjectId)
				.append(subjectName, castOther.subjectName)
				.append(subjectLabel, castOther.subjectLabel)
				.append(subjectTemplateId, castOther.subjectTemplateId)
				.append(jaxbText, castOther.jaxbText)
				.append(dispSerial, castOther.dispSerial)
				.append(drawInfo, castOther.drawInfo)
				.append(flagWord, castOther.flagWord)
				.append(helpInfo, castOther.helpInfo).isEquals();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// HashCodeBuilder also hashes the arrays by content, which keeps this consistent with
		// equals. The field list must stay the same as in equals.
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(subjectId).append(subjectName)
				.append(subjectLabel).append(subjectTemplateId)
				.append(jaxbText).append(dispSerial).append(drawInfo)
				.append(flagWord).append(helpInfo).toHashCode();
	}



}
