package com.dormelio.pub.gui.jtablex.pe;

import com.dormelio.api.pub.Ret;

/**
 * Persistence callbacks; PropertyTableModel calls them when a row is saved or removed.
 */
public interface I_PropUpdate {
	/**
	 * 保存指定的KEY和值到持久化状态中
	 * 
	 * @param key
	 * @param val
	 */
	public Ret saveProp(String key, String val);

	/**
	 * 根据key删除记录
	 * 
	 * @param key
	 */
	public Ret deleteProp(String key);
}
