/*
 * Provides the server-side remote object that DemoService binds. notifyClientSerial answers every
 * call with the server's current time and logs at most one call per 5000-time-unit window.
 */
package com.dormelio.service.demo;

import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.service.demo.api.remote.I_DemoService;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.rmi.RemoteException;
import java.sql.Timestamp;

public class I_DemoService_Impl extends WfUnicastRemoteObject implements I_DemoService {
	DemoService app;
	
	public I_DemoService_Impl(DemoService app, String wholeURL )throws RemoteException {
		// The bound URL goes to the base remote-object constructor.
		super( wholeURL );
		this.app = app;
	}

	//--------------interface implements---------------
	@Override
	public SRDU getProcessKeyDesc() throws RemoteException {
		return SRDU.getSuccessRDU("尚未实现");
	}

	//----------------业务接口实现------------------
	long time_4_logSerial=0;

	@Override
	public SRDU notifyClientSerial(int clientID, int serial, long clientTime) throws RemoteException {
		// Throttle: at nowTime 10000 with the field at 0, the call logs and moves the next allowed
		// log to 15000.
		if(Timetool.nowTime > time_4_logSerial){
			time_4_logSerial=Timetool.nowTime + 5000;
			log.debug("notifyClientSerial:%d, clientTime=%s, myTime=%s", serial, new Timestamp(clientTime), Timetool.getSysTimestamp());
		}
		SRDU rdu=SRDU.getSuccessRDU();
		// The server time is boxed as a Long, which DemoClientApi casts back.
		rdu.setRetObject(Timetool.nowTime);
		return rdu;
	}
}
