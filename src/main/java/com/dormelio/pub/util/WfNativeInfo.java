/*
 * A lazily created singleton that gathers facts about the running process once, at construction,
 * into one WfNativeInfoBean. It gets the local IP address and host name first, then the JVM
 * runtime name, which it splits into a pid and a host part. The getters read that bean and the
 * setters overwrite its values. redirectIpAddr uses the stored IP to replace loopback addresses.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class WfNativeInfo {
	static Log log = LogFactory.getLog();
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static WfNativeInfo inst = null;
	
	final WfNativeInfoBean infoBean = new WfNativeInfoBean();
	
	private WfNativeInfo() {
		// Host lookup runs first and handles its own failure. Any exception from loadAppInfo is
		// only logged, so construction still succeeds and the app fields keep their defaults.
		loadHostInfo();
		try {
			loadAppInfo();
		} catch (Exception ex) {
			log.error("loadAppInfo:"+ex.getMessage(),ex);
		}
	}
	
	public static WfNativeInfo getInstance() {
		if (inst == null) {
			inst = new WfNativeInfo();
		}
		return inst;
	}
	
	private boolean loadHostInfo() {
		// Skips the lookup once an IP is set; the bean starts with an empty IP, so the first
		// construction always performs it.
		if (infoBean.myIpAddr != null && infoBean.myIpAddr.length()!=0) {
			return true;
		}
		
		InetAddress iaddr;
		try {
			// If getLocalHost throws, Nettool is never called, and the loopback address and
			// "localhost" are stored instead.
			iaddr = InetAddress.getLocalHost();
			infoBean.myIpAddr = Nettool.getMyHostIp();
			infoBean.myHostName = iaddr.getHostName();
		} catch (UnknownHostException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			infoBean.myIpAddr = "127.0.0.1";
			infoBean.myHostName = "localhost";
			return false;
		}
		log.info("myIpAddr: "+infoBean.myIpAddr+" myHostName:"+infoBean.myHostName);
		return true;
	}
	
	public static String redirectIpAddr(String ip, String argName) {
		if (ip.startsWith("127.") || ip.equals("localhost")) {
			return getInstance().infoBean.myIpAddr;
		}
		return ip;
	}

	public String getMyIpAddr() {
		return infoBean.myIpAddr;
	}

	public void setMyIpAddr(String myIpAddr) {
		this.infoBean.myIpAddr = myIpAddr;
	}

	public String getMyHostName() {
		return infoBean.myHostName;
	}

	public void setMyHostName(String myHostName) {
		this.infoBean.myHostName = myHostName;
	}
	
	private void loadAppInfo() {
		RuntimeMXBean rtbean = ManagementFactory.getRuntimeMXBean();
		infoBean.myMXBeanName = rtbean.getName();
		// For sun hotspot VM,
		// MXBeanName format is : [pid]@[hostname]
		String ss[] = getMyMXBeanName().split("@");
		// For a name such as "4321@box", the pid becomes 4321 and the host part becomes "box"; a
		// name without '@' sets only the pid.
		if (ss.length > 0) {
			infoBean.myPid = Numtool.parseInt(ss[0]);
		}
		if (ss.length > 1) {
			infoBean.myMXBeanHost = ss[1];
		}
		log.info("myMXBeanName=%s,myPid=%d,myMXBeanHost=%s",
				getMyMXBeanName(),getMyPid(),getMyMXBeanHost()
				);
	}

	public String getMyMXBeanName() {
		return infoBean.myMXBeanName;
	}

	public int getMyPid() {
		return infoBean.myPid;
	}

	public String getMyMXBeanHost() {
		return infoBean.myMXBeanHost;
	}

	public WfNativeInfoBean getInfoBean() {
		return infoBean;
	}

	
}
