/*
 * Builds SMS PDUs as hex strings for sending, and parses a modem's "+CMGL:" listing back into
 * received messages. For sending, getSendPduString chooses 7-bit or UTF-16 text by whether the
 * content has wide characters, truncates it, and joins the default-SMSC marker, a submit header,
 * the nibble-swapped number, the PID, DCS and validity octets, a length and the encoded body. For
 * receiving, parseMessageFromRecvString splits the reply on CR LF and pairs each "+CMGL:" line
 * with the next data line. It hands that line to parseTpUdlString, which walks the PDU with a
 * hex-character pointer, sets the caller and returns the decoded text. messageCenterNumber is
 * static state shared by every caller.
 */
package com.dormelio.service.sms.pdu;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.service.sms.pub.SmsUnit_received;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.sun.midp.io.j2me.sms.TextEncoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pdu字符串格式工具类
 *
 */
public class PduUtil {

	public static Log log=LogFactory.getLog();


	/**
	 * 短信所属服务中心的地址,缺省值。
	 * 用户可通过调用setMessageCenterNumber方法修改.
	 */
	public static String messageCenterNumber="13010112500";

	public static final String MESS_HEADER_ON_SMSC = "00"; //SMSC信息长度=0， "00" 代表使用默认的信息中心

	// 11: 首字节, 00: TP-MR, 0D: 目标地址数字个数(13), 91: 国际号码格式, 68: 国家码86交换奇偶位后的结果
	public static final String MESS_HEADER = "11000D9168";

	/**
	 * 0x0D + 0x0A = \r\n : 行尾
	 */
	public static final String CR = String.format("%c%c",(char) 0x0D ,(char) 0x0A );

	/**
	 * Default constructor.
	 */
	public PduUtil(){
	}
	
	/**
	 * Construct PduUtil with specified smsCener number
	 * @param number - specified SmsCenter number
	 */
	public PduUtil(String number){
		// The field is static, so constructing any instance replaces the centre number for the
		// whole class.
		messageCenterNumber=number;
	}
	
	/**
	 * Set SmsCener number for this instance.
	 * @param telnum - specified SmsCenter number.
	 */
	public static void setMessageCenterNumber(String telnum){
		messageCenterNumber=telnum;
	}


	/**
	 * 将字节数组转换为16进制的Pdu字符串.
	 */
	public static String getPDU_String(byte[] b){
		// Each byte becomes two uppercase hex digits, so the result is twice as long as the array;
		// an empty array yields "".
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			result.append(byteToHexString(b[i]));
		}
		return result.toString();
	}

	/**
	 * 交换奇偶位字符,奇数长度时补'F'.
	 * 12345678->21436587
	 * 12345678910->2143658719F0
	 * @param telnum
	 * @return
	 */
	public static String swapOddEven(String telnum){
		if (telnum==null){
			return null;
		}else{
			// 补成偶数位
			StringBuffer sb = new StringBuffer();
			// The filler F makes the last digit pair up, e.g. "13800" becomes "13800F", which
			// swaps pairwise to "3108F0".
			if ((telnum.length() % 2) != 0) {
				telnum = telnum + "F";
			}
			// 交换奇偶位
			int temp = telnum.length()/2;
			for (int i = 0; i < temp; i++) {
				sb.append(telnum.charAt(i*2+1)).append(telnum.charAt(i*2));
			}
			return sb.toString();
		}
	}


	/**
	 * 交換奇位元和偶位元
	 *
	 * @param oddtelnum
	 * @return
	 */
	public static String reverse_swapOddEven(String oddtelnum) {
		StringBuffer sb = new StringBuffer("");
		// No padding is added here, so a trailing odd character is dropped; callers strip any F
		// afterwards, e.g. "3108F0" gives back "13800F".
		int len = oddtelnum.length() / 2;
		for (int i = 0; i < len; i++) {
			sb.append(oddtelnum.charAt(i * 2 + 1)).append(oddtelnum.charAt(i * 2));
		}
		return sb.substring(0, sb.length());
	}

	/**
	 * WIDE字符串的PDU标准化
	 *
	 * @param source_str
	 * @return
	 */
	public static String getPduStringOnWideString(String source_str){
		// getSendPduString writes content.length()*2 as the length octet for this body, so it
		// counts on two encoded bytes per character.
		byte[] bytes=TextEncoder.toByteArray(source_str);
		StringBuffer result=new StringBuffer();
		for (byte b:bytes){
			result.append(byteToHexString(b));
		}
		return result.toString().toUpperCase();
	}

	/**
	 * 纯英文字符串的PDU标准化--7位压缩编码
	 *
	 * @param source_str
	 * @return
	 */
	public static String getPduStringOnPureEnglish(String source_str) {
		// Packs septets into octets. At step k (1..7) the output octet is the current septet
		// shifted right by k-1, ORed with the low k bits of the next septet shifted up by 8-k.
		// When k reaches 8 the input septet is skipped, because the previous octet already holds
		// all its bits. So 8 characters give 7 octets (14 hex digits), and 3 characters give 3
		// octets.
		byte[] sbytes=GsmCodeConverter.codeToGsm(source_str.getBytes());
		
		StringBuffer result=new StringBuffer();
		int bufByte = 0;	//缓冲器
		int bitsToMove = 1;	//左移位数
		int destIdx=0;
		for (int i = 0; i < sbytes.length; i++) {

			if (bitsToMove == 8) {
				bitsToMove = 1;
			} else {
				int b1=sbytes[i] >> (bitsToMove - 1);
				if (i != sbytes.length - 1) {
					b1|=(sbytes[i + 1] & BITS_REVERSE_MASK2[bitsToMove]) << (8 - bitsToMove);
				}
				result.append(byteToHexString((byte)b1));
				bitsToMove++;
			}
		}
		return result.toString().toUpperCase();
	}
	
	//按位取用表
	final static int[] BITS_MASK = {0,0b10000000,0xC0,0xE0,0xF0,0xF8,0xFC,0xFE,0xFF};
	/**
	 * For shift k, BITS_MASK[k] keeps the top k bits of a byte, BITS_REVERSE_MASK[k] keeps the low
	 * 8-k bits and BITS_REVERSE_MASK2[k] keeps the low k bits.
	 */
	final static byte[] BITS_REVERSE_MASK = {-1,127,63,31,15,7,3,1,0};
	final static byte[] BITS_REVERSE_MASK2 = {0,1,3,7,15,31,63,127,-1};


	/**
	 * 7位编码格式的字符串解析.
	 * 85B56AB5BB788FE12BC5E185D3F3B8282D12CD…细看这些字节，里面是没有0的
	 * ，在字节0x20到0x7F之间（没有中文时）。因此我们可以去掉最高位、没有使用的那位。
	 * 然后逐字节地传送。这样原来48个字节就减到了42个字节
	 *
	 * @return
	 */
	public static String getStringFrom_7Bits(String STR_7bit){
		// Reverses the packing. Octet k (1..7) contributes its low 8-k bits shifted up by k-1,
		// ORed with the carry from the previous octet. Its top k bits become the next carry. After
		// the seventh octet the 7-bit carry is emitted as an extra character, so 7 octets give 8
		// characters, which is what the len*8/7 array size allows.
		int len=STR_7bit.length() / 2;
		byte[] bytes_7bit = new byte[len];
		byte[] bytes_8bit=new byte[len * 8 / 7];
		int bufByte = 0;	//缓冲器
		int bitsToMove = 1;	//左移位数
		int destIdx = 0;
		for (int i = 0; i < len; i++) {
			byte b = Integer.decode("0x" + STR_7bit.substring(i * 2, i * 2 + 2)).byteValue();
			bytes_7bit[i] = b;
			bytes_8bit[destIdx] = (byte) ((b & BITS_REVERSE_MASK[bitsToMove]) << (bitsToMove - 1));
			bytes_8bit[destIdx] |= bufByte;
			destIdx++;
			//移位后的剩余部分.
			bufByte = (BITS_MASK[bitsToMove] & b) >>> (8 - bitsToMove);
			//移位
			bitsToMove++;
			if (bitsToMove == 8) {
				bytes_8bit[destIdx] = (byte)bufByte;
				destIdx++;
				bitsToMove = 1;
				bufByte = 0;
			}
		}
		// A failure in the GSM decode is logged and reported as null, not thrown.
		try {
			return new String(GsmCodeConverter.decodeFromGsm(bytes_8bit));
		} catch (Exception ex) {
			log.error("%s on run<%s.getAsciiString> : %s ", ex.getClass().getSimpleName(), PduUtil.class.getSimpleName(), ex.toString());
			return null;
		}
	}

	/**
	 * 16进制PDU字符串向普通Wide字符串转换.
	 *
	 * @param origin,类型如:"00600067007000730077"(4位为一节)
	 * @return
	 */
	public static String getGB_String(String origin) {
		return getGB_String(origin, "UTF-16BE");
	}
	
	/**
	 * 16进制PDU字符串向普通Wide字符串转换.
	 *
	 * @param STR_GB,类型如:"00600067007000730077"(4位为一节)
	 * @param charSet,类型如:"UTF-16BE"
	 * @return
	 */
	public static String getGB_String(String STR_GB,String charSet){
		// Each pair of hex digits becomes one byte, and an odd trailing digit is ignored. For
		// example, "00600067" gives the bytes 00 60 00 67, which decode as UTF-16BE to "`g".
		int len=STR_GB.length()/2;
		byte[]bys=new byte[len];
		for (int i=0;i<len;i++){
			bys[i] = Integer.decode("0x"+STR_GB.substring(i*2,i*2+2)).byteValue();
		}
		try {
			// An unknown charset name is caught below, and null is returned.
			return new String(bys,charSet);
		} catch (Exception ex) {
			log.error("%s on run<%s.getGB_String> : %s ", ex.getClass().getSimpleName(), PduUtil.class.getSimpleName(), ex.toString());
			return null;
		}
	}

	public static String byteToHexString(byte b){
		// Negative bytes are moved into 0..255, e.g. -1 becomes 255, giving "FF".
		int n=b;
		if(n<0)
			n=256+n;
		int d1=n/16;
		int d2=n%16;
		return HexCode[d1]+HexCode[d2];
	}
	private static String[] HexCode={"0","1","2","3","4","5","6","7",
		"8","9","A","B","C","D","E","F"};

	/**
	 * +CMGL:标识
	 */
	public static final String CMGL_LEADING="+CMGL:";
	public static byte[] getPDUBytes(String source_str)throws NullPointerException, UnsupportedEncodingException {
		// Null is rejected with an explicit message before the encoding is attempted.
		if (source_str == null) {
			throw new NullPointerException("源字符串不能为空！");
		} else {
			return source_str.getBytes("UTF-16BE");
		}
	}

	/**
	 * 获取PDU编码的字符串.
	 *
	 * @param telephone 接收者，目标手机号码
	 * @param content 短信包含的信息
	 * @return String 返回编图好的PDU字串
	 * @throws Exception 当手机号码为空时抛出异常
	 */
	public static String getSendPduString(String telephone, String content) throws Exception {
		// A missing number is an error, but missing content is sent as an empty message.
		if (telephone == null) {
			throw new Exception("手机号码不能为空！");
		}
		if(content==null) {
			content = "";
		}

		//内容开始部分由以下几部分构成: 00 - 11 - 00 - 号码长度 - 81 - swapOddEven(tel)
		StringBuffer sb=new StringBuffer();
		//不含宽字符时使用7位编码
		boolean hasWideChar = Stringtool.isStringHasWideChar(content);
		// Wide text is limited to 70 characters and other text to 140, e.g. 200 ASCII characters
		// are cut to the first 140.
		int maxLen = hasWideChar ? 70:140;
		// 超长内容截断
		if (content.length() > maxLen) {
			if(SGlobal.debugLogEnable){
				log.debug("内容超长：<%s>自动截断。", content);
			}
			content = content.substring(0,maxLen);
		}

		// The field order is fixed: SMSC marker, submit header with the digit count, then the
		// swapped number, then PID, DCS (00 for 7-bit, 08 for UTF-16) and the validity-period
		// octet.
		sb.append(MESS_HEADER_ON_SMSC)
			.append(getSmsHeader(telephone))
			.append(swapOddEven(telephone));

		if (hasWideChar) {
			sb.append("0008A7");
		} else {
			sb.append("0000A7");
		}

		if (hasWideChar) {
			// The length octet counts bytes for wide text (5 characters gives "0A") but characters
			// for 7-bit text, counted before packing.
			sb.append(String.format("%02X",content.length()*2)).append(getPduStringOnWideString(content));
		} else {
			sb.append(String.format("%02X",content.length())).append(getPduStringOnPureEnglish(content));
		}

		return sb.toString();
	}

	/**
	 * Emits the first octet and message reference "1100", the digit count in hex and type 81. For
	 * example, 11 digits give "11000B81".
	 */
	static String getSmsHeader(String called) 
	{
		StringBuffer sb =new StringBuffer("1100");
		sb.append(String.format("%02X", called.length())).append("81");
		return sb.toString();
	}

	/**
	 * 解析发自模块的接收报文.
	 * 报文为PDU编码格式. 该报文(string)可以包含多条短信.
	 * @param recv
	 * @return
	 */
	public static List<SmsUnit_received> parseMessageFromRecvString(String recv,String pduTelNum){

		// Null or empty input yields an empty list. Otherwise each header line opens a pending
		// message, and the next non-empty line completes it.
		List<SmsUnit_received> msgs=new ArrayList<SmsUnit_received>();
		if (recv==null||recv.length()==0){
			return msgs;
		}else{
			SmsUnit_received msg=null;
			int utfBytes=0;
			String[] ss=recv.split(CR);
			for (String s:ss){
				// Spaces are removed before the empty-line and prefix checks.
				s=s.replace(" ", "");
				if (s.length()==0){
					continue;
				}else{
					if (s.startsWith(CMGL_LEADING)){
						//准备解析,解析开始标志:CMGL
						s=s.substring(CMGL_LEADING.length());
						String[] msgAttrSS=s.split(",");
						// The header needs at least three comma fields: index, read state and,
						// last, the stated length. A short header discards any pending message, so
						// its data line is skipped too.
						if (msgAttrSS.length<3){
							log.error("error format on received message: <%s>. Message ignored.", s);
							msg=null;
							continue;
						}else{
							msg=new SmsUnit_received();
							
							msg.setIndexInSim(Numtool.parseInt(msgAttrSS[0], 0));
							// Read state 0 maps to New and 1 to Old; any other value, or an
							// unparsable one, maps to Unknown.
							switch(Numtool.parseInt(msgAttrSS[1], -1)){
							case 0:
								msg.setState(SmsUnit_received.ShortMessageState_4_Receive.New);
								break;
							case 1:
								msg.setState(SmsUnit_received.ShortMessageState_4_Receive.Old);
								break;
							default:
				    			log.warn("未定义的短信阅读状态编码:<%s>", msgAttrSS[1]);
				    			msg.setState(SmsUnit_received.ShortMessageState_4_Receive.Unknown);
							}
							//获取内容长度
							utfBytes = Numtool.parseInt(msgAttrSS[msgAttrSS.length-1], 0);
							continue;
						}
					}else if (msg==null){
						//没有对应的CMGL行,忽略此行.
						continue;
					}else if(s.length()<utfBytes){
						log.error("短信格式错误：实际字节长度<%d>未达到协议指定长度<%d>", s.length(), utfBytes);
						continue;
					}
					//以下行为Message提供内容.
					msg.setContent(PduUtil.parseTpUdlString(s,msg));
					// The receiving number is the one passed in and is not read from the PDU; the
					// arrival time is local.
					msg.setCalled(pduTelNum);
					msg.setArriveTime(Timetool.getSysTimestamp());
					msgs.add(msg);
					msg=null;
					continue;
				}
			}
		}
		return msgs;
	}

	/**
	 * 解析发自模块的接收报文(PDU).
	 * 报文不可以包含多条短信.
	 * @param orientStr
	 * @param targetMsg
	 */
	public static String parseTpUdlString(String orientStr,SmsUnit_received targetMsg){
		// pointer counts hex characters, not octets. Each rejected field logs a warning and
		// returns null, so the caller then stores null as the content.
		StringBuilder s=new StringBuilder();
		int pointer=0;

		if(SGlobal.debugLogEnable){
			log.debug("开始解析：<%s>",orientStr);
		}

		//验证Sms Center号码的长度是否为规定长度:8=0x08
		int smscLen=Numtool.parseInt(Stringtool.substringX(orientStr, pointer, pointer+2, true),0);
		if(smscLen!=8){
			log.warn("SMSC地址信息的长度<%d>不支持.信息解码放弃.",smscLen);
			return null;
		}
		pointer+=2;

		//取SmsCenter 实际地址,格式必须是91(国际号码格式),即<91><a.b c.d...>的格式.
		String tonNpi=Stringtool.substringX(orientStr, pointer, pointer+2, true);
		if (!"91".equals(tonNpi)){
			log.warn("SMSC地址格式<%s>不支持.信息解码放弃.",tonNpi);
			return null;
		}
		pointer+=2;
		// The SMSC address must supply a full 14 hex characters (7 octets); it is skipped and not
		// decoded.
		String scmcAddr=Stringtool.substringX(orientStr, pointer, pointer+14, true);
		if (Stringtool.stringLengthX(scmcAddr)!=14){
			log.warn("SMSC地址 <%s> 获取失败.信息解码放弃.",scmcAddr);
			return null;
		}

		pointer+=14;
		//解析TP-MTI/MMS/RP格式,仅检查长度
		String mti_mms_rp=Stringtool.substringX(orientStr, pointer, pointer+2, true);
		if (Stringtool.stringLengthX(mti_mms_rp)!=2){
			log.warn("基本参数(TP-MTI/MMS/RP) <%s> 获取失败.信息解码放弃.",mti_mms_rp);
			return null;
		}

		pointer+=2;
		//解析回复地址长度,单位为数字个数
		String replyAddrLen=Stringtool.substringX(orientStr, pointer, pointer+2, true);
		// The reply-address length is in digits and is read as hex, e.g. "0B" is 11.
		int replyAddrLen_i=Numtool.decodeInt("0x"+replyAddrLen, -1);
		if (replyAddrLen_i<0){
			log.warn("回复地址数字个数 <%s> 获取失败.信息解码放弃.",replyAddrLen);
			return null;
		}

		//解析回复地址类型:通常是9x或者Ax:9x为国际号码,Ax为国内号码.获取回复地址
		pointer+=2;
		String replytonNpi=Stringtool.substringX(orientStr, pointer, pointer+2, true);
		if (!"91".equals(replytonNpi)&&!"A1".equals(replytonNpi)){
			log.warn("回复地址格式(TON/NPI) <%s> 格式错误.信息解码放弃.",replytonNpi);
			return null;
		}

		pointer+=2;
		//奇数则加1,补成偶数长度.
		if (replyAddrLen_i%2!=0){
			replyAddrLen_i++;
		}
		// An odd digit count is rounded up because of the F filler, so 11 digits read 12
		// characters. These are swapped back, stripped of F and trimmed of a leading 86 before
		// being set as the caller.
		String replyAddr=Stringtool.substringX(orientStr, pointer, pointer+replyAddrLen_i, true);
		if (Stringtool.stringLengthX(replyAddr)<4){
			log.warn("回复地址 <%s> 获取失败.信息解码放弃.",replyAddr);
			return null;
		}

		//开始解析回复地址
		pointer+=replyAddrLen_i;
		//地址中可能有F作为填充物.

		//输出地址
		targetMsg.setCaller(trimCountryLeading(reverse_swapOddEven(replyAddr).replace("F","")));

		//以上是对地址的解析部分,以下是对具体信息的处理
		//TP 协议标识,不作处理.
		String tp_pid_s = Stringtool.substringX(orientStr, pointer, pointer+2, true);
		int tp_pid=Numtool.decodeInt("0x"+tp_pid_s,-1);
		// Only the listed protocol identifiers are accepted; the value is otherwise unused.
		switch(tp_pid){
		case 0:
		case 1:
		case 8:
		case 0x20:
		case 0x21:
			break;
		default:
			log.warn("协议标识(TP-PID) <%s> 未知.信息解码放弃.",tp_pid_s);
			return null;
		}
		pointer+=2;

		//不同的编码方式
		String tp_dcs_s=Stringtool.substringX(orientStr, pointer, pointer+2, true);
		int tp_dcs=Numtool.decodeInt("0x"+tp_dcs_s,-1);
		// 0x00 is decoded as packed 7-bit text, while 0x08 and 0x50 both fall to UTF-16BE below.
		switch(tp_dcs){
		case 0x00:
			//7位编码方式
		case 0x08:
			//WIDE编码方式
		case 0x50:
			break;
		default:
			log.warn("用户信息编码方式(TP-DCS)) <%s> 未知.信息解码放弃.",tp_dcs_s);
			return null;
		}

		pointer+=2;
		//时间戳
		String tp_scts=Stringtool.substringX(orientStr, pointer, pointer+14, true);
		// The timestamp is only length-checked and is not converted.
		if (Stringtool.stringLengthX(tp_scts)!=14){
			log.warn("时间戳(TP-SCTS) <%s> 格式错误.信息解码放弃.",tp_scts);
			return null;
		}

		//用户信息的长度
		pointer+=14;
		// The length is checked against the remaining text; 7-bit text is cut to its septet count.
		int tp_udl=Numtool.decodeInt("0x"+Stringtool.substringX(orientStr, pointer, pointer+2, true),-1);
		if (tp_udl<0){
			log.warn("用户信息长度(TP-UDL) <%d> 格式错误.信息解码放弃.",tp_udl);
			return null;
		}

		//用户信息
		pointer+=2;
		// The user data runs from here to the end of the line.
		String tp_ud=Stringtool.substringX(orientStr, pointer, true);
		if (Stringtool.stringLengthX(tp_ud)<tp_udl){
			log.warn("用户信息(TP-UD)实际长度<%s>小于指示长度<%d>.信息解码放弃.",Stringtool.stringLengthX(tp_ud),tp_udl);
			return null;
		}

		//根据不同的编码采用不同的解析方式:
		switch(tp_dcs){
		case 0x00:
			// Unpacking can produce one extra character from fill bits, so the text is cut to the
			// TP-UDL character count.
			return Stringtool.leftSubstr(getStringFrom_7Bits(tp_ud), tp_udl);
		default:
			return getGB_String(tp_ud);
		}

	}


	/**
	 * 去除前导的"86"或"+86"
	 * @param telnum
	 * @return
	 */
	public static String trimCountryLeading(String telnum){
		// This check runs only when assertions are enabled.
		assert(telnum!=null);
		// "86" is tested first, and "+86…" does not match it, so that form reaches the second
		// branch. For example, "8612345678901" becomes "12345678901".
		if (telnum.startsWith("86")){
			return telnum.substring(2);
		}else if (telnum.startsWith("+86")){
			return telnum.substring(3);
		}
		return telnum;
	}
	

}
