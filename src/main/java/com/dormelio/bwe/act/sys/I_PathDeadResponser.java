package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.WfRuntimePath;

/**
 * path结束时的定制响应接口
 */
public interface I_PathDeadResponser {
	/**
	 * 响应path结束
	 * 
	 * @param path 结束的path
	 */
	public void onPathDead(WfRuntimePath path);
}
