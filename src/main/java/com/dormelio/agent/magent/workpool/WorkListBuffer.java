/*
 * Holds four work-item maps keyed by work-item ID, each paired with a queue of IDs waiting to be
 * removed from it; the suffixes 1s, 10s, 1m and 1h tell the pairs apart. Concurrent collections
 * let other threads add items or queue removals while a polling thread iterates. Every field is
 * final, so the collections are never replaced, only their contents change.
 */
package com.dormelio.agent.magent.workpool;

import com.dormelio.agent.magent.mitem.AbstractMWork;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WorkListBuffer { // class WorkListBuffer
    public final Map<Integer, AbstractMWork> mWorkList_1s = new ConcurrentHashMap<Integer, AbstractMWork>();
    public final Map<Integer, AbstractMWork> mWorkList_10s = new ConcurrentHashMap<Integer, AbstractMWork>();
    public final Map<Integer, AbstractMWork> mWorkList_1m = new ConcurrentHashMap<Integer, AbstractMWork>();
    public final Map<Integer, AbstractMWork> mWorkList_1h = new ConcurrentHashMap<Integer, AbstractMWork>();
    
    public final Queue<Integer> removeRequest_WorkList_1s = new ConcurrentLinkedQueue<Integer>();
    public final Queue<Integer> removeRequest_WorkList_10s = new ConcurrentLinkedQueue<Integer>();
    public final Queue<Integer> removeRequest_WorkList_1m = new ConcurrentLinkedQueue<Integer>();
    public final Queue<Integer> removeRequest_WorkList_1h = new ConcurrentLinkedQueue<Integer>();

}
