/*
 * Hands out increasing serial numbers per business label, shared across the whole process; a null
 * label uses the same counter as an empty one.
 */
package com.dormelio.bwe.act.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BcaFlowSerialPool {
	private static final Map<String,AtomicLong> serialPointers=new ConcurrentHashMap<String,AtomicLong>();
	
	public static synchronized long getNextSerial(String businessLabel){
		if(businessLabel==null) businessLabel="";
		AtomicLong p=serialPointers.get(businessLabel);
		if(p==null){
			p=new AtomicLong(0);
			serialPointers.put(businessLabel,p);
		}
		return p.incrementAndGet();
	}
	
	public static synchronized long fixSerialPointer(String businessLabel,long serial){
		if(businessLabel==null) businessLabel="";
		AtomicLong p=serialPointers.get(businessLabel);
		if(p==null){
			p=new AtomicLong(0);
			serialPointers.put(businessLabel,p);
		}
		// The pointer only moves forward: at 5, fixing to 3 keeps 5, while fixing to 9 sets 9 and
		// the next getNextSerial returns 10.
		if(serial>p.get()){
			p.set(serial);
		}
		return p.get();
	}
}
