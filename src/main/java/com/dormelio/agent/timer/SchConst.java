/*
 * Defines the three scheduling frequency modes and converts a stored name into one.
 */
package com.dormelio.agent.timer;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 任务调度子系统常量
 * 
 */
public class SchConst {
	static Log log = LogFactory.getLog();

	/**
	 * 调度类型：1，循环调度 2，指定时间调度（即一次性任务） 3，基于绝度时间的相对时间调度
	 */
	public static enum FreqMode {
		/**
		 * 循环调度
		 */
		Recur,
		/**
		 * 指定绝对时间
		 */
		AbsoluteTime,
		/**
		 * 基于绝度时间的相对时间(数据库相对时间)
		 */
		RelativeTime
	};

	public static FreqMode getFreqMode(String freqModeVal) {
		// Needs the exact constant name; a null, unknown or differently cased value is logged and
		// falls back to Recur.
		try {
			return FreqMode.valueOf(freqModeVal);
		} catch (Exception ex) {
			log.error("%s : %s on getFreqMode(%s). use %s instead.", ex.getClass().getName(), ex.getMessage(),
					freqModeVal, FreqMode.Recur);
			return FreqMode.Recur;
		}
	}
}
