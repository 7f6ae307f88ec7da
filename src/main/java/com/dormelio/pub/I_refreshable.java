/*
 * Declares a single refresh method for components that can reload themselves.
 */
package com.dormelio.pub;

/**
 * 可刷新的组件
 * 
 */
public interface I_refreshable {
    public void refresh();
}
