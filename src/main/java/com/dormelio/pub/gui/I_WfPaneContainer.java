package com.dormelio.pub.gui;

import com.dormelio.templ.pub.AbstractGuiApp;

import java.awt.Container;

/**
 * 可被打开的窗口应该被搜容器
 */
public interface I_WfPaneContainer {
    /**
     * 打开窗口
     */
    void open (  );
    /**
     * 关闭窗口
     */
    void close ();   
    /**
     * 获取父容器
     */    
    Container getParent () ;
    /**
     * 获取应用
     */    
    AbstractGuiApp getWinApp () ;
}
