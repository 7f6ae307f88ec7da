package com.dormelio.pub.gui.util;

/**
 * Implementations supply a key, and I_WfTreeNodeCreator wraps them into tree nodes.
 */
public interface I_HasKey<T> {
    /**
     * always means this 'key' is unique in some global name space. 
     */
    public T getKey();
}
