/*
 * Describes one registered subprocess: its name, ip, RMI port and export name, proxy, state, start
 * level and main class, plus an id, owning executor and last registration time that are filled in
 * after construction. It offers two lookup keys, the numeric process id and the ip joined with the
 * process name, so a registry can find it either way. getUrl builds its remote address from the
 * ip, port and RMI name.
 */
package com.dormelio.pub;

import com.dormelio.pub.pif.I_DupKey;

import java.io.Serializable;

/**
 * 管理器记录的子系统描述对象。
 * 
 */
public class WfProcessBean implements Serializable,I_DupKey<Integer,String>{
	private static final long serialVersionUID = 20090527L;
	/**
	 * 进程ID
	 */
	private int processId = 0;

	/**
	 * 进程名称
	 */
	final private String processName;

	/**
	 * 进程IP
	 */
	final private String ip;

	/**
	 * RMI注册端口
	 */
	private int rmiPort;

	/**
	 * 代理名称
	 */
	final private String proxy;

	/**
	 * 此实例的状态
	 */
	final private String state;

	/**
	 * 进程RMI注册exporter的名称
	 */
	final private String rmiName;

	/**
	 * 子进程的启动优先级。
	 */
	final private int startLevel;

	/**
	 * 此子系统执行所有者的唯一ID。
	 */
	private int executorId;
	
	/**
	 * 此进程最后次向服务器注册的时间。
	 */
	private long regTime = 0L; 

	/**
	 * Unlike most descriptive fields this one is not final, so setMainClass can replace it after
	 * construction.
	 */
	private String mainClass;

	/**
	 * processId, executorId and regTime all start at 0; WfProcessManager.regProcess reads a
	 * processId of 0 as "no id yet" and assigns one.
	 */
	public WfProcessBean(String processName, String ip,int rmiPort,
			String proxy, String state, String rmiName, int startLevel, String mainClass) {
		this.processName = processName;
		this.ip = ip;
		this.rmiPort = rmiPort;
		this.proxy = proxy;
		this.state = state;
		this.rmiName = rmiName;
		this.startLevel = startLevel;
		this.mainClass = mainClass;
	}

	public String getProcessName() {
		return processName;
	}

	public String getIp() {
		return ip;
	}

	public String getProxy() {
		return proxy;
	}

	public String getState() {
		return state;
	}

	public String getRmiName() {
		return rmiName;
	}

	@Override
	public String toString() {
		// Multi-line text used in registration logs; it leaves out the id, start level, executor,
		// registration time and main class.
		return String.format("进程名称：%s\nip地址：%s\nrmiPort:%d\n代理：%s\n状态：%s\nrmi名称：%s",
				processName,ip,rmiPort,proxy,state,rmiName);
	}

	public int getStartLevel() {
		return startLevel;
	}

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public int getRmiPort() {
		return rmiPort;
	}

	public void setRmiPort(int rmiPort) {
		this.rmiPort = rmiPort;
	}

	@Override
	public Integer getK1() {
		// This key changes when regProcess assigns an id, which is why regProcess sets the id
		// before storing the bean.
		return processId;
	}

	@Override
	public String getK2() {
		// The two values are joined with no separator, e.g. ip "hostA" and name "worker" give
		// "hostAworker"; regProcess uses this key to drop an earlier entry for the same host and
		// name.
		return ip+processName;
	}

	/**
	 * 此子系统执行所有者的唯一ID。
	 * @see #executorId
	 */
	public int getExecutorId() {
		return executorId;
	}

	/**
	 * 此子系统执行所有者的唯一ID。
	 * @see #executorId
	 */
	public void setExecutorId(int executorId) {
		this.executorId = executorId;
	}

	/**
	 * 此进程最后次向服务器注册的时间。
	 * @see #regTime
	 */
	public long getRegTime() {
		return regTime;
	}

	/**
	 * 此进程最后次向服务器注册的时间。
	 * @see #regTime
	 */
	public void setRegTime(long regTime) {
		this.regTime = regTime;
	}
	
	/**
	 * 获取这个进程的处理程序的远程调用地址。
	 */
	public String getUrl(){
		// Example: ip "hostA", port 1099 and RMI name "proc" give "//hostA:1099/proc".
		return String.format("//%s:%d/%s",ip,rmiPort,rmiName);
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}


}
