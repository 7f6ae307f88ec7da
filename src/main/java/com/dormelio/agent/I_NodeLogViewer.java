package com.dormelio.agent;

import java.awt.Dimension;

/**
 * 展示某个 EventType 自定义查票结果的面板。 有的事件类型不需要这个。
 *
 */
public interface I_NodeLogViewer {

    /**
     * 展示一个日志对象。
     *
     * @param currentInst
     */
    public void viewLogBean(Object  currentInst);

    /**
     * Same signature as the AWT Component method, so a Component subclass satisfies it directly.
     */
    Dimension getPreferredSize();
}
