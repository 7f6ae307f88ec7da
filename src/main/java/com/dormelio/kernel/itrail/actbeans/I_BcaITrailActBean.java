/*
 * Read-only view shared by every trail action record: step serial, trail type, creation time, a
 * one-line description and the name of the object the action concerns.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;

/**
 * 作为一个运行时日志的小片段，这里具备一些可能的日志内容属性，其它信息应该由环境在有需要的时候进行记录；
 * 
 */
public interface I_BcaITrailActBean {

    public int getStepSerial(); // 4 bytes

    public BcaITrailType getILogType();

    public long getTrailActTime();

    public String getDesc();

    public String getFocusObjName(); // 关注对象名称
}
