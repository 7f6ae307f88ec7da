/*
 * Implements the client side of the demo service. reconnectServer looks up the remote
 * I_DemoService by URL and verifies it with a heartbeat, while loopbackConnect takes an in-process
 * remote instead. notifyClientSerial forwards calls through whichever stub demoApi holds and maps
 * failures to -1.
 */
package com.dormelio.service.demo.api.local;

import com.dormelio.api.local.AbstractLocalRmiApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.demo.api.remote.I_DemoService;

import java.rmi.Naming;
import java.rmi.RemoteException;

public class DemoClientApi extends AbstractLocalRmiApi {
	public I_DemoService demoApi = null;

	public DemoClientApi(){
		super(false);
	}
	
	public String getTestString(int i){
		return "the new API not implement this func.";
	}

	@Override
	public I_WfRemote getWfRemote() {
		return demoApi;
	}

	@Override
	protected void disconnectServer() {
		// Dropping the stub here means the next remote call needs reconnectServer or
		// loopbackConnect first.
		demoApi=null;
		log.info("%s connection is closed.", "DemoService");
	}

	@Override
	public Ret reconnectServer() {
		try{
			if(url==null || url.isEmpty()){
				// Builds the same host-plus-"/demo" URL the server binds when no URL was set
				// beforehand.
				url = PubConfig.getConfig().getActiveServerHost("bca-demo") + "/" + "demo" ;
			}
			
			if( SGlobal.debugLogEnable)
				log.debug("Naming.lookup(%s)....", url);
			
			demoApi = (I_DemoService)Naming.lookup(url);
			assert(demoApi!=null);
			// The heartbeat forces a round trip, so a stale binding fails here and yields a
			// failure Ret.
			demoApi.heartBeat();
			log.info("%s connection ready:<%s>.", "DemoService", url);
			return Ret.getSuccessRet();
		}catch(Exception ex){
			log.fatal(ex.toString(),ex);
			return Ret.getFailureRet(ex.toString());
		}
	}

	@Override
	public boolean loopbackConnect(I_WfRemote remote) {
		demoApi = (I_DemoService)remote;
		// Ready only for a non-null remote, yet the method reports true either way.
		this.setReady(remote!=null);
		return true;
	}

	public long notifyClientSerial(int clientID, int incrementAndGet, long sysTime) {
		try {
			SRDU rdu = demoApi.notifyClientSerial(clientID, incrementAndGet, sysTime);
			// Returns -1 for an unsuccessful reply or a RemoteException, otherwise the server's
			// time value.
			if(!rdu.isRetSuccess()) return -1;
			return (Long)rdu.getRetObject();
		} catch (RemoteException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
		}
		return -1;
	}
	
}
