/*
 * First-in first-out queue of SRDU messages backed by a list; every public method locks the
 * instance.
 */
package com.dormelio.pub;

import com.dormelio.api.remote.SRDU;

import java.util.ArrayList;

/**
 * SRDU消息队列．
 */
public class MsgQueue {
	protected ArrayList<SRDU> msgQueue;

	public MsgQueue() {
		msgQueue = new ArrayList<SRDU>();
	}


	/**
	 * Returns null instead of waiting when empty; otherwise removes and returns the oldest
	 * message.
	 */
	public synchronized SRDU getMsg() {
		if (msgQueue.isEmpty())
			return null;
		SRDU msg = msgQueue.get(0);
		msgQueue.remove(0);
		return msg;
	}

	public synchronized void appendMsg(SRDU m) {
		msgQueue.add(m);
	}

	public synchronized int size() {
		return msgQueue.size();
	}

	public synchronized void clear() {
		msgQueue.clear();
	}

}
