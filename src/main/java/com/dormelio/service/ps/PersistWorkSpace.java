/*
 * Base for workspaces that hand out session managers and track them by numbered handles.
 * createSessionManagerHandle draws a fresh number from a counter, wraps the manager in a
 * PersistWorkUnit and stores it in a pool. Callers later look the unit up by handle and free it,
 * which removes it from the pool. Subclasses decide how managers are loaded and opened, while
 * reloadFactory builds one from a properties file.
 */
package com.dormelio.service.ps;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Htool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PersistWorkSpace {

	public static Log log = LogFactory.getLog();

	public abstract boolean load();

	public abstract void unload();

	/**
	 * 
	 * @param alias
	 * @return
	 */
	public abstract WfSessionManager getSessionManager(String alias);

	/**
	 * 获取测试SQL
	 * @param alias
	 * @return
	 */
	public abstract String getTestSql(String alias);

	// handle
	final AtomicInteger handPointer = new AtomicInteger(0);
	/**
	 * Maps each handle to its work unit; an entry stays until freeSessionManagerHandle removes it.
	 */
	final Map<Integer, PersistWorkUnit> smHandlePool = new HashMap<Integer, PersistWorkUnit>();

	/**
	 * 获取集合新句柄
	 * 
	 * @return
	 */
	public int getNewHandle() {

		// The counter starts at 0, so the first handle is 1. The loop skips numbers still in the
		// pool: with the counter at 5 and handle 6 still held, the result is 7. This matters once
		// the counter wraps past Integer.MAX_VALUE into values already in use.
		int newHandle = handPointer.incrementAndGet();
		while (smHandlePool.containsKey(newHandle)) {
			newHandle = handPointer.incrementAndGet();
		}
		return newHandle;
	}

	/**
	 * 创建集合
	 * 
	 * @return 新句柄
	 */
	public int createSessionManagerHandle(WfSessionManager sm) {
		int handle = getNewHandle();
		final PersistWorkUnit u = new PersistWorkUnit(handle, sm);
		smHandlePool.put(u.getHandle(), u);
		return u.getHandle();
	}

	/**
	 * 释放一个集合句柄
	 * 
	 * @param handle
	 * @return
	 */
	public PersistWorkUnit freeSessionManagerHandle(int handle) {
		// Returns the removed unit, or null when the handle is unknown or already freed.
		return smHandlePool.remove(handle);
	}

	PersistWorkUnit getPersistWorkUnit(int handle) {
		return smHandlePool.get(handle);
	}

	final StringBuffer errInfo = new StringBuffer();

    /**
     * 冲载一个会话管理器
     * @param alias
     * @param configFile
     * @param ret
     * @return
     */
	public WfSessionManager reloadFactory(String alias, String configFile, Ret ret) {
        // When loading yields null, the method returns null with the failure message in ret.
        Properties p = Filetool.loadPropertiesFromFile(configFile);
        if (p == null) {
            ret.setFailure("config file <" + configFile + "> error.");
            return null;
        }
        // Keys pass through translateHibernateKeys before the session factory is opened with them.
        Htool.translateHibernateKeys(p);
        WfSessionManager sm = WfSessionManager.getWfSessionManager(alias);
        // errInfo is a field shared by every call on this workspace. It is cleared here so that
        // only this open's messages reach ret, whether the open fails or succeeds.
        errInfo.setLength(0);
        if (!sm.openSessionFactory(p, errInfo)) {
            ret.setFailure(errInfo.toString());
            return null;
        }
        ret.setSuccess(errInfo.toString());
        return sm;
    }

}
