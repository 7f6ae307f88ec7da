/*
 * Single-method contract whose method reports its outcome as a Ret value.
 */
package com.dormelio.bwe.act;

import com.dormelio.api.pub.Ret;

public interface I_MultiSubFlow {
	/** 清理所有子流程的节点 */
	public abstract Ret killNodeChildren();
}
