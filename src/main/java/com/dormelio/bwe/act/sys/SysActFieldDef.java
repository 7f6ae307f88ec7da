/*
 * Holds string constants only: the names of flow variables that system activities read and write,
 * and the activity codes that identify each kind of system node. There is no behavior here. Other
 * code compares these strings, so changing a value changes which variable or node type is matched.
 */
package com.dormelio.bwe.act.sys;

/**
 * 系统活动定义
 */
public class SysActFieldDef {
	
	/**
	 * delay类变量名定义
	 */
	public static final String VN_delayLen="delayLen";
	
	/**
	 * quartz类变量
	 */
	public static final String 
		VN_breakOnInstShutdownOrder="breakOnInstShutdownOrder"//如果catch到InstShutdownOrder，则改为BREAK出口
		,VN_breakOnMessageID="breakOnMessageID" //如果catch到指定的消息，则改为BREAK出口
		,VN_espectEndTime="espectEndTime"
		,VN_breakArgText="breakArgText"//输入的信号名称，可以有多个信号名称，用;号分隔
		,VN_pipeName="pipeName"
		,VN_message="message";

	/**
	 * General variable names for system activities, grouped by the activity that uses them as the
	 * inline comments mark; each constant's value equals its name after the VN_ prefix.
	 */
	public static final String 
		VN_argText="argText"
		,VN_responsedTarget="responsedTarget"
		,VN_instId="instId"
		,VN_propertiesXml="propertiesXml"
		,VN_maxBranchWaitLen="maxBranchWaitLen"
		,VN_businessLabel="businessLabel"
		,VN_serial="serial"
		,VN_limitInstCountOnGlobalLevel="limitInstCountOnGlobalLevel"
		,VN_subflowGroup="subflowGroup"
	
		//TimerActivity
		,VN_waitTimeLenOnOverflow="waitTimeLenOnOverflow"
			
		//loop check
		,VN_timeoutPolicy="timeoutPolicy"
		,VN_loops="loops"
		,VN_runLoops="runLoops"
		,VN_incTimesThisTime="incTimesThisTime"
	
		,VN_subFlowName="subFlowName"
		,VN_subFlowVersion="subFlowVersion"
		,VN_subFlowSaveSerial="subFlowSaveSerial"
		
		//任务流父子流程间信息同步
		,VN_bindingSQueue="bindingSQueue"
		,VN_syncAsynFlag="syncAsynFlag"
		,VN_instanceIdList="instanceIdList"
		,VN_runningChildrenCount="runningChildrenCount"
		,VN_textFromChindren="textFromChindren"

		,VN_resultKey="resultKey"
		;
	
	/**
	 * Activity codes; per the inline comments, CreateInst and flow are the codes for creating and
	 * changing a flow and may not be used by nodes.
	 */
	public static class ActivityCode{
		public static final String AC_CreateInst="CreateInst",AC_flow="flow"//分别为FLOW建立和修改的ActivityCode，不允许节点使用
		,AC_Start="Start"//FLOW流程开始定义
		,AC_End="End"
		,AC_Delay="Delay"
		,AC_Trigger="Trigger"//输入触发器，由flex客户端、kernel、网关适配器等向流程投送信号时投送到此节点
		,AC_AsynSubFlow="AsynSubFlow"//异步方式调用子流程，不等子流程结束
		,AC_SyncSubFlow="SyncSubFlow"//调用子流程，子流程全部结束后父流程再继续向下推进
		,AC_AndSplit="AndSplit"//AND 分支拆分
		,AC_AndJoin="AndJoin"//AND 分支合并
		,AC_OrSplit="OrSplit"//OR 分支拆分
		,AC_OrJoin="OrJoin"//OR 分支合并
		,AC_Schedule="Schedule"
		,AC_TimerAct_Quartz="TimerAct_Quartz"
		,SysAct_SerialGenerator="SysAct_SerialGenerator"
		,SysAct_LoopCheck="SysAct_LoopCheck"//环路最大次数检测
		,SysAct_PubPipedMsg="SysAct_PubPipedMsg"//通过管道为其它流程发消息
		
		,SysAct_Floor="Floor"//断点，开发用于测试
		;
	}
	
}
