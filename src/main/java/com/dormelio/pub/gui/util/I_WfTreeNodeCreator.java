package com.dormelio.pub.gui.util;

import com.dormelio.pub.gui.WfTreeNode;

/**
 * <li> {@link com.dormelio.pub.gui.WfTreeNode WfTreeNode} is only a wrapper of a {@link I_HasKey}
 * in order to get more features that a tree-node can have.
 */
public interface I_WfTreeNodeCreator {
    /**
     * Called with a keyed data object to obtain the tree node that wraps it.
     */
    WfTreeNode createWfTreeNode(I_HasKey data);
}
