/*
 * Adapts the Log interface onto one commons-logging logger backed by log4j, formatting
 * printf-style messages on the caller's thread and writing them at once. initLog resolves and
 * loads a log4j properties file, rewrites relative appender file paths and reads the
 * bca.libLogsEnable switch. setStackLogLevel decides which of info, warn, error and fatal get a
 * caller stack text appended. The format, Object and Object-plus-Throwable methods all end in the
 * same logger, and the is*Enabled queries just report its level state.
 */
package com.dormelio.tools.log.impl;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Properties;

public class BcaLog implements Log{

	/**
	 * Static, so every instance shares this one logger and every level method below writes through
	 * it.
	 */
	private static final org.apache.commons.logging.Log log4j = org.apache.commons.logging.LogFactory.getLog("");

	/**
	 * Stored only for isLibLogsEnabled callers; initLog sets it from bca.libLogsEnable, which
	 * defaults to true here when the key is absent.
	 */
	private boolean libLogsEnable = true;
	/**
	 * These flags are all false until setStackLogLevel runs, and the private setters keep them
	 * cascading: enabling one level always enables every more severe one.
	 */
	private boolean stackPrinting_Info = false;
	private boolean stackPrinting_Warn = false;
	private boolean stackPrinting_Error = false;
	private boolean stackPrinting_Fatal = false;
	
	private static String[] LEVEL_DESC = { "跟踪信息", "调试信息", "提示信息", "警告信息", "错误信息", "致命错误" };
	
	@Override
	public void initLog(String appName, String configFile) {
		// ################################################################
		// Log4j 初始化,将LOG配置文件加入到log4j类库中,若配置为空,则不做处理.
		// ################################################################
		
		if (configFile == null || configFile.length() == 0)
			return;
		
		// 如果文件名不包含/或\字符(非路径名),则使用config目录
		if ((configFile.indexOf("/") < 0) && (configFile.indexOf("\\") < 0)) {
			// A bare name such as log4j.properties is resolved through SGlobal's config directory;
			// any value containing a slash or backslash is used as given.
			configFile = SGlobal.getConfigFilePath(configFile);
		}
		
		// 如果配置文件存在,则内在配置Log4j
		if (Filetool.isFileExist(configFile)) {
			// Configuring from the file before logging means the announcement below already goes
			// through the file's appenders.
			org.apache.log4j.PropertyConfigurator.configure(configFile);
			String s = String.format("application <%s>'s config file is set to <%s>",appName, configFile);

			System.out.println("con:"+s);// 向控制台输出
			// The built string is passed as a format with no arguments, so a % in appName or the
			// path is read as a specifier and ends in info's error branch.
			info("log:" + s);// 输出到log4j
			
			// 处理配置文件中以bca开头的自定义参数
			try {
				// 处理配置文件,将相对路径名转换为绝对路径
				InputStream stream = new FileInputStream(new File(configFile));
				Properties logProperties = new Properties();
				logProperties.load(stream);
				stream.close();
				// Appender file paths become absolute before this second configure applies the
				// rewritten values over the earlier setup.
				this.fixProperties(logProperties);
				org.apache.log4j.PropertyConfigurator.configure(logProperties);
				
				// 处理bca.libLogsEnable参数
				String val = logProperties.getProperty("bca.libLogsEnable", "true");
				// Only true or yes, case ignored, enable it; any other text such as 1 or on
				// disables it.
				this.setLibLogsEnable(
						val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes"));
			} catch (Exception ex) {
				// Any failure while reloading is only printed to the console; initLog does not
				// rethrow it.
				System.out.println(ex.getClass().getName() + " : " + ex.toString());
			}
		} else {
			// No configure runs on this branch, so the notice goes to whatever log4j setup already
			// exists.
			info("application <%s>'s config file <%s> not exist, set to default (log4j.properties).", appName, configFile);
			System.out.println("application " + appName + "'s config file " + configFile + " not exist, set to default (log4j.properties).");
		}
	}
	
	@Override
	public void shutdownLog() {
		// Only records who called it; the log4j setup is left as it is.
		log4j.info("shutdownLog 暂未实现:"+Toolfunc.getCallStack());
	}
	
	@Override
	public void debug(String format, Object... args) {
		try {
			// The Formatter collects into its own buffer; a bad pattern such as %d with a String
			// argument throws, and is reported as an error with the format and caller stack
			// instead of reaching the caller.
			log4j.debug(new Formatter().format(format, args).toString());
		} catch (Exception ex) {
			log4j.error("error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}

	@Override
	public void trace(String format, Object... args) {
		try{
			log4j.trace(new Formatter().format(format, args).toString());
		} catch (Exception ex) {
			log4j.error("error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}	
		
	@Override
	public void info(String format, Object... args) {
		try{
			// With info stack printing on, the message is followed by a line break, "at:" and the
			// stack text from Toolfunc.
			if (stackPrinting_Info) {
				log4j.info(new Formatter().format(format, args).toString() + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
			} else {
				log4j.info(new Formatter().format(format, args).toString());
			}
		} catch (Exception ex) {
			log4j.error("error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}
	
	@Override
	public void warn(String format, Object... args) {
		try {
			if (stackPrinting_Warn) {
				log4j.warn(new Formatter().format(format, args).toString() + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
			} else {
				log4j.warn(new Formatter().format(format, args).toString());
			}
		} catch (Exception ex) {
			log4j.error("error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}

	@Override
	public void error(String format, Object... args) {
		try {
			if (stackPrinting_Error) {
				log4j.error(new Formatter().format(format, args).toString() + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
			} else {
				log4j.error(new Formatter().format(format, args).toString());
			}
		} catch (Exception ex) {
			log4j.error("error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}

	@Override
	public void fatal(String format, Object... args) {
		try {
			if (stackPrinting_Fatal) {
				log4j.fatal(new Formatter().format(format, args).toString() + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
			} else {
				log4j.fatal(new Formatter().format(format, args).toString());
			}
		} catch (Exception ex) {
			log4j.error("error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}

	/**
	 * The Throwable overloads skip stack printing and hand both values straight to the logger.
	 */
	@Override
	public void warn(Object object, Throwable throwable) {
		log4j.warn(object, throwable);
	}
	
	@Override
	public void trace(Object object, Throwable throwable) {
		log4j.trace(object, throwable);
	}

	@Override
	public void debug(Object object, Throwable throwable) {
		log4j.debug(object, throwable);
	}

	@Override
	public void error(Object object, Throwable throwable) {
		log4j.error(object, throwable);
	}

	@Override
	public void fatal(Object object, Throwable throwable) {
		log4j.fatal(object, throwable);
	}

	@Override
	public void info(Object object, Throwable throwable) {
		log4j.info(object, throwable);
	}

	@Override
	public void warn(Object object) {
		// The stack form first turns the object into text with Toolfunc.toStringX; otherwise the
		// object itself goes to the logger.
		if (stackPrinting_Warn) {
			log4j.warn(Toolfunc.toStringX(object) + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		} else {
			log4j.warn(object);
		}
	}

	@Override
	public void trace(Object object) {
		log4j.trace(object);
	}


	@Override
	public void debug(Object object) {
		log4j.debug(object);
	}

	@Override
	public void error(Object object) {
		if (stackPrinting_Error) {
			// Plain string concatenation is used here, so a null object becomes the text null.
			log4j.error(object + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		} else {
			log4j.error(object);
		}
	}

	@Override
	public void fatal(Object object) {
		if (stackPrinting_Fatal) {
			log4j.fatal(Toolfunc.toStringX(object) + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		} else {
			log4j.fatal(object);
		}
	}

	@Override
	public void info(Object object) {
		if (stackPrinting_Info) {
			log4j.info(Toolfunc.toStringX(object) + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		} else {
			log4j.info(object);
		}
	}

	/**
	 * These checks read the logger's levels, not the stack printing flags.
	 */
	@Override
	public boolean isWarnEnabled() {
		return log4j.isWarnEnabled();
	}

	@Override
	public boolean isDebugEnabled() {
		return log4j.isDebugEnabled();
	}

	@Override
	public boolean isErrorEnabled() {
		return log4j.isErrorEnabled();
	}

	@Override
	public boolean isFatalEnabled() {
		return log4j.isFatalEnabled();
	}
		
	@Override
	public boolean isInfoEnabled() {
		return log4j.isInfoEnabled();
	}
	
	@Override
	public boolean isTraceEnabled() {
		return log4j.isTraceEnabled();
	}	

	@Override
	public boolean isLibLogsEnabled() {
		return libLogsEnable;
	}

	@Override
	public void setLibLogsEnable(boolean enable) {
		libLogsEnable = enable;
	}
		
	@Override
	public void setStackLogLevel(String stackLogLevel) {
		// Null or empty falls back to warn, which turns stack text on for warn, error and fatal.
		// Every flag is then cleared, so a new call never keeps flags from an earlier one.
		if (stackLogLevel == null || stackLogLevel.length() == 0) {
			stackLogLevel = "warn";
		}
		//reset
		stackPrinting_Info = false;
		stackPrinting_Warn = false;
		stackPrinting_Error = false;
		stackPrinting_Fatal = false;

		// Lower-casing lets WARN or Warn match; an unknown value such as off matches nothing and
		// leaves all four flags false.
		stackLogLevel = stackLogLevel.toLowerCase();
		if (stackLogLevel.equals("fatal")) {
			this.setStackPrinting_Fatal(true);
		}
		if (stackLogLevel.equals("error")) {
			this.setStackPrinting_Error(true);
		}
		if (stackLogLevel.equals("warn")) {
			this.setStackPrinting_Warn(true);
		}
		if (stackLogLevel.equals("info")) {
			this.setStackPrinting_Info(true);
		}
		//debug,trace同info
		if (stackLogLevel.equals("debug")) {
			// There is no debug or trace flag; both reach setStackPrinting_Info through the chain
			// below and behave exactly like info.
			this.setStackPrinting_Debug(true);
		}
		if (stackLogLevel.equals("trace")) {
			this.setStackPrinting_Trace(true);
		}
	}
	
	private void fixProperties(Properties logProperties) {
		// Iterates a snapshot of the keys, so putting values inside the loop does not disturb the
		// iteration.
		for (Object key : logProperties.keySet().toArray()) {
			// A non-String key would throw here; inside initLog that is caught and printed.
			String k = (String) key;
			String v = (String) logProperties.get(k);

			// 只处理log4j.appender.X.File参数
			if ((!k.startsWith("log4j.appender.")) || (!k.endsWith(".File"))) {
				continue;
			}

			if (v == null) {
				continue;// java只允许Properties的key为字符串, value为null的话就算没有此key
			}

			// ./开头的相对路径转换为绝对路径
			if (v.startsWith("./") || v.startsWith(".\\")) {
				// substring(1) drops only the dot and keeps the separator, so ./logs/app.log
				// becomes the start directory followed by /logs/app.log.
				v = Systool.getStartDir() + v.substring(1);
			}
			// Values that were not rewritten are put back unchanged, under the key they already
			// had.
			logProperties.put(k, v);
		}
	}

	/**
	 * Trace and debug forward to info; from info on, each setter writes its flag and passes the
	 * value to the next more severe level, ending at fatal, so info sets four flags and fatal sets
	 * one.
	 */
	private void setStackPrinting_Trace(boolean stackPrinting_Trace) {
		setStackPrinting_Debug(stackPrinting_Trace);
	}

	private void setStackPrinting_Debug(boolean stackPrinting_Debug) {
		setStackPrinting_Info(stackPrinting_Debug);
	}

	private void setStackPrinting_Info(boolean stackPrinting_Info) {
		this.stackPrinting_Info = stackPrinting_Info;
		setStackPrinting_Warn(stackPrinting_Info);
	}

	private void setStackPrinting_Warn(boolean stackPrinting_Warn) {
		this.stackPrinting_Warn = stackPrinting_Warn;
		setStackPrinting_Error(stackPrinting_Warn);
	}

	private void setStackPrinting_Error(boolean stackPrinting_Error) {
		this.stackPrinting_Error = stackPrinting_Error;
		setStackPrinting_Fatal(stackPrinting_Error);
	}

	private void setStackPrinting_Fatal(boolean stackPrinting_Fatal) {
		this.stackPrinting_Fatal = stackPrinting_Fatal;
	}

}
