package com.dormelio.pub.util;

/**
 * <li/>监听属性改变接口
 * <ul>
 */
public interface I_PropertyChangeListener {
	/**
	 * 当开始改变时
	 * @param propertyName
	 */
	public void onPropertyChanging(String propertyName);
}
