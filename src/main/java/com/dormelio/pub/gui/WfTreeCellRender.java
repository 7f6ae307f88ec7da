/*
 * Lets the default renderer set colours and text, then replaces the text with the node's display
 * text when set and picks the icon: branch nodes get an open or closed folder by expansion state,
 * other nodes their own icon or the default leaf icon. Every value must be a WfTreeNode, or the
 * cast fails.
 */
package com.dormelio.pub.gui;

import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WfTreeCellRender extends DefaultTreeCellRenderer {
    /**
     * Loaded once and shared by all renderer instances.
     */
    static final Icon folder0_Icon = Wftool.getIcon("folder0.gif" ,Const.WfIconType.Util);
    static final Icon folder1_Icon = Wftool.getIcon("folder1.gif" ,Const.WfIconType.Util);

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                 boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        assert(value instanceof WfTreeNode);
        WfTreeNode treeNode = (WfTreeNode) value;
        if (treeNode.getDisplayText() != null) super.setText(treeNode.getDisplayText());
        Icon icon;
        if (treeNode.getTreeNodeType() == WfTreeNode.TreeNodeType.Branch) {
            if (expanded) {
                icon = folder1_Icon;
            } else {
                icon = folder0_Icon;
            }
        } else {
            icon = treeNode.getIcon();
            if (icon == null) {
                icon = super.getLeafIcon();
            }
        }
        setIcon(icon);
        return this;
    }
}
