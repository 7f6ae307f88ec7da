/*
 * Carries the serial, final state, note and output map of one finished B proc.
 */
package com.dormelio.agent.dagent.log.impl;

import java.util.HashMap;
import java.util.Map;

public class BProcFinishInfo {
	final int bprocSerial;
	final DssLog_onBProc.BProcState state;
	final String note;
	final Map<String, Object> outParas;

	public BProcFinishInfo(int bprocSerial, DssLog_onBProc.BProcState state, String note, Map<String, Object> outParas) {
		super();
		this.bprocSerial = bprocSerial;
		this.state = state;
		this.note = note;
		// Null stays null rather than becoming empty; otherwise the map is copied shallowly, so
		// the caller's later changes to its own map are not seen here.
		if(outParas != null) {
			this.outParas = new HashMap<String, Object>();
			this.outParas.putAll(outParas);
		} else {
			this.outParas = null;
		}
	}

	public Map<String, Object> getOutParas() {
		return outParas;
	}


}
