/*
 * Extends the SMS service contract with calls that open and close a database link.
 */
package com.dormelio.service.sms.pub;

import java.util.Properties;

public interface I_SmsViaTable extends I_Sms {

	/**
	 * 初始化数据库连接对象信息
	 * 
	 * @param props
	 * @return
	 */
	public boolean initDbLink(Properties props);

	/**
	 * 断开数据库连接。
	 */
	public void closeDbLink();

}
