/*
 * Stand-in for the submit response of an SMGP 3.0 gateway client library, which no registry
 * serves. Written from the callers (Sms_Smgp30, SMGPSMProxyDemo): it carries the status that
 * SMGPSMProxy answers a submit with (0 = accepted).
 */
package com.huawei.smproxy.comm.smgp.message;

public class SMGPSubmitRespMessage {

	private final int status;

	public SMGPSubmitRespMessage(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
