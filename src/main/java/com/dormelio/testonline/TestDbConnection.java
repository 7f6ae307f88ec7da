/*
 * Checks that a database described by a Hibernate-style properties file can be reached over plain
 * JDBC. main takes the file path from the first argument, or from SGlobal's config path for
 * bca-hibernate.properties when no argument is given, and passes it to testByJdbc. testByJdbc
 * loads the file into Properties and hands them to testByHibernateProperties. That method loads
 * the driver class, opens a connection through DriverManager, can run the configured test SQL
 * through testQuery, closes the connection and reports the outcome as a Ret. Exceptions along the
 * way are logged and turned into a failure Ret instead of being thrown.
 */
package com.dormelio.testonline;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.PropertyTool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class TestDbConnection {
	static final com.dormelio.tools.log.Log log = com.dormelio.tools.log.LogFactory
			.getLog();

	public static void main(String as[]) {

		SGlobal.parseConfigArgs(as);
		com.dormelio.tools.log.LogFactory.getLog("TestDbConnection", "testonline-log.properties");

		// With no arguments a one-element array is built, so as[0] below always has a value.
		if (as.length == 0) {
			as = new String[1];
			as[0] = SGlobal.getConfigFilePath("bca-hibernate.properties");
		}

		String s = as[0];// 开发机器windows上可使用第一参数手工指定配置文件位置
		if ("/?".equals(s)) {
			log.info("java com.dormelio.testonline.TestDbConnection [hibernate.properties]\n"
					+ "         e.g. java com.dormelio.testonline.TestDbConnection ./config/bca-hibernate.properties");
			Toolfunc.SystemDelayExit(5000, 0);
		}
		SGlobal.debugLogEnable = true;
		TestDbConnection t = new TestDbConnection();
		t.testByJdbc(s, true);
		Toolfunc.SystemDelayExit(5000, 0);
	}

	public Ret testByJdbc(String hibernateFile, boolean logEnable) {
		Ret ret = new Ret();
		Properties p = PropertyTool.loadPropertiesFromFile(hibernateFile, ret);
		// A load failure recorded in ret ends the test with a failure Ret carrying the loader's
		// info text; otherwise the properties are tested with the query step always requested and
		// logEnable passed through.
		if (!ret.isRetSuccess()) {
			String msg = String.format("%s.\nTest failure.",ret.getInfoString());
			log.error(msg);
			return Ret.getFailureRet(msg);
		}else
			return testByHibernateProperties(p,true,logEnable);
	}

	/** 测试 jdbc连接和执行sql查询 */
	public static Ret testByHibernateProperties(Properties p, boolean queryEnable, boolean logEnable) {
		String driver = p
				.getProperty(org.hibernate.cfg.Environment.DRIVER);
		String url = p
				.getProperty(org.hibernate.cfg.Environment.URL);
		String uid = p
				.getProperty(org.hibernate.cfg.Environment.USER);
		// The password is read only after Htool.restorePin has been applied to p, so whatever that
		// call puts into the properties is what is used to log in.
		Htool.restorePin(p);
		String pwd = p
				.getProperty(org.hibernate.cfg.Environment.PASS);
		// The test query is optional: when this key is absent or empty, no query runs after login.
		String sql = p.getProperty("bca.connection.testSQL");

		log.debug("sql=%s",sql);

		try {
			// The Timetool.logSysTimeFmt calls sit around each step (driver load, connect, query),
			// so their log entries bracket it.
			Timetool.logSysTimeFmt("TestDbConnection ("+url+"/"+uid+") at :%s", Toolfunc.getCurrentFunctionName());
			// Loading the driver class by name lets a JDBC driver register itself with
			// DriverManager before getConnection is called; a missing class throws
			// ClassNotFoundException and ends in the catch block.
			Class.forName(driver);
			Timetool.logSysTimeFmt("TestDbConnection ("+url+"/"+uid+") at :%s", Toolfunc.getCurrentFunctionName());
			if(logEnable)
				log.debug("class:%s at <%s>", driver, Toolfunc.locateClassFile(driver));
			Connection con = null;
			if(logEnable)
				log.debug("DriverManager.getConnection...");
			Timetool.logSysTimeFmt("TestDbConnection ("+url+"/"+uid+") at :%s", Toolfunc.getCurrentFunctionName());
			con = java.sql.DriverManager.getConnection(url, uid, pwd);
			Timetool.logSysTimeFmt("TestDbConnection ("+url+"/"+uid+") at :%s", Toolfunc.getCurrentFunctionName());
			if (con != null) {
				if(logEnable)
					log.info("login ok:<%s><%s><%s><%s>. con is :%s", driver, url, uid,
							Stringtool.getSameLenStars(pwd, '*'), con);
				// The query runs only when queryEnable is set and the SQL is non-empty; its own
				// logging is always on, whatever logEnable says.
				if (queryEnable && sql!=null && sql.length() > 0) {
					Timetool.logSysTimeFmt("TestDbConnection ("+url+"/"+uid+") at :%s", Toolfunc.getCurrentFunctionName());
					TestDbConnection.testQuery(con, sql, true);
				}
				if(logEnable)
					log.debug("con.close:(%s)....", con);
				// The connection is closed before the success Ret is returned; an SQLException
				// thrown by the query instead goes to the catch block and is reported as a
				// failure.
				con.close();
				if(logEnable)
					log.debug("con.close ok.");
				return Ret.getSuccessRet();
			}else{
				String msg =String.format( "测试数据连接失败：connection null:<%s><%s><%s><%s>. con is :%s", driver, url,
						uid, Stringtool.getSameLenStars(pwd, '*'), con);
				log.error(msg);
				return Ret.getFailureRet(msg);
			}
		} catch (Exception ex) {
			// Every exception becomes a failure Ret whose message lists driver, URL and user, with
			// the password replaced by a same-length run of stars.
			String msg = String.format("测试数据连接失败:<%s><%s><%s><%s>. err:\n%s",driver, url ,
					uid, Stringtool.getSameLenStars(pwd, '*'),ex.toString());
			log.error(msg,ex);
			return Ret.getFailureRet(msg);
		}
	}

	/**
	 * Runs querySql, then logs the column names and each row read, with every row held in an
	 * Object array; the collected rows are not returned, only a success Ret, and any SQLException
	 * propagates to the caller.
	 */
	private static Ret testQuery(Connection con, String querySql, boolean logEnable)
			throws SQLException {
		Timetool.logSysTimeFmt("TestDbConnection at :%s", Toolfunc.getCurrentFunctionName());
		Statement st = con.createStatement();
		Timetool.logSysTimeFmt("TestDbConnection at :%s", Toolfunc.getCurrentFunctionName());
		ResultSet rs = st.executeQuery(querySql);
		if(logEnable)
			log.debug("querySql<%s> ok.", querySql);
		Timetool.logSysTimeFmt("TestDbConnection at :%s", Toolfunc.getCurrentFunctionName());
		ResultSetMetaData meta = rs.getMetaData();
		Timetool.logSysTimeFmt("TestDbConnection at :%s", Toolfunc.getCurrentFunctionName());
		String cols[] = new String[meta.getColumnCount()] ;
		List<Object[]> list = new LinkedList<Object[]>();
		Timetool.logSysTimeFmt("TestDbConnection at :%s", Toolfunc.getCurrentFunctionName());
		for (int i = 0; i < cols.length; i++) {
			// JDBC columns are numbered from 1, so slot i holds column i + 1; with three columns,
			// cols[0..2] come from getColumnName(1..3).
			cols[i] = meta.getColumnName(i + 1);
		}
		log.debug("colnames=%s",Toolfunc.listArray(cols, ","));
		// Stops at whichever comes first, 100 rows or the end of the result set; an empty result
		// logs only the column names.
		for (int i = 0; i < 100 && rs.next(); i++) {
			Object rd[] = new Object[meta.getColumnCount()];
			for (int col = 0; col < cols.length; col++) {
				Object o = rs.getObject(col + 1);
				rd[col] = o;
			}
			list.add(rd);
			if(logEnable)
				log.debug("rec[%d]=%s",i,Toolfunc.listArray(rd, ","));
		}
		Timetool.logSysTimeFmt("TestDbConnection at :%s", Toolfunc.getCurrentFunctionName());
		st.close();
		Timetool.logSysTimeFmt("TestDbConnection at :%s", Toolfunc.getCurrentFunctionName());
		return Ret.getSuccessRet();
	}

}
