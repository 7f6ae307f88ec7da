/*
 * JAXB bean holding the parameters for creating a work order, bound through its getter and setter
 * pairs because of property access; every value is a string except the integer mworkHitsLimit.
 */
package com.dormelio.agent.magent.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 创建工单所需的各种参数。
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class MAct_InitOrder_LogBean implements I_BlogBean {
	
	/**
	 * 实例保存时长。
	 */
	private String instSaveInterval;
	
	/**
	 * 参数表。
	 */
	private String paraText;
	
	/**
	 * 创建者（逻辑ID）
	 */
	private String creatorLoginID;
	
	/**
	 * 最大执行时长代码。
	 */
	private String maxExecTimeLen;
	
	/**
	 * 执行时间的职责代码。
	 */
	private String execTimeDutyCode;
	
	/**
	 * 工单编号。
	 */
	private String mserial;
	
	/**
	 * 工单被允许的最大挂单量。
	 */
	private int mworkHitsLimit;
	
	/**
	 * 工单类别。
	 */
	private String category;
	
	/**
	 * 工单类型名称。
	 */
	private String morderName;
	
	/**
	 * 工单描述文字。
	 */
	private String descText;
	
	/**
	 * Yields an empty string, so none of these parameters appear in the summary text.
	 */
	@Override
    public String summary() {
        return String.format("");
    }

	/**
	 * Held as text and returned unchanged; nothing here parses it.
	 */
	public String getInstSaveInterval() {
		return instSaveInterval;
	}

	public void setInstSaveInterval(String instSaveInterval) {
		this.instSaveInterval = instSaveInterval;
	}

	public String getParaText() {
		return paraText;
	}

	public void setParaText(String paraText) {
		this.paraText = paraText;
	}

	public String getCreatorLoginID() {
		return creatorLoginID;
	}

	public void setCreatorLoginID(String creatorLoginID) {
		this.creatorLoginID = creatorLoginID;
	}

	public String getMaxExecTimeLen() {
		return maxExecTimeLen;
	}

	public void setMaxExecTimeLen(String maxExecTimeLen) {
		this.maxExecTimeLen = maxExecTimeLen;
	}

	public String getExecTimeDutyCode() {
		return execTimeDutyCode;
	}

	public void setExecTimeDutyCode(String execTimeDutyCode) {
		this.execTimeDutyCode = execTimeDutyCode;
	}

	/**
	 * The order number is only stored; nothing here generates or checks it.
	 */
	public String getMserial() {
		return mserial;
	}

	public void setMserial(String mserial) {
		this.mserial = mserial;
	}

	/**
	 * Stays 0 until set, since int fields default to zero.
	 */
	public int getMworkHitsLimit() {
		return mworkHitsLimit;
	}

	/**
	 * Any int is accepted, negatives included; no limit check happens here.
	 */
	public void setMworkHitsLimit(int mworkHitsLimit) {
		this.mworkHitsLimit = mworkHitsLimit;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMorderName() {
		return morderName;
	}

	public void setMorderName(String morderName) {
		this.morderName = morderName;
	}

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

}
