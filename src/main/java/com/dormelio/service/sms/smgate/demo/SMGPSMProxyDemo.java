/*
 * Standalone example that loads connection settings from config.xml in the working directory,
 * opens an SMGP proxy, submits one message and prints the response status. The validity and
 * scheduled times are computed from the current clock. After sending, the program waits ten
 * minutes before closing the proxy. Any exception along the way is printed and ends the program,
 * which skips the close.
 */
package com.dormelio.service.sms.smgate.demo;

import com.huawei.smproxy.SMGPSMProxy;
import com.huawei.smproxy.comm.smgp.message.SMGPSubmitMessage;
import com.huawei.smproxy.comm.smgp.message.SMGPSubmitRespMessage;
import com.huawei.smproxy.util.Args;
import com.huawei.smproxy.util.Cfg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SMGPSMProxyDemo
{
    public static void main(String[] args)
    {    	
    	try
    	{
            //短信网关连接配置， 通过配置文件生成
            //   connect_RemoteIP：连接SMGSERVER的IP地址
            //   connect_RemotePort：连接SMGSERVER的IP端口
            //   login_Type：登录类型（网关发给SP用0x01， SP发给网关用0x02）
            //   login_SPID： SP的代码
            //   login_Pwd：登陆验证码
            //   login_Name：登陆用户名（SP的名称）
            //   windowSize：发送窗口数（对于request(发送短消息、修改短消息、确认短消息)消息，同一时刻只有windowSize个消息有待回应）
            //   readTimeout：消息超时的时间，单位为s
            //   responseTimeout：消息超时的时间，单位为s
            //   reconnect：重新连接短信网关的次数
            //   link_keepaliveTime：保持连接的时间间隔，单位为s
            //   charset：编码类型 
            String configFilePath = System.getProperty("user.dir")+System.getProperty("file.separator")+"config.xml";
            // With a working directory of /opt/app on a Unix system, the path printed here is
            // /opt/app/config.xml.
            System.out.println("配置文件的物理路径是：【"+configFilePath+"】");
            // Only the SMGPConnect section of the file becomes the proxy arguments; anything
            // thrown while loading it is caught at the bottom and printed.
            Args cfgArgs=new Cfg(configFilePath).getArgs("SMGPConnect");   
            SMGPSMProxy mySMProxy = new SMGPSMProxy(cfgArgs);
            
            //短信消息内容 
            //   ms_type：系统保留，0～9作为短信的种类代码已被预先指定,00 表示点播（缺省值）
            //   needreport：1表示需要短信状态报告，0表示不需要 
            //   priority：短信优先级，0为低优先级，默认值是3
            //   ms_serviceID：业务标识，，根据此参数计费，长度为10个字符
            //   ms_feeType：计费类型，02：根据ms_feeCode计费，01：根据ms_fixedFee计费
            //   ms_feeCode：资费，单位为分，长度为6位，如果ms_feeType＝02，此参数有效
            //   ms_fixedFee：包月费/封顶费，单位为分，长度为6位，如果ms_feeType＝01，此参数有效
            //   ms_contentType：0.ASC码, 8.USC-2, 15.GBK       
            //   ms_validTime：短信有效时间，格式为6个字符相对当前系统时间的偏移（yymmddhhmm）
            //                 如“xxyyyymmddhhmm”表示xx年，yy月，dd日，hh小时，mm分钟，空表示最长时间
            //   ms_atTime：暂时空，格式如上例
            //   ms_srcTermID：源终端号码，实际取值以具体的SP名称和SP代码而定，最长为21个字符 
            //   ms_chargeTermID：计费终端号码，实际取值以具体的SP名称和SP代码而定，最长为21个字符
            //   ms_destTermID：目的终端号码，最长为21个字符
            //   ms_msgContent：长短信息，长度小于根据ms_contentType取值所限定的最大长度
            //      或每条短信（长短信被后台切分为多条，可能同时下发，也可能一条一条的下发）的最大长度与协议无关
            //   ms_reserve：保留，扩展用
            int ms_type= 6;
            int needreport= 1;        
            int priority = 3;
            String ms_serviceID = "goodnews13";
            String ms_feeType="01";
            String ms_feeCode="9";
            String ms_fixedFee="";
            int ms_contentType = 15;
            String ms_validTime="";
            String ms_atTime="";
            String ms_srcTermID = "13900000000";
            String ms_chargeTermID = "";
            // The submit carries the whole array, so one call can address several destination
            // numbers.
            String[] ms_destTermID = {"13800000000", "13800000000"};
            String ms_msgContent = "This is a test^&*%*这是测试消息 -- 北京：高";
            String ms_reserve = "0123";
          
            // Both time fields are derived from this single instant, so they are exactly 24 hours
            // minus 10 seconds apart.
            Date nowDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);           
            // Adding 24 to Calendar.HOUR rolls the date forward as needed, so the result is always
            // one day after nowDate.
            cal.add(Calendar.HOUR, 24);
            // The validity time is the yyMMddHHmmss form (12 characters) followed by the
            // four-character suffix, 16 characters in all; this replaces the empty value set
            // above.
            ms_validTime = sdf.format(cal.getTime()) + "032+";

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(nowDate);           
            cal2.add(Calendar.SECOND, 10);
            // The scheduled time is built the same way, but only 10 seconds after the same
            // instant.
            ms_atTime = sdf.format(cal2.getTime()) + "032+";
        	//发送消息
            SMGPSubmitMessage msg = new SMGPSubmitMessage(ms_type, needreport, priority, ms_serviceID, ms_feeType, ms_feeCode, ms_fixedFee, 
                    ms_contentType, ms_validTime, ms_atTime, ms_srcTermID, ms_chargeTermID, ms_destTermID, ms_msgContent, ms_reserve);

            // A null response is reported as a failure to get the reply; a non-null one is printed
            // with its status, whatever that status is.
            SMGPSubmitRespMessage resp = mySMProxy.send(msg);
            if (resp != null)
            {        
                System.out.println("Get SubmitResp Message Success! The status = " + resp.getStatus());        		
            }
            else
            {      		      		
                System.out.println("Get SubmitResp Message Fail!");
            }        

            //等待回复消息接收
            try
            {
                // 10*60*1000 = 600000 ms keeps the process alive so the proxy has time to receive
                // replies before it is closed.
                Thread.sleep(10*60*1000);  // 10 min
            }
            catch (InterruptedException ie)
            {
        		ie.toString();
            }

            //关闭代理，释放资源
        	mySMProxy.close();

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
}
