/*
 * Holds one saved state of a tree: the indexes of expanded rows and the selected paths, stored as
 * the very list and array the caller passed in.
 */
package com.dormelio.pub.gui.util;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * <li>保存一个Tree的一个srot-point的状态。比如哪些根节点被打开了，被选择了。
 *
 */
public class JTreeStateBean {
    public final List<Integer> expandedRows;
    public final TreePath[] selectionPaths;

    /**
     *
     * @param expandedRows     - 哪些节点被打开了
     * @param selectionPaths   - 哪些节点被选择了。
     */
    public JTreeStateBean(List<Integer> expandedRows, TreePath[] selectionPaths) {
        this.expandedRows = expandedRows;
        this.selectionPaths = selectionPaths;
    }
}
