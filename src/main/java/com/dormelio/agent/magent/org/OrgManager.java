/*
 * The base for organisation data. It holds the login, position and department maps plus a fixed
 * root department, and answers lookups over them. Subclasses fill the maps in reloadOrgData and
 * supply login validation and single-record reloads. orgShrinkLevel caps department depth:
 * locateUserDepart climbs parent links until the level is within the cap. getUserDepartId and
 * getMappedUsers build on that result, so user-to-department matching follows the shrunk tree.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.api.pub.I_LoginValidater;
import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class OrgManager implements Serializable, I_LoginValidater {

    private static final long serialVersionUID = 20090527L;

    public static Log log = LogFactory.getLog();

    protected final Map<String, LoginData> loginBase = new TreeMap<String, LoginData>();
    protected final Map<String, PositionData> positionBase = new TreeMap<String, PositionData>();
    protected final Map<String, DepartmentData> departments = new HashMap<String, DepartmentData>();
    /**
     * The root department, with ID "root" and path "/", is not stored in departments and survives
     * clear.
     */
    protected final DepartmentData rootDepartment = new DepartmentData("root", "root", "", "", "/");

    /**
     * Only stored here; nothing in this class reads it.
     */
    boolean checkLoginPasswordEnable;

    /**
     * 組織樹在為了讓樹不要展太開,來收縮某些節點.
     * <li> orgShrinkLevel == 0 , 沒有收縮.
     * <li> orgShrinkLevel &gt; 0 , DepartmentData.level大於orgShrinkLevel的部門往上收縮到level不大於orgShrinkLevel的上層部門.
     */
    protected int orgShrinkLevel = 0;

    public OrgManager(boolean checkLoginPasswordEnable) {
        this.checkLoginPasswordEnable = checkLoginPasswordEnable;
    }

    /**
     * Does not reset the root's children or orgShrinkLevel; OrgManager_onClient clears the root's
     * children itself.
     */
    public void clear() {
        loginBase.clear();
        positionBase.clear();
        departments.clear();
    }

    abstract public Ret reloadOrgData();

    /**
     * get the authed positions for specific loginID.
     * 
     * @param loginID
     * @return null if this loginID does not exist, empty list if loginID is null.
     */
    public List<String> getAuthPositions(String loginID) {
        if (loginID == null)
            return new ArrayList<String>();
        LoginData loginData = loginBase.get(loginID);
        if (loginData == null)
            return null;

        // The user's live list is returned, so edits by the caller change the stored record.
        return loginData.authedPositions;
    }

    @Override
    abstract public LoginData validateLogin(String loginID, String password, Ret ret);

    public LoginData getLoginData(String loginID) {
        if (loginID == null)
            return null;
        return loginBase.get(loginID);
    }

    public PositionData getPositionData(String posID) {
        if (posID == null)
            return null;
        return positionBase.get(posID);
    }

    public Map<String, LoginData> getLoginBase() {
        return loginBase;
    }

    public Map<String, PositionData> getPositionBase() {
        return positionBase;
    }

    public Map<String, DepartmentData> getDepartments() {
        return departments;
    }

    public DepartmentData getRootDepartment() {
        return rootDepartment;
    }

    public DepartmentData getDepartment(String departId) {
        return departments.get(departId);
    }

    /**
     * 找到使用者所屬的部門.為了考慮orgShrinkLevel屬性,這個函式不能簡單直接傳回LoginData中的 departId 屬性值。
     */
    public DepartmentData locateUserDepart(String loginid) {
        LoginData ld = this.getLoginData(loginid);
        if (ld == null)
            return null;
        DepartmentData departData = this.getDepartment(ld.departId);
        // With a level of 0 there is no shrinking, and the user's own department is returned, or
        // null if its ID is unknown.
        if (orgShrinkLevel == 0)
            return departData;
        // Example: with a department at level 4 and orgShrinkLevel 2, the loop climbs to the
        // level-3 parent and then to the level-2 ancestor and stops there. If the parent chain
        // runs out first, the result is null.
        while ((departData != null) && departData.getLevel() > this.orgShrinkLevel) {
            departData = departData.getParent();
        }
        return departData;
    }

    /**
     * 找到使用者所屬的部門.為了考慮orgShrinkLevel屬性,回傳只考慮DepartId.
     */
    public String getUserDepartId(String loginid) {
        DepartmentData dep = locateUserDepart(loginid);
        // Gives "" when the user is unknown or no department was found.
        return dep == null ? "" : dep.getDepartmentId();
    }

    public int getOrgShrinkLevel() {
        return orgShrinkLevel;
    }

    public void setOrgShrinkLevel(int orgShrinkLevel) {
        this.orgShrinkLevel = orgShrinkLevel;
    }

    /**
     * Returns null for an unknown position. A null or empty depList means no filtering. Otherwise
     * only users whose shrunk department ID appears in depList are kept. The TreeMap orders the
     * result by login ID, with one entry per ID.
     */
    public List<LoginData> getMappedUsers(String posID, List<String> depList) {
        PositionData pd = positionBase.get(posID);
        if (pd == null)
            return null;
        Map<String, LoginData> usrlist = new TreeMap<>();
        for (LoginData ud : pd.myLoginUsers.values()) {
            if (depList != null && !depList.isEmpty()) {
                if (!depList.contains(getUserDepartId(ud.loginID)))
                    continue;
            }
            usrlist.put(ud.loginID, ud);
        }
        return new ArrayList<>(usrlist.values());
    }

    /**
     * The key orgShrinkLevel matches the one OrgManager_onClient reads back from its API.
     */
    public Map<String, Object> getOrgProperties() {
        Map<String, Object> p = new TreeMap<>();
        p.put("orgShrinkLevel", this.orgShrinkLevel);
        return p;
    }

    abstract public LoginData reloadUser(String loginID, Ret ret);
    
    abstract public PositionData reloadRole(String roleID, Ret ret);

}
