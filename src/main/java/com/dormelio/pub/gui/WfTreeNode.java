/*
 * Tree node that allows children and carries a fixed node type, an optional icon, a display text
 * that WfTreeCellRender shows instead of the default text, and a per-node map of string-keyed
 * properties. The icon is either set directly or loaded as a class resource by setIconName.
 */
package com.dormelio.pub.gui;

import com.dormelio.bstudio.FlowBuilderConfig_classic;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class WfTreeNode extends DefaultMutableTreeNode {

  public static Log log = LogFactory.getLog();

  public static enum TreeNodeType {Branch, Leaf, General};
  private final WfTreeNode.TreeNodeType treeNodeType;

  protected Icon icon = null;
  protected String iconName;
  private Map<String, Object> clientProperties = new HashMap<String, Object>();
  private String displayText =  null;

  /**
   * iconName must not be null, because setIconName calls replace on it.
   */
  public WfTreeNode(WfTreeNode.TreeNodeType treeNodeType, Object userObject, String iconName) {
    super(userObject, true);
    this.treeNodeType = treeNodeType;
    assert (treeNodeType != null);
    setIconName(iconName);
  }

  public WfTreeNode(WfTreeNode.TreeNodeType treeNodeType, Object userObject, Icon icon) {
    super(userObject, true);
    this.treeNodeType = treeNodeType;
    assert (treeNodeType != null);    
    setIcon(icon);
  }
  
  /**
   * No icon is set, so WfTreeCellRender falls back to the leaf icon for non-branch nodes.
   */
  public WfTreeNode(WfTreeNode.TreeNodeType treeNodeType, Object userObject) {
    super(userObject, true);
    this.treeNodeType = treeNodeType;
    assert(treeNodeType != null);
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public Icon getIcon() {
    return icon;
  }
  
  /**
   * Returns the text after the last dot of userObject's string, so a userObject of a.b.Flow gives
   * Flow; with no dot it returns the stored iconName, including any path prefix that setIconName
   * added, and with a null userObject it returns an empty string.
   */
  public String getIconName() {
    if (userObject == null) return "";
    String str = userObject.toString();
    int index = str.lastIndexOf(".");
    if (index != -1) {
      index++;
      return str.substring(index);
    } else {
      return iconName;
    }
  }

  public Map<String , Object> getClientProperties() {
    return clientProperties;
  }

  public void setClientProperty(String key, Object obj) {
    clientProperties.put(key, obj);
  }

  public Object getClientProperty(String key) {
    return clientProperties.get(key);
  }

  /**
   * Backslashes become slashes. An empty name is stored and leaves the icon as it is, and a name
   * without a slash is prefixed with the utilities icon path. The name is resolved with
   * Class.getResource, so a path without a leading slash is relative to this class's package; if
   * it is not found, a warning is logged and the previous icon is kept.
   */
  public void setIconName(String name) {
    this.iconName = name.replace("\\", "/");
    if (iconName.length() == 0) {
      return;
    }
    if (iconName.indexOf("/") < 0) {
      iconName = FlowBuilderConfig_classic.utilsIconPath + iconName;
    }
    URL location = WfTreeNode.class.getResource(iconName);
    if (location == null) {
      log.warn("resource <%s> not found on class<%s>. setIconName failed.", 
              iconName, WfTreeNode.class.getSimpleName());
    } else {
      icon = new ImageIcon(location);
    }
  }

  public WfTreeNode.TreeNodeType getTreeNodeType() {
    return treeNodeType;
  }

  public boolean isWfBranch() {
    return treeNodeType == WfTreeNode.TreeNodeType.Branch;
  }

  public boolean isWfLeaf() {
    return treeNodeType == WfTreeNode.TreeNodeType.Leaf;
  }

  public String getDisplayText() {
    return displayText;
  }

  public void setDisplayText(String displayText) {
    this.displayText = displayText;
  }
}
