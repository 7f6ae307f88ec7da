/*
 * Holds outgoing messages in a time-ordered buffer until their send time passes, then hands each
 * one to a channel's own buffer. insertMessageToSendBuffer stores a message under its expected
 * send time and nudges the key forward when that instant is already taken. run, on its own thread,
 * checks the earliest key every 100 ms and moves a due message to the channel chosen by
 * getSmsChannelByCalledNumber. The static counters hand out send and receive serial numbers shared
 * by every pool and channel in the process.
 */
package com.dormelio.service.sms;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.sms.impl.WfSmsChannel;
import com.dormelio.service.sms.po.SmsRecvLog;
import com.dormelio.service.sms.pub.SmsUnit_toSend;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/*
以确切时间Timestamp为key的Treemap
 */
public class WfSmsChannelPool extends Thread {

	
	public final SmsService app; 
	public static Log log = LogFactory.getLog();
	final SmsServiceConfig cfg;
    final Map<String, WfSmsChannel> smsChannels = new HashMap<String, WfSmsChannel>();
    WfSmsChannel defaultSmsChannel;
    /**
     * Keyed by send time, so firstKey is always the earliest pending message; every access is
     * synchronized on this map.
     */
    final TreeMap<Timestamp, SmsUnit_toSend> sendSleepBuffer = new TreeMap<Timestamp, SmsUnit_toSend>();
    
    /**
     * Static and shared by all instances; addAndGet makes the first serial returned 1.
     */
    private static AtomicLong sendSerialPointer = new AtomicLong(0);
    private static AtomicLong recvSerialPointer = new AtomicLong(0);

	protected StringBuffer errInfo = new StringBuffer();

	
    public WfSmsChannelPool(SmsService smsService) {
		app = smsService;
		cfg = smsService.cfg;
	}


	public static long getSendMessageSerial(){
		return sendSerialPointer.addAndGet(1);
	}
		
	/**
	 * One Ret collects the status of getHandle, updatePo and freeHandle in turn, and its final
	 * state decides the result; errInfo is cleared but not written here.
	 */
	boolean  updateMsgWfReadFlag(SmsRecvLog msg){
		Ret ret = new Ret();
		assert msg != null; 
		errInfo.setLength(0);
		PersistClientApi api = this.app.getEmbededPsApi();
		int sessionId = api.getHandle("bca", ret);
		api.updatePo(sessionId, PoUpdateAction.Update, msg, ret);
		api.freeHandle(sessionId, ret);			
		return ret.isRetSuccess();
	}

	public boolean insertMessageToSendBuffer(SmsUnit_toSend msg, StringBuffer errInfo) {
		return insertMessageToSendBuffer(msg, this.sendSleepBuffer, errInfo);
	}
	
	/**
	 * Static so channels can reuse the same key-probing logic on their own buffers. Each retry
	 * adds a random offset below i*1000 ms to the last key, so offsets widen with each pass: a
	 * collision at time T first tries T plus 0..999 ms, then that plus 0..1999 ms. The generator
	 * is seeded with 0 every pass, so for a given i the offset is the same on every call. After
	 * 999 taken keys the message is refused, and the reason is appended to errInfo and logged.
	 */
	public static boolean insertMessageToSendBuffer(SmsUnit_toSend msg, TreeMap<Timestamp, SmsUnit_toSend> sendBuffer, StringBuffer errInfo) {
		assert errInfo != null;
		Timestamp key = msg.getExpiredSendTime();
		boolean keyFound = false;
		synchronized (sendBuffer) {
			for( int i=1; i<1000; i++ ){
				if ( !(sendBuffer.containsKey(key))) {
					keyFound = true;
					break;
				}
				final long TimeBase = 0;
				Random rand = new Random( TimeBase );
				int num = rand.nextInt( i * 1000 );
				key = new Timestamp( key.getTime() + num );
			}
			if (keyFound) {
				sendBuffer.put(key, msg);
				return true;
			} else {
				final String s = String.format("key for time <%s> not found . Message overflow? please report the message.\n",
						msg.getExpiredSendTime());
				errInfo.append(s);
				log.warn(s);
				return false;
			}
		}
	}

	@Override
	public void run() {
		// Moves at most one message per 100 ms tick. A message with no channel stays at the head
		// and is retried on the next tick, which holds back later messages behind it.
		while ( !this.app.shutdownFlag.get() ) {
			Toolfunc.sleep(100);
			synchronized (sendSleepBuffer) {
				if (sendSleepBuffer.isEmpty()){
					continue;
				} else {
					final Timestamp key = sendSleepBuffer.firstKey();
					if (!Timetool.isTimePassed(key) ){
						continue;
					}
					final SmsUnit_toSend msg = sendSleepBuffer.get(key);
					assert msg!=null;
					final WfSmsChannel ch = getSmsChannelByCalledNumber(msg.getCalled());
					if ( ch == null )
						continue;
					// Called while this buffer's lock is held, so the channel's buffer lock is
					// taken inside it.
					ch.insertMessageToSendBuffer( msg );
					this.sendSleepBuffer.remove(key);
				} //-if-else-
			} //-synchronized-
		} //-while-
	}

	
	

	public Map<String, WfSmsChannel> getSmsChannels() {
		return smsChannels;
	}

	/**
	 * The called number is used only in the warning. The choice is a fixed channel name, then the
	 * default channel, then the first value of the map, whose order HashMap leaves unspecified.
	 */
	public WfSmsChannel getSmsChannelByCalledNumber(String calledNumber){ 
		WfSmsChannel ch = smsChannels.get("WaveComPDU");
		if ( ch == null )
			ch = defaultSmsChannel;
		if ( ch == null ) {
			// fall back to the first registered channel
			for (WfSmsChannel c : smsChannels.values() ) {
				return c;
			}
		}
		if ( ch == null) 
			log.warn("getSmsChannelByCalledNumber(%s) is null. Message sending failed.", calledNumber);
		return ch;
	}
	
	public static long getRecvSerial(){
		return recvSerialPointer.addAndGet(1);
	}
	
	/**
	 * Replaces the counter object rather than setting its value, so the next getRecvSerial returns
	 * ptr+1.
	 */
	public static void setRecvSerialPointer(long ptr){
		recvSerialPointer = new AtomicLong(ptr);
	}	



    
    
}
