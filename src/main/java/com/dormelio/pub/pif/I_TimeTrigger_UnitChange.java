/*
 * Names a TimeConst.BcaTimeUnit and takes timeChanged callbacks carrying seconds and microseconds
 * counts.
 */
package com.dormelio.pub.pif;

import com.dormelio.pub.util.TimeConst;

public interface I_TimeTrigger_UnitChange {

	public TimeConst.BcaTimeUnit getTriggerUnit();

	public void timeChanged(int currentSeconds, int currentMicroseconds);
	
}
