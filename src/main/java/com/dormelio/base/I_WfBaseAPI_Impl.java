/*
 * Exposes the workflow base server's template store to remote RMI callers. Each public method
 * reads flow registrations, versions and builds from the shared baseTemplateContainer, taken from
 * the application's workspace, and wraps the outcome in an SRDU that carries success or failure,
 * info text and a return object. Write operations pair a call on the container's updateManager
 * with a change to the in-memory maps; updateFlowBuild adds the build in memory first and removes
 * it again if saving fails. Builds and pages can travel as serialized, optionally zipped byte
 * arrays, and getFollowedNodes recurses into sub-flows while tracking visited flows. Agent,
 * process, permission and compile requests are delegated to the deploy container, the process
 * manager, BcaAuthUtil and Maketool.
 */
package com.dormelio.base;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfBaseAPI;
import com.dormelio.api.remote.SRDU;
import com.dormelio.auth.util.BcaAuthUtil;
import com.dormelio.bstudio.Maketool;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.sum.WfNodePropUnit;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.BcaConst;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.io.Serializable;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** <p>服务接口，对外提供各种远程调用方法</p>
 * <p>此处业务实现方法标注public、throws RemoteException，表示是一个可供RMI调用的方法</p>
 */
public class I_WfBaseAPI_Impl extends WfUnicastRemoteObject implements I_WfBaseAPI {
	private static final long serialVersionUID = 20090527L;
	/**
	 * Owning application; the constructor reads app.wfResContainer from it, so a null app fails
	 * with a NullPointerException there even when assertions are disabled.
	 */
	public BcaBase app;
	/**
	 * Workspace taken from app.wfResContainer; it gives access to the deploy container, the
	 * process manager and the template container.
	 */
	public WfResWorkspace ws; 
	/**
	 * Cached reference to ws.baseTemplateContainer, the store of flows, versions, builds and
	 * subject templates that most methods here query or update.
	 */
	public BaseResContainer baseTemplateContainer;

	/**
	 * The superclass registers this remote object under wholeURL before the fields are set; the
	 * asserts only run when the JVM has assertions enabled.
	 */
	public I_WfBaseAPI_Impl(BcaBase app, String wholeURL) throws RemoteException{
		super(wholeURL);
		this.app = app;
		assert this.app != null;
		ws = app.wfResContainer;
		assert ws != null;
		this.baseTemplateContainer = this.ws.baseTemplateContainer;
		assert this.baseTemplateContainer != null;
	}

	/** 根据名称正则表达式匹配来返回模板列表
	 * @param regx regx正则表达式，全部流程请填"*"
	 * @return 返回模板ID与模板<b>注册对象</b>的Map
	 * @throws RemoteException
	 */
	@Override
	public SRDU getFlowList(String regx) throws RemoteException {
		SRDU ret = SRDU.getSuccessRDU();
		// Filtering is skipped when Stringtool.isStringEmpty accepts regx or when regx is exactly
		// "*", so every registered flow is returned.
		boolean matchAlways = Stringtool.isStringEmpty(regx) || "*".equals(regx);
		// The pattern is compiled even when matchAlways is set, but p is only used when
		// matchAlways is false.
		Pattern p = Regxtool.compileRegularX(regx, true, false);
		// A LinkedHashMap keeps the result in the order the container's flows are iterated, keyed
		// by flow ID.
		Map<Integer,WfFlowRegRt> flows = new LinkedHashMap<Integer,WfFlowRegRt>();
		for (WfFlowRegRt flow : baseTemplateContainer.flows.values()) {
			// matches() requires the compiled pattern to cover the whole flow name; a match on
			// only part of the name does not count.
			if(!matchAlways && !(p.matcher(flow.getFlowName()).matches())){
				continue;
			}
			flows.put(flow.getFlowId(), flow);
		}
		ret.setRetObject(flows);
		return ret;
	}

	/** 取得流程模板的注册对象
	 * @param flowId 取得流程ID
	 * @return
	 */
	@Override
	public SRDU getFlowReg(int flowId) throws RemoteException {
		// getByK1 is the lookup by flow ID; a miss gives a failure SRDU instead of a success with
		// a null return object.
		WfFlowRegRt flow = baseTemplateContainer.flows.getByK1(flowId);
		if( flow == null)
			return SRDU.getFailureRDU("flow "+ flowId + " not found.");
		SRDU ret = SRDU.getSuccessRDU("Flow "+flowId);
		ret.setRetObject(flow);
		return ret;
	}

	/** 根据流程ID及保存序号返回流程构建对象
	 * @param flowId
	 * @param saveSerial
	 * @param zipRmiObj 是否序列化并压缩后返回
	 * @return WfFlowBuildRt或其压缩后的字节数组
	 * @throws RemoteException
	 */
	@Override
	public SRDU getFlowBuild(int flowId, int saveSerial, boolean zipRmiObj) throws RemoteException {
		// Wraps getFlowBuild_a so that any exception is logged with its call location and returned
		// as a failure SRDU carrying ex.toString(), instead of reaching the remote caller.
		try {
			long startTime = System.currentTimeMillis();
			SRDU r = getFlowBuild_a(flowId, saveSerial, zipRmiObj);
			// Elapsed time is logged only when trace logging is on; the %,d format prints the
			// milliseconds with grouping separators, e.g. 1234 as 1,234ms.
			if (SGlobal.traceLogEnable) {	// 记录调用耗时
				log.debug("api:getFlowBuild(%d,%d,%b)=【%s】 : %,dms", flowId, saveSerial,
						zipRmiObj, r, System.currentTimeMillis() - startTime);
			}
			return r;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.toString(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	private SRDU getFlowBuild_a(int flowId, int saveSerial, boolean zipRmiObj) throws RemoteException {
		// checkLazyLoading runs before getFlowBuild for this flow; among the build lookups here,
		// only this path and getFollowedNodes_a make that call.
		baseTemplateContainer.checkLazyLoading(flowId);
		WfFlowBuildRt flowVerBuild = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (flowVerBuild == null)
			return SRDU.getFailureRDU("flowVerBuild " + flowId + "," + saveSerial + " not found.");
		SRDU ret = SRDU.getSuccessRDU();
		// With zipRmiObj the build is serialized by Serialtool and then zipped, and ret is passed
		// to Ziptool.zip so the zip step reports through the same SRDU; the caller then receives a
		// byte[] that it must unzip and deserialize, not a WfFlowBuildRt.
		if (zipRmiObj) {	// 序列化过程
			byte[] ss = Serialtool.pushObject(flowVerBuild);
			byte[] zz = Ziptool.zip(ss, ret);
			ret.setRetObject(zz); // 返回的是压缩后的字节数组
		} else
			ret.setRetObject(flowVerBuild);
		return ret;
	}

	/** 保存传来的流程注册属性，流程ID为0时作为新流程保存
	 * @param complexObjs
	 * @return 注册流程ID
	 * @throws RemoteException
	 */
	@Override
	public SRDU updateFlowRegAttribute(HashMap complexObjs) throws RemoteException {
		// The registration must be stored under the key "flow" in the map; other entries are
		// ignored.
		WfFlowRegRt flow = (WfFlowRegRt) complexObjs.get("flow");
		assert flow != null;
		boolean newFlowFlag = false;
		// A flow ID of 0 marks a new flow: an ID from getNextFlowId is written into the pojo, so
		// the ID returned at the end is the newly assigned one.
		if (flow.getFlowId() == 0) {
			flow.getPojo().setFlowId(baseTemplateContainer.getNextFlowId());
			newFlowFlag = true;
		} else {
			// For an existing registration, its version list, build list, latest-version pointers
			// and container link are copied onto the incoming object, so the replacing put below
			// does not drop the cached flow's versions and builds.
			WfFlowRegRt oldFlow = baseTemplateContainer.flows.getByK1(flow.getFlowId());
			if (oldFlow != null) {
				flow.setFlowVerList(oldFlow.getFlowVerList());
				flow.theLatestVer = oldFlow.theLatestVer;
				flow.buildList = oldFlow.getBuildList();
				flow.theLatestVerBuild = oldFlow.theLatestVerBuild;
				flow.templateContainer = oldFlow.templateContainer;
			}
			// A non-zero ID that is not yet registered is still saved as a new flow, keeping the
			// caller's ID.
			newFlowFlag = oldFlow == null;
		}
		// The flow is saved first; if saving fails, the in-memory map is left unchanged.
		if (!baseTemplateContainer.updateManager.updateFlowRegAttribute(flow, newFlowFlag))
			return SRDU.getFailureRDU("save WfFlowRegRt <%d> failed.", flow.getFlowId());
		// Only after a successful save does the incoming object replace the cached entry.
		baseTemplateContainer.flows.safelyPut(flow);
		if (SGlobal.debugLogEnable)
			log.debug("updateFlowReg:" + flow.overview());
		SRDU ret = SRDU.getSuccessRDU("WfFlowRegRt attributes updated");
		ret.setRetObject(flow.getFlowId());
		return ret;
	}

	/**
	 * 更新指定流程版本对象的属性
	 * @param complexObjs
	 * @return SRDU
	 */
	@Override
	public SRDU updateFlowVerAttribute(HashMap complexObjs) {
		WfFlowVerRt flowVer = (WfFlowVerRt) complexObjs.get("flowVer");
		assert flowVer != null;
		// The owning flow must already be registered; no version is saved for an unknown flow.
		WfFlowRegRt flow = baseTemplateContainer.getFlow(flowVer.flowId);
		if (flow == null)
			return SRDU.getFailureRDU("flow " + flowVer.flowId + " not found.");
		WfFlowVerRt oldFlowVer = baseTemplateContainer.getFlowVer(flowVer.flowId, flowVer.getVersionId());
		// Runtime links (owning flow, build serials, container and latest build) are copied from
		// the cached version so the replacing object keeps them.
		if (oldFlowVer != null) {
			flowVer.flow = oldFlowVer.flow;
			flowVer.buildSerials = oldFlowVer.buildSerials;
			flowVer.templateContainer = oldFlowVer.templateContainer;
			flowVer.theLatestVerBuild = oldFlowVer.theLatestVerBuild;
		}
		// The second argument is true when no cached version exists, following the same
		// new-or-existing convention as updateFlowRegAttribute.
		if (!baseTemplateContainer.updateManager.updateFlowVer(flowVer, oldFlowVer == null))
			return SRDU.getFailureRDU("save WfFlowVerRt <%d,%d> failed.", flowVer.flowId, flowVer.getVersionId());
		// The version is attached to the flow only after a successful save.
		flow.addFlowVer(flowVer);
		if (SGlobal.debugLogEnable)
			log.debug("updateFlowVer:" + flowVer.overview());
		return SRDU.getSuccessRDU("FlowVer attributes updated");
	}

	/** 返回流程模板编辑区的主题模板列表
	 * @return
	 * @throws RemoteException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public SRDU getSubjectsTemplates() throws RemoteException {
		SRDU ret = SRDU.getSuccessRDU();
		// The container's own collection is placed in the SRDU; a remote caller receives a
		// serialized copy of it through RMI.
		ret.setRetObject(this.baseTemplateContainer.subjectTemplates);
		return ret;
	}

	/** 返回所有树节点，作为保存节点的目录提供查询
	 * @return 返回目录信息
	 * @throws RemoteException */
	@Override
	@SuppressWarnings("unchecked")
	public SRDU getSubjectTreeLeafList() throws RemoteException {
		SRDU ret = SRDU.getSuccessRDU();
		ret.setRetObject(this.baseTemplateContainer.subjectDirs);
		return ret;
	}

	/** 取得指定流程构建的页面，序列化（可压缩）后返回
	 * @param flowId 流程ID
	 * @return
	 */
	@Override
	public SRDU getFlowPages(int flowId, int saveSerial, boolean zipRmiObj) {
		// Unlike getFlowBuild, the pages are always returned as bytes: serialized and zipped when
		// zipRmiObj is true, otherwise only serialized.
		WfFlowBuildRt flowVerBuild = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (flowVerBuild == null)
			return SRDU.getFailureRDU("flowVerBuild " + flowId + "," + saveSerial + " not found.");
		SRDU ret = SRDU.getSuccessRDU("FlowPages", true);
		byte[] pagesByteArray;
		if (zipRmiObj)
			pagesByteArray = Ziptool.serialAndZip(flowVerBuild.flowPages, ret);
		else
			pagesByteArray = Serialtool.pushObject(flowVerBuild.flowPages);
		ret.setRetObject(pagesByteArray);
		return ret;
	}

	/**
	 * 删除指定流程
	 * @param flowId
	 * @return SRDU
	 */
	@Override
	public SRDU removeFlowReg(int flowId) {
		// The stored record is removed even when the flow is missing from memory; the result only
		// reflects whether removeFlow found the flow in the container.
		baseTemplateContainer.updateManager.removeFlowReg(flowId);
		if (baseTemplateContainer.removeFlow(flowId))
			return SRDU.getSuccessRDU("WfFlowRegRt " + flowId + " removed");
		return SRDU.getFailureRDU("flow " + flowId + " not found");
	}

	/**
	 * 移除指定flowVerBuild
	 * @param flowId 流程ID
	 * @param saveSerial
	 * @return SRDU
	 */
	@Override
	public SRDU removeFlowBuild(int flowId, int saveSerial) {
		// The build is fetched before it is removed because clearFvbDataStore needs the object
		// afterwards, and storage is cleared only if the in-memory removal succeeded.
		WfFlowBuildRt flowVerBuild = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (baseTemplateContainer.removeFlowVerBuild(flowId, saveSerial)) {
			baseTemplateContainer.updateManager.clearFvbDataStore(flowVerBuild);
			return SRDU.getSuccessRDU("flow " + flowId + "," + saveSerial + " is removed.");
		}
		return SRDU.getFailureRDU("flow " + flowId + "," + saveSerial + " not exist.");
	}

	/**
	 * 根据节点编码取得节点属性
	 * @param flowId
	 * @param saveSerial
	 * @param nodeCode
	 * @return SRDU
	 */
	@Override
	public SRDU getNodeProperties(int flowId, int saveSerial, String nodeCode) {
		WfFlowBuildRt flowVerBuild = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (flowVerBuild == null)
			return SRDU.getFailureRDU("flowVerBuild " + flowId + "," + saveSerial + " not found.");
		StringBuffer err = new StringBuffer();
		// getByK2 looks the node up by its code; the other node lookups in this class use getNode
		// with a numeric node ID.
		WfNodeRt node = flowVerBuild.nodes.getByK2(nodeCode);
		if (node == null)
			return SRDU.getFailureRDU("Node " + nodeCode + " not exist.");
		SRDU ret = SRDU.getSuccessRDU("NodeProperties");
		// The node's whole properties object becomes the return object.
		ret.setRetObject(node.properties);
		return ret;
	}

	/** 取得流程版本最新的保存序号，找不到时返回0
	 * @param flowId
	 * @param version
	 * @return
	 */
	@Override
	public int getLatestSaveSerial(int flowId, int version) {
		// A missing version yields 0 with a warning in the log, not an error.
		WfFlowVerRt flowVer = baseTemplateContainer.getFlowVer(flowId, version);
		if (flowVer == null) {
			log.warn("flowVer " + flowId + "," + version + " not found");
			return 0;
		}
		return flowVer.getLatestSaveSerial();
	}

	/** 删除流程版本最新保存序号之前的历史构建
	 * @param flowId
	 * @param version
	 * @return
	 */
	@Override
	public SRDU clearHistoryBuildOfFlowVer(int flowId, int version) {
		WfFlowVerRt flowVer = baseTemplateContainer
			.getFlowVer(flowId, version);
		if (flowVer == null)
			return SRDU.getFailureRDU("flowVer " + flowId + "," + version + " not found");
		String removedBuilds = "";
		StringBuffer errInfo = new StringBuffer();
		// Serials 1 up to but not including the latest are checked, so the newest build is kept;
		// e.g. latest serial 5 checks 1 to 4.
		for (int i = 1; i < flowVer.getLatestSaveSerial(); i++) {
			WfFlowBuildRt flowVerBuild = baseTemplateContainer.getFlowBuild(flowId, i);
			// getFlowBuild is keyed by flow and serial, so a serial is cleared only when the build
			// exists and is listed in this version's buildSerials; serials of the flow's other
			// versions are left alone.
			if (flowVerBuild != null && flowVer.buildSerials.contains(i)) {
				baseTemplateContainer.updateManager.clearFvbDataStore(flowVerBuild);
				removedBuilds += " " + i + " ";
				// Storage is cleared before the build is removed from the flow; errInfo collects
				// messages across iterations but is not returned.
				flowVer.flow.removeBuild(i, errInfo);
			}
		}
		return SRDU.getSuccessRDU("Flow " + flowId + ", " + version + ": removed save vers: "
				+ removedBuilds + ".");
	}

	/** 批量删除流程的旧构建，只保留最近reservedSaveVersions个（至少1个）
	 * @param flowId
	 * @param version
	 * @param reservedSaveVersions
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU batchRemoveBuildOfFlowVer(int flowId, int version, int reservedSaveVersions)
		throws RemoteException {
		WfFlowVerRt flowVer = baseTemplateContainer.getFlowVer(flowId, version);
		if (flowVer == null)
			return SRDU.getFailureRDU("flowVer <%d,%d> out found.", flowId, version);
		WfFlowRegRt flow = flowVer.flow;
		assert flow != null;
		// At least one build is kept, even when zero or a negative number is passed.
		reservedSaveVersions = Math.max(reservedSaveVersions, 1);
		// Cut-off serial: e.g. latest serial 10 with 3 reserved gives 7, so every serial up to 7
		// is removed and 8 to 10 stay.
		int maxSerialToMove = flow.getLatestSaveSerial() - reservedSaveVersions;
		// The serials come from the flow, not from this version, and are copied into a sorted
		// TreeSet snapshot, so removeBuild can change the flow's own set while the loop runs.
		Set<Integer> serials = new TreeSet<Integer>(flow.getBuildSerials());
		StringBuffer errInfo = new StringBuffer();
		for (Integer s : serials) {
			if(s <= maxSerialToMove){
				flow.removeBuild(s, errInfo);
				errInfo.setLength(0);	// 错误信息不累计
			}
		}
		// Storage is pruned by one call with the flow's domain, flow ID and cut-off serial, after
		// the in-memory loop.
		baseTemplateContainer.updateManager.removeFvbBeforeSerial(flow.getPojo().getDomainId(), flowId, maxSerialToMove);
		return SRDU.getSuccessRDU("Flow " + flowId + ", " + version + ": removed save vers: <="
				+ reservedSaveVersions + ".");
	}

	/**
	 * 移除双标识的(flowId ,version)对应工作流程版本
	 * @param flowId
	 * @param version
	 * @return SRDU
	 */
	@Override
	public SRDU removeFlowVer(int flowId, int version){
		WfFlowVerRt flowVer = baseTemplateContainer.getFlowVer(flowId, version);
		if (flowVer == null)
			return SRDU.getFailureRDU("flow " + flowId + "," + version + " not exist.");
		// The stored version is removed before the version is dropped from the container.
		baseTemplateContainer.updateManager.removeFlowVer(flowVer);
		baseTemplateContainer.removeFlowVer(flowId, version);
		return SRDU.getSuccessRDU("flow " + flowId + "," + version + " is removed.");
	}

	/**
	 * 取得流程默认的编辑版本
	 * @param flowId
	 * @return SRDU
	 */
	@Override
	public SRDU getDefaultEditVersion(int flowId) {
		WfFlowRegRt flow = baseTemplateContainer.flows.getByK1(flowId);
		if (flow == null)
			return SRDU.getFailureRDU("flow " + flowId + " not found.");
		// The version number comes from the registration's defEditingVer; the failure message
		// includes that number so a dangling default shows up.
		WfFlowVerRt flowVer = baseTemplateContainer.getFlowVer(flowId, flow.getPojo().getDefEditingVer());
		if (flowVer == null)
			return SRDU.getFailureRDU("flow's defEditingVer: " + flowId + ","
					+ flow.getPojo().getDefEditingVer() + " not found.");
		SRDU ret = SRDU.getSuccessRDU("FlowVer");
		ret.setRetObject(flowVer);
		return ret;
	}

	/**
	 * 取得流程默认的运行版本
	 * @param flowId
	 * @return SRDU
	 */
	@Override
	public SRDU getDefaultRunVersion(int flowId) {
		WfFlowRegRt flow = baseTemplateContainer.flows.getByK1(flowId);
		if (flow == null)
			return SRDU.getFailureRDU("flow " + flowId + " not found.");
		// Same lookup as getDefaultEditVersion, but through the registration's defRunningVer.
		WfFlowVerRt flowVer = baseTemplateContainer.getFlowVer(flowId, flow.getPojo().getDefRunningVer());
		if (flowVer == null)
			return SRDU.getFailureRDU("flow's defRunningVer: " + flowId + ","
					+ flow.getPojo().getDefRunningVer() + " not found.");
		SRDU ret = SRDU.getSuccessRDU("FlowVer");
		ret.setRetObject(flowVer);
		return ret;
	}

	/**
	 * 获取flowVer
	 * @param flowId
	 * @param version
	 * @return flowVer
	 */
	@Override
	public SRDU getFlowVer(int flowId, int version){
		WfFlowVerRt flowVer = baseTemplateContainer.getFlowVer(flowId, version);
		if (flowVer == null)
			return SRDU.getFailureRDU("flowVer " + flowId + "," + version + " not found.");
		SRDU ret = SRDU.getSuccessRDU();
		ret.setRetObject(flowVer);
		return ret;
	}

	/** 取得指定流程ID的所有版本
	 * @param flowId
	 * @return
	 */
	@Override
	public SRDU getFlowVerList(int flowId) {
		WfFlowRegRt flow = baseTemplateContainer.flows.getByK1(flowId);
		if (flow == null)
			return SRDU.getFailureRDU("flow " + flowId + " not found.");
		SRDU ret = SRDU.getSuccessRDU("Flow " + flowId + "'s version list");
		ret.setRetObject(flow.getFlowVerList());
		return ret;
	}

	/** 判断指定流程ID是否已经注册
	 * @param flowId
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU checkFlowExistInBase(int flowId) throws RemoteException {
		// The answer is carried only by success or failure; both results have empty info. The
		// overload below does the same lookup by flow code through containsK2.
		if (this.baseTemplateContainer.flows.containsK1(flowId))
			return SRDU.getSuccessRDU("");
		return SRDU.getFailureRDU("");
	}

	/** 判断指定流程编码是否已经注册 */
	@Override
	public SRDU checkFlowExistInBase(String flowCode) throws RemoteException {
		if (this.baseTemplateContainer.flows.containsK2(flowCode))
			return SRDU.getSuccessRDU("");
		return SRDU.getFailureRDU("");
	}

	/**
	 * 重新保存指定流程的注册属性
	 * @throws RemoteException
	 */
	@Override
	public SRDU updateFlowInstNamePtr(int flowId, int instNamePtr) throws RemoteException {
		// Re-saves the cached registration as an existing flow, so newFlowFlag is false.
		WfFlowRegRt flow = baseTemplateContainer.getFlow(flowId);
		if (flow == null)
			return SRDU.getFailureRDU("flow not found.");
		if (!baseTemplateContainer.updateManager.updateFlowRegAttribute(flow, false))
			return SRDU.getFailureRDU("save WfFlowRegRt <%d> failed.", flowId);
		return SRDU.getSuccessRDU("");
	}

	/**
	 * 得到所有代理器
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU getAgents() throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU();
		// The deploy container's agent collection is returned as is; getAgentProcesses and
		// getCenterConfigs below work the same way.
		rdu.setRetObject(ws.baseDeployContainer.agents);
		return rdu;
	}

	/**
	 * 得到代理执行进程
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU getAgentProcesses() throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(ws.baseDeployContainer.agentProcesses);
		return rdu;
	}

	/** 取线型集合
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU getWfConnectionStyles() throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(ws.baseTemplateContainer.connectionStyles);
		return rdu;
	}

	/**
	 * 根据流程名称搜索流程对象
	 * @param flowName
	 * @return SRDU
	 */
	@Override
	public SRDU getFlowReg(String flowName) throws RemoteException {
		// getByK2 looks the flow up by name, the same lookup getFlowId uses.
		WfFlowRegRt flow = baseTemplateContainer.flows.getByK2(flowName);
		if (flow == null)
			return SRDU.getFailureRDU("flow <" + flowName + "> not found.");
		SRDU ret = SRDU.getSuccessRDU();
		ret.setRetObject(flow);
		return ret;
	}

	/**
	 * 根据流程名称取流程ID，找不到时返回-1
	 * @param flowName
	 * @return SRDU
	 */
	@Override
	public SRDU getFlowId(String flowName) throws RemoteException {
		WfFlowRegRt flow = baseTemplateContainer.flows.getByK2(flowName);
		if (flow == null) {
			SRDU rdu = SRDU.getFailureRDU("flow <" + flowName + "> not found.");
			// The return object is also set to -1 on a miss, so a caller that only reads the
			// return object can still tell that the flow was not found.
			rdu.setRetObject(-1);
			return rdu;
		}
		SRDU ret = SRDU.getSuccessRDU();
		ret.setRetObject(flow.getFlowId());
		return ret;
	}
	
	/**
	 * 保存一份最新编辑的流程内容（flowPages及fvb），分配新的保存序号
	 * @param zipRmiObj 传入的字节数组是否经过压缩
	 */
	@Override
	public SRDU updateFlowBuild(byte[] pageByteArray, byte[] fvbByteArray, boolean zipRmiObj) throws RemoteException {
		if (zipRmiObj) {
			Ret r = new Ret();
			pageByteArray = Ziptool.unzip(pageByteArray, r);
			fvbByteArray = Ziptool.unzip(fvbByteArray, r);
		}
		// The build object is deserialized first because its flow ID selects the target flow.
		WfFlowBuildRt fvb = (WfFlowBuildRt)Serialtool.popObject(fvbByteArray);
		assert fvb != null;
		@SuppressWarnings("unchecked")
		Map<String,WfFlowPageRt> flowPages = (Map<String, WfFlowPageRt>) Serialtool.popObject(pageByteArray);
		assert flowPages != null;
		StringBuffer errInfo = new StringBuffer();
		WfFlowRegRt flow = baseTemplateContainer.getFlow(fvb.getFlowId());
		if (flow == null)
			return SRDU.getFailureRDU("flow <%d> not found", fvb.getFlowId());
		// The flow assigns a new save serial, replacing whatever serial the client sent, so each
		// save adds a new build instead of overwriting an existing one.
		int newSerial = flow.getNewSaveSerial();
		fvb.getPojo().setSaveSerial(newSerial);
		// On the deserialized build, pages are attached before the children's owner fields and the
		// node-connection associations are rebuilt.
		fvb.setPages(flowPages);
		fvb.refreshAllChildrenOwnerFields();
		fvb.rebuildAllWfNodeConnectionAssociations();
		// The build joins the flow in memory before it is saved, so it is visible at once.
		flow.addBuild(fvb);
		fvb.getFlowNode().setBasicProperties();
		// Any stored data for this build is cleared before the new write.
		baseTemplateContainer.updateManager.clearFvbDataStore(fvb);
		// 若更新失败了，就还原
		if (baseTemplateContainer.updateManager.updateFlowVerBuild(fvb, errInfo) == false){
			flow.removeBuild(newSerial, new StringBuffer());
			return SRDU.getFailureRDU(errInfo);
		}
		SRDU ret = SRDU.getSuccessRDU("Flow updated, new Serial is "+fvb.getSaveSerial());
		// The return object is the assigned save serial, which the client needs in order to fetch
		// this build later.
		ret.setRetObject(fvb.getSaveSerial());
		return ret;
	}
	
	/** RMI传参测试，恒返回失败 */
	@Override
	public SRDU testRMI(List list, Map map, Serializable obj, byte[] b) throws RemoteException {
		return SRDU.getFailureRDU("");
	}

	@Override
	public SRDU getCenterConfigs() throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(ws.baseDeployContainer.centerConfigs);
		return rdu;
	}

	/** 根据登录用户ID及流程包路径表达式匹配，获取需要显示的流程
	 * @throws RemoteException */
	@Override
	public SRDU getFlowNameIdMaps(String loginUserId, String regx) throws RemoteException {
		// A single pattern is wrapped in a one-element array for the array overload.
		return getFlowNameIdMaps(loginUserId, new String[] { regx });
	}

	/** 根据登录用户ID及流程包路径表达式匹配，获取需要显示的流程
	 * @param regxs 正则表达式
	 * @return
	 * @throws RemoteException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public SRDU getFlowNameIdMaps(String loginUserId, String[] regxs) throws RemoteException {
		SRDU ret = SRDU.getSuccessRDU("", true);
		Queue<Pattern> patterns = new LinkedList<Pattern>();
		boolean matchAlways;
		// 若正则为*或者没有参数，就认为正则是*
		if (regxs.length == 0 || regxs[0].equals("*") || regxs[0].isEmpty())
			matchAlways = true;
		else{
			matchAlways = false;
			for (String s : regxs) {
				Pattern p = Regxtool.compileRegularX(s, true, false);
				// Patterns for which compileRegularX returns null are dropped; if all of them are
				// dropped, nothing matches and the map stays empty.
				if (p != null)
					patterns.add(p);
			}
		}
		// 用有序的TreeMap来存放
		TreeMap<String,Integer> name2id = new TreeMap<String, Integer>();
		for (WfFlowRegRt flow : baseTemplateContainer.flows.values()) {
			// The package name is derived from the flow name by Stringtool.findPkgName, and the
			// user's permission on that package must reach list level, otherwise the flow is
			// skipped before any pattern matching.
			String pkg = Stringtool.findPkgName(flow.getFlowName());
			String bcaAuth = BcaAuthUtil.getInst().getBcaAuth(loginUserId, pkg);
			boolean enable = Wftool.isBcaAuthEnabled(bcaAuth, BcaConst.BcaAuthLevel.list);
			if(!enable)
				continue;	// 没有权限就不显示了
			if(matchAlways){ name2id.put(flow.getFlowName(), flow.getFlowId());	// matchAlways时，就填一下吧
				continue;
			}
			for (Pattern p : patterns) {
				Matcher m = p.matcher(flow.getFlowName());
				if (m.matches()) {
					name2id.put(flow.getFlowName(), flow.getFlowId());
				}
			}
		}
		ret.setRetObject(name2id);
		return ret;
	}

	/** 根据起始节点，查找其下游节点
	 * @param nodeId
	 * @param nodeCodePattern
	 * @param actIdPattern
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU getFollowedNodes(int flowId, int saveSerial, int nodeId, String nodeCodePattern, String actIdPattern) throws RemoteException {
		// flowIdsToSkip starts empty and is shared across the whole recursive search.
		SRDU ret = SRDU.getSuccessRDU("");
		Set<Integer> flowIdsToSkip = new HashSet<Integer>();
		List<WfNodeSummary> followedNodes = getFollowedNodes_a(flowId, saveSerial, nodeId, nodeCodePattern,
				actIdPattern, flowIdsToSkip, ret);
		// On failure the helper sets ret's failure and returns null, so the return object is null.
		ret.setRetObject(followedNodes);
		return ret;
	}

	/** 查找下游节点，并挂上节点的关键属性<br>
	 * 遇到子流程节点时，递归查找子流程各开始节点的下游节点；flowIdsToSkip记录已查找过的流程，避免重复进入
	 * @param nodeId
	 * @return
	 */
	private List<WfNodeSummary> getFollowedNodes_a(int flowId, int saveSerial, int nodeId, String nodeCodePattern, String actIdPattern, Set<Integer> flowIdsToSkip, Ret ret) {
		baseTemplateContainer.checkLazyLoading(flowId);
		WfFlowBuildRt fvb = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (fvb == null) {
			ret.setFailure("flowVerBuild <%d,%d> not found.", flowId, saveSerial);
			return null;
		}
		// The flow is marked visited before its sub-flows are explored, so a sub-flow pointing
		// back to an already visited flow is not entered again, which stops recursion on cycles.
		flowIdsToSkip.add(flowId);
		List<WfNodeSummary> followedNodes = fvb.getFollowedNodes(nodeId, nodeCodePattern, actIdPattern, ret);
		if(!ret.isRetSuccess()){
			return null;
		}
		List<WfNodeSummary> fnodesInSubFlow = new ArrayList<WfNodeSummary>();	// 存放从子流程下找出来的节点
		// followedNodes is not changed inside this loop; nodes found in sub-flows are collected
		// separately and appended after it.
		for (WfNodeSummary sum : followedNodes) {
			WfNodeRt n = fvb.getNode(sum.nodeId);
			if (n == null)
				continue;
			// A node whose activity template check fails keeps its summary but gets no key
			// properties and no sub-flow search.
			if (n.checkActivityTemplate() == false) {
				continue;
			}
			for (WfPropertyView pv : n.activityTemplate.propertyViewList){
				if(pv.isKeyPropFlag()){	// 挂上关键属性
					sum.checkProperties();
					// Each key property value is cut to its leftmost 990 characters before it is
					// stored on the summary.
					sum.properties.setProp(pv.getPropKey(), Stringtool.getLeftSubstr(n.getPropValAsString(pv.getPropKey()), 990));	// 只取前990个字符
				}
			}
			// Only nodes whose activity is a sub-flow lead into recursion.
			if (!n.activityTemplate.isSubFlow())
				continue;
			// A separate Ret keeps a failure inside a sub-flow from marking the whole call as
			// failed; such a branch just returns null and is skipped below.
			Ret r = new Ret();
			// The sub-flow is found by name, using the node's subFlowName property value.
			String sfn = n.getPropValAsString("subFlowName");
			WfFlowRegRt subflow = baseTemplateContainer.getFlow(sfn);
			// Unknown sub-flows and sub-flows already in flowIdsToSkip are skipped.
			if (subflow == null || flowIdsToSkip.contains(subflow.getFlowId()))
				continue;
			baseTemplateContainer.checkLazyLoading(subflow.getFlowId());
			// Sub-flow builds are always read at save serial 0, not at the caller's serial.
			WfFlowBuildRt sfvb = baseTemplateContainer.getFlowBuild(subflow.getFlowId(), 0);
			if (sfvb == null)
				continue;
			// prepareRunning is called before getStartNodes, and its error buffer is discarded.
			sfvb.prepareRunning(new StringBuffer());
			// Each start node is searched: the entry call does not test flowIdsToSkip, so start
			// nodes A and B of sub-flow 2 are both searched, while any node inside 2 that points
			// back to flow 1 or 2 is skipped.
			for (WfNodeRt subn : sfvb.getStartNodes()) {
				List<WfNodeSummary> fn2 = getFollowedNodes_a(subflow.getFlowId(), 0, subn.getNodeId(),
						nodeCodePattern, actIdPattern, flowIdsToSkip, r);
				if (fn2 != null) {
					fnodesInSubFlow.addAll(fn2);
				}
			}
		}
		followedNodes.addAll(fnodesInSubFlow);
		return followedNodes;
	}

	/** 取节点概要 */
	@Override
	public SRDU getNodeSummary(int flowId, int saveSerial, int nodeId) throws RemoteException {
		WfFlowBuildRt fvb = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (fvb == null) {
			return SRDU.getFailureRDU("flowVerBuild <%d,%d> not found.", flowId, saveSerial);
		}
		// getNode looks the node up by its numeric ID within this build.
		WfNodeRt wfNode = fvb.getNode(nodeId);
		if (wfNode == null) {
			return SRDU.getFailureRDU("WfNodeRt <%d> not found.", nodeId);
		}
		SRDU ret = SRDU.getSuccessRDU();
		ret.setRetObject(wfNode.getSummary());
		return ret;
	}

	/** 按键列表取节点属性，返回取到的属性及取不到的键列表 */
	@Override
	@SuppressWarnings("unchecked")
	public SRDU getNodeProperties(int flowId, int saveSerial, int nodeId, List<String> keys) throws RemoteException {
		WfFlowBuildRt fvb = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (fvb == null) {
			return SRDU.getFailureRDU("flowVerBuild <%d,%d> not found.", flowId, saveSerial);
		}
		WfNodeRt wfNode = fvb.getNode(nodeId);
		if (wfNode == null) {
			return SRDU.getFailureRDU("WfNodeRt <%d> not found.", nodeId);
		}
		// Keys present on the node are copied into a new WfProperties and missing keys go to
		// failedVarList; the flag passed to getSuccessRDU tells whether any key was missing, and
		// the return object is the array {properties, failedVarList}.
		WfProperties properties = new WfProperties();
		List<String> failedVarList = new ArrayList<String>();
		for(String key : keys){
			// containsKey is tested instead of checking for a null value, so a key that is present
			// with a null value counts as found.
			if(wfNode.properties.containsKey(key)){
				properties.setProp(key, wfNode.getPropVal(key));
			} else{
				failedVarList.add(key);
				continue;
			}
		}
		SRDU ret = SRDU.getSuccessRDU(!failedVarList.isEmpty());
		Object[] objs = new Object[] {properties, failedVarList};
		ret.setRetObject(objs);
		return ret;
	}

	/** 取单个节点属性值 */
	@Override
	public SRDU getNodePropertyVal(int flowId, int saveSerial, int nodeId, String key) throws RemoteException {
		WfFlowBuildRt fvb = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (fvb == null) {
			return SRDU.getFailureRDU("flowVerBuild <%d,%d> not found.", flowId, saveSerial);
		}
		WfNodeRt wfNode = fvb.getNode(nodeId);
		if (wfNode == null) {
			return SRDU.getFailureRDU("WfNodeRt <%d> not found.", nodeId);
		}
		// A missing key is a failure that names the key, not a success with a null return object.
		if(wfNode.properties.containsKey(key)){
			SRDU ret = SRDU.getSuccessRDU();
			ret.setRetObject(wfNode.getPropVal(key));
			return ret;
		} else{
			return SRDU.getFailureRDU("key <%s> not exist.", key);
		}
	}

	/** 批量取节点属性值，返回填好值的列表及取不到的列表 */
	@Override
	@SuppressWarnings("unchecked")
	public SRDU getNodePropertyValList(int flowId, int saveSerial, List<WfNodePropUnit> props)
		throws RemoteException {
		WfFlowBuildRt fvb = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (fvb == null) {
			return SRDU.getFailureRDU("flowVerBuild <%d,%d> not found.", flowId, saveSerial);
		}
		List<WfNodePropUnit> failureProperties = new ArrayList<WfNodePropUnit>();
		// The caller's units are filled in place by setValue, and the same list is returned as the
		// first array element; units whose node or key is missing are also listed in the second
		// element.
		for(WfNodePropUnit pu : props){
			WfNodeRt wfNode = fvb.getNode(pu.nodeId);
			if (wfNode == null) {
				failureProperties.add(pu);
				continue;
			}
			if(wfNode.properties.containsKey(pu.key)){
				pu.setValue(wfNode.getPropVal(pu.key));
			} else{
				failureProperties.add(pu);
				continue;
			}
		}
		
		SRDU ret = SRDU.getSuccessRDU(!failureProperties.isEmpty());
		Object[] objs = new Object[] {props, failureProperties};
		ret.setRetObject(objs);
		return ret;
	}
	

	/** 取下一个可用的流程ID */
	@Override
	public SRDU getNextFlowId() throws RemoteException {
		// Returns the value of the same getNextFlowId source that updateFlowRegAttribute uses for
		// flow ID 0.
		int nextFlowId = baseTemplateContainer.getNextFlowId();
		SRDU ret = SRDU.getSuccessRDU("");
		ret.setRetObject(nextFlowId);
		return ret;
	}

	/** 保存源码到文件并编译到对应的类目录
	 * @param source
	 * @param fileName 不带扩展名时放到源码目录下；带扩展名时是文件路径，须在源码目录内
	 * @param sourceType
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU compileSource(String source, String fileName, String sourceType) throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU("");
		String cp = PubConfig.getConfig().getFlowCompileClassPaths();
		assert cp != null;
		// A name without a dot becomes <sourceDir>/<name>.java; e.g. name Foo with source dir src
		// gives src/Foo.java.
		if(!fileName.contains("."))	// 文件名不带扩展名时，放到源码目录下
			fileName = Maketool.getSourceDir(sourceType)+"/"+fileName+".java";
		else if (!Paths.get(fileName).toAbsolutePath().normalize().startsWith(Paths.get(Maketool.getSourceDir(sourceType)).toAbsolutePath().normalize()))
			return SRDU.getFailureRDU("compileSource: <%s> is not in the source dir.", fileName);
		// Compilation runs only when the source file was saved; otherwise retVal is set to -1.
		Ret saveRet = Filetool.saveStringToTextFile(fileName, source);
		if (saveRet.isRetSuccess()) {
			// Info is cleared before Maketool.compile writes its result into rdu.
			rdu.setInfo("");
			String classDir = Maketool.getClassDir(sourceType);
			Maketool.compile(fileName, cp, classDir, rdu);
			// When deleteCreatedSource is set, the source file is deleted after compiling,
			// whatever the compile outcome.
			if (PubConfig.getConfig().deleteCreatedSource) {
				Filetool.deleteFile(fileName);
			}
		} else {
			rdu.setRetVal(-1);
		}
		return rdu;
	}

	/** 流程改名 */
	@Override
	public SRDU renameFlow(int flowId, String newName) throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		// On failure, the container's errInfo becomes the failure info.
		if(baseTemplateContainer.renameFlow(flowId, newName, errInfo))
			return SRDU.getSuccessRDU();
		else
			return SRDU.getFailureRDU(errInfo.toString());
	}

	/** 注册进程 */
	@Override
	public SRDU regProcess(WfProcessBean processBean) throws RemoteException {
		try {
			// Exceptions from the process manager become failure SRDUs carrying ex.toString(),
			// while the log line uses ex.getMessage(); the other process methods below handle
			// errors the same way.
			int processId = ws.getProcessManager().regProcess(processBean);
			SRDU rdu = SRDU.getSuccessRDU();
			rdu.setRetObject(processId);
			return rdu;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/** 取进程 */
	@Override
	public SRDU getProcess(int processId) throws RemoteException {
		try {
			WfProcessBean bean = ws.getProcessManager().getProcess(processId);
			if (bean == null) {
				return SRDU.getFailureRDU("process not found.");
			}
			SRDU rdu = SRDU.getSuccessRDU();
			rdu.setRetObject(bean);
			return rdu;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/** 注销进程 */
	@Override
	public SRDU unregProcess(int processId) throws RemoteException {
		try {
			WfProcessBean bean = ws.getProcessManager().unregProcess(processId);
			// The result is success only when the manager returned the removed bean; null means
			// there was no such process.
			SRDU rdu = SRDU.getRDU(bean != null);
			return rdu;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/** 取所有进程 */
	@Override
	public SRDU getAllProcesses() throws RemoteException {
		try {
			Map<Integer,WfProcessBean> processes = ws.getProcessManager().getAllProcesses();
			// A null map is a failure with empty info, while an empty map is still a success.
			if (processes == null) {
				return SRDU.getFailureRDU("");
			}
			SRDU rdu = SRDU.getSuccessRDU();
			rdu.setRetObject(processes);
			return rdu;
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	/** 保存活动注册
	 @param act
	 @return
	 @throws RemoteException
	 */
	@Override
	public SRDU saveWfActReg(WfActRegRt act) throws RemoteException {
		// The container's Ret is converted into an SRDU with the same retVal and info; the save
		// methods and delete methods below convert their results the same way.
		Ret ret = ws.baseTemplateContainer.saveWfActReg(act);
		return new SRDU(ret.getRetVal(), ret.getInfoString());
	}

	@Override
	public SRDU getPreviousNodes(int flowId, int saveSerial, int nodeId, String nodeNamePattern,
			String actIdPattern) throws RemoteException {
		// Unlike getFollowedNodes, there is no lazy loading and no sub-flow recursion, and the
		// node list is set only when fvb.getPreviousNodes leaves rdu successful.
		WfFlowBuildRt fvb = baseTemplateContainer.getFlowBuild(flowId, saveSerial);
		if (fvb == null) {
			return SRDU.getFailureRDU("flowVerBuild <%d,%d> not found.", flowId, saveSerial);
		}
		SRDU rdu = SRDU.getSuccessRDU("");
		List<WfNodeSummary> followedNodes = fvb.getPreviousNodes(nodeId, nodeNamePattern,
				actIdPattern, rdu);
		if (rdu.isRetSuccess()) {
			rdu.setRetObject(followedNodes);
		}
		return rdu;
	}

	/** 创建和更新主题模板
	 * @param subjectTemplateReg
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU saveWfSubjectTemplateReg(WfSubjectTemplateReg subjectTemplateReg) throws RemoteException {
		Ret ret = ws.baseTemplateContainer.saveWfSubjectTemplateReg(subjectTemplateReg);
		return new SRDU(ret.getRetVal(), ret.getInfoString());
	}

	/** 重新装载主题模板区
	 * @return
	 * @throws RemoteException */
	@Override
	public SRDU reloadSubjectDir() throws RemoteException{
		// A handle is created before the reload, and the assert expects it to be positive.
		this.baseTemplateContainer.createHandle();	// 先创建句柄
		assert this.baseTemplateContainer.handle > 0;
		Ret ret;
		try {
			// Subject templates are loaded only if the directory reload succeeded; otherwise the
			// reload's failure is returned.
			ret = this.baseTemplateContainer.reloadSubjectTemplateDir();
			if(ret.isRetSuccess())
				ret = this.baseTemplateContainer.loadSubjectTemplates();
		} catch (Throwable e) {
			throw e;
		}
		return new SRDU(ret.getRetVal(), ret.getInfoString());
	}

	/** 删除主题目录
	 * @param dir
	 * @return 
	 * @throws RemoteException */
	@Override
	public Ret deleteSubjectDir(String dir) throws RemoteException{
		// Declared to return Ret, but an SRDU built from the container's result is returned;
		// deleteSubject and deleteAct below do the same.
		Ret ret = ws.baseTemplateContainer.deleteSubjectDir(dir);
		return new SRDU(ret.getRetVal(), ret.getInfoString());
	}

	/** 删除节点信息及主题文件
	 * @param subj
	 * @return 
	 * @throws RemoteException */
	@Override
	public Ret deleteSubject(WfSubjectTemplateReg subj) throws RemoteException{
		Ret ret = ws.baseTemplateContainer.deleteSubject(subj);
		return new SRDU(ret.getRetVal(), ret.getInfoString());
	}

	/** 删除活动注册
	 * @param act
	 * @return */
	@Override
	public Ret deleteAct(WfActRegRt act) throws RemoteException{
		Ret ret = ws.baseTemplateContainer.deleteAct(act);
		return new SRDU(ret.getRetVal(), ret.getInfoString());
	}

	/** 更新代理器
	 * @param act
	 * @param p
	 * @return
	 * @throws RemoteException */
	@Override
	public Ret updateAgent(PoUpdateAction act, WfAgentReg p) throws RemoteException {
		return ws.baseDeployContainer.updateAgent(act, p);
	}

	/** 更新代理执行进程
	 * @param act
	 * @param p
	 * @return
	 * @throws RemoteException */
	@Override
	public Ret updateAgentProcess(PoUpdateAction act, WfAgentProcessReg p) throws RemoteException {
		return ws.baseDeployContainer.updateAgentProcess(act, p);
	}

	/**
	 * 获取BCA系统关键字及释意（尚未实现）
	 * @return
	 */
	@Override
	public SRDU getProcessKeyDesc() throws RemoteException{
		return SRDU.getSuccessRDU("尚未实现");
	}
	/**
	 * 本系统是否处于关闭状态
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public SRDU isSystemShutdownFlag() throws RemoteException{
		// Reports only the in-memory flag, which starts false and is set only by
		// setSystemShutdownFlag.
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(this.systemShutdownFlag);
		return rdu; 
	}
	private boolean systemShutdownFlag = false;	// 服务关闭标志
	/**
	 * 本系统下达关闭指令，并写下关闭信号文件
	 * @throws RemoteException
	 */
	@Override
	public void setSystemShutdownFlag() throws RemoteException{
		// Besides setting the flag, writes "true" to a signal file given by the relative name
		// bca_down_signal.txt.
		this.systemShutdownFlag = true;
		Filetool.saveStringToTextFile("bca_down_signal.txt", "true");
	}
	/** 关闭服务 */
	@Override
	public SRDU shutdownApp() throws RemoteException{
		log.info("BcaBase will shutdown.");
		// Logs the shutdown, then defers to the superclass's shutdownApp for the actual work and
		// the result.
		return super.shutdownApp();
	}

	@Override
	public SRDU checkBcaAuth(String userid, String password) throws RemoteException{
		// A successful login returns empty info, and a failed login returns the info "checkLogin
		// failure".
		boolean loginOK = BcaAuthUtil.getInst().checkLogin(userid, password);
		return SRDU.getRDU(loginOK, loginOK ? "" : "checkLogin failure");
	}

	/** 返回是否开放BCA模块权限控制
	 @return
	 */
	@Override
	public boolean isBcaAuthCheckEnable() throws RemoteException{
		return BcaAuthUtil.getInst().isBcaAuthCheckEnable();
	}

	/** 根据模板流程创建新流程
	 * @param templateFlowName
	 * @param newFlowName
	 * @param newFlowLabel
	 * @param deleteAtExist
	 * @param args
	 * @return
	 * @throws RemoteException */
	@Override
	public SRDU createBcaFlowByTemplate(String templateFlowName, String newFlowName,
			String newFlowLabel, boolean deleteAtExist, WfProperties args)
			throws RemoteException {
		return ws.baseTemplateContainer.createBcaFlowByTemplate(templateFlowName, newFlowName, newFlowLabel, deleteAtExist, args);
	}

	@Override
	public SRDU getSubjectsTemplatesByHDomain(int domain) throws RemoteException {
		return ws.baseTemplateContainer.getSubjectsTemplatesByHDomain(domain);
	}
}
