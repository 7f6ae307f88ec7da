/*
 * Channel that sends through a pluggable gateway protocol class loaded by name from configuration.
 * loadConfig must run before sending: it creates the protocol object, connects it with every
 * configured property, and returns the connect outcome as its own result. Receiving is not
 * implemented here, so the base class's receive poll finds nothing to save.
 */
package com.dormelio.service.sms.impl;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.service.sms.I_SmsProtocal;
import com.dormelio.service.sms.SmsService;
import com.dormelio.service.sms.pub.SmsUnit_received;
import com.dormelio.service.sms.pub.SmsUnit_toSend;
import com.dormelio.service.sms.smgate.Sms_Smgp30;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.dom4j.Element;

public class WfSmsChannelOnGateProtocal extends WfSmsChannel {
	String className = "";
	String srcTermIdOnEmpty = "";
	I_SmsProtocal smsProtocal = null;

	public WfSmsChannelOnGateProtocal(SmsService app, String channelName) {
		super(app, channelName);
	}

	@Override
	public boolean loadConfig(Element chElem) {
		//"<prop key='val' />"
		LinkedHashMap<String, StringEntry> m = this.cfg.dom.getMapFromElements(chElem, "prop", "key", "val");
		assert m != null;
		// Defaults to Sms_Smgp30 when no className entry exists.
		this.className = this.cfg.getMapVal_CreateOnNull(m, chElem, "className", Sms_Smgp30.class.getName(), "prop", "key", "val");
		Object o = app.getClassPool().getNewInstance(this.className, this.errInfo, this.log);
		// A null instance also fails this test, so a class the pool cannot create makes loading
		// fail.
		if ( ! ( o instanceof I_SmsProtocal) ) {
			log.error("class <%s> is not instaceof <%s>. Channel <%s> load failure.",
					this.className, I_SmsProtocal.class.getName(), this.channelName);
			return false;
		}
		this.srcTermIdOnEmpty = this.cfg.getMapVal_CreateOnNull(m, chElem, "srcTermIdOnEmpty", "", "prop", "key", "val");
		this.smsProtocal = (I_SmsProtocal) o;
		
		// Every prop entry, including className and srcTermIdOnEmpty, is passed to connect as a
		// property.
		Properties p = new Properties();
		for ( StringEntry se : m.values()) {
			p.setProperty( se.getKey(), se.getVal());
		}
		Ret ret = this.smsProtocal.connect( p );
		if ( ret.isRetSuccess()) {
			if (SGlobal.debugLogEnable)
				log.debug("smsProtocal.connect ok:%s", this.channelName);
		} else {
			log.error("smsProtocal.connect failure:%s, err:%s", this.channelName, ret.getInfoString());
		}
		return ret.isRetSuccess();
	}

	@Override
	protected boolean sendMessage(SmsUnit_toSend msg) {
		try {
			if(this.smsProtocal == null ) {
				log.error("smsProtocal is null. Send failure: channel=<%s>", this.channelName);
				return false;
			}
			// The caller is replaced only when it is empty and a substitute is configured. Because
			// the message object itself is changed, a requeued retry keeps the substitute.
			if ( "".equals(msg.getCaller()) && ! "".equals(this.srcTermIdOnEmpty)) {
				if (SGlobal.debugLogEnable)
					log.debug("msg to <%s> : srcTermIdOnEmpty : (%s)->(%s)", msg.getCalled(), 
					msg.getCaller(), this.srcTermIdOnEmpty);
				msg.setCaller( this.srcTermIdOnEmpty );
			}
			msg.parseChargePhone();
			Ret ret = this.smsProtocal.sendMessage(msg);
			if (ret.isRetSuccess()) {
				if ( SGlobal.debugLogEnable)
					log.debug("sendMessage ok:%s", msg); 
			} else {
				log.warn("sendMessage failure:msg=<%s>, info=<%s>", msg, ret.getInfoString());
			}	
		return ret.isRetSuccess();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
	}

	@Override
	public boolean init() {
		return true;
	}

	boolean checkAllEtlCodeTemplatesExist() {
		return true;
	}

	@Override
	public boolean unInit() {
		return true;
	}

	@Override
	protected List<SmsUnit_received> getNewMessages(StringBuffer info) {
		return null;
	}

	@Override
	protected List<SmsUnit_received> getOldMessages(StringBuffer info) {
		return null;
	}

	@Override
	protected int deleteOldMessages(StringBuffer info) {
		return 0;
	}
}
