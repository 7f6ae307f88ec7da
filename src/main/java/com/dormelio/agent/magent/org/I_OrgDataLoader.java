/*
 * A contract for a source of organisation data. init binds the loader to an OrgManager. The load
 * methods fill maps and a root department that the caller supplies, and report the outcome through
 * Ret. Password checks and password ciphering sit beside single-user and single-role reloads,
 * which report their status through ret.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.api.pub.Ret;

import java.util.Map;

public interface I_OrgDataLoader {

    // data load
    public abstract Ret init(OrgManager orgManager);
    
    public abstract Ret close();

    public abstract Ret loadLoginData(Map<String, LoginData> loginBase);

    public abstract Ret loadPositionData(Map<String, PositionData> positionBase);

    public abstract Ret loadDepartmentTree(Map<String, DepartmentData> departments, DepartmentData rootDepartment);

    public abstract Ret loadMapData(Map<String, LoginData> loginBase, Map<String, PositionData> positionBase);
    
    public abstract Ret validatePassword(LoginData loginData, String password);
    
    public abstract String getPasswordCiphertext(String password);

    public abstract LoginData reloadUser(String loginID, Ret ret);
    
    public abstract PositionData reloadRole(String roleID, Ret ret);
    
}
