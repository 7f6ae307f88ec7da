/*
 * Bounds a ConcurrentLinkedQueue by a capacity that add and addAll check before delegating to the
 * superclass. When the check fails, they either throw BufferFullException at once or, if a
 * positive wait length was set through setAddWaitTimeLen, poll once per second until room appears
 * or the wait runs out. Capacity defaults to Integer.MAX_VALUE, so the constructors without a
 * capacity give a plain queue apart from the logging in add.
 */
package com.dormelio.pub.collections;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Capability Limited ConcurrentLinkedQueue
 *
 * 容量有限的非阻塞线程安全的FIFO队列
 */
public class LimitedConcurrentLinkedQueue<E> extends ConcurrentLinkedQueue<E>
{
    static final Log      log = LogFactory.getLog();
    private int capacity          = Integer.MAX_VALUE;
    /**
     * Kept in step with addWaitTimeLen only by setAddWaitTimeLen; true means a full queue waits
     * before throwing.
     */
    boolean addWaitFlag = false;
    /**
     * Compared directly with differences of Timetool.getSysTime() readings, so it is in the same
     * unit as that clock.
     */
    private int addWaitTimeLen   = 0;

    @SuppressWarnings("unused")
    public LimitedConcurrentLinkedQueue()       { }

    @SuppressWarnings("unused")
    public LimitedConcurrentLinkedQueue(Collection<? extends E> c)  {
        super(c);
    }

    /**
     * @param capacity max capacity of the queue
     */
    @SuppressWarnings("unused")
    public LimitedConcurrentLinkedQueue(int capacity) {
        super();
        this.capacity = capacity;
    }

    @SuppressWarnings("unused")
    public LimitedConcurrentLinkedQueue(int capacity, Collection<? extends E> c) {
        super(c);
        this.capacity = capacity;
    }

    /**
     * @return get capability number of the queue
     */
    @SuppressWarnings("unused")
    public int getCapacity()
    {
        return capacity;
    }

    /**
     * 设置队列的允许最大容量
     *
     * @param capacity max capacity
     */
    @SuppressWarnings("unused")
    public void setCapacity(int capacity)
    {
        this.capacity = capacity;
    }

    /**
     * 重载ConcurrentLinkedQueue的addAll()，判断容量超限时抛出BufferFullException异常
     *
     * @see java.util.AbstractCollection#addAll(java.util.Collection)
     */
    @Override
	public boolean addAll(Collection<? extends E> c)
    {
        // Accepts the batch only if the resulting size stays strictly below capacity: with
        // capacity 10 and size 7, a batch of 2 gives 9 and is added, while a batch of 3 gives 10
        // and is refused.
        if(size() + c.size() < capacity) return super.addAll(c);
        
        if(addWaitFlag){
            long start = Timetool.getSysTime();
            // The loop body runs at least once, so any positive wait length costs at least one
            // full one-second sleep before the exception.
            do{
                Toolfunc.sleep(1000); // 1秒钟轮询一次
                // Each poll recomputes the sum, since other threads may have removed elements
                // during the sleep.
                if(size() + c.size() < capacity) return super.addAll(c);

            }while(Timetool.getSysTime() - start <= addWaitTimeLen);
            
            throw new BufferFullException(this, capacity, size() + c.size()); 
        }
        else
            throw new BufferFullException(this, capacity, size() + c.size());
    }

    /**
     * Countdown that makes add emit a debug size report once every 32 calls, after which it resets
     * to 32.
     */
    int counter = (1 << 5);

    /**
     * Inserts the specified element at the tail of this queue.
     * 
     * @return <tt>true</tt> (as specified by {@link Collection#add})
     *
     * capacity超限时将抛出BufferFullException异常
     *
     * @see java.util.AbstractQueue#add(java.lang.Object)
     */
    @Override
	public boolean add(E o)
    {
        if(--counter == 0){
            if(SGlobal.debugLogEnable) log.debug("LimitedConcurrentLinkedQueue size: %d, capacity:%d", size(), capacity);
            counter = (1 << 5);
        }
        // Logs a warning with the caller's stack whenever more than 90 elements are queued,
        // regardless of the configured capacity.
        if(size() > 90) log.warn("LimitedConcurrentLinkedQueue size: %d, capacity:%d at:%s"
                    , size(), capacity, Toolfunc.getCallStack());
            
        // Unlike addAll, a single add is allowed while size is below capacity, so this path can
        // fill the queue to exactly capacity.
        if(size() < capacity) return super.add(o);
        
        if(addWaitFlag){
            long start = Timetool.getSysTime();
            do{
                Toolfunc.sleep(1000); // 1秒钟轮询一次
                if(size() < capacity) return super.add(o);

            }while(Timetool.getSysTime() - start <= addWaitTimeLen);
            
            throw new BufferFullException(this, capacity, size()); 
        }
        else
            throw new BufferFullException(this, capacity, size());
    }

    public int getAddWaitTimeLen()
    {
        return addWaitTimeLen;
    }

    public void setAddWaitTimeLen(int addWaitTimeLen)
    {
        this.addWaitTimeLen = addWaitTimeLen;
        // Zero or a negative length disables waiting, so a full queue throws immediately.
        this.addWaitFlag = (addWaitTimeLen > 0);
    }

	@Override
	public String toString() {
		return "LimitedConcurrentLinkedQueue{" +
				"capacity=" + capacity +
				", counter=" + counter +
				'}';
	}
}
