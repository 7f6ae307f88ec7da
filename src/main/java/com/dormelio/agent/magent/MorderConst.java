package com.dormelio.agent.magent;

public class MorderConst
{
	/**
	 * Order states are plain int codes. CLOSED is 0, WORKING 1 and SLEEPED 2, so the numbers do
	 * not follow lifecycle order.
	 */
	public class MOrderState
	{
		public static final int WORKING = 1;
		public static final int CLOSED = 0;
		/**
		 * 休眠————对于 wakeup-order 这一类启动型指令，当未相应启动条件时，则此时不会执行（其运行状态为 未就绪）
		 */
		public static final int SLEEPED= 2;
	}

	public static enum MWorkState {
		/**处于等待队列中 */
		Wait,
		/**正在执行或等待 */
		Running,
		/**已结束但本地没有退场。 */
		Finished, 
		/** 正常或异常关闭、指令已被逻辑删除  */
		Discard,
		/**当前未执行、当前不需要执行 */
		Timeout,
	};
	
	public static enum MOrderActType{
		/** 创建一个工作单。------------此类型本不用在外部执行中赋值。 */
		Create,
		/** 到达一个节点 */
		Arrive,
		/** 人工执行之 */
		Seize,
		/** 提交执行结果、节点转出 */
		Commit,
		/** 解除独占 */
		UnSeize,
		/** 对当前节点正常结束 */
		Close,
		/** 从关闭中恢复 */
		Restore,
		/** 从磁盘日志保存中彻底清理 */
		Clear,
	};

}
