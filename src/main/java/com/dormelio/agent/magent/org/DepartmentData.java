/*
 * A node in the department tree. It holds a fixed ID, name and parent ID, plus mutable links to
 * its parent and children, a path string, a depth level, and an attached object of any kind. The
 * constructor leaves parent null, children empty and level 0, so the tree is put together later
 * through setParent, addChildren and setLevel. OrgManager.locateUserDepart relies on level and
 * parent to climb from a department to an ancestor.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.pub.tools.Toolfunc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartmentData implements Serializable {

    private static final long serialVersionUID = 20090527L;

    private final String departmentId;
    private final String departmentName;
    private final String parentId;
    /**
     * Set from the constructor argument, but setParent replaces it with the parent's name, or with
     * "" for a null parent.
     */
    private String parentName = "";
    private String xpath = "";
    private final List<PositionData> positions = new ArrayList<PositionData>();
    private DepartmentData parent;
    private final List<DepartmentData> children = new ArrayList<DepartmentData>();
    private Object pojo = null;
    /**
     * Package-private and 0 until setLevel is called.
     */
    int level = 0;

    public DepartmentData(String departmentId, String departmentName, String parentId, String parentName, String xpath) {
        this.departmentId = departmentId;
        this.departmentName = departmentName;
        this.parentId = parentId;
        this.parentName = parentName;
        this.xpath = xpath == null ? "" : xpath;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getXpath() {
        return xpath;
    }

    public DepartmentData getParent() {
        return parent;
    }

    public void setParent(DepartmentData parent) {
        this.parent = parent;
        this.parentName = parent == null ? "" : parent.departmentName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    /**
     * Returns the live list; addChildren neither sets the child's parent nor checks for
     * duplicates.
     */
    public List<DepartmentData> getChildren() {
        return this.children;
    }

    public List<PositionData> getPositions() {
        return positions;
    }

    public String getDispString() {
        // Returns the name alone when Toolfunc.isObjectEquals matches it with the ID; otherwise
        // the name "Sales" with the ID "D01" gives "Sales(D01)".
        if (Toolfunc.isObjectEquals(departmentName, departmentId, true))
            return this.departmentName;
        else
            return String.format("%s(%s)", this.departmentName, this.departmentId);
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void addChildren(DepartmentData dep) {
        this.children.add(dep);
    }

    @Override
    public String toString() {
        return "DepartmentData{" + "departmentId=" + departmentId + ", departmentName=" + departmentName + ", xpath="
                + xpath + '}';
    }

    public Object getPojo() {
        return pojo;
    }

    public void setPojo(Object pojo) {
        this.pojo = pojo;
    }

    public void setXpath(String xpath) {
        if (xpath == null)
            xpath = "";
        // Collapses doubled slashes in one pass. For example, "/a//b" becomes "/a/b", while "///"
        // becomes "//". The constructor does not apply this.
        xpath = xpath.replace("//", "/");
        this.xpath = xpath;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void clearChildren() {
        this.children.clear();
    }

}
