/*
 * Client-side wrapper around the remote engine interface I_BweApi: each public method forwards its
 * arguments to the bweAPI stub, unpacks the SRDU it gets back, and turns it into a plain value, a
 * filled collection or a Ret. Status reaches the caller in one of two ways: the SRDU is copied
 * into a caller-supplied Ret, or its info text is appended to a caller-supplied StringBuffer. The
 * forwarding calls run inside try/catch, so remote errors and bad casts become sentinel results
 * such as -1, -2, null or a communication-failure Ret. bweAPI must first be set by connectServer
 * (RMI lookup) or loopbackConnect, and disconnectServer clears it again.
 */
package com.dormelio.api.local;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_BweApi;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.BweApi_Impl;
import com.dormelio.bwe.WfInstance;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.itrail.BcaInstTrail;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.BcaClassLoader;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.io.Serializable;
import java.rmi.Naming;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class BweClientApi extends AbstractLocalRmiApi {
	private static final long serialVersionUID = 20090527L;
	/**
	 * Stub for the engine API. It is null until connectServer or loopbackConnect succeeds, and
	 * null again after disconnectServer. A forwarding call made while it is null throws
	 * NullPointerException inside its try block and returns that method's error sentinel.
	 */
	private I_BweApi bweAPI = null;
	/**
	 * Assigned only by the loopback constructor when loopBack is true; the methods of this class
	 * route their remote calls through bweAPI instead.
	 */
	private BweApi_Impl engineApiImpl;
	/**
	 * In this class it is read only by the assertion in connectServerAgain_byiiop, which requires
	 * it to be non-null when assertions are enabled.
	 */
	String usedUrlString;

	/** rmi客户端使用 */
	public BweClientApi() {
		super(false);
	}

	/** loopBack客户端使用 */
	public BweClientApi(boolean loopBack, BweApi_Impl engineApiImpl) {
		super(false);
		// With loopBack false the engine implementation argument is ignored and the object starts
		// out like the RMI client. The assert below runs only when the JVM has assertions enabled.
		if (loopBack) {
			this.engineApiImpl = engineApiImpl;
			assert (engineApiImpl != null);//NOSONAR
		}
	}

	/**
	 * 获取当前正在运行的所有流程实例的数目，失败时返回-1
	 */
	public int getInstanceCount(Ret ret) {
		try {
			// A return of -1 covers both a remote failure and a local exception, so only ret tells
			// them apart. In the first case copyFrom holds the remote status; in the second the
			// catch block writes the exception text through setInfo.
			SRDU rdu = bweAPI.getInstanceCount();
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return -1;
			}
			// On success the remote object must be an Integer. Any other type throws
			// ClassCastException, which the catch block turns into -1.
			return (Integer) rdu.getRetObject();
		}
		catch (Exception ex) {
			ret.setInfo("bweAPI.getInstanceCount error:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return -1;
		}
	}

	/**
	 * 检查流程实例是否存活，失败时返回false
	 */
	public boolean isInstanceAlive(int instanceId, Ret ret) {
		try {
			// A false return means either that the instance is not alive or that the call failed.
			// After copyFrom, ret reports success only in the first case.
			SRDU rdu = bweAPI.isInstanceAlive(instanceId);
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return false;
			}
			return (Boolean) rdu.getRetObject();
		}
		catch (Exception ex) {
			ret.setInfo("bweAPI.isInstanceAlive error:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return false;
		}
	}

	@Override
	public I_BweApi getWfRemote() {
		return bweAPI;
	}

	/**
	 * Calls the inherited no-argument connectServer up to maxTryTimes times and stops at the first
	 * success. The logged attempt counter starts at 0. With maxTryTimes of 0 or less the loop
	 * never runs and false is returned.
	 */
	public boolean connectServerAgain_byiiop(int maxTryTimes, int tryInterval) {
		assert (usedUrlString != null);//NOSONAR
		for (int i = 0; i < maxTryTimes; i++) {
			log.info("connectBWE again: times<%d>", i);
			Ret ret = connectServer();
			if (ret.isRetSuccess()) { // NOSONAR
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据输入参数创建一个新的顶层流程实例
	 * 
	 * @param flowName
	 *            流程名
	 * @param save_serial
	 *            流程更新序列
	 * @param instance_id
	 *            指定的instanceId
	 * @param inArgs
	 *            输入参数
	 * @param failedVarList
	 *            远程返回的失败变量加入到failedVarList
	 * @param info
	 *            存放附加信息如失败消息, 必须不为null
	 * @return 成功时为远程返回的实例ID，-1: 远程返回失败，-2: 调用异常
	 */
	public int createTopInstance(String flowName, int save_serial, int instance_id, WfProperties inArgs,
			List<String> failedVarList, StringBuffer info) {
		try {
			// On success the remote object is a two-element array: index 0 holds the new instance
			// id as an Integer, and index 1 holds a possibly null list of variable names that
			// failed, which is appended to failedVarList. Example: a result of {1234, ["a"]}
			// returns 1234 and adds "a". The info text is appended before the success check, so
			// failures keep it too.
			SRDU ret = bweAPI.createTopInstance(flowName, save_serial, instance_id, inArgs);
			info.append(ret.getInfoString());
			if (!ret.isRetSuccess()) {
				return -1;
			}
			Object[] objs = (Object[]) ret.getRetObject();
            List<String> f = (List<String>) objs[1];
            if (f != null)
                failedVarList.addAll(f);
			return (Integer) objs[0];

		}
		catch (Exception ex) {
			info.append("bweAPI.createTopInstance error:").append(ex.toString());
			// Unlike the flowId overload, this log line carries the call location taken from the
			// stack trace rather than the info buffer.
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return -2;
		}
	}
	/**
	 * 根据输入参数创建一个新的顶层流程实例
	 * 
	 * @param flowId
	 *            流程ID
	 * @param save_serial
	 *            流程更新序列
	 * @param instance_id
	 *            指定的instanceId
	 * @param inArgs
	 *            输入参数
	 * @param failedVarList
	 *            远程返回的失败变量加入到failedVarList
	 * @param info
	 *            存放附加信息如失败消息, 必须不为null
	 * @return 成功时为远程返回的实例ID，-1: 远程返回失败，-2: 调用异常
	 */
	public int createTopInstance(int flowId, int save_serial, int instance_id, WfProperties inArgs,
			List<String> failedVarList, StringBuffer info) {
		try {
			// Same result layout and the same -1/-2 return codes as the flow-name overload; only
			// the flow is chosen by id.
			SRDU ret = bweAPI.createTopInstance(flowId, save_serial, instance_id, inArgs);
			info.append(ret.getInfoString());
			if (!ret.isRetSuccess()) {
				return -1;
			}
			Object[] objs = (Object[]) ret.getRetObject();
            List<String> f = (List<String>) objs[1];
            if (f != null)
                failedVarList.addAll(f);
			return (Integer) objs[0];
		}
		catch (Exception ex) {
			info.append("bweAPI.createTopInstance error:" + ex.toString());
			log.error(info.toString(), ex);
			return -2;
		}
	}

	/**
	 * 创建子流程实例
	 *
	 * @param flowId
	 *            流程ID
	 * @param save_serial
	 *            版本序列号
	 * @param instance_id
	 *            目标实例ID
	 * @param instLevel
	 *            层次
	 * @param origParentInstID
	 *            父流程实例ID
	 * @param topParentInstID
	 *            顶层流程实例ID
	 * @param scheduledPathSerial
	 *            调度路径序列号
	 * @param inArgs
	 *            输入参数
	 * @param failedVarList
	 *            远程返回的失败变量加入到failedVarList
	 * @param info
	 *            存放附加信息如失败消息<BR>
	 * @return 成功时为远程返回的实例ID，失败或异常时为-1<BR>
	 */
	public int createSubInstance(final int flowId, final int save_serial, int instance_id, final int instLevel,
			final int origParentInstID, int topParentInstID, long scheduledPathSerial, WfProperties inArgs,
			List<String> failedVarList, StringBuffer info) {
		try {
			// Unlike the top-level variants, a remote failure and an exception both yield -1. Only
			// the text appended to info tells them apart.
			SRDU ret = bweAPI.createSubInstance(flowId, save_serial, instance_id, instLevel, origParentInstID,
					topParentInstID, scheduledPathSerial, inArgs);
			info.append(ret.getInfoString());
			if (!ret.isRetSuccess()) {
				return -1;
			}
			Object[] objs = (Object[]) ret.getRetObject();
            List<String> f = (List<String>) objs[1];
            if (f != null)
                failedVarList.addAll(f);
			return (Integer) objs[0];
		}
		catch (Exception ex) {
			info.append("bweAPI.createSubInstance error:" + ex.toString());
			log.error(info.toString(), ex);
			return -1;
		}
	}

	/**
	 * 安全地关闭所有流程实例
	 * 
	 * @param ret
	 *            存放附加信息如失败消息<BR>
	 * @return 远程返回的流程实例数。 -1表示失败。<BR>
	 */
	public int safelyShutdownAllInstances(Ret ret) {
		try {
			// The returned Integer is the count reported by the remote side. A return of -1 covers
			// both a remote failure and an exception.
			SRDU rdu = bweAPI.safelyShutdownAllInstances();
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return -1;
			}
			return (Integer) rdu.getRetObject();
		}
		catch (Exception ex) {
			ret.setInfo("bweAPI.safelyShutdownAllInstances error:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return -1;
		}
	}

	/**
	 * 安全地关闭一个正在运行的流程实例
	 * 
	 * @param instanceId - 参数描述：流程实例ID
	 * @param ret        - 调用者ret。 如果调用中出现异常，设置错误信息
	 * @return true: 成功, false: 失败。<BR>
	 */
	public boolean safelyShutdownInstance(int instanceId, Ret ret) {
		try {
			SRDU rdu = bweAPI.safelyShutdownInstance(instanceId);
			ret.copyFrom(rdu);
			return rdu.isRetSuccess();
		}
		catch (Exception ex) {
			ret.setInfo("bweAPI.safelyShutdownInstance error:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return false;
		}
	}

	/**
	 * 获取远程任务
	 * 
	 * @param flowId             流程ID
	 * @param instanceId         流程实例ID
	 * @param runtimePath        运行路径
	 * @param nodeId             nodeID
	 * @param requestVarList     请求属性列表
	 * @param responsedVarList
	 *            接收返回的属性<BR>
	 * @param runtimeBindedPropValues_Output
	 *            运行时变量名&lt;--&gt;RuntimeBindedPropValue<BR>
	 * @param info
	 *            存放附加信息如失败消息<BR>
	 * @return 远程返回值，调用异常时为-2<BR>
	 */
    public int seizeRemoteTask(int flowId, int instanceId, int runtimePath, int nodeId, String sourceHost, String sourceApp,
			List<String> requestVarList,
			WfProperties responsedVarList,List<String> failedVarList,
            Map<String, RuntimeBindedPropValue_Input> runtimeBindedPropValues_Input,
            Map<String, RuntimeBindedPropValue_Output> runtimeBindedPropValues_Output,
			StringBuffer info) {// NOSONAR
		try {
			// The info text is appended whatever the outcome, and the remote return value is
			// passed back on success and failure alike. Only an exception yields the fixed -2.
			SRDU ret = bweAPI.seizeRemoteTask(flowId, instanceId, runtimePath, nodeId, sourceHost, sourceApp, requestVarList);
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
                // On success the remote object is a four-element array. Index 0 holds the variable
                // values, copied into responsedVarList. Index 1 holds the failed variable names.
                // Indexes 2 and 3 hold the input and output runtime-binding maps.
                Object[] objs = (Object[]) ret.getRetObject();
                assert(objs.length == 4);// NOSONAR
				responsedVarList.copyFrom((WfProperties)objs[0]);
				
				failedVarList.addAll((List<String>)objs[1]);

                // Each binding map is skipped when the caller passes null for it or when the
                // remote slot is null. Entries are re-keyed by getRuntimePropName, so an existing
                // caller entry with the same runtime name is overwritten.
                if (runtimeBindedPropValues_Input != null) {
                    Map<String, RuntimeBindedPropValue_Input> bindingProp = (Map<String, RuntimeBindedPropValue_Input>) objs[2];
                    if (bindingProp != null) {
                        for (RuntimeBindedPropValue_Input bindProp : bindingProp.values()) {
                            runtimeBindedPropValues_Input.put(bindProp.getRuntimePropName(), bindProp);
                        }
                    }
                }

                if (runtimeBindedPropValues_Output != null) {
                    Map<String, RuntimeBindedPropValue_Output> bindingProp = (Map<String, RuntimeBindedPropValue_Output>) objs[3];
                    if (bindingProp != null) {
                        for (RuntimeBindedPropValue_Output bindProp : bindingProp.values()) {
                            runtimeBindedPropValues_Output.put(bindProp.getRuntimePropName(), bindProp);
                        }
                    }
                }
			}
			
			return ret.getRetVal();
		}
		catch (Exception ex) {
			// The message names the exception class and this class's simple name, for example
			// "RemoteException on run<BweClientApi.seizeRemoteTask> : ...".
			String s = String.format("%s on run<%s.seizeRemoteTask> : %s ", ex.getClass().getSimpleName(), this
					.getClass().getSimpleName(), ex.toString());
			info.append(s);
			log.error(info.toString(), ex);
			return -2; // NOSONAR // 主动控制这里的调用异常
		}
	}

	/**
	 * 根据instanceId和runtimePath获取原始的路径序列号
	 * 
	 * @return 原始路径序列号，失败返回-1，调用异常返回-2
	 */
	public long getOrigPathSerial(int instanceId, int runtimePath, Ret ret) {
		try {
			// Returns the Long serial on success and -1 when the remote side reports failure. An
			// exception returns -2, and ret is then marked as a communication failure through
			// setCommFailure rather than given a copied status.
			SRDU retx = bweAPI.getOrigPathSerial(instanceId, runtimePath);
			ret.copyFrom(retx);
			if (!retx.isRetSuccess()) {
				return -1;
			}
			return (Long) retx.getRetObject();
		}
		catch (Exception ex) {
			ret.setCommFailure(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return -2;
		}
	}

	/**
	 * 提交远程任务的处理结果
	 * 
	 * @param flowId                      流程图ID
	 * @param instanceId                  instanceID
	 * @param runtimePath                 runtimePath
	 * @param nodeId                      nodeId
	 * @param updateVarList               要更新的属性列表
	 * @param runtimeBindedPropertyValues 运行时变量名&lt;-&gt;Object<BR>
	 * @param failedVarList               远程返回的失败变量
	 * @return 远程返回的Ret，调用异常时为通讯失败Ret
	 */
	public Ret commitRemoteTask(int flowId, int instanceId, int runtimePath, int nodeId, String sourceHost, String sourceApp, 
			WfProperties updateVarList,
			Map<String, Object> runtimeBindedPropertyValues, List<String> failedVarList
	) {
		try {
			// The SRDU from the remote side is itself returned as the Ret, so its status and info
			// reach the caller unchanged, except in the canceled case below.
			SRDU ret = bweAPI.commitRemoteTask(flowId, instanceId, runtimePath, nodeId, sourceHost, sourceApp, updateVarList, 
                    runtimeBindedPropertyValues);
			if (ret.isRetSuccess()) {
				// On success the remote object is the list of variable names that failed to
				// update, and it is appended to failedVarList.
				failedVarList.addAll((List<String>)ret.getRetObject());
			} else {
				// The literal is compared first, so a missing runRet value (null) simply counts as
				// not canceled and the failing Ret keeps its remote return value.
				if ("canceled".equals(updateVarList.getPropVal("runRet"))) {
					ret.setRetVal(1);// 任务已取消时返回值置为1
				}
			}	
			return ret;
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}
	
	/**
	 * 远程调用：cancel指定的运行路径并跳转至目标node
	 * 
	 * @param instanceId       instanceID
	 * @param runtimePath      待cancel path
	 * @param destNode         目标node name
	 */
	public Ret cancelAndJumptoNode(int flowId, int instanceId, int runtimePath, String destNode) {
		try {
			// The remote Ret is returned directly; only a local exception produces the
			// communication-failure Ret.
			return bweAPI.cancelAndJumptoNode(flowId, instanceId, runtimePath, destNode);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}	

	/**
	 * kill一个正在运行的流程实例
	 * 
	 * @param instanceId - 参数描述：流程实例ID
	 * @param ret - 调用者ret。 如果调用中出现异常，设置错误信息
	 * @return 远程返回的Ret，调用异常时为通讯失败Ret<BR>
	 */
	public Ret killInstance(int instanceId, Ret ret) {
		// Passes 0 for knownFlowId and otherwise behaves exactly like the three-argument form.
		return killInstance(instanceId, 0, ret);
	}
	
	public Ret killInstance(int instanceId, int knownFlowId, Ret ret) {
		try {
			// On success the caller's ret is left untouched and the remote Ret is returned. On an
			// exception the text goes into the caller's ret and a separate communication-failure
			// Ret is returned, so the returned Ret is the one to check.
			return bweAPI.killInstance(instanceId, knownFlowId);
		}
		catch (Exception ex) {
			ret.setInfo("bweAPI.killInstance error:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}

	/**
	 * kill流程实例中的一个path
	 * 
	 * @param instanceId - 参数描述：流程实例ID
	 * @param pathID - 参数描述：path ID
	 * @param ret - 调用者ret。 如果调用中出现异常，设置错误信息
	 * @return true: 成功, false: 失败。<BR>
	 */
	public boolean killRuntimePath(int instanceId, int pathID, Ret ret) {
		try {
			// The result is the remote success flag alone; the detail is in ret after copyFrom.
			SRDU rdu = bweAPI.killRuntimePath(instanceId, pathID);
			ret.copyFrom(rdu);
			return rdu.isRetSuccess();
		}
		catch (Exception ex) {
			ret.setInfo("bweAPI.killRuntimePath error:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return false;
		}
	}
	
	/**
	 * 更新流程全局变量值
	 * 
	 * @param instanceId
	 *            流程实例ID
	 * @param globalVarName
	 *            全局变量名
	 * @param val
	 *            全局变量值
	 */
	public Ret updateFlowVar(int instanceId, String globalVarName, Object val) {
		try {
			// The SRDU is handed back as the Ret without inspection, so success or failure is
			// whatever the remote side reported.
			SRDU ret = bweAPI.updateFlowVar(instanceId, globalVarName, val);
			return ret;
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}

	/**
	 * 更新流程变量值
	 * 
	 * @param instanceId
	 *            流程实例ID
	 * @param updateVarList
	 *            更新属性列表
	 * @param failedVarList
	 *            远程返回的失败变量
	 * @param info
	 *            存放附加信息如失败消息 <BR>
	 * @return 远程返回值，调用异常时为-2
	 */
	public int updateFlowVars(int flowId, int instanceId, int runtimePath, int nodeId,
			WfProperties updateVarList, List<String> failedVarList, StringBuffer info) {
		try {
			// info receives the remote text in every case without an exception. Failed names are
			// merged only on success, and the remote return value is returned either way; -2 marks
			// an exception.
			SRDU ret = bweAPI.updateFlowVars(flowId, instanceId, runtimePath, nodeId, updateVarList);
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
				failedVarList.addAll((List<String>)ret.getRetObject());
			}
			return ret.getRetVal();
		}
		catch (Exception ex) {
			info.append("bweAPI.updateFlowVars error:" + ex.toString());
			log.error(info.toString(), ex);
			return -2; // NOSONAR // 主动控制这里的调用异常
		}
	}

	public Ret updateFlowVar(int flowId, int instId, int runtimeId, int nodeId, String varName, Object val) {
		try {
			// Path- and node-scoped variant of updateFlowVar, with the same pass-through of the
			// remote result.
			SRDU ret = bweAPI.updateFlowVar(flowId, instId, runtimeId, nodeId, varName, val);
			return ret;
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}

	/**
	 * 获取流程全局变量
	 * @param instanceId
	 * @param globalVarName
	 * @return 变量值，失败时为null
	 */
	public Object getVarValue(int instanceId, String globalVarName, Ret ret) {
		try {
			// A null return is ambiguous: it is the failure result, but it can also be a stored
			// null value. ret.isRetSuccess tells the two apart. On an exception, ret's return
			// value is forced to -2.
			SRDU rdu = bweAPI.getVarValue(instanceId, globalVarName);
			ret.copyFrom(rdu);
			if (!ret.isRetSuccess()) {
				return null;
			}
			return rdu.getRetObject();
		}
		catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("bweAPI.getVarValue error:" + ex.toString());
			log.error(ret.toString(), ex);
			return null;
		}
	}

	public Object getVarValue(int flowId, int instanceId, int runtimePath, int nodeId, String varName, Ret ret) {
		try {
			// Same contract as the two-argument form, but the variable is addressed by flow, path
			// and node.
			SRDU rdu = bweAPI.getVarValue(flowId, instanceId, runtimePath, nodeId, varName);
			ret.copyFrom(rdu);
			if (!ret.isRetSuccess()) {
				return null;
			}
			return rdu.getRetObject();
		}
		catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("bweAPI.getVarValue error:" + ex.toString());
			log.error(ret.toString(), ex);
			return null;
		}
	}

	/**
	 * 获取流程变量值
	 * 
	 * @param instanceId      实例ID
	 * @param runtimePath     调度路径
	 * @param nodeId          nodeId
	 * @param requestVarList  请求属性列表
	 * @param failedVarList   远程返回的失败变量
	 * @return WfProperties，失败时为null
	 */
	public WfProperties getVarValues(int flowId, int instanceId, int runtimePath, int nodeId, List<String> requestVarList, List<String> failedVarList, Ret ret) {
		try {
			// The success object is a pair: index 0 holds the requested values and index 1 the
			// names that could not be read, which are appended to failedVarList. An exception
			// marks ret as a communication failure through setCommFailure.
			SRDU rdu = bweAPI.getVarValues(flowId, instanceId, runtimePath, nodeId, requestVarList);
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return null;
			}
			Object[] objs = (Object[])rdu.getRetObject();
			failedVarList.addAll( (List<String>)objs[1] );
			return (WfProperties) objs[0];
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"+ex.getMessage(), ex);
			ret.setCommFailure(ex.toString());
			return null;
		}
	}

	/**
	 * 获取流程变量值
	 * 
	 * @param instanceId
	 *            实例ID
	 * @param requestVarList
	 *            请求属性列表 
	 * @param failedVarList
	 *            远程返回的失败变量
	 * @return WfProperties，失败时为null
	 */
	public WfProperties getVarValues(int flowId, int instanceId, List<String> requestVarList, List<String> failedVarList, Ret ret) {
		try {
			// Instance-wide variant. Its exception path differs from the path-scoped one: ret gets
			// return value -2 and the text goes through addInfo.
			SRDU rdu = bweAPI.getVarValues(flowId, instanceId, requestVarList);
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return null;
			}
			Object[] objs = (Object[])rdu.getRetObject();
			assert(objs.length == 2);// NOSONAR
			WfProperties responsedVarList = (WfProperties)objs[0];
			failedVarList.addAll((List<String>)objs[1]);
			return responsedVarList;
		}
		catch (Exception ex) {
			ret.setRetVal(-2);
			ret.addInfo("bweAPI.getVarValues error:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return null;
		}
	}

	/**
	 * 上传流程版本构建
	 * 
	 * @param flowId
	 * @param saveSerial
	 */
	public Ret uploadFlowVerBuild(int flowId, int saveSerial) {
		try {
			// The same message string is both logged and placed in the failure Ret.
			return bweAPI.uploadFlowVerBuild(flowId, saveSerial);
		}
		catch (Exception ex) {
			String s = "bweAPI.uploadFlowVerBuild error:" + ex.toString();
			log.error(s, ex);
			return Ret.getCommFailureRet(s);
		}

	}

	public int createRuntimePath(int instanceId, int startNodeId, long scheduledPathSerial, String sourceHost, String sourceApp, StringBuffer info) {
		try {
			// The last remote argument is always null here. The result object is cast to Integer
			// without a success check; a null or non-Integer result raises an exception, which the
			// catch block turns into -1.
			SRDU ret = bweAPI.createRuntimePath(instanceId, startNodeId, scheduledPathSerial, sourceHost, sourceApp,
					null);
			info.append(ret.getInfoString());
			return (Integer) ret.getRetObject();
		}
		catch (Exception ex) {
			info.append("bweAPI.createNewRunningPath error:" + ex.toString());
			log.error(info.toString(), ex);
			return -1;
		}
	}

	/**
	 * 创建一个惰性路径
	 * @param instanceId          instanceID
	 * @param hangupStartNodeId   起始节点ID
	 * @param schedPathSerial     调度路径
	 * @param sourceHost      主机名
	 * @param sourceApp        进程名
	 * @param args             参数
	 */
	public Ret createLazyPath(int instanceId, int hangupStartNodeId, int schedPathSerial, String sourceHost, 
			String sourceApp, WfProperties args) {
		try {
			// On an exception this returns a failure SRDU instead of the communication-failure Ret
			// used elsewhere. Because it is returned as a Ret, callers see the same type either
			// way.
			return bweAPI.createLazyPath(instanceId, hangupStartNodeId, schedPathSerial, sourceHost, sourceApp, args);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return SRDU.getFailureRDU( ex.toString() );
		}
	}
	
	public long getRuntimePathSerial(StringBuffer info) {
		try {
			// Returns the Long result object directly. info is written only when an exception
			// occurs, in which case -2 is returned.
			SRDU ret = bweAPI.getRuntimePathSerial();
			return (Long) ret.getRetObject();
		}
		catch (Exception ex) {
			info.append("bweAPI.createNewRunningPath error:" + ex.toString());
			log.error(info.toString(), ex);
			return -2; // NOSONAR // 主动控制这里的调用异常
		}
	}

	public Serializable getComplexProperty(int flowId, int instanceId, int nodeId, StringBuffer info) {
		try {
			// There are three outcomes: the remote object on success, the remote return value
			// boxed as an Integer on failure (Integer is Serializable), and null on an exception.
			// Callers therefore have to inspect the type of the result.
			SRDU ret = bweAPI.getComplexProperty(flowId, instanceId, nodeId);
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
				return (Serializable) ret.getRetObject();
			}
			return ret.getRetVal();
		}
		catch (Exception ex) {
			info.append("bweAPI.getComplexProperty error:" + ex.toString());
			log.error(info.toString(), ex);
			return null;
		}
	}

	@Override
	public void disconnectServer() {
		// Only the stub reference and the ready flag are dropped; nothing is sent to the remote
		// side. Later calls fail locally until connectServer or loopbackConnect runs again.
		bweAPI = null;
		setReady(false);
		log.info("BWE connection is closed.");
	}

	@Override
	public Ret reconnectServer() {
		// Takes the retry count and interval from the inherited configuration object pubcfg.
		return connectServer(pubcfg.rmiConnectMaxTryTimes, pubcfg.rmiConnectTryInterval);
	}

	public Ret connectServer(int maxTryTimes, int tryInterval) {
		// The ready flag is cleared first, so the client reports not ready for the whole retry
		// loop. It becomes true only after both the lookup and a heartbeat succeed.
		setReady(false);
		for (int i = 0; i < maxTryTimes; i++) {
			try {
				// If url is unset, it is built from the configured active host for "bca-bwe" with
				// "/bwe" appended. The field keeps that value for later attempts and reconnects.
				if (url == null || url.isEmpty()) {
					url = PubConfig.getConfig().getActiveServerHost("bca-bwe")
							+ "/" + "bwe";
				}
				if (SGlobal.debugLogEnable) {
					log.debug("start Naming.lookup(%s).....", url);// NOSONAR
				}
				bweAPI = (I_BweApi) Naming.lookup(url);
				assert (bweAPI != null);// NOSONAR
				// The heartbeat checks that the stub actually reaches the server. If it throws,
				// the attempt counts as failed even though the lookup returned.
				bweAPI.heartBeat();
				log.info("BWE connection ready:<%s>.", url);
				setReady(true);
				return Ret.getSuccessRet();
			}
			catch (Exception ex) {
				log.error("%s.connectServer try <%d> times failed: %s on run<%s.connectServer> : %s ", 
					this.getClass().getName(), i, ex.getClass().getSimpleName(), this.getClass().getSimpleName(), ex.toString());
				// Every failed attempt sleeps tryInterval, including the last one. Example:
				// maxTryTimes 3 gives at most three lookups and three sleeps before the fatal
				// failure Ret.
				Toolfunc.sleep(tryInterval);
			}
		}
		String s = "BWE connection failure. System cannot work.";
		log.fatal(s);
		return Ret.getFailureRet(s);
	}

	public int getFlowIdByCode(String flowCode, StringBuffer info) {
		try {
			// Casts the result object without checking the success flag. A null or non-Integer
			// result raises an exception, which the catch block turns into -2.
			SRDU ret = bweAPI.getFlowIdByCode(flowCode);
			info.append(ret.getInfoString());
			return (Integer) ret.getRetObject();
		}
		catch (Exception ex) {
			info.append("bweAPI.getFlowIdByName error:" + ex.toString());
			log.error(info.toString(), ex);
			return -2; // NOSONAR // 主动控制这里的调用异常
		}
	}

	public int getSubjectIdByCode(int instID, String subjectCode, StringBuffer info) {
		try {
			SRDU ret = bweAPI.getSubjectIdByCode(instID, subjectCode);
			info.append(ret.getInfoString());
			return (Integer) ret.getRetObject();
		}
		catch (Exception ex) {
			info.append("bweAPI.getSubjectIdByName error:" + ex.toString());
			log.error(info.toString(), ex);
			return -2; // NOSONAR // 主动控制这里的调用异常
		}
	}
	
	public int getNodeIdByCode(int instID, String nodeCode, StringBuffer info) {
		try {
			// Unlike the flow and subject lookups, a remote failure is checked here and mapped to
			// -1, leaving -2 for exceptions.
			SRDU ret = bweAPI.getNodeIdByCode(instID, nodeCode);
			info.append(ret.getInfoString());
			if (!ret.isRetSuccess())
				return -1;
			return (Integer) ret.getRetObject();
		}
		catch (Exception ex) {
			info.append("bweAPI.getNodeIdByName error:" + ex.toString());
			log.error(info.toString(), ex);
			return -2; // NOSONAR // 主动控制这里的调用异常
		}
	}

	public TreeSet<Integer> getInstCatalogOnFlow(int flowID, Ret ret) {
		try {
			// Remote ids arrive as a List and are copied into a TreeSet, which sorts them
			// ascending and drops duplicates. A remote failure returns null, not an empty set.
			TreeSet<Integer> catalog = new TreeSet<Integer>();
			SRDU rdu = bweAPI.getInstCatalogOnFlow(flowID);
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return null;
			}
			catalog.addAll((List<Integer>)rdu.getRetObject());
			return catalog;
		}
		catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("bweAPI.getInstCatalogOnFlow error:" + ex.toString());
			log.error(ret.toString(), ex);
			return null;
		}
	}

	public Set<Integer> getSortedInstanceId(StringBuffer info) {
		// A null list from a remote failure or an exception is passed on as null. Otherwise the
		// ids are copied into a TreeSet; for example, [7, 3, 7] becomes {3, 7}.
		List<Integer> list = getAllInstanceIds(info);
		if (list == null)
			return null;
		Set<Integer> treeset = new TreeSet<Integer>();
		treeset.addAll(list);
		return treeset;
	}

	/**
	 * 获取所有运行中的流程实例ID
	 * 
	 * @return List<Integer> - 运行中的流程实例ID，失败时为null
	 */
	public List<Integer> getAllInstanceIds(StringBuffer info) {
		try {
			// On a remote failure the info text accumulated so far, including anything the caller
			// had already put in the buffer, is logged and null is returned.
			SRDU ret = bweAPI.getAllInstanceIds();
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
				List<Integer> instIds = (List<Integer>) ret.getRetObject();
				assert(instIds != null); // NOSONAR
				return instIds;
			}
			else {
				log.error("bweAPI.getAllInstanceIds error:" + info.toString());
				return null;
			}
		}
		catch (Exception ex) {
			info.append("bweAPI.getAllInstanceIds error:" + ex.toString());
			log.error(info.toString(), ex);
			return null; // NOSONAR // 主动控制这里的调用异常
		}
	}

	/**
	 * 拷贝流程实例，失败时记录错误日志
	 * 
	 * @param instanceId，实例ID
	 */
	public WfInstance getInstance(int instanceId, Ret ret) {
        // tryGetInstance performs the same lookup with the remote-failure log suppressed.
        return getInstance(instanceId, ret, true);
	}
	
    public WfInstance tryGetInstance(int instanceId, Ret ret) {     
        return getInstance(instanceId, ret, false);
    }
    
    private WfInstance getInstance(int instanceId, Ret ret, boolean logError) {
        try {
            SRDU rdu = bweAPI.getInstance(instanceId);
            ret.copyFrom(rdu);
            if (!rdu.isRetSuccess()) {
                if (logError)
                    log.error("bweAPI.getInstance error:" + ret.toString());
                return null;
            }
            // The instance arrives as a serialized byte array and is rebuilt locally by
            // Serialtool.popObject.
            byte[] bytes = (byte[]) rdu.getRetObject();
            WfInstance inst = (WfInstance)Serialtool.popObject(bytes);
            assert (inst != null);// NOSONAR
            return inst;
        }
        catch (Exception ex) {
            // Exceptions are logged whatever the value of logError.
            ret.addInfo("bweAPI.getInstance error:" + ex.toString());           
            log.error(ret.toString(), ex);
            return null;
        }
    }

	/**
	 * 获取所有正在运行的某个流程的实例的概要列表
	 * 
	 * @param flowId 流程ID
	 */
	public List<InstanceSummary> getAllInstanceSummaryOnFlow(int flowId, Ret ret) {
		try {
			SRDU rdu = bweAPI.getAllInstanceSummaryOnFlow(flowId);
			ret.copyFrom(rdu);
			if (!rdu.isRetSuccess()) {
				return null;
			}
			return (List<InstanceSummary>) rdu.getRetObject();
		}
		catch (Exception ex) {
			ret.setInfo("bweAPI.getAllInstanceSummaryOnFlow error:" + ex.toString());
			log.error(ret.getInfoString(), ex);
			return null;
		}
	}

	public InstanceSummary getInstanceSummary(int instanceId, StringBuffer info) {// NOSONAR
		try {
			SRDU ret = bweAPI.getInstanceSummary(instanceId);
			info.append(ret.getInfoString());
			if (ret.isRetSuccess()) {
				return (InstanceSummary) ret.getRetObject();
			}
			else {
				log.error("bweAPI.getInstanceSummary error:" + info.toString());
				return null;
			}
		}
		catch (Exception ex) {
			info.append("bweAPI.getInstanceSummary error:" + ex.toString());
			log.error(info.toString(), ex);
			return null; // NOSONAR // 主动控制这里的调用异常
		}
	}

	/**
	 * loopback connection<BR>
	 * 
	 * @param remote
	 *            引擎远程api模块实例
	 * @return true
	 */
	@Override
	public boolean loopbackConnect(I_WfRemote remote) {
		// The remote object is used in-process as the engine API. The ready flag follows whether
		// it is non-null, but true is returned in both cases.
		bweAPI = (I_BweApi) remote;
		setReady((remote != null));
		return true;// NOSONAR
	}

	public Map<Integer, AtomicInteger> getNodeHitCounters(int instanceId, Ret ret) {
		try {
			// A remote failure is logged and gives null. An exception also gives null and
			// additionally sets ret's return value to -2.
			SRDU rdu = bweAPI.getNodeHitCounters(instanceId);
			ret.copyFrom(rdu);
			if (ret.isRetSuccess()) {
				return (Map<Integer, AtomicInteger>) rdu.getRetObject();
			}
			else {
				log.error("bweAPI.getNodeHitCounters error:" + ret.toString());
				return null;
			}
		}
		catch (Exception ex) {
			ret.setRetVal(-2);
			ret.setInfo("bweAPI.getNodeHitCounters error:" + ex.toString());
			log.error(ret.toString(), ex);
			return null;// NOSONAR // 主动控制这里的调用异常
		}
	}

	public Ret lockDestroyScanner(int instanceId) {
		try {
			return bweAPI.lockDestroyScanner(instanceId);
		}
		catch (Exception ex) {
			// Both this and unlockDestroyScanner build the failure Ret first and then log its
			// text, so the log and the returned Ret carry the same message.
			Ret ret = Ret.getCommFailureRet("bweAPI.lockDestroyScanner error:" + ex.toString());
			log.error(ret.toString(), ex);
			return ret;
		}
	}

	public Ret unlockDestroyScanner(int instanceId) {
		try {
			return bweAPI.unlockDestroyScanner(instanceId);
		}
		catch (Exception ex) {
			Ret ret = Ret.getCommFailureRet("bweAPI.unlockDestroyScanner error:" + ex.toString());
			log.error(ret.toString(), ex);
			return ret;
		}
	}

	public byte[] getWfNodeJaxbZip(int instanceId, int nodeId, Ret ret) {
		try {
			// The result object is returned whether or not ret reports success, so check ret
			// first. On an exception a communication-failure Ret is copied into the caller's ret.
			SRDU rdu = bweAPI.getWfNodeJaxbZip(instanceId, nodeId);
			ret.copyFrom(rdu);
			return (byte[])rdu.getRetObject();
		}
		catch (Exception ex) {
			ret.copyFrom(Ret.getCommFailureRet("bweAPI.getWfNodeJaxbZip error:" + ex.toString()));
			log.error(ret.toString(), ex);
			return null;
		}
	}

	public byte[] getWfSubjectJaxbZip(int instanceId, int subjectId, Ret ret) {
		try {
			SRDU rdu = bweAPI.getWfSubjectJaxbZip(instanceId, subjectId);
			ret.copyFrom(rdu);
			return (byte[])rdu.getRetObject();
		}
		catch (Exception ex) {
			ret.copyFrom(Ret.getCommFailureRet("bweAPI.getWfSubjectJaxbZip error:" + ex.toString()));
			log.error(ret.toString(), ex);
			return null;
		}
	}

	public Ret reloadSubjectTree() {
		try {
			return bweAPI.reloadSubjectTree();
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}
	
	public int getParentInstId(int instanceId, Ret ret) {
		try {
			// Casts the result without a success check. Any exception, including a failed cast or
			// the unboxing of a null, marks ret as failed and returns -1.
			SRDU rdu = bweAPI.getParentInstId(instanceId);
			ret.copyFrom(rdu);
			return (Integer)rdu.getRetObject();
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			ret.setFailure(ex.toString());
			return -1;
		}
	}

	public WfProperties getNodeProperties(int flowId, int nodeId, Ret ret) {
		try {
			SRDU rdu = bweAPI.getNodeProperties(flowId, nodeId);
			ret.copyFrom(rdu);
			return (WfProperties)rdu.getRetObject();
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			ret.setFailure(ex.toString());
			return null;
		}
	}
	
	public Object getJavaObjectInRuntimeFlow(int instanceId, String objName, Ret ret) {
		try {
			// Returns whatever object the engine hands back for objName, without a type check; ret
			// carries the remote status.
			SRDU rdu = bweAPI.getJavaObjectInRuntimeFlow(instanceId, objName);
			ret.copyFrom(rdu);
			return rdu.getRetObject();
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			ret.setFailure(ex.toString());
			return null;
		}
	}
	
	public Ret updateObjFieldsInRuntimeFlow(int instanceId, String objName, Object srcObj, 
			String... argLeadings) {
		try {
			// argLeadings is forwarded to the remote call as the varargs array, unchanged.
			return bweAPI.updateObjFieldsInRuntimeFlow(instanceId, objName, srcObj, argLeadings);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}
	
	// saverId在此不使用，传入null
	public Ret saveInstanceRuntimeData(int instanceId, String saverId, String saverPos) {
		try {
			return bweAPI.saveInstRuntimeData(instanceId, null, saverPos);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}
	
	public Ret restoreInstance(WfInstSave instsave, boolean autoStart) {
		try {
			return bweAPI.restoreInstance(instsave, autoStart);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}
	
	public Ret restoreInstRunning(int instanceId) {
		try {
			return bweAPI.restoreInstRunning(instanceId);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}
	
	public Ret regInstRuntimeSaverReq(int instanceId, String instSaverReqID) {
		try {
			return bweAPI.regInstRuntimeSaverReq(instanceId, instSaverReqID);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}
	
	public Ret removeInstRuntimeSaverReq(int instanceId, String instSaverReqID) {
		try {
			return bweAPI.removeInstRuntimeSaverReq(instanceId, instSaverReqID);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}
	
	public Ret killInstances(String flowName) {
		try {
			return bweAPI.killInstances(flowName);
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return Ret.getCommFailureRet(ex.toString());
		}
	}

	public BcaInstTrail getInstTrail(int instID, Ret ret) {
		try {
			// The trail getters share one pattern: the status is copied into ret, the result
			// object is cast without a success check, and an exception leads to failure text in
			// ret and a null return.
			SRDU rdu = bweAPI.getInstTrail(instID);
			ret.copyFrom(rdu);
			return((BcaInstTrail)rdu.getRetObject());
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			ret.setFailure(ex.toString());
			return(null);
		}
	}
	
	public BcaInstTrail getInstTrailFromFile(String dirName, String fileName, Ret ret) {
		try {
			SRDU rdu = bweAPI.getInstTrailFromFile(dirName, fileName);
			ret.copyFrom(rdu);
			return((BcaInstTrail)rdu.getRetObject());
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			ret.setFailure(ex.toString());
			return(null);
		}
	}
	
	public List<LogFtrailReg> getOnlineTrails(int flowId, Ret ret) {
		try {
			SRDU rdu = bweAPI.getOnlineTrails(flowId);
			ret.copyFrom(rdu);
			return((List<LogFtrailReg>)rdu.getRetObject());
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			ret.setFailure(ex.toString());
			return(null);
		}
	}
	
	public long getNextOrigSerial(Ret ret) {
		try {
			// A return of -1 signals an exception. A remote failure with a null result also ends
			// there, through the unboxing exception.
			SRDU rdu = bweAPI.getNextOrigSerial();
			ret.copyFrom(rdu);
			return((Long)rdu.getRetObject());
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			ret.setFailure(ex.toString());
			return(-1);
		}
	}
	
	public Ret fixOrigSerialPtr(long nextOrigSerial) {
		try {
			return(bweAPI.fixOrigSerialPtr(nextOrigSerial));
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			return(Ret.getCommFailureRet(ex.toString()));
		}
	}

	public WfInstance getWfInstance(int instanceId, Ret ret) {
		try {
			// Unlike getInstance, the WfInstance arrives as an object rather than serialized
			// bytes, so no local deserialization step runs.
			SRDU rdu = bweAPI.getWfInstance(instanceId);
			ret.copyFrom(rdu);
			return((WfInstance)rdu.getRetObject());
		}
		catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			ret.setFailure(ex.toString());
			return(null);
		}
	}

    /**
     * Status is reported through an SRDU parameter rather than a plain Ret.
     */
    public WfRuntimeJavaShell getRuntimeJavaShell(int instanceId, SRDU ret) {
        try {
            SRDU rdu = bweAPI.getRuntimeJavaShell(instanceId);
            ret.copyFrom(rdu);
            byte[] serialData = (byte[])rdu.getRetObject();
            // The shared class loader is reloaded before deserializing, and its URL class loader
            // is passed to popObject, so the shell's classes are resolved through that loader.
            BcaClassLoader cl = BcaClassLoader.getInst();
            cl.reloadClassLoader();
            return((WfRuntimeJavaShell)Serialtool.popObject(serialData, cl.getUrlClassLoader()));
        }
        catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            ret.setFailure(ex.toString());
            return(null);
        }
    }

    public int estimateFlowInst(String flowName, WfProperties inArgs, List<String> failedVarList, 
    		Ret ret) {
        try {
            // Uses the createTopInstance result layout, where index 0 is an Integer and index 1 is
            // a possibly null failed-variable list, but reports status through ret. A remote
            // failure and an exception both give -1.
            SRDU rdu = bweAPI.estimateFlowInst(flowName, inArgs);
            ret.copyFrom(rdu);
            if (!rdu.isRetSuccess()) {
                return -1;
            }
            Object[] objs = (Object[]) rdu.getRetObject();
            List<String> f = (List<String>) objs[1];
            if (f != null)
            	failedVarList.addAll(f);
            return (Integer) objs[0];
        }
        catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            ret.setFailure(ex.toString());
            return(-1);
        }
    }
	
}
