/*
 * Keeps the working time an item has used and drives staged overtime notices from it. The owning
 * item adds seconds through incElapsedWorkTimelen_Seconds. Each addition updates the minutes and
 * checks them against the gate of the current notify step. When the gate is reached,
 * updateTimeStatus moves to the next step, raises the gate through setCurrentNotifyStep, sends
 * notices for the new step and asks the item to save its runtime data. isTimeout compares the
 * minutes with the full working-time limit.
 */
package com.dormelio.agent.magent.mitem;

import com.dormelio.agent.magent.notify.NotifyLogic;
import com.dormelio.agent.magent.notify.NotifyStep;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.pub.WfDom;
import com.dormelio.rd.I_RuntimeData;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

public class WorkTimeStatus implements Serializable, I_RuntimeData {
    private static final long serialVersionUID = 20090527L;

    static Log log = LogFactory.getLog();

    public final AbstractMWork abstractMWork;

    /** 标准有效工时，分钟单位 */
    public int maxRunWorkLen_Minutes;

    /** 该节点的到达的 时间戳 */
    public Timestamp taskArriveTime;
    /** 座位解配时间（即提交时间）*/
    public Timestamp seizeTime;

    /**ACT的 标准工时长的字符串数值*/
    public String    maxWorkTimeLen;
    /** 通知逻辑ID */
    public String noitfyLogicID;
    /** 累加运行工时长，分钟单位*/
    public int elapsedWorkTimelen_Minutes = 0;

    private int elapsedWorkTimelen_Seconds = 0;

    private NotifyStep currentNotifyStep;

    public  NotifyLogic notifyLogic;
    /**
     * Elapsed minutes at which the next notify step fires; it stays 0 when no notify logic is
     * loaded.
     */
    public int upperGate_WorkTimeMinutes_ForCurrentNotifyStep = 0;

    public WorkTimeStatus(AbstractMWork workitem, int maxRunWorkLen_Minutes, Timestamp taskArriveTime, 
        String maxWorkTimeLen, String noitfyLogicID){
        this.abstractMWork = workitem;
        this.maxRunWorkLen_Minutes = maxRunWorkLen_Minutes;
        this.taskArriveTime = taskArriveTime;
        this.maxWorkTimeLen = maxWorkTimeLen;
        this.noitfyLogicID = noitfyLogicID;
        
        // Only a non-empty id loads notify logic; otherwise notifyLogic stays null and no notice
        // is ever sent.
        if ((this.noitfyLogicID != null) && (this.noitfyLogicID.length() != 0)){
            notifyLogic = workitem.taskManager.notifyManager.getNotifyLogic(noitfyLogicID);
            if ( notifyLogic != null){
            	if ( notifyLogic.notifyStepList.isEmpty()){
            		 log.warn("notify step is empty for noitfyLogic (" + noitfyLogicID + "). notify for " + workitem.workitemID + " skipped.");
            	}else{
            		NotifyStep nextStep = null;
            		Iterator iterator = notifyLogic.notifyStepList.values().iterator() ;
            		if ( iterator.hasNext() ){
            			NotifyStep s = (NotifyStep) iterator.next();
            			nextStep = s;
            		}
            		// The first step is not made current here, but its share of the limit sets the
            		// first gate; a gate_Percent of 0.25 with 90 minutes gives 22 after
            		// truncation.
            		this.upperGate_WorkTimeMinutes_ForCurrentNotifyStep  = (int) (maxRunWorkLen_Minutes * nextStep.gate_Percent);
            	}
            }else{
                log.warn("noitfyLogic (" + noitfyLogicID + ") not found. notify for " + workitem.workitemID + " skipped.");
            }
        }
    }

    /**
     * Moves the gate to the share of the next step, or to the full limit when this is the last
     * step, so each step fires once as time passes its share.
     */
    public void setCurrentNotifyStep(NotifyStep currentNotifyStep) {
    	this.currentNotifyStep = currentNotifyStep;
    	if ( currentNotifyStep != null ){
    		if ( currentNotifyStep.getNextNotifyStep() != null )
    			this.upperGate_WorkTimeMinutes_ForCurrentNotifyStep  = (int) (maxRunWorkLen_Minutes *currentNotifyStep.getNextNotifyStep().gate_Percent);
    		else 
    			this.upperGate_WorkTimeMinutes_ForCurrentNotifyStep  =  maxRunWorkLen_Minutes;
    	}
    }

    /** 累加运行时长后更新时间状态，可能会调用saveRuntimeData */
    public void incElapsedWorkTimelen_Seconds(int sec) {
        // Seconds accumulate and minutes are derived from the total by integer division, so adding
        // 90 seconds twice gives 180 s and 3 min instead of losing 30 s each time.
        elapsedWorkTimelen_Seconds += sec;
        this.elapsedWorkTimelen_Minutes = (this.elapsedWorkTimelen_Seconds / 60);

        StringBuffer errInfo = new StringBuffer();
        this.updateTimeStatus(errInfo);
    }

    public NotifyStep getCurrentNotifyStep() {
		return currentNotifyStep;
	}

    public int getElapsedWorkTimelen_Minutes() {
        return elapsedWorkTimelen_Minutes;
    }

	public boolean updateTimeStatus(StringBuffer errInfo){
		// With no notify logic the gate is 0, so this test always passes and the method returns
		// false on every call.
		if ( elapsedWorkTimelen_Minutes >= this.upperGate_WorkTimeMinutes_ForCurrentNotifyStep ){
			if ( notifyLogic == null ) return false;
			
			NotifyStep nextNotifyStep = null;
			// No current step means the first gate has just been reached, so the first listed step
			// becomes current.
			if ( this.currentNotifyStep == null ){
				Iterator iterator = notifyLogic.notifyStepList.values().iterator() ;
	            if ( iterator.hasNext() ){
	            	NotifyStep s = (NotifyStep) iterator.next();
	            	nextNotifyStep = s;
	            }
			}else
				nextNotifyStep = this.currentNotifyStep.getNextNotifyStep();
			
			if ( nextNotifyStep != null )
				this.setCurrentNotifyStep(nextNotifyStep);
			
			// Passing the last gate finds no next step: a message is logged and no notice is sent,
			// but runtime data is still saved.
			if ( nextNotifyStep == null ){
				errInfo.append("workitem " + this.abstractMWork.workitemID + " overtime NotifyStep up lever time " + this.upperGate_WorkTimeMinutes_ForCurrentNotifyStep
						+ ", but nextNotifyStep not found."); 
				 log.info(errInfo.toString());
			}else{
				this.createNotifyOrder();
			}
			this.abstractMWork.saveRuntimeData();
		} 
		return true;
	}
	
	
	/**
	 * Sends notices only for MWorkItem owners: each waiting user with a non-empty phones value
	 * gets a notice order for the current step when user notices are enabled for it.
	 */
	public boolean createNotifyOrder(){
		if (! (this.abstractMWork instanceof MWorkItem) ){ 
			log.error("workitem(" + this.abstractMWork.getClass().getName() + ") is not instanceof MWorkItem, createNotifyOrder ignored. ");
			return false;
		}
		MWorkItem mworkitem = (MWorkItem)this.abstractMWork;
		Map<String,LoginData> finalWaitingLogins = mworkitem.waitingPositionsData.getFinalUserListDatas(this.abstractMWork.taskManager.orgManager.getLoginBase(), this.abstractMWork.taskManager.orgManager.getPositionBase());
		
		Iterator<LoginData> iterator;
		
		iterator = finalWaitingLogins.values().iterator();
		while( iterator.hasNext()){
			LoginData ld = iterator.next();
			if ( ld.phones == null || ld.phones.length() == 0 )
				continue;
			else{
				NotifyStep step = this.getCurrentNotifyStep();
				
				if ( step.userNotifyEnable )
					this.abstractMWork.taskManager.notifyManager.appendNotifyOrder(this.abstractMWork.workitemID, 
							step.stepNo, ld.loginID/*用户名*/, ld.phones/*电话/EMail等*/, step.userNotifyMethod	/*通知方式,如短信，邮件等*/,
							step.userNotifyTemplateID /*通知模板ID*/, 
							null /*通知模板参数集*/ 
							);
				
				 if ( step.superiorNotifyEnable );
				 if ( step.superior2NotifyEnable ) ;  
				 if ( step.superior3NotifyEnable ) ;  
				 if ( step.superior4NotifyEnable ) ; 
			}
		}
		return true;
	}

    /**
     * Appends the kind of timeout to timeoutType when the elapsed minutes reach the full limit,
     * for example 120 of 120.
     */
    public boolean isTimeout(StringBuffer timeoutType) {
    	 if ( elapsedWorkTimelen_Minutes >= maxRunWorkLen_Minutes	) {
            timeoutType.append("ElapsedWorkTimelen timeout");
            return true;
        }

        return false;
    }

    /** @see I_RuntimeData */
    public boolean fromXml(String xml) {
        // Returns false for null or empty input or when parsing fails, and true once the trimmed
        // text parses as a document.
        if ((xml == null) || (xml.length() == 0))
            return false;
        xml = xml.trim();
        try {
            WfDom dom = new WfDom();
            dom.readFromString(xml);

            return true;
        } catch (Exception ex) {
            log.warn(ex.getClass().getName() + " when setPrivateRunningDataFromXml : " + ex.toString());
            return false;
        }
    }

    /** @see I_RuntimeData */
    public String asXml() {
        // Builds the text from a new empty document.
        WfDom dom = new WfDom();

        return dom.asXML(false);
    }
}
