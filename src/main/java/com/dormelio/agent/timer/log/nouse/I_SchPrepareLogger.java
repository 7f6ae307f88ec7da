package com.dormelio.agent.timer.log.nouse;

import com.dormelio.kernel.sum.WfNodeSummary;

/**
 * 业务处理日志记录接口
 */
public interface I_SchPrepareLogger {

	/**
	 * 记录正在生成的一个准备执行节点
	 * @param schSerial
	 * @param nodeSum
	 */
	void prepareNode(int schSerial, WfNodeSummary nodeSum);
}
