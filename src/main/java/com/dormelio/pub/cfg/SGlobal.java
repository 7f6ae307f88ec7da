/*
 * Holds process-wide static settings: the configuration directory, the file encoding and the
 * logging switches. Configuration objects resolve bare file names against configDir when they are
 * constructed, so parseConfigArgs must run before any of them is created for the BCA_CONFIG_DIR
 * override to apply. openAll and closeAll change only four of the eight flags.
 */
package com.dormelio.pub.cfg;

import java.io.File;

/**
 * 系统全局变量
 *
 */
public class SGlobal {
  /**
   * Relative by default, so bare file names resolve against the process working directory.
   */
  public static String configDir = "config";
  /** 文件编码*/
  public static String fileEncoding=System.getProperty("file.encoding");
  
  public static boolean debugLogEnable=false;
  public static boolean traceLogEnable=false;
  public static boolean stackLogEnable=false;
  public static boolean sqlLogEnable=false;
  public static boolean blogEnable=false;
  public static boolean daemonEnable=false;
  public static boolean lockLogEnable=false;
  public static boolean threadInfoLogEnable=false;
  

    static public String getConfigFilePath(String fn) {
        // Joins the directory and file name with the platform separator, for example
        // config/bca-status-config.xml on a system whose separator is '/'.
        return configDir + File.separatorChar + fn;
    }

    /**
     * Switches on debug, trace, SQL and daemon logging only; stack, blog, lock and thread-info
     * flags keep their values.
     */
    public static void openAll() {
        debugLogEnable = true;
        traceLogEnable = true;
        sqlLogEnable = true;
        daemonEnable = true;
    }

    public static void closeAll() {
        debugLogEnable = false;
        traceLogEnable = false;
        sqlLogEnable = false;
        daemonEnable = false;
    }

    /**
     * 运行参数预处理：按环境变量 BCA_CONFIG_DIR 重定向配置目录，并确定文件编码
     */
    static public void parseConfigArgs(String[] args) {
        // Only a non-empty BCA_CONFIG_DIR replaces configDir; an unset or empty variable keeps the
        // current directory.
        String s = System.getenv("BCA_CONFIG_DIR");
        if (s != null && !s.isEmpty()) {
            configDir = s;
            System.out.println("config 目录重定向到:" + configDir);
        }
        fileEncoding = System.getProperty("file.encoding");
        // Falls back to "UTF-8" when the JVM reports no file.encoding.
        if (fileEncoding == null || fileEncoding.isEmpty()) {
            fileEncoding = "UTF-8";
        }

    }

}
