/*
 * Keeps the registry of subprocess descriptions in a map that indexes each bean both by process id
 * and by its ip-plus-name key, and hands out ids from an atomic counter. regProcess removes any
 * entry with the same ip-plus-name key, assigns or keeps the id, stores the bean and stamps its
 * registration time. getProcess and unregProcess look up or remove by id, and getAllProcesses
 * returns an id-ordered copy.
 */
package com.dormelio.pub;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 服务器中适用的进程管理器，维护已注册的进程描述。
 * 
 */
public class WfProcessManager {
	static final Log log = LogFactory.getLog();

	/**
	 * 进程ID记数器。
	 */
	final AtomicInteger processIdPointer = new AtomicInteger(0);

	/**
	 * 注册的进程描述池。
	 */
	I_DupKeyMap<Integer, String, WfProcessBean> managerProcesses;
	
	public Map<Integer, WfProcessBean> getAllProcesses() {
		// The TreeMap sorts the copy by id; adding to or removing from it leaves the registry
		// unchanged, but the beans themselves are shared.
		Map<Integer, WfProcessBean> p = new TreeMap<Integer, WfProcessBean>();
		for (WfProcessBean b : managerProcesses.values()) {
			p.put(b.getProcessId(), b);
		}
		return p;
	}

	public void removeProcess(WfProcessBean wmProcessBean) {
		managerProcesses.remove(wmProcessBean);
	}

	public WfProcessManager() {
		try {
			// ConcurrentHashMap.class is passed to DupKeyMap; if construction throws, the error is
			// only logged and managerProcesses stays null.
			managerProcesses = new DupKeyMap<Integer,String,WfProcessBean>(ConcurrentHashMap.class);
		} catch (Exception ex) {
			log.error(ex.toString());
		}
	}

	/**
	 * 注册进程。
	 * 
	 * @param processBean
	 * @return 返回注册成功后的ID号。
	 */
	public int regProcess(WfProcessBean processBean) {
		// Dropping by ip-plus-name first means a re-registration from the same host and name
		// replaces the old entry.
		managerProcesses.removeByK2(processBean.getK2());
		// With the counter at 4, a new bean gets 5; a bean arriving with id 9 keeps it and lifts
		// the counter to 9, so the next new id is 10.
		if(processBean.getProcessId()==0){
			processBean.setProcessId(processIdPointer.incrementAndGet());
		} else {
			// Keep the counter at or above any kept id so it is not handed out again.
			processIdPointer.accumulateAndGet(processBean.getProcessId(), Math::max);
		}
		// The id is settled by this point, so the bean goes in under its final first key.
		managerProcesses.safelyPut(processBean);
		// The stamp is taken after the bean is stored, in milliseconds since the epoch.
		long processRegTime = System.currentTimeMillis();
		processBean.setRegTime(processRegTime);
		if(SGlobal.debugLogEnable) {
			log.debug("regProcess:%s", processBean);
		}
		return processBean.getProcessId();
	}

	/**
	 * 获取注册的进程描述。
	 *
	 * @param processId
	 */
	public WfProcessBean getProcess(int processId) {
		WfProcessBean pbean;
		pbean = managerProcesses.getByK1(processId);
		return pbean;
	}

	/**
	 * 注销进程。
	 * 
	 * @param processId
	 * @return 被注销的进程描述，未找到时为null。
	 */
	public WfProcessBean unregProcess(int processId) {
		WfProcessBean bean = managerProcesses.removeByK1(processId);
		if (bean == null)
			log.warn("unregProcess failure, process not found: %d",processId);
		else 
			log.info("unregProcess:%s", bean);
		return bean;
	}
}
