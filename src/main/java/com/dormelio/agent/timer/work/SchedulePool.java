/*
 * Runs a scheduler thread that holds pending schedule items keyed by their due time in
 * milliseconds, wakes each one once the clock reaches its key, and then starts its next run. Each
 * item is indexed three ways: in a global time-ordered map, in a per-instance buffer that uses the
 * same time keys, and by its schedule serial. Waking an item queues a log update marking it
 * running, commits its remote task and, unless the schedule has expired, creates a new runtime
 * path under the next serial. start() aligns the serial pointer with the logged maximum before the
 * loop runs. Instance destruction and node cancellation remove items from the indexes and queue
 * HQL updates that cancel their trails.
 */
package com.dormelio.agent.timer.work;

import com.dormelio.agent.timer.BcaTimer;
import com.dormelio.agent.timer.InstSchBuf;
import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.BLogConst.ExecState;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.HqlBean;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.hibernate.Hibernate;

public class SchedulePool extends Thread{
	protected static Log log = LogFactory.getLog(); 
	
	final BcaTimer app;
	/**
	 * Keys are due times made unique by putSchItemToFifo. This map is also the lock guarding it
	 * and, in processCancelRunningNode, the per-instance buffer removal.
	 */
	private final TreeMap<Long, SchItem> schItemsByNextRunTime = new TreeMap<Long, SchItem>();
	private final TreeMap<Long, SchItem> schItemsByOrigSerial = new TreeMap<Long, SchItem>();
	/**
	 * Keyed by instanceId; each buffer repeats the same time keys as the global map, so one key
	 * removes an item from both.
	 */
	private final Map<Integer, InstSchBuf> instSchBuffers = new HashMap<Integer, InstSchBuf>();
	/**
	 * Idle poll interval in ms, used when the map is empty or its head is not yet due; the 100 ms
	 * interval follows each awakened item.
	 */
	private final int  LAZY_SLEEP_LEN = 1000;
	private final int  DILIGENT_SLEEP_LEN = 100;

	public SchedulePool(final BcaTimer scheduleApp) {
		super();
		
		app = scheduleApp;
		assert (scheduleApp!=null);
	}

	public BcaTimer getScheduleApp() {
		return app;
	}
		
	/**
	 * The serial pointer must be fixed before super.start(), since run() can reach
	 * getNextOrigSerial as soon as the thread starts.
	 */
	public synchronized void start() {
		fixOrigPathSerial();
		super.start();
	}

	public Map<Long, SchItem> getSchItemsByNextRunTime() {
		return schItemsByNextRunTime;
	}

	public Map<Integer, InstSchBuf> getInstSchBuffers() {
		return instSchBuffers;
	}

	/**
	 * The interrupt is swallowed, so the loop simply polls again.
	 */
	private void lazySleep() {
		try {
			sleep(LAZY_SLEEP_LEN);
		} catch (InterruptedException e) {
		}
	}
	
	private void diligentSleep() {
		try {
			sleep(DILIGENT_SLEEP_LEN);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Returns null when the key is absent. If the instance buffer is missing, the error is logged
	 * and the item is still returned, already removed from the global map.
	 */
	public SchItem retrieveSchItem(long timeKey) {
		synchronized(schItemsByNextRunTime) {
			SchItem schItem = schItemsByNextRunTime.remove(timeKey);
			if(schItem==null)
				return null;
			
			InstSchBuf instSchBuf = instSchBuffers.get(schItem.ninfo.instanceId);
			if(instSchBuf==null) {
				log.error("instSchBuffers.get(%d) error. please report the bug.", schItem.ninfo.instanceId);
				return schItem;
			}
			
			instSchBuf.getSchItemsByNextRunTime().remove(timeKey);
			return schItem;
		}
	}
	
	/**
	 * Returns the key actually used, which may be later than the item's run time. Example: a
	 * second item due at 1000 tries 1000 plus 0..99; if that collides too, it adds 0..199, then
	 * 0..299, and so on.
	 */
	public long putSchItemToFifo(SchItem schItem) {
		Timestamp nextRuntime = schItem.getNextRunTime();
		long time = nextRuntime.getTime();
		
		int rand = 100;
		synchronized(schItemsByNextRunTime) {
			// shift the key by a growing random offset until it is unique
			while(schItemsByNextRunTime.containsKey(time)) {
				Random r = new Random();
				time += r.nextInt(rand);
				rand += 100;
			}
			schItemsByNextRunTime.put(time, schItem);
		}
		
		// The buffer is created on the first item seen for an instance.
		InstSchBuf instSchBuf = instSchBuffers.get(schItem.ninfo.instanceId);
		if(instSchBuf==null) {
			instSchBuf = new InstSchBuf(schItem.ninfo.instanceId);
			instSchBuffers.put(instSchBuf.getInstID(), instSchBuf);
		}
		instSchBuf.getSchItemsByNextRunTime().put(time, schItem);
		
		synchronized(schItemsByOrigSerial) {
			schItemsByOrigSerial.put(schItem.getSchSerial(), schItem);
		}
		
		log.info("SchedulePool.putSchItemToFifo : Schedule info: NextRunTime=%s on WfNodeRt(%s)",
			nextRuntime, schItem.ninfo);
		return time;
	}
	
	/**
	 * A shifted key delays the run by at most the random offset added in putSchItemToFifo.
	 */
	public boolean isTaskShouldRunNow(long taskOrderedTime) {
		final long now = new Date().getTime();
		return now >= taskOrderedTime;
	}
	
	@Override
	public void run() {
		// Only the head is checked; because the TreeMap is ordered, no later key can be due
		// sooner.
		while(true) {
			final Long timeKey;
			synchronized(schItemsByNextRunTime) {
				if(schItemsByNextRunTime.isEmpty())
					timeKey = null;
				else {
					timeKey = schItemsByNextRunTime.firstKey();
					assert(timeKey!=null);
				}
			}
			
			if(timeKey==null || !isTaskShouldRunNow(timeKey)) {   //no task or wait for the task
				lazySleep();
				continue;
			}
			
			final SchItem schItem = retrieveSchItem(timeKey);
			assert(schItem!=null);
			awakeSchItem(schItem);
			diligentSleep();
		}
	}

	/**
	 * Returns silently when the instance has no buffer. Each buffered item is dropped from both
	 * indexes, and its Waiting or Running trails with the same serial are queued to become
	 * Canceled.
	 */
	public void onInstanceDestroyed(final NInfo ninfo) {
		InstSchBuf schBuf = instSchBuffers.remove(ninfo.instanceId);
		if(schBuf==null)
			return;
		
		for(Map.Entry<Long, SchItem> entry : schBuf.getSchItemsByNextRunTime().entrySet()) {
			synchronized(schItemsByNextRunTime) {
				schItemsByNextRunTime.remove(entry.getKey());
			}

			synchronized(schItemsByOrigSerial) {
				schItemsByOrigSerial.remove(entry.getValue().getSchSerial());
			}
			
			String hql = String.format("update %s t set t.state='%s', t.note='实例被杀: %s' where t.origPathSerial=%d and (t.state='%s' or t.state='%s')", 
					WflogNodeTrail.class.getName(), ExecState.Canceled, Timetool.getSysTimeString(),
					entry.getValue().getSchSerial(),
					ExecState.Waiting,
					ExecState.Running);
			HqlBean hbean = new HqlBean(hql, null);
			app.timerWorkSpace.getBlogTool().addToHqlQueue(hbean);			
			
			log.info("SchedulePool.onInstanceDestroyed(%s) : remove %s",  ninfo, entry.getValue());
		}
		
	}
	
	/**
	 * The destroy-scanner lock is held across the commit and the path creation, and is released in
	 * finally even if either step throws.
	 */
	private void awakeSchItem(SchItem schItem) {
		String hql = String.format("update %s t set t.state='%s', t.factExecTime=? where t.scheduleRuntimeId='%d'", 
				WfLogSchedule.class.getName(), ExecState.Running, schItem.getSchSerial());
		HqlParameters params = new HqlParameters();
		params.addParameter(Hibernate.TIMESTAMP, Timetool.getSysDate());
		HqlBean hbean = new HqlBean(hql, params);
		app.timerWorkSpace.getBlogTool().addToHqlQueue(hbean);			

		final WfProperties updateVarList = new WfProperties();
		final List<String> failedVarList = new ArrayList<String>();
		final StringBuffer errInfo = new StringBuffer();
		
		// These variables go to the commit as the run result: the current timestamp, "success" and
		// an empty info string.
		updateVarList.setProp("recentRunTime", Timetool.getSysTimestamp().toString());
		updateVarList.setProp("runRet", "success");
		updateVarList.setProp("runInfo", "");
		final NInfo ninfo = schItem.ninfo;
		
		// retrieveSchItem removed only the time keys, so the item stays findable by serial while
		// it runs.
		schItemsByOrigSerial.put(schItem.getSchSerial(), schItem);
		
		app.bweClientApi.lockDestroyScanner(ninfo.instanceId);
		try {
		
		Ret commitRet = app.bweClientApi.commitRemoteTask(ninfo.flowId, ninfo.instanceId, ninfo.pathID,
				ninfo.nodeId, app.localInfo.getMyIpAddr(), BcaTimer.ver.getAppName(), 
				updateVarList, null, failedVarList);
		Wftool.logActCommitInfo(commitRet, ninfo);
		
		// Only a schedule that has not expired gets a new path. Trails already logged under the
		// next serial are deleted first, so the new path starts without them.
		if(!schItem.isExpiredNow()) {
			//clearTrailByOrigSerial
			final Ret nextSerialRet = new Ret();
			final long nextSchSerial = app.bweClientApi.getNextOrigSerial(nextSerialRet);
			clearTrailByOrigSerial(nextSchSerial);
			
			//createNewRunningPath
			int pathid = app.bweClientApi.createRuntimePath(
					ninfo.instanceId,
					ninfo.nodeId,
					nextSchSerial,
					app.localInfo.getMyIpAddr(),
					BcaTimer.ver.getAppName(), 
					errInfo);
			// A positive id means the path was created; otherwise errInfo holds the reason, which
			// is logged.
			if(pathid>0) {				
				if(SGlobal.debugLogEnable)
					log.debug("createNewRunningPath again on: %d, %d, %d. new path id: %d", ninfo.flowId, ninfo.instanceId, ninfo.nodeId, pathid);
			} else {
				log.error("createNewRunningPath failed on: %d, %d, %d.\nerrInfo:%s",
					ninfo.flowId, ninfo.instanceId, ninfo.nodeId, errInfo);				
			}
			
		} else {
			log.info("Schedule <%s> is expired.", schItem.getScheduleDefineDataString());
		}

		} finally {
			app.bweClientApi.unlockDestroyScanner(ninfo.instanceId);
		}
	}

	public void onRuntimePathDestroyed(NInfo ninfo) {
		processCancelRunningNode(ninfo);
	}
	
	private SchItem getSchItemsByOrigSerial(long origSerial) {
		return schItemsByOrigSerial.get(origSerial);
	}
	
	/**
	 * Finishes the schedule's log row, recording the actual run length and a warning level against
	 * the expected bounds, then queues the remaining Waiting trails of that serial to be marked
	 * Skipped.
	 */
	private void onSchFinished(final SchItem schItem) {
		String hql = String.format("from %s t where t.scheduleRuntimeId='%d'",
				WfLogSchedule.class.getName(), schItem.getSchSerial());
		HqlBean hbean = new HqlBean(hql, null);  
		Ret ret = new Ret();
		WfLogSchedule n = (WfLogSchedule)app.timerWorkSpace.getBlogTool().hqlQuery_uniqueResult(hbean, ret);
		if(n!=null) {
			n.setState(ExecState.Finished.toString());
			n.setEndMode("Finished");
			n.setFinishTime(Timetool.getSysTimestamp());
			Timestamp st = n.getFactExecTime();
			if(st!=null) {
				// Whole seconds from factExecTime to Timetool.nowTime, truncated.
				int execLen = (int)((Timetool.nowTime - st.getTime()) / 1000);
				n.setFactExecLen(execLen);
				
				// Example with min 100: a run of 50 is below 60, giving level 2, and a run of 70
				// gives level 1. With max 200: a run of 350 is above 300, giving level 3, and a
				// run of 250 gives level 1. A max of 0 turns the upper check off.
				if(execLen<schItem.expectRunLen_min) {
					n.setExecLenWarnLevel(execLen<(schItem.expectRunLen_min * 0.6)?2:1);
					n.setExecLenWarnInfo("运行时长超短: 少" + (schItem.expectRunLen_min-execLen) + "秒");					
				} else
					if(execLen > schItem.expectRunLen_max && schItem.expectRunLen_max!=0) {
					    n.setExecLenWarnLevel(execLen>(schItem.expectRunLen_max * 1.5)?3:1);
						n.setExecLenWarnInfo("运行时长超长: 超出" + (execLen-schItem.expectRunLen_max) + "秒");
					}   
					else {
						n.setExecLenWarnLevel(0);
						n.setExecLenWarnInfo("");
					}

			}
			app.timerWorkSpace.getBlogTool().addToUpdateQueue(n);
		}
		
		//mark waiting wftrails of this origSerial as skipped when schedule finished
		hql = String.format("update %s t set t.state='%s', t.note='任务结束:%s' where t.origPathSerial=%d and t.state='%s'", 
				WflogNodeTrail.class.getName(), ExecState.Skipped, Timetool.getSysTimeString(),
				schItem.getSchSerial(),
				ExecState.Waiting);
		hbean = new HqlBean(hql, null);
		app.timerWorkSpace.getBlogTool().addToHqlQueue(hbean);			
	}
	
	/**
	 * The max query returns null on an empty table, which leaves the serial pointer untouched.
	 */
	private void fixOrigPathSerial() {
		String hql = String.format("Select max(t.origPathSerial) from %s t", WfLogSchedule.class.getName());
		HqlBean hbean = new HqlBean(hql, null);
		Ret ret = new Ret();
		Number n = (Number)app.timerWorkSpace.getBlogTool().hqlQuery_uniqueResult(hbean, ret);
		if(n!=null)
			app.bweClientApi.fixOrigSerialPtr(n.longValue());
	}
	
	/**
	 * Runs at once through the embedded persist client rather than the HQL queue, so the delete is
	 * finished before createRuntimePath is called. The handle is freed in finally.
	 */
	private void clearTrailByOrigSerial(long nextSchSerial) {
		Ret ret = new Ret();
		PersistClientApi api = app.getEmbededPsApi();
		int handle = api.getHandle("bcalog", ret);
		try {
			String hql = String.format("Delete %s t where t.origPathSerial=%d", 
					WflogNodeTrail.class.getName(),
					nextSchSerial);
			api.hqlUpdate(handle, hql, ret);
		} finally {
			api.freeHandle(handle, ret);
		}
	
	}

	/**
	 * Registers the item by serial only; it is not placed in either time index.
	 */
	public void regSchItemRunning(SchItem schItem) {
		schItemsByOrigSerial.put(schItem.getSchSerial(), schItem);
	}
	
	public void processCancelRunningNode(final NInfo ninfo) {
		InstSchBuf schBuf = instSchBuffers.get(ninfo.instanceId);
		if(schBuf==null)
			return;
		
		// The entries are copied because matching entries are removed from this same buffer inside
		// the loop.
		List<Map.Entry<Long, SchItem>> list = new ArrayList<Map.Entry<Long, SchItem>>(schBuf.getSchItemsByNextRunTime().entrySet());
		for(Map.Entry<Long, SchItem> entry : list) {
			final NInfo schNinfo = entry.getValue().getNinfo();
			// All three of instanceId, pathID and nodeId must match, so other nodes of the
			// instance keep their schedules.
			if(ninfo.instanceId==schNinfo.instanceId &&
			   ninfo.pathID==schNinfo.pathID &&
				ninfo.nodeId==schNinfo.nodeId) {
				synchronized(schItemsByNextRunTime) {
					schItemsByNextRunTime.remove(entry.getKey());
				}
	
				synchronized(schItemsByOrigSerial) {
					schItemsByOrigSerial.remove(entry.getValue().getSchSerial());
				}
				
				String hql = String.format("update %s t set t.state='%s', t.note='节点放弃: %s' where t.origPathSerial=%d and (t.state='%s' or t.state='%s')", 
						WflogNodeTrail.class.getName(), ExecState.Canceled, Timetool.getSysTimeString(),
						entry.getValue().getSchSerial(),
						ExecState.Waiting,
						ExecState.Running);
				HqlBean hbean = new HqlBean(hql, null);
				app.timerWorkSpace.getBlogTool().addToHqlQueue(hbean);			
				
				log.info("SchedulePool.processCancelRunningNode(%s) : remove %s", ninfo, entry.getValue());
				// The buffer entry goes last, under the global map's lock, using the same time
				// key.
				synchronized(schItemsByNextRunTime) {
					schBuf.getSchItemsByNextRunTime().remove(entry.getKey());
				}
			}

		}
		
	}
	

}
