/*
 * Sends SMS over SMGP 3.0 through one proxy object held in a field. connect builds the proxy from
 * configuration properties, sendMessage submits each message through it, and disConnect closes it.
 * sendMessage and disConnect return a failure result without using the proxy until connect has
 * succeeded. Results are reported as Ret values: exceptions are logged with their call location
 * and turned into failure results.
 */
package com.dormelio.service.sms.smgate;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.sms.I_SmsProtocal;
import com.dormelio.service.sms.pub.SmsUnit_toSend;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.huawei.smproxy.SMGPSMProxy;
import com.huawei.smproxy.comm.smgp.message.SMGPSubmitMessage;
import com.huawei.smproxy.comm.smgp.message.SMGPSubmitRespMessage;
import com.huawei.smproxy.util.Args;

import java.util.Properties;

/**
 * SMGP3.0协议短信接入
 * 
 */
	
public class Sms_Smgp30 implements I_SmsProtocal{
   
  final Log log = LogFactory.getLog();      
	
  /**
   * Null until connect succeeds; sendMessage and disConnect both check it before use.
   */
  private SMGPSMProxy mySMProxy = null;      
  
	public Ret connect(Properties args){
      Ret ret;      
      
	    Args cfgArgs=new Args(args);            
      try{
      	// If the proxy constructor throws, the assignment is skipped, so the field keeps its
      	// earlier value (null on a first call) and the failure result carries the exception text.
      	mySMProxy = new SMGPSMProxy(cfgArgs);   
        if(SGlobal.debugLogEnable)log.debug("sms channel ok:mySMProxy=%s",mySMProxy.toString());   
        ret = Ret.getSuccessRet();
      }catch(Exception ex){
        log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex); 
        ret = Ret.getFailureRet(ex.toString());      
      }        

      return ret;      
  }

	public Ret disConnect() {
      Ret ret;      

      // Calling this before connect, or after a failed first connect, gives a failure result
      // instead of an exception.
      if(mySMProxy == null){
      	ret = Ret.getFailureRet("mySMProxy is null");      	
      }else{      	
          mySMProxy.close();
          ret = Ret.getSuccessRet();
      } 
      
      return ret;              
	}

  /**
   * Submits one message to the single number from getCalled(). The result is success only when a
   * SubmitResp came back with a zero status.
   */
  public Ret sendMessage(SmsUnit_toSend msg){
      Ret ret;      
      
      if(mySMProxy == null){
        ret = Ret.getFailureRet("mySMProxy is null");
          return ret;    
      }

      // 短信消息内容 
      //   ms_type：系统保留，0～9作为短信的种类代码已被预先指定,00 表示点播（缺省值）
      //   needreport：1表示需要短信状态报告，0表示不需要 
      //   priority：短信优先级，0为低优先级，默认值是3
      //   ms_serviceID：业务标识，，根据此参数计费，长度为10个字符
      //   ms_feeType：计费类型，02：根据ms_feeCode计费，01：根据ms_fixedFee计费
      //   ms_feeCode：资费，单位为分，长度为6位，如果ms_feeType＝02，此参数有效
      //   ms_fixedFee：包月费/封顶费，单位为分，长度为6位，如果ms_feeType＝01，此参数有效
      //   ms_contentType：短信格式，在表 H中指定
      //   ms_validTime：短信有效时间，格式为6个字符相对当前系统时间的偏移（yymmddhhmm）
      //                 如“xxyyyymmddhhmm”表示xx年，yy月，dd日，hh小时，mm分钟，空表示最长时间
      //   ms_atTime：暂时空，格式如上例
      //   ms_srcTermID：源终端号码，实际取值以具体的SP名称和SP代码而定，最长为21个字符 
      //   ms_chargeTermID：计费终端号码，实际取值以具体的SP名称和SP代码而定，最长为21个字符
      //   ms_destTermID：目的终端号码，最长为21个字符
      //   ms_msgContent：长短信息，长度小于根据ms_contentType取值所限定的最大长度
      //      或每条短信（长短信被后台切分为多条，可能同时下发，也可能一条一条的下发）的最大长度与协议无关
      //   ms_reserve：保留，扩展用
      int ms_type = 6;
      int needreport = 1;        
      int priority = 3;
      String ms_serviceID = "";
      String ms_feeType ="01";
      String ms_feeCode ="9";
      String ms_fixedFee ="";
      int ms_contentType = 15;
      String ms_validTime ="";
      String ms_atTime = "";
      // Only the caller, charge number, called number and content come from msg; every other
      // submit field here is fixed, so all messages share the same type, report request, priority,
      // fee and content-type settings.
      String ms_srcTermID = msg.getCaller();
      String ms_chargeTermID = msg.getChargePhone();
      // The destination array holds exactly one number, so each call submits to a single
      // recipient.
      String[] ms_destTermID = {msg.getCalled()};
      String ms_msgContent = msg.getContent();
      String ms_reserve = "";

      try
      {        
          //发送消息
          SMGPSubmitMessage msg1 = new SMGPSubmitMessage(ms_type, needreport, priority, ms_serviceID, ms_feeType, ms_feeCode, ms_fixedFee,
                  ms_contentType, ms_validTime, ms_atTime, ms_srcTermID, ms_chargeTermID, ms_destTermID, ms_msgContent, ms_reserve);

          // The result of send is cast to the submit-response type; a null result is handled below
          // as no response.
          SMGPSubmitRespMessage resp = (SMGPSubmitRespMessage)mySMProxy.send(msg1);
          if (resp != null && resp.getStatus() == 0)
          {        
              ret = Ret.getSuccessRet(); 			
          }
          else if (resp != null)
          {
              // Both failure texts embed the submitted message's toString, so the result shows
              // what was sent alongside the status.
              String s = "Sms_Smgp30:SubmitResp status=" + resp.getStatus() + " msg:<" + msg1 + ">";
              ret = Ret.getFailureRet(s);
          }
          else
          {      		
              String s = "Sms_Smgp30:Get SubmitResp Message Fail! msg:<" + msg1 + ">";                      
              ret = Ret.getFailureRet(s);        		
          }        
      }
      catch (Exception exception)
      {
		    // Any exception from building or sending the message, including a failed cast, ends
		    // here and becomes a failure carrying the exception text.
		    log.error(Toolfunc.getCallLocation(exception.getStackTrace()) + ":" + exception.getMessage(), exception);        
        ret = Ret.getFailureRet(exception.toString());        	
      }          	
      
      return ret;           
	}
	

}
