/*
 * Drives a GSM modem over a serial port with AT commands in PDU mode: it configures the SMS
 * channel, sends, lists and deletes short messages, and issues answer and hang-up commands. init
 * must run first, because it creates the SerialBean that every other method writes through.
 * setNetInfo then turns echo off, selects PDU format, enables numeric errors and sets the SMS
 * center. Most commands write a string and then call checkModemResponse, which polls the receive
 * buffer until the reply goes quiet and holds the expected keywords. PduUtil parses listings using
 * the number of the channel given to setSmsChannel, and it encodes outgoing text before the CMGS
 * prompt exchange.
 */
package com.dormelio.service.sms.pdu;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.comm.SerialBean;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.sms.WfSmsChannelPool;
import com.dormelio.service.sms.impl.WfSmsChannelOnPDU;
import com.dormelio.service.sms.pub.I_SmsViaPdu;
import com.dormelio.service.sms.pub.SmsUnit_received;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 与on_PDU相关的Sms Handler.
 */
public class SMS_PduHandler_onWaveCom implements I_SmsViaPdu {
	static Log log=LogFactory.getLog();
	/**
	 * Owning channel. Only getMessageByType reads it, so setSmsChannel must be called before any
	 * message listing.
	 */
	protected WfSmsChannelOnPDU smsChannel=null;
	
	/**
	 * Keyword set for commands whose reply must contain OK before checkModemResponse stops
	 * waiting.
	 */
	final String[] recvKeywords_oneOK = { "OK" };
	private SerialBean serialBean;

	@Override
	public boolean init(String port_name, String settings) {
		// Creates the port wrapper that all later writes and reads share; calling init again
		// replaces it.
		serialBean=new SerialBean(port_name, settings);		
		return serialBean.init();
	}
	
	
	/**
   * 在短信通道初始化之后的第一次数据收发，看看通道的有效性.
   * smsCenterNumber是短信中心号码，在短信发送时作为附加信息随着短信发送出去。如填写别的号码，则无法让对方收到短信。
   * 所以一般写运营商的短信中心电话。
   * 如果短信中心的信息，在SIM卡里头有写，这里可以不设（省略“AT＋CSCA＝”的命令发送）。
   */
	@Override
	public boolean setNetInfo(String smsCenterNumber) {
	
   //(1)[Test:读取模块序列号] AT+CGSN\r
    String s="AT+CGSN\r";	
	serialBean.writePort( s);
	// Each command's result is combined with &= rather than returned early, so every setup command
	// is still sent even after one fails.
	boolean ok=checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);

		//(3)[Set:取消命令回显]AT+ATE0/ATE1\r\n;
		s="ATE0\r";
	serialBean.writePort( s);
	ok &= checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);
		
		//(4)[Set:设置短信消息格式] AT+CMGF=0或1\r\n
		//格式0是PDU格式，格式1是文字格式
		s="AT+CMGF=0\r";
	serialBean.writePort(s);
	ok &= checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);

		
		//(5)[Set:设置错误显示] AT+CMEE=0／1／2\r\n
		//格式0是关闭电话错误信息显示
		//   1是数字型信息
		//   2是字符型信息
		s="AT+CMEE=1\r";	
	serialBean.writePort(s);
	ok &= checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);

		    
   //(7)[Test:短信中心号码] AT+CSCA?\r\n
		    //返回的已存的短信中心号码信息
				    
		serialBean.writePort("AT+CSCA?\r");
		// The stored center is only queried here; the reply is checked for OK but not otherwise
		// used.
		ok &= checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);
				
 		//(8)[Set:设置短信中心号码] 
 		//AT+CSCA=<smsCenterNumber>
 		if( smsCenterNumber.length()!=0){
 			// Sent only for a non-empty configured number; an empty string leaves the number
 			// stored on the SIM in effect.
 			s=String.format("AT+CSCA=%s\r", smsCenterNumber);
 			serialBean.writePort(s);
 			ok &= checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);
 		}else{
 			log.info("smsCenterNumber on config is null, so, \"AT+CSCA=\" command is ignored on <%s>.", serialBean.getPortName());
 		}
 		
		// Returns true only when every command above was answered with OK.
		return ok;
	}
	
	/**
	 * Plain "AT" liveness probe; returns false without waiting when the write itself reports
	 * failure.
	 */
	private boolean preOperation() throws IOException{
		StringBuffer sbuffer = new StringBuffer("AT") ;
	    sbuffer.append( "\r\n");
	    if ( serialBean.writePort(sbuffer.toString())){
		    //等待对方输出
		    return checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);
	    }else
	    	return false;
	}
	
//-----------------------------misc-----------------------------------					
private boolean displayErrorCode(int flag) throws IOException{

	StringBuffer sbuffer = new StringBuffer("AT");
    sbuffer.append( "+" ).append( "CMEE" ).append( "=" ).append(flag).append( "\r\n" );
    serialBean.writePort(sbuffer.toString());
    
    return checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);
}
   
//---------------------------------------------------------
/**
 * 通过类型获取短信消息
 * 短信类型:
 * 1-已读，0-未读，2-未发，3-发送
 * @param messageType
 * @return
 * @throws Exception
 */
private List<SmsUnit_received> getMessageByType(int messageType) throws Exception{
    //    返回为"+CMGL:<index>,<stat>,[<alpha>],<length><CR><LF><PDU>"
    //    格式为十六进制
StringBuffer recv=new StringBuffer();
    // In PDU mode the stat argument is numeric, so 0 lists unread and 1 lists read messages, as
    // getAllNewMessage and getAllOldMessage pass.
    String send = String.format("AT+CMGL=%d\r\n",  messageType);
    serialBean.writePort(send.toString()); 
    // Waits up to 60 seconds because a long listing can take time to arrive. Every received chunk
    // is copied into recv, and the result flag is ignored, so whatever text arrived is parsed.
    checkModemResponse( 60, recvKeywords_oneOK, null,null,recv);
    
    if( recv.length()!=0){
    	assert smsChannel!=null;
    	// Returns null, not an empty list, when the modem sent nothing back.
    	return PduUtil.parseMessageFromRecvString(recv.toString(), smsChannel.getMyNumber());
    }else
    	return null;
}

private HashMap doIt( String allMessage)
throws Exception
{
	
	/**
	 *在最后的短信内容里可能会有信息全部是数字或是英文，这个时候就不是
	 * 按照UCS2来编码的，所以先判断一下UserDataLength。*/
	HashMap hm = new HashMap();
	// Works on fixed character offsets of a hex PDU string after dropping its last 12 characters,
	// so input shorter than those offsets throws StringIndexOutOfBoundsException.
	allMessage = allMessage.substring( 0, allMessage.length() - 12 );
	String sender          = allMessage.substring( 26, 38 );
	String sendTime        = allMessage.substring( 42, 54 );
	String content		   = allMessage.substring( 56 );
	// Address and timestamp digits are nibble-swapped in the PDU, so each pair is swapped back;
	// the sender's final character is then dropped.
	sender = PduUtil.reverse_swapOddEven(sender);
	hm.put( "sender", sender.substring( 0, sender.length() - 1 ) );
	sendTime = PduUtil.reverse_swapOddEven(sendTime);
	hm.put( "sendtime", sendTime );

	if ( content.length() > 198 )
	    content = PduUtil.getGB_String( content.substring( 3 ) );
	else
		content = PduUtil.getGB_String( content.substring( 2 ) );
	
	hm.put( "content", content );
	return hm;
}

/**
 * 获取所有已读的短信
 */
@Override
public List<SmsUnit_received> getAllOldMessage() throws Exception{
	return getMessageByType(1);
}

/**
 * 获取所有未读的短信
 */
@Override
public List<SmsUnit_received> getAllNewMessage() throws Exception{
	return getMessageByType(0);
}

   
   //---------------------------------------------------------
   
   /**
    * 删除指定的短信
    * 注意：这里要删除的短信，必须处于已读状态。
    * 
    * @param index
    * @return
    * @throws IOException
    */
   @Override
   public boolean deleteMessage(int index)throws IOException{
   	// Builds "AT+CMGD=<index>,0", which deletes only the message stored at that index.
   	StringBuffer sbuffer = new StringBuffer("AT") ;
       sbuffer.append( "+" ).append( "CMGD" ).append( "=" )
       		.append( index ).append( "," )
       		.append( 0  )
       		.append( "\r\n" );

       serialBean.writePort(sbuffer.toString());
       
       return checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);
   }
   
   
   //---------------------------------------------------------
   
   /**
    * 删除所有短信
    * @return
    * @throws IOException
    */
   @Override
   public boolean deleteAllMessage()throws IOException{
   	StringBuffer sbuffer = new StringBuffer("AT") ;
       // Flag 4 in "AT+CMGD=1,4" deletes every stored message regardless of state, so the index 1
       // does not limit it.
       sbuffer.append( "+" ).append( "CMGD" ).append( "=" )
       		.append( 1 ).append( "," )
       		.append( 4  ) 
       		.append( "\r\n" );
       serialBean.writePort(sbuffer.toString());
       
       return checkModemResponse( 10, recvKeywords_oneOK, null,"OK",null);
   }   
   
   //-----------------------------------------------------------
   @Override
   public boolean deleteAllOldMessage() throws IOException {
       // Flag 1 deletes all read messages. No keyword set is passed, so any reply that goes quiet
       // ends the wait, and the result then depends only on finding OK.
       String s = String.format("AT+CMGD=%d,%d\r\n",  1,1);
       serialBean.writePort( s);
       return checkModemResponse( 60, null, null,"OK",null);
   }
   
   //------------------------------------------------------------
   private final void sendCtrl_Z() throws IOException{
       // Pauses 500 ms before the terminator so earlier PDU text has reached the modem first.
       Toolfunc.sleep( 500);
       serialBean.writePort( AtCommand_onPdu.CTRL_Z );       
   }
   
   private boolean checkModemResponse(
		int maxWaitTimeLen_Seconds,
		String[] and_keywords, 
		String[] or_keywords, 
		String successKeyword, 
		StringBuffer recBuf) 
	{
		String recv = "";
		boolean andReady;
		boolean orReady;
		int recvSilenceTimes=0;
		String s;
		
		
		// Polls every 100 ms, so the number of polls is ten times the seconds given; for example,
		// 10 seconds gives 100 polls.
		int waitTimes = maxWaitTimeLen_Seconds * 10;
		while (waitTimes > 0) {
			Toolfunc.sleep( 100 );
			waitTimes--;
			// Drains whatever has arrived since the last poll; the accumulated recv keeps all of
			// it across polls.
			s=serialBean.getReceiveBuffer().retrieveBuffer();
			if( s.length()!=0){
				recv = recv + s;
				recvSilenceTimes=0;
				if(recBuf!=null) recBuf.append(s);
			}else{
				recvSilenceTimes++;
			}
			
			andReady = true;
			orReady=false;
			// The reply is judged only after more than two empty polls in a row (about 300 ms of
			// silence) following some received data, so a reply split across chunks is not judged
			// half-read.
			if(recvSilenceTimes>2 && recv.length()!=0 ){
				//if there's available bytes, then, must out of loop.
				if (and_keywords != null) {
					// All and_keywords must appear; a null array counts as satisfied.
					for (String key:and_keywords) {
						assert key.length()!=0;
						if (!recv.contains(key)) {
							andReady = false;
							break;
						}
					}
				}
				
				if( andReady){
					if (or_keywords != null) {
						// At least one or_keyword must appear; a null array counts as satisfied.
						for (String key:or_keywords) {
							assert key.length()!=0;
							if (recv.contains(key)) {
								orReady = true;
								break;
							}
						}
					} else{
						orReady = true;
					}
				}
										
				if (orReady && andReady ) {
					// With no successKeyword any complete reply is success; otherwise success
					// needs that text, so an ERROR reply that still holds the keywords returns
					// false.
					if(successKeyword==null)
						return true;
					else
						return recv.contains(successKeyword);
				}else{//关键字未齐，继续等待
					// Resets the silence counter so another three quiet polls are needed before
					// the next check, while recv keeps growing.
					recvSilenceTimes=0;
				}
			}
		}
	
		// Reached only when the whole wait budget is used without a decision.
		log.error( "sms channel <%s> checkModemResponse timeout.", serialBean.getName());
		return false;
	}
   
   /**
    * The modem sends ">" when it is ready to accept PDU data after AT+CMGS.
    */
   static final String[] SMS_SEND_READY={">"};
   @Override
   public boolean sendMessage(String tel, String content) throws Exception{
		Toolfunc.sleep(200);
		
		// A pool-wide serial number, used only to correlate this message's log lines.
		final long serial=WfSmsChannelPool.getSendMessageSerial();
		if(SGlobal.debugLogEnable) log.debug("start send message<%d>: tel:<%s>, content:<%s>", serial, tel, content);
		
		String sendPduStr = PduUtil.getSendPduString(tel, content) + AtCommand_onPdu.CTRL_Z;
		// The length is half the character count of the PDU plus terminator, minus one, padded to
		// three digits; for example, 58 characters give 28, written as "028".
		String s=String.format("AT+CMGS=%03d\r", sendPduStr.length() / 2 - 1);
		serialBean.writePort(s);
		// Waits for the ">" prompt before writing the PDU; the result is not checked, so the PDU
		// is written either way.
		this.checkModemResponse(10, SMS_SEND_READY, null, ">", null);
     
       s=null;
		serialBean.writePort(sendPduStr);
		
		// Allows 30 seconds because the modem answers OK only after the network accepts the
		// message.
		boolean suc = checkModemResponse( 30, null, null,"OK",null);
		if(suc){
			if(SGlobal.debugLogEnable) log.debug("msg(%d) send successed", serial);
		}else
			log.warn("msg(%d) send failed.", serial);
		return suc;
  }

   
//--回应命令--answer-----------------------------------------------
    @Override
    public boolean answer(){//回应呼入电话,ATA<cr>
       
       
		StringBuffer sbuffer = new StringBuffer("ATA") ;
	    sbuffer.append( "\r\n" );
	    serialBean.writePort(sbuffer.toString());
		
			// Sends ATA without reading any reply and always reports false.
			return false;
		}

    
//--挂电话--hangup-----------------------------------------------
	@Override
	public boolean hangup(int waitLen, StringBuffer errInfo) {

	  try {
		  // Optional delay in milliseconds before hanging up; an interruption just ends the delay
		  // early.
		  if (waitLen>0) Thread.sleep( waitLen);
	  } catch (Exception  eer ) {
	  }

	  StringBuffer sbuffer = new StringBuffer("ATH") ;
	  sbuffer.append( "\r\n" );
	  serialBean.writePort(sbuffer.toString());
	 	
	 	// As with answer, ATH is written without reading the reply and the result is always false.
	 	return false;
	}
   
   //----------------------------------------------------------------
    public boolean closePort(){
   	try{
   		// Any exception while closing is turned into a false return instead of being thrown.
   		serialBean.closePort();
   	}catch( Exception ex){
   		return false;
   	}
   	return true;
    }
    
    //--读取所有未读短信--readMessage----------------------------------
    private void readAllNewMessage() {
	
	try {
	    // Treats each list element as a map with sender, sendtime and content keys and prints it;
	    // any exception, including a null list, is printed as a no-message notice.
	    List list = this.getAllNewMessage();
	    System.out.println( "下列为所有未读信息：" );
	    for ( int i = 0; i < list.size(); i++ ) {
		HashMap hm = ( HashMap ) list.get( i );
		System.out.println( "第" + ( i + 1 ) + "条信息，内容为：" );
		System.out.println( "发送人手机号：" + hm.get( "sender" ) + "\t " +
			"发送时间：" + hm.get( "sendtime" ) + "\t " +
			"发送内容：" + hm.get( "content" ) );
	    }
	} catch ( Exception ex ) {
	    System.out.println( "没有新短信息" + ex );
	}
	
    }
    
    //--读取所有已读短信----------------------------------------------
    private void readAllOldMessage() {
	
	try {
	    // Same printing as readAllNewMessage, but for messages already read.
	    List list = this.getAllOldMessage();
	    System.out.println( "下列为所有已读信息：" );
	    for ( int i = 0; i < list.size(); i++ ) {
		HashMap hm = ( HashMap ) list.get( i );
		System.out.println( "第" + ( i + 1 ) + "条信息，内容为：" );
		System.out.println( "发送人手机号：" + hm.get( "sender" ) + "\t " +
			"发送时间：" + hm.get( "sendtime" ) + "\t " +
			"发送内容：" + hm.get( "content" ) );
	    }
	} catch ( Exception ex ) {
	    System.out.println( "没有已读的短信息" + ex );
	}
	
    }

	@Override
	public boolean haveACall() {
		// Call-state queries are not tracked by this handler; each of these methods always returns
		// false.
		return false;
	}
   
	@Override
	public boolean isNoAnswer() throws IOException {
		return false;
	}


	@Override
	public boolean isSuccessed() {
		return false;
	}
	
	@Override
	public boolean noAnswer() {
		return false;
	}
	
	@Override
	public  boolean noCarrier() {
		return false;
	}
	
	@Override
	public  boolean nowBusy() {
		return false;
	}
	
	@Override
	public int deleteOldMessages() throws Exception {
		// Same read-message delete as deleteAllOldMessage, but it waits only 10 seconds and needs
		// OK as a keyword. It maps the result to 0 on success and -1 on failure.
		String s=String.format("AT+CMGD=%d,%d\r\n",  1,1);
		this.serialBean.writePort(s);
		
		final StringBuffer recv=new StringBuffer();
		boolean succ = this.checkModemResponse( 10,recvKeywords_oneOK,null,"OK",recv);
		
		if(succ){
			if(SGlobal.debugLogEnable) log.debug("删除已读短信:成功");
			return 0;
		}else{
			log.warn("删除已读短信:失败");
			return -1;
		}
	}
	
	@Override
	public WfSmsChannelOnPDU getSmsChannel() {
		// Returns null until setSmsChannel has been called.
		return smsChannel;
	}
	
	@Override
	public void setSmsChannel(WfSmsChannelOnPDU smsChannel) {
		this.smsChannel=smsChannel;
	}
}
