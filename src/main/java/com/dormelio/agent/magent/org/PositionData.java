/*
 * Holds one access-control position: its id, its display name, the id of its owning department and
 * the users assigned to it, along with links that loaders fill in. Loaders build instances from
 * stored rows, the manager then sets department, and the map step fills myLoginUsers. parent and
 * children form an optional position hierarchy, and createXPath walks that hierarchy to build a
 * slash-separated path.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.pub.tools.Toolfunc;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * ACL岗位对象
 */
public class PositionData implements Serializable{
    private static final long serialVersionUID = 20090527L;

    /** 岗位ID */
    public final String posID;                                                          //岗位ID
    /** 岗位名称(未存贮则为空) */
    public final String posName;                                                        //岗位名称
    /**  ”/“表示根节点下级 */
    public final String parentId;                                                       //岗位对应的上级岗位id。
    /**
     * An empty string means the path is not yet computed, and createXPath relies on that.
     */
    public String xpath="";                                                             //岗位对应的xpath

    /** 上级岗位对象,没有则为null */
    public PositionData parent;                                                         //岗位对应的上级岗位的对象。

    /**
     * Keyed by login ID and kept in insertion order.
     */
    public final Map<String, LoginData> myLoginUsers = new LinkedHashMap<String, LoginData>();    //岗位挂的手工人员。
    //<AuthedLoginID, AuthedLogin>
    public final String departmentId;                                                   //岗位归属的组织单位id
    public DepartmentData department;                                                   //岗位归属的组织单位，有它才有组织关系

    public PositionData(String posID, String posName, String parentId, String departmentId) {
        // A null name becomes an empty string, so posName is never null.
        if(posName ==null) posName="";
        this.posID = posID;
        this.posName = posName;
        this.parentId = parentId;
        this.departmentId = departmentId;
    }

    /** 获得cs界面上显示的信息 */
    public String getDispString(){
        // For example, posID P1 with posName P1 shows "P1", while posName Sales shows "Sales(P1)".
        if(Toolfunc.isObjectEquals(posName, posID, true)){                              //如果名称与岗位id对应的值相同，则只显示岗位id。
            return posName;
        } else {
            return String.format("%s(%s)",posName, posID);
        }
    }

    /**
     * The TreeMap keeps children sorted by posID, and a child with a posID already present
     * replaces the earlier one.
     */
    final Map<String, PositionData> children = new TreeMap<String, PositionData>();

    public void addChild(PositionData role) {
        children.put(role.posID, role);
    }

    /** 按上级岗位链生成xpath，上级未生成时先生成上级 */
    public void createXPath() {
        // A root position uses its own id, and each ancestor is computed on demand: root A gives
        // "A", its child B gives "A/B", and B's child C gives "A/B/C".
        if (parent == null) {
            xpath = posID;
            return;
        }
        if (parent.xpath.isEmpty()) {
            parent.createXPath();
        }
        xpath = parent.xpath + "/" + posID;
    }

    @Override
    public String toString() {
        return "PositionData{" + posID + ", " + posName + ", " + xpath + '}';
    }
}
