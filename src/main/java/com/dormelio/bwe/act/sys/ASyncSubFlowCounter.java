package com.dormelio.bwe.act.sys;

import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide registry of how many asynchronous sub-flow instances are alive per group key, with
 * optional limits per group. addASyncInstReg counts an instance into a group and remembers that
 * group under the instance id. onInstDestroyed uses that record to count the instance back out of
 * every group it joined. canAsyncFlowCreate compares the live count with a limit set by
 * regAsynInstLimit; groups without a limit are unbounded.
 */
public class ASyncSubFlowCounter implements Serializable{
	private static final long serialVersionUID = 20090527L;
	
	final Log log=LogFactory.getLog();
	
	final Map<String,AtomicInteger> globalLevelCounters=new ConcurrentHashMap<String,AtomicInteger>();
	final Map<String,Integer> globalLevelLimits=new ConcurrentHashMap<String,Integer>();
	
	/**
	 * Single shared instance; the constructor is private, so getInst is the only way to reach it.
	 */
	private static final ASyncSubFlowCounter inst=new ASyncSubFlowCounter();
	
	/**
	 * Maps a sub-flow instance id to the group keys it was counted into, so that destroying the
	 * instance can undo each increment.
	 */
	final Map<Integer,Set<String>> globalLevekKeys_byInst=new ConcurrentHashMap<Integer,Set<String>>();
	
	private ASyncSubFlowCounter(){
	}
	
	public static ASyncSubFlowCounter getInst(){
		return inst;
	}
	
	/**
	 * Synchronized so that two callers cannot create separate counters for the same key; null and
	 * empty keys share the <default> counter.
	 */
	public synchronized AtomicInteger getGlobalLevelCounter(String globalLevelKey){
		if(globalLevelKey==null || globalLevelKey.length()==0) globalLevelKey="<default>";
		AtomicInteger i=globalLevelCounters.get(globalLevelKey);
		if(i==null){
			i=new AtomicInteger(0);
			globalLevelCounters.put(globalLevelKey, i);
		}
		return i;
	}

	public void addASyncInstReg(String globalLevelKey,int subFlowInstId){
		// An empty key registers nothing, so that instance is never counted.
		if(globalLevelKey.length()>0){
			int i=getGlobalLevelCounter(globalLevelKey).incrementAndGet();
			Set<String> set01=globalLevekKeys_byInst.get(subFlowInstId);
			if(set01==null){
				set01=new ConcurrentSkipListSet<String>();
				globalLevekKeys_byInst.put(subFlowInstId, set01);
			}
			set01.add(globalLevelKey);
			if(LogSwitch_bwe.instLiveEnable) log.debug("addASyncInstReg<%d> : asyn inst of <%s> is %d, set is <%s>",subFlowInstId,globalLevelKey,i,set01);
		}
	}
	
	public void onInstDestroyed(int instId){
		Set<String> set=globalLevekKeys_byInst.remove(instId);
		if(set!=null){
			for(String s : set){
				AtomicInteger i=getGlobalLevelCounter(s);
				// A counter that reaches zero or below is dropped; a later getGlobalLevelCounter
				// call starts the key fresh at 0.
				if(i.decrementAndGet()<=0){
					globalLevelCounters.remove(s);
				}
				if(LogSwitch_bwe.instLiveEnable) log.debug("onInstDestroyed<%d> : asyn inst of <%s> is %d",instId,s,i.get());
			}
		}
	}

	public boolean canAsyncFlowCreate(String subflowGroup){
		Integer limit=globalLevelLimits.get(subflowGroup);
		if(limit==null) return true;
		// Example: with a limit of 3 and 3 live instances, 3<3 is false; after one instance is
		// destroyed, 2<3 allows another.
		return getGlobalLevelCounter(subflowGroup).get()<limit;
	}
	
	public void regAsynInstLimit(String subflowGroup,int limitInstCountOnGlobalLevel){
		globalLevelLimits.put(subflowGroup, limitInstCountOnGlobalLevel);
	}
	
	public void logCounters(String subflowGroup,String act){
		if(SGlobal.debugLogEnable){
			log.debug("ASyncSubFlowCounter<%s>(act<%s>):instCounter=%d,limit=%d",subflowGroup,act,getGlobalLevelCounter(subflowGroup).get(),globalLevelLimits.get(subflowGroup));
		}
	}
}
