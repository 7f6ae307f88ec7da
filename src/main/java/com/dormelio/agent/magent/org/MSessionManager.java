/*
 * Tracks login sessions by mapping random integer handles to the LoginData of the user who opened
 * them. login checks the credentials through the task manager's OrgManager, picks a handle not yet
 * in use, and registers it both in activeLogins and in the user's sessionHandles. logout undoes
 * both steps, and getLoginData resolves a handle to its user. Both structures are changed while
 * holding the LoginData lock and then the activeLogins lock.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.api.pub.Ret;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MSessionManager implements Serializable {

    private static final long serialVersionUID = 20090527L;

    Map<Integer, LoginData> activeLogins = new LinkedHashMap<Integer, LoginData>();
    MTaskManager taskManager;
    MAgent app;

    private final SecureRandom sessionHandleRandom = new SecureRandom();

    public MSessionManager(MTaskManager taskManager) {
        this.taskManager = taskManager;
        this.app = (MAgent) taskManager.app;
    }

    protected int getNewSessionHandle() {
        // login calls this while holding the activeLogins lock, so the in-use check here and the
        // following put act as one step.
        synchronized (sessionHandleRandom) {
            int handle;
            do {
                // nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, and adding 1 makes every
                // handle positive, so it can never equal login's -1 failure value. The loop draws
                // again if the handle is already active.
                handle = sessionHandleRandom.nextInt(Integer.MAX_VALUE) + 1;
            } while (activeLogins.containsKey(handle));
            return handle;
        }
    }

    public int login(String loginID, String password, Ret ret) {
        LoginData loginData = taskManager.orgManager.validateLogin(loginID, password, ret);
        if (loginData == null) {
            // -1 marks failed validation; ret carries whatever validateLogin reported.
            return -1;
        }
        int handle;
        // login and logout both lock the LoginData first and activeLogins second.
        synchronized (loginData) {
            synchronized (activeLogins) {
                handle = getNewSessionHandle();
                activeLogins.put(handle, loginData);
            }
            loginData.sessionHandles.add(handle);
            ret.setInfo("user " + loginID + " login ok, handle:" + handle);
        }
        return handle;
    }

    public boolean logout(int handle, StringBuffer info) {
        Integer key = new Integer(handle);
        // The lookup happens before any lock is taken.
        LoginData loginData = activeLogins.get(key);
        if (loginData == null) {
            info.append("sessionHandle " + handle + " does not exist.");
            return false;
        }
        synchronized (loginData) {
            // Passing the Integer object removes that value from the list; a plain int would
            // remove by index.
            loginData.sessionHandles.remove(key);
            synchronized (activeLogins) {
                activeLogins.remove(key);
            }
            info.append("sessionHandle " + handle + " logout.");
        }
        return true;
    }

    public LoginData getLoginData(int sessionHandle, StringBuffer info) {
        Integer key = new Integer(sessionHandle);
        LoginData loginData = activeLogins.get(key);
        if (loginData == null && info != null) {
            info.append("sessionHandle " + sessionHandle + " does not exist.");
        }
        return loginData;
    }

    public List<Integer> getSessionHandles(String loginID, String password, Ret ret) {
        LoginData loginData = taskManager.orgManager.validateLogin(loginID, password, ret);
        if (loginData == null) {
            ret.setInfo("loginID " + loginID + " login failure.");
            return null;
        }
        // Returns the user's live handle list after a fresh credential check, or null if the check
        // fails.
        return loginData.sessionHandles;
    }

}
