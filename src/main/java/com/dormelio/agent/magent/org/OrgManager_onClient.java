/*
 * A client-side OrgManager that copies organisation data from the server through MClientApi and
 * answers lookups locally. checkOrgLoad lazily creates one shared instance, with the password
 * check turned off, and loads it once. reloadOrgData empties and refills the maps, the root's
 * children and the shrink level. Login validation and single user or role reloads go to the server
 * on every call, and reloads also update the local maps.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.api.local.MClientApi;
import com.dormelio.api.pub.Ret;

import java.util.Map;

/**
 * 這個類別是處理呼叫內部資料,先行透過API介面從magent將組織資料讀上來,在這台client直接運作.
 *
 */
public class OrgManager_onClient extends OrgManager {

    private static OrgManager_onClient inst = null;

    /**
     * Synchronized, so concurrent first calls create and load only one instance. inst is set even
     * if the load fails, and this method does not load it again.
     */
    public static synchronized OrgManager_onClient checkOrgLoad() {
        if (inst == null) {
            inst = new OrgManager_onClient(false);
            inst.reloadOrgData();
        }
        return inst;
    }

    final MClientApi api = new MClientApi();

    public OrgManager_onClient(boolean checkLoginPasswordEnable) {
        super(checkLoginPasswordEnable);
    }

    @Override
    public Ret reloadOrgData() {
        super.clear();
        Ret ret = api.connectServer();
        // A failed connection returns after the maps were already cleared, which leaves them
        // empty.
        if (!ret.isRetSuccess())
            return ret;
        this.loginBase.putAll(api.getLoginBase(ret));
        // super.clear leaves the root's children alone, so they are cleared here; otherwise
        // departments would pile up under the root on each reload.
        this.rootDepartment.getChildren().clear();
        api.getPositionBase(this.positionBase, this.departments, this.rootDepartment);
        Map<String, Object> m = api.getOrgProperties(ret);
        this.orgShrinkLevel = (Integer) m.get("orgShrinkLevel");
        return ret;
    }

    @Override
    public LoginData validateLogin(String loginID, String password, Ret ret) {
        return api.validateLogin(loginID, password, ret);
    }

    @Override
    public DepartmentData getDepartment(String depID) {
        return this.departments.get(depID);
    }

    @Override
    public LoginData reloadUser(String loginid, Ret ret) {
        LoginData ld = api.reloadUser(loginid, ret);
        // A null result from the server removes the local entry, so stale records do not stay
        // behind; reloadRole does the same for roles.
        if (ld == null) {
            this.loginBase.remove(loginid);
        } else {
            this.loginBase.put(loginid, ld);
        }
        return ld;
    }

    @Override
    public PositionData reloadRole(String roleid, Ret ret) {
        PositionData role = api.reloadRole(roleid, ret);
        if (role == null) {
            this.positionBase.remove(roleid);
        } else {
            this.positionBase.put(roleid, role);
        }
        return role;
    }

}
