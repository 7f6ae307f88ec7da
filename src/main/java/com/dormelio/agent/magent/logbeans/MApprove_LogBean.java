/*
 * JAXB bean for an approval step that adds the source message, the agree and refuse messages, the
 * agree flag and the option text to every field of the manual form bean it extends.
 */
package com.dormelio.agent.magent.logbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 批准变量参数定义。
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class MApprove_LogBean extends ManualForm_LogBean {
	/**
	 * 源消息。
	 */
	private String sourceMessage;
	
	/**
     * 同意时的消息。
     */
	private String messageOnAgree;
    
    /**
     * 拒绝时的消息。
     */
	private String messageOnRefuse;
    
    /**
     * 人是否同意，给出布尔值。
     */
	private boolean agreeFlag;
    
	/**
     * 选项消息文字，用于显示供用户选择。
     */
	private String optionsMessage;
	
	/**
	 * Replaces the parent summary, so only these three values appear, e.g. a fresh bean with only
	 * sourceMessage set to x gives sourceMessage=x,agreeFlag=false,optionsMessage=null; the agree
	 * and refuse messages never appear.
	 */
	@Override
    public String summary() {
        return String.format("sourceMessage=%s,agreeFlag=%s,optionsMessage=%s", 
            sourceMessage,
            agreeFlag,
            optionsMessage);
    }

	public String getSourceMessage() {
		return sourceMessage;
	}

	public void setSourceMessage(String sourceMessage) {
		this.sourceMessage = sourceMessage;
	}

	public String getMessageOnAgree() {
		return messageOnAgree;
	}

	public void setMessageOnAgree(String messageOnAgree) {
		this.messageOnAgree = messageOnAgree;
	}

	public String getMessageOnRefuse() {
		return messageOnRefuse;
	}

	public void setMessageOnRefuse(String messageOnRefuse) {
		this.messageOnRefuse = messageOnRefuse;
	}

	/**
	 * The is prefix still lets property access bind this as agreeFlag.
	 */
	public boolean isAgreeFlag() {
		return agreeFlag;
	}

	public void setAgreeFlag(boolean agreeFlag) {
		this.agreeFlag = agreeFlag;
	}

	public String getOptionsMessage() {
		return optionsMessage;
	}

	public void setOptionsMessage(String optionsMessage) {
		this.optionsMessage = optionsMessage;
	}

}
