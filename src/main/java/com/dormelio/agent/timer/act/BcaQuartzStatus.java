/*
 * Holds the node and firing count shared across one Quartz job's firings, with an optional repeat
 * limit.
 */
package com.dormelio.agent.timer.act;

import com.dormelio.pub.util.NInfo;

import java.util.concurrent.atomic.AtomicInteger;

//Quartz任务共享的触发计数状态
public class BcaQuartzStatus {


	public final NInfo ninfo;
	public final AtomicInteger fireTimes;
	public final int maxRepeatTimes; //<=0表示不限制

	public BcaQuartzStatus(NInfo ninfo, AtomicInteger fireTimes
			, int maxRepeatTimes) {
		super();
		this.ninfo = ninfo;
		this.fireTimes = fireTimes;
		this.maxRepeatTimes = maxRepeatTimes;
	}
	public boolean isTimesOverflow() {
		// A limit of 0 or less never overflows.
		return maxRepeatTimes > 0 && fireTimes.intValue()>=maxRepeatTimes;
	}
}
