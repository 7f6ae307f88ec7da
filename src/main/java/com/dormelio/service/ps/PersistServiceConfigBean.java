/*
 * Serializable holder for the persistence service settings read from meta-service-config.xml; only
 * code in this package can construct it or set its field.
 */
package com.dormelio.service.ps;

import java.io.Serializable;

/**
 * 持久化服务(BCA服务-数据部分)
 * @define meta-service-config.xml的数据结构定义
 */
public class PersistServiceConfigBean implements Serializable {

	private static final long serialVersionUID = 20090527L;
	
	PersistServiceConfigBean() {}

	/**
	 * HibernateSQL语句是否记录到日志文件
	 */
	boolean isHibernateSqlLogEnabled = false;

	/**
	 * @return 是否启用 记录hibernate的SQL日志到文件
	 */
	public boolean isIsHibernateSqlLogEnabled() {
		return isHibernateSqlLogEnabled;
	}
}
