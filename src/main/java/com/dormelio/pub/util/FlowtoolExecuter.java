/*
 * Wraps workflow-engine helpers behind one lazily created shared object: reading, writing and
 * copying an instance's properties, serial numbers, process-wide named counters and flags, lookups
 * of runtime nodes, subjects and connections, agent readiness, property snapshots, and actions a
 * child subflow takes on its parent. Every instance-scoped method first resolves the instance id
 * through the EngineManager captured at construction, then works on that instance's runtime flow.
 * The four single-value property getters and setters store their error text in one shared field,
 * so getLastErrMsg reports whichever of those calls ran last, on any thread. Parent actions follow
 * the child's creator data to the parent instance and the node that spawned it, and for kill
 * requests also to the runtime path.
 */
package com.dormelio.pub.util;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.EngineManager;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.act.I_MultiSubFlow;
import com.dormelio.bwe.act.RuntimeActivity;
import com.dormelio.bwe.act.sys.BcaFlowSerialPool;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.tools.Arraytool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 包装所有流程内工具，除了不需要、不能够对外提供的，其他的按照外部接口要求都到这里转一下。
 * <br/>FlowtoolExecuter ft = FlowtoolExecuter.getInst();
 *
 */
public class FlowtoolExecuter {
	final static Log log = LogFactory.getLog();
	/**
	 * Cached shared object, created by the first getInst call and returned by every later one.
	 */
	private static FlowtoolExecuter inst = null;

	/**
	 * Written only by the single-value get/set methods: "inst null" when the instance is missing,
	 * otherwise the setter or getter's error text, which may be empty.
	 */
	private String lastErrMsg = "";

	/**
	 * Engine manager fetched once in the constructor; a null here is only logged, the constructor
	 * does not throw.
	 */
	final EngineManager em;
	public static FlowtoolExecuter getInst() {
		if (inst == null) {
			inst = new FlowtoolExecuter();
		}
		return inst;
	}

	private FlowtoolExecuter() {
		em = EngineManager.getEngineManager();
		if (em == null) {
			FlowtoolExecuter.log.error("em == null. FlowtoolExecuter cannot work. note: FlowtoolExecuter can only work in bwe engine.");
		}
	}

	/**
	 * Iterates over the destination subject's property keys, not the source's, skipping names in
	 * WfNodeRt.basicPropNames; a null properties array copies every other key, a non-null one
	 * copies only keys it lists. Example: destination keys a, b, c with properties {"b","x"}
	 * copies just b, and x is ignored because the destination has no such key.
	 */
	public Ret copySubjectProperties(int sourcInstId, String sourceSubjectName, int destInstId, String destSubjectName,
			String[] properties) {

		WfInstance sinst = em.getInstance(sourcInstId);
		WfInstance dinst = em.getInstance(destInstId);
		if ((sinst == null) || (dinst == null)) {
			return Ret.getFailureRet("sinst or dinst null");
		}

		StringBuffer errInfo = new StringBuffer();
		WfSubjectRt dsubj = dinst.fvb.getSubject(destSubjectName);
		if (dsubj == null) {
			return Ret.getFailureRet("dsubj null");
		}

		AbstractRuntimeFlow srflow = sinst.runtimeJavaShell.runtimeFlow;
		AbstractRuntimeFlow drflow = dinst.runtimeJavaShell.runtimeFlow;
		// One errInfo buffer collects messages from every read and write in the loop; it is never
		// returned to the caller.
		for (String key : dsubj.properties.keySet()) {
			if (WfNodeRt.basicPropNames.contains(key)) {
				continue;
			}

			if (properties != null) {
				if (!Arraytool.isArrayContainsObj(properties, key)) {
					continue;
				}
			}
			Object val = srflow.getGlobalField(sourceSubjectName, key, errInfo);
			// Catching per key lets a failing write be logged while the remaining keys are still
			// copied.
			try {
				drflow.setGlobalField(destSubjectName, key, val, errInfo);
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			}
		}
		// Success is returned even when individual reads or writes failed.
		return Ret.getSuccessRet();
	}

	/**
	 * get the value of property.
	 * 
	 * @param instId
	 *            the wfinst id
	 * @param globalPropName
	 *            the property name
	 * @return the value, null if not set or not defined in XpdL
	 */
	public Object getGlobalPropertyVal(int instId, String globalPropName) {
		// A null result means either a missing instance or an unset property; getLastErrMsg tells
		// them apart.
		WfInstance wfinst = em.getInstance(instId);
		if (wfinst == null) {
			lastErrMsg = "inst null";
			return null;
		}
		StringBuffer errInfo = new StringBuffer();

		AbstractRuntimeFlow srflow = wfinst.runtimeJavaShell.runtimeFlow;
		Object val = srflow.getGlobalField(globalPropName, errInfo);
		lastErrMsg = errInfo.toString();
		return val;
	}

	/**
	 * get the value of property.
	 * 
	 * @param instId
	 *            the wfinst id
	 * @param nodeName
	 *            the node name
	 * @param propName
	 *            the property name
	 * @return the value, null if not set or not defined in XpdL
	 */
	public Object getNodePropertyVal(int instId, String nodeName, String propName) {
		WfInstance wfinst = em.getInstance(instId);
		if (wfinst == null) {
			lastErrMsg = "inst null";
			return null;
		}
		StringBuffer errInfo = new StringBuffer();

		AbstractRuntimeFlow srflow = wfinst.runtimeJavaShell.runtimeFlow;
		// Node properties are read with the same scoped accessor that copySubjectProperties uses
		// for subjects, with the node name as the scope.
		Object val = srflow.getGlobalField(nodeName, propName, errInfo);
		lastErrMsg = errInfo.toString();
		return val;
	}

	/**
	 * set the value of node property.
	 * 
	 * @param instId
	 *            the wfinst id
	 * @param nodeName
	 *            the node name
	 * @param propName
	 *            the property name
	 * @param propVal
	 *            the value to set
	 * @return the result, null if the inst is not found
	 */
	public Ret setNodePropertyVal(int instId, String nodeName, String propName, Object propVal) {
		// Returns null rather than a failure Ret when the instance is missing, so callers must
		// check for null before using the result.
		WfInstance wfinst = em.getInstance(instId);
		if (wfinst == null) {
			lastErrMsg = "inst null";
			return null;
		}
		StringBuffer errInfo = new StringBuffer();

		AbstractRuntimeFlow srflow = wfinst.runtimeJavaShell.runtimeFlow;
		boolean b = srflow.setGlobalField(nodeName, propName, propVal, errInfo);
		lastErrMsg = errInfo.toString();
		// The Ret carries the setter's boolean outcome together with its collected error text.
		return Ret.getRet(b, lastErrMsg);
	}

	/**
	 * set the value of property.
	 * 
	 * @param instId
	 *            the wfinst id
	 * @param globalPropName
	 *            the property name
	 * @param propVal
	 *            the value to set
	 * @return the result, null if the inst is not found
	 */
	public Ret setGlobalPropertyVal(int instId, String globalPropName, Object propVal) {
		WfInstance wfinst = em.getInstance(instId);
		if (wfinst == null) {
			lastErrMsg = "inst null";
			return null;
		}
		StringBuffer errInfo = new StringBuffer();

		AbstractRuntimeFlow srflow = wfinst.runtimeJavaShell.runtimeFlow;
		boolean b = srflow.setGlobalField(globalPropName, propVal, errInfo);
		lastErrMsg = errInfo.toString();
		return Ret.getRet(b, lastErrMsg);
	}

	public String getLastErrMsg() {
		return lastErrMsg;
	}

	/**
	 * Same copy as copySubjectProperties but over the destination node's keys, with in_1_ex_2
	 * choosing the filter: 1 copies only listed keys, 2 copies all except listed keys, and any
	 * other mode or a null array copies every non-basic key. Example: keys a, b, c with properties
	 * {"b"} copies b in mode 1, a and c in mode 2, and all three in mode 0.
	 */
	public Ret copyNodeProperties_byFieldName_p(int sourcInstId, String sourceNodeName, int destInstId,
			String destNodeName, String[] properties, int in_1_ex_2) {

		WfInstance sinst = em.getInstance(sourcInstId);
		WfInstance dinst = em.getInstance(destInstId);
		if ((sinst == null) || (dinst == null)) {
			return Ret.getFailureRet("sinst or dinst null");
		}

		StringBuffer errInfo = new StringBuffer();
		WfNodeRt dnode = dinst.fvb.getNode(destNodeName);
		if (dnode == null) {
			return Ret.getFailureRet("dnode null");
		}

		AbstractRuntimeFlow srflow = sinst.runtimeJavaShell.runtimeFlow;
		AbstractRuntimeFlow drflow = dinst.runtimeJavaShell.runtimeFlow;
		for (String key : dnode.properties.keySet()) {
			if (WfNodeRt.basicPropNames.contains(key)) {
				continue;
			}

			// Inside the switch, continue moves to the next key of the enclosing loop, while break
			// only leaves the switch and goes on to copy.
			switch (in_1_ex_2) {
			case 1:
				// include
				if (properties != null) {
					if (!Arraytool.isArrayContainsObj(properties, key)) {
						continue;
					}
				}
				break;
			case 2:
				// exclude
				if (properties != null) {
					if (Arraytool.isArrayContainsObj(properties, key)) {
						continue;
					}
				}
				break;
			default:
				break;
			}

			Object val = srflow.getGlobalField(sourceNodeName, key, errInfo);
			try {
				drflow.setGlobalField(destNodeName, key, val, errInfo);
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			}
		}
		return Ret.getSuccessRet();
	}

	/**
	 * Both serial methods pass straight through to BcaFlowSerialPool, keyed by business label.
	 */
	public long fixSerialPointer(String businessLabel, long serial) {
		return BcaFlowSerialPool.fixSerialPointer(businessLabel, serial);
	}

	public long getNextSerial(String businessLabel) {
		return BcaFlowSerialPool.getNextSerial(businessLabel);
	}

	/**
	 * Named values shared by every caller through the single object; entries appear on first
	 * request and nothing shown removes them.
	 */
	final Map<String, AtomicInteger> globalIntegers = new ConcurrentHashMap<String, AtomicInteger>();
	final Map<String, AtomicLong> globalLongs = new ConcurrentHashMap<String, AtomicLong>();
	final Map<String, AtomicBoolean> globalBooleans = new ConcurrentHashMap<String, AtomicBoolean>();
	final Map<String, StringBuffer> globalStrings = new ConcurrentHashMap<String, StringBuffer>();

	/**
	 * Synchronized so the check-then-put is atomic: two threads asking for a new key at once
	 * receive the same AtomicInteger, which starts at 0 and is then updated by callers directly.
	 */
	synchronized public AtomicInteger getGlobalInteger(String key) {
		AtomicInteger g = globalIntegers.get(key);
		if (g == null) {
			g = new AtomicInteger(0);
			globalIntegers.put(key, g);
		}
		return g;
	}

	synchronized public AtomicLong getGlobalLong(String key) {
		AtomicLong g = globalLongs.get(key);
		if (g == null) {
			g = new AtomicLong(0);
			globalLongs.put(key, g);
		}
		return g;
	}

	/**
	 * A new flag starts as false.
	 */
	synchronized public AtomicBoolean getGlobalBoolean(String key) {
		AtomicBoolean g = globalBooleans.get(key);
		if (g == null) {
			g = new AtomicBoolean(false);
			globalBooleans.put(key, g);
		}
		return g;
	}

	/**
	 * Returns the stored buffer itself, starting empty, so text appended by one caller is seen by
	 * every other caller using the key.
	 */
	synchronized public StringBuffer getGlobalStringBuffer(String key) {
		StringBuffer g = globalStrings.get(key);
		if (g == null) {
			g = new StringBuffer();
			globalStrings.put(key, g);
		}
		return g;
	}

	/**
	 * The node, subject and connection lookups each return null when the instance is missing or
	 * the flow has no entry under that code.
	 */
	public AbstractRuntimeFlow.AbstractNode getNode(int instID, String nodeName) {
		WfInstance sinst = em.getInstance(instID);
		if (sinst == null) {
			return null;
		}
		AbstractRuntimeFlow srflow = sinst.runtimeJavaShell.runtimeFlow;
		return srflow.nodeMaps_byCode.get(nodeName);
	}

	public AbstractRuntimeFlow.AbstractSubject getSubject(int instID, String subjName) {
		WfInstance sinst = em.getInstance(instID);
		if (sinst == null) {
			return null;
		}
		AbstractRuntimeFlow srflow = sinst.runtimeJavaShell.runtimeFlow;
		return srflow.subjectMaps_byCode.get(subjName);
		
	}

	public AbstractRuntimeFlow.AbstractConnection getConnection(int instID, String connectionName) {
		WfInstance sinst = em.getInstance(instID);
		if (sinst == null) {
			return null;
		}
		AbstractRuntimeFlow srflow = sinst.runtimeJavaShell.runtimeFlow;
		return srflow.connectionMaps_byCode.get(connectionName);
		
	}

	public AbstractRuntimeFlow getRuntimeFlow(int instId) {
		WfInstance sinst = em.getInstance(instId);
		return sinst == null ? null : sinst.runtimeJavaShell.runtimeFlow;
	}

	/**
	 * Returns false with a warning when the agent is not registered locally; otherwise its address
	 * goes through Wftool.redirectIpAddr under the "agentHost" key before the agent proxy is
	 * asked.
	 */
	public boolean isAgentReady(String agentID) {
		WfAgentReg agent = em.localDeployContainer.getAgent(agentID);
		if (agent == null) {
			log.warn("isAgentReady failure: for agent %s not found.", agentID);
			return false;
		}
		String agentHost = Wftool.redirectIpAddr(agent.getIpAddr(), "agentHost");
		String agentApp = agent.getAgentProcess();
		boolean b = em.agentProxy.isAgentReady(agentHost, agentApp);
		return b;
	}

	public void setGlobalStringB(String key, String val) {

	}

	/**
	 * 保存指定wfinst 监控值或者流程变量的快照。
	 * @param instID
	 *            实例ID
	 * @param propertyNames
	 *            属性名字列表，如"s.xx,a.yy,x.res.yy"，"s.*,a.*,x.*"
	 * @param locationInfo
	 *            代码行等位置信息，如"~"，也可以为空
	 * @param me_sn_dn
	 *            见AttTa中"me_sn_dn"
	 * @return 大于0成功，值为本次快照SerialNO；0，没启动BcaInstTrail ；-1 实例不存在。
	 */
	public int snapshotProperties(int instID, String propertyNames, String locationInfo, String me_sn_dn) {
		// Returns -1 for a missing instance and 0 when trail recording is off, meaning a trail
		// serial of 0 or no trail object; otherwise the trail's own result is returned.
		WfInstance wfinst = em.getInstance(instID);
		if (wfinst == null) {
			return -1;
		}
		if ((wfinst.getInstTrailSerial() == 0) || (wfinst.getBcaInstTrail() == null)) {
			return 0;
		}

		return wfinst.getBcaInstTrail().snapshotProperties(propertyNames, locationInfo, me_sn_dn);
	}

	/**
	 * Finds the parent instance and the spawning node from the child's creator data, then appends
	 * text to that node's "textFromChindren" flow variable. Example: stored "a" and text "b" give
	 * "a,b"; a null or empty stored value gives "b". Returns true once the write is issued,
	 * without checking its result.
	 */
	public boolean appendParentNodeText(int instID, String text, Object[] args) {
		WfInstance wfinst = em.getInstance(instID);
		if (wfinst == null) {
			log.warn("setParentNodeResultKey: inst <%d> not found!", instID);
			return false;
		}
		WfInstance parentInst = em.getInstance(wfinst.createrInstanceData.getInstanceId());
		if (parentInst == null) {
			log.warn("setParentNodeResultKey: parentInstId <%d> not found!", wfinst.parentInstId);
			return false;
		}
		WfNodeRt nrt = parentInst.fvb.getNode(wfinst.createrInstanceData.getNodeId());
		if (nrt == null) {
			log.warn("setParentNodeResultKey: WfNodeRt <%d.%d> not found!", wfinst.parentInstId,
					wfinst.createrInstanceData.getNodeId());
			return false;
		}
		SRDU rdu = new SRDU();
		Object textOld = parentInst.getValue(nrt.getNodeName(), "textFromChindren", rdu);
		if (textOld == null)
			textOld = "";
		StringBuilder sb = new StringBuilder();
		sb.append(textOld);
		// The comma is added only after existing text, so the first entry has no leading
		// separator.
		if (sb.length() != 0) {
			sb.append(',');
		}
		sb.append(text);
		parentInst.updateFlowVar(nrt.getNodeName() + ".textFromChindren", sb.toString());
		return true;
	}

	/**
	 * Writes resultKey into the spawning node's "<node>.resultKey" variable on the parent and
	 * returns whether that update succeeded.
	 */
	public boolean setParentNodeResultKey(int instID, String resultKey, Object[] args) {
		WfInstance wfinst = em.getInstance(instID);
		if (wfinst == null) {
			log.warn("setParentNodeResultKey: inst <%d> not found!", instID);
			return false;
		}
		WfInstance parentInst = em.getInstance(wfinst.createrInstanceData.getInstanceId());
		if (parentInst == null) {
			log.warn("setParentNodeResultKey: parentInstId <%d> not found!", wfinst.parentInstId);
			return false;
		}
		WfNodeRt nrt = parentInst.fvb.getNode(wfinst.createrInstanceData.getNodeId());
		if (nrt == null) {
			log.warn("setParentNodeResultKey: WfNodeRt <%d.%d> not found!", wfinst.parentInstId,
					wfinst.createrInstanceData.getNodeId());
			return false;
		}
		Ret r = parentInst.updateFlowVar(nrt.getNodeName() + ".resultKey", resultKey);
		if (!r.isRetSuccess()) {
			log.warn("setParentNodeResultKey:<%s>.updateFlowVar(%s..) err:%s",
					wfinst.createrInstanceData.getInstanceId(), nrt.getNodeName() + ".resultKey");
		}
		return r.isRetSuccess();
	}

	/**
	 * Walks from the child to the parent's runtime path that created it and calls killNodeChildren
	 * on that path's activity; true only when the activity implements I_MultiSubFlow and the call
	 * succeeds. The parent node is looked up only to confirm it exists.
	 */
	public boolean reqKillBrotherInst(int instID, Object[] args) {
		WfInstance wfinst = em.getInstance(instID);
		if (wfinst == null) {
			log.warn("reqKillBrotherInst: inst <%d> not found!", instID);
			return false;
		}
		WfInstance parentInst = em.getInstance(wfinst.createrInstanceData.getInstanceId());
		if (parentInst == null) {
			log.warn("reqKillBrotherInst: parentInstId <%d> not found!", wfinst.parentInstId);
			return false;
		}
		WfNodeRt nrt = parentInst.fvb.getNode(wfinst.createrInstanceData.getNodeId());
		if (nrt == null) {
			log.warn("reqKillBrotherInst: WfNodeRt <%d.%d> not found!", wfinst.parentInstId,
					wfinst.createrInstanceData.getNodeId());
			return false;
		}
		WfRuntimePath p = parentInst.getRuntimePath(wfinst.createrInstanceData.getRuntimePathId());
		if (p == null) {
			log.warn("reqKillBrotherInst: WfRuntimePath <%d.%d> not found!", wfinst.parentInstId,
					wfinst.createrInstanceData.getRuntimePathId());
			return false;
		}
		RuntimeActivity runAct = p.getRuntimeActivity();
		// Activities that do not support multiple subflows cannot kill children, so this case logs
		// a warning and returns false.
		if (runAct instanceof I_MultiSubFlow) {
			I_MultiSubFlow msf = (I_MultiSubFlow) runAct;
			Ret r = msf.killNodeChildren();
			if (r.isRetSuccess()) {
				return true;
			}
			log.warn("reqKillBrotherInst:<%s>.killNodeChildren(%s..) err:%s",
					wfinst.createrInstanceData.getInstanceId(), wfinst.createrInstanceData.getRuntimePathId());
		} else {
			log.warn("reqKillBrotherInst: WfRuntimePath <%d.%d> 不支持I_MultiSubFlow!", wfinst.parentInstId,
					wfinst.createrInstanceData.getRuntimePathId());
		}
		return false;
	}
}
