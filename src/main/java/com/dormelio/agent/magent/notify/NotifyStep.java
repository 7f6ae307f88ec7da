/*
 * Represents one step of a notification logic: its time-gate settings, the notify switch, method
 * and template for the user and for four superior levels, a validity length and help text. It also
 * holds prev/next links that NotifyManager sets while reading steps in step order. The constructor
 * copies all values and caps gate_Percent at 1. getGate_WorkMinutes turns the percent gate into
 * minutes for gate type 1, and overview() dumps the fields plus the step numbers of the
 * neighbours.
 */
package com.dormelio.agent.magent.notify;

import com.dormelio.agent.magent.mitem.WorkTimeStatus;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;

/** 通知步骤定义 */
public class NotifyStep implements Serializable{ 
	
    private static final long serialVersionUID = 20090527L;
    // log
    public static Log log = LogFactory.getLog();
	
	/**
	 * Back-reference to the owning logic; the constructor reads its name for the cap warning, so
	 * it must not be null when gate_Percent exceeds 1.
	 */
	NotifyLogic notifyLogic;

	// 通知步骤属性
	public int stepNo;
	// 超时判定类型
	public int timeGateType;
	public float gate_Percent;
	public String gate_WorkTime;
	public int gate_WorkTimeMinutes;
	
	// 用户（或直接设定通知机）的通知机制 
	public boolean userNotifyEnable; 
	public String userNotifyMethod;
    public String userNotifyTemplateID;
	
	// 值班人的通知机制
	public boolean superiorNotifyEnable; // 启用立即通知
	public String superiorNotifyMethod; // 通知方式
	public String superiorNotifyTemplateID;
    // 值班人，关联第2级值班人的通知机制
    public boolean superior2NotifyEnable; // 启用立即通知
    public String superior2NotifyMethod; // 通知方式
    public String superior2NotifyTemplateID;
    // 值班人，关联第3级值班人的通知机制
    public boolean superior3NotifyEnable; // 启用立即通知
    public String superior3NotifyMethod; // 通知方式
    public String superior3NotifyTemplateID;
    // 值班人，关联第4级值班人的通知机制
    public boolean superior4NotifyEnable; // 启用立即通知
    public String superior4NotifyMethod; // 通知方式
    public String superior4NotifyTemplateID;
    
    // 通知信息有效期长度
    public String notifyValidtime;

	public String helpInfo;
	
	private NotifyStep previousNotifyStep;
	private NotifyStep nextNotifyStep;
	
	// 链表指针
	public NotifyStep getPreNotifyStep() {
     // Returns null for the first step of a logic.
     return previousNotifyStep;
  }
	/**
	 * Only NotifyManager's loader sets the links; the last step keeps a null next link.
	 */
	public void setNextNotifyStep(NotifyStep nextNotifyStep) {
     this.nextNotifyStep = nextNotifyStep;
  }
	
   // 链表指针
	public void setPrevNotifyStep(NotifyStep previousNotifyStep) {
	   this.previousNotifyStep = previousNotifyStep;
	}
   public NotifyStep getNextNotifyStep() {
     return nextNotifyStep;
  }

	// 通知步骤定义参数
	public NotifyStep(NotifyLogic  notifyLogic, int notifySerial,
            int timeGateType,
            float gate_Percent,
            String gate_WorkTime,
        boolean userNotifyEnable, String userNotifyMethod, String userNotifyTemplateID, 
            boolean superiorNotifyEnable, String superiorNotifyMethod, String superiorNotifyTemplateID,
            boolean superior2NotifyEnable, String superior2NotifyMethod, String superior2NotifyTemplateID,
            boolean superior3NotifyEnable, String superior3NotifyMethod, String superior3NotifyTemplateID,
            boolean superior4NotifyEnable, String superior4NotifyMethod, String superior4NotifyTemplateID,
        String notifyValidtime, String helpInfo) {

		this.notifyLogic = notifyLogic;

		// 通知步骤属性
		this.stepNo = notifySerial;
		this.timeGateType = timeGateType;
		this.gate_Percent = gate_Percent;
		this.gate_WorkTime = gate_WorkTime;

		this.userNotifyEnable = userNotifyEnable;
		this.userNotifyMethod = userNotifyMethod;	
		this.userNotifyTemplateID = userNotifyTemplateID;

		this.superiorNotifyEnable = superiorNotifyEnable;
		this.superiorNotifyMethod = superiorNotifyMethod;
		this.superiorNotifyTemplateID = superiorNotifyTemplateID;
        this.superior2NotifyEnable = superior2NotifyEnable;
        this.superior2NotifyMethod = superior2NotifyMethod;
        this.superior2NotifyTemplateID = superior2NotifyTemplateID;

        this.superior3NotifyEnable = superior3NotifyEnable;
        this.superior3NotifyMethod = superior3NotifyMethod;
        this.superior3NotifyTemplateID = superior3NotifyTemplateID;
        this.superior4NotifyEnable = superior4NotifyEnable;
        this.superior4NotifyMethod = superior4NotifyMethod;
        this.superior4NotifyTemplateID = superior4NotifyTemplateID;

        this.notifyValidtime = notifyValidtime;
        
		this.helpInfo = helpInfo;
		
		// Only the upper bound is enforced; zero and negative values pass unchanged. For 1.5 the
		// warning prints the parameter "1.5", then the capped field "1.0".
		if (gate_Percent>1) {
		    this.gate_Percent = 1;
		    log.warn("gate_Percent(" + gate_Percent + ") for notifyLogic(" + notifyLogic.notifyLogicNmae + ") is error. set to max val:" + this.gate_Percent);
		}
	}

	// 计算分钟数
  public int getGate_WorkMinutes(WorkTimeStatus workTimeStatus) {
     // The assert only runs with assertions enabled (-ea); without them, other types fall through
     // to the default branch.
     assert timeGateType==1;

     switch(timeGateType) {
     // The float product is truncated toward zero. For example, gate_Percent 0.5 with 600 maximum
     // minutes gives 0.5 * 600 = 300.0, so 300.
     case 1: return (int) (gate_Percent * workTimeStatus.maxRunWorkLen_Minutes);
     // Every type other than 1 is logged and yields 0 minutes.
     default:
          log.error("timeGateType " + timeGateType + " is not surpported at present time. getGate_WorkMinutes failed.");
          return 0;
     }
	}	

	public String overview() {
	    // Neighbours are shown by stepNo only; printing them in full would follow prev/next links
	    // that point back at this step.
	    String s =  Wftool.overviewObjectFields(this, "*", "", "; ",false, null);
	    s += "\npreviousNotifyStep: " + (previousNotifyStep == null ? "null" : String.valueOf(previousNotifyStep.stepNo));
        s += "\nnextNotifyStep: " + (nextNotifyStep == null ? "null" : String.valueOf(nextNotifyStep.stepNo));
	    return s;
	}
} // end class
