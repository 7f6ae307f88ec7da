/*
 * Hands out increasing integers for each string key from one in-memory static map of counters. The
 * first getNextSerial for a key returns 1, the next returns 2, and so on. Counters are never
 * removed, and they start over whenever the class is loaded again.
 */
package com.dormelio.kernel.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BcaLocalSerialPool {
    static final Map<String, AtomicInteger> serialPointers = new ConcurrentHashMap<String,AtomicInteger>();
    
    public static int getNextSerial(String key) {
        AtomicInteger ptr = getSerialPtr(key);
        // Past Integer.MAX_VALUE, incrementAndGet wraps around to negative numbers.
        return ptr.incrementAndGet();
    }
    
    /**
     * Synchronized so two threads asking for a new key at once cannot each create a counter, with
     * one of them overwriting the other and losing its increments.
     */
    private synchronized static AtomicInteger getSerialPtr(String key) {
        AtomicInteger ptr = serialPointers.get(key);
        if(ptr==null) {
            ptr = new AtomicInteger(0);
            serialPointers.put(key, ptr);
        }
        return ptr;
    } 
}
