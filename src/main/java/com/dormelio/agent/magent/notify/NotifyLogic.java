/*
 * Holds one notification logic and its steps keyed by step number; NotifyManager fills
 * notifyStepList in ascending step order from the step table.
 */
package com.dormelio.agent.magent.notify;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** 通知逻辑 */
public class NotifyLogic implements Serializable { 
    
    private static final long serialVersionUID = 20090527L;	

	// 通知逻辑定义
	public String notifyLogicID;
	public String notifyLogicNmae;
	public String helpInfo;

	public LinkedHashMap<Integer,NotifyStep> notifyStepList = new LinkedHashMap<Integer,NotifyStep>();	

	public NotifyLogic(String notifyLogicID, String notifyLogicNmae, String helpInfo) {
		this.notifyLogicID = notifyLogicID;
		this.notifyLogicNmae = notifyLogicNmae;
		this.helpInfo = helpInfo;
	}
		
	/** 取通知步骤定义 */
	public NotifyStep getNotifyStep(int stepNo) {
	    // Returns null when no step carries that number.
	    return notifyStepList.get(new Integer(stepNo));
	}	
	
} // end class
