/*
 * Client side of an RMI link to the TOnlineRmi service. reconnectServer looks the remote stub up
 * by URL, building the URL from the configured active host when none is set. It then pings the
 * stub with heartBeat and stores it in tonlineRMI, the field that getWfRemote, notifyClientSerial
 * and callers read. loopbackConnect injects a stub directly instead, and disconnectServer drops
 * it. notifyClientSerial requires tonlineRMI to have been set by one of these first.
 */
package com.dormelio.testonline.rmi.api.local;

import com.dormelio.api.local.AbstractLocalRmiApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.testonline.rmi.api.remote.I_TOnlineRmi;

import java.rmi.Naming;
import java.rmi.RemoteException;

public class TOnlineRmiClientApi extends AbstractLocalRmiApi {
	public I_TOnlineRmi tonlineRMI = null;
	public TOnlineRmiClientApi() {
		super(false);

	}

	// Service
	public String getTestString(int i) {
		return "the new API not implement this func.";
	}

	@Override
	public I_WfRemote getWfRemote() {
		return tonlineRMI;
	}

	@Override
	protected void disconnectServer() {
		tonlineRMI = null;
		log.info("TOnlineRmi_Service connection is closed.");
	}
	@Override
	public Ret reconnectServer() {
		try {
			if (url == null || url.isEmpty()) {
				// Only when no URL was given: a configured host H yields H/TOnlineRmi.
				url = PubConfig.getConfig().getActiveServerHost("bca-TOnlineRmi") + "/TOnlineRmi";
			}
			if (SGlobal.debugLogEnable)log.debug("Naming.lookup(%s)....",url);
			tonlineRMI = (I_TOnlineRmi) Naming.lookup(url);
			assert tonlineRMI != null;
			// The heartBeat round trip makes an unreachable or stale stub fail here, so the catch
			// reports failure now rather than on a later call.
			tonlineRMI.heartBeat();
			log.info("TOnlineRmi_Service connection ready:<%s>.", url);
			return Ret.getSuccessRet();
		} catch (Exception ex) {
			log.fatal(ex.toString(), ex);
			return Ret.getFailureRet(ex.toString());
		}
	}

	@Override
	public boolean loopbackConnect(I_WfRemote remote) {
		tonlineRMI = (I_TOnlineRmi)remote;
		// Readiness follows whether a stub was actually supplied; a null remote leaves the client
		// not ready, yet the method still returns true.
		setReady(remote != null);
		return true;
	}


	public long notifyClientSerial(int clientID, long serial, long sysTime) {
		try {
			 SRDU rdu = tonlineRMI.notifyClientSerial(clientID, serial, sysTime);
			 // -1 stands for both a server-side failure and a RemoteException; otherwise the
			 // SRDU's return object is expected to be a Long.
			 if(!rdu.isRetSuccess()) return -1;
			 return (Long)rdu.getRetObject();
		} catch (RemoteException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return -1;
		}
	}

}
