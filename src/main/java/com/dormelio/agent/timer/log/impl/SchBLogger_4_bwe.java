/*
 * Connects the schedule log to the bwe logger. It keeps the logger it is handed, takes no action
 * on path, instance, start or stop events, and names WfLogSchedule as the one class to persist.
 */
package com.dormelio.agent.timer.log.impl;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.bwe.blog.AbstractBusinessLogger;
import com.dormelio.bwe.blog.I_ExBLoggerOnBwe;

public class SchBLogger_4_bwe implements I_ExBLoggerOnBwe{
	private AbstractBusinessLogger bweLogger;

	@Override
	public void setBweLogger(AbstractBusinessLogger bweLogger) {
		// Requires a non-null logger, checked only when assertions are enabled.
		assert(bweLogger!=null);
		this.bweLogger = bweLogger;
	}

	@Override
	public void onOrigRuntimePathEnd(int origPathSerial) {
		
	}

	@Override
	public void onOrigRuntimePathCreating(int origPathSerial) {
		
	}

	@Override
	public void onInstanceStart(int instId) {		
		
	}

	@Override
	public void onInstanceEnd(int instId) {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public Class[] getPersistClasses() {
		Class[] s ={WfLogSchedule.class};
		return s;
	}

}
