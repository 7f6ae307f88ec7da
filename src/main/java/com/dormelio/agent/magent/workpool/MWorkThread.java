/*
 * Repeatedly credits elapsed time to every work item in one shared map, commits the items that
 * have timed out, and then drops the items whose IDs were queued for removal, pausing sleepLen
 * milliseconds between passes until the agent's shutdown flag is set. The pool supplies the map
 * and queue, and the thread reports its start and exit through the pool's running-thread counter.
 */
package com.dormelio.agent.magent.workpool;

import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MorderConst;
import com.dormelio.agent.magent.mitem.AbstractMWork;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

public class MWorkThread extends Thread implements Serializable { // class MWorkThread
	private static final long serialVersionUID = 20090527L;
    
	
	
	static Log log = LogFactory.getLog();
    /**
     * Transient, so serialization skips it; it is copied from pool.app in the constructor, so the
     * pool's app must be set before a thread is built.
     */
    public transient MAgent app;
    MWorkPool pool;
    Map<Integer, AbstractMWork> mWorkList;
    Queue removeRequest;
    /**
     * Pause between passes in milliseconds, as passed to sleep; divided by 1000, it is also the
     * number of seconds credited per pass.
     */
    int sleepLen;

    public MWorkThread(
            Map<Integer, AbstractMWork> mWorkList,
            Queue removeRequest, MWorkPool pool, int sleepLen) {
        this.mWorkList = mWorkList;
        this.removeRequest = removeRequest;
        this.pool = pool;
        this.sleepLen = sleepLen;
        this.app = pool.app;
    }

    @Override
    public void run() {
        // Counted on entry and matched by decRunningThreads only after the loop exits.
        pool.incRunningThreads();
        // Integer division truncates: sleepLen 10000 credits 10 seconds per pass, 1500 credits 1,
        // and anything under 1000 credits 0, leaving every counter unchanged.
        int loopSecondLen = sleepLen/1000;
        
        // Shutdown is checked only here, once per pass, so a stop can lag by up to one sleepLen
        // plus the pass itself.
        while (app.shutdownFlag.get() == false) {
            // Timed-out items are committed after the list's lock is released: a commit takes the
            // lock of every list (MWorkPool.removeWorkitem), so holding one here deadlocks with the
            // thread of another list doing the same.
            Map<AbstractMWork, String> timedOut = new LinkedHashMap<AbstractMWork, String>();
            synchronized (mWorkList) {
                for (AbstractMWork workitem : mWorkList.values()) {
                	workitem.totalRunLen += loopSecondLen;
                	workitem.statusRunLen += loopSecondLen;
                    // Both run-length counters grow for every item, but only items on duty
                    // accumulate work time and can time out.
                    if (workitem.isOnDutyNow()) {
                        workitem.workTimeStatus.incElapsedWorkTimelen_Seconds(loopSecondLen);
                        StringBuffer info = new StringBuffer();
                        // isTimeout fills info with its reason text, and that text becomes the
                        // commit message for the item.
                        if ( workitem.isTimeout(info)) {
                        	timedOut.put(workitem, info.toString());
                        }
                    }
                }
            }
            for (Map.Entry<AbstractMWork, String> e : timedOut.entrySet()) {
            	StringBuffer errInfo = new StringBuffer();
            	ArrayList failedVarList = new ArrayList<>();
            	// Each timed-out item is committed with state Timeout, its reason text, an empty
            	// property set and its own new failure buffers.
            	e.getKey().commitMe(MorderConst.MWorkState.Timeout, e.getValue(), new WfProperties(),
            			true, failedVarList, errInfo);
            }
            // Removals run after the commits, so an ID queued before this point, including one
            // queued during the commits above, leaves the map in the same pass; an ID that is not
            // in the map is simply discarded.
            Integer removingWorkItemID = (Integer) removeRequest.poll();
            while (removingWorkItemID != null) {
                if (mWorkList.remove(removingWorkItemID) != null) {
                	if ( SGlobal.debugLogEnable ) log.debug("workitem " + removingWorkItemID
                            + " is removed.");
                }
                removingWorkItemID = (Integer) removeRequest.poll();
            }
            try {
                sleep(sleepLen);
            } catch (InterruptedException e) {
            }
        } // while "app.shutdownFlag == false"
        log.info("MWorkThread (sleepLen:" + sleepLen + ") stopped.");
        pool.decRunningThreads();
    }
}
