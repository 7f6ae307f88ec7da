/*
 * Quartz trigger listener registered under the name "bca" that only logs trigger events and never
 * stops a job from running. Fires and completions are logged at debug level when
 * SGlobal.debugLogEnable is on; misfires are always logged as warnings.
 */
package com.dormelio.agent.timer.act;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

//bca的Quartz触发监听器
public class BcaTriggerListener_onQuartz implements TriggerListener {
	static final Log log = LogFactory.getLog();

	public BcaTriggerListener_onQuartz() {
	}

	/**
	 * Every trigger made by TimerAct_Quartz_Impl names its listener "bca"; Quartz does not run the
	 * job of a trigger whose listener name is not registered, so this name must not change.
	 */
	public String getName() {
		return "bca";
	}

	public void triggerFired(Trigger trigger, JobExecutionContext context) {
		if (SGlobal.debugLogEnable) log.debug("Quartz trigger <%s.%s> fired.", trigger.getGroup(), trigger.getName());
	}

	/**
	 * Never vetoes: BcaJob_onActQuartz itself skips the fires past the repeat limit.
	 */
	public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
		return false;
	}

	public void triggerMisfired(Trigger trigger) {
		// Logged regardless of the debug flag, because a misfire means a scheduled run did not
		// start on time.
		log.warn("Quartz trigger <%s.%s> misfired.", trigger.getGroup(), trigger.getName());
	}

	public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
		// triggerInstructionCode is the Quartz completion instruction for this trigger, logged as
		// a plain number.
		if (SGlobal.debugLogEnable) log.debug("Quartz trigger <%s.%s> complete: %d.", trigger.getGroup(), trigger.getName(), triggerInstructionCode);
	}
}
