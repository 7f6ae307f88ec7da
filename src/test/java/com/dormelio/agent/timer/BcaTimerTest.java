/*
 * Starts the base, meta, persist, engine and timer programs as separate processes once for the
 * whole class, then deploys small flows with FlowBuilder. Each test checks what the timer nodes
 * did through engine hit counters, instance variables, the schedule log and the timer client API.
 * startPrograms must run first: it makes a copy of config/ with the business log on, starts the
 * first four programs, then starts the timer alone against that copy and waits for its RMI name.
 * All tests share these processes, so each flow gets a distinct name built from STAMP and the
 * flows counter.
 */
package com.dormelio.agent.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.Naming;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.agent.timer.api.TestTimerClientApi;
import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.agent.timer.model.TimerAct_Quartz_Model;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.TimerClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_Notifyable;
import com.dormelio.bstudio.Gui;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The timer agent joined to the base, the engine and the persist services: the timer nodes the
 * engine hands it, and its list of waiting scheduled tasks. Each flow also starts an hour-long
 * engine delay ("hold") so that the instance stays alive to be looked at.
 */
public class BcaTimerTest {

	private static final String[] PROGRAMS = { "com.dormelio.base.BcaBase", "com.dormelio.service.meta.MetaService",
			"com.dormelio.service.ps.PersistService", "com.dormelio.bwe.Bwe", "com.dormelio.agent.timer.BcaTimer" };
	private static final Process[] procs = new Process[PROGRAMS.length];
	/**
	 * Keeps the last six digits of the start time, so 123456789 becomes 456789; flows deployed in
	 * separate runs then get different names.
	 */
	private static final String STAMP = Long.toString(System.currentTimeMillis() % 1000000);
	/**
	 * Raised by flow() so two flows in one run never share a name.
	 */
	private static int flows = 0;

	@BeforeClass
	public static void startPrograms() throws Exception {
		// the timer keeps its schedule log (wf_log_schedule) with the business log on: it reads a
		// copy of config/ with isBLogEnabled yes
		File dir = new File("target/timer-config");
		dir.mkdirs();
		for (File c : new File("config").listFiles()) {
			Files.copy(c.toPath(), new File(dir, c.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File cfg = new File(dir, "bca-config.xml");
		// The replacement only matches this exact attribute text; if the copied file is written
		// differently, it is saved unchanged and the business log stays as configured.
		Files.write(cfg.toPath(), new String(Files.readAllBytes(cfg.toPath()), "UTF-8")
				.replace("\"isBLogEnabled\" val=\"no\"", "\"isBLogEnabled\" val=\"yes\"").getBytes("UTF-8"));
		// Only the first four programs start here; slot 4 of procs is filled on the next line.
		Programs.startAll(procs, 120, Arrays.copyOf(PROGRAMS, 4));
		// Only the timer gets BCA_CONFIG_DIR, so it alone reads the copy with the business log
		// switched on.
		procs[4] = Programs.start(Collections.singletonMap("BCA_CONFIG_DIR", dir.getPath()), PROGRAMS[4]);
		// Waits up to 120 seconds for the name timer to be bound under bca-timer.
		Programs.await(Programs.url("bca-timer", "timer"), 120, procs[4]);
		// Connects only once every program is up, since the flows are deployed to and run on these
		// services.
		FlowBuilder.connect();
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		Programs.stopAll(procs, PROGRAMS);
	}

	/** A flow with the timer subject and the "hold" path; the test adds its timer nodes. */
	private static FlowBuilder flow(String name) {
		// For example the third flow named Sch in a run stamped 456789 becomes
		// com.dormelio.t.Sch456789x3.
		FlowBuilder f = new FlowBuilder("com.dormelio.t." + name + STAMP + "x" + (++flows));
		f.subject("t", "timer", "agentID=timer");
		f.node("start", "sys", "Start");
		f.node("hold", "sys", "Delay");
		f.prop("hold", "delayLen", "1h").prop("hold", "espectEndTime", new Timestamp(0));
		f.prop("hold", "breakOnInstShutdownOrder", false).prop("hold", "breakOnMessageID", "");
		f.connect("start", "hold");
		return f;
	}

	/** A node that ends its path, with the properties the timer lists for followed nodes. */
	private static void job(FlowBuilder f, String name) {
		f.node(name, "sys", "SysJunc");
		f.prop(name, "note", "the job " + name).prop(name, "expectRunLen", "30");
	}

	/**
	 * The counters are keyed by node id, and a node that has never been hit has no entry, so it
	 * counts as 0.
	 */
	private static int hits(int inst, FlowBuilder f, String node) {
		Map<Integer, AtomicInteger> h = FlowBuilder.bwe().getNodeHitCounters(inst, new Ret());
		AtomicInteger n = h.get(f.fvb.getNode(node).getNodeId());
		return n == null ? 0 : n.get();
	}

	/**
	 * Polls every 250 ms, seconds * 4 times, so 10 seconds gives 40 polls. It returns as soon as
	 * the count reaches expected and otherwise returns the last count seen, so the caller's
	 * assertEquals shows the real number.
	 */
	private static int awaitHits(int inst, FlowBuilder f, String node, int expected, int seconds) throws Exception {
		int n = 0;
		for (int i = 0; i < seconds * 4; i++) {
			n = hits(inst, f, node);
			if (n >= expected) {
				return n;
			}
			Thread.sleep(250);
		}
		return n;
	}

	private static Timestamp inSeconds(long base, int s) {
		// Drops the milliseconds of base and then adds s whole seconds, so base 1234567 and s 6
		// give 1240000; calls with the same arguments give equal Timestamps for assertEquals.
		return new Timestamp(base / 1000 * 1000 + s * 1000L);
	}

	@Test
	public void publishesItselfAndItsNotifyHandler() throws Exception {
		// The notify handler is bound under its own name, timer_notify, beside the timer's main
		// name.
		I_Notifyable n = (I_Notifyable) Naming.lookup(Programs.url("bca-timer", "timer_notify"));
		assertEquals("timer", n.getApp());
		TimerClientApi api = new TimerClientApi();
		assertTrue(api.connectServer().isRetSuccess());
		Ret ret = new Ret();
		assertNotNull(api.getOnlineTasks(ret));
		assertTrue(ret.isRetSuccess());
	}

	@Test
	public void scheduledNodeRunsOnItsCalendar() throws Exception {
		FlowBuilder f = flow("Sch");
		f.node("sch", "t", "Schedule");
		job(f, "job");
		f.connect("sch", "job");
		long now = System.currentTimeMillis();
		// An AbsoluteTime schedule whose only run times are the two added below, 6 and 9 seconds
		// after now.
		ShSchedule s = new ShSchedule(1, f.getFlowId(), 0, f.fvb.getNode("sch").getNodeId(), "AbsoluteTime", "t1", "two runs",
				"Gregorian", "", false, null, "");
		List<ShAbsoluteRunTime> times = new ArrayList<ShAbsoluteRunTime>();
		times.add(new ShAbsoluteRunTime(1, f.getFlowId(), 0, s.getNodeId(), inSeconds(now, 6)));
		times.add(new ShAbsoluteRunTime(1, f.getFlowId(), 0, s.getNodeId(), inSeconds(now, 9)));
		s.setAbsoluteRuntimeList(times);
		f.fvb.getNode("sch").setComplexData(s);
		f.deploy();

		int inst = f.start(new WfProperties());
		// After 2 seconds the first run, due at 6 seconds, has been scheduled but has not fired
		// yet.
		Thread.sleep(2000);
		assertEquals(inSeconds(now, 6), FlowBuilder.var(inst, "sch.nextRunTime"));
		assertEquals(0, hits(inst, f, "job"));
		assertEquals(1, awaitHits(inst, f, "job", 1, 10));
		// the next run time is written just after the first run's commit
		Object next = null;
		// Polls for up to 20 times 100 ms; the assignment inside the condition keeps the last
		// value read for the assert below.
		for (int i = 0; i < 20 && !inSeconds(now, 9).equals(next = FlowBuilder.var(inst, "sch.nextRunTime")); i++) {
			Thread.sleep(100);
		}
		assertEquals(inSeconds(now, 9), next);
		assertEquals(2, awaitHits(inst, f, "job", 2, 10));
		// no time is left: the schedule has expired and nothing runs any more
		Thread.sleep(3000);
		assertEquals(2, hits(inst, f, "job"));
		// the schedule log holds the time of each run
		WfSessionManager bcalog = Htool.getBcaLogSessionManager(new StringBuffer());
		// Registers the schedule log class with the log session before the query below uses it.
		bcalog.preparePoClassLoadingCheck(new Class[] { WfLogSchedule.class });
		bcalog.flushPoClassLoadingCheck(new StringBuffer());
		// Counts only log rows for this flow that have a factual execution time, one per run, so 2
		// in all.
		assertEquals(2, Gui.query(bcalog, "from " + WfLogSchedule.class.getName() + " t where t.flowName=? and t.factExecTime is not null", f.fvb.getFlowName()).size());
	}

	@Test
	public void startMarker() throws Exception {
		FlowBuilder f = flow("Mark");
		f.node("mark", "t", "TimerAct_Start");
		job(f, "job");
		// The test expects the marker to finish with runRet "expired" and to take this path to
		// job.
		f.connect("mark", "job", "expired", "", 1);
		f.deploy();
		int inst = f.start(new WfProperties());
		assertEquals(1, awaitHits(inst, f, "job", 1, 20));
		assertEquals("expired", FlowBuilder.var(inst, "mark.runRet"));
	}

	@Test
	public void repeatingQuartzTrigger() throws Exception {
		FlowBuilder f = flow("Quartz");
		f.node("q", "t", "TimerAct_Quartz");
		job(f, "job");
		f.connect("q", "job");
		// every second, two repeats
		TimerAct_Quartz_Model m = new TimerAct_Quartz_Model();
		m.setDuration(TimerAct_Quartz_Model.QuartzDurationType.Second);
		m.setIntervalInSeconds(1);
		m.setRepeatCount(2);
		f.fvb.getNode("q").setJaxbText(Jaxbtool.getJaxbtool(TimerAct_Quartz_Model.class.getPackage().getName()).zipMarshal(m));
		f.deploy();
		int inst = f.start(new WfProperties());
		// The trigger fires every second with a repeat count of 2; the test expects exactly two
		// hits and then 5 quiet seconds.
		assertEquals(2, awaitHits(inst, f, "job", 2, 20));
		Thread.sleep(5000);
		assertEquals(2, hits(inst, f, "job"));
		assertNotNull(FlowBuilder.var(inst, "q.recentRunTime"));
	}

	@Test
	public void timeWindowCheck() throws Exception {
		FlowBuilder f = flow("Win");
		f.node("mark", "t", "TimerAct_Start");
		f.node("always", "t", "TimerAct_TimeWindowCheck");
		f.node("never", "t", "TimerAct_TimeWindowCheck");
		job(f, "in");
		job(f, "out");
		// A day window from 00:00:00 to 23:59:60 covers every time of day, so the flag must be
		// true.
		f.prop("always", "dayTimeWinRestrict", true).prop("always", "dayTimeWinString", "00:00:00-23:59:60");
		// no weekday allowed
		f.prop("never", "weekdayWinRestrict", true).prop("never", "weekdayWinString", "0000000");
		f.connect("mark", "always");
		// Each check follows the flag path with 2 when nowInTimeWinFlag holds and the plain path
		// with 1 otherwise, so the run goes always, never, out and never reaches in.
		f.connect("always", "never", "", "sn.nowInTimeWinFlag", 2).connect("always", "out", "", "", 1);
		f.connect("never", "in", "", "sn.nowInTimeWinFlag", 2).connect("never", "out", "", "", 1);
		f.deploy();
		int inst = f.start(new WfProperties());
		assertEquals(1, awaitHits(inst, f, "out", 1, 20));
		assertEquals(Boolean.TRUE, FlowBuilder.var(inst, "always.nowInTimeWinFlag"));
		assertEquals(Boolean.FALSE, FlowBuilder.var(inst, "never.nowInTimeWinFlag"));
		assertEquals(0, hits(inst, f, "in"));
	}

	@Test
	public void waitingTasksAndTheirFollowedNodes() throws Exception {
		FlowBuilder f = flow("Wait");
		// the followed nodes listed are those whose activity previews its trail (the manual tasks)
		f.subject("m", "manual", "agentID=magent");
		f.node("sch", "t", "Schedule");
		for (String n : new String[] { "first", "second" }) {
			f.node(n, "m", "ManualForm");
			f.prop(n, "note", "the job " + n).prop(n, "expectRunLen", "30");
		}
		// The pattern * associates every node with the schedule, so both manual nodes are listed
		// as followed nodes.
		f.prop("sch", "associatedNodePatterns", "*");
		f.connect("sch", "first").connect("first", "second");
		// every two hours
		ShSchedule s = new ShSchedule(1, f.getFlowId(), 0, f.fvb.getNode("sch").getNodeId(), "Recur", "t2", "hourly", "Gregorian",
				"", false, null, "assignsRunTimeInHourCheck=false");
		// A Recur schedule repeating every 2 hours.
		s.setBasicAttr(new ShBasicAttr(1, f.getFlowId(), 0, s.getNodeId(), "hour", 2, false, 0, "hour"));
		f.fvb.getNode("sch").setComplexData(s);
		f.deploy();
		long before = System.currentTimeMillis();
		int inst = f.start(new WfProperties());

		TimerClientApi api = new TimerClientApi();
		assertTrue(api.connectServer().isRetSuccess());
		SchItem mine = null;
		// Waits up to 80 times 250 ms, 20 seconds, for the timer to list a task belonging to this
		// instance.
		for (int i = 0; i < 80 && mine == null; i++) {
			Thread.sleep(250);
			for (SchItem item : api.getOnlineTasks(new Ret()).values()) {
				if (item.ninfo.instanceId == inst) {
					mine = item;
				}
			}
		}
		assertNotNull(mine);
		long next = mine.getNextRunTime().getTime();
		// The first run must fall two hours after a moment between before and now, that is between
		// before + 7200000 and now + 7200000 ms.
		assertTrue(next >= before + 2 * 3600000L && next <= System.currentTimeMillis() + 2 * 3600000L);

		// the nodes it will start, one after the other, at their expected times
		Ret ret = new Ret();
		List<WfLogNodePrepare> nodes = api.getFollowedNodes(mine.getSchSerial(), ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertEquals(2, nodes.size());
		assertEquals("first", nodes.get(0).getNodeName());
		assertEquals("the job first", nodes.get(0).getNote());
		assertEquals(next, nodes.get(0).getExpectExecTime().getTime());
		// The second node is expected after the first one's expectRunLen of 30 seconds: next + 30
		// * 1000.
		assertEquals(next + 30000, nodes.get(1).getExpectExecTime().getTime());

		// the console check of the timer client walks the same lists
		new TestTimerClientApi().test();
	}
}
