/*
 * Process-wide registries keyed by string: one for plain objects and three for atomic int, long
 * and boolean values. The two-argument getters look up the value and create it when absent while
 * holding the map's lock, so concurrent callers share one instance. The one-argument getters only
 * look up. A null id gives null.
 */
package com.dormelio.pub.tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class Bglobal {
    private final static Map<String, Object> globalObjects = new ConcurrentHashMap<String, Object>();
    private final static Map<String, AtomicInteger> globalIntegerObjects = new ConcurrentHashMap<String, AtomicInteger>();
    private final static Map<String, AtomicLong> globalLongObjects = new ConcurrentHashMap<String, AtomicLong>();
    private final static Map<String, AtomicBoolean> globalBooleanObjects = new ConcurrentHashMap<String, AtomicBoolean>();

    /**
     * This is the live shared map; writes made through it bypass the lock that the getters hold.
     */
    public static Map<String, Object> getGlobalObjects() {
        return globalObjects;
    }
    public static Object getGlobalObject(String id) {
        synchronized (globalObjects){
            if (id==null) return null;
            return globalObjects.get(id);
        }
    }
    public static Object getGlobalObject(String id,Object initObj) {
        synchronized (globalObjects){
            if (id==null) return null;
            Object o= globalObjects.get(id);
            // A null initObj stores nothing, so an absent id then returns null.
            if (o==null && initObj!=null) {
                o=initObj;
                globalObjects.put(id, o);
            }
            return o;
        }
    }
    public static Map<String, AtomicInteger> getGlobalIntegerObjects() {
        return globalIntegerObjects;
    }
    public static AtomicInteger getGlobalIntegerObject(String id) {
        synchronized (globalIntegerObjects){
            if (id==null) return null;
            return globalIntegerObjects.get(id);
        }
    }
    public static AtomicInteger getGlobalIntegerObject(String id,int initObj) {
        synchronized (globalIntegerObjects){
            if (id==null) return null;
            AtomicInteger o= globalIntegerObjects.get(id);
            // The initial value is used only at creation. For example, get("n",5) followed by
            // get("n",9) returns the same AtomicInteger, still holding 5.
            if (o==null) {
                o=new AtomicInteger(initObj);
                globalIntegerObjects.put(id, o);
            }
            return o;
        }
    }
    public static Map<String, AtomicLong> getGlobalLongObjects() {
        return globalLongObjects;
    }
    public static AtomicLong getGlobalLongObject(String id) {
        synchronized (globalLongObjects){
            if (id==null) return null;
            return globalLongObjects.get(id);
        }
    }
    public static AtomicLong getGlobalLongObject(String id,long initObj) {
        synchronized (globalLongObjects){
            if (id==null) return null;
            AtomicLong o= globalLongObjects.get(id);
            if (o==null) {
                o=new AtomicLong(initObj);
                globalLongObjects.put(id, o);
            }
            return o;
        }
    }
    public static Map<String, AtomicBoolean> getGlobalBooleanObjects() {
        return globalBooleanObjects;
    }
    public static AtomicBoolean getGlobalBooleanObject(String id) {
        synchronized (globalBooleanObjects){
            if (id==null) return null;
            return globalBooleanObjects.get(id);
        }
    }
    public static AtomicBoolean getGlobalBooleanObject(String id,boolean initObj) {
        synchronized (globalBooleanObjects){
            if (id==null) return null;
            AtomicBoolean o= globalBooleanObjects.get(id);
            if (o==null) {
                o=new AtomicBoolean(initObj);
                globalBooleanObjects.put(id, o);
            }
            return o;
        }
    }

}
