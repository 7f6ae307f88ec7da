/*
 * Tracks outstanding requests by serial number and warns periodically about old ones. Callers take
 * a serial from getNextSerial, register it with putSerial and drop it with removeSerial. Both
 * update the map of start times and the FIFO queue together under the object's lock, which keeps
 * the two in step. startMonitor schedules run, which every 30 seconds inspects only the oldest
 * queued serial and warns when it started more than 120 seconds ago.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RequestMonitor implements Runnable{

	static final Log log = LogFactory.getLog();

	/**
	 * Serials start at 1 and only increase, so a serial is never handed out twice.
	 */
	final AtomicLong pointer = new AtomicLong(); 
	final AtomicInteger putCounter = new AtomicInteger();
    final AtomicInteger removeCounter = new AtomicInteger();
	final Map<Long,Long> requests = new ConcurrentHashMap<Long,Long>();
	//Queue是FIFO
	final Queue<Long> q = new ConcurrentLinkedQueue<Long>();
	
	private final String reqName; 
	
	public RequestMonitor(String reqName) {
		super();
		this.reqName = reqName;
	}
	
	public long getNextSerial(){	
		return pointer.incrementAndGet();
	}
	
	/**
	 * A duplicate serial overwrites its start time in the map but adds a second entry to the
	 * queue.
	 */
	public void putSerial(long serial){
		synchronized(this){
			requests.put(serial, Timetool.nowTime);
			q.add(serial);
			putCounter.incrementAndGet();
		}
	}
	
	public void removeSerial(long serial){
		synchronized(this){
			requests.remove(serial);
			// The queue removal scans linearly and drops only the first matching entry.
			q.remove(serial);
			removeCounter.incrementAndGet();
		}
	}
	
	public void startMonitor(){
		Wftool.invokeLater(this);
	}

	@Override
	public void run() {
	
		StringBuffer sb = new StringBuffer();
		// The shutdown flag is checked before each 30-second sleep, so one more pass can run after
		// the flag is set.
		for(;!AbstractApp.getApp().shutdownFlag.get();){
			Toolfunc.sleep(30000);
			sb.setLength(0);
			Long firstKey = q.peek();
			if(firstKey!=null){
				Long firstTime = requests.get(firstKey);
				// For example, if nowTime is 1,000,000 ms and the oldest request started at
				// 870,000, that is older than the 880,000 cutoff and a warning is built.
				if(firstTime!=null && firstTime < Timetool.nowTime - 120*1000L){
					sb.append(new Timestamp(firstTime)).append(". over:").append(Timetool.getDiffTimeLenUnit(firstTime, Timetool.nowTime).getSimplifiedTimeLenString());
				}
			}	
			
			Stringtool.reduceLength(sb, 1);
			
			if(SGlobal.debugLogEnable) log.debug("RequestMonitor<%s> : req pointer:%d, size:%d,putCounter:%d,removeCounter:%d,failureCounter:%s. %s", reqName, pointer.get(), requests.size(), putCounter.get(), removeCounter.get(), failureCounter.get(), Timetool.getSysTimeString());
			if(sb.length() > 0){
				// Without debug logging, the counter line is logged at info level only when a
				// warning follows; with debug logging it was already written above.
				if(!SGlobal.debugLogEnable) log.info("RequestMonitor<%s> : req pointer:%d, size:%d,putCounter:%d,removeCounter:%d,failureCounter:%s. %s", reqName, pointer.get(), requests.size(), putCounter.get(), removeCounter.get(), failureCounter.get(), Timetool.getSysTimeString());
				log.warn("RequestMonitor<%s> :some overtime request, oldest is at:%s", reqName, sb);
			}

		}
	}

    /**
     * Counts failures reported through incFailureCounter; the count is only shown in the monitor's
     * log lines.
     */
    final AtomicInteger failureCounter = new AtomicInteger();

	public void incFailureCounter() {
		failureCounter.incrementAndGet();
	}

	public String getReqName() {
		return reqName;
	}
	
}
