/*
 * Channel that holds gateway connection and fee settings read from attributes of the channel
 * element. loadConfig fills the fields, parsing each numeric one with 0 as the default. The setup
 * and receive methods do no work, and sendMessage reports every message as failed, so the base
 * class requeues each one until its failure limit drops it.
 */
package com.dormelio.service.sms.impl;

import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.sms.SmsService;
import com.dormelio.service.sms.pub.SmsUnit_received;
import com.dormelio.service.sms.pub.SmsUnit_toSend;

import java.util.List;

import org.dom4j.Element;

public class WfSmsChannelOnSgip extends WfSmsChannel{
	// -- sms server --
	public static final String SmsXml_pa_gateIP = "gateIP";
	public static final String SmsXml_pa_gatePort = "gatePort";
	
	// -- gate info --
	public String  gateIP ;
	public int  gatePort ;
	public int      nodeid ;
	public String userid ;
	public String password ;
	public String spNumber ;
	
	// -- gate and base info --
	public String corpId ;
	
	public String serviceType ;
	public int    feeType ;
	public String feeValue ;
	public String givenValue ;
	public int    agentFlag ;
	public int    morelatetoMTFlag ;
	public int    priority ;
	public int    reportFlag ;
	public int    tp_pid ;
	public int    tp_udhi ;
	public int    messageType ;
	
	/**
	 * Passes an empty channel name, so this channel carries no name of its own.
	 */
	public WfSmsChannelOnSgip(SmsService app) {
		super(app, "");
	}
	

	@Override   
	public boolean loadConfig( Element smsChannel ) {
		// -- sms server --
		gateIP   	   = Wftool.redirectIpAddr( cfg.getAttributeValueWithDef( smsChannel, SmsXml_pa_gateIP, "" ), SmsXml_pa_gateIP );
		gatePort 	   = Numtool.parseInt( cfg.getAttributeValueWithDef( smsChannel, SmsXml_pa_gatePort, "" +"0"), 0 );
		
		
		// Parsed as a long and then cast, so values beyond int range keep only their low 32 bits.
		nodeid         = (int) Numtool.parseLong( cfg.getAttributeValueWithDef( smsChannel, "nodeid", ""+"0"), 0L );
		userid         =  cfg.getAttributeValueWithDef( smsChannel, "userid", "" );
		password       =  cfg.getAttributeValueWithDef( smsChannel, "password", "" );
		spNumber       =  cfg.getAttributeValueWithDef( smsChannel, "spNumber", "" );
		
		corpId   = cfg.getAttributeValueWithDef( smsChannel, "corpId", "" );
		
		serviceType   = cfg.getAttributeValueWithDef         ( smsChannel, "serviceType", "" );
		feeType      = Numtool.parseInt( cfg.getAttributeValueWithDef( smsChannel, "feeType", ""+"0"), 0 );
		// feeValue and givenValue stay as text with "0" as the default, unlike the integer fee
		// fields.
		feeValue      = cfg.getAttributeValueWithDef(smsChannel, "feeValue", ""+"0" );
		givenValue    =  cfg.getAttributeValueWithDef(smsChannel, "givenValue", ""+"0" );
		agentFlag      = Numtool.parseInt( cfg.getAttributeValueWithDef(smsChannel, "agentFlag", ""+"0"), 0 );
		morelatetoMTFlag      = Numtool.parseInt( cfg.getAttributeValueWithDef( smsChannel, "morelatetoMTFlag", ""+"0"), 0 );
		priority      = Numtool.parseInt( cfg.getAttributeValueWithDef(smsChannel, "priority", ""+"0"), 0 );
		reportFlag     = Numtool.parseInt( cfg.getAttributeValueWithDef( smsChannel, "reportFlag", ""+"0"), 0 );
		tp_pid        = Numtool.parseInt( cfg.getAttributeValueWithDef( smsChannel, "tp_pid", ""+"0"), 0 );
		tp_udhi         = Numtool.parseInt( cfg.getAttributeValueWithDef( smsChannel, "tp_udhi", ""+"0"), 0 );
		messageType         = Numtool.parseInt( cfg.getAttributeValueWithDef( smsChannel, "messageType", ""+"0"), 0 );

		return true;
	}


	@Override
	protected boolean sendMessage(SmsUnit_toSend msg) {
		// Always false, so every message routed here counts as a failed send.
		return false;
	}


	@Override
	public boolean init() {
		// Returns false, unlike the other channels, whose init can succeed.
		return false;
	}


	@Override
	public boolean unInit() {
		return false;
	}


	@Override
	protected List<SmsUnit_received> getNewMessages(StringBuffer info) {
		// Returning null makes processRecvReq skip saving.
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
