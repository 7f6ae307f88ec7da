/*
 * Holds a single static trace switch for the dagent component.
 */
package com.dormelio.pub.cfg;

public class LogSwitch_dagent {
  public static boolean bprocTrace=false;//记录wf bean处理每一步
  public LogSwitch_dagent() {
    super();
  }
}
