/*
 * Puts together a flow build in memory, one subject, node, connection or page at a time. Each call
 * creates the object with the build's next id and adds it to the WfFlowBuildRt. The build's
 * templates come from a LocalResContainer loaded from the base server. save() sends the build to
 * that server, deploy() saves and then uploads the resulting serial to the engine, and start()
 * creates an instance of the deployed flow. The static base and engine are set only by connect(),
 * which must run before the name-only constructor, deploy, start or var.
 */
package com.dormelio.test;

import java.awt.Rectangle;
import java.util.ArrayList;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnection2;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuild;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPage;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNode;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfSubject;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;

/**
 * Builds a flow from the seeded templates as the studio does (a registration, one build with the
 * sys subject, nodes carrying their template's properties, connections) and saves it through the
 * base server; deploys it to the engine and starts instances once connect() has joined both.
 * Properties are given as "key=value" with an optional ":type" (s, i, l, b, d).
 */
public class FlowBuilder {
	/** Version 0.0.1, the flow's default editing and running version. */
	public static final int VERSION_ID = 1;

	/**
	 * Set only by connect(); null until then, so the static helpers and FlowBuilder(String) depend
	 * on it having run.
	 */
	private static WfBaseClientApi wfbase;
	private static BweClientApi engine;

	final WfBaseClientApi base;
	final LocalResContainer rc;
	final WfFlowRegRt flow;
	public final WfFlowBuildRt fvb;
	/**
	 * The serial returned by the last save(); 0 before any save.
	 */
	int saveSerial;

	public FlowBuilder(WfBaseClientApi base, String flowName) {
		this(base, flowName, null);
	}

	/** A new flow saved through the base joined by connect(). */
	public FlowBuilder(String flowName) {
		// Passes the static base, so connect() must have run first.
		this(wfbase, flowName, null);
	}

	/** A new build of the flow of another builder, with the subject "sys" only; it saves as the flow's next serial. */
	public FlowBuilder(WfBaseClientApi base, FlowBuilder of) {
		this(base, null, of.flow);
	}

	private FlowBuilder(WfBaseClientApi base, String flowName, WfFlowRegRt flow) {
		this.base = base;
		rc = new LocalResContainer(base);
		rc.loadSubjectTemplatesFromWfBase();
		if (flow == null) {
			// With no flow given, a new registration is made and saved at once; it fails with the
			// base's message when updateFlowRegAttribute returns non-zero.
			flow = new WfFlowRegRt(rc, 0, "", flowName, flowName, "", "", VERSION_ID, VERSION_ID, true, null, null, "", "test");
			StringBuffer info = new StringBuffer();
			if (base.updateFlowRegAttribute(flow, info) != 0) {
				throw new IllegalStateException("flow registration failed: " + info);
			}
		}
		this.flow = flow;
		fvb = new WfFlowBuildRt(new WfFlowBuild(1, flow.getFlowId(), 0, VERSION_ID, "test", null, 0, null, ""));
		// Every build starts with the subject "sys", on which startEnd and the Start and End nodes
		// rely.
		subject("sys", "sys");
		fvb.initEnv(flow);
		// Attaches the build to the flow's registration, so a later FlowBuilder(base, of) adds a
		// further build to the same flow.
		flow.addBuild(fvb);
	}

	/** Connects to the running base and engine, for the builders made by flow name, deploy, start and var. */
	public static synchronized void connect() {
		wfbase = new WfBaseClientApi();
		// Each connection tries 5 times, 1000 apart, and any failure throws.
		check(wfbase.connectServer(5, 1000));
		engine = new BweClientApi();
		check(engine.connectServer(5, 1000));
	}

	public static BweClientApi bwe() {
		return engine;
	}

	public int getFlowId() {
		return flow.getFlowId();
	}

	/** A subject of the given template, with its template's properties and the given ones. */
	public FlowBuilder subject(String name, String templateId, String... props) {
		WfSubjectTemplateReg t = rc.getSubjectTemplateByID(templateId);
		if (t == null) {
			throw new IllegalArgumentException("subject template not seeded: " + templateId);
		}
		WfSubjectRt s = new WfSubjectRt(new WfSubject(1, getFlowId(), 0, fvb.getNextSubjectId(), name, name, templateId, null, 1, "", 0, null));
		s.initEnv(fvb, t);
		// Template defaults are filled in first and the given properties are set after, so a given
		// key overrides its default.
		defaults(s, t.finalPropertyViews.values());
		set(s, props);
		fvb.addWfSubject(s);
		return this;
	}

	/** A node of an activity of the subject's template, with the activity's properties and the given ones. */
	public FlowBuilder node(String name, String subject, String activityId, String... props) {
		// The subject must already have been added under this name; the activity is looked up in
		// that subject's template.
		WfSubjectRt s = fvb.getSubject(subject);
		WfActRegRt act = rc.getActivityTemplateByID(s.getSubjectTemplateId(), activityId);
		if (act == null) {
			throw new IllegalArgumentException("activity not seeded: " + s.getSubjectTemplateId() + "." + activityId);
		}
		WfNodeRt n = new WfNodeRt(fvb, new WfNode(1, getFlowId(), 0, fvb.getNextNodeId(), name, s.getSubjectId(), activityId, null, null, true, "", "", 0, ""));
		defaults(n, act.finalPropertyViews.values());
		set(n, props);
		fvb.addWfNode(n);
		return this;
	}

	/** The smallest flow: "start" (Start) → connection "start_end" → "end" (End), drawn on the page "main". */
	public FlowBuilder startEnd() {
		node("start", "sys", "Start").node("end", "sys", "End").conn("start_end", "start", "end", "", "", 100);
		WfFlowPage pagePo = new WfFlowPage(1, getFlowId(), 0, fvb.getNextPageId());
		pagePo.setPageName("main");
		WfFlowPageRt page = new WfFlowPageRt(fvb, pagePo);
		// Start is drawn at (40, 40) and End at (200, 40), both 40 × 40.
		page.addNodeDrawInfo(fvb.getNode("start").getNodeId(), new Rectangle(40, 40, 40, 40), true);
		page.addNodeDrawInfo(fvb.getNode("end").getNodeId(), new Rectangle(200, 40, 40, 40), true);
		fvb.addWfFlowPage(page);
		return this;
	}

	/** A node property of any type (e.g. a boolean or a Timestamp). */
	public FlowBuilder prop(String node, String key, Object val) {
		fvb.getNode(node).properties.setProp(key, val);
		return this;
	}

	/** Properties of the virtual nodes: flow (flow variables), inArgs, outArgs. */
	public FlowBuilder vars(String node, String... props) {
		set(fvb.getNode(node), props);
		return this;
	}

	/** A script method of a node (e.g. onEnter) or the onPass method of a connection. */
	public FlowBuilder script(String obj, String method, String body) {
		// A connection of that name takes precedence over a node of the same name; for a
		// connection the method argument is ignored.
		WfConnectionRt c = fvb.getConnection(obj);
		if (c != null) {
			c.getOnPassMethod().body = body;
		} else {
			// Methods are keyed with their parentheses, so "onEnter" is looked up as "onEnter()".
			// The method must already exist on the node.
			fvb.getNode(obj).methods.get(method + "()").body = body;
		}
		return this;
	}

	/** An input binding of a node: the agent that seizes the node gets the expression's value under key. */
	public FlowBuilder bind(String node, String key, String javaType, String expression) {
		WfNodeRt n = fvb.getNode(node);
		// Order numbers run from 1 up, taken from the count of input bindings already present.
		n.runtimePropBindList_Input.put(key, new WfNodeRuntimePropBindI(1, getFlowId(), 0, n.getNodeId(), key, javaType, javaType,
				expression, n.runtimePropBindList_Input.size() + 1, "s", "", null, null));
		return this;
	}

	/** A connection passing when the source's runRet is one of snRetValues ("a;b", "" = any) and the expression holds. */
	public FlowBuilder conn(String name, String from, String to, String snRetValues, String expression, int priority) {
		WfNodeRt s = fvb.getNode(from), d = fvb.getNode(to);
		// Both end nodes must already be in the build; their ids go into the connection record,
		// and the objects are linked below.
		WfConnectionRt c = new WfConnectionRt(new WfConnection2(1, getFlowId(), 0, fvb.getNextConnectionId(), name, name,
				s.getNodeId(), d.getNodeId(), snRetValues, null, priority, null, "", "", 0, "", ""));
		c.setExpression(expression);
		c.setSourceNode(s);
		c.setDestNode(d);
		fvb.addWfConnection(c);
		return this;
	}

	/** A connection named "c<id>", see conn. */
	public FlowBuilder connect(String from, String to, String snRetValues, String expression, int priority) {
		// The name is "c" followed by the build's next connection id, for example "c3".
		return conn("c" + fvb.getNextConnectionId(), from, to, snRetValues, expression, priority);
	}

	public FlowBuilder connect(String from, String to) {
		return connect(from, to, "", "", 1);
	}

	/** A node of the build, for settings the methods above do not cover (runtime bindings, node model). */
	public WfNodeRt getNode(String name) {
		return fvb.getNode(name);
	}

	/** Saves the build through the base server; returns its save serial. */
	public int save() {
		// Copies the templates from the local container into the build before it is sent.
		fvb.setAllTemplatesFromLocalContainer(rc);
		// A one-element array that receives the serial the base assigns.
		int[] serial = new int[1];
		Ret r = base.updateFlowBuild(fvb, fvb.flowPages, true, serial);
		if (!r.isRetSuccess()) {
			throw new IllegalStateException("updateFlowBuild failed: " + r.getInfoString());
		}
		saveSerial = serial[0];
		return saveSerial;
	}

	/** Saves the build and deploys it to the engine joined by connect(); returns the save serial. */
	public int deploy() {
		int serial = save();
		// Deploys the serial just saved, so every deploy also creates a new save.
		check(engine.uploadFlowVerBuild(getFlowId(), serial));
		return serial;
	}

	/** Starts an instance of the deployed flow with the given input arguments; returns its id. */
	public int start(WfProperties inArgs) {
		StringBuffer info = new StringBuffer();
		int inst = engine.createTopInstance(getFlowId(), 0, 0, inArgs, new ArrayList<String>(), info);
		// An id of zero or less means the engine refused; info holds its reason.
		if (inst <= 0) {
			throw new IllegalStateException("createTopInstance failed: " + info);
		}
		return inst;
	}

	/** A variable of a running instance, e.g. "task.runRet". */
	public static Object var(int instanceId, String name) {
		// Lookup failures are not checked; the Ret passed in is discarded.
		return engine.getVarValue(instanceId, name, new Ret());
	}

	private static void defaults(BcaSuperBean o, Iterable<WfPropertyView> views) {
		for (WfPropertyView pv : views) {
			// checkPropExist receives an empty string in place of a null default.
			o.properties.checkPropExist(pv.getPropKey(), pv.getDefVal() == null ? "" : pv.getDefVal(), pv.getVarType());
		}
	}

	private static void set(BcaSuperBean o, String... props) {
		for (String p : props) {
			int eq = p.indexOf('=');
			// Every entry needs an '='; without one, substring(0, -1) throws.
			String key = p.substring(0, eq), val = p.substring(eq + 1);
			char type = 's';
			int colon = val.lastIndexOf(':');
			if (colon >= 0 && colon == val.length() - 2) {
				type = val.charAt(colon + 1);
				val = val.substring(0, colon);
			}
			o.properties.setProp(key, val, type);
		}
	}

	private static void check(Ret r) {
		if (!r.isRetSuccess()) {
			// The failed Ret's text becomes the exception message.
			throw new IllegalStateException(r.toString());
		}
	}
}
