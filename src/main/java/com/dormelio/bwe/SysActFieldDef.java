/*
 * Holds string constants that name activity kinds: instance creation and flow, start and end,
 * delay and trigger, synchronous and asynchronous sub-flows, and and/or splits and joins. It also
 * names scheduling and timer activities and system activities for serial generation, loop checking
 * and breaking parallel paths; VarName declares no members.
 */
package com.dormelio.bwe;

public class SysActFieldDef 
{
	public static class VarName
	{
	}
	
	public static class ActivityCode 
	{
		public static final String
			AC_CreateInst		= "CreateInst"		// 启动流程实例
			,AC_flow            = "flow"
			
	        ,AC_Start           = "Start"    
			,AC_End             = "End"      
			,AC_Delay           = "Delay"    
			,AC_Trigger         = "Trigger"  
			
			,AC_AsynSubFlow		= "AsynSubFlow"		// 异步启动子流程
			,AC_SyncSubFlow		= "SyncSubFlow"		// 同步启动子流程
			
			,AC_AndSplit        = "AndSplit" 
			,AC_AndJoin         = "AndJoin"  
			,AC_OrSplit         = "OrSplit"  
			,AC_OrJoin          = "OrJoin"   
			
			,AC_Schedule        = "Schedule" 
			,AC_TimerAct_Quartz = "TimerAct_Quartz" 
			
			,SysAct_SerialGenerator = "SysAct_SerialGenerator"
			,SysAct_LoopCheck	= "SysAct_LoopCheck"
			
			,SysAct_Break = "SysAct_Break"	// 终止并行路径。
			;
		
	}
}
