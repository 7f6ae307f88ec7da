/*
 * JAXB bean with the parameters of a delay step: a time table code, the sleep between time checks,
 * and the maximum working time kept as text.
 */
package com.dormelio.agent.magent.logbeans;

import com.dormelio.agent.I_BlogBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 延时的参数。
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class MDelay_LogBean implements I_BlogBean {
	
	/**
	 * 换算当前任务的时间基数表编码。
	 */
	private String timeTableID;
	
	/**
	 * 两次时间检查相隔之时长。
	 */
	private int threadSleep;
	
	/**
	 * 最大处理时长。
	 */
	private String maxWorkTimeLen;
	
	@Override
    public String summary() {
        // Only timeTableID is shown; threadSleep and maxWorkTimeLen never appear in the summary.
        return String.format("timeTableID=%s", 
            timeTableID
        	);
    }

	public String getTimeTableID() {
		return timeTableID;
	}

	public void setTimeTableID(String timeTableID) {
		this.timeTableID = timeTableID;
	}

	/**
	 * Zero until set; no unit or range is enforced here.
	 */
	public int getThreadSleep() {
		return threadSleep;
	}

	public void setThreadSleep(int threadSleep) {
		this.threadSleep = threadSleep;
	}

	public String getMaxWorkTimeLen() {
		return maxWorkTimeLen;
	}

	public void setMaxWorkTimeLen(String maxWorkTimeLen) {
		this.maxWorkTimeLen = maxWorkTimeLen;
	}

}
