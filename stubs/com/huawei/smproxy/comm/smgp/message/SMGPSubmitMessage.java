/*
 * Stand-in for the submit message of an SMGP 3.0 gateway client library, which no registry
 * serves. Written from the callers (Sms_Smgp30, SMGPSMProxyDemo): it holds the fields of one
 * submit as given, for SMGPSMProxy to record, and lists them in toString.
 */
package com.huawei.smproxy.comm.smgp.message;

import java.util.Arrays;

public class SMGPSubmitMessage {

	private final int msgType;
	private final int needReport;
	private final int priority;
	private final String serviceId;
	private final String feeType;
	private final String feeCode;
	private final String fixedFee;
	private final int msgFormat;
	private final String validTime;
	private final String atTime;
	private final String srcTermId;
	private final String chargeTermId;
	private final String[] destTermIds;
	private final String content;
	private final String reserve;

	public SMGPSubmitMessage(int msgType, int needReport, int priority, String serviceId, String feeType,
			String feeCode, String fixedFee, int msgFormat, String validTime, String atTime, String srcTermId,
			String chargeTermId, String[] destTermIds, String content, String reserve) {
		this.msgType = msgType;
		this.needReport = needReport;
		this.priority = priority;
		this.serviceId = serviceId;
		this.feeType = feeType;
		this.feeCode = feeCode;
		this.fixedFee = fixedFee;
		this.msgFormat = msgFormat;
		this.validTime = validTime;
		this.atTime = atTime;
		this.srcTermId = srcTermId;
		this.chargeTermId = chargeTermId;
		this.destTermIds = destTermIds == null ? null : destTermIds.clone();
		this.content = content;
		this.reserve = reserve;
	}

	@Override
	public String toString() {
		return "SMGPSubmitMessage[msgType=" + msgType + ", needReport=" + needReport + ", priority=" + priority
				+ ", serviceId=" + serviceId + ", feeType=" + feeType + ", feeCode=" + feeCode
				+ ", fixedFee=" + fixedFee + ", msgFormat=" + msgFormat + ", validTime=" + validTime
				+ ", atTime=" + atTime + ", srcTermId=" + srcTermId + ", chargeTermId=" + chargeTermId
				+ ", destTermIds=" + Arrays.toString(destTermIds) + ", content=" + content
				+ ", reserve=" + reserve + "]";
	}
}
