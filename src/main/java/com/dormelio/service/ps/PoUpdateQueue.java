/*
 * Serializable FIFO of PoUpdateBean entries backed by a ConcurrentLinkedQueue, so several threads
 * can add and poll without outside locking. Entries are added one object at a time or expanded
 * from a collection, each element getting its own bean with the same action. They are drained with
 * poll in insertion order.
 */
package com.dormelio.service.ps;

import java.io.Serializable;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.builder.ToStringBuilder;

public class PoUpdateQueue implements Serializable {

	private static final long serialVersionUID = 20090527L;

	private final Queue<PoUpdateBean> queue = new ConcurrentLinkedQueue<PoUpdateBean>();

	public PoUpdateQueue() {
	}

	public PoUpdateQueue(PoUpdateAction act, Collection pos) {
		add(act, pos);
	}

	public void clear() {
		this.getQueue().clear();
	}

	public Queue<PoUpdateBean> getQueue() {
		return queue;
	}

	public void add(PoUpdateAction act, Object po) {
		PoUpdateBean bean = new PoUpdateBean(act, po);
		queue.add(bean);
	}

	/**
	 * A null collection throws NullPointerException; an empty one adds nothing.
	 */
	public void add(PoUpdateAction act, Collection pos) {
		for (Object po : pos) {
			PoUpdateBean bean = new PoUpdateBean(act, po);
			queue.add(bean);
		}
	}

	public PoUpdateBean poll() {
		// Returns null when the queue is empty.
		return queue.poll();
	}

	public void add(PoUpdateBean bean) {
		queue.add(bean);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("size", queue.size())
				.toString();
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public int size() {
		// ConcurrentLinkedQueue counts its size by walking every entry, so the cost grows with the
		// queue length.
		return queue.size();
	}
}
