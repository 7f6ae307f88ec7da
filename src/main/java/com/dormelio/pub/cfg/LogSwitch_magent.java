/*
 * Holds two static logging switches for the magent component.
 */
package com.dormelio.pub.cfg;

public class LogSwitch_magent {
  public static boolean logOrgDetail=false;
  public static boolean logTaskQryApi=false;
  
  public LogSwitch_magent() {
    super();
  }
}
