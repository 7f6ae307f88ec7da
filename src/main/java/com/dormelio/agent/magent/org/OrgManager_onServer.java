/*
 * Rebuilds the server-side organisation data through a loader plugin whose class name comes from
 * the config bean, then links each position to its department. reloadOrgData runs the inherited
 * clear, creates and initialises the plugin once, and then calls it in a fixed order: login users,
 * positions, department tree, position-department linking, login-position map, and finally close.
 * A failed plugin step is only logged, so the reload goes on and still returns success; only a
 * thrown exception gives a failure Ret. validateLogin, reloadUser and reloadRole all use the
 * plugin instance that reloadOrgData created.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.agent.magent.MAgentConfig;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cl.BcaClassLoader;

public class OrgManager_onServer extends OrgManager {

    /**
     * Null until the first reload creates it, and then reused by every later reload and lookup.
     */
    I_OrgDataLoader orgLoadPlugin;

    public OrgManager_onServer(boolean checkLoginPasswordEnable) {
        super(checkLoginPasswordEnable);
    }

    @Override
    public Ret reloadOrgData() {
        try {
            this.clear();
            final MAgentConfig cfg = MAgentConfig.getConfig();
            Ret ret;
            // The plugin is created by reflection only on the first call, so init runs once and
            // later reloads skip it.
            if (orgLoadPlugin == null) {
                @SuppressWarnings({"unchecked"})
                Class cls = BcaClassLoader.getInst().loadClass(cfg.getCfgBean().orgLoadPlugin);
                // The configured class needs an accessible no-argument constructor and must
                // implement I_OrgDataLoader; otherwise the exception goes to the catch block and
                // the reload fails.
                orgLoadPlugin = (I_OrgDataLoader) cls.newInstance();
                ret = orgLoadPlugin.init(this);
                // An init failure is only logged, and the load calls below still run on the same
                // plugin.
                if (!ret.isRetSuccess()) {
                    log.error(cfg.getCfgBean().orgLoadPlugin + " init error:" + ret.toString());
                } else if (ret.getInfo().length() != 0) {
                    log.info(cfg.getCfgBean().orgLoadPlugin + " init info:" + ret.getInfoString());
                }
            }
            //登陆用户数据
            ret = orgLoadPlugin.loadLoginData(loginBase);
            if (!ret.isRetSuccess()) {
                log.error(cfg.getCfgBean().orgLoadPlugin + " loadLoginData error:" + ret.toString());
            } else if (ret.getInfo().length() != 0) {
                log.info(cfg.getCfgBean().orgLoadPlugin + " loadLoginData info:" + ret.getInfoString());
            }
            //岗位数据
            ret = orgLoadPlugin.loadPositionData(positionBase);
            if (!ret.isRetSuccess()) {
                log.error(cfg.getCfgBean().orgLoadPlugin + " loadPositionData error:" + ret.toString());
            } else if (ret.getInfo().length() != 0) {
                log.info(cfg.getCfgBean().orgLoadPlugin + " loadPositionData info:" + ret.getInfoString());
            }

            //部门树
            ret = orgLoadPlugin.loadDepartmentTree(departments, rootDepartment);
            if (!ret.isRetSuccess()) {
                log.error(cfg.getCfgBean().orgLoadPlugin + " loadPositionData error:" + ret.toString());
            } else if (ret.getInfo().length() != 0) {
                log.info(cfg.getCfgBean().orgLoadPlugin + " loadPositionData info:" + ret.getInfoString());
            }


            // Joins positions to departments by id: a position with departmentId D1 is added to
            // D1's position list, while an unmatched id keeps department null and is collected for
            // a single warning.
            StringBuilder positionsMissingDep = new StringBuilder();
            for (PositionData pd : positionBase.values()) {
                DepartmentData dep = departments.get(pd.departmentId);
                pd.department = dep;
                if (dep != null) {
                    dep.getPositions().add(pd);
                } else {
                    positionsMissingDep.append(pd.departmentId).append(' ');
                }

            }
            if (positionsMissingDep.length() != 0) {
                log.warn("如下岗位缺少部门定义.建模时将无法定位:%s", positionsMissingDep.toString());
            }

            //岗位用户对应
            ret = orgLoadPlugin.loadMapData(loginBase, positionBase);
            if (!ret.isRetSuccess()) {
                log.error(cfg.getCfgBean().orgLoadPlugin + " loadMapData error:" + ret.toString());
            } else if (ret.getInfo().length() != 0) {
                log.info(cfg.getCfgBean().orgLoadPlugin + " loadMapData info:" + ret.getInfoString());
            }

            //准备关闭数据库连接
            ret = orgLoadPlugin.close();
            if (!ret.isRetSuccess()) {
                log.error(cfg.getCfgBean().orgLoadPlugin + " dispose error:" + ret.toString());
            } else if (ret.getInfo().length() != 0) {
                log.info(cfg.getCfgBean().orgLoadPlugin + " dispose info:" + ret.getInfoString());
            }
            // The failures logged above do not change this result.
            return Ret.getSuccessRet();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return Ret.getFailureRet(ex.toString());
        }
    }

    @Override
    public LoginData validateLogin(String loginID, String password, Ret ret) {
        // An unknown login ID fails before the plugin is consulted, so the password check only
        // ever sees loaded users.
        LoginData loginData = loginBase.get(loginID);
        if (loginData == null) {
            ret.setFailure("loginID " + loginID + " not exists");
            return null;
        }
        // When the check is disabled, any loaded login ID succeeds whatever password is given.
        if (checkLoginPasswordEnable) {
            final Ret r = orgLoadPlugin.validatePassword(loginData, password);
            // The plugin's status and message replace the caller's Ret.
            ret.copyFrom(r);
            if (!ret.isRetSuccess()) {
                return null;
            }
        }

        // Sets the caller's Ret to success with an empty message, which replaces any info copied
        // from the plugin result.
        ret.setSuccess("");
        return loginData;
    }

    @Override
    public LoginData reloadUser(String loginid, Ret ret) {
        // Needs reloadOrgData to have created the plugin first, because orgLoadPlugin is null
        // until then.
        return orgLoadPlugin.reloadUser(loginid, ret);
    }

    @Override
    public PositionData reloadRole(String roleid, Ret ret) {
        return orgLoadPlugin.reloadRole(roleid, ret);
    }
}
