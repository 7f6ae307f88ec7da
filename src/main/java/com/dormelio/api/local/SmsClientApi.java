/*
 * Client side of the SMS service, reached over RMI through the smsAPI stub. reconnectServer looks
 * the stub up by URL and checks it with a heartbeat; when no URL is set, it builds one from the
 * configured "bca-sms" host plus "/sms". loopbackConnect plugs in a given remote object directly
 * instead. Each service method calls the stub, passes the returned SRDU's info and return value to
 * the caller through a StringBuffer or a Ret, and turns any exception into return code -2 or a
 * null result, recording the exception text.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_BcaSMS;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.sms.SmsReceiver;
import com.dormelio.service.sms.po.SmsFuncGrp;
import com.dormelio.service.sms.po.SmsRecvLog;

import java.rmi.Naming;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 短信服务客户端API.
 */
public class SmsClientApi extends AbstractLocalRmiApi {

	/**
	 * 短信服务远程对象.
	 */
	public I_BcaSMS smsAPI = null;

	public SmsClientApi() {
	}

	/**
	 * 获得测试字符串,当前未实现.
	 *
	 * @param testLength 要求测试字符串长度
	 */
	public String getTestString(int testLength) {
		// Returns a fixed message whatever testLength is.
		return "the new API not implement this func.";
	}

	/**
	 * 获得ver模块版本信息.
	 *
	 * @param info 返回信息
	 *
	 * @return 返回码
	 */
	public int getVersion(StringBuffer version, StringBuffer info) {
		try {
			SRDU ret = smsAPI.getVersion();
			// Both buffers receive the same SRDU info string.
			version.append(ret.getInfoString());
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("smsAPI.getVersion error:" + ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			// -2 marks a local or transport failure, apart from the codes the service itself
			// returns.
			return -2;
		}
	}

	/**
	 * 发送短信.
	 *
	 * @param called   被叫号码
	 * @param calling  主叫号码
	 * @param chargeNum 计费号码
	 * @param message  短信内容
	 * @param expiredSendTime 失效发送时间
	 * @param info     返回信息
	 *
	 * @return 返回码, 异常时返回-2
	 */
	public int sendSms(String called, String calling, String chargeNum, String message, Timestamp expiredSendTime, StringBuffer info) {
		try {
			SRDU ret = smsAPI.sendSms(called, calling, chargeNum, message, expiredSendTime);
			info.append(ret.getInfoString());
			return ret.getRetVal();
		} catch (Exception ex) {
			info.append("smsAPI.sendSms error:" + ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return -2;
		}
	}

	/**
	 * 获得下一条新短信
	 *
	 * @param smsGroupId 短信分组ID
	 * @param info 返回信息
	 *
	 * @return 新短信, 异常时返回null
	 */
	public SmsRecvLog getNewReceivedSms(int smsGroupId, StringBuffer info) {
		try {
			SRDU ret = smsAPI.getNewReceivedSms(smsGroupId);
			info.append(ret.getInfoString());
			// A null return object gives null; an object of another type raises
			// ClassCastException, which the catch below reports.
			return (SmsRecvLog) ret.getRetObject();
		} catch (Exception ex) {
			info.append("smsAPI.smsGetMessage error:" + ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		}
	}
	
	@Override
	public I_WfRemote getWfRemote() {
		return smsAPI;
	}

	@Override
	public void disconnectServer() {
		// Only drops the reference; no remote call is made.
		smsAPI = null;
		log.info("SmsService connection is closed.");
	}

	@Override
	public Ret reconnectServer() {
		try {
			// A URL that is already set is reused; only a missing or empty one is built from
			// config.
			if (url == null || url.isEmpty()) {
				url = PubConfig.getConfig().getActiveServerHost("bca-sms") + "/" + "sms";
			}

			if (SGlobal.debugLogEnable) {
				log.debug("Naming.lookup(%s)....", url);
			}
			smsAPI = (I_BcaSMS) Naming.lookup(url);

			// The assert runs only with assertions enabled; otherwise a null stub fails at
			// heartBeat and lands in the catch.
			assert smsAPI != null;
			// The heartbeat confirms that the stub answers before success is reported; any failure
			// here goes to the failure Ret.
			smsAPI.heartBeat();

			log.info("SmsService connection ready:<%s>.", url);
			return Ret.getSuccessRet();
		} catch (Exception ex) {
			log.fatal(ex.toString(), ex);
			return Ret.getFailureRet(ex.toString());
		}
	}

	@Override
	public boolean loopbackConnect(I_WfRemote remote) {
		smsAPI = (I_BcaSMS) remote;
		// ready follows whether a remote was given, but the method returns true even for null.
		setReady(remote != null);
		return true;
	}

	/**
	 * 获取smsReceivers列表.
	 *
	 * @param ret 状态返回
	 *
	 * @return smsReceivers表, 异常时返回null
	 */
	public Map<String, SmsReceiver> getSmsReceivers(Ret ret) {
		try {
			SRDU rdu = smsAPI.getSmsReceivers();
			// ret receives the service's status, and the map is returned whatever that status is.
			ret.copyFrom(rdu);
			return (Map<String, SmsReceiver>) rdu.getRetObject();
		} catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("smsAPI.getSmsReceivers error:" + ex.toString());
			// Only the exception text is logged, without a stack trace.
			log.error(ex.toString());
			return null;
		}
	}

	/**
	 * 获取smsFuncGrps列表.
	 *
	 * @param ret 状态返回
	 *
	 * @return smsFuncGrps列表, 异常时返回null
	 */
	public List<SmsFuncGrp> getSmsFuncGroups(Ret ret) {
		try {
			SRDU rdu = smsAPI.getSmsFuncGroups();
			ret.copyFrom(rdu);
			return (List<SmsFuncGrp>) rdu.getRetObject();
		} catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("smsAPI.getSmsFuncGroups error:" + ex.toString());
			log.error(ex.toString());
			return null;
		}
	}
}
