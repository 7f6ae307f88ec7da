/*
 * A lazily created singleton that hands out shared mutable values by key. Callers get an
 * AtomicInteger, AtomicLong or AtomicBoolean and change it in place, so everyone using the same
 * key works on the same object. A key that is missing is created on first request with 0 or false.
 * Strings are kept as plain values instead, replaced with putGlobalString and read with
 * getGlobalString.
 */
package com.dormelio.pub.tools;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 系统程序的一些全局共享变量，作为中转使用
 */
public class GlobalAppVars implements Serializable{
	private static final long serialVersionUID = 20090527L;

	private static GlobalAppVars inst;
    /**
     * Synchronizing here stops two threads that arrive together from creating two instances.
     */
    public static synchronized GlobalAppVars getInst() {
        if (inst == null)
            inst = new GlobalAppVars();
        return inst;
    }
    private GlobalAppVars() {}
    
	private final Map<String,AtomicInteger> globalIntegers = new ConcurrentHashMap<String,AtomicInteger>();
	private final Map<String,AtomicLong> globalLongs = new ConcurrentHashMap<String,AtomicLong>();
	private final Map<String,AtomicBoolean> globalBooleans = new ConcurrentHashMap<String, AtomicBoolean>();
	private final Map<String,String> globalStrings = new ConcurrentHashMap<String,String>();
	
	/**
	 * 获取对应key名称为key的共享整型
	 * @param key 共享整型标识
	 */
	public static AtomicInteger getGlobalInteger(String key){
		return getInst().getGlobalInteger_a(key);
	}
	
	/**
	 * Synchronizing the get-then-put ensures that concurrent first requests for one key all
	 * receive the same AtomicInteger rather than separate ones.
	 */
	private synchronized AtomicInteger getGlobalInteger_a(String key) {
		AtomicInteger g = globalIntegers.get(key);
		if(g == null){
			g = new AtomicInteger(0);
			globalIntegers.put(key,g);
		}
		return g;
	}
	
	
	/**
	 * 获取全局共享长整型的值
	 * @param key 共享长整型标识
	 */
	public AtomicLong getGlobalLong(String key){
		return getInst().getGlobalLong_a(key);
    }
    
    private synchronized AtomicLong getGlobalLong_a(String key) {
        AtomicLong g = globalLongs.get(key);
        if(g == null){
            g = new AtomicLong(0);
            globalLongs.put(key,g);
        }
        return g;
    }
	
	/**
	 * 获取共享布尔值
	 * @param key 共享布尔值标识
	 */
	public static AtomicBoolean getGlobalBoolean(String key){
		return getInst().getGlobalBoolean_a(key);
	}
	private synchronized AtomicBoolean getGlobalBoolean_a(String key) {
		AtomicBoolean g = globalBooleans.get(key);
        if(g == null){
        	g = new AtomicBoolean(false);
            globalBooleans.put(key,g);
        }
        return g;
	}
	
    /**
     * 获取全局字符串
     * @param key 字符串标示
     * @return 获取对应key名称为key的字符串变量，不存在时返回空串
     */
    public static String getGlobalString(String key) {
        // A missing key gives "" rather than null.
        String s = getInst().globalStrings.get(key);
        return s==null ? "" : s;
    }
    
    /**
     * 放置全局字符串
     * @param key 字符串标示
     * @param val 字符串值
     */
    public static void putGlobalString(String key, String val) {
        // ConcurrentHashMap rejects a null key or value with a NullPointerException.
        getInst().globalStrings.put(key, val);
    }
}
