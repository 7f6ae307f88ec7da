/*
 * Runs maintainProc on its AbstractLocalRmiApi every 30 seconds until shutdown is set; each sleep
 * comes before the call, so the first pass runs one period after start.
 */
package com.dormelio.api.local;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Title: BWE的API维护线程类
 * </p>
 * <p>
 * Description:
 * 封装的一个可以定时执行调度和检测API就绪情况的线程类。线程周期性调用AbstractLocalRmiApi的maintainProc方法。
 * </p>
 */

public class ApiMaintainThread  extends Thread {
	private final AtomicBoolean shutdownFlag=new AtomicBoolean(false);
	final AbstractLocalRmiApi localRmiApi;
	/**
	 * 构造器，需要传入维护中的AbstractLocalRmiApi对象
	 */
	public ApiMaintainThread(AbstractLocalRmiApi localRmiApi) {
		this.localRmiApi = localRmiApi;
	}
	/**
	 * 持续检测线程，可以在此处进行适当的调度检测和恢复操作。
	 */
	public void run() {
		while(!shutdownFlag.get()){
			// Interrupts end the sleep early and are ignored, so setReconnectRequest can trigger a
			// pass right away.
			try{sleep(sFrequency);}catch(Exception ex){}
			localRmiApi.maintainProc();
		}	
		shutdownFlag.set(false);
	}
	public void shutdown(){
		shutdownFlag.set(true);			
	}
	private static final long sFrequency=30000L;
}
