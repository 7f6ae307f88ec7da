/*
 * Process-wide registry of WfProperties queues, kept two levels deep as group name to queue name
 * to queue. getQueueA finds or creates a group and queue under one lock, destroyQueue removes and
 * empties a queue under the same lock, and getQueue only looks up, without locking or creating
 * anything. Callers reach the single instance through getInst().
 */
package com.dormelio.agent.dagent.squeue;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.PxzReentrantLock;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * queue 池，用于存储  队列
 * <p>
 * 线程安全的
 */
public class SQueuePool {
    static final Log log = LogFactory.getLog();

    private static SQueuePool inst;

    /**
     * Creates the instance on first call; synchronized so two first callers cannot each build
     * their own.
     */
    public static synchronized SQueuePool getInst() {
        if (inst == null) {
            inst = new SQueuePool();
        }
        return inst;
    }

    /**
     * Both map levels are concurrent, so getQueue can read them without the lock while getQueueA
     * or destroyQueue change them under it.
     */
    private final Map<String, Map<String, Queue<WfProperties>>> gqueueGroupMap = new ConcurrentHashMap<>();  // 一级 所有 组，（每个组内 放 queue）

    private final ReentrantLock lock = new PxzReentrantLock("SQueuePool_lock");

    private SQueuePool() {
    }

    /**
     * Returns the live outer map, not a copy; changes made through it skip the lock.
     */
    public Map<String, Map<String, Queue<WfProperties>>> getBqueueMap() {
        return gqueueGroupMap;
    }

    // 若无法直接获得，则会产生一个queue
    public Queue<WfProperties> getQueueA(String queueGroup, String queueName) {
        try {
            lock.lock();

            // The get-then-put pairs run under the lock so two callers asking for the same new
            // group or queue share one instance instead of each getting its own.
            Map<String, Queue<WfProperties>> g = gqueueGroupMap.get(queueGroup);
            if (g == null) {
                g = new ConcurrentHashMap<>();
                gqueueGroupMap.put(queueGroup, g);
            }

            Queue<WfProperties> q = g.get(queueName);
            if (q == null) {
                q = new ConcurrentLinkedQueue<>();
                g.put(queueName, q);
            }
            return q;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        } finally {
            lock.unlock();
        }
        // Reached only after an exception was caught and logged, so null here means failure, not
        // absence.
        return null;
    }

    public Queue<WfProperties> getQueue(String queueGroup, String queueName) {
        try {
            Map<String, Queue<WfProperties>> g = gqueueGroupMap.get(queueGroup);
            if (g == null) {
                // An unknown group yields null and, unlike getQueueA, nothing is created.
                return null;
            }

            return g.get(queueName);

        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
        return null;
    }

    public Queue<WfProperties> destroyQueue(String queueGroup, String queueName) {
        try {
            lock.lock();

            Map<String, Queue<WfProperties>> g = gqueueGroupMap.get(queueGroup);
            if (g == null) {
                return null;
            }

            // The queue leaves its group first, so later lookups miss it; the group map is kept
            // even if it becomes empty.
            Queue<WfProperties> q = g.remove(queueName);

            if (q != null) {
                // The queue is also emptied, so anyone still holding a reference sees it empty
                // though it is no longer registered.
                q.clear();
            }

            return q;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        } finally {
            lock.unlock();
        }

        return null;
    }

}
