/*
 * Hands out increasing long serials from one process-wide counter and tracks which of them are
 * still running. Callers take a serial with getAndPushNextApiSerial and release it with
 * removeApiSerial; getTransientApiSerial draws from the same counter without tracking it.
 */
package com.dormelio.api.pub;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class ApiSerialPool {

    static final ApiSerialPool inst=new ApiSerialPool();

    public static ApiSerialPool getInst(){
        return inst;
    }

    /**
     * Static and starting at 0, so the first serial handed out is 1, and every call, tracked or
     * transient, advances it.
     */
    static final AtomicLong apiSerialPtr=new AtomicLong(0);
    final Set<Long> runningApiSerial=new HashSet<Long>();

    public long getAndPushNextApiSerial(){
        long serial=apiSerialPtr.incrementAndGet();
        synchronized (runningApiSerial){
            runningApiSerial.add(serial);
        }
        return serial;
    }

    public void removeApiSerial(long serial){
        synchronized (runningApiSerial){
            runningApiSerial.remove(serial);
        }
    }

    public int getRunningApiSerialSize(){
        synchronized (runningApiSerial){
            return runningApiSerial.size();
        }
    }

    /**
     * Returns a sorted copy, so callers can iterate it without holding the lock.
     */
    public Set<Long> getRunningApiSerial(){
        synchronized (runningApiSerial){
            return new TreeSet<Long>(runningApiSerial);
        }
    }

    public long getTransientApiSerial(){
        return apiSerialPtr.incrementAndGet();
    }

}
