package com.dormelio.agent;

import java.io.Serializable;

/**
 * 一个实现类实例代表了一个 EventType 的信息
 * <p>
 * 数据库配置中，一个表为一个独自的类型，实例为一条记录 <p>
 */

public interface I_BlogBean extends Serializable {

    /**
     * Serialization reads serialVersionUID only from the class itself, so implementors need their
     * own.
     */
    public static final long serialVersionUID = 20090527L;

    /**
     * 设备ID，日期，类型，一般为什么状态的输出。 供控制台实例观察时用。
     */
    public String summary();


}
