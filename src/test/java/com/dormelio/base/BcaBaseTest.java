/*
 * Starts the base server as a separate process for the whole class, connects its two RMI clients,
 * and drives each remote call against the seeded database, checking results through the clients
 * and, where memory could hide a row, through JDBC. Before the process starts, setup writes the
 * shutdown signal file as "true" and inserts a node-trail row far above the log's highest serial,
 * so tests can check that the base clears the signal and continues log serials past existing rows.
 * Teardown closes the client, stops the process, resets the signal to "false" and deletes that
 * row. Two tests restart the base mid-test by calling the same static setup and teardown, so both
 * must stay callable more than once. Flow, template and agent names created here carry RUN so
 * repeated runs do not collide.
 */
package com.dormelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.local.BcaRapidResClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The base server's jobs through its RMI clients
 * WfBaseClientApi and BcaRapidResClientApi, as the other programs call them. The base runs from
 * the project root against the seeded database.
 */
public class BcaBaseTest {

	/** Makes the names of this run's flows, templates and agents unique in a kept database. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	/**
	 * The running base process; replaced on every restart and handed to Programs.stop at teardown.
	 */
	private static Process base;
	/**
	 * The address Programs.await waits on before any client connects, and the address
	 * Programs.stop uses.
	 */
	private static String url;
	/**
	 * Recreated by each startBase, so after a restart the tests keep using the fresh connection
	 * through this static.
	 */
	private static WfBaseClientApi api;
	/**
	 * Client of the base's rapid resource service; nodeLogSerials draws log serials from it.
	 */
	private static BcaRapidResClientApi rapid;
	/** A node-log serial already in the log when the base starts. */
	private static long loggedSerial;

	/**
	 * The order matters: the signal file and the log row must exist before the process starts,
	 * because the tests expect the base to clear the first and continue past the second.
	 */
	@BeforeClass
	public static void startBase() throws Exception {
		// left by an earlier ShutdownAll: the base must clear it
		Filetool.saveStringToTextFile("bca_down_signal.txt", "true");
		// Kept so nodeLogSerials can expect loggedSerial + 1 and so teardown deletes exactly this
		// row.
		loggedSerial = logNodeTrailBeyondMax();
		base = Programs.start("com.dormelio.base.BcaBase");
		url = Programs.url("bca-base", "wfbase");
		// Connecting before the base answers would fail, so the clients are built only after this
		// wait.
		Programs.await(url, 120, base);
		api = new WfBaseClientApi();
		assertTrue(api.connectServer().isRetSuccess());
		rapid = new BcaRapidResClientApi();
		// connectServer with these two arguments returns 0 on success.
		assertEquals(0, rapid.connectServer(3, 1000));
	}

	@AfterClass
	public static void stopBase() throws Exception {
		// api is null if startup failed before the client was built; close only a client that is
		// ready.
		if (api != null && api.isReady()) {
			api.close();
		}
		// After the base stops, the signal file is set back to "false" so later programs started
		// from the project root are not told to shut down.
		Programs.stop(base, url);
		Filetool.saveStringToTextFile("bca_down_signal.txt", "false");
		// The row is deleted on each teardown, including the one inside a restart; the following
		// startBase then inserts a fresh row above the current maximum.
		try (Connection c = db("bcalog");
				PreparedStatement st = c.prepareStatement("delete from wflog_node_trail where node_log_serial=?")) {
			st.setLong(1, loggedSerial);
			st.executeUpdate();
		}
	}

	/** The signal is cleared at start; the flag is raised remotely and written down. */
	@Test
	public void shutdownFlag() {
		// False here shows the base cleared the "true" written in startBase.
		assertFalse(Wftool.isBcaSysShutdownSignal());
		assertFalse(api.isSystemShutdownFlag());
		// Raising the flag remotely also writes the signal file, which is why the file-based check
		// flips to true.
		api.setSystemShutdownFlag();
		assertTrue(api.isSystemShutdownFlag());
		assertTrue(Wftool.isBcaSysShutdownSignal());
		// the next programs started from here must not stop at once
		Filetool.saveStringToTextFile("bca_down_signal.txt", "false");
	}

	/** List flows by pattern and user, look one up by id and by name. */
	@Test
	public void listAndLookUpFlows() {
		// The name is unique to this run, so the pattern below can match exactly one flow.
		String name = "test.base.List_" + RUN;
		FlowBuilder flow = new FlowBuilder(api, name).startEnd();
		flow.save();
		int flowId = flow.getFlowId();
		StringBuffer info = new StringBuffer();

		// A trailing "*" is a prefix pattern; the keys of the result are flow ids.
		assertEquals(Collections.singleton(flowId), api.getFlowList("test.base.List_" + RUN + "*", info).keySet());
		assertTrue(api.getFlowList("*", info).containsKey(flowId));
		// The name-to-id map for user "bca" is keyed by flow name.
		assertEquals(Integer.valueOf(flowId), api.getFlowNameIdMaps("bca", "test.base.*", info).get(name));
		assertEquals(name, api.getFlowReg(flowId, info).getFlowName());
		assertEquals(flowId, api.getFlowReg(name, info).getFlowId());
		Ret r = new Ret();
		// getFlowId answers -1 for an unknown name and reports through r.
		assertEquals(flowId, api.getFlowId(name, r));
		assertEquals(-1, api.getFlowId("test.base.NoSuchFlow", r));
		// checkFlowExistInBase returns 0 when the flow exists and -1 when it does not, by id or by
		// name.
		assertEquals(0, api.checkFlowExistInBase(flowId, info));
		assertEquals(0, api.checkFlowExistInBase(name, info));
		assertEquals(-1, api.checkFlowExistInBase("test.base.NoSuchFlow", info));
		// Each call hands out a new id, so two calls in a row differ by one, and both lie above
		// ids already in use.
		int next = api.getNextFlowId(info);
		assertTrue(next > flowId);
		assertEquals(next + 1, api.getNextFlowId(info));
	}

	/** Each save gets the next save serial; every saved model reads back whole. */
	@Test
	public void saveAndReadBackFlowModel() {
		FlowBuilder flow = new FlowBuilder(api, "test.base.Model_" + RUN);
		int flowId = flow.getFlowId();
		// save returns the save serial; the first save of a new flow is serial 1.
		assertEquals(1, flow.startEnd().save());
		// Built from the first builder, so it saves to the same flow and gets serial 2.
		FlowBuilder second = new FlowBuilder(api, flow).startEnd();
		second.node("wait", "sys", "Delay");
		assertEquals(2, second.save());

		StringBuffer info = new StringBuffer();
		// Serial 0 asks for the latest build; the server's text in info becomes the failure
		// message.
		WfFlowBuildRt latest = api.getFlowBuild(flowId, 0, true, info);
		assertEquals(info.toString(), 2, latest.getSaveSerial());
		assertEquals("Delay", latest.getNode("wait").getActivityId());

		// Serial 1 is the first save, so the "wait" node added for serial 2 is absent.
		WfFlowBuildRt first = api.getFlowBuild(flowId, 1, false, info);
		assertEquals(1, first.getSaveSerial());
		assertNull(first.getNode("wait"));
		WfNodeRt start = first.getNode("start");
		WfNodeRt end = first.getNode("end");
		assertEquals("Start", start.getActivityId());
		assertEquals("sys", first.getSubject(start.getSubjectId()).getSubjectTemplateId());
		WfConnectionRt c = first.getConnection("start_end");
		assertEquals(start.getNodeId(), c.getSourceNodeId());
		assertEquals(end.getNodeId(), c.getDestNodeId());
		assertNotNull(first.getFlowNode());

		Map<String, WfFlowPageRt> pages = new HashMap<String, WfFlowPageRt>();
		// getFlowPages fills the map it is given; the page "main" holds draw information keyed by
		// node id, exactly the start and end nodes here.
		assertTrue(api.getFlowPages(flowId, 1, true, pages).isRetSuccess());
		assertEquals(new HashSet<Integer>(Arrays.asList(start.getNodeId(), end.getNodeId())),
				pages.get("main").getNodeDrawInfoList().keySet());
		assertEquals(2, api.getLatestSaveSerial(flowId, FlowBuilder.VERSION_ID, info));
		// A serial never saved reads back as null.
		assertNull(api.getFlowBuild(flowId, 9, true, info));
	}

	/**
	 * A removed build leaves memory and the database at once; after a
	 * restart an older serial reads back. The saved flow node carries the flow's name.
	 */
	@Test
	public void removeBuildsAndReadOlderSerialAfterRestart() throws Exception {
		String name = "test.base.Prune_" + RUN;
		FlowBuilder flow = new FlowBuilder(api, name).startEnd();
		int flowId = flow.getFlowId();
		flow.save();
		flow.save();
		// Three saves of one flow give serials 1, 2 and 3.
		assertEquals(3, flow.save());
		StringBuffer info = new StringBuffer();
		// Removing serial 3 makes serial 2 the latest in memory at once.
		assertEquals(0, api.removeFlowBuild(flowId, 3, info));
		assertNull(api.getFlowBuild(flowId, 3, true, info));
		WfFlowBuildRt latest = api.getFlowBuild(flowId, 0, true, info);
		assertEquals(2, latest.getSaveSerial());
		assertEquals(name, latest.getFlowNode().getPropValAsString("flowName"));

		// A restart empties the base's memory, so the reads below come from the database, showing
		// serial 3 was deleted there and serial 1 is still loadable.
		stopBase();
		startBase();
		assertNull(api.getFlowBuild(flowId, 3, true, info));
		WfFlowBuildRt first = api.getFlowBuild(flowId, 1, true, info);
		assertEquals(info.toString(), 1, first.getSaveSerial());
		// Clearing the history removes the builds below the latest, so serial 1 reads back as
		// null.
		assertEquals(0, api.clearHistoryBuildOfFlowVer(flowId, FlowBuilder.VERSION_ID, info));
		assertNull(api.getFlowBuild(flowId, 1, true, info));
	}

	/** After a restart, the older serials that were never read are removed too. */
	@Test
	public void clearHistoryBuildsAfterRestart() throws Exception {
		FlowBuilder flow = new FlowBuilder(api, "test.base.ClearHistory_" + RUN).startEnd();
		int flowId = flow.getFlowId();
		flow.save();
		flow.save();
		assertEquals(3, flow.save());
		// Restarting before the clear leaves serials 1 and 2 unloaded, so the clear must reach
		// builds that are only in the database.
		stopBase();
		startBase();
		StringBuffer info = new StringBuffer();
		assertEquals(0, api.clearHistoryBuildOfFlowVer(flowId, FlowBuilder.VERSION_ID, info));
		List<Integer> serials = new ArrayList<Integer>();
		// Read the table directly, since the in-memory view could hide rows still stored.
		try (Connection c = db("bca");
				PreparedStatement st = c.prepareStatement("select save_serial from wf_flow_build where flow_id=?")) {
			st.setInt(1, flowId);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next())
					serials.add(rs.getInt(1));
			}
		}
		// Only the latest serial, 3, is left for the flow.
		assertEquals(Collections.singletonList(3), serials);
		assertNull(api.getFlowBuild(flowId, 1, true, info));
	}

	/** Clearing the history of one version leaves the builds of the flow's other versions. */
	@Test
	public void clearHistoryKeepsOtherVersions() {
		FlowBuilder flow = new FlowBuilder(api, "test.base.ClearVersion_" + RUN).startEnd();
		int flowId = flow.getFlowId();
		assertEquals(1, flow.save());
		StringBuffer info = new StringBuffer();
		// Registers version 2 of the flow before anything is saved to it.
		assertEquals(info.toString(), 0, api.updateFlowVerAttribute(new WfFlowVerRt(flow.fvb.flow, new WfFlowVer(1, flowId, 2)), info));
		FlowBuilder second = new FlowBuilder(api, flow).startEnd();
		// Switching the pojo's version id makes the next saves belong to version 2.
		second.fvb.getPojo().setVersionId(2);
		second.save();
		// Save serials run per flow across versions: serial 1 went to version 1, serials 2 and 3
		// to version 2.
		assertEquals(3, second.save());
		// Clearing version 2 removes its older serial 2, while serial 1 of version 1 stays.
		assertEquals(0, api.clearHistoryBuildOfFlowVer(flowId, 2, info));
		assertNull(api.getFlowBuild(flowId, 2, true, info));
		assertNotNull(api.getFlowBuild(flowId, 1, true, info));
	}

	/** A source named by its bare class name is saved as a .java file and compiled. */
	@Test
	public void compileSourceByBareName() {
		String cls = "Bare_" + RUN;
		// The second argument is a bare class name, with no directory or extension.
		Ret r = api.compileSource("public class " + cls + " {}", cls, "de");
		assertTrue(r.toString(), r.isRetSuccess());
	}

	/** A source named by a file path is compiled from the source dir, and only from there. */
	@Test
	public void compileSourceByPathInSourceDir() {
		String cls = "Path_" + RUN;
		// A path under ./flowclasses/de/src/ is accepted; the same source given only as a file
		// name with .java is refused.
		assertTrue(api.compileSource("public class " + cls + " {}", "./flowclasses/de/src/" + cls + ".java", "de").isRetSuccess());
		assertFalse(api.compileSource("public class " + cls + " {}", cls + ".java", "de").isRetSuccess());
	}

	/** Edit the registration and the versions, rename the flow, remove it. */
	@Test
	public void editRegistrationAndVersions() {
		String name = "test.base.Edit_" + RUN;
		FlowBuilder flow = new FlowBuilder(api, name).startEnd();
		flow.save();
		int flowId = flow.getFlowId();
		StringBuffer info = new StringBuffer();

		WfFlowRegRt reg = api.getFlowReg(flowId, info);
		// The label is changed on the registration pojo and the whole registration is written
		// back.
		reg.getPojo().setFlowLabel("edited label");
		assertEquals(0, api.updateFlowRegAttribute(reg, info));
		assertEquals("edited label", api.getFlowReg(flowId, info).getPojo().getFlowLabel());
		// Updating the registration leaves the flow's saved builds in place.
		assertNotNull("the builds stay", api.getFlowBuild(flowId, 0, true, info));

		WfFlowVerRt ver = api.getFlowVer(flowId, FlowBuilder.VERSION_ID, info);
		assertEquals(flowId, ver.getFlowId());
		// One save so far, so the version's latest save serial is 1.
		assertEquals(1, ver.getLatestSaveSerial());
		ver.setNote("checked");
		assertEquals(info.toString(), 0, api.updateFlowVerAttribute(ver, info));
		assertEquals("checked", api.getFlowVer(flowId, FlowBuilder.VERSION_ID, info).getNote());
		// With only one version, it is both the default edit version and the default run version.
		assertEquals(FlowBuilder.VERSION_ID, api.getDefaultEditVersion(flowId, info).getVersionId());
		assertEquals(FlowBuilder.VERSION_ID, api.getDefaultRunVersion(flowId, info).getVersionId());

		// Adds version 2 to the flow; the version list then holds ids 1 and 2.
		WfFlowVerRt v2 = new WfFlowVerRt(reg, new WfFlowVer(1, flowId, 2));
		assertEquals(0, api.updateFlowVerAttribute(v2, info));
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), api.getFlowVerList(flowId, info).keySet());
		assertEquals(0, api.removeFlowVer(flowId, 2, info));
		assertEquals(Collections.singleton(1), api.getFlowVerList(flowId, info).keySet());

		Ret r = new Ret();
		// Renaming updates the lookup by name and also the flowName property in the stored flow
		// node.
		assertTrue(api.renameFlow(flowId, name + "_renamed", r));
		assertEquals(flowId, api.getFlowId(name + "_renamed", r));
		assertEquals(-1, api.getFlowId(name, r));
		assertEquals(name + "_renamed",
				api.getFlowBuild(flowId, 0, true, info).getFlowNode().getPropValAsString("flowName"));

		// After removal the flow is gone from existence checks and from the list, and a second
		// removal fails.
		assertTrue(api.removeFlowReg(flowId).isRetSuccess());
		assertEquals(-1, api.checkFlowExistInBase(flowId, info));
		assertFalse(api.getFlowList("*", info).containsKey(flowId));
		assertFalse(api.removeFlowReg(flowId).isRetSuccess());
	}

	/** A registration the database refuses (a name longer than its column) is reported and not kept. */
	@Test
	public void refusedRegistrationIsReported() {
		FlowBuilder template = new FlowBuilder(api, "test.base.Template_" + RUN).startEnd();
		template.save();
		// The 300 extra characters push the name past the column, so the database refuses it.
		String name = "test.base.Long_" + RUN + String.join("", Collections.nCopies(300, "x"));
		StringBuffer info = new StringBuffer();
		// Creating a flow from the saved template under the long name fails, and no flow of that
		// name is left behind.
		assertFalse(api.createBcaFlowByTemplate(template.fvb.getFlowName(), name, "long", false, null).isRetSuccess());
		assertEquals(-1, api.checkFlowExistInBase(name, info));
		// A direct registration with the same name returns nonzero and is not kept either.
		WfFlowRegRt reg = new WfFlowRegRt(null, 0, "", name, name, "", "", 1, 1, true, null, null, "", "test");
		assertTrue(api.updateFlowRegAttribute(reg, info) != 0);
		assertEquals(-1, api.checkFlowExistInBase(name, info));
	}

	/** Node properties, and the nodes that follow or precede a node. */
	@Test
	public void queryNodes() {
		FlowBuilder flow = new FlowBuilder(api, "test.base.Nodes_" + RUN).startEnd();
		WfFlowBuildRt fvb = flow.fvb;
		// start -> task (a to-do of magent, shown in trail previews) -> end
		WfNodeRt task = flow.subject("order", "manual").node("task", "order", "ManualForm").getNode("task");
		// The direct start-to-end connection is removed so the only path is start, task, end.
		fvb.removeConnection(fvb.getConnection("start_end").getConnectionId());
		flow.conn("start_task", "start", "task", "", "", 100);
		flow.conn("task_end", "task", "end", "", "", 100);
		int serial = flow.save();
		int flowId = flow.getFlowId();
		StringBuffer info = new StringBuffer();

		WfProperties props = new WfProperties();
		// Looked up by node name at the saved serial; 0 means success and the properties land in
		// props.
		assertEquals(0, api.getNodeProperties(flowId, serial, "task", props, info));
		assertEquals("ManualForm", props.getPropValAsString("activityId"));
		List<String> failed = new ArrayList<String>();
		// Looked up by node id with a list of keys; unknown keys are collected in failed instead
		// of failing the call.
		WfProperties some = api.getNodeProperties(flowId, 0, task.getNodeId(), Arrays.asList("nodeName", "noSuchKey"),
				failed, info);
		assertEquals("task", some.getPropValAsString("nodeName"));
		assertEquals(Arrays.asList("noSuchKey"), failed);
		assertEquals("ManualForm", api.getNodePropertyVal(flowId, 0, task.getNodeId(), "activityId", info));
		WfNodeSummary sum = api.getNodeSummary(flowId, 0, task.getNodeId(), info);
		assertEquals("task", sum.nodeName);
		assertEquals(fvb.getFlowName(), sum.flowName);

		Ret r = new Ret();
		int start = fvb.getNode("start").getNodeId();
		int end = fvb.getNode("end").getNodeId();
		assertEquals(Arrays.asList("task"), names(api.getFollowedNodes(flowId, 0, start, "*", "*", r)));
		// All preceding nodes are returned, nearest first: task, then start.
		assertEquals(Arrays.asList("task", "start"), names(api.getPreviousNodes(flowId, 0, end, "*", "*", r)));
		// The name pattern "ta*" keeps only task.
		assertEquals(Arrays.asList("task"), names(api.getPreviousNodes(flowId, 0, end, "ta*", "*", r)));
		// An unknown node id yields null and marks r as failed.
		assertNull(api.getFollowedNodes(flowId, 0, 9999, "*", "*", r));
		assertFalse(r.isRetSuccess());
	}

	/** The nodes that precede a node, chosen by their activity id. */
	@Test
	public void previousNodesByActivityId() {
		FlowBuilder flow = new FlowBuilder(api, "test.base.NodesByAct_" + RUN).startEnd();
		WfFlowBuildRt fvb = flow.fvb;
		flow.subject("order", "manual").node("task", "order", "ManualForm");
		fvb.removeConnection(fvb.getConnection("start_end").getConnectionId());
		flow.conn("start_task", "start", "task", "", "", 100);
		flow.conn("task_end", "task", "end", "", "", 100);
		flow.save();
		Ret r = new Ret();
		// The fifth argument filters by activity id; only task has ManualForm, so start is left
		// out.
		assertEquals(Arrays.asList("task"),
				names(api.getPreviousNodes(flow.getFlowId(), 0, fvb.getNode("end").getNodeId(), "*", "ManualForm", r)));
	}

	/** A subject made from its build, id, name and template saves and reads back with them. */
	@Test
	public void subjectByNameAndTemplate() {
		FlowBuilder flow = new FlowBuilder(api, "test.base.Subject_" + RUN).startEnd();
		WfSubjectTemplateReg manual = api.getSubjectsTemplates(new StringBuffer()).getByK1("manual");
		// The subject is made from the build, its next subject id, a name and the template read
		// from the server.
		flow.fvb.addWfSubject(new WfSubjectRt(flow.fvb, flow.fvb.getNextSubjectId(), "order", manual));
		// The serial returned by save is passed straight to getFlowBuild to read that build back.
		WfSubjectRt s = api.getFlowBuild(flow.getFlowId(), flow.save(), true, new StringBuffer()).getSubject("order");
		assertEquals("manual", s.getSubjectTemplateId());
	}

	/**
	 * Keeps the order of the summaries, so assertions on the result also check order.
	 */
	private static List<String> names(List<WfNodeSummary> nodes) {
		List<String> l = new ArrayList<String>();
		for (WfNodeSummary n : nodes) {
			l.add(n.nodeName);
		}
		return l;
	}

	/** The seeded templates are served; a template and an activity are saved and deleted. */
	@Test
	public void subjectAndActivityTemplates() {
		StringBuffer info = new StringBuffer();
		// Templates are looked up by id through getByK1, each holding its activities the same way.
		DupKeyMap<String, String, WfSubjectTemplateReg> templates = api.getSubjectsTemplates(info);
		assertNotNull(templates.getByK1("sys").activities.getByK1("Start"));
		assertNotNull(templates.getByK1("manual").activities.getByK1("ManualForm"));
		assertFalse(api.getSubjectTreeLeafList(info).isEmpty());
		Ret r = new Ret();
		boolean sysInDomain1 = false;
		// Domain 1 lists the seeded "sys" template; domain 99 lists none.
		for (WfSubjectTemplateReg st : api.getSubjectsTemplatesByHDomain(1, r)) {
			sysInDomain1 |= "sys".equals(st.getSubjectTemplateId());
		}
		assertTrue(sysInDomain1);
		assertTrue(api.getSubjectsTemplatesByHDomain(99, r).isEmpty());

		String id = "t_" + RUN;
		WfSubjectTemplateReg t = new WfSubjectTemplateReg(1, id);
		t.setSubjectTemplateName(id);
		t.setXpath("/bca");
		t.setParent("");
		assertTrue(api.saveWfSubjectTemplateReg(t).isRetSuccess());
		WfActRegRt act = new WfActRegRt(new WfActReg(1, id, "Work"));
		act.getActReg().setActivityName("Work");
		act.getActReg().setParentAct("");
		assertTrue(api.saveWfActReg(act).isRetSuccess());
		// An activity under an unknown template is refused.
		assertFalse(api.saveWfActReg(new WfActRegRt(new WfActReg(1, "noSuchTemplate", "Work"))).isRetSuccess());

		// read again from the database
		assertTrue(api.reloadSubjectDir().isRetSuccess());
		// The new template and its activity are in the database, since they survive a reload.
		assertNotNull(api.getSubjectsTemplates(info).getByK1(id).activities.getByK1("Work"));

		// Deleting the activity shows at once in the served templates; the template's removal is
		// checked only after a reload.
		assertTrue(api.deleteAct(act).isRetSuccess());
		assertNull(api.getSubjectsTemplates(info).getByK1(id).activities.getByK1("Work"));
		assertTrue(api.deleteSubject(t).isRetSuccess());
		assertTrue(api.reloadSubjectDir().isRetSuccess());
		assertNull(api.getSubjectsTemplates(info).getByK1(id));
	}

	/** Agents, agent processes and centre settings; agents saved and deleted. */
	@Test
	public void deploymentData() {
		Ret r = new Ret();
		// Agents are keyed by agent name: the one saved below is found under "agent_" + RUN with
		// id "a_" + RUN.
		assertEquals("dagent", api.getAgents(r).get("dagent").getAgentProcess());
		assertNotNull(api.getAgentProcesses(r).get("magent"));
		Map<String, CfgBasicSetting> cfgs = new HashMap<String, CfgBasicSetting>();
		StringBuffer info = new StringBuffer();
		// getCenterConfigs fills the given map and returns 0 on success.
		assertEquals(0, api.getCenterConfigs(cfgs, info));
		assertNotNull(cfgs.get("Settings.BStudioPassword"));

		WfAgentReg agent = new WfAgentReg(1, "a_" + RUN, "agent_" + RUN, "dagent", "127.0.0.1", "test agent", "");
		// The same call saves or deletes, chosen by the PoUpdateAction.
		assertTrue(api.updateAgent(PoUpdateAction.Save, agent).isRetSuccess());
		assertEquals("a_" + RUN, api.getAgents(r).get("agent_" + RUN).getAgentId());
		assertTrue(api.updateAgent(PoUpdateAction.Delete, agent).isRetSuccess());
		assertNull(api.getAgents(r).get("agent_" + RUN));

		WfAgentProcessReg proc = new WfAgentProcessReg();
		proc.setDomainId(1);
		proc.setAgentProcess("proc_" + RUN);
		proc.setProcessName("proc_" + RUN);
		assertTrue(api.updateAgentProcess(PoUpdateAction.Save, proc).isRetSuccess());
		assertNotNull(api.getAgentProcesses(r).get("proc_" + RUN));
		assertTrue(api.updateAgentProcess(PoUpdateAction.Delete, proc).isRetSuccess());
		assertNull(api.getAgentProcesses(r).get("proc_" + RUN));
	}

	/** Processes register, are listed and unregister; the base lists itself. */
	@Test
	public void processRegistry() {
		Ret r = new Ret();
		boolean baseListed = false;
		// The base registers itself, so one entry has BcaBase as its main class.
		for (WfProcessBean b : api.getAllProcesses(r).values()) {
			baseListed |= BcaBase.class.getName().equals(b.getMainClass());
		}
		assertTrue(baseListed);

		WfProcessBean p = new WfProcessBean("testProc", "10.9.8.7", 1234, "", "", "testRmi", 10, "test.Main");
		// The new id is positive and is also set on the bean passed in.
		int id = api.regProcess(p, r);
		assertTrue(r.toString(), id > 0);
		assertEquals(id, p.getProcessId());
		assertEquals("testRmi", api.getProcess(id, r).getRmiName());
		// the same program on the same host registering again replaces its entry
		int id2 = api.regProcess(new WfProcessBean("testProc", "10.9.8.7", 1235, "", "", "testRmi", 10, "test.Main"), r);
		assertTrue(api.getAllProcesses(r).containsKey(id2));
		assertFalse(api.getAllProcesses(r).containsKey(id));
		assertTrue(api.unregProcess(id2, r));
		// Unregistering an id a second time returns false.
		assertFalse(api.unregProcess(id2, r));
		assertFalse(api.getAllProcesses(r).containsKey(id2));
	}

	/** A process that registers again with its kept id holds it; a new process gets another id. */
	@Test
	public void keptProcessIdNotHandedOutAgain() {
		Ret r = new Ret();
		int probe = api.regProcess(new WfProcessBean("probeProc", "10.9.8.6", 1236, "", "", "probeRmi", 10, "test.Main"), r);
		WfProcessBean kept = new WfProcessBean("keptProc", "10.9.8.5", 1237, "", "", "keptRmi", 10, "test.Main");
		// Presets the id one above the id just handed out, as a process re-registering with its
		// kept id would.
		kept.setProcessId(probe + 1);
		assertEquals(probe + 1, api.regProcess(kept, r));
		// The next new process must not be given the kept id: with probe 7, kept holds 8 and fresh
		// must not be 8.
		int fresh = api.regProcess(new WfProcessBean("freshProc", "10.9.8.4", 1238, "", "", "freshRmi", 10, "test.Main"), r);
		assertTrue(r.toString(), fresh > 0);
		assertTrue(fresh + " == " + kept.getProcessId(), fresh != kept.getProcessId());
		assertEquals("keptRmi", api.getProcess(probe + 1, r).getRmiName());
		// Cleanup ignores the results; the registry is shared by all tests.
		api.unregProcess(probe, r);
		api.unregProcess(probe + 1, r);
		api.unregProcess(fresh, r);
	}

	/** Simple login (auth check off): user bca with Settings.BStudioPassword. */
	@Test
	public void loginCheck() throws Exception {
		// The auth check is off, so login compares against user bca and the
		// Settings.BStudioPassword value.
		assertFalse(api.wfbaseApi.isBcaAuthCheckEnable());
		Map<String, CfgBasicSetting> cfgs = new HashMap<String, CfgBasicSetting>();
		api.getCenterConfigs(cfgs, new StringBuffer());
		String pwd = cfgs.get("Settings.BStudioPassword").getVal();
		assertTrue(api.checkBcaAuth("bca", pwd).isRetSuccess());
		// A wrong password or another user is refused.
		assertFalse(api.checkBcaAuth("bca", pwd + "x").isRetSuccess());
		assertFalse(api.checkBcaAuth("someone", pwd).isRetSuccess());
	}

	/** One rising series for all clients, continuing past the serials already logged. */
	@Test
	public void nodeLogSerials() {
		long first = rapid.getNextLogSerial();
		// The base continues the log series past the row inserted at startup: a log maximum of 500
		// gives a row at 1500 and a first serial of 1501.
		assertEquals(loggedSerial + 1, first);
		// A second client shares the same series, so the two clients' serials interleave without
		// gaps.
		BcaRapidResClientApi other = new BcaRapidResClientApi();
		assertEquals(0, other.connectServer(3, 1000));
		assertEquals(first + 1, other.getNextLogSerial());
		assertEquals(first + 2, rapid.getNextLogSerial());
	}

	/** Health, app info, diagnostics, runtime switches, config reload. */
	@Test
	public void adminCalls() throws Exception {
		I_WfRemote remote = api.getWfRemote();
		remote.heartBeat();
		// The app name at index 1 matches the name given to Programs.url.
		assertEquals("bca-base", api.getAppInfo()[1]);
		// The base's clock must be within 60000 ms of the local one.
		assertTrue(Math.abs(remote.getRemoteTime() - System.currentTimeMillis()) < 60000);
		assertTrue(((String) remote.getMemoryInfo().getRetObject()).contains("maxMemory"));
		assertTrue(((String) remote.getThreadInfo().getRetObject()).contains("t:main:"));
		// The property is read back below from the runtime properties.
		assertTrue(api.setRuntimeProp("test.prop", "v1", false).isRetSuccess());
		Ret r = new Ret();
		assertEquals("v1", api.getRuntimeProperties(r).get("test.prop"));
		assertTrue(remote.setLoggerMask(false, false, false, false, false, false, true, false).isRetSuccess());
		assertTrue(remote.reloadConfig().isRetSuccess());
	}

	/** Logs a node-trail row past the highest serial in the log; returns its serial. */
	private static long logNodeTrailBeyondMax() throws Exception {
		try (Connection c = db("bcalog")) {
			long max;
			try (PreparedStatement st = c.prepareStatement("select coalesce(max(node_log_serial), 0) from wflog_node_trail");
					ResultSet rs = st.executeQuery()) {
				rs.next();
				max = rs.getLong(1);
			}
			try (PreparedStatement st = c.prepareStatement("insert into wflog_node_trail (node_log_serial, node_name) values (?, ?)")) {
				// Leaves a gap of 1000 above the current maximum, so the row is above every serial
				// already in the log.
				st.setLong(1, max + 1000);
				st.setString(2, "BcaBaseTest");
				st.executeUpdate();
			}
			return max + 1000;
		}
	}

	/** The database of an alias (bca, bcalog) as configured. */
	private static Connection db(String alias) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("config/" + alias + "-hibernate.properties")) {
			p.load(in);
		}
		return DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
				p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
	}
}
