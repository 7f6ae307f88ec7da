/*
 * Holds the schedule items of one instance, sorted ascending by next run time; the getter hands
 * out the live map, and items sharing a run time replace each other.
 */
package com.dormelio.agent.timer;

import com.dormelio.agent.timer.work.SchItem;

import java.util.Map;
import java.util.TreeMap;

/**
 * 实例调度信息逻辑实体
 */
public class InstSchBuf {
	private final int instID;
	
	private final TreeMap<Long, SchItem> schItemsByNextRunTime = new TreeMap<>();

	public InstSchBuf(int instID) {
		this.instID = instID;
	}

	public Map<Long, SchItem> getSchItemsByNextRunTime() {
		return schItemsByNextRunTime;
	}

	/**
	 * @return the instID
	 */
	public int getInstID() {
		return instID;
	}

}
