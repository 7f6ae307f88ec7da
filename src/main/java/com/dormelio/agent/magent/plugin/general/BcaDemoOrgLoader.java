/*
 * Loads organisation data for OrgManager from a database through the embedded persistence client
 * API, running one HQL query per data set against the session alias bca. init opens the session
 * manager from a properties file and checks that the persistent classes are loaded. Every later
 * method gets a handle, runs its query and frees the handle. Logins and positions are rebuilt from
 * scratch, departments are built recursively by xpath, and the map step links positions with users
 * in both directions. Passwords are checked by querying for a matching login row, and close has
 * nothing to release.
 */
package com.dormelio.agent.magent.plugin.general;

import com.dormelio.agent.magent.org.DepartmentData;
import com.dormelio.agent.magent.org.I_OrgDataLoader;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.org.OrgManager;
import com.dormelio.agent.magent.org.PositionData;
import com.dormelio.agent.magent.plugin.general.po.OrgDepartment;
import com.dormelio.agent.magent.plugin.general.po.OrgLoginPositionMap;
import com.dormelio.agent.magent.plugin.general.po.OrgPositionList;
import com.dormelio.agent.magent.plugin.general.po.ScLoginUser;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PersistWorkSpace_embeded;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;
import java.util.Map;

public class BcaDemoOrgLoader implements I_OrgDataLoader {


    public static Log log = LogFactory.getLog();
    PersistClientApi psApi;
    /**
     * The session alias shared by init and every query; handles are requested under this name.
     */
    final String alias = "bca";
    private OrgManager orgManager;

    public BcaDemoOrgLoader() {
    }

    @Override
    public Ret init(OrgManager orgManager) {
        this.orgManager = orgManager;
        Nettool.initSocketFactory();
        PersistWorkSpace_embeded persistWorkSpace = Wftool.getPersistWorkSpace();
        // Opens the session for the alias from bca-hibernate.properties in the config directory,
        // and every later query uses this alias.
        persistWorkSpace.openSessionManager(alias, SGlobal.getConfigFilePath("bca-hibernate.properties"));
        psApi = Wftool.getEmbededPersistClientApi();
        // These checks run only when assertions are enabled; without them, a missing API shows up
        // later as an exception.
        assert psApi != null;
        assert psApi.isReady();
        Ret ret = new Ret();
        //初始化时用api检查po类是否已加载
        final int handle = psApi.getHandle(alias, ret);
        assert handle > 0;
        // The outcome written into ret is not inspected, and init always reports success.
        psApi.checkPoClassLoaded(handle, new String[]{
                ScLoginUser.class.getName(),
                OrgPositionList.class.getName(),
                OrgLoginPositionMap.class.getName(),
                OrgDepartment.class.getName()}, ret);
        psApi.freeHandle(handle, ret);
        return Ret.getSuccessRet();
    }

    @Override
    public Ret loadMapData(Map<String, LoginData> loginBase, Map<String, PositionData> positionBase) {
        try {
            Ret ret = new Ret();
            final int handle = psApi.getHandle(alias, ret);
            // The ordering sets the loop order below, so when one login appears in several rows,
            // the departId of the last row in this order wins.
            final String hql = String.format("from %s t order by t.orgid, t.departmentid, t.positionId, t.loginId", OrgLoginPositionMap.class.getName());
            final List<OrgLoginPositionMap> datas = psApi.hqlQuery(handle, hql, ret);
            assert ret.isRetSuccess();
            psApi.freeHandle(handle, ret);
            StringBuffer s = new StringBuffer("loaded position - login map data: ");
            int users = 0;
            StringBuffer missingPosition = new StringBuffer();
            StringBuffer missingLoginID = new StringBuffer();

            //各岗位下用户对应
            for (LoginData ud : loginBase.values()) {
                // Clearing both sides first keeps a reload from piling new links on top of links
                // from an earlier load.
                ud.authedPositions.clear();
            }
            for (PositionData pd : positionBase.values()) {
                pd.myLoginUsers.clear();
            }
            // Rows that name an unknown position or login are skipped and recorded. For example, a
            // row P9/u1 with no P9 adds " P9 " to missingPosition, and u1 is never looked up.
            for (OrgLoginPositionMap m : datas) {
                PositionData pd = positionBase.get(m.getPositionId());
                if (pd == null) {
                    missingPosition.append(" ").append(m.getPositionId()).append(" ");
                    continue;
                }
                LoginData ud = loginBase.get(m.getLoginId());
                if (ud == null) {
                    missingLoginID.append(" ").append(m.getLoginId()).append(" ");
                    continue;
                }
                // The link goes both ways: the position holds the user, and the user records the
                // position ID.
                pd.myLoginUsers.put(m.getLoginId(), ud);
                ud.authedPositions.add(m.getPositionId());
                ud.departId = m.getDepartmentid();
                s.append(" ").append(m.getPositionId()).append("/").append(m.getLoginId());
                users++;
            }


            s.append("\ntotoal valid maps:");
            s.append(users);
            if (SGlobal.debugLogEnable) log.debug(s.toString());

            //处理缺失的岗位和人员信息
            StringBuffer errInfo = new StringBuffer();
            if (missingPosition.length() != 0) {
                errInfo.append(missingPosition);
                errInfo.append("\n");
                log.warn("loadMapData missing Positions:" + missingPosition + " map loading ignored.");
            }
            if (missingLoginID.length() != 0) {
                errInfo.append(missingLoginID);
                errInfo.append("\n");
                log.warn("loadMapData missing LoginIDs:" + missingLoginID + " map loading ignored.");
            }

            // Still a success; the missing IDs travel in the info text, which reloadOrgData logs
            // at info level.
            return Ret.getSuccessRet(errInfo.toString());
        } catch (Exception ex) {
            final Ret r = Ret.getFailureRet("queryOrgLoginPositionMap  failed. %s.", ex.toString());
            log.error(r.toString());
            return r;
        }
    }

    @Override
    public Ret loadLoginData(Map<String, LoginData> loginBase) {
        Ret ret = new Ret();
        final int handle = psApi.getHandle(alias, ret);
        String hql = String.format("from %s t", ScLoginUser.class.getName());
        final List<ScLoginUser> list = psApi.hqlQuery(handle, hql, ret);
        assert ret.isRetSuccess();
        int users = 0;

        // Replaces the whole map, and when login IDs repeat, the last row wins.
        loginBase.clear();
        StringBuffer s = new StringBuffer("loaded login: ");
        for (ScLoginUser staff : list) {
            LoginData ud = new LoginData(staff.getLoginId(), staff.getLoginName());
            ud.phones = staff.getPhones();
            loginBase.put(ud.loginID, ud);
            s.append(" ").append(ud.loginID);
            users++;
        }

        s.append("\ntotoal users:");
        s.append(users);
        if (SGlobal.debugLogEnable) log.debug(s.toString());
        psApi.freeHandle(handle, ret);
        return Ret.getSuccessRet();
    }

    @Override
    public Ret loadPositionData(Map<String, PositionData> positionBase) {
        Ret ret = new Ret();
        final int handle = psApi.getHandle(alias, ret);
        String hql = String.format("from %s t", OrgPositionList.class.getName());
        final List<OrgPositionList> list = psApi.hqlQuery(handle, hql, ret);
        assert ret.isRetSuccess();
        StringBuilder s = new StringBuilder("loaded position: ");
        int users = 0;

        positionBase.clear();
        for (OrgPositionList pos : list) {
            // Every position gets parent id "/" and no parent object, so createXPath sets its
            // xpath to the position's own id.
            PositionData pd = new PositionData(pos.getPositionId(), pos.getPositionName(), "/", pos.getDepartmentid());
            positionBase.put(pd.posID, pd);
            s.append(" ").append(pd.posID);
            users++;
        }

        s.append("\ntotoal positions:");
        s.append(users);
        if (SGlobal.debugLogEnable) log.debug(s.toString());
        psApi.freeHandle(handle, ret);
        // Runs after the map is filled, so every queried row's position can be found.
        fillRoleBoField(list, positionBase);
        return Ret.getSuccessRet();
    }

    private void fillRoleBoField(List<OrgPositionList> list, Map<String, PositionData> positionBase) {
        for (OrgPositionList pos : list) {
            PositionData role = positionBase.get(pos.getPositionId());
            // Skips any position whose xpath was already set while computing a descendant's path.
            if (role != null && role.xpath.isEmpty()) {
                role.createXPath();
            }
        }
    }

    @Override
    public Ret close() {
        return Ret.getSuccessRet();
    }

    @Override
    public Ret validatePassword(LoginData loginData, String password) {
        Ret ret = new Ret();
        final int handle = psApi.getHandle(alias, ret);
        // Single quotes in both values are doubled so they stay inside the HQL string literals;
        // for example, O'Neil becomes O''Neil. The password goes through getPasswordCiphertext
        // before the comparison.
        String hql = String.format("select t.loginId from %s t where t.loginId='%s' and t.passWord='%s'", ScLoginUser.class.getName(), hqlLiteral(loginData.loginID), hqlLiteral(getPasswordCiphertext(password)));
        final List list = psApi.hqlQuery(handle, hql, ret);
        assert ret.isRetSuccess();
        psApi.freeHandle(handle, ret);
        // Succeeds only when at least one row matches both the login ID and the password; a null
        // list counts as failure.
        return list != null && !list.isEmpty() ? Ret.getSuccessRet() : Ret.getFailureRet("");
    }

    /** 转义hql字符串常量中的单引号 */
    private static String hqlLiteral(String value) {
        // A null value passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String getPasswordCiphertext(String pass) {
        // Returns the input unchanged, so validatePassword compares the value exactly as supplied.
        return pass;
    }

    @Override
    public Ret loadDepartmentTree(Map<String, DepartmentData> departments, DepartmentData rootDepartment) {
        Ret ret = new Ret();
        final int handle = psApi.getHandle(alias, ret);
        StringBuffer s = new StringBuffer("loaded OrgDepartment: ");
        // Starts the recursion at the root folder "/" with the caller's root department, and one
        // handle serves the whole tree.
        queryDepartmentOnFolder(handle, "/", departments, rootDepartment, s);
        if (SGlobal.debugLogEnable) log.debug(s.toString());
        psApi.freeHandle(handle, ret);
        return Ret.getSuccessRet();
    }

    private void queryDepartmentOnFolder(int handle, String parentXPath, Map<String, DepartmentData> departmentMap, DepartmentData parent, StringBuffer s) {
        Ret ret = new Ret();
        // Children are found by matching parentXpath to the parent's xpath and are sorted by name;
        // for example, a department with xpath /A is queried for rows whose parentXpath is /A.
        String hql = String.format("from %s t where t.parentXpath='%s' order by t.departmentName", OrgDepartment.class.getName(), parentXPath);
        final List<OrgDepartment> list = psApi.hqlQuery(handle, hql, ret);
        assert ret.isRetSuccess();

        DepartmentData dep;
        assert parent != null;
        // Clearing the parent's children first keeps a reload from duplicating them; departmentMap
        // is not cleared here, and its entries are only added or overwritten by id.
        parent.getChildren().clear();
        for (OrgDepartment unit : list) {
            dep = new DepartmentData(unit.getDepartmentid(), unit.getDepartmentName(), "", "", unit.getXpath());
            parent.getChildren().add(dep);
            dep.setParent(parent);
            departmentMap.put(dep.getDepartmentId(), dep);
            s.append(" ").append(dep.getDepartmentId());
            // Depth-first: each department's subtree loads before its next sibling, so s lists the
            // ids in pre-order.
            queryDepartmentOnFolder(handle, dep.getXpath(), departmentMap, dep, s);
        }
    }

    @Override
    public LoginData reloadUser(String loginid, Ret ret) {
        ret.setFailure("未实现");
        return null;
    }

    @Override
    public PositionData reloadRole(String roleid, Ret ret) {
        ret.setFailure("未实现");
        return null;
    }
}
