/*
 * Holds the single pool of message pipes, keyed by name. It creates pipes on request, and its
 * constructor creates the break pipe up front.
 */
package com.dormelio.bwe.msg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管道池，负责管理管道
 *
 */
public class BweMessagePipePool {

    private static BweMessagePipePool inst = null;
    public static final String PIPE_NAME_BREAK = "_bwe_pipe_break_";

    /**
     * 获得一个管道池
     *
     * @return
     */
    public synchronized static BweMessagePipePool getInst() {
        if (inst == null) {
            inst = new BweMessagePipePool();
        }
        return inst;
    }
    final Map<String, BweMessagePipe> pipes = new ConcurrentHashMap<String, BweMessagePipe>();

    private BweMessagePipePool() {
        //初始化加入系统级的管道,用于内部做管道中断的场景
        getPipe(PIPE_NAME_BREAK, true);
    }

    /**
     * 根据管道名字获得一个管道，也可以创建一个新的管道
     *
     * @param pipeName 管道的名字
     * @param autoCreate 如果没有这个管道，是否创建一个新的
     * @return
     */
    public synchronized BweMessagePipe getPipe(String pipeName, boolean autoCreate) {
        // null is mapped to the empty string because ConcurrentHashMap does not accept a null key.
        if (pipeName == null) {
            pipeName = "";
        }
        BweMessagePipe p = pipes.get(pipeName);
        // With autoCreate false, a missing pipe yields null. getBreakPipe passes true, so it never
        // returns null.
        if (p == null && autoCreate) {
            p = new BweMessagePipe(pipeName);
            pipes.put(pipeName, p);
        }
        return p;
    }
    
    public BweMessagePipe getBreakPipe(){
        return this.getPipe(PIPE_NAME_BREAK, true);
    }
}
