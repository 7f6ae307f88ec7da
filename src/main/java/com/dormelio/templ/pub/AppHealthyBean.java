/*
 * Holds named health flags; the process counts as healthy only while no flag is false, so an empty
 * map reports healthy.
 */
package com.dormelio.templ.pub;

import com.dormelio.pub.tools.Stringtool;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程健康状态汇总
 */
public class AppHealthyBean implements Serializable{
	private static final long serialVersionUID=20090527L;

	final Map<String,Boolean> healthyMap=new ConcurrentHashMap<String,Boolean>();

	public boolean isMeHealty() {
		for(Boolean b:healthyMap.values()){
			if(!b) return false;
		}
		return true;
	} 

	public String getIllKeys(){
		StringBuilder sb=new StringBuilder();
		for(Map.Entry<String,Boolean> e:healthyMap.entrySet()){
			// Keys db=false and net=true give "db," before the buffer goes to
			// Stringtool.reduceLength with 1.
			if(!e.getValue().booleanValue()){
				sb.append(e.getKey()).append(',');
			}
		}
		Stringtool.reduceLength(sb,1);
		return sb.toString(); 
	}
}
