/*
 * Implements the Log interface asynchronously: each level method turns its input into a level
 * character plus text or object and puts it on a bounded in-memory queue, and this same object,
 * running as a thread, drains that queue into the shared commons-logging logger. initLog loads and
 * rewrites the log4j properties file and then starts the thread, so it must be called once before
 * queued entries get written. The queue count, the skipped-entry counter and runFlag are the state
 * shared between caller threads and the drain loop. Every five minutes the loop also queues a line
 * reporting the queue size and the number of dropped entries.
 */
package com.dormelio.tools.log.impl;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.appender.LogBufferQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 异步打印log
 *
 */
public class BcaLogBuffer extends Thread implements Log {

	/**
	 * Static, so all instances and the drain thread write through this one logger.
	 */
	private static final org.apache.commons.logging.Log log4j = org.apache.commons.logging.LogFactory.getLog("");

	/**
	 * initLog sets this from bca.libLogsEnable, which defaults to false here when the key is
	 * absent.
	 */
	private boolean libLogsEnable = true;
	/**
	 * The flags are read in the level methods, so stack text is added before queuing, on the
	 * caller's thread.
	 */
	private boolean stackPrinting_Info = false;
	private boolean stackPrinting_Warn = false;
	private boolean stackPrinting_Error = false;
	private boolean stackPrinting_Fatal = false;
	
	private static String[] LEVEL_DESC = { "跟踪信息", "调试信息", "提示信息", "警告信息", "错误信息", "致命错误" };

	/**
	 * Kept beside q and compared against 100000 in appendLog; the drain loop decrements it for
	 * each polled entry.
	 */
	final AtomicInteger logqSize = new AtomicInteger(0);
	final Queue<LogLine> q = new LogBufferQueue<LogLine>(); // 日志队列
	/**
	 * Only ever grows; printHealthInfo reports it.
	 */
	final AtomicLong skippedLogsCount = new AtomicLong(0); // 如果>0，表示LOG队列已满，有未打印的log
	/**
	 * Cleared by shutdownLogThread; the drain loop checks it once per pass.
	 */
	private boolean runFlag = true;

	public BcaLogBuffer() {
		// Names the thread LogBuffer; nothing is drained until initLog calls start().
		super("LogBuffer");
	}

	/**
	 * 写入一条日志，不带Throwable
	 */
	public void appendLog(char logtype, Object logText) {
		appendLog(logtype, logText, null);
	}

	/**
	 * 写入一条日志，可带Throwable
	 */
	public void appendLog(char logtype, Object logText, Throwable throwable) {
		// At 100000 counted entries new ones are dropped: with the queue full, the next call only
		// raises skippedLogsCount to 1.
		if (logqSize.get() < 100000) {
			LogLine l = new LogLine(logtype, logText, throwable);
			this.q.add(l);
			logqSize.incrementAndGet();
		} else {
			skippedLogsCount.incrementAndGet();	//队列已满，只能放弃此条日志
		}		
	}
	
	/**
	 * 由initLog()启动此线程，循环打印队列中的日志
	 */
	@Override
	public void run() {
		// Starts at now, so the first pass on which the clock has moved past it queues a health
		// line.
		long timePoint_toPrintHealth = System.currentTimeMillis();
		while (runFlag) {
			// At most 1000 entries per pass, so the health check below still runs while the queue
			// stays busy.
			for (int i = 0; i < 1000; ++i) {
				if (q.isEmpty())
					break;
				LogLine l = q.poll();
				logqSize.decrementAndGet();
				// Warn, error and fatal pass the throwable along when one is present; a character
				// outside these six cases is removed with nothing written.
				switch (l.logLevel) {
				case 'd': // debug log
					log4j.debug(l.logText);
					break;
				case 't': // trace log
					log4j.trace(l.logText);
					break;
				case 'i': // info log
					log4j.info(l.logText);
					break;
				case 'w': // warn log
					if (l.throwable == null) {
						log4j.warn(l.logText);
					} else {
						log4j.warn(l.logText, l.throwable);
					}
					break;
				case 'e': // error log
					if (l.throwable == null) {
						log4j.error(l.logText);
					} else {
						log4j.error(l.logText, l.throwable);
					}
					break;
				case 'f': // fatal log
					if (l.throwable == null) {
						log4j.fatal(l.logText);
					} else {
						log4j.fatal(l.logText, l.throwable);
					}
					break;	
				}
			}
			// After a health line is queued, the next is due 5 * 60 * 1000 = 300000 ms later.
			if (System.currentTimeMillis() > timePoint_toPrintHealth) {
				printHealthInfo();
				timePoint_toPrintHealth = System.currentTimeMillis() + (5 * 60 * 1000);
			}

			// Sleeps 500 ms only when drained; a non-empty queue starts the next pass at once. An
			// interrupt just ends the sleep early.
			if (q.isEmpty()) {
				try { sleep(500); } catch (InterruptedException ex) { }
			}
		}
	}

	/**
	 * 日志线程的停止函数,runFlag是线程正常运行的关键
	 */
	public void shutdownLogThread() {
		// The loop exits only after finishing its current pass and any sleep, and entries still
		// queued then are not written by it.
		this.runFlag = false;
	}
	
	private void printHealthInfo() {
		// Built from q.size(), not from logqSize.
		String logText = "LogBuffer: q.size=" + q.size() + ", skippedLogsCount=" + skippedLogsCount.get() + " at:" + Timetool.getSysTimeString();
		LogLine l = new LogLine('i', logText, null);
		// Added directly to q, outside appendLog's limit and counter, and written on the next
		// pass.
		q.add(l);
	}
	
	@Override
	public void initLog(String appName, String configFile) {
		// ################################################################
		// Log4j 初始化,将LOG配置文件加入到log4j类库中,若配置为空,则不做处理.
		// ################################################################

		if (configFile == null || configFile.length() == 0)
			return;
		
		// 如果文件名不包含/或\字符(非路径名),则使用config目录
		if (configFile.indexOf("/") < 0 && configFile.indexOf("\\") < 0) {
			// Bare names are resolved through SGlobal's config directory; names with a slash or
			// backslash are used as given.
			configFile = SGlobal.getConfigFilePath(configFile);
		}
		
		// 如果配置文件存在,则内在配置Log4j
		if (Filetool.isFileExist(configFile)) {
			// log4j is configured from the file itself first; the info call below only queues the
			// announcement, which the thread writes after start().
			org.apache.log4j.PropertyConfigurator.configure(configFile);
			String s = String.format("application <%s>'s config file is set to <%s>",appName, configFile);

			System.out.println("con:"+s);// 向控制台输出
			// Used as a format with no arguments, so any % in appName or the path goes down the
			// error branch.
			info("log:" + s); // 输出到log4j

			// 处理配置文件中以bca开头的自定义参数
			try {
				// 处理配置文件,将相对路径名转换为绝对路径
				InputStream stream = new FileInputStream(new File(configFile));
				Properties logProperties = new Properties();
				logProperties.load(stream);
				stream.close();
				// Appender paths starting with ./ or .\ become absolute before the second
				// configure applies the rewritten properties.
				fixProperties(logProperties);
				org.apache.log4j.PropertyConfigurator.configure(logProperties);
				
				// Only true or yes, case ignored, enable library logs; a missing key keeps them
				// off.
				String val = logProperties.getProperty("bca.libLogsEnable", "false");
				setLibLogsEnable(
						val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes"));
			} catch (Exception ex) {
				// A failure here is printed to the console, and initLog goes on to start the
				// thread.
				System.out.println(ex.getClass().getName() + " : " + ex.toString());
			}

		} else {
			// No configure runs on this branch; the notice is queued like any other info entry.
			info("application <%s>'s config file <%s> not exist, set to default (log4j.properties).", appName, configFile);
			System.out.println("application " + appName + "'s config file " + configFile + " not exist, set to default (log4j.properties).");
		}
		// Reached whether the file exists or not, but a null or empty name returns above without
		// starting the thread; a second initLog call would make start() throw
		// IllegalThreadStateException.
		this.start();
	}

	@Override
	public void shutdownLog() {
	}

	private void fixProperties(Properties logProperties) {
		// Walks a key snapshot so values can be replaced during the loop.
		for (Object key : logProperties.keySet().toArray()) {
			String k = (String) key;
			String v = (String) logProperties.get(k);

			// 只处理log4j.appender.X.File参数
			if ((!k.startsWith("log4j.appender.")) || (!k.endsWith(".File")))
				continue;

			// java只允许Properties的key为字符串, value为null的话就算没有此key
			if (v == null)
				continue;

			// ./开头的相对路径转换为绝对路径
			if (v.startsWith("./") || v.startsWith(".\\")) {
				// Only the leading dot is removed, e.g. ./logs/app.log becomes the start directory
				// followed by /logs/app.log.
				v = Systool.getStartDir() + v.substring(1);
			}
			logProperties.put(k, v);
		}
	}

	@Override
	public void setStackLogLevel(String stackLogLevel) {
		// Null or empty means warn, which enables stack text for warn, error and fatal; all flags
		// are cleared next, so an unknown value such as off disables stack text at every level.
		if (stackLogLevel == null || stackLogLevel.length() == 0)
			stackLogLevel = "warn";
		
		// reset
		stackPrinting_Info = false;
		stackPrinting_Warn = false;
		stackPrinting_Error = false;
		stackPrinting_Fatal = false;

		// Matching is case-insensitive; each setter enables its own level and every more severe
		// one.
		stackLogLevel = stackLogLevel.toLowerCase();
		if (stackLogLevel.equals("fatal"))
			setStackPrinting_Fatal(true);
		if (stackLogLevel.equals("error"))
			setStackPrinting_Error(true);
		if (stackLogLevel.equals("warn"))
			setStackPrinting_Warn(true);
		if (stackLogLevel.equals("info"))
			setStackPrinting_Info(true);
		if (stackLogLevel.equals("debug"))	//debug,trace同info
			setStackPrinting_Debug(true);
		if (stackLogLevel.equals("trace"))	//debug,trace同info
			setStackPrinting_Trace(true);
	}
	
	/**
	 * Trace and debug have no flag of their own and end up as info, which sets info, warn, error
	 * and fatal.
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

	/**
	 * These read the logger's levels at call time, while the level methods queue entries without
	 * checking them; the logger filters only when the thread writes.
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
	public void setLibLogsEnable(boolean libLogsEnable) {
		this.libLogsEnable = libLogsEnable;
	}
	
	@Override
	public void debug(String format, Object... args) {
		try {
			// Formatting happens on the caller's thread; only the finished string is queued.
			appendLog('d', new Formatter().format(format, args).toString());
		} catch (Exception ex){
			// A bad pattern is queued as an error carrying the format and the caller stack text.
			appendLog('e', "error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}

	@Override
	public void trace(String format, Object... args) {
		try {
			appendLog('t', new Formatter().format(format, args).toString());
		} catch (Exception ex){
			appendLog('e', "error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}		
	}

	@Override
	public void info(String format, Object... args) {
		try {
			if (stackPrinting_Info) {
				// The stack text is built here on the caller's thread, before queuing.
				appendLog('i', new Formatter().format(format, args).toString() + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
			} else {
				appendLog('i', new Formatter().format(format, args).toString());
			}
		} catch (Exception ex){
			appendLog('e', "error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}

	@Override
	public void warn(String format, Object... args) {
		try {
			if (stackPrinting_Warn) {
				appendLog('w', new Formatter().format(format, args).toString() + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
			} else {
				appendLog('w', new Formatter().format(format, args).toString());
			}
		} catch (Exception ex){
			appendLog('e', "error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}

	@Override
	public void error(String format, Object... args) {
		try {
			if (stackPrinting_Error) {
				appendLog('e', new Formatter().format(format, args).toString() + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
			} else {
				appendLog('e', new Formatter().format(format, args).toString());
			}
		} catch (Exception ex){
			appendLog('e', "error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}			
	}

	@Override
	public void fatal(String format, Object... args) {
		try {
			if (stackPrinting_Fatal) {
				appendLog('f', new Formatter().format(format, args).toString() + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
			} else {
				appendLog('f', new Formatter().format(format, args).toString());
			}
		} catch (Exception ex){
			appendLog('e', "error format <" + format + "> on log.\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		}
	}

	/**
	 * The Throwable overloads queue the object and throwable unchanged, with no stack text.
	 */
	@Override
	public void warn(Object object, Throwable throwable) {
		appendLog('w', object, throwable);
	}

	@Override
	public void trace(Object object, Throwable throwable) {
		appendLog('t', object, throwable);
	}

	@Override
	public void debug(Object object, Throwable throwable) {
		appendLog('d', object, throwable);
	}

	@Override
	public void error(Object object, Throwable throwable) {
		appendLog('e', object, throwable);
	}

	@Override
	public void fatal(Object object, Throwable throwable) {
		appendLog('f', object, throwable);		
	}

	@Override
	public void info(Object object, Throwable throwable) {
		appendLog('i', object, throwable);		
	}

	@Override
	public void warn(Object object) {
		if (stackPrinting_Warn) {
			// The stack form stores text from Toolfunc.toStringX; otherwise the object itself is
			// queued and only passed to the logger when the thread writes it.
			appendLog('w', Toolfunc.toStringX(object) + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		} else {
			appendLog('w', object);
		}
	}

	@Override
	public void trace(Object object) {
		appendLog('t', object);
	}

	@Override
	public void debug(Object object) {
		appendLog('d', object);		
	}

	@Override
	public void error(Object object) {
		if (stackPrinting_Error) {
			// Plain concatenation is used here, so a null object is queued as the text null.
			appendLog('e', object + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		} else {
			appendLog('e', object);
		}		
	}

	@Override
	public void fatal(Object object) {
		if (stackPrinting_Fatal) {
			appendLog('f', Toolfunc.toStringX(object) + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		} else {
			appendLog('f', object);
		}		
	}
	
	@Override
	public void info(Object object) {
		if (stackPrinting_Info) {
			appendLog('i', Toolfunc.toStringX(object) + "\r\nat:\r\n" + Toolfunc.getCallStack(3, 6));
		} else {
			appendLog('i', object);
		}		
	}

}
