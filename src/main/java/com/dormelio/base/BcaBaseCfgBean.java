/*
 * Plain holder of three boolean switches for the base server, all off by default. The fields are
 * package-private so the code that fills them writes them directly; only two have public getters.
 */
package com.dormelio.base;

import java.io.Serializable;

/**
 * BCA基础服务配置
 * @define bca-base-config.xml的数据结构定义; WfBaseConfig fills the fields from the file.
 */
public class BcaBaseCfgBean implements Serializable {

	private static final long serialVersionUID = 20090527L;

	/**
	 * Only classes in this package create it.
	 */
	BcaBaseCfgBean() {}

	/**
	 * HibernateSQL语句是否记录到日志文件
	 */
	boolean isHibernateSqlLogEnabled = false;

	/**
	 * 启动时是否加载全部流程
	 */
	boolean preloadAllFlows = false;

	/**
	 * 是否开放BCA模块权限控制
	 */
	boolean bcaAuthCheckEnable = false;

	public boolean isPreloadAllFlows() {
		return preloadAllFlows;
	}

	public boolean isBcaAuthCheckEnable() {
		return bcaAuthCheckEnable;
	}
}
