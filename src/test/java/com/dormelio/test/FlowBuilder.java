package com.dormelio.test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnection2;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuild;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNode;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubject;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;

/**
 * Builds a flow as the studio would, from the templates the running base serves: a registration,
 * one build with subjects (the first is the engine's "sys"), nodes carrying their template's
 * properties with default values, and connections; saves it in the base and deploys it to the
 * running engine. Flow names must be unique in the database (the tests add a time stamp).
 */
public class FlowBuilder {

	private static WfBaseClientApi base;
	private static BweClientApi bwe;
	private static LocalResContainer templates;

	public final WfFlowBuildRt fvb;
	public final int flowId;
	private final WfFlowRegRt flow;
	private int subjects = 0;
	private boolean ready = false;

	/** Connects to the running base and engine and loads the templates; call once the engine is up. */
	public static synchronized void connect() {
		base = new WfBaseClientApi();
		check(base.connectServer(5, 1000));
		templates = new LocalResContainer(base);
		templates.loadSubjectTemplatesFromWfBase();
		bwe = new BweClientApi();
		check(bwe.connectServer(5, 1000));
	}

	public static BweClientApi bwe() {
		return bwe;
	}

	public static WfBaseClientApi base() {
		return base;
	}

	/** A new flow named e.g. com.dormelio.t.Approve12345, with the subject "sys". */
	public FlowBuilder(String flowName) {
		StringBuffer info = new StringBuffer();
		String label = flowName.substring(flowName.lastIndexOf('.') + 1);
		flow = new WfFlowRegRt(templates, 0, "", flowName, label, "", "", 1, 1, true, null, null, "", "test");
		if (base.updateFlowRegAttribute(flow, info) != 0) {
			throw new IllegalStateException("flow registration failed: " + info);
		}
		flowId = flow.getFlowId();
		fvb = new WfFlowBuildRt(new WfFlowBuild(1, flowId, 0, 1, "test", null, 0, null, ""));
		subject("sys", "sys");
	}

	/** Adds a subject of the given template, its properties set to the template's defaults. */
	public WfSubjectRt subject(String name, String template) {
		WfSubjectTemplateReg t = templates.getSubjectTemplateByID(template);
		int id = ++subjects;
		WfSubjectRt s = new WfSubjectRt(new WfSubject(1, flowId, 0, id, name, name, template, null, id, "", 0, null));
		s.initEnv(fvb, t);
		defaults(s.properties, t.finalPropertyViews.values());
		fvb.addWfSubject(s);
		return s;
	}

	/** Ends the subjects: the flow's own nodes (flow, inArgs, outArgs) are made now. */
	private void ready() {
		if (!ready) {
			ready = true;
			fvb.initEnv(flow);
			flow.addBuild(fvb);
		}
	}

	/** Declares an input argument of the flow (inArgs.name). */
	public FlowBuilder inArg(String name, String defVal, char type) {
		ready();
		fvb.getInArgsNode().properties.setProp(name, defVal, type);
		return this;
	}

	/** Adds a node of the subject's template, its properties set to the activity's defaults. */
	public WfNodeRt node(String name, String subject, String activityId) {
		ready();
		WfSubjectRt s = fvb.getSubject(subject);
		WfNodeRt node = new WfNodeRt(fvb, new WfNode(1, flowId, 0, fvb.getNextNodeId(), name, s.getSubjectId(), activityId, null,
				null, true, "", "", 0, ""));
		WfActRegRt act = templates.getActivityTemplateByID(s.getSubjectTemplateId(), activityId);
		if (act != null) {
			defaults(node.properties, act.finalPropertyViews.values());
		}
		fvb.addWfNode(node);
		return node;
	}

	/** Sets a node property (value of the node's field in the flow class). */
	public FlowBuilder prop(String node, String key, Object val) {
		fvb.getNode(node).properties.setProp(key, val);
		return this;
	}

	/** Java statements run when the path enters the node, e.g. "me.mserial = inArgs.ms;". */
	public FlowBuilder onEnter(String node, String body) {
		WfMethodUnit m = new WfMethodUnit("onEnter", 'v', body);
		fvb.getNode(node).methods.put(m.getIdentifier(), m);
		return this;
	}

	/**
	 * Connects two nodes. retValues: ';'-separated runRet values of the source that pass (empty:
	 * any); expr: a Java condition (empty: true); higher priority is tried first.
	 */
	public FlowBuilder connect(String from, String to, String retValues, String expr, int priority) {
		WfNodeRt s = fvb.getNode(from);
		WfNodeRt d = fvb.getNode(to);
		int id = fvb.getNextConnectionId();
		String name = "c" + id;
		WfConnectionRt c = new WfConnectionRt(new WfConnection2(1, flowId, 0, id, name, name, s.getNodeId(), d.getNodeId(),
				retValues, null, priority, null, "", "", 0, "", ""));
		c.setExpression(expr);
		c.setSourceNode(s);
		c.setDestNode(d);
		fvb.addWfConnection(c);
		return this;
	}

	public FlowBuilder connect(String from, String to) {
		return connect(from, to, "", "", 1);
	}

	/** Saves the build in the base and deploys it to the engine; returns the save serial. */
	public int deploy() {
		ready();
		fvb.setAllTemplatesFromLocalContainer(templates);
		int[] serial = new int[1];
		check(base.updateFlowBuild(fvb, new LinkedHashMap<String, WfFlowPageRt>(), true, serial));
		check(bwe.uploadFlowVerBuild(flowId, serial[0]));
		return serial[0];
	}

	/** Starts an instance with the given input arguments; returns its id. */
	public int start(WfProperties inArgs) {
		StringBuffer info = new StringBuffer();
		List<String> failed = new ArrayList<String>();
		int inst = bwe.createTopInstance(flowId, 0, 0, inArgs, failed, info);
		if (inst <= 0) {
			throw new IllegalStateException("createTopInstance failed: " + info);
		}
		return inst;
	}

	/** A variable of a running instance, e.g. "task.runRet". */
	public static Object var(int instanceId, String name) {
		return bwe.getVarValue(instanceId, name, new Ret());
	}

	public static boolean alive(int instanceId) {
		return bwe.isInstanceAlive(instanceId, new Ret());
	}

	private static void defaults(WfProperties p, Collection<WfPropertyView> views) {
		for (WfPropertyView pv : views) {
			p.setProp(pv.getPropKey(), pv.getDefVal() == null ? "" : pv.getDefVal(), pv.getVarType());
		}
	}

	private static void check(Ret r) {
		if (!r.isRetSuccess()) {
			throw new IllegalStateException(r.toString());
		}
	}
}
