/*
 * JAXB bean with the parameters of a manual work order step: where the work lives, who may handle
 * it, its time table and time limits, escalation targets, extra parameters, the form name and the
 * users who actually worked on it. Property access binds every getter and setter pair, including
 * organization, which is package visible but still exposed through its accessors. The approval
 * bean extends it and inherits all of these properties.
 */
package com.dormelio.agent.magent.logbeans;

import com.dormelio.agent.I_BlogBean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 人工工单参数定义。
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ManualForm_LogBean implements I_BlogBean {
    
	/**
     * 工作流目录名称。
     */
	private String mworkDir;
	
	/**
	 * 工作流名称。
	 */
	private String mworkName;
	
	/**
	 * 权限点代码列表。
	 */
	private String authList;
	
	/**
	 * 组织。
	 */
	String organization;

	/**
	 * 时间表id，用于查找时间表。
	 */
	private String timeTableID;
	
	/**
	 * 工单任务。
	 */
	private String taskAbstract;
	
	/**
	 * 两次时间检查相隔之时长。
	 */
	private int threadSleep;
	
	/**
	 * 最大工作时长，长度代码也可用。
	 */
	private String maxWorkTimeLen;
	
	/**
	 * 分组催单的代码。
	 */
	private String noitfyLogicID;
	
	/**
	 * 超时岗位列表。
	 */
	private String overtimePositions;
	
	/**
	 * 额外参数表。
	 */
	private String paraText;
	
	/**
	 * 实际处理过的用户。
	 */
	private List<String> realWorkedUsers = new ArrayList<>();
	
    /**
     * 人工表单名称。
     */
	private String formName;
	
	/**
	 * Lists only the location, authority, organization and time table fields; a fresh bean gives
	 * mworkDir=null,mworkName=null,authList=null,organization=null,timeTableID=null.
	 */
	@Override
    public String summary() {
        return String.format("mworkDir=%s,mworkName=%s,authList=%s,organization=%s,timeTableID=%s", 
            mworkDir,
            mworkName,
            authList,
            organization,
            timeTableID
        	);
    }

	public String getAuthList() {
		return authList;
	}

	public void setAuthList(String authList) {
		this.authList = authList;
	}

	public String getTimeTableID() {
		return timeTableID;
	}

	public void setTimeTableID(String timeTableID) {
		this.timeTableID = timeTableID;
	}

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

	/**
	 * The accessor name defines the bound property, so renaming it changes the XML element.
	 */
	public String getNoitfyLogicID() {
		return noitfyLogicID;
	}

	public void setNoitfyLogicID(String noitfyLogicID) {
		this.noitfyLogicID = noitfyLogicID;
	}

	/**
	 * Returns the live list, which starts empty rather than null, so callers may add users to it
	 * directly.
	 */
	public List<String> getRealWorkedUsers() {
		return realWorkedUsers;
	}

	/**
	 * Stores the given list itself without copying; passing null makes later getRealWorkedUsers
	 * calls return null.
	 */
	public void setRealWorkedUsers(List<String> realWorkedUsers) {
		this.realWorkedUsers = realWorkedUsers;
	}

	public String getMworkDir() {
		return mworkDir;
	}

	public void setMworkDir(String mworkDir) {
		this.mworkDir = mworkDir;
	}

	public String getMworkName() {
		return mworkName;
	}

	public void setMworkName(String mworkName) {
		this.mworkName = mworkName;
	}

	public String getOvertimePositions() {
		return overtimePositions;
	}

	public void setOvertimePositions(String overtimePositions) {
		this.overtimePositions = overtimePositions;
	}

	public String getParaText() {
		return paraText;
	}

	public void setParaText(String paraText) {
		this.paraText = paraText;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getTaskAbstract() {
		return taskAbstract;
	}

	public void setTaskAbstract(String taskAbstract) {
		this.taskAbstract = taskAbstract;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

}
