/*
 * A single-method contract for removing data, with the outcome given as a Ret.
 */
package com.dormelio.agent.dagent.etl;

import com.dormelio.api.pub.Ret;

public interface I_EtlClearData {
	/**
	 * 如果清除操作失败，则返回失败结果。
	 */
	Ret clear();
}
