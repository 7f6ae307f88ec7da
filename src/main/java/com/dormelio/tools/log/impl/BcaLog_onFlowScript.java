/*
 * Forwards every call to one shared Log through a single private instance handed out by getInst.
 * Trace and debug each pass two gates: the flow-script switch and the matching global flag in
 * SGlobal, both of which WfUnicastRemoteObject.setLoggerMask sets. Info needs only the flow-script
 * switch. Shutdown and the lib-log setting go straight to the shared log, while initLog and
 * setStackLogLevel do nothing.
 */
package com.dormelio.tools.log.impl;

import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/** 流控脚本使用的日志（单例）, 输出到共享的static Log.
 * trace/debug/info 受 LogSwitch_bwe.flowScriptEnable（Bwe运行属性 RuntimeLog.FlowScript）控制;
 * warn/error/fatal 总是输出.
 */
public class BcaLog_onFlowScript implements Log{

    /**
     * Every call is forwarded to this one shared log.
     */
    public static final Log log = LogFactory.getLog();
    /**
     * Built eagerly when the class loads, so getInst never returns null and needs no locking.
     */
    private static final BcaLog_onFlowScript inst = new BcaLog_onFlowScript();

    private BcaLog_onFlowScript() {
    }

    public static Log getInst() {
        return inst;
    }

    @Override
    public void initLog(String appName, String configFile) {
        //直接给log初始化.
    }
    @Override
    public void setStackLogLevel(String levels) {
        //实例级别不管这个.
    }
    @Override
    public void shutdownLog() {
        // Shuts down the shared log itself, not just this wrapper.
        log.shutdownLog();
    }
    @Override
    public void trace(String format, Object... args) {
        // The switches are read on every call, so a remote change takes effect from the next
        // message on, without a restart.
        if(LogSwitch_bwe.flowScriptEnable && SGlobal.traceLogEnable)
            log.trace(format, args);
    }
    @Override
    public void debug(String format, Object... args) {
        if(LogSwitch_bwe.flowScriptEnable && SGlobal.debugLogEnable)
            log.debug(format, args);
    }
    @Override
    public void info(String format, Object... args) {
        // There is no SGlobal gate for info, matching setLoggerMask, which has no info flag to
        // set.
        if(LogSwitch_bwe.flowScriptEnable)
            log.info(format, args);
    }
    @Override
    public void warn(String format, Object... args) {
        log.warn(format, args);
    }
    @Override
    public void error(String format, Object... args) {
        log.error(format, args);
    }
    @Override
    public void fatal(String format, Object... args) {
        log.fatal(format, args);
    }
    @Override
    public boolean isLibLogsEnabled() {
        return log.isLibLogsEnabled();
    }
    @Override
    public void setLibLogsEnable(boolean libLogsEnable) {
        // Changes the shared log's setting, not a copy kept by this wrapper.
        log.setLibLogsEnable(libLogsEnable);
    }
    @Override
    public boolean isDebugEnabled() {
        // Checks the flow-script switch and the shared log's level only; SGlobal.debugLogEnable is
        // consulted by debug itself, not here.
        return LogSwitch_bwe.flowScriptEnable && log.isDebugEnabled();
    }
    @Override
    public boolean isErrorEnabled() {
        // Warn, error and fatal queries go straight to the shared log, matching their methods,
        // which never check a switch.
        return log.isErrorEnabled();
    }
    @Override
    public boolean isFatalEnabled() {
        return log.isFatalEnabled();
    }
    @Override
    public boolean isInfoEnabled() {
        return LogSwitch_bwe.flowScriptEnable && log.isInfoEnabled();
    }
    @Override
    public boolean isTraceEnabled() {
        return LogSwitch_bwe.flowScriptEnable && log.isTraceEnabled();
    }
    @Override
    public boolean isWarnEnabled() {
        return log.isWarnEnabled();
    }
    /**
     * The Object overloads repeat the same gates as the format overloads, level by level.
     */
    @Override
    public void trace(Object s) {
        if(LogSwitch_bwe.flowScriptEnable && SGlobal.traceLogEnable)
            log.trace(s);
    }
    @Override
    public void trace(Object s, Throwable e) {
        // Each Throwable overload uses the same gate as its plain twin, so a stack trace is
        // dropped along with its message.
        if(LogSwitch_bwe.flowScriptEnable && SGlobal.traceLogEnable)
            log.trace(s, e);
    }
    @Override
    public void debug(Object s) {
        if(LogSwitch_bwe.flowScriptEnable && SGlobal.debugLogEnable)
            log.debug(s);
    }
    @Override
    public void debug(Object s, Throwable e) {
        if(LogSwitch_bwe.flowScriptEnable && SGlobal.debugLogEnable)
            log.debug(s, e);
    }
    @Override
    public void info(Object s) {
        if(LogSwitch_bwe.flowScriptEnable)
            log.info(s);
    }
    @Override
    public void info(Object s, Throwable e) {
        if(LogSwitch_bwe.flowScriptEnable)
            log.info(s, e);
    }
    @Override
    public void warn(Object s) {
        log.warn(s);
    }
    @Override
    public void warn(Object s, Throwable e) {
        log.warn(s, e);
    }
    @Override
    public void error(Object s) {
        log.error(s);
    }
    @Override
    public void error(Object s, Throwable e) {
        log.error(s, e);
    }
    @Override
    public void fatal(Object s) {
        log.fatal(s);
    }
    @Override
    public void fatal(Object s, Throwable e) {
        log.fatal(s, e);
    }

}
