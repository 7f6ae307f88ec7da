package com.dormelio.tools.log.appender;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A log buffer queue based on ConcurrentLinkedQueue.
 *
 * @param <E>
 */
public class LogBufferQueue<E> extends ConcurrentLinkedQueue<E> {
    /**
     * Unbounded and thread-safe; all behaviour comes from ConcurrentLinkedQueue.
     */
    public LogBufferQueue() {
        super();
    }

    public LogBufferQueue(Collection<E> c) {
        super(c);
    }
}
