/*
 * Stand-in for an SGIP 1.2 (China Unicom SMS gateway protocol) client library, which no registry
 * serves. Written from the caller SmsSession: commands are written to and read from the given
 * streams as SGIP packets, a 20-byte header (message length, command id, three sequence ints:
 * node id, MMddHHmmss, counter) followed by the body.
 * Submit, for one user number: SPNumber (21), ChargeNumber (21), UserCount (1), UserNumber (21),
 * CorpId (5), ServiceType (10), FeeType (1), FeeValue (6), GivenValue (6), AgentFlag (1),
 * MorelatetoMTFlag (1), Priority (1), ExpireTime (16), ScheduleTime (16), ReportFlag (1),
 * TP_pid (1), TP_udhi (1), MessageCoding (1), MessageType (1), MessageLength (4), content,
 * reserve (8).
 */
package spApi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Submit extends SGIP_Command {

	private String spNumber;
	private String chargeNumber;
	private String userNumber;
	private String corpId;
	private String serviceType;
	private int feeType;
	private String feeValue;
	private String givenValue;
	private int agentFlag;
	private int morelatetoMTFlag;
	private int priority;
	private String expireTime;
	private String scheduleTime;
	private int reportFlag;
	private int tp_pid;
	private int tp_udhi;
	private int messageCoding;
	private int messageType;
	private byte[] content = new byte[0];

	public Submit(int nodeId) {
		super(ID_SUBMIT, nodeId);
	}

	public void setSPNumber(String spNumber) {
		this.spNumber = spNumber;
	}

	public void setChargeNumber(String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public void setFeeValue(String feeValue) {
		this.feeValue = feeValue;
	}

	public void setGivenValue(String givenValue) {
		this.givenValue = givenValue;
	}

	public void setAgentFlag(int agentFlag) {
		this.agentFlag = agentFlag;
	}

	public void setMOrelatetoMTFlag(int morelatetoMTFlag) {
		this.morelatetoMTFlag = morelatetoMTFlag;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setTP_pid(int tp_pid) {
		this.tp_pid = tp_pid;
	}

	public void setTP_udhi(int tp_udhi) {
		this.tp_udhi = tp_udhi;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	/**
	 * Encodes the text by the message coding: 0 ASCII, 8 UCS2, 15 GBK. Any other coding throws.
	 */
	public void setContent(int coding, String text) throws SGIP_Exception {
		Charset cs;
		switch (coding) {
		case 0:
			cs = StandardCharsets.US_ASCII;
			break;
		case 8:
			cs = StandardCharsets.UTF_16BE;
			break;
		case 15:
			cs = GBK;
			break;
		default:
			throw new SGIP_Exception("unsupported message coding " + coding);
		}
		this.messageCoding = coding;
		this.content = text.getBytes(cs);
	}

	@Override
	byte[] encodeBody() throws SGIP_Exception {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		putString(p, spNumber, 21, "SPNumber");
		putString(p, chargeNumber, 21, "ChargeNumber");
		p.write(1);
		putString(p, userNumber, 21, "UserNumber");
		putString(p, corpId, 5, "CorpId");
		putString(p, serviceType, 10, "ServiceType");
		p.write(feeType);
		putString(p, feeValue, 6, "FeeValue");
		putString(p, givenValue, 6, "GivenValue");
		p.write(agentFlag);
		p.write(morelatetoMTFlag);
		p.write(priority);
		putString(p, expireTime, 16, "ExpireTime");
		putString(p, scheduleTime, 16, "ScheduleTime");
		p.write(reportFlag);
		p.write(tp_pid);
		p.write(tp_udhi);
		p.write(messageCoding);
		p.write(messageType);
		putInt(p, content.length);
		p.write(content, 0, content.length);
		putString(p, null, 8, "Reserve");
		return p.toByteArray();
	}
}
