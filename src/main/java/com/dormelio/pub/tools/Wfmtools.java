/*
 * Static facade that hands every call to one WfmtoolExecuter instance, obtained once when the
 * class loads, and adds no logic of its own. Results come straight back from the executer. Error
 * text is not returned by the calls themselves: it is read afterwards from the executer's
 * lastExceptionMsg field. That field is shared by every caller, so read it right after the call it
 * should describe.
 */
package com.dormelio.pub.tools;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * wfm发枚serial_number相关函数
	 msg = Wfmtools.getLastExceptionMsg();
 */

public class Wfmtools
{
	// ---------------------------------------------------------------------------
	// 全静态方法工具类，将变量定义为Private，并且不对外开放存取接口函数。
	// ---------------------------------------------------------------------------
	/** 系统缺省Log */
	static final Log log = LogFactory.getLog();

	/** 调用的实体层api，为Private变量 */
	private static WfmtoolExecuter inst = WfmtoolExecuter.getInst();

	/**
	 * 取得上一次操作引发的系统异常（含Exception和Error两种错误类型）的错误说明文字条<BR>
	 * 含Exception和Error两种错误类型，适用于串联调用wf的函数后的异常捕捉
	 */
	public static String getLastExceptionMsg()
	{
		// Reads the field directly rather than through a method; because inst is static, the value
		// reflects whatever the executer last stored for any caller.
		return inst.lastExceptionMsg;
	}
	
	// ========================================================================================
	
	/**
	 * 检查Workflow引擎及相关环境在当前状态下，是否可以接受API类操纵
	 */
	public static boolean checkApiReady()
	{	
		return inst.checkApiReady();
	}
	
	/**
	 * 判断指定的mserialId是否可用
	 * @param mserialId 待测试的mserialId 
	 */
	public static boolean checkMSerialUsable(String mserialId)
	{	
		return inst.checkMSerialUsable(mserialId);
	}

	/**
	 * 依最后发枚码生成其后的新发枚码
	 * @param namePrefix 前缀文字码
	 * @param digitTextLen 数字码长度
	 */
	public static String getNextMSerial(String namePrefix, int digitTextLen)
	{	
		return inst.getNextMSerial(namePrefix, digitTextLen);
	}

	// ========================================================================================

	/**
	 * 清除指定的mserialId
	 * @param mserialId 待清除的mserialId 
	 */
	public static boolean clearMSerial(String mserialId)
	{
		return inst.clearMSerial(mserialId);
	}

}
