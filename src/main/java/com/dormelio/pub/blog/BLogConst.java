package com.dormelio.pub.blog;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

public class BLogConst {
	static Log log = LogFactory.getLog();
	
	/**
	 * 调度任务执行状态。
	 */
	static public enum ExecState {
		/**
		 * 调度任务已经准备好，等待到执行时间被激活调用执行。
		 */
		Waiting,
		
		/**
		 * 调度任务已经被启动对应流程
		 */
		Running,

		/**
		 * 调度任务已执行完毕并返回完成。
		 */
		Finished,

		/**
		 * 调度任务被取消。
		 */
		Canceled,
		/**
		 * 调度任务因未能在时间限制内完成被清除.
		 */
		Discarded,

		/**
		 * 调度任务因启动流程失败或返回失败，正等待再次执行。
		 */
		Suspend,
		/**
		 * 调度任务因重叠执行被阻止执行。
		 */
		Skipped,
		/**
		 * Constant names are written with toString() and compared as strings in HQL, so renaming
		 * one changes the stored values.
		 */
		;
	}
	
	/**
	 * 调度时间的单位 
	 * @see #min 间隔多少分钟
	 * @see #hour 间隔多少小时
	 * @see #week 间隔多少星期
	 * @see #mon  间隔多少月
	 * @see #year 间隔多少年
	 * @see #absolute 绝对时间
	 */
	static public enum PeriodUnit {
		min, //间隔多少分钟
		hour,//间隔多少小时
		week,//间隔多少星期
		mon, //间隔多少月
		year,//间隔多少年
		absolute; //绝对时间
	}
	
	/**
	 * 日历类型
	 */
	static public enum CanlendarType { Gregorian, Chinese };
	
	
	static public CanlendarType getCanlendarType(String s) {
		CanlendarType r = null;
		try {
			// valueOf needs the exact constant name. An unknown or null name falls back to
			// Gregorian and is logged.
			r = CanlendarType.valueOf(s);
		}catch(Exception e) {
			r = CanlendarType.Gregorian;
			log.error("%s : %s on getCanlendarType(%s). use %s instead.",
					e.getClass().getName(), e.getMessage(), s, r);
		}
		return r;
	}
	
	static public PeriodUnit getIntervalTimeUnit(String s) {
		PeriodUnit r = null;
		try {
			r = PeriodUnit.valueOf(s);
		}catch(Exception e) {
			// An unknown or null name falls back to week.
			r = PeriodUnit.week;
			log.error("%s : %s on getIntervalTimeUnit(%s). use %s instead.",
					e.getClass().getName(), e.getMessage(), s, r);
		}
		return r;		
	}	
	
}
