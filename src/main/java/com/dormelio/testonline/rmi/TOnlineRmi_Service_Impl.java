/*
 * Remote object that clients reach through I_TOnlineRmi; it records its start time when built and
 * answers each serial notification with the server's current time, logging now and then how long
 * the system has been running.
 */
package com.dormelio.testonline.rmi;

import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.templ.pub.WfUnicastRemoteObject;
import com.dormelio.testonline.rmi.api.remote.I_TOnlineRmi;

import java.rmi.RemoteException;
import java.sql.Timestamp;

public class TOnlineRmi_Service_Impl extends WfUnicastRemoteObject implements I_TOnlineRmi {

	TOnlineRmi_Service app;
	final long startTime;
	
	public TOnlineRmi_Service_Impl(TOnlineRmi_Service app, String wholeURL) throws RemoteException {
		super(wholeURL);
		this.app = app;
		startTime = Timetool.getSysTime();
	}

	@Override
	public SRDU getProcessKeyDesc() throws RemoteException {
		return SRDU.getSuccessRDU("尚未实现");
	}

	/**
	 * The next time at which notifyClientSerial may log; starting at 0, the first call with a
	 * positive nowTime logs.
	 */
	long time_4_logSerial = 0;
	@Override
	public SRDU notifyClientSerial(int clientID, long serial, long clientTime)
			throws RemoteException {
		
		// Throttles the debug line: after logging at nowTime 1000 the limit becomes 6000, and
		// calls up to and including 6000 skip the log.
		if(Timetool.nowTime > time_4_logSerial) {
			time_4_logSerial = Timetool.nowTime + 5000;
			log.debug(" TOnlineRmi_Service say: notifyClientSerial:%,d, clientTime=%s, myTime=%s, sys run len:%s", serial, new Timestamp(clientTime), Timetool.getSysTimestamp(), Timetool.getDiffTimeLenUnit(startTime, Timetool.getSysTime()).getTimeLenString());
		}
		
		SRDU rdu = SRDU.getSuccessRDU();
		// The success reply carries Timetool.nowTime as its return object.
		rdu.setRetObject(Timetool.nowTime);
		return rdu;
	}

}
