/*
 * One user record. It holds the login ID and display name, the IDs of positions the user holds,
 * and the handles of the user's open sessions, which MSessionManager adds and removes. It also
 * holds contact fields and a department ID that OrgManager.locateUserDepart starts from. All
 * fields are public and mutable.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.pub.tools.Toolfunc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class LoginData implements Serializable {

    private static final long serialVersionUID = 20090527L;

    public long userId = 0;
    public String loginID;
    public String loginName;
    public List<String> authedPositions = new ArrayList<String>();
    public List<Integer> sessionHandles = new ArrayList<Integer>();
    public String phones = "";
    public String emailAddrs = "";
    public String departId = "";

    public LoginData(String loginID, String loginName) {
        this.loginID = loginID;
        // A null name is stored as "", so getDispString and the JSON output never carry a null
        // name.
        this.loginName = loginName == null ? "" : loginName;
    }

    public String getDispString() {
        if (Toolfunc.isObjectEquals(loginName, loginID, true))
            return this.loginName;
        else
            return String.format("%s(%s)", this.loginName, this.loginID);
    }

    /**
     * Returns a String declared as Object. The two lists are joined with commas into single
     * fields.
     */
    public Object toJsonStr() {
        JSONObject json = new JSONObject();
        json.put("loginID", this.loginID);
        json.put("loginName", this.loginName);
        json.put("phones", this.phones);
        json.put("emailAddrs", this.emailAddrs);
        json.put("authedPositions", Toolfunc.listArray(this.authedPositions, ","));
        json.put("sessionHandles", Toolfunc.listArray(this.sessionHandles, ","));
        return json.toString();
    }

}
