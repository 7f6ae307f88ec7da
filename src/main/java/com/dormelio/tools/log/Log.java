/*
 * Extends the commons-logging Log with message-plus-arguments overloads, which Delay calls with %s
 * and %,d patterns, along with setup by app name and config folders and a shutdown that releases
 * handles.
 */
package com.dormelio.tools.log;

public interface Log extends org.apache.commons.logging.Log {

    public void initLog(String appName, String folders);

    public void setStackLogLevel(String level);

    public void trace(String message, Object... args);

    public void debug(String message, Object... args);

    public void info(String message, Object... args);

    public void warn(String message, Object... args);

    public void error(String message, Object... args);

    public void fatal(String message, Object... args);

    public boolean isLibLogsEnabled();

    public void setLibLogsEnable(boolean b);

    /** 释放所占用的句柄和资源 */
    public void shutdownLog();
}
