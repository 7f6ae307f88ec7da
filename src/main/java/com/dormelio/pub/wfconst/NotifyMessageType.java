/*
 * Defines notify message type codes in two groups, 1 to 4 for node-level events and 11 to 16 for
 * work pool events. A static table maps each code to a text name. getNotifyMsgText reads that
 * table to render any code as text, and codes that are not in the table get a generated
 * placeholder instead of null.
 */
package com.dormelio.pub.wfconst;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * NotifyMessage类型定义。
 */
public class NotifyMessageType
{
	/**   有新的节点要运行。*/
	public static final int NEW_NODE_TO_RUN = 1;
	
	/** 占用节点时等待超时。*/
	public static final int SEIZE_WAIT_TIME_OUT = 2;
	
	/** 提交时等待超时。*/
	public static final int COMMIT_WAIT_TIME_OUT = 3;
	
	/** 取消正在运行的节点。*/
	public static final int CANCEL_RUNNING_NODE = 4;
	
	
	//////////////////////工作池消息///////////////////////
	/** 有实例增加。*/
	public static final int INSTANCE_CREATED = 11;
	
	/** 有实例销毁。*/
	public static final int INSTANCE_DESTROYED = 12;
	
	/** 某实例下创建了新的运行路径。*/
	public static final int RUNTIME_PATH_CREATED = 13;
	
	/** 某实例下销毁了运行路径。*/
	public static final int RUNTIME_PATH_DESTROYED = 14;
	
	/** 运行路径状态变化。*/
	public static final int RUNTIME_PATH_STATE_CHANGE = 15;
	
	/** 运行路径挂接新节点。*/
	public static final int RUNTIME_PATH_ATTATCH_NEW_NODE = 16;
	
	
	/** 返回消息类型对应的文本串说明。
	 *@param msgType 消息类型。
	 *@return 对应的文本串说明；未定义时返回"Undefined:类型值"。
	 */
	public static String getNotifyMsgText(int msgType)
	{
		// The int key is autoboxed for the lookup. For a code with no entry, such as 99, the
		// method returns "Undefined:99".
		String s = NotifyMessageType.msgTextMap.get(msgType);
		if(s == null) return String.format("Undefined:%d", msgType);
		return s;
	}
	/**消息类型文本说明表：  Map<msgType,msgTypeText>  */
	public final static Map<Integer,String> msgTextMap = new HashMap<Integer,String>();
	/**
	 * The static initializer fills the table during class initialisation, so getNotifyMsgText
	 * already sees every entry on its first call.
	 */
	static
	{
		msgTextMap.put(NEW_NODE_TO_RUN,					"NEW_NODE_TO_RUN");
		msgTextMap.put(SEIZE_WAIT_TIME_OUT, 		"SEIZE_WAIT_TIME_OUT");
		msgTextMap.put(COMMIT_WAIT_TIME_OUT, 		"COMMIT_WAIT_TIME_OUT");
		// The text for CANCEL_RUNNING_NODE is "TASK_CANCEL", not the constant's own name, so log
		// searches must use that string.
		msgTextMap.put(CANCEL_RUNNING_NODE, 		"TASK_CANCEL");
		
		msgTextMap.put(INSTANCE_CREATED, 				"INSTANCE_CREATED");
		msgTextMap.put(INSTANCE_DESTROYED, 				"INSTANCE_DESTROYED");
		msgTextMap.put(RUNTIME_PATH_CREATED,				"RUNTIME_PATH_CREATED");
		msgTextMap.put(RUNTIME_PATH_DESTROYED,			"RUNTIME_PATH_DESTROYED");
		msgTextMap.put(RUNTIME_PATH_STATE_CHANGE,		"RUNTIME_PATH_STATE_CHANGE");
		msgTextMap.put(RUNTIME_PATH_ATTATCH_NEW_NODE,	"RUNTIME_PATH_ATTATCH_NEW_NODE");
	}
}
