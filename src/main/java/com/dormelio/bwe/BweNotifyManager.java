/*
 * Keeps a registry of remote notification agents keyed by host and app, and sends them
 * notifications through I_Notifyable.onNotify. Registration calls add and remove agents. Each
 * notify method looks up the agent for a host/app pair and returns false when none is registered.
 * It then passes a numeric code with the NInfo and turns any exception into a logged error and
 * false. The registry is a concurrent map, so registration and notification may run on different
 * threads.
 */
package com.dormelio.bwe;

import com.dormelio.api.remote.I_Notifyable;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class	BweNotifyManager 
	implements	Runnable 
{
	static final Log	log = LogFactory.getLog();
	
	final EngineManager em;
	
	/**
	 * Starts a thread on this object during construction; because run() has an empty body, that
	 * thread returns as soon as it starts.
	 */
	public BweNotifyManager(EngineManager em) {
		this.em = em;
		
		// 启动看门狗线程（run() 目前为空实现）
		notifyWatchdogThread = new Thread(this);
		notifyWatchdogThread.start();
	}
	

	/**
	 * Maps each host-app key to one agent; a later registration with the same key replaces the
	 * earlier agent.
	 */
	public final Map<String, I_Notifyable> notifyRequests = new ConcurrentHashMap<>();
	
	String getNotifyRequestKey(String host, String app) {
		return host + '-' + app;
	}
	
	/**
	 * 是否存在: host-app
	 * @param host
	 * @param app
	 * @return
	 */
	public I_Notifyable getNotifyRequest(String host, String app) {
		String key = getNotifyRequestKey(host, app);
		return notifyRequests.get(key);
	}
	
	/**
	 * 注册主动询问代理。
	 * @param n 代理
	 */
	public void addNotifyRequest(I_Notifyable n)
	 throws RemoteException {
		// The key comes from the agent's own host and app; a RemoteException is not caught here
		// and goes to the caller.
		String key = getNotifyRequestKey(n.getHost(), n.getApp());
		notifyRequests.put(key, n);
		
		log.info("addNotifyRequest: <%s>", key);
	}
	
	/**
	 * 取消注册代理
	 * @param n 代理
	 */
	public void removeNotifyRequest(I_Notifyable n)
	 throws RemoteException {
		String key = getNotifyRequestKey(n.getHost(), n.getApp());
		// Removes whatever agent is stored under the key, even one registered later by a different
		// object than n.
		notifyRequests.remove(key);
		
		log.info("removeNotifyRequest: <%s>", key);
	}
	
	public boolean notifyTaskArriving_toRemoteAgent(String host, String app, NInfo ninfo) {
		  try
		  {
			  I_Notifyable n = this.getNotifyRequest(host, app);
			  if(n == null) {
				  log.warn("代理<%s-%s>不存在。notifyTaskArriving放弃。", host, app);
				  return false;
			  }
			  // The call is timed in wall-clock milliseconds; this thread waits until onNotify
			  // returns.
			  long notifyStart = System.currentTimeMillis();
			  n.onNotify(1, ninfo);
			  long notifyEnd = System.currentTimeMillis();
			  // A slow call only logs a warning and still counts as success: a 6,200 ms call logs
			  // its start time, end time and duration, then returns true.
			  if (notifyEnd - notifyStart > 5000) {
				  //==========
				  //故障告警点：任务通知，响应超时。
				  //==========
					log.warn("notifyTaskArriving_toRemoteAgent超时告警:(%s,%s,%s) time:%s -> %s (用时%,dms)", host, app, ninfo.sum_in(), 
							Timetool.getTimeString(notifyStart), Timetool.getTimeString(notifyEnd), notifyEnd-notifyStart);
			  }
		      return true;
		  }
		  catch(Exception ex)
		  {
			  // Any exception from the lookup or from onNotify ends here, and the caller only sees
			  // false.
			  String s = String.format("notifyTaskArriving_toRemoteAgent error(%s,%s,%s) : %s", host, app, ninfo, ex.toString());
			  log.error(s, ex);
			  
			  return false;
		  }
	}
	
	/**
	 * notify instance destroy request to remote agent.
	 * @param host
	 * @param app
	 * @param ninfo
	 * @return true if success.
	 */
	public boolean notifyInstanceDestroy_toRemoteAgent(String host, String app, NInfo ninfo) {
		  try
		  {
			  // Reaches the registry through the engine manager's notify manager.
			  I_Notifyable n = em.getNotifyManager().getNotifyRequest(host, app);
			  if(n == null) {
				  log.warn("代理<%s-%s>不存在。notifyInstanceDestroy_toRemoteAgent放弃。", host, app);
				  return false;
			  }
			  
			  // Sends code 12 with the given NInfo; true means only that onNotify returned without
			  // throwing.
			  n.onNotify(12, ninfo);
			  return true;
		  }
		  catch(Exception ex)
		  {
			  String s = String.format("notifyInstanceDestroy_toRemoteAgent error(%s,%s,%s) : %s", host, app, ninfo, ex.toString());
			  log.error(s, ex);
			  
			  return false;
		  }		
	}
	
	@Override
	public void run() {
	}
	
	final Thread notifyWatchdogThread;
	
	/**
	 * notify runtime path destroy.
	 * @param host
	 * @param app
	 * @param ninfo
	 * @param origPathSerial
	 * @return
	 */
	public boolean notifyRuntimePathDestroy_toRemoteAgent(String host, String app, NInfo ninfo, long origPathSerial) {
		  try
		  {
			  I_Notifyable n = em.getNotifyManager().getNotifyRequest(host, app);
			  if(n == null) {
				  log.warn("代理<%s-%s>不存在。notifyRuntimePathDestroy_toRemoteAgent。", host, app);
				  return false;
			  }
			  
			  // Adds the original path serial, boxed as a Long, to the caller's NInfo object map
			  // before code 14 is sent, so the caller's NInfo keeps this entry afterwards.
			  ninfo.getObjMap().put("origPathSerial", origPathSerial);
			  n.onNotify(14, ninfo);
			  return true;
		  }
		  catch(Exception ex)
		  {
			  String s = String.format("notifyRuntimePathDestroy_toRemoteAgent error(%s,%s,%s) : %s", host, app, ninfo, ex.toString());
			  log.error(s, ex);
			  
			  return false;
		  }		
	}
	
	/**
	 * notify discarding a running node.
	 * @param host
	 * @param app
	 * @param ninfo
	 * @return
	 */
	public boolean notifyDiscardRunningNode_toRemoteAgent(String host, String app, NInfo ninfo) {
		  try
		  {
			  I_Notifyable n = em.getNotifyManager().getNotifyRequest(host, app);
			  if(n == null) {
				  log.warn("代理<%s-%s>不存在。notifyDiscardRunningNode_toRemoteAgent。", host, app);
				  return false;
			  }
			  
			  n.onNotify(4, ninfo);
		      return true;
		  }
		  catch(Exception ex)
		  {
			  String s = String.format("notifyDiscardRunningNode_toRemoteAgent error(%s,%s,%s) : %s", host, app, ninfo, ex.toString());
			  log.error(s, ex);
			  
			  return false;
		  }
	}
	
	/**
	 * Return a string describing the number of registered notify requests.
	 * @return
	 */
	public String getProcessKeyDesc() {
		// Reports only the registry size, e.g. three registered agents give "notifyRequests=3".
		return String.format("notifyRequests=%d", notifyRequests.size());
	}
	
	/**
	 * 判断某个代理是否准备好了。
	 * @param host
	 * @param app
	 * @return
	 */
	public boolean isAgentReady(String host, String app) {
		  try
		  {
			  I_Notifyable n = this.getNotifyRequest(host, app);
			  if(n == null) {
				  log.warn("代理<%s-%s>不存在。isAgentReady放弃。", host, app);
				  return false;
			  }

		      // Readiness is whatever the agent's test() returns; a missing agent or any exception
		      // counts as not ready.
		      return n.test();
		  }
		  catch(Exception ex)
		  {
			  String s = String.format("isAgentReady error(%s,%s) : %s", host, app, ex.toString());
			  log.error(s, ex);
			  
			  return false;
		  }
	}
}
