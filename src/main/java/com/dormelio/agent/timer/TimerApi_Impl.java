/*
 * Remote interface of the timer: each call is passed to the TimerWorkSpace and its result wrapped
 * in an SRDU.
 */
package com.dormelio.agent.timer;

import com.dormelio.api.remote.I_Timer;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.List;

/**
 * 接口实现类
 */
public class TimerApi_Impl extends WfUnicastRemoteObject implements I_Timer {

	public TimerWorkSpace ws;

	public TimerApi_Impl(TimerWorkSpace container, String wholeURL)
			throws RemoteException {
		super(wholeURL);
		this.ws = container;
		assert container != null;
	}

	@Override
	public SRDU getOnlineTasks() throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(ws.getOnlineTasks());
		return rdu;
	}

	@Override
	public SRDU getFollowedNodes(long schSerial) throws RemoteException {
		List<WfLogNodePrepare> fnodes = ws.getFollowedNodes(schSerial);
		// A null list from the workspace gives a failed result, while an empty list still counts
		// as success.
		SRDU rdu = SRDU.getRDU(fnodes != null);
		rdu.setRetObject(fnodes);
		return rdu;
	}

	@Override
	public SRDU getProcessKeyDesc() throws RemoteException {
		return SRDU.getSuccessRDU("尚未实现");
	}
}
