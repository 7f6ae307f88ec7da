package com.dormelio.pub.util;

/**
 * <li/>监听方法改变接口
 * <ul>
 */
public interface I_MethodChangeListener {
	/**
	 * 当开始改变时
	 * @param methodName
	 */
	public void onMethodChanging(String methodName);
}
