/*
 * Channel that sends and receives through a modem handler reached over a serial port. loadConfig
 * reads the port, line settings, service center number and handler class, falling back to built-in
 * defaults. init then creates the handler, opens it on that port, and gives it this channel and
 * the center number. Sending and receiving are delegated to the handler, and any exception is
 * logged and turned into false, null or 0 so the base class loop keeps running.
 */
package com.dormelio.service.sms.impl;

import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.service.sms.SmsService;
import com.dormelio.service.sms.pdu.SMS_PduHandler_onWaveCom;
import com.dormelio.service.sms.pub.I_SmsViaPdu;
import com.dormelio.service.sms.pub.SmsUnit_received;
import com.dormelio.service.sms.pub.SmsUnit_toSend;

import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Element;

public class WfSmsChannelOnPDU extends WfSmsChannel {

	String myNumber;
	int sendSleepLen;
	String port;
	String settings;
	String smsCenterNumber;
	String modemHandlerClass;

	/**
	 * Null until init succeeds; every send and receive method dereferences it, and the resulting
	 * exception is caught and logged.
	 */
	I_SmsViaPdu modemImplementer;

	public WfSmsChannelOnPDU(SmsService app, String channelName) {
		super(app, channelName);
	}

	@Override
	public boolean loadConfig(Element chElem) {
		//"<prop key='val' />"
		LinkedHashMap<String, StringEntry> m = this.cfg.dom.getMapFromElements(chElem, "prop", "key", "val");
		assert m != null;
		this.myNumber = this.cfg.getMapVal_CreateOnNull(m, chElem, "owner-phone", "13000000000", "prop", "key", "val");
		// The setting is in seconds and is stored in milliseconds: "0.5" becomes 500, with 0.5
		// also passed to parseFloat as its fallback.
		this.sendSleepLen = (int) (1000 * Numtool.parseFloat(this.cfg.getMapVal_CreateOnNull(m, chElem, "SendSleepLen", "0.5", "prop", "key", "val"), 0.5f));
		this.port = this.cfg.getMapVal_CreateOnNull(m, chElem, "Port", "COM1", "prop", "key", "val");
		this.settings = this.cfg.getMapVal_CreateOnNull(m, chElem, "Settings", "9600,N,8,1", "prop", "key", "val");
		this.smsCenterNumber = this.cfg.getMapVal_CreateOnNull(m, chElem, "SmsCenterNumber", "13010112500", "prop", "key", "val");
		this.modemHandlerClass = this.cfg.getMapVal_CreateOnNull(m, chElem, "ModemHandlerClass", SMS_PduHandler_onWaveCom.class.getName(), "prop", "key","val");
		return true;
	}


	public String getSettings() {
		return settings;
	}


	public int getSendSleepLen() {
		return sendSleepLen;
	}

	public String getPort() {
		return port;
	}

	public String getMyNumber() {
		return myNumber;
	}

	public String getSmsCenterNumber() {
		return smsCenterNumber;
	}

	public String getModemHandlerClass() {
		return modemHandlerClass;
	}

	@Override
	protected boolean sendMessage(SmsUnit_toSend msg) {
		try {
			// Checked only when assertions are enabled; otherwise longer content goes to the
			// handler unchanged.
			assert msg.getContent().length() <= WfSmsChannel.maxChineseWordsPerMessage;
			return this.modemImplementer.sendMessage(msg.getCalled(), msg.getContent());
		} catch (Exception ex) {
			log.error("error on SmsChannelOnModem.sendMessage: %s : %s", ex.getClass().getName(), ex.toString());
			return false;
		}
	}

	@Override
	public boolean init() {
		this.errInfo.setLength(0);
		// A null instance, or one not implementing I_SmsViaPdu, makes init fail and leaves the
		// channel unusable.
		Object o = this.app.classPool.getNewInstance(this.modemHandlerClass, this.errInfo, log);
		if (o == null) {
			log.error("Sms channel <%s> cannot work.", this.channelName);
			return false;
		} else if (o instanceof I_SmsViaPdu) {
			// Ports are listed before the port is opened. setSmsChannel and setNetInfo run only
			// after the handler's init succeeds on that port.
			Toolfunc.listComPortsOnFirstTime();
			this.modemImplementer = (I_SmsViaPdu)o;
			if (! this.modemImplementer.init(this.port, this.settings) ) {
				return false;
			}
			this.modemImplementer.setSmsChannel(this);
			this.modemImplementer.setNetInfo( this.smsCenterNumber );
			return true;
		} else {
			log.error("Class <%s> does not implement <%s>, cannot be loaded.", o.getClass().getName(), I_SmsViaPdu.class.getName());
			log.error("Sms channel <%s> cannot work.", this.channelName);
			return false;
		}
	}

	@Override
	public boolean unInit() {
		return true;
	}


	@Override
	protected List<SmsUnit_received> getNewMessages(StringBuffer info) {
		try {
			// Returns null after an exception, which processRecvReq treats as no new messages.
			return this.modemImplementer.getAllNewMessage();
		} catch (Exception ex) {
			log.error("%s on run<%s.getNewMessages> : %s ",
					ex.getClass().getSimpleName(), this.getClass().getSimpleName(), ex.toString());
			return null;
		}
	}
	@Override
	protected List<SmsUnit_received> getOldMessages(StringBuffer info) {
		try {
			return this.modemImplementer.getAllOldMessage();
		} catch (Exception ex) {
			log.error("%s on run<%s.getOldMessages> : %s ",
					ex.getClass().getSimpleName(), this.getClass().getSimpleName(), ex.toString());
			return null;
		}
	}
	@Override
	protected int deleteOldMessages(StringBuffer info) {
		try {
			// Returns 0 after an exception; processRecvReq ignores the count.
			return this.modemImplementer.deleteOldMessages();
		} catch (Exception ex) {
			log.error("%s on run<%s.deleteOldMessages> : %s ",
					ex.getClass().getSimpleName(), this.getClass().getSimpleName(), ex.toString());
			return 0;
		}
	}

}
