package com.dormelio.pub.thread;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool whose execute() only parks tasks in a bounded queue (taskQueueBCA). The daemon thread
 * running this object's run() moves them into the real pool one at a time, and only while the
 * active count is below maximumPoolSize.
 */
public class BcaThreadPoolExecutor
extends ThreadPoolExecutor
implements Runnable
{
    static final Log log = LogFactory.getLog();
    final String poolName;
    private final ArrayBlockingQueue<Runnable> taskQueueBCA;
    final Thread daemon;
    ///////////////////////////////////////////////////////////////////////////
    //  公开方法
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 构造函数
     *
     * @param poolName      线程池名称
     * @param corePoolSize 活跃线程池大小。
     * @param maximumPoolSize 最大线程池大小
     * @param keepAliveTime 超过活跃线程池大小的超时时长
     * @param unit           <tt>keepAliveTime</tt>的时间单位
     * @param bcaQueueSize   最大阻塞排队任务数
     * @throws IllegalArgumentException if one of the following holds:<br>
     *         {@code corePoolSize < 0}<br>
     *         {@code keepAliveTime < 0}<br>
     *         {@code maximumPoolSize <= 0}<br>
     *         {@code maximumPoolSize < corePoolSize}<br>
     */
    public BcaThreadPoolExecutor(String poolName,int corePoolSize
        ,int maximumPoolSize, long keepAliveTime, TimeUnit unit
        ,int bcaQueueSize
        )
    {
        // SynchronousQueue holds no tasks, so super.execute either hands the task to a thread or
        // hits CallerRunsPolicy, which runs it on the submitting thread.
        super(corePoolSize,maximumPoolSize, keepAliveTime, unit
            , new SynchronousQueue()
            , new ThreadPoolExecutor.CallerRunsPolicy()
            );
            this.poolName = poolName;
            this.taskQueueBCA= new ArrayBlockingQueue<Runnable>(bcaQueueSize);
            // Started last, after poolName and taskQueueBCA are set. The daemon thread moves tasks
            // from taskQueueBCA into the pool; shutdown() hands on those still waiting.
            daemon= new Thread(this);
            daemon.setDaemon(true);
            daemon.start();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  实现(ThreadPoolExecutor)方法
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 执行一个任务(放入排队队列，由守护线程提交)
     *
     * @param command
     * @throws RejectedExecutionException if the task cannot be queued
     */
    @Override
    public synchronized void execute(Runnable command)
        throws RejectedExecutionException
    {
        // After shutdown nothing would move the task on, so it is rejected as ThreadPoolExecutor does.
        if(isShutdown())
            throw new RejectedExecutionException("pool shut down:"+poolName);
        try
        {
            // Checked before add, so only the add that turns an empty queue non-empty interrupts
            // the daemon. That cuts short its 200 ms idle sleep.
            boolean b = taskQueueBCA.isEmpty();
            taskQueueBCA.add(command);//invoke daemon to run this task.
            if(b)daemon.interrupt();
        }
        catch (Exception ex)
        {
            // add throws IllegalStateException once bcaQueueSize tasks are waiting, and
            // NullPointerException for a null command. Both reach the caller as
            // RejectedExecutionException.
            throw new RejectedExecutionException("queue full:"+ex.getMessage());
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    //  自定义方法
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 同execute() 一样执行一个任务
     *
     * @param command
     * @throws java.lang.NullPointerException if {@code command} is null
     */
    public void executeDevoutly(Runnable command,String desc)
        throws RejectedExecutionException
    {
        // Skips taskQueueBCA and submits straight to the pool.
        invokeLater(command, desc);
    }
    ///////////////////////////////////////////////////////////////////////////
    //  实现(Runnable)方法
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void run()
    {
        // Sleep is 0 ms while queued tasks remain and 200 ms once the queue is empty. While the
        // pool is saturated the last value is kept.
        int sleepLen= 20;
        long nextLogPoint=0;
        AbstractApp app= AbstractApp.getApp();
        // The loop ends at shutdown, or, with an app, when app.isRunning() turns false; tasks still
        // in taskQueueBCA are then submitted only by shutdown().
        boolean always= app==null;
        log.debug("BcaThreadPoolExecutor.daemon start:%s",getPoolInfo());
        while(!isShutdown() && (always || app.isRunning()))
        {
            Runnable r;
            // At most one task per pass, and only below the maximum, so the daemon itself does not
            // normally end up running tasks through CallerRunsPolicy.
            if(super.getActiveCount()<super.getMaximumPoolSize())
            {
                // Taken and handed on under the lock of shutdown(), so a shut-down pool never gets it.
                synchronized(this)
                {
                if(null!=(r=taskQueueBCA.poll()))
                {
                    if(SGlobal.traceLogEnable)
                        log.debug("BcaThreadPoolExecutor.execute<%s>:%s:(%s)"
                            ,poolName,Timetool.getSysTimeString(),r);
                    super.execute(r);
                }
                }
                sleepLen=taskQueueBCA.isEmpty()?200:0;
            }
            else
                nextLogPoint=Math.min(nextLogPoint, Timetool.nowTime+15*1000);
            if(SGlobal.daemonEnable && System.currentTimeMillis()>nextLogPoint)
            {
                log.debug("BcaThreadPoolExecutor info:%s (now:%s)",getPoolInfo(),Timetool.getSysTimestamp());
                nextLogPoint=System.currentTimeMillis()+5*60*1000;//5m
            }
            try
            {
                // An interrupt from execute() just ends this sleep early. It is swallowed and the
                // loop goes on.
                Thread.sleep(sleepLen);
            }
            catch (InterruptedException ex)
            {
            }
        }
        log.debug("BcaThreadPoolExecutor.daemon ended:%s",getPoolInfo());
    }

    /**
     * Tasks still waiting in taskQueueBCA were submitted before the shutdown, so they are handed to
     * the pool first; on a full pool CallerRunsPolicy runs them on the calling thread.
     */
    @Override
    public synchronized void shutdown()
    {
        for(Runnable r; null!=(r=taskQueueBCA.poll()); )
            super.execute(r);
        super.shutdown();
    }

    /**
     * The tasks never commenced include those still waiting in taskQueueBCA.
     */
    @Override
    public synchronized List<Runnable> shutdownNow()
    {
        List<Runnable> tasks= super.shutdownNow();
        taskQueueBCA.drainTo(tasks);
        return tasks;
    }

    /**
     * Removes from both queues. The result reflects only the pool's own work queue, not whether
     * the task was found in taskQueueBCA.
     */
    @Override
    public boolean remove(Runnable task)
    {
        taskQueueBCA.remove(task);
        return super.remove(task);
    }

    /**
     * Returns the live queue, not a copy.
     */
    public Queue<Runnable> getTaskQueueBCA()
    {
        return taskQueueBCA;
    }

    public String getPoolInfo()
    {
        // Each count is read separately, so under load the numbers may not match one another.
        return String.format("name=%s, getActiveCount=%d, getCompletedTaskCount=%d"
        + ", getCorePoolSize=%d"
        + ", getPoolSize=%d, getMaximumPoolSize=%d, getLargestPoolSize=%d"
        + ", getTaskQueueBCA=%d"
        , poolName
        , getActiveCount(), getCompletedTaskCount()
        , getCorePoolSize()
        , getPoolSize(), getMaximumPoolSize(), getLargestPoolSize()
        , getTaskQueueBCA().size()
        );
    }

    //直接提交给线程池，线程已满时由调用线程执行
    public void invokeLater(Runnable command,String desc)
    {
        try
        {
            // Uses a free thread, or when all threads are busy runs the task on the caller. This
            // call can therefore block for the task's whole run.
            super.execute(command);
            if(SGlobal.traceLogEnable)
                log.debug("BcaThreadPoolExecutor.invokeLater(..%s)" + " taskQueueBCA:"
                +" size=%d, remainingCapacity=%d"
                +" getActiveCount=%d getMaximumPoolSize=%d"
                + " :%s"
                ,desc
                ,taskQueueBCA.size()
                ,taskQueueBCA.remainingCapacity()
                ,super.getActiveCount()
                ,super.getMaximumPoolSize()
                ,Timetool.getSysTimeString()
                );
        }
        catch (RejectedExecutionException ex)
        {
            // A rejected task is only logged. The caller gets no exception.
            log.error("BcaThreadPoolExecutor.invokeLater("+command+")("+desc+") err:"+ex.getMessage(),ex);
        }
    }
}
