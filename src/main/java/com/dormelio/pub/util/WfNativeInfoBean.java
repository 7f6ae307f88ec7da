/*
 * Holds the process facts gathered by WfNativeInfo. The fields are package-private so that class
 * can fill them directly, while other code gets read-only getters. The strings start empty and the
 * pid starts at 0 until they are loaded.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

public class WfNativeInfoBean implements Serializable {
	private static final long serialVersionUID = 20090527L;
	
	String myIpAddr = ""; // Local Ip address that service can be accessed from the inet.
	String myHostName = "";	// Native host name
	String myMXBeanName = "";
	int myPid = 0;
	String myMXBeanHost = "";
			
	public String getMyIpAddr() {
		return myIpAddr;
	}
	public String getMyHostName() {
		return myHostName;
	}
	public String getMyMXBeanName() {
		return myMXBeanName;
	}
	public int getMyPid() {
		return myPid;
	}
	public String getMyMXBeanHost() {
		return myMXBeanHost;
	}
	
	
	public String toString() {
		return "WfNativeInfoBean{" +
				"myIpAddr=" + myIpAddr +
				", myHostName=" + myHostName +
				", myMXBeanName=" + myMXBeanName +
				", myPid=" + myPid +
				", myMXBeanHost=" + myMXBeanHost +
				'}';
	}
	
}
