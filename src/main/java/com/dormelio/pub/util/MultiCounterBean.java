/*
 * Keeps named integer counters under one id; any increment, decrement or read creates a missing
 * counter at zero, so an unknown name reads as 0 and stays in the map. Creating a counter is
 * synchronized, while updates rely on the atomic counters. toString sums every counter, and
 * printInfoAtNecessary logs that summary at most once per time window.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Timetool;
import com.dormelio.tools.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 计数器，比如某个Message  执行次数，
 * 某个Message  执行失败次数，
 * 某个Message  执行异常次数。
 * 
 *
 */
public class MultiCounterBean {
	final String id;
	final Map<String, AtomicInteger> cnters = new ConcurrentHashMap<String, AtomicInteger>();
	
	public MultiCounterBean(String id){
		this.id = id;
	}
	
	public void incCntr(String cntrName){
		AtomicInteger i = getCntr_a(cntrName);
		i.incrementAndGet();
	}
	public void decCntr(String cntrName){
		AtomicInteger i = getCntr_a(cntrName);
		i.decrementAndGet();
	}
	
	public int getCntrValue(String cntrName){
		AtomicInteger i = getCntr_a(cntrName);
		return i.get();
	}
	/**
	 * Synchronized so concurrent first uses of a name share one counter instead of one overwriting
	 * the other.
	 */
	synchronized 
	private AtomicInteger getCntr_a(String cntrName){
		AtomicInteger i = cnters.get(cntrName);
		if(i==null){
			i = new AtomicInteger();
			cnters.put(cntrName, i);
		}
		return i;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
		int sum = 0;
		// Example: counters run=5 and fail=2 give a count of 2 and a total of 7.
		for(AtomicInteger i: cnters.values()){
			sum += i.get();
		}
		
		sb.append("id:").append(id)
		.append("计数器数量:").append(cnters.size())
		.append(", 计数总和:").append(sum)
		.append(", 详细:").append(cnters);
		return  sb.toString() ;
	}
	
	/**
	 * 30秒后再次可以打印一次
	 */
	long nextTimeToPrint = 0;
	synchronized
	public void printInfoAtNecessary(Log log){
		// Because nextTimeToPrint starts at 0, the first call prints whenever nowTime is positive;
		// after printing at T, calls print again only once nowTime exceeds T + 30000.
		if(Timetool.nowTime > nextTimeToPrint){
			nextTimeToPrint = Timetool.nowTime + 30*1000;
			log.info("计数器信息:"+this.toString() );
		}
	}
}
