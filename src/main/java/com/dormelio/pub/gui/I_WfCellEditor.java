/*
 * Cell editor contract that reads and writes its value as an Object.
 */
package com.dormelio.pub.gui;

/**
 * 单元格编辑器
 */
public interface I_WfCellEditor {

    Object getValue ();

    void setValue ( Object value );

}
