/*
 * Base for one SMS channel that runs on its own thread, sends from a time-keyed buffer and
 * periodically polls for received messages. Subclasses supply configuration, setup, the actual
 * send and the receive operations. The pool fills sendBuffer through insertMessageToSendBuffer,
 * and run drains it one due message per 100 ms pass. Received messages are stored as SmsRecvLog
 * records tagged with this channel's name and a pool-wide receive serial.
 */
package com.dormelio.service.sms.impl;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.sms.SmsService;
import com.dormelio.service.sms.SmsServiceConfig;
import com.dormelio.service.sms.WfSmsChannelPool;
import com.dormelio.service.sms.po.SmsRecvLog;
import com.dormelio.service.sms.pub.SmsUnit_received;
import com.dormelio.service.sms.pub.SmsUnit_toSend;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.dom4j.Element;

public abstract class WfSmsChannel extends Thread {
	//constant
	public final Log log = LogFactory.getLog();
	public final SmsService app;
	public final SmsServiceConfig cfg;	
	public final String channelName;
	
	protected StringBuffer errInfo = new StringBuffer();
	
	

	public static final int maxBytesPerMessage = 140;
	/**
	 * 70 two-byte characters fill the same 140 bytes as maxBytesPerMessage.
	 */
	public static final int maxChineseWordsPerMessage = 70;
	/**
	 * Guarded by synchronizing on itself, because the pool thread inserts while this channel's
	 * thread removes.
	 */
	final TreeMap<Timestamp, SmsUnit_toSend> sendBuffer = new TreeMap<Timestamp, SmsUnit_toSend>();

	
    public WfSmsChannel(SmsService app, String channelName) {
		this.app = app;
		this.cfg = app.cfg;
		this.channelName = channelName;		
	}

	public abstract boolean loadConfig(Element smsChannel);
	public abstract boolean init();
	public abstract boolean unInit();
	
	protected abstract boolean sendMessage(SmsUnit_toSend msg) ;
	
	public boolean insertMessageToSendBuffer(SmsUnit_toSend msg){
		return WfSmsChannelPool.insertMessageToSendBuffer(msg, this.sendBuffer, this.errInfo);
	}

	protected abstract List<SmsUnit_received> getNewMessages(StringBuffer info) ;
	
	protected abstract List<SmsUnit_received> getOldMessages(StringBuffer info) ;
	
	protected abstract int deleteOldMessages(StringBuffer info) ;
	
	@Override
	public void run() {
		// receiving is polled once every 300 send cycles
		int counterForReadMessage = 1;
		while ( ! this.cfg.app.shutdownFlag.get() ) {
			Toolfunc.sleep(100);
			processSendReq();
			if ( -- counterForReadMessage == 0) {
				counterForReadMessage = 300;
				processRecvReq();
			}
		} //-while-
	} 
	
		
	/**
	 * Returns true for a null or empty list without touching storage. Each message becomes an
	 * unread SmsRecvLog with a fresh receive serial, and all of them are saved in a single
	 * collection update. The result is the final state of the Ret shared by the three persistence
	 * calls.
	 */
	public 	boolean saveNewMsg(List<SmsUnit_received> newMsgs) {
		if ( Toolfunc.isSetEmptyX(newMsgs)){
			return true;
		}
		Ret ret = new Ret();
		assert newMsgs != null; 
		this.errInfo.setLength(0);
		final List<SmsRecvLog> pos = new ArrayList<SmsRecvLog>();
		for(SmsUnit_received msg : newMsgs ) {
			final SmsRecvLog rlog = new SmsRecvLog(WfSmsChannelPool.getRecvSerial(), 1, 
					msg.getCaller(), msg.getCalled(), msg.getArriveTime(), channelName,
					msg.getContent(), false, null);
			pos.add(rlog);
		}
		
		PersistClientApi api = this.app.getEmbededPsApi();
		int sessionId = api.getHandle("bca", ret);
		api.updatePoCollection(sessionId, PoUpdateAction.Save, pos, ret);
		api.freeHandle(sessionId, ret);			
		return ret.isRetSuccess();		
	}
	
	/**
	 * Deletion runs on every poll, even when no new messages came back.
	 */
	void processRecvReq(){
		//get new messages
		this.errInfo.setLength(0);
		List<SmsUnit_received> newMsgs = getNewMessages(errInfo);
		//save new messages
		if ( !Toolfunc.isSetEmptyX(newMsgs) ) {
			this.errInfo.setLength(0);
			saveNewMsg(newMsgs);
		}
		//delete old messages
		this.errInfo.setLength(0);
		deleteOldMessages(errInfo);
	}
	
	/**
	 * Sending happens outside the lock so the pool can keep inserting while a slow send is in
	 * progress. The key captured before sending is the one removed afterwards.
	 */
	private void processSendReq(){
		Timestamp key;
		SmsUnit_toSend msg;
		//dequeue
		synchronized (this.sendBuffer) {
			if (this.sendBuffer.isEmpty()) {
				return;
			} else {
				key = this.sendBuffer.firstKey();
				if (!Timetool.isTimePassed( key )) {
					return;
				}
				msg = this.sendBuffer.get(key);
				assert msg != null;
			}
		}
		//send
		boolean success = sendMessage( msg );
		//remove, and requeue on failure
		synchronized (this.sendBuffer) {
			this.sendBuffer.remove(key);
			if (!success) {
				// A failed message is requeued five minutes later with its failure count raised.
				// If the count starts at 0, it gets six attempts before being dropped with an
				// error.
				if (msg.getFailedTimes() >= 5) {
					log.error("短信<to:%s><msg:%s>发送失败达到<%d>次，被取消。", msg.getCalled(), msg.getContent(),
							5);
				} else {
					msg.setExpiredSendTime(Timetool.addMinutes(Timetool.getSysTimestamp(), 5));
					msg.incFailedTimes();
					// Uses put directly rather than the key-probing insert, so no free timestamp
					// is searched for.
					this.sendBuffer.put(msg.getExpiredSendTime(), msg);
				}
			}
		}
	}
	
}
