package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.act.SysRuntimeActivity;

/**
 * Base for join nodes; it adds only the skipFlag that a finishing child path sets on the join it
 * creates for the parent path.
 */
public abstract class SysAct_AbstractJoin extends SysRuntimeActivity{
	/**
	 * 当所有子路径都结束时，为父路径新建的join节点置skipFlag为true。
	 * skipFlag为true时，不做任何处理，直接向后推进。
	 */
	protected boolean skipFlag=false;

	public void setSkipFlag(boolean skipFlag) {
		this.skipFlag = skipFlag;
	}

	public boolean isSkipFlag() {
		return skipFlag;
	}
}
