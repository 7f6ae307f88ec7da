/*
 * Starts the base, meta, persist, engine and data-agent programs once for the class, uploads a
 * child flow that returns its input plus one and a main flow that calls it and then stops at agent
 * nodes, and drives instances through the engine's client API. A TestAgent registered for the
 * timer subject receives, seizes and commits the agent-node tasks. The helpers upload, start,
 * task, var and awaitEnd wrap the API calls and assert their success, so a failing call ends the
 * test at that point. All tests share the static clients and the agent, and each test kills the
 * instances it started; flows built inside a test get the same time-based suffix.
 */
package com.dormelio.bwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The engine's jobs through the running programs: base, meta and persist services (the code
 * templates bwe compiles flows with) and bwe; this test plays an agent of the timer subject.
 */
public class EngineTest {
	/**
	 * Base-36 text of the clock's milliseconds modulo 10,000,000, at most five characters: 1234567
	 * becomes qglj. Appended to every flow name, so one run's flow names differ from an earlier
	 * run's unless the remainder repeats.
	 */
	static final String SFX = Long.toString(System.currentTimeMillis() % 10000000L, 36);
	static final String CHILD = "com.dormelio.test.bwe.Child" + SFX, MAIN = "com.dormelio.test.bwe.Main" + SFX;
	// the data agent runs the queue nodes of the batch sub-flow
	static final String[] PROGRAMS = { "com.dormelio.base.BcaBase", "com.dormelio.service.meta.MetaService",
			"com.dormelio.service.ps.PersistService", "com.dormelio.bwe.Bwe", "com.dormelio.agent.dagent.DAgent" };
	/**
	 * One slot per entry of PROGRAMS, filled by Programs.startAll and handed back to
	 * Programs.stopAll.
	 */
	static final Process[] procs = new Process[PROGRAMS.length];
	static WfBaseClientApi baseApi;
	static BweClientApi bweApi;
	/**
	 * Shared by every test; tasks it set aside for other instances stay in its kept list and are
	 * returned only when that same instance id is asked for.
	 */
	static TestAgent agent;
	/**
	 * Flow id of MAIN, set once in startPrograms and used by most tests to start instances.
	 */
	static int mainId;

	@BeforeClass
	public static void startPrograms() throws Exception {
		Programs.startAll(procs, 90, PROGRAMS);
		baseApi = new WfBaseClientApi();
		assertTrue(baseApi.connectServer(3, 1000).isRetSuccess());
		bweApi = new BweClientApi();
		assertTrue(bweApi.connectServer(3, 1000).isRetSuccess());
		// Needs bweApi connected, because the constructor registers its notify handler with the
		// engine; only after that do tasks of timer-subject nodes reach the tests.
		agent = new TestAgent(bweApi, "timer");

		// the sub-flow: returns twice... plus one of its input
		FlowBuilder child = new FlowBuilder(baseApi, CHILD).vars("inArgs", "x=0:i").vars("outArgs", "r=0:i")
				.node("start", "sys", "Start").node("end", "sys", "End")
				.conn("c0", "start", "end", "", "", 1).script("c0", "onPass", "outArgs.r = inArgs.x + 1;");
		// The child is built before MAIN because MAIN's node s names it through CHILD.
		upload(child);
		// start -> s (sub-flow, input bound by the node's onEnter) -> a (agent) -> hi | lo -> end
		FlowBuilder main = new FlowBuilder(baseApi, MAIN).subject("ag", "timer")
				.vars("inArgs", "x=0:i").vars("flow", "y=0:i", "note=")
				.node("start", "sys", "Start")
				.node("s", "sys", "SyncSubFlow", "subFlowName=" + CHILD, "inArg_x=0:i", "outArg_r=0:i")
				.node("a", "ag", "TimerAct_TimeWindowCheck").node("hi", "ag", "TimerAct_TimeWindowCheck")
				.node("lo", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "s", "", "", 1).conn("c1", "s", "a", "", "", 1)
				.conn("hiRoute", "a", "hi", "ok", "inArgs.x > 5", 2).conn("loRoute", "a", "lo", "ok", "", 1)
				.conn("c4", "hi", "end", "", "", 1).conn("c5", "lo", "end", "", "", 1)
				.script("s", "onEnter", "me.inArg_x = inArgs.x * 2;").script("hiRoute", "onPass", "flow.y = inArgs.x * 10;")
				.bind("a", "amount", "int", "inArgs.x + s.outArg_r").bind("a", "label", "String", "String t = \"x\" + inArgs.x;\nreturn t;");
		upload(main);
		mainId = main.getFlowId();
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		Programs.stopAll(procs, PROGRAMS);
	}

	/**
	 * Saves the definition to get a new save serial, then asks the engine to build that serial;
	 * the build's info text becomes the assertion message, so compile errors appear in the test
	 * output.
	 */
	static int upload(FlowBuilder f) {
		int serial = f.save();
		Ret r = bweApi.uploadFlowVerBuild(f.getFlowId(), serial);
		assertTrue(r.getInfoString(), r.isRetSuccess());
		return serial;
	}

	/**
	 * Wraps a single int input: x = 9 becomes the property x with text 9 and type 'i'.
	 */
	static int start(int flowId, int x) {
		WfProperties p = new WfProperties();
		p.setProp("x", "" + x, 'i');
		return start(flowId, p);
	}

	/**
	 * createTopInstance reports problems through the failed list and the info buffer; an id of 0
	 * or below, or any entry in failed, fails the test with the info text.
	 */
	static int start(int flowId, WfProperties p) {
		StringBuffer info = new StringBuffer();
		List<String> failed = new ArrayList<String>();
		int inst = bweApi.createTopInstance(flowId, 0, 0, p, failed, info);
		assertTrue(info.toString(), inst > 0);
		assertEquals(new ArrayList<String>(), failed);
		return inst;
	}

	/** The next task of the given instance at the given node. */
	static NInfo task(int inst, String node) throws InterruptedException {
		// Waits up to 20 s for a new-task notice of this instance, then checks the node name, so a
		// task at another node shows the flow routed differently.
		NInfo n = agent.next(inst, 20);
		assertNotNull("no task for " + node, n);
		assertEquals(node, n.nodeName);
		return n;
	}

	static Object var(int inst, String name) {
		Ret r = new Ret();
		// The value comes back typed, an Integer for an int variable, unlike getVarValues, which
		// answers in text.
		Object v = bweApi.getVarValue(inst, name, r);
		assertTrue(r.getInfoString(), r.isRetSuccess());
		return v;
	}

	static void awaitEnd(int inst) throws InterruptedException {
		// Polls every 100 ms for at most about 10 s, so an instance that never ends fails the
		// assertion below instead of hanging the test.
		for (int i = 0; i < 100 && bweApi.isInstanceAlive(inst, new Ret()); i++) {
			Thread.sleep(100);
		}
		assertFalse(bweApi.isInstanceAlive(inst, new Ret()));
	}

	@Test
	public void engineRegistersWithTheBase() {
		Ret r = new Ret();
		// This local map shadows the static procs array inside this method.
		Map<Integer, WfProcessBean> procs = baseApi.getAllProcesses(r);
		assertTrue(r.getInfoString(), r.isRetSuccess());
		boolean found = false;
		for (WfProcessBean p : procs.values()) {
			// Registration is shown only by a process whose main class is Bwe and whose RMI name
			// is bwe.
			found |= Bwe.class.getName().equals(p.getMainClass()) && "bwe".equals(p.getRmiName());
		}
		assertTrue(procs.toString(), found);
	}

	@Test
	public void topInstanceRunsThroughSubFlowAndAgentNodes() throws Exception {
		// With x = 9, s sets inArg_x to 18 and the child returns 18 + 1 = 19 into s.outArg_r
		// before the flow reaches a.
		int inst = start(mainId, 9);
		NInfo a = task(inst, "a");
		// the sub-flow got 2x (bound by the node's onEnter) and returned its outArgs.r to s.outArg_r
		WfProperties got = agent.seize(a, "inArgs.x", "s.outArg_r", "s.runRet");
		assertEquals(9, got.getPropVal("inArgs.x"));
		assertEquals(19, got.getPropVal("s.outArg_r"));
		assertEquals("success", got.getPropVal("s.runRet"));
		// the node's input bindings, generated from the code templates (an expression, a statement block)
		assertEquals(28, agent.inputs.get("amount").getCurrentValue());
		assertEquals("x9", agent.inputs.get("label").getCurrentValue());
		// the commit routes by runRet and the connection conditions, and writes the committed vars
		assertTrue(agent.commit(a, "ok", "flow.note=done").isRetSuccess());
		NInfo hi = task(inst, "hi");
		assertEquals(90, var(inst, "flow.y"));
		assertEquals("done", var(inst, "flow.note"));
		agent.seize(hi);
		assertTrue(agent.commit(hi, "ok").isRetSuccess());
		// hi connects straight to end, so no further task is answered.
		awaitEnd(inst);
	}

	@Test
	public void connectionsPassByPriorityThenFallBackToTheHighest() throws Exception {
		// x = 2 makes hiRoute's condition inArgs.x > 5 false.
		int inst = start(mainId, 2);
		NInfo a = task(inst, "a");
		agent.seize(a);
		agent.commit(a, "ok");
		// hiRoute (priority 2) fails its expression, loRoute passes
		NInfo lo = task(inst, "lo");
		// hiRoute's onPass never ran, so flow.y keeps its declared 0.
		assertEquals(0, var(inst, "flow.y"));
		agent.seize(lo);
		agent.commit(lo, "ok");
		awaitEnd(inst);

		// no connection passes: the one of the highest priority is taken
		inst = start(mainId, 2);
		a = task(inst, "a");
		agent.seize(a);
		// refused matches neither route's runRet ok, so no route passes.
		agent.commit(a, "refused");
		// hiRoute, with priority 2, is the fallback, even though x = 2 fails its condition.
		NInfo hi = task(inst, "hi");
		agent.seize(hi);
		agent.commit(hi, "ok");
		awaitEnd(inst);
	}

	@Test
	public void batchSubFlowStartsAChildPerQueuedRowAndWaitsForThem() throws Exception {
		// Each child stops at its agent node c, so both children stay alive long enough to be
		// listed and their inputs can be read.
		FlowBuilder child = new FlowBuilder(baseApi, "com.dormelio.test.bwe.BatchChild" + SFX).subject("ag", "timer").vars("inArgs", "x=0:i")
				.node("start", "sys", "Start").node("c", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "c", "", "", 1).conn("c1", "c", "end", "", "", 1);
		upload(child);
		// two rows queued by the data agent (subject q), then one child per row with x bound to the row's x
		FlowBuilder f = new FlowBuilder(baseApi, "com.dormelio.test.bwe.Batch" + SFX).subject("ag", "timer")
				.subject("q", "simpleData", "queueGroup=g" + SFX, "queueName=rows", "x=0:i")
				.node("start", "sys", "Start").node("add1", "q", "SQueueAct_Add").node("add2", "q", "SQueueAct_Add")
				.node("batch", "sys", "SysAct_BatchSubFlow", "subFlowName=com.dormelio.test.bwe.BatchChild" + SFX, "bindingSQueue=q", "inArg_x=@bind:x:s")
				.node("w", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "add1", "", "", 1).conn("c1", "add1", "add2", "", "", 1).conn("c2", "add2", "batch", "", "", 1)
				.conn("c3", "batch", "w", "", "", 1).conn("c4", "w", "end", "", "", 1)
				.script("add1", "onEnter", "q.x = 3;").script("add2", "onEnter", "q.x = 4;");
		upload(f);
		// add1 and add2 run on the data agent and queue rows with x = 3 and x = 4; the batch node
		// then starts one child per row, with inArg_x taken from the row's x.
		int inst = start(f.getFlowId(), new WfProperties());
		List<Integer> children = new ArrayList<Integer>();
		// Up to 100 rounds of 200 ms, about 20 s; the list is rebuilt each round, so it holds only
		// the children listed in the latest round.
		for (int i = 0; i < 100 && children.size() < 2; i++) {
			Thread.sleep(200);
			children.clear();
			for (InstanceSummary s : bweApi.getAllInstanceSummaryOnFlow(child.getFlowId(), new Ret())) {
				// Children are told apart from other instances of the child flow by their creator
				// instance id.
				if (s.createrInstID == inst) {
					children.add(s.instID);
				}
			}
		}
		assertEquals(2, children.size());
		List<Object> xs = new ArrayList<Object>();
		for (int c : children) {
			NInfo n = task(c, "c");
			xs.add(agent.seize(n, "inArgs.x").getPropVal("inArgs.x"));
			// the parent waits while a child runs
			assertEquals(null, agent.next(inst, 1));
			agent.commit(n, "ok");
		}
		// The order is not checked, because the children may be listed either way round.
		assertTrue(xs.toString(), xs.containsAll(Arrays.asList(3, 4)));
		task(inst, "w");
		// Read only after both children ended and the parent reached w.
		assertEquals("success", var(inst, "batch.runRet"));
		// w is left unanswered; the kill ends the instance.
		bweApi.killInstance(inst, new Ret());
	}

	@Test
	public void flowVariablesAreReadAndWritten() throws Exception {
		int inst = start(mainId, 3);
		NInfo a = task(inst, "a");
		// Written while the instance waits at a, so no node overwrites it before it is read back.
		assertTrue(bweApi.updateFlowVar(inst, "flow.y", 7).isRetSuccess());
		assertEquals(7, var(inst, "flow.y"));
		Ret r = new Ret();
		List<String> failed = new ArrayList<String>();
		// Unknown names go to failed instead of failing the whole call.
		WfProperties vals = bweApi.getVarValues(mainId, inst, Arrays.asList("flow.y", "inArgs.x", "flow.nothing"), failed, r);
		// the list answers in text
		assertEquals("7", vals.getPropVal("flow.y"));
		assertEquals("3", vals.getPropVal("inArgs.x"));
		assertEquals(Arrays.asList("flow.nothing"), failed);
		// Writing an undeclared variable fails rather than creating it.
		assertFalse(bweApi.updateFlowVar(inst, "flow.nothing", 1).isRetSuccess());
		assertTrue(bweApi.killInstance(inst, new Ret()).isRetSuccess());
		// a only served to wait until the instance reached its agent node before the variables
		// were touched.
		assertNotNull(a);
	}

	@Test
	public void pathsAreCreatedKilledAndJumped() throws Exception {
		int inst = start(mainId, 1);
		NInfo a = task(inst, "a");
		StringBuffer info = new StringBuffer();
		// Node ids are looked up by node code through the instance.
		int lo = bweApi.getNodeIdByCode(inst, "lo", info);
		// a second path from node lo
		int path = bweApi.createRuntimePath(inst, lo, 0, "test", "test", info);
		assertTrue(info.toString(), path > 0);
		// The new path's first task is at lo, while the first path still waits at a.
		task(inst, "lo");
		assertEquals(2, bweApi.getInstanceSummary(inst, info).pathCount);
		// killRuntimePath answers with a boolean, unlike the instance calls that return a Ret.
		assertTrue(bweApi.killRuntimePath(inst, path, new Ret()));
		// the removal is done on the instance's next pass
		for (int i = 0; i < 50 && bweApi.getInstanceSummary(inst, info).pathCount != 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, bweApi.getInstanceSummary(inst, info).pathCount);
		// the first path leaves a for hi
		assertTrue(bweApi.cancelAndJumptoNode(mainId, inst, a.pathID, "hi").isRetSuccess());
		NInfo hi = task(inst, "hi");
		// The jump moves the existing path, so hi's task carries the path id of a's task.
		assertEquals(a.pathID, hi.pathID);
		bweApi.killInstance(inst, new Ret());
	}

	@Test
	public void instancesAreKilled() throws Exception {
		// Two instances, so killing one can be shown to leave the other alive.
		int i1 = start(mainId, 1), i2 = start(mainId, 1);
		task(i1, "a");
		task(i2, "a");
		assertTrue(bweApi.killInstance(i1, new Ret()).isRetSuccess());
		// killInstance has ended the instance by the time it returns, so this check needs no wait.
		assertFalse(bweApi.isInstanceAlive(i1, new Ret()));
		assertTrue(bweApi.isInstanceAlive(i2, new Ret()));
		// killInstances takes the flow name and kills every instance of MAIN, including any left
		// by other tests; its end is awaited below.
		assertTrue(bweApi.killInstances(MAIN).isRetSuccess());
		awaitEnd(i2);
		// The flow's catalog empties only after its instances end; polled for up to about 10 s.
		for (int i = 0; i < 100 && !bweApi.getInstCatalogOnFlow(mainId, new Ret()).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(0, bweApi.getInstCatalogOnFlow(mainId, new Ret()).size());
	}

	@Test
	public void instancesNodesAndStatusAreQueried() throws Exception {
		int inst = start(mainId, 4);
		task(inst, "a");
		Ret r = new Ret();
		StringBuffer info = new StringBuffer();
		// At least one, because instances from other tests may still be alive.
		assertTrue(bweApi.getInstanceCount(r) >= 1);
		assertTrue(bweApi.getAllInstanceIds(info).contains(inst));
		assertTrue(bweApi.getInstCatalogOnFlow(mainId, r).contains(inst));
		InstanceSummary s = bweApi.getInstanceSummary(inst, info);
		assertEquals(MAIN, s.flowName);
		// The x = 4 given at start is kept as an int in the summary's inArgs.
		assertEquals(4, s.inArgs.getPropVal("x"));
		Map<Integer, AtomicInteger> hits = bweApi.getNodeHitCounters(inst, r);
		// Hit counters are keyed by node id; a was entered once.
		assertEquals(1, hits.get(bweApi.getNodeIdByCode(inst, "a", info)).get());
		assertEquals(mainId, bweApi.getFlowIdByCode(MAIN, info));
		boolean listed = false;
		for (InstanceSummary each : bweApi.getAllInstanceSummaryOnFlow(mainId, r)) {
			listed |= each.instID == inst;
		}
		assertTrue(listed);
		bweApi.killInstance(inst, r);
	}

	@Test
	public void buildsAreUploadedAndCompiled() throws Exception {
		FlowBuilder f = new FlowBuilder(baseApi, "com.dormelio.test.bwe.Build" + SFX).subject("ag", "timer").vars("flow", "v=1:i")
				.node("start", "sys", "Start").node("a", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "a", "", "", 1).conn("c1", "a", "end", "", "", 1).script("c0", "onPass", "flow.v = ;");
		// c0's onPass script does not compile, so the build of this serial fails with an error
		// text.
		int bad = f.save();
		Ret r = bweApi.uploadFlowVerBuild(f.getFlowId(), bad);
		assertFalse(r.isRetSuccess());
		assertTrue(r.getInfoString(), r.getInfoString().contains("error"));
		// the next build of the flow compiles, and new instances run it
		int good = upload(f.script("c0", "onPass", "flow.v = 2;"));
		// Each save takes the next serial; the failed build still used one, so the fixed script
		// gets bad + 1.
		assertEquals(bad + 1, good);
		int inst = start(f.getFlowId(), new WfProperties());
		task(inst, "a");
		// flow.v is 2, set by c0's onPass in the fixed build, not the declared 1.
		assertEquals(2, var(inst, "flow.v"));
		// The instance runs the serial that compiled.
		assertEquals(good, bweApi.getInstanceSummary(inst, new StringBuffer()).saveSerial);
		bweApi.killInstance(inst, new Ret());
	}

	@Test
	public void pipedMessageBreaksADelay() throws Exception {
		// The message id carries SFX, so no delay in another flow listens for it.
		String msg = "go" + SFX;
		FlowBuilder waiter = new FlowBuilder(baseApi, "com.dormelio.test.bwe.Wait" + SFX).subject("ag", "timer")
				.node("start", "sys", "Start").node("d", "sys", "Delay", "delayLen=60S", "breakOnMessageID=" + msg)
				.node("after", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "d", "", "", 1).conn("c1", "d", "after", "", "", 1).conn("c2", "after", "end", "", "", 1);
		upload(waiter);
		FlowBuilder pub = new FlowBuilder(baseApi, "com.dormelio.test.bwe.Pub" + SFX).subject("ag", "timer")
				.node("start", "sys", "Start").node("pub", "sys", "SysAct_PubPipedMsg", "message=" + msg, "argText=hello")
				.node("w", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "pub", "", "", 1).conn("c1", "pub", "w", "", "", 1).conn("c2", "w", "end", "", "", 1);
		upload(pub);
		int w = start(waiter.getFlowId(), new WfProperties());
		// Nothing arrives within 2 s, because the 60 s delay holds the waiter before after.
		assertEquals(null, agent.next(w, 2));
		int p = start(pub.getFlowId(), new WfProperties());
		// Reaching w shows that pub has already sent the message.
		task(p, "w");
		assertEquals("1", var(p, "pub.responsedTarget"));
		task(w, "after");
		// The delay ended through the message rather than by time, and it kept the message's
		// argText.
		assertEquals("breaked", var(w, "d.runRet"));
		assertEquals("hello", var(w, "d.breakArgText"));
		bweApi.killInstance(w, new Ret());
		bweApi.killInstance(p, new Ret());
	}

	@Test
	public void asyncSubFlowRunsBesideItsParent() throws Exception {
		// The child is an instance of MAIN, so it stops at its agent node a and can be found
		// through MAIN's instance list.
		FlowBuilder f = new FlowBuilder(baseApi, "com.dormelio.test.bwe.Async" + SFX).subject("ag", "timer").vars("inArgs", "x=0:i")
				.node("start", "sys", "Start").node("s", "sys", "AsynSubFlow", "subFlowName=" + MAIN, "inArg_x=0:i")
				.node("p", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "s", "", "", 1).conn("c1", "s", "p", "", "", 1).conn("c2", "p", "end", "", "", 1)
				.script("s", "onEnter", "me.inArg_x = inArgs.x;");
		upload(f);
		int parent = start(f.getFlowId(), 9);
		// The parent reaches p without waiting for the child.
		task(parent, "p");
		// the child waits at its node a while the parent went on
		StringBuffer info = new StringBuffer();
		// Ends as the last MAIN instance created by the parent, or 0 if none is listed.
		int child = 0;
		for (InstanceSummary s : bweApi.getAllInstanceSummaryOnFlow(mainId, new Ret())) {
			if (s.createrInstID == parent) {
				child = s.instID;
			}
		}
		assertTrue(info.toString(), child > 0);
		assertEquals(parent, bweApi.getParentInstId(child, new Ret()));
		assertEquals("success", var(parent, "s.runRet"));
		// The node's instanceId variable holds the child's id.
		assertEquals(child, var(parent, "s.instanceId"));
		NInfo a = task(child, "a");
		// The parent's x = 9 went through s's onEnter into the child's inArgs.x.
		assertEquals(9, agent.seize(a, "inArgs.x").getPropVal("inArgs.x"));
		bweApi.killInstance(child, new Ret());
		bweApi.killInstance(parent, new Ret());
	}

	@Test
	public void estimatedInstanceDoesNotRun() throws Exception {
		WfProperties p = new WfProperties();
		p.setProp("x", "4", 'i');
		Ret r = new Ret();
		// estimateFlowInst takes the flow name rather than its id.
		int inst = bweApi.estimateFlowInst(MAIN, p, new ArrayList<String>(), r);
		assertTrue(r.getInfoString(), inst > 0);
		// a dry run: neither the sub-flow node s nor the agent node a is reached
		assertEquals(null, agent.next(inst, 3));
		// s never ran, so its runRet is still empty.
		assertEquals("", var(inst, "s.runRet"));
		bweApi.killInstance(inst, new Ret());
	}

	@Test
	public void consoleCommands() throws Exception {
		// The command runs on the engine's remote object; the SRDU's object carries the command's
		// text output.
		SRDU help = bweApi.getWfRemote().runCommand(new String[] { "help" });
		assertTrue(help.isRetSuccess());
		assertTrue(String.valueOf(help.getRetObject()), String.valueOf(help.getRetObject()).contains("viewinst"));
		int inst = start(mainId, 1);
		task(inst, "a");
		// viewInst prints the instance, including a flowName: line.
		SRDU view = bweApi.getWfRemote().runCommand(new String[] { "viewInst", "" + inst });
		assertTrue(String.valueOf(view.getRetObject()), String.valueOf(view.getRetObject()).contains("flowName:" + MAIN));
		// An unknown command fails instead of answering.
		assertFalse(bweApi.getWfRemote().runCommand(new String[] { "nosuch" }).isRetSuccess());
		bweApi.killInstance(inst, new Ret());
	}
}
