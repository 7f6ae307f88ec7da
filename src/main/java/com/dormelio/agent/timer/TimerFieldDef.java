package com.dormelio.agent.timer;

import com.dormelio.agent.AgentFieldDef;

/**
 * These string values are the names used for the timer subject's variables. Changing one breaks
 * whoever still uses the old name.
 */
public class TimerFieldDef extends AgentFieldDef{

	
	/**
	 * 链接的主题ID
	 */
	public static final String SubjectID_Timer = "timer";
	
	//链接的动作
	public static final String AC_Schedule = "Schedule";
	
	//查询最早运行任务参数: 最早运行任务, 取Schedule.id 属性
	public static final String VN_recentRunTime="recentRunTime";
	
	//本次说明该执行任务的编号以便更新边表数据。 该变量由边指定， 取Schedule.id 属性
	public static final String VN_serial="serial";
	
	/**
	 * Setting the next run time to this value or to 0 cancels the next run of the task.
	 */
	public static final class  VarValues{
		//修改下次执行点为0表示不进行下次调度（任务失效）。 Schedule类中应该指定了nextRunTime. 如果时间为0， 表示取消该任务下次执行机会
		public static final String VL_Expired="expired";
	} 
	
	//关联的节点名称模式
	public static final String VN_associatedNodePatterns = "associatedNodePatterns";
	
	//触发时间： 到时间点必须有触发(运行)动作。任务不存在，就创建任务。任务依赖时间，事件等依赖后来计算。运行长度也是后来计算。
	public static final String VN_nextRunTime = "nextRunTime";
	//(多久间隔运行)只有调度频次为循环时，此参数才有意义。
	public static final String VN_expectRunLen= "expectRunLen";
	
	
	//启动每日时间窗口
	public static final String VN_dayTimeWinRestrict="dayTimeWinRestrict"; 
	//启动每日时间窗口字符串定义。配合 TimeWindowChecker.
	public static final String VN_dayTimeWinString="dayTimeWinString"; 
	//启动周定义
	public static final String VN_weekdayWinRestrict="weekdayWinRestrict"; 
	//启动周定义字符串， 一般7位。如果某一位为1，表示对应日期启动 。 如： 冲突检测时可以周一到周五检测。
	public static final String VN_weekdayWinString="weekdayWinString"; 
	
	//启动日期定义。 格式与年月日定义一致
	public static final String VN_datePatternRestrict="datePatternRestrict"; 
	//启动日期定义字符串。  
	public static final String VN_datePatternString="datePatternString";
	
	//当前时间是否在时间窗口内的标志
	public static final String VN_nowInTimeWinFlag="nowInTimeWinFlag"; 
 

	
	

}
