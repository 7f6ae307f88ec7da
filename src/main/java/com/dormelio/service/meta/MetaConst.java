/*
 * Holds the shared log and the database type enum, and turns a stored type name into a DbType that
 * falls back to Oracle.
 */
package com.dormelio.service.meta;

import com.dormelio.pub.tools.Stringtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/** 元数据服务的常量定义。 */
public class MetaConst {
	public static Log log = LogFactory.getLog();

	/** 数据库类型枚举。 */
	public static enum DbType {
		Oracle, Sybase, Mssql, Mysql, Hsql,Informix, Unknown;
	}

	/** 解析数据库类型的枚举字符串值，空值或非法值时返回Oracle。
	 * 
	 * @return */
	public static DbType getDbType(String enumStringValue) {
		try {
			if (Stringtool.isStringEmpty(enumStringValue, false)) {
				log.error("null on %s.valueOf : %s. Forced to : %s",
						DbType.class.getSimpleName(), enumStringValue,
						DbType.Oracle);
				return DbType.Oracle;
			}
			// valueOf needs the exact constant name. "Mysql" gives Mysql, while "mysql" or "MYSQL"
			// throws, is caught below and yields Oracle. "Unknown" is a valid name and is returned
			// as is.
			return DbType.valueOf(enumStringValue);
		} catch (IllegalArgumentException e) {
			log.error(
					"IllegalArgumentException on %s.value Of : %s. Forced to : %s \nerror message: %s",
					DbType.class.getSimpleName(), enumStringValue,
					DbType.Oracle, e.getMessage());
			return DbType.Oracle;
		}
	}
}
