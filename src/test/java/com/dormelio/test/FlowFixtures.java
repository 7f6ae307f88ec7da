package com.dormelio.test;

import java.awt.Rectangle;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfConnection2;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuild;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPage;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNode;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubject;
import com.dormelio.kernel.po.WfSubjectRt;

/**
 * Flow models built as the studio saves them, stored through the base server's client API
 * (WfBaseClientApi): a registration (updateFlowRegAttribute with flowId 0, the base hands out the
 * id), then a build (updateFlowBuild, the base hands out the save serial).
 * The smallest build: subject "sys" (template sys), node "start" (activity Start) → connection
 * "start_end" → node "end" (activity End), drawn on page "main"; plus the virtual nodes flow,
 * inArgs and outArgs that every build holds.
 */
public final class FlowFixtures {

	/** Version 0.0.1, the flow's default editing and running version. */
	public static final int VERSION_ID = 1;

	private FlowFixtures() {
	}

	/** Registers a new flow; its id, given by the base, is written into the returned object. */
	public static WfFlowRegRt registerFlow(WfBaseClientApi api, String flowName) {
		WfFlowRegRt flow = new WfFlowRegRt(null, 0, "", flowName, flowName, "", "", VERSION_ID, VERSION_ID, true,
				null, null, "", "test");
		StringBuffer info = new StringBuffer();
		if (api.updateFlowRegAttribute(flow, info) != 0 || flow.getFlowId() <= 0) {
			throw new IllegalStateException("updateFlowRegAttribute " + flowName + ": " + info);
		}
		return flow;
	}

	/** A new, unsaved build of the flow: start → end. */
	public static WfFlowBuildRt startEndBuild(WfFlowRegRt flow) {
		int flowId = flow.getFlowId();
		WfFlowBuildRt fvb = new WfFlowBuildRt(new WfFlowBuild(1, flowId, 0, VERSION_ID, "test", null, 0, null, ""));

		WfSubjectRt sys = addSubject(fvb, "sys", "sys");
		fvb.initEnv(flow);

		WfNodeRt start = addNode(fvb, sys, "start", "Start");
		WfNodeRt end = addNode(fvb, sys, "end", "End");
		addConnection(fvb, start, end);

		WfFlowPage pagePo = new WfFlowPage(1, flowId, 0, fvb.getNextPageId());
		pagePo.setPageName("main");
		WfFlowPageRt page = new WfFlowPageRt(fvb, pagePo);
		page.addNodeDrawInfo(start.getNodeId(), new Rectangle(40, 40, 40, 40), true);
		page.addNodeDrawInfo(end.getNodeId(), new Rectangle(200, 40, 40, 40), true);
		fvb.addWfFlowPage(page);
		return fvb;
	}

	/** Adds a subject of the given subject template (e.g. "sys", "manual", "timer"). */
	public static WfSubjectRt addSubject(WfFlowBuildRt fvb, String subjectName, String subjectTemplateId) {
		int subjectId = fvb.getNextSubjectId();
		WfSubjectRt subj = new WfSubjectRt(new WfSubject(1, fvb.getFlowId(), fvb.getSaveSerial(), subjectId, subjectName,
				subjectName, subjectTemplateId, null, subjectId, "", 0, null));
		subj.initEnv(fvb, null);
		subj.setBasicProperties();
		fvb.addWfSubject(subj);
		return subj;
	}

	/** Adds a node of the subject, e.g. activity "Start", "End", "Delay". */
	public static WfNodeRt addNode(WfFlowBuildRt fvb, WfSubjectRt subj, String nodeName, String activityId) {
		WfNodeRt n = new WfNodeRt(fvb, new WfNode(1, fvb.getFlowId(), fvb.getSaveSerial(), fvb.getNextNodeId(), nodeName,
				subj.getSubjectId(), activityId, "", null, true, "", "", 0, ""));
		n.setBasicProperties();
		n.properties.setProp("nodeLabel", nodeName);
		fvb.addWfNode(n);
		return n;
	}

	/** Connects two nodes; the connection is named "<from>_<to>". */
	public static WfConnectionRt addConnection(WfFlowBuildRt fvb, WfNodeRt from, WfNodeRt to) {
		String name = from.getNodeName() + "_" + to.getNodeName();
		WfConnectionRt c = new WfConnectionRt(new WfConnection2(1, fvb.getFlowId(), fvb.getSaveSerial(),
				fvb.getNextConnectionId(), name, name, from.getNodeId(), to.getNodeId(), "", null, 100, null, "", "", 0, "", ""));
		c.setSourceNode(from);
		c.setDestNode(to);
		fvb.addWfConnection(c);
		return c;
	}

	/** Saves the build as the flow's next save serial and returns that serial. */
	public static int saveBuild(WfBaseClientApi api, WfFlowBuildRt fvb) {
		int[] serial = new int[1];
		Ret ret = api.updateFlowBuild(fvb, fvb.flowPages, true, serial);
		if (!ret.isRetSuccess()) {
			throw new IllegalStateException("updateFlowBuild " + fvb.getFlowId() + ": " + ret.getInfoString());
		}
		return serial[0];
	}

	/** Registers the flow and saves its start → end build; returns the flow id. */
	public static int createStartEndFlow(WfBaseClientApi api, String flowName) {
		WfFlowRegRt flow = registerFlow(api, flowName);
		saveBuild(api, startEndBuild(flow));
		return flow.getFlowId();
	}
}
