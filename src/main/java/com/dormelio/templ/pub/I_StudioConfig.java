package com.dormelio.templ.pub;

import org.apache.commons.configuration.ConfigurationException;

/**
 * reload() notifies listeners while reloadConfig() does not, so choose based on whether listeners
 * must refresh.
 */
public interface I_StudioConfig {

	/**
	 * 获取外部编辑器执行外部路径
	 * @return
	 */
	public String getExternalEditor();

	/**
	 * 获取外部比较工具外部路径
	 * @return
	 */
	public String getExternalCompareTool();

	/**
	 * 保存外部编辑器路径
	 * @param value
	 */
	public void saveExternalEditor(String value);

	/**
	 * 保存外部比较工具路径
	 * @param value
	 */
	public void saveExternalCompareTool(String value);

	/**
	 * 加载配置文件
	 * @throws ConfigurationException
	 */
	public void load() throws ConfigurationException;

	/**
	 * 外部加载配置文件完成
	 * @return Boolean
	 * @throws ConfigurationException
	 */
	public boolean loadConfig() throws ConfigurationException;

	/**
	 * 重新加载配置文件
	 * 触发监听者的重新加载
	 */
	public void reload();

	/**
	 * 外部重新加载配置文件，无触发监听者的事件
	 */
	public void reloadConfig();

	/**
	 * 写配置文件
	 */
	public void writeFile();
}
