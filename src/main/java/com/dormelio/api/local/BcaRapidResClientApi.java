/*
 * Looks up an I_RapidBcaRes remote object by RMI name and forwards getNextLogSerial calls to it.
 * connectServer clears the reference and the ready flag, then retries the lookup up to tryTimes
 * times, sleeping tryInterval between failures; reconnectServer takes both values from PubConfig.
 * Ready is set only after a successful lookup.
 */
package com.dormelio.api.local;

import com.dormelio.api.remote.I_RapidBcaRes;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;

/**
 * <p>
 * Title: 快速资源存取使用的API接口类
 * </p>
 * <p>
 * Description:
 * 快速获得某些被频繁使用的唯一编号等
 * </p>
 */

public class BcaRapidResClientApi{
	static final Log log=LogFactory.getLog();
	PubConfig pubcfg;
	public I_RapidBcaRes rapi=null;	
	private boolean ready;////是否处于就绪状态，可以提供某些服务。

	
	public BcaRapidResClientApi() {
		ready=false;
		pubcfg = PubConfig.getConfig();
	}
	
	/**
	 * 断开RMI连接
	 */
	public void disconnectServer(){
			rapi=null;
			log.info("RapidBcaRes connection is closed.");
	}
	
	public int reconnectServer() {		
		return connectServer(pubcfg.rmiConnectMaxTryTimes ,pubcfg.rmiConnectTryInterval);
	}
	public int connectServer(int tryTimes,int tryInterval) {
		rapi=null;
		setReady(false);
		// With tryTimes of zero or less the loop never runs, and the method logs a fatal message
		// and returns -1.
		for(int i=0;i<tryTimes;i++){
			try {
				// The address is built once from the "bca-base" host plus "/bca-rapid-res" and
				// kept in the field, so later retries and reconnects reuse it.
				if(url==null  || url.isEmpty()) {
					url = PubConfig.getConfig().getActiveServerHost("bca-base")+"/"+"bca-rapid-res";
				}
				if(SGlobal.debugLogEnable)
					log.debug("Naming.lookup(%s)....",url);
				rapi=(I_RapidBcaRes)Naming.lookup(url);			
				assert rapi!=null;
				log.info("RapidBcaRes connection ready:<%s>.",url);
				setReady(true);
				return 0;
			} catch (Exception ex) {
				log.error("%s.connectServer try <%d> times failed: %s on run<%s.connectServer> : %s ",
											this.getClass().getName(),i,ex.getClass().getSimpleName(),this.getClass().getSimpleName(),ex.toString());
				Toolfunc.sleep(tryInterval);
				continue;
			}
		}
		log.fatal("wfbase connection failure. System cannot work.");
		return -1;
	}
	
	public long getNextLogSerial() {
		try {
			// Before a successful connect rapi is null; the resulting exception is caught and -1
			// is returned, the same value as a remote failure.
			return 	rapi.getNextLogSerial();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"+ex.getMessage(),ex);
			return -1;
		}
	}
	
	public boolean isReady() {
		return ready;
	}
	public void setReady(boolean ready) {
		this.ready = ready;
	}	
	private String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
