/*
 * Exposes the task manager's session, work-item, organization and serial-number functions as one
 * remote API, with every outcome wrapped in an SRDU. Most session-bound methods first resolve the
 * integer session handle to LoginData through sessionManager.getLoginData. If that returns null
 * they stop with a fixed "invalid session handle" failure; otherwise they act through mworkPool,
 * orgManager or the workflow remote reached via bweClientApi. Many public methods are thin
 * wrappers that time a private _a twin and log the result when SGlobal.traceLogEnable or
 * LogSwitch_magent.logTaskQryApi is on. Some of those wrappers also turn any exception into a
 * failure SRDU holding ex.toString(). No per-call state is kept here; shared state lives in the
 * managers reachable from taskManager.
 */
package com.dormelio.agent.magent;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.logbeans.ManualForm_LogBean;
import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.org.PositionData;
import com.dormelio.agent.magent.po.WfmActLog;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_MAgentApi;
import com.dormelio.api.remote.SRDU;
import com.dormelio.api.unit.PageInfo;
import com.dormelio.pub.cfg.LogSwitch_magent;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Pagetool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现远程接口  并将工作转交给magent 。如：MAgentApi_Impl.taskManager
 */
public class MAgentApi_Impl extends WfUnicastRemoteObject implements I_MAgentApi {
	/**
	 * Every method reaches sessionManager, mworkPool or orgManager through this reference; it is
	 * assigned once, in the constructor.
	 */
	public MTaskManager				taskManager;
	/**
	 * The constructor does not set this field, yet getWorkflowVars, updateWorkflowVars, both
	 * createInstance overloads and getNodeHitCounters call getWfRemote() on it, so it must be
	 * assigned before any of them runs or they throw NullPointerException.
	 */
	public BweClientApi			bweClientApi;

	public MAgentApi_Impl(MTaskManager a_TaskManager, String wholeURL) throws RemoteException {
		// wholeURL goes only to the WfUnicastRemoteObject superclass constructor; this class keeps
		// no copy of it.
		super(wholeURL);
		taskManager = a_TaskManager;
		// The check runs after the field is stored and only when assertions are enabled; with them
		// off, a null manager is kept and the first API call fails with NullPointerException
		// instead.
		assert a_TaskManager != null;
	}

	@Override
	public SRDU wmConnect(String a_LoginID, String a_Password) throws RemoteException {
		long startTime = System.currentTimeMillis();
		SRDU r = wmConnect_a(a_LoginID, a_Password);
		if (SGlobal.traceLogEnable)
			log.debug("api:wmConnect(%s,%s)=【%s】【%s】 : %,dms : %s", a_LoginID, "****", r, r.getRetObject(), System.currentTimeMillis() - startTime, Toolfunc.getCallStack(0, 2));
		return r;
	}

	private SRDU wmConnect_a(String a_LoginID, String a_Password) throws RemoteException {
		SRDU ret = new SRDU();
		// login reports success or failure and the reason by filling ret, and returns the handle
		// separately; the handle is attached only on success, so a failed login leaves the return
		// object unset.
		int handle = taskManager.sessionManager.login(a_LoginID, a_Password, ret);
		if (ret.isRetSuccess()) {
			ret.setRetObject(handle);
		}
		return ret;
	}

	@Override
	public SRDU wmDisconnect(int a_SessionHandle) throws RemoteException {
		long startTime = System.currentTimeMillis();
		SRDU r = wmDisconnect_a(a_SessionHandle);

		if (SGlobal.traceLogEnable)
			log.debug("api:wmConnect(%d)=【%s】【%s】 : %,dms : %s", a_SessionHandle, r, r.getRetObject(), System.currentTimeMillis() - startTime, Toolfunc.getCallStack(0, 2));
		return r;
	}

	private SRDU wmDisconnect_a(int a_SessionHandle) throws RemoteException {
		// logout returns only a boolean and writes its explanation into info, so both branches
		// pass that same text back as the SRDU info.
		StringBuffer info = new StringBuffer();
		if (taskManager.sessionManager.logout(a_SessionHandle, info))
			return SRDU.getSuccessRDU(info.toString());
		else
			return SRDU.getFailureRDU(info.toString());
	}

	@Override
	public SRDU wmQueryWorkList(int a_SessionHandle, String a_FlowNamePattern) {
		// Any Exception from the query is logged with its call location and returned as a failure
		// whose text is ex.toString(), so this path never throws to the remote caller.
		try {
			long startTime = System.currentTimeMillis();
			SRDU r = wmQueryWorkList_a(a_SessionHandle, a_FlowNamePattern);
			if (LogSwitch_magent.logTaskQryApi) {
				log.debug("wmQueryWorkList(%d,%s)=【%s】【%s】  : %,dms", a_SessionHandle, a_FlowNamePattern, r, r.getRetObject(), System.currentTimeMillis() - startTime);
			}
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	private SRDU wmQueryWorkList_a(int a_SessionHandle, String a_FlowNamePattern) {

		StringBuffer info = new StringBuffer();
		// getLoginData may write an explanation into info, but that text is dropped here and the
		// failure message is always the fixed string.
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		SRDU ret = SRDU.getSuccessRDU();
		// The whole map of work items visible to this login is returned unpaged; the paged
		// overload further down applies paging on top of the same query.
		ret.setRetObject(taskManager.mworkPool.queryWorkListByLogin(d.loginID, a_FlowNamePattern));
		return ret;
	}

	@Override
	public SRDU queryWorkListByPosition(int a_SessionHandle, String a_PositionID, String a_FlowNamePattern) throws RemoteException {
		// Same catch-and-convert pattern as wmQueryWorkList: exceptions become a failure SRDU.
		try {
			long startTime = System.currentTimeMillis();
			SRDU r = queryWorkListByPosition_a(a_SessionHandle, a_PositionID, a_FlowNamePattern);
			if (LogSwitch_magent.logTaskQryApi)
				log.debug("queryWorkListByPosition_a(%d,%s,%s)=【%s】 : %,dms", a_SessionHandle, a_PositionID, a_FlowNamePattern, r, System.currentTimeMillis() - startTime);
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/**
	 * The session handle only gates access; the lookup itself uses a_PositionID and does not pass
	 * on the login or a_FlowNamePattern.
	 */
	private SRDU queryWorkListByPosition_a(int a_SessionHandle, String a_PositionID, String a_FlowNamePattern) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		SRDU ret = SRDU.getSuccessRDU();
		ret.setRetObject(taskManager.mworkPool.queryWaitingWorkListByPosition(a_PositionID));
		return ret;
	}

	@Override
	public SRDU wmSeizeWorkItem(int a_SessionHandle, int a_WorkItemID, List a_RequestVarList) throws RemoteException {
		try {
			long startTime = System.currentTimeMillis();
			SRDU r = wmSeizeWorkItem_a(a_SessionHandle, a_WorkItemID, a_RequestVarList);
			if (SGlobal.traceLogEnable)
				log.debug("wmCommitWorkItem(%d,%d,%s)=【%s】 : %,dms", a_SessionHandle, a_WorkItemID, a_RequestVarList, r, System.currentTimeMillis() - startTime);
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/**
	 * seizeWorkItem fills responseVarList and failedVarList as output parameters; on success both
	 * are returned together as an Object[] {response vars, failed var names}.
	 */
	private SRDU wmSeizeWorkItem_a(int a_SessionHandle, int a_WorkItemID, List a_RequestVarList) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		WfProperties responseVarList = new WfProperties();
		ArrayList failedVarList = new ArrayList();
		Ret seizeRet = taskManager.mworkPool.seizeWorkItem(d.loginID, a_WorkItemID, a_RequestVarList, responseVarList, failedVarList);
		// The pool's Ret is converted as-is, so the seize status and info reach the caller
		// unchanged; the result array is added only when that status is success.
		SRDU rdu = new SRDU(seizeRet);
		if (rdu.isRetSuccess()) {
			rdu.setRetObject(new Object[] { responseVarList, failedVarList });
		}
		return rdu;
	}

	@Override
	public SRDU wmCommitWorkItem(int a_SessionHandle, int a_TaskID, String a_SelectedTranslation, String a_UserAdvice, WfProperties a_ResponseVarList) throws RemoteException {
		try {
			long startTime = System.currentTimeMillis();
			SRDU r = wmCommitWorkItem_a(a_SessionHandle, a_TaskID, a_SelectedTranslation, a_UserAdvice, a_ResponseVarList);
			if (SGlobal.traceLogEnable)
				log.debug("wmCommitWorkItem(%d,%d,%s,%s,%s)=【%s】 : %,dms", a_SessionHandle, a_TaskID, a_SelectedTranslation, a_UserAdvice, a_ResponseVarList, r, System.currentTimeMillis() - startTime);
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/**
	 * completeMe_SingleUser reports overall failure through its boolean and explains it through
	 * info; per-variable problems are collected separately in failedVarList.
	 */
	private SRDU wmCommitWorkItem_a(int a_SessionHandle, int a_TaskID, String a_SelectedTranslation, String a_UserAdvice, WfProperties a_ResponseVarList) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		ArrayList failedVarList = new ArrayList();
		boolean completeOK = taskManager.mworkPool.completeMe_SingleUser(d.loginID,
				a_TaskID, a_SelectedTranslation, a_UserAdvice, a_ResponseVarList, failedVarList, info);
		if (completeOK) {
			SRDU rdu = new SRDU();
			// Success is split into two codes: retVal 0 means every response variable was
			// accepted, and 1 means the item completed but some variables failed. For example, two
			// rejected variables give retVal 1 and a retObject list of size 2, so callers must
			// inspect retVal as well as the status.
			rdu.setRetVal(failedVarList.size() != 0 ? 1 : 0);
			rdu.setInfo(info.toString());
			rdu.setRetObject(failedVarList);
			return rdu;
		} else {
			// The failure carries info, which may include text left by getLoginData as well as the
			// completion failure.
			return SRDU.getFailureRDU(info.toString());
		}

	}

	@Override
	public SRDU wmUnseizeWorkItem(int a_SessionHandle, int a_TaskID) throws RemoteException {
		try {
			long startTime = System.currentTimeMillis();
			SRDU r = wmUnseizeWorkItem_a(a_SessionHandle, a_TaskID);
			if (SGlobal.traceLogEnable)
				log.debug("wmCommitWorkItem(%d,%d)=【%s】 : %,dms", a_SessionHandle, a_TaskID, r, System.currentTimeMillis() - startTime);
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	private SRDU wmUnseizeWorkItem_a(int a_SessionHandle, int a_TaskID) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The unseize is scoped to the caller's loginID, and its Ret becomes the SRDU directly.
		Ret ret = taskManager.mworkPool.unseizeWorkItem_SingleUser(d.loginID, a_TaskID);
		return new SRDU(ret);
	}

	@Override
	public SRDU getWorkflowVars(int a_SessionHandle, int a_TaskID, List a_RequestVarList) throws RemoteException {
		long startTime = System.currentTimeMillis();
		SRDU rdu = getWorkflowVars_a(a_SessionHandle, a_TaskID, a_RequestVarList);
		if (SGlobal.traceLogEnable) {
			log.debug("api:getWorkflowVars(%d,%d,%s)=【%s】【%s】 : %,dms : %s", a_SessionHandle, a_TaskID, a_RequestVarList, rdu, rdu.getRetObject(), System.currentTimeMillis() - startTime, Toolfunc.getCallStack(0, 2));
		}
		return rdu;
	}

	private SRDU getWorkflowVars_a(int a_SessionHandle, int a_TaskID, List a_RequestVarList) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The work item is found by task ID alone, with no check that it belongs to the caller's
		// login.
		MWorkItem workitem = taskManager.mworkPool.findWorkitem(a_TaskID);

		if (workitem == null)
			return SRDU.getFailureRDU("invalid workItemID");

		// The work item's ninfo supplies the flow, instance, path and node coordinates that locate
		// its node in the workflow engine; the engine's SRDU is returned unchanged.
		return bweClientApi.getWfRemote().getVarValues(workitem.ninfo.flowId, workitem.ninfo.instanceId, workitem.ninfo.pathID, workitem.ninfo.nodeId, a_RequestVarList);
	}

	@Override
	public SRDU updateWorkflowVars(int a_SessionHandle, int a_TaskID, WfProperties a_UpdatedVarList) throws RemoteException {
		long startTime = System.currentTimeMillis();
		SRDU r = updateWorkflowVars_a(a_SessionHandle, a_TaskID, a_UpdatedVarList);
		if (SGlobal.traceLogEnable) {
			log.debug("api:updateWorkflowVars(%d,%d,%s)=【%s】【%s】 : %,dms : %s", a_SessionHandle, a_TaskID, a_UpdatedVarList, r, r.getRetObject(), System.currentTimeMillis() - startTime, Toolfunc.getCallStack(0, 2));
		}
		return r;
	}

	private SRDU updateWorkflowVars_a(int a_SessionHandle, int a_TaskID, WfProperties a_UpdatedVarList) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		MWorkItem workitem = taskManager.mworkPool.findWorkitem(a_TaskID);
		if (workitem == null)
			return SRDU.getFailureRDU("invalid workItemID");

		WfProperties inVars = new WfProperties();
		inVars.setProp("flowId", workitem.ninfo.flowId);
		inVars.setProp("instanceId", workitem.ninfo.instanceId);
		inVars.setProp("runtimePath", workitem.ninfo.pathID);
		inVars.setProp("nodeId", workitem.ninfo.nodeId);

		// Updates are applied in the engine at the work item's own node coordinates, and the
		// engine's SRDU is returned as is.
		return bweClientApi.getWfRemote().updateFlowVars(workitem.ninfo.flowId, workitem.ninfo.instanceId, workitem.ninfo.pathID, workitem.ninfo.nodeId, a_UpdatedVarList);
	}

	@Override
	public SRDU wmGetMyHandles(String a_LoginID, String a_Password) {
		SRDU ret = new SRDU();
		List<Integer> handles = taskManager.sessionManager.getSessionHandles(a_LoginID, a_Password, ret);
		if (ret.isRetSuccess()) {
			ret.setRetObject(handles);
		}
		return ret;
	}

	@Override
	public SRDU createInstance(int a_SessionHandle, int a_FlowID, int a_SaveSheet, int a_InstanceId, WfProperties a_InputVarList) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		return bweClientApi.getWfRemote().createTopInstance(a_FlowID, a_SaveSheet, a_InstanceId, a_InputVarList);
	}

	@Override
	public SRDU getWorkItemTimeInfo(int a_SessionHandle, int a_TaskID) {
		// Exceptions here, including a null log bean or time status on the work item, are logged
		// and returned as a failure SRDU.
		try {
			long startTime = System.currentTimeMillis();
			SRDU r = getWorkItemTimeInfo_a(a_SessionHandle, a_TaskID);
			if (SGlobal.traceLogEnable)
				log.debug("getWorkItemTimeInfo(%d,%d)=【%s】 : %,dms", a_SessionHandle, a_TaskID, r, System.currentTimeMillis() - startTime);
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/**
	 * Builds one WfProperties snapshot per call. Descriptive fields come from the work item's
	 * ManualForm_LogBean, timing fields from workTimeStatus, and the status from the work item
	 * itself.
	 */
	private SRDU getWorkItemTimeInfo_a(int a_SessionHandle, int a_TaskID) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		MWorkItem workitem = taskManager.mworkPool.findWorkitem(a_TaskID);
		if (workitem == null)
			return SRDU.getFailureRDU("invalid workItemID");

		// Success info is whatever getLoginData left in info; on a valid handle that may be empty.
		SRDU ret = SRDU.getSuccessRDU(info.toString());
		WfProperties workItemInfo = new WfProperties();
		ManualForm_LogBean lb = workitem.getLogBean();
		workItemInfo.setProp("mworkDir", lb.getMworkDir());
		workItemInfo.setProp("mworkName", lb.getMworkName());
		workItemInfo.setProp("authList", lb.getAuthList());
		workItemInfo.setProp("formName", lb.getFormName());
		workItemInfo.setProp("paraText", lb.getParaText());
		workItemInfo.setProp("taskAbstract", lb.getTaskAbstract());
		workItemInfo.setProp("taskArriveTime", workitem.workTimeStatus.taskArriveTime);
		// The minute counters are ints, so they are stored as decimal strings; for example, 90
		// elapsed minutes becomes "90".
		workItemInfo.setProp("usedTime_Minutes", Integer.toString(workitem.workTimeStatus.elapsedWorkTimelen_Minutes));
		workItemInfo.setProp("maxRunWorkLen_Minutes", Integer.toString(workitem.workTimeStatus.maxRunWorkLen_Minutes));
		workItemInfo.setProp("maxWorkTimeLen", workitem.maxWorkTimeLen);
		// Status is passed as its toString() text, so the caller receives a name rather than the
		// enum or object itself.
		workItemInfo.setProp("status", workitem.getStatus().toString());
		workItemInfo.setProp("seizeTime", workitem.workTimeStatus.seizeTime);

		ret.setRetObject(workItemInfo);
		return ret;
	}

	@Override
	public SRDU wmQuerySeizedWorkList(int a_SessionHandle, String a_FlowNamePattern) {
		long startTime = System.currentTimeMillis();
		SRDU r = wmQuerySeizedWorkList_a(a_SessionHandle, a_FlowNamePattern);
		if (LogSwitch_magent.logTaskQryApi) {
			log.debug("api:wmQuerySeizedWorkList(%d,%s)=【%s】【%s】 : %,dms : %s", a_SessionHandle, a_FlowNamePattern, r, r.getRetObject(), System.currentTimeMillis() - startTime, Toolfunc.getCallStack(0, 2));
		}
		return r;
	}

	private SRDU wmQuerySeizedWorkList_a(int a_SessionHandle, String a_FlowNamePattern) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		SRDU ret = SRDU.getSuccessRDU();
		// Returns the full seized-items map for this login, unpaged.
		ret.setRetObject(taskManager.mworkPool.querySeizedWorkListByLogin(d.loginID, a_FlowNamePattern));
		return ret;
	}

	/**
	 * 分页查询待办工单。
	 */
	@Override
	public SRDU wmQueryWorkList(int a_SessionHandle, String a_FlowNamePattern, int pageSize, int reqestPageIdx) {

		try {
			long startTime = System.currentTimeMillis();
			// Same catch-and-convert wrapper as the unpaged query, with the paging arguments added
			// to the log line.
			SRDU r = wmQueryWorkList_a(a_SessionHandle, a_FlowNamePattern, pageSize, reqestPageIdx);
			if (LogSwitch_magent.logTaskQryApi) {
				log.debug("wmQueryWorkList(%d,%s,%d,%d)=【%s】【%s】  : %,dms", a_SessionHandle, a_FlowNamePattern, pageSize, reqestPageIdx, r, r.getRetObject(), System.currentTimeMillis() - startTime);
			}
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/**
	 * 分页查询待办工单。结果为 { Map<Integer, MWorkItem> 当页数据, PageInfo 分页信息 }
	 */
	private SRDU wmQueryWorkList_a(int a_SessionHandle, String a_FlowNamePattern, int pageSize, int reqestPageIdx) {

		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		SRDU ret = SRDU.getSuccessRDU();
		// The full work list is fetched on every call and paged in memory, so the cost follows the
		// total list size whatever pageSize is.
		Map<Integer, MWorkItem> totalWorkList = taskManager.mworkPool.queryWorkListByLogin(d.loginID, a_FlowNamePattern);

		// 在服务器进行分页
		PageInfo returnedPageInfo = new PageInfo();
		List<MWorkItem> buf = new ArrayList<MWorkItem>();
		// Pagetool.pagination copies the requested page of the collection into buf and records the
		// paging details in returnedPageInfo; how page indexes are counted and how an out-of-range
		// index is handled are decided there.
		Pagetool.pagination(totalWorkList.values(), pageSize, reqestPageIdx, buf, returnedPageInfo);
		// LinkedHashMap keeps buf's order, so the page entries stay in pagination order while
		// being keyed by workitemID; two items with the same ID would collapse into one entry.
		Map<Integer, MWorkItem> returnedPageData = new LinkedHashMap<Integer, MWorkItem>();
		for (MWorkItem wi : buf) {
			returnedPageData.put(wi.workitemID, wi);
		}

		ret.setRetObject(new Object[] { returnedPageData, returnedPageInfo });
		return ret;
	}

	/**
	 * 分页查询已签收工单。结果形式与 wmQueryWorkList_a 相同。
	 */
	@Override
	public SRDU wmQuerySeizedWorkList(int a_SessionHandle, String a_FlowNamePattern, int pageSize, int reqestPageIdx) {
		try {
			long startTime = System.currentTimeMillis();
			// Converts exceptions to a failure SRDU, unlike the unpaged overload of this query.
			SRDU r = wmQuerySeizedWorkList_a(a_SessionHandle, a_FlowNamePattern, pageSize, reqestPageIdx);
			if (LogSwitch_magent.logTaskQryApi)
				log.debug("wmQuerySeizedWorkList(%d,%s,%d,%d)=【%s】 : %,dms", a_SessionHandle, a_FlowNamePattern, pageSize, reqestPageIdx, r, System.currentTimeMillis() - startTime);
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	private SRDU wmQuerySeizedWorkList_a(int a_SessionHandle, String a_FlowNamePattern, int pageSize, int reqestPageIdx) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null) {
			return SRDU.getFailureRDU("invalid session handle");
		}

		SRDU ret = SRDU.getSuccessRDU();
		// The pool returns a LinkedHashMap, so values() iterates in that map's insertion order and
		// the page is cut from a stable sequence.
		LinkedHashMap<Integer, MWorkItem> totalWorkList = taskManager.mworkPool.querySeizedWorkListByLogin(d.loginID, a_FlowNamePattern);

		// 在服务器进行分页
		PageInfo returnedPageInfo = new PageInfo();

		List<MWorkItem> buf = new ArrayList<MWorkItem>();
		Pagetool.pagination(totalWorkList.values(), pageSize, reqestPageIdx, buf, returnedPageInfo);
		LinkedHashMap<Integer, MWorkItem> returnedPageData = new LinkedHashMap<Integer, MWorkItem>();
		for (MWorkItem wi : buf) {
			returnedPageData.put(wi.workitemID, wi);
		}
		// Same two-element result as the paged to-do query: index 0 holds the page map and index 1
		// the PageInfo.
		ret.setRetObject(new Object[] { returnedPageData, returnedPageInfo });
		return ret;
	}

	/**
	 * 尚未实现，总是返回失败。
	 */
	@Override
	public SRDU queryWorkListByPosition(int a_SessionHandle, String a_PositionID, String a_FlowNamePattern, int pageSize, int reqestPageIdx) throws RemoteException {
		return SRDU.getFailureRDU("Func not implemented yet:   public RDU queryWorkListByPosition(int handle, String positionID, String flowNamePattern, int pageSize, int reqestPageIdx)");
	}

	/**
	 * 获取职位、部门及根部门信息。
	 * @return{positionBase,deptBase,rootDept}
	 */
	@Override
	public SRDU getPositionBase() {
		SRDU rdu = SRDU.getSuccessRDU();
		// Always succeeds; the array order is fixed as position base, department list, root
		// department, and clients rely on that order when reading the result.
		Object[] objs = { taskManager.orgManager.getPositionBase(), taskManager.orgManager.getDepartments(), taskManager.orgManager.getRootDepartment() };
		rdu.setRetObject(objs);
		return rdu;
	}

	/**
	 * 获取登陆用户信息。
	 */
	@Override
	public SRDU getLoginBase() {
		SRDU rdu = SRDU.getSuccessRDU();
		// Needs no session and always reports success, whatever getLoginBase returns.
		rdu.setRetObject(taskManager.orgManager.getLoginBase());
		return rdu;
	}

	@Override
	public SRDU validateLogin(String a_LoginID, String a_Password) {
		SRDU rdu = new SRDU();
		// Checks credentials against the organization data without opening a session or returning
		// a handle; the LoginData is attached only when validation succeeds.
		LoginData d = taskManager.orgManager.validateLogin(a_LoginID, a_Password, rdu);
		if (rdu.isRetSuccess()) {
			rdu.setRetObject(d);
		}
		return rdu;
	}

	@Override
	public SRDU createInstance(int a_SessionHandle, String a_FlowName, int a_SaveSheet, int a_InstanceId, WfProperties a_InputVarList) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");
		// Same as the numeric overload except that the flow is chosen by name; the session again
		// only gates the call.
		return bweClientApi.getWfRemote().createTopInstance(a_FlowName, a_SaveSheet, a_InstanceId, a_InputVarList);
	}

	@Override
	public SRDU killWorkItem(int a_SessionHandle, int a_TaskID, String a_Cause) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The kill is made under the caller's loginID; the pool's Ret outcome is copied into a
		// fresh SRDU.
		Ret ret = taskManager.mworkPool.killWorkItem(d.loginID, a_TaskID);
		SRDU rdu = new SRDU();
		rdu.copyFrom(ret);

		return rdu;
	}

	@Override
	public SRDU getNodeHitCounters(int a_SessionHandle, int a_InstanceId) throws RemoteException {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");
		// The session only gates access; the counters come straight from the engine for the given
		// instance ID.
		return bweClientApi.getWfRemote().getNodeHitCounters(a_InstanceId);
	}

	@Override
	public SRDU wmGetLogBean(int a_SessionHandle, int a_TaskID) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The pool looks up the log bean by both login and task, so the result depends on the
		// caller's login.
		I_BlogBean logBean = taskManager.mworkPool.getLogBean(d.loginID, a_TaskID);
		// The status is success exactly when a bean was found; a null bean gives a failure whose
		// retObject is null.
		SRDU rdu = SRDU.getRDU(logBean != null);
		rdu.setRetObject(logBean);

		return rdu;
	}

	/**
	 * 未实现
	 */
	@Override
	public SRDU getProcessKeyDesc() throws RemoteException {
		return SRDU.getSuccessRDU("未实现。");
	}

	@Override
	public SRDU checkMSerialUsable(String a_MSerial) {
		// The DAO reports whether the serial already exists, and the negation makes success mean
		// usable. For example, an existing serial gives getRDU(false), a failure.
		boolean b = !taskManager.mworkPool.getDao().checkWhetherMSerialExist(a_MSerial);
		return SRDU.getRDU(b);
	}

	/**
	 * 获取以给定前导开头的已有流水号中最大的一个。
	 * @param leading 前导部分
	 */
	@Override
	public SRDU getMaxSerial(String leading) {
		SRDU rdu = new SRDU();
		// The DAO writes its status into rdu and returns the serial; the serial is attached
		// whatever that status is, so on failure the retObject may still be set.
		String maxMSerial = taskManager.mworkPool.getDao().getMaxSerial(leading, rdu);
		rdu.setRetObject(maxMSerial);
		return rdu;
	}

	@Override
	public SRDU clearMSerial(String a_MSerial) {
		long startTime = System.currentTimeMillis();
		SRDU r = clearMSerial_a(a_MSerial);
		if (SGlobal.traceLogEnable)
			log.debug("api:clearMSerial(%s)=【%s】 : %,dms : %s", a_MSerial, r, System.currentTimeMillis() - startTime, Toolfunc.getCallStack(0, 2));
		return r;
	}

	private SRDU clearMSerial_a(String a_MSerial) {
		Ret ret = taskManager.mworkPool.clearMSerial(a_MSerial);
		if (ret.isRetSuccess()) {
			// An action-log row is written only after a successful clear. It uses the pool's next
			// action serial, the cleared serial, the Clear action type, the system timestamp and
			// the literal "api", so failed clears leave no record.
			WfmActLog alog = new WfmActLog(taskManager.mworkPool.getNextActSerial(), a_MSerial, 0, MorderConst.MOrderActType.Clear.toString(), Timetool.getSysTimestamp(), "api", "", "");
			taskManager.mworkPool.getDao().savePojo(alog);
		}
		// The clear's own Ret is returned; the action-log save does not change the reported
		// outcome.
		return new SRDU(ret);
	}

	@Override
	public SRDU reloadOrgnization() {
		// Needs no session; the org manager's reload result is passed through unchanged.
		Ret r = taskManager.orgManager.reloadOrgData();
		return new SRDU(r);
	}

	/**
	 * 分配新的流水号：在给定的前导后加上指定位数的自增长数字。
	 * @param a_Leading 前导
	 * @param digitTextLen 数字部分的位数
	 */
	@Override
	public SRDU getNextMSerial(String a_Leading, int digitTextLen) {
		long startTime = System.currentTimeMillis();
		// The pool builds the whole SRDU, new serial included; this method only times it and logs
		// it when tracing is on.
		SRDU r = taskManager.mworkPool.getNextMSerial(a_Leading, digitTextLen);
		if (SGlobal.traceLogEnable)
			log.debug("api:getNextMSerial(%s,%d)=【%s】【%s】 : %,dms : %s", a_Leading, digitTextLen, r, r.getRetObject(), System.currentTimeMillis() - startTime, Toolfunc.getCallStack(0, 2));
		return r;
	}

	/*
	 * 查询当前登录用户创建的流水单。
	 */
	@Override
	public SRDU wmQueryMOrders_CreatedByMe(int a_SessionHandle, boolean activeInclude, boolean historyInclude, String a_StartTime, String a_EndTime) {
		try {
			long startTime = System.currentTimeMillis();
			// Exceptions from the pool query are logged and returned as a failure SRDU.
			SRDU r = wmQueryMOrders_CreatedByMe_a(a_SessionHandle, activeInclude, historyInclude, a_StartTime, a_EndTime);
			if (SGlobal.traceLogEnable)
				log.debug("wmQueryMOrders_CreatedByMe(%d,%b,%b,%s,%s)=【%s】 : %,dms", a_SessionHandle, activeInclude, historyInclude, a_StartTime, a_EndTime, r, System.currentTimeMillis() - startTime);
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	private SRDU wmQueryMOrders_CreatedByMe_a(int a_SessionHandle, boolean activeInclude, boolean historyInclude, String a_StartTime, String a_EndTime) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The whole LoginData is passed rather than just loginID, and the two flags choose whether
		// active and history orders are included within the time range.
		return taskManager.mworkPool.wmQueryMOrders_CreatedByMe(d, activeInclude, historyInclude, a_StartTime, a_EndTime);
	}

	/**
	 * 查询我办理过的已完结工单
	 */
	@Override
	public SRDU wmQueryMyFinshedWorkList(int a_SessionHandle, String a_FlowNamePattern, String a_StartTime, String a_EndTime) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// Has no try/catch; the pool receives the full LoginData and builds the SRDU.
		return taskManager.mworkPool.wmQueryMyFinshedWorkList(d, a_FlowNamePattern, a_StartTime, a_EndTime);
	}

	/**
	 * 查询指定编号流水单的流转过程。
	 */
	@Override
	public SRDU wmGetMOrderTrail(int a_SessionHandle, String a_MSerial) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The session only gates access; the trail is looked up by serial alone, whoever created
		// or handled it.
		return taskManager.mworkPool.wmGetMOrderTrail(a_MSerial);
	}

	/*
	 * 查询指定编号流水单明细。
	 */
	@Override
	public SRDU wmGetMOrderDetail(int a_SessionHandle, String a_MSerial) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The session only gates access; the detail is looked up by serial alone.
		return taskManager.mworkPool.wmGetMOrderDetail(a_MSerial);
	}

	@Override
	public SRDU getOrgProperties() throws RemoteException {
		// Needs no session and always reports success with the org manager's property map.
		Map<String, Object> m = taskManager.orgManager.getOrgProperties();
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(m);
		return rdu;
	}

	//修改工单的authList
	@Override
	public SRDU changeWorkItemAuthStr(int a_SessionHandle, int a_TaskID, String a_newPosition, String a_newUser) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The caller's login only gates access; the new position and user are applied to the task
		// without reference to who is asking.
		return new SRDU(taskManager.mworkPool.changeWorkItemAuthStr(a_TaskID, a_newPosition, a_newUser));
	}

	@Override
	public SRDU deliverWorkItemToUser(int a_SessionHandle, int a_TaskID, String a_newUser) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// Unlike deliverWorkItem_MeToUser, no LoginData is passed, so the pool moves the item
		// regardless of its current holder.
		return new SRDU(taskManager.mworkPool.deliverWorkItemToUser(a_TaskID, a_newUser));
	}

	@Override
	public SRDU abortWorkItemAndJumpToNode(int a_SessionHandle, int a_TaskID, String a_NodeId, boolean a_MultiUser, String a_AssignPosition, String a_WhoDeliver) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// The session only gates access; the task ID, target node, multi-user flag, assigned
		// position and deliverer text go straight to the pool.
		return new SRDU(taskManager.mworkPool.abortWorkItemAndJumpToNode(a_TaskID, a_NodeId, a_MultiUser, a_AssignPosition, a_WhoDeliver));

	}

	//预估下一节点
	@Override
	public SRDU estimateNextWorkItem(int a_SessionHandle, int a_TaskID, WfProperties a_UpdatedVarList, int a_SearchLimit) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// Passes the caller's LoginData and the proposed variable updates to the pool, which
		// builds the SRDU; a_SearchLimit is passed through unchanged.
		SRDU ret = taskManager.mworkPool.estimateNextWorkItem(d, a_TaskID, a_UpdatedVarList, a_SearchLimit);
		return ret;
	}

	@Override
	public SRDU estimateFollowedWorkItem(int a_SessionHandle, String a_flowName, WfProperties a_InArgVarList, WfProperties a_UpdatedVarList, int a_SearchLimit) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// Works from a flow name and input arguments rather than an existing task, and the
		// LoginData is not passed on.
		SRDU ret = taskManager.mworkPool.estimateFollowedWorkItem(a_flowName, a_InArgVarList, a_UpdatedVarList, a_SearchLimit);
		return ret;
	}

	//流水单跳转到指定节点
	public SRDU jumpMOrderToNode(int a_SessionHandle, String a_MSerial, String a_NodeId, boolean a_MultiUser, String a_AssignPosition, String a_WhoDeliver) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");
		// Addresses the order by its serial rather than a task ID and otherwise mirrors
		// abortWorkItemAndJumpToNode; it has no @Override annotation.
		return new SRDU(taskManager.mworkPool.jumpMOrderToNode(a_MSerial, a_NodeId, a_MultiUser, a_AssignPosition, a_WhoDeliver));

	}

	@Override
	public SRDU relocateMItemAuthUsers(int a_SessionHandle, int a_TaskID) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// Only the task ID goes to the pool; the caller's identity plays no part beyond the
		// session check.
		Ret ret = taskManager.mworkPool.relocateMItemAuthUsers(a_TaskID);
		SRDU rdu = new SRDU(ret);

		return rdu;
	}

	@Override
	public SRDU deliverWorkItem_MeToUser(int a_SessionHandle, int a_TaskID, String a_newUser) {
		StringBuffer info = new StringBuffer();
		LoginData d = taskManager.sessionManager.getLoginData(a_SessionHandle, info);
		if (d == null)
			return SRDU.getFailureRDU("invalid session handle");

		// Passes the caller's LoginData so the pool can tie the hand-over to the current user,
		// unlike deliverWorkItemToUser.
		return new SRDU(taskManager.mworkPool.deliverWorkItem_MeToUser(d, a_TaskID, a_newUser));
	}

	@Override
	public SRDU reloadUser(String a_LoginId) {
		SRDU rdu = new SRDU();
		// reloadUser writes its status into rdu. A null result then overrides that status with
		// "not found" even if the manager reported success, so success here always comes with a
		// non-null LoginData.
		LoginData ld = taskManager.orgManager.reloadUser(a_LoginId, rdu);
		rdu.setRetObject(ld);
		if (ld == null) {
			rdu.setFailure("not found");
		}
		return rdu;

	}

	@Override
	public SRDU reloadRole(String a_RoleId) {
		SRDU rdu = new SRDU();
		// Same rule as reloadUser: a null PositionData forces a "not found" failure after the
		// manager's own status has been written.
		PositionData role = taskManager.orgManager.reloadRole(a_RoleId, rdu);
		rdu.setRetObject(role);
		if (role == null) {
			rdu.setFailure("not found");
		}
		return rdu;
	}

}
