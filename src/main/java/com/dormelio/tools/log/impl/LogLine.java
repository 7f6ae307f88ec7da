/*
 * Holds one log entry's level character, message object and throwable in final fields set once by
 * the constructor.
 */
package com.dormelio.tools.log.impl;

/**
 * 一行日志.
 */
public class LogLine
{
    public final char logLevel;

    public final Object logText;

    public final Throwable throwable;

    public LogLine(char logLevel, Object logText, Throwable throwable) {
        this.logLevel = logLevel;
        this.logText = logText;
        this.throwable = throwable;
    }
}
