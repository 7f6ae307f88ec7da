/*
 * Receives remote notifications over RMI and puts selected ones, as NInfo objects, on a queue
 * supplied by its owner. Because it extends UnicastRemoteObject, construction exports it, so
 * remote calls can reach it as soon as the constructor returns. init must still run before any
 * notification arrives, since onNotify, toString and getProcessKeyDesc all dereference
 * notifyMsgPool and throw NullPointerException while it is null. onNotify only adds to the queue;
 * draining it is left to whoever holds the same Queue instance.
 */
package com.dormelio.api.remote;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.wfconst.NotifyMessageType;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Queue;

import org.apache.commons.lang.builder.ToStringBuilder;

public class AgentNotifyHandler extends UnicastRemoteObject implements I_Notifyable {
	private static final long serialVersionUID = 20090527L;
    protected static Log log=LogFactory.getLog();  //日志记录器  
    
	String host;
	String appName;
	/**
	 * Shared with the code that passed it to init. RMI may deliver calls on several threads, so
	 * the queue given here should tolerate concurrent add.
	 */
	public Queue<NInfo> notifyMsgPool;
	final Thread responseThread;
	
	public AgentNotifyHandler(Thread responseThread) throws RemoteException { 
		this.responseThread = responseThread;
		// Checked only when assertions are enabled with -ea; otherwise a null thread is accepted
		// without complaint.
		assert this.responseThread != null;
	}
	
	public void init(String host, String appName, Queue<NInfo> notifyMsgPool) {
		this.host = host;
		this.appName = appName;
		this.notifyMsgPool = notifyMsgPool;
	}
	
	@Override
	public String getHost() throws RemoteException {
        return host;
	}

	@Override
	public String getApp() throws RemoteException {
		return appName;		
	}

	@Override
	public void onNotify(int messageTypeID, Serializable obj)
			throws RemoteException {
        assert(obj != null);
        switch(messageTypeID) {
            case NotifyMessageType.NEW_NODE_TO_RUN:
            	if (SGlobal.traceLogEnable) {
            		log.debug("NEW_NODE_TO_RUN:(%s) at:%s", obj, Timetool.getSysTimestamp());
            	}
            	// With assertions off, a payload that is not an NInfo fails at the cast below with
            	// ClassCastException.
            	assert obj instanceof NInfo;
            	notifyMsgPool.add((NInfo)obj);
                break;
            // Types 4, 12 and 14 are queued like NEW_NODE_TO_RUN, but without the trace log or the
            // type assertion.
            case 4:
            	notifyMsgPool.add((NInfo)obj);
            	break;
            case 12:
            	notifyMsgPool.add((NInfo)obj);
            	break;
            case 14:
            	notifyMsgPool.add((NInfo)obj);
            	break;
            // Both wait-timeout types are logged as warnings and dropped; nothing is queued for
            // them.
            case NotifyMessageType.SEIZE_WAIT_TIME_OUT:
            	log.warn("<%d>(NotifyMessageType.SEIZE_WAIT_TIME_OUT). 暂时不处理.", messageTypeID);
            	break;
            case NotifyMessageType.COMMIT_WAIT_TIME_OUT:
            	log.warn("<%d>(NotifyMessageType.COMMIT_WAIT_TIME_OUT). 暂时不处理.", messageTypeID);
            	break;
            // Any other id is logged as an error and discarded, so the caller gets no exception
            // for an unknown type.
            default:
            	log.error("错误的提示信息种类<%d>. 远端提示信息被忽略:<%s>", messageTypeID, obj);
            	break;
        }
	}

	@Override
	public int getNotifyPriority() throws RemoteException {
		return 0;
	}

	@Override
	public int[] getNotifyIds() throws RemoteException {
		// Only NEW_NODE_TO_RUN is listed here, even though onNotify also queues types 4, 12 and
		// 14.
		int[] ids = new int[] {
				NotifyMessageType.NEW_NODE_TO_RUN
		};
		return ids;
	}

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                   .append("host", host)
                   .append("appName", appName)
                   .append("notifyMsgPool", notifyMsgPool.size())
                   .toString();
    }
    
	@Override
	public boolean test() throws RemoteException {
		return true;
	}

    public String getProcessKeyDesc() {
    	return String.format("notifyMsgPool=%d", notifyMsgPool.size());
    }
}
