/*
 * Holds static on/off switches read by the bwe component. It inherits SGlobal, so SGlobal's flags
 * and helpers can also be reached through this class name.
 */
package com.dormelio.pub.cfg;

public class LogSwitch_bwe extends SGlobal{
  public static boolean bweGoEnable=true;
  public static boolean flowScriptEnable=true;//配置流控脚本
  public static boolean instLiveEnable=true;
  public static boolean bserialEnable=false;
  public static boolean traceLogEnable2=false;//trace2
  public LogSwitch_bwe() {
    super();
  }

  
}
