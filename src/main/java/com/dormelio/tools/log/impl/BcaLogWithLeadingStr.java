/*
 * Wraps one shared static Log so each message written through an instance starts with that
 * instance's leadingStr, letting many users with different prefixes write to the same log. The
 * formatted variants build the text with java.util.Formatter before adding the prefix. The Object
 * variants join the prefix to the object's string form. The throwable variants pass the exception
 * on unchanged. Level checks, lib-log switches and shutdownLog are forwarded straight to the
 * shared log, so calling shutdownLog on any instance shuts down the log that all instances use.
 */
package com.dormelio.tools.log.impl;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Formatter;

/** 给共享的static Log的每条日志加上前缀leadingStr,以便区分不同使用者输出的日志.
 */
public class BcaLogWithLeadingStr implements Log{

    /**
     * Obtained once when the class loads and shared by every instance; all output goes through it.
     */
    public static final Log log = LogFactory.getLog();
    /**
     * Prepended as is, with no separator added: prefix "[A] " and message "x=1" give "[A] x=1". A
     * null prefix becomes the text "null" through string concatenation.
     */
    final String leadingStr;
    
    public BcaLogWithLeadingStr(String leadingStr) {
        super();
        this.leadingStr = leadingStr;
    }
    @Override
    public void initLog(String appName, String configFile) {
        //直接给log初始化,没有必要产生LeadingStr.
    }
    @Override
    public void setStackLogLevel(String levels) {
        //实例级别不管这个.
    }
    @Override
    public void trace(String format, Object... args) {
        // The flag is checked before formatting, so no Formatter is built when trace output is
        // off.
        if(SGlobal.traceLogEnable)
            log.trace(leadingStr+ (new Formatter()).format(format, args).toString());
    }
    @Override
    public void shutdownLog() {
        log.shutdownLog();
    }
    @Override
    public void debug(String format, Object... args) {
        if(SGlobal.debugLogEnable)
        {
            // A format string that doesn't match its args makes Formatter.format throw before
            // anything reaches the log.
            String s = new Formatter().format(format, args).toString();
            log.debug(leadingStr+ s);
        }
    }
    @Override
    public void info(String format, Object... args) {
        // Not gated by any SGlobal flag; filtering at info level and above is left to the shared
        // log.
        log.info(leadingStr+ (new Formatter()).format(format, args).toString());
    }
    @Override
    public void warn(String format, Object... args) {
        log.warn(leadingStr+ (new Formatter()).format(format, args).toString());
    }
    @Override
    public void error(String format, Object... args) {
        log.error(leadingStr+ (new Formatter()).format(format, args).toString());
    }
    @Override
    public void fatal(String format, Object... args) {
        log.fatal(leadingStr+ (new Formatter()).format(format, args).toString());
    }
    @Override
    public boolean isLibLogsEnabled() {
        return log.isLibLogsEnabled();
    }
    @Override
    public void setLibLogsEnable(boolean libLogsEnable) {
        log.setLibLogsEnable(libLogsEnable);
    }
    @Override
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }
    @Override
    public boolean isErrorEnabled() {
        return log.isErrorEnabled();
    }
    @Override
    public boolean isFatalEnabled() {
        return log.isFatalEnabled();
    }
    @Override
    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }
    @Override
    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }
    @Override
    public boolean isWarnEnabled() {
        return log.isWarnEnabled();
    }
    @Override
    public void trace(Object s) {
        // Goes straight to the shared log with no SGlobal check, so level filtering here is up to
        // that log.
        log.trace(leadingStr+ s);
    }
    @Override
    public void trace(Object s, Throwable e) {
        // Only the message text gets the prefix; the throwable is handed over as it is.
        log.trace(leadingStr+ s, e);
    }
    @Override
    public void debug(Object s) {
        // Uses the same SGlobal.debugLogEnable gate as the formatted debug variant.
        if(SGlobal.debugLogEnable)
            log.debug(leadingStr+ s);
    }
    @Override
    public void debug(Object s, Throwable e) {
        if(SGlobal.debugLogEnable)
            log.debug(leadingStr+ s, e);
    }
    @Override
    public void info(Object s) {
        log.info(leadingStr+ s);
    }
    @Override
    public void info(Object s, Throwable e) {
        log.info(leadingStr+ s, e);
    }
    @Override
    public void warn(Object s) {
        log.warn(leadingStr+ s);
    }
    @Override
    public void warn(Object s, Throwable e) {
        log.warn(leadingStr+ s, e);
    }
    @Override
    public void error(Object s) {
        log.error(leadingStr+ s);
    }
    @Override
    public void error(Object s, Throwable e) {
        log.error(leadingStr+ s, e);
    }
    @Override
    public void fatal(Object s) {
        log.fatal(leadingStr+ s);
    }
    @Override
    public void fatal(Object s, Throwable e) {
        log.fatal(leadingStr+ s, e);
    }
    
}
