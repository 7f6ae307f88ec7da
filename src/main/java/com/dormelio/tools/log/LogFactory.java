/*
 * Hands out one process-wide Log through a lazily created factory. getInstance builds the Log by
 * reflection from the class named in LOG_DEFAULT and keeps it in a static field. getLog(appName,
 * configFile) calls initLog on that same instance on every call, even when it already exists.
 */
package com.dormelio.tools.log;

import com.dormelio.tools.log.impl.BcaLogBuffer;

/**
 * 日志工厂。
 */
public class LogFactory {
    public static final String LOG_DEFAULT = BcaLogBuffer.class.getName();

    /**
     * Both fields are static, so every caller shares the same factory and Log.
     */
    private static LogFactory factory = null;
    private static Log log = null;

    private LogFactory() {}

    /**
     * 获得工厂实例
     *
     * @return
     */
    public synchronized static LogFactory getFactory() {
        if (factory != null) {
            return factory;
        }

        try {
            factory = new LogFactory();
        } catch (Exception e) {
            System.out.print("加载日志类工厂错误:");
            e.printStackTrace(System.out);
        }
        return factory;
    }

    /**
     * 从工厂实例获得日志实例
     *
     * @return
     */
    public synchronized Log getInstance() {
        if (log != null) {
            return log;
        }

        try {
            // Needs a public no-argument constructor; if creation fails log stays null, the next
            // call tries again, and getLog then returns null without calling initLog.
            log = (Log) Class.forName(LOG_DEFAULT).newInstance();
        } catch (Exception e) {
            System.out.print("加载日志类错误:");
            e.printStackTrace(System.out);
        }
        return log;
    }

    /**
     * 获得工厂及日志对象
     *
     * @return
     */
    public static Log getLog() {
        return LogFactory.getFactory().getInstance();
    }

    /**
     * 为正确初始化日志对象，调用该方法
     *
     * @param appName 应用名称
     * @param configFile 配置文件
     * @return
     */
    public static Log getLog(String appName, String configFile) {
        Log log = LogFactory.getFactory().getInstance();
        if (log != null) {//初始化实例
            log.initLog(appName, configFile);
        }
        return log;
    }
}
