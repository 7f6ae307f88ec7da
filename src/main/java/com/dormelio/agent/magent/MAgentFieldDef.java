package com.dormelio.agent.magent;

import com.dormelio.agent.AgentFieldDef;

/**
 * 人工代理模块的字段名称定义
 *
 */
public class MAgentFieldDef extends AgentFieldDef
{

	/**
	 * 流程实例持久化保存到数据库的服务ID
	 */
	public static final String WF_INST_SAVER_ID = "magent";
	/**
	 * 流程变量名称常量定义，便于后面对公用变量的统一管理
	 */
	public static class MAgentVarName
	{
		/**
		 * 【渐废】
		 * 控制指标：积数与此成对使用 <br />
		 * 变量名：instSaveInterval <br />
		 * 定义：上次保存时的历史时长累计值，以执行指令的实现时钟判 <br />
		 * 时机：init时输入 <br />
		 * 操作及处理：init时以指标控制后续处理步骤 <br />
		 */
		public static final String VN_instSaveInterval ="instSaveInterval";

		/**
		 * 【人工指令】
		 * 动作任务参数：接口调用参数 <br />
		 * 变量名：creatorLoginID <br />
		 * 定义：本地进程发起的指令，指定系统创建工作流的用户(依此信息进行授权控制等) <br />
		 * 时机：init时由调用者输入 <br />
		 * 操作及处理：可用此变量操作其它行为流程变量，计算等或用 <br />
		 */
		public static final String VN_creatorLoginID = "creatorLoginID";

		/**
		 * 【渐废】
		 * 指令的运行期控制变量：控制一个动作指令的可能运行时长。 <br />
		 * 变量名：maxExecTimeLen <br />
		 * 定义：所耗时长，单位ms，以执行指令的实现时钟判 <br />
		 * 时机：init时输入 <br />
		 * 操作及处理：init时计算并注册动作的事务超时时间，以数据库事务限制并发 <br />
		 */
		public static final String VN_maxExecTimeLen = "maxExecTimeLen";

		/**
		 * 【渐废】<br />
		 * 运行期变量：动作指令的执行值班类别 <br />
		 * 变量名：execTimeDutyCode <br />
		 * 定义：各类人工员不能以自我选择值班类别来规避业务高峰！ <br />
		 * 时机：init时来源于配置 <br />
		 * 操作及处理：只作信息记录，不干涉执行 <br />
		 */
		public static final String VN_execTimeDutyCode ="execTimeDutyCode";// 来源于配置文件

		/**
		 * 业务变量：版号/期号序列，固定9位：yyyyMMdd+<br/>
		 * 定义:简化处理，由类似1000000的网络配置中心提供
		 */
		public static final String VN_mserial = "mserial";

		/**
		 * 业务变量：ICM现有的一些状态返回码。比如成功、失败、数据错、系统错、限流、演示、测试等
		 * 但是后面如果扩展的话，还要根据需要进行修改。
		 * 不做数据库约束
		 */
		public static final String VN_category = "category";

		/**
		 * 业务变量：流程实例的名称、可自定义的日志标注字段
		 */
		public static final String VN_morderName = "morderName";

		/**
		 * 业务变量：描述、原因文本。其中部分描述经常在各处理动作提交时、作为该操作的原因被记录（比如锁定时、退回时等）。
		 */
		public static final String VN_descText = "descText";
		
		/**
		 * 流程变量：处理此工单的总次数限制。如超限，命令执行失败。
		 */
		public static final String VN_mworkHitsLimit = "mworkHitsLimit" ;
		/** 业务变量：流程实例命令的分类 */
		public static final String VN_mworkDir="mworkDir";
		/** 流程变量：执行此指令的流程名称/程序名称 */
		public static final String VN_mworkName="mworkName";
		
		//下面为节点变量
		/**
		 * 业务变量：确定一个任务的授权范围。 <br />
		 * 时机：节点输入 <br />
		 * 操作及处理：仅记录至待办件中 <br />
		 */
		public static final String VN_authList = "authList";
		/** 组织编码：确定某人所在组织<br/>**/
		public static final String VN_organization = "organization";
		/**时间表ID：确定某时间表，如工作日历<br/>**/
		public static final String VN_timeTableID = "timeTableID";
		/**通知逻辑ID<br/>**/
		public static final String VN_noitfyLogicID = "noitfyLogicID";
		/**
		 * 摘要描述，流程的摘要 <br />
		 * 时机：节点输入 <br />
		 * 操作及处理：仅记录至待办件中 <br />
		 */
		public static final String VN_taskAbstract = "taskAbstract";

		/**
		 * 延迟时间长度，单位ms <br />
		 * 时机：节点输入 <br />
		 * 操作及处理：到期记入待办件表时计算到期标志 <br />
		 */
		public static final String VN_delayLen="delayLen";
		
		///////////////////////////////////
		/**
		 * Sample字段：模板输入参数
		 */
		public static final String VN_sourceMessage="sourceMessage";
		/**
		 * Like the other constants, the string value is the variable name itself, so changing the
		 * text changes the key used.
		 */
		public static final String VN_messageOnAgree="messageOnAgree";
		/**
		 * The value is the variable-name key; keep it identical to the constant's suffix like the
		 * rest of this class.
		 */
		public static final String VN_messageOnRefuse="messageOnRefuse";
		
		/** Sample字段：agreeFlag=同意/不同意、true/false、 */
		public static final String VN_agreeFlag="agreeFlag";
		/** Sample字段：选项消息。格式如：词1,词2,词3,词4,……。用来表示几项分流的选项。 */
		public static final String VN_optionsMessage="optionsMessage";
		
		/** 任务节点的处置参数（分拣用变量）-----其内容必须是合法的json结构，其内部再用键值对分割 */
		public static final String VN_paraText = "paraText";
		
		/**
		 * 流程变量：该流程key
		 * */
		public static final String VN_formName="formName";
	}
}
