package com.dormelio.templ.pub;

/**
 * 序列号提供者模块
 */
public interface I_SerialProvider {
	/**
	 * 打开 session 清空
	 * @return
	 */
	boolean cleanWorkSpace();

	/**
	 * 加载最大的位serial号作为初始位
	 * @return
	 */
	long loadInitialSerial();

	/**
	 * 获取下一个序列号
	 * @return
	 */
	long getNextSerial();
}
