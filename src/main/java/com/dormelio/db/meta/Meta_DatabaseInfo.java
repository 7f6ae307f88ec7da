/*
 * Immutable value holder for the product, driver, URL and user of a connection; everything is set
 * once by the constructor and only read afterwards.
 */
package com.dormelio.db.meta;

import java.io.Serializable;

/**
 * 数据库连接的概要信息, as reported by the JDBC DatabaseMetaData of the connection.
 */
public class Meta_DatabaseInfo implements Serializable {
	private static final long serialVersionUID = 20090527L;

	private final String productName;
	private final String productVersion;
	private final String driverName;
	private final String driverVersion;
	private final String url;
	private final String userName;

	/**
	 * Arguments come in the order GeneralMetaPicker reads them: product name and version, driver
	 * name and version, URL, user.
	 */
	public Meta_DatabaseInfo(String productName, String productVersion, String driverName,
			String driverVersion, String url, String userName) {
		this.productName = productName;
		this.productVersion = productVersion;
		this.driverName = driverName;
		this.driverVersion = driverVersion;
		this.url = url;
		this.userName = userName;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}
}
