/*
 * Holds workflow-wide constants and enums, plus lenient parsers that turn text into enum values.
 * None of the parsers throws. Each one falls back to a fixed value when the text does not match:
 * unknown, GeneralLine, Jdbc or Unknown. Only the first three log through the shared static log;
 * parseParity falls back silently.
 */
package com.dormelio.pub.wfconst;

import com.dormelio.pub.tools.Stringtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 工作流常量定义。
 */
public class Const
{
	static Log log = LogFactory.getLog();
	///////////////////////////////////////////////////////////////////////////
	public enum Parity{Odd,Even,Unknown;}//串口奇偶校验位枚举值
	///////////////////////////////////////////////////////////////////////////
	
	public static final int ProxyType_NONE = 0;		//无代理
	/**
	 * Proxy kinds are plain int codes running 0 to 3 next to ProxyType_NONE, so stored settings
	 * keep these exact numbers.
	 */
	public static final int ProxyType_SOCK5 = 1;//	1：代理类型，Sock5代理
	public static final int ProxyType_SOCK4 = 2;//	2：代理类型，Sock4代理
	public static final int ProxyType_HTTP = 3;  //3：代理类型，HTTP代理
	
	/**
	 * 回车＋换行的组合。
	 */
	public static final String CR = "\r\n";


	/** 
	 * andOr关系。
	 */
	public enum AndOrRelation
	{
		and,or,unknown;
	}
	/**返回andOr关系。
	 *@param enumStringValue 值。
	 *@return 转换后的枚举值；为空或无法识别时返回unknown。
	 */
	public static AndOrRelation getAndOrRelation(String enumStringValue)
	{
		// The same fallback value is returned on both failure paths, so callers only ever need to
		// test for unknown.
		AndOrRelation err = AndOrRelation.unknown;
		try
		{
			// Empty text is turned away before valueOf is called. valueOf matches the exact
			// constant name, case included, so "AND" reaches the catch and returns unknown, while
			// "and" returns AndOrRelation.and.
			if(Stringtool.isStringEmpty(enumStringValue, false))
			{
				log.error("null on %s.valueOf : %s. Forced to : %s",AndOrRelation.class.getSimpleName(),enumStringValue,err );
				return err;
			} else return AndOrRelation.valueOf(enumStringValue);
		}catch(IllegalArgumentException e)
		{
			log.error("IllegalArgumentException on %s.value Of : %s. Forced to : %s \nerror message: %s",AndOrRelation.class.getSimpleName(),enumStringValue,err,e.getMessage() );
			return err;
		}
	}
	
	/** 
	 * 工作流图标类型。
	 */
	public enum WfIconType
	{
		Util,			//通用公共图标。
		Toolbar,	//ToolBar中的按钮。
		Subject,	//框体。		
		Activity,	//活动。
		Logo;		//Logo图标。
	}
	
	public enum LayoutDir
	{
		North,West,South,East,Center;
	}
	
	/**
	 * This is a non-static inner class, but its members are compile-time constants, so they are
	 * read as Const.PathStartTypeIds.START_NODE without any instance.
	 */
	public class PathStartTypeIds
	{
		public static final int START_NODE = 1;			//外部触发就走。
		public static final int SCHEDULE_NODE = 2;	//定点到了就走。
	}
	//////////////////////////////////////////////////////////////////////
	/** 
	 * 流程实例运行时类型。
	 */
	public enum RuntimeFlowObjType
	{
		Subject,		//主流程、子流程。
		Node,				//流程上的环节。
		Connection;	//连接，也包括路由。
	}
	
	/**
	 * BWE占用节点的返回码：负数为系统错误，0为成功，正数为业务警告。
	 */
	public static class BWE_SEIZE_ERR_CODE
	{
		public static final int SEIZE_OK = 0;  
		public static final int SEIZE_ALREADY_SEIZED = 1;
		
		public static final int SEIZE_STATE_REFUSED = -1;  
		public static final int SEIZE_EXCEPTION = -2;
	}
	
	/**
	 * 图形化编辑时的光标类型。
	 */
	public enum CursorType
	{
		MovingAct,		//移动元素。
		CreatingAct;	//新建元素。
	}
	
	
	/**
	 * 资源名称枚举。
	 */
	public enum MisResourceName
	{
		SerialNumber;			//序列号。
	}

	
	/**
	 * 方向：输入、输出、双向。
	 */
	public enum Direction
	{
		In,
		Out,
		BiDir;
	}
	
	/**
	 * 数据动作。
	 */
	public enum DataAction
	{
		Insert,
		Update,
		Delete;
	}
	
	/**
	 * 通用按钮值枚举类型。
	 */
	public enum DialogButton
	{
		Ok,
		Cancel,
		Yes,
		No,
		Exit,
		Else;		//其它。
	}
	
	/**
	 * ETL实现方式。
	 */
	public enum EtlImplMethod
	{
		Sql,Jdbc,NoEtl;
	}
	
	/**
	 * 通用关联器功能类型。
	 */
	public enum AssociatorFunc
	{
		WfConnectionRt,
		EtlMapByJdbc,
		EtlMapBySql,
		QueryMap,
		SqlJoin,
		OR_Map,
		DataAudit,
		GeneralLine;
	}

	/**返回通用关联器功能类型。
	 *@param func 值。
	 *@return 转换后的枚举值；无法识别时返回GeneralLine。
	 */
	public static AssociatorFunc getAssociatorFunc(String func)
	{
		// Catching Exception also covers null input: Enum.valueOf(null) throws
		// NullPointerException, which ends up as GeneralLine with the exception class name in the
		// log.
		try
		{
			return AssociatorFunc.valueOf(func);
		}
		catch(Exception e)
		{
			log.error("%s : %s on getAssociatorFunc(%s). use %s instead.",e.getClass().getName(),e.getMessage(),func,AssociatorFunc.GeneralLine);
			return AssociatorFunc.GeneralLine;
		}
	}
	/**返回ETL实现方式。
	 *@param implMethod 值。
	 *@return 转换后的枚举值；无法识别时返回Jdbc。
	 *@see Const.EtlImplMethod
	 */
	public static EtlImplMethod getEtlImplMethod(String implMethod)
	{
		try
		{
			// An unrecognised or null method name becomes Jdbc, so a bad setting silently selects
			// JDBC-based ETL; the choice is visible only in the error log.
			return EtlImplMethod.valueOf(implMethod);
		}
		catch(Exception e)
		{
			log.error("%s : %s on getEtlImplMethod(%s). use %s instead.",e.getClass().getName(),e.getMessage(),implMethod,EtlImplMethod.Jdbc);
			return EtlImplMethod.Jdbc;
		}
	}

	/**解析奇偶校验值。
	 *@param txt 值。
	 *@return 转换后的枚举值；无法识别时返回Unknown。
	 */
	public static Parity parseParity(String txt)
	{
		// Nothing is logged here, so a misspelt parity such as "odd" quietly yields
		// Parity.Unknown.
		try
		{
			return Parity.valueOf(txt);
		}catch(Exception ex)
		{
			return Parity.Unknown;
		}
		
	}
	
}
