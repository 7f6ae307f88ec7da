package com.melritix.jtts;

/**
 * Every method here is native, so calling one before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
public class JTtsApi {

	/**
	 * The same enclosing-instance and JNI field-name rules apply here. The Java side never fills
	 * these fields; only the native attribute calls can.
	 */
	class JTTS_VOICEATTRIBUTE {
		String szName;
		String szVoiceID;
		short nGender;
		short nAge;
		long dwDomainArray;
		long nLanguage;
		String szVendor ;
		String szDLLName;
		long dwVersionMS;
		long dwVersionLS;
	}
	
	/**
	 * This is a non-static inner class, so an instance needs an enclosing JTtsApi, as in api.new
	 * JTTS_CONFIG(). Native code can reach these fields only through JNI by name and type
	 * signature, so renaming a field or changing its type, such as short to int, breaks that
	 * lookup.
	 */
	class JTTS_CONFIG
	{
		long
			version ;
		long	codePane ;
		String	voiceID;			// 字符型
		String domain ;				// 字符型
		short	pitch ;				// 音调0~9，默认5
		short	volume ;			// 音量0~9，默认9
		short	speed ;				// 语速0~9，默认5
		short	puncMode ;			// 0-不读各标点, 1-自动判断，2-全读出来, 默认0x00
		short	digitMode ;			// 0-自动判别，1-号码，2-号码串，3-数值串。默认0x00
		short	engMode ;			// 0-自动判别后拼读，1-逐字母拼读英文；默认0x00
		short	tagMode ;			// 标记处理方式。取值为MODE_XXXX，默认为0x00
		short	tryTimes ;			// 单段文本转换重试次数。取值为0或1，默认为0
		short	reserved1 ;			// 保留字节（对齐）
		boolean loadBalance ;		// 是否支持均衡负载
		short voiceStyle ;
		short backAudio ;			// 背景音频
		short backAudioVolume ;		// 背景音频音量
		long backAudioFlag ;		//背景音频控制符号
		/**
		 * Always eight elements, created anew for each config instance.
		 */
		short reserved[] = new short[8]; // 保留字节
	};
	
	/**
	 * Also an inner class, so the arrays of it passed to jTTS_SessionGetData need an enclosing
	 * JTtsApi for each element.
	 */
	class INSERTINFO {
		int nTag;
		long dwValue ;
		long dwBytes ;
	}
	
	class JTTS_LANGATTRIBUTE {
		int nValue ;
		String name ;
		String engName ;
		String xmlLang ;
	}

	public JTtsApi()
	{
	
	}

	/*
	 * 函数功能：初始化jTTS系统
	 * 函数说明：指定的浏览器必须与合成包版本。
	 * 参数说明：@params szBrowsers 浏览器名称 
	 * 　　　　     @param szIniFile 配置文件路径
	 *　返回值：   成功返回E_OK，否则返回错误码
	 */
	public native int jTTS_Init(String szBrowsers, String szIniFile);
	
		
	/*
	 * 函数功能： 释放jTTS系统资源
	 * 函数说明： 系统释放返回错误码
	 * 参数说明： 无
	 */
	public native int jTTS_End();
	 
	/*
	 * 函数功能： 根据语言属性值，获取该语言属性
	 * 函数说明： 无
	 * 参数说明： 
	 * @param nValue 取值范围为0x0004中文,0x0409为英文
	 * @param langAttr 该语言属性
	 *返回值：E_OK为成功
	 */
	public native int jTTS_GetLangAttributeByValue(int nValue,JTTS_LANGATTRIBUTE langAttr);
	
	
	/*
	 * 函数功能： 获取当前浏览器可提供服务声音个数
	 * 函数说明： 无
	 * 参数说明： 无
	 *返回值：纯整数
	 */
	public native int jTTS_GetVoiceCount();
	 
	/*
	 * 函数功能：获取第i个支持声音（i从1开始）的属性。
	 * 函数说明：属性定义参考JTTS_VOICEATTRIBUTE。
	 * 参数说明：
	 * 　　　　　@param i：    序号
	 * 　　　　　@param pVoiceAttr：OUT，JTTS_VOICEATTRIBUTE类型，保存声音属性。
     *
	 * 返回值：E_OK代表成功，否则返回错误码
	 */
	public native int jTTS_GetVoiceAttribute(int i, JTTS_VOICEATTRIBUTE pVoiceAttr);
	
	/*
	 * 函数功能：获取指定VoiceID的属性。
	 * 函数说明：属性定义参考JTTS_VOICEATTRIBUTE。
	 * 参数说明：
	 * 　　　　　@param szVoiceID：要获取属性的声音ID
	 * 　　　　　@param pVoiceAttr：OUT，JTTS_VOICEATTRIBUTE类型，保存声音属性。
     *
	 * 返回值：E_OK代表成功，否则返回错误码
	 */
	public native int jTTS_GetVoiceAttribute(String szVoiceID,JTTS_VOICEATTRIBUTE pVoiceAttr);
	
	 
	/*
	 * 函数功能：设置JTTS运行参数。
	 * 函数说明：参数的定义见JTTS_CONFIG类。
     *
	 * 参数说明：
	 * 　　　　　@param  config：JTTS_CONFIG类型，输入参数
     *
	 * 返回值：E_OK代表成功，否则返回错误码
	 */
	public native int jTTS_Set(JTTS_CONFIG config);
	 
	/*
	 * 函数功能：获取JTTS与会话相关的运行参数。
	 * 函数说明：参数的定义见JTTS_CONFIG类。
     *
	 * 参数说明：@param  pConfig：JTTS_CONFIG类型，返回参数
	 * 返回值：E_OK代表成功，否则返回错误码
	 */
	 public native int jTTS_Get(JTTS_CONFIG pConfig);

	 
	/*
	 * 函数功能：开始合成会话。
	 * 函数说明：该函数集入口中，将给定的文本转换为声音数据。
     *
	 * 参数说明：
	 * 　　　　　@param szText：IN，输入文本。
     * 　　　　　@param nLength：IN，输入文本的字符个数。
	 * 　　　　  @param nFormat：IN，输入文本的编码方式。
     * 　　　　　@param pConfig：IN，调控参数。
	 * 　　　　  @param cid：IN，由调用者指定的标识，用于异步多线程中区分各个合成会话的信息。
     * 　　　　　@param sid：OUT，Session ID。
	 * 　　　　　@param resultCode：OUT，Session状态。
     * 　　　　　
	 * 返回值：E_OK代表成功，否则返回错误码
	 */
	public native  int jTTS_SessionStart( String szText, long nLength, int nFormat, JTTS_CONFIG pConfig, long cid, int sid[], int resultCode[] );
	
	/*
	 * 函数功能：获取一帧声音数据。
	 * 函数说明：本函数集出口中，通过该函数获取一帧声音数据。
     *
	 * 参数说明：
	 * 　　　　　@param sid：IN，Session ID。
     * 　　　　　@param ain_index：IN，数据标记位置信息的index。
     * 　　　　　@param pafAudio：OUT，保存声音数据。
     * 　　　　　@param length：OUT，保存声音数据帧的长度。
     * 　　　　　@param ain_info：OUT，保存数据标记位置信息。
	 * 　　　　　@param state：OUT，Session状态。
     * 　　　　　
	 * 返回值：E_OK代表成功，否则返回错误码
	 */
	public native int jTTS_SessionGetData(long sid, int ain_index, char pafAudio[][], long length[], int max_count, INSERTINFO ain_info[][], int state[]);
	
	/*
	 * 函数功能：停止合成会话。
	 * 函数说明：通过该函数停止合成会话。
     *
	 * 参数说明：
	 * 　　　　　@param sid：IN，Session ID。
     * 　　　　　
	 * 返回值：E_OK代表成功，否则返回错误码
	 */
	public native int jTTS_SessionStop(long sid);

}
