/*
 * Runs the command-line tools end to end against four programs started once for the class. Setup
 * connects the client APIs and uploads a flow whose single work node waits for an agent, so its
 * instances stay open. The tests run in name order and depend on each other: a and b create
 * instances that c kills, e shuts MetaService down, and f shuts the rest down, so f must come
 * last. Assertions read tool exit codes, Bwe's instance catalog for the flow, and the shared log
 * file.
 */
package com.dormelio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The command-line tools against the running system: CreateInstTool starts and kills instances,
 * Delay waits for an RMI name, ProcessTool shuts one program and then the whole system down. Each
 * tool's log goes to logs/bca.log (config/bca-log.properties).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolsTest {
	/**
	 * The flow name is unique per run: the current millis modulo 10,000,000, written in base 36.
	 * E.g. 1234567 ms gives suffix qglj, and the suffix repeats every 10,000,000 ms.
	 */
	static final String FLOW = "com.dormelio.test.tools.Tool" + Long.toString(System.currentTimeMillis() % 10000000L, 36);
	static final File LOG = new File("logs/bca.log");
	static final String[] PROGRAMS = { "com.dormelio.base.BcaBase", "com.dormelio.service.meta.MetaService",
			"com.dormelio.service.ps.PersistService", "com.dormelio.bwe.Bwe" };
	/**
	 * startAll fills this array, and the named fields below alias its slots so that single tests
	 * can wait on one program.
	 */
	static final Process[] procs = new Process[PROGRAMS.length];
	static Process base, meta, ps, bwe;
	static BweClientApi bweApi;
	static int flowId;

	@BeforeClass
	public static void startPrograms() throws Exception {
		Programs.startAll(procs, 90, PROGRAMS);
		base = procs[0];
		meta = procs[1];
		ps = procs[2];
		bwe = procs[3];
		WfBaseClientApi baseApi = new WfBaseClientApi();
		assertTrue(baseApi.connectServer(3, 1000).isRetSuccess());
		bweApi = new BweClientApi();
		assertTrue(bweApi.connectServer(3, 1000).isRetSuccess());
		// instances wait at node a for an agent that never comes
		FlowBuilder f = new FlowBuilder(baseApi, FLOW).subject("ag", "timer").vars("inArgs", "ch=", "x=0:i")
				.node("start", "sys", "Start").node("a", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "a", "", "", 1).conn("c1", "a", "end", "", "", 1);
		// The flow must be built on Bwe before any tool can start instances of it.
		flowId = f.getFlowId();
		Ret r = bweApi.uploadFlowVerBuild(flowId, f.save());
		assertTrue(r.getInfoString(), r.isRetSuccess());
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		// Programs already ended by e and f go through stop, which ignores the failed lookup.
		Programs.stopAll(procs, PROGRAMS);
	}

	/** Runs a tool to its end; returns its exit code. */
	static int run(String mainClass, String... args) throws Exception {
		Process p = Programs.start(mainClass, args);
		assertTrue(mainClass + " did not end", p.waitFor(120, TimeUnit.SECONDS));
		return p.exitValue();
	}

	static String log() throws Exception {
		// The whole log is read each time, so tests that need only new lines take its length first
		// as a mark.
		return new String(Files.readAllBytes(LOG.toPath()), "UTF-8");
	}

	static List<Integer> instances() {
		return new ArrayList<Integer>(bweApi.getInstCatalogOnFlow(flowId, new Ret()));
	}

	@Test
	public void a_createInstToolStartsAFlow() throws Exception {
		assertEquals(0, run("com.dormelio.tools.createtool.CreateInstTool", "/Flow:" + FLOW));
		List<Integer> insts = instances();
		// Exactly one instance is expected, since FLOW is new for this run and a_ runs first.
		assertEquals(1, insts.size());
		assertTrue(log().contains("createInstance<" + FLOW + ">: instId:<" + insts.get(0) + ">"));
	}

	@Test
	public void b_createInstToolStartsTheConfiguredGroups() throws Exception {
		File cfg = File.createTempFile("create-inst-config", ".xml");
		// The file defines groups G1 (one, two) and G2 (three), but flowGrpToCreate names only G1,
		// so instances with ch c1 and c2 are expected and c3 is not.
		Files.write(cfg.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration><BasicSettings>"
				+ "<flowGrpToCreate>G1</flowGrpToCreate></BasicSettings><Instance>"
				+ "<G1><one><flowName>" + FLOW + "</flowName><instId>0</instId><inArgs><ch>c1</ch><x>8</x></inArgs></one>"
				+ "<two><flowName>" + FLOW + "</flowName><instId>0</instId><inArgs><ch>c2</ch></inArgs></two></G1>"
				+ "<G2><three><flowName>" + FLOW + "</flowName><instId>0</instId><inArgs><ch>c3</ch></inArgs></three></G2>"
				+ "</Instance></configuration>").getBytes("UTF-8"));
		List<Integer> before = instances();
		assertEquals(0, run("com.dormelio.tools.createtool.CreateInstTool", "/Config:" + cfg.getPath()));
		Map<String, Integer> byCh = new LinkedHashMap<String, Integer>();
		for (int inst : instances()) {
			// Only instances new since before are keyed by their inArgs.ch value; a repeated ch
			// would overwrite the earlier entry.
			if (!before.contains(inst)) {
				byCh.put(String.valueOf(bweApi.getVarValue(inst, "inArgs.ch", new Ret())), inst);
			}
		}
		// LinkedHashMap keeps catalog order, so this also expects c1's instance to be listed
		// before c2's.
		assertEquals("[c1, c2]", byCh.keySet().toString());
		// the int inArg x arrives as the int the file gives
		assertEquals(8, bweApi.getVarValue(byCh.get("c1"), "inArgs.x", new Ret()));
	}

	@Test
	public void c_createInstToolKillsTheFlowsInstances() throws Exception {
		// Instances from a and b still wait at node a, so there is something to kill.
		assertFalse(instances().isEmpty());
		assertEquals(0, run("com.dormelio.tools.createtool.CreateInstTool", "/KillInst:" + FLOW));
		// Removal may finish after the tool exits, so the test polls up to 50 × 100 ms, about 5 s,
		// for the catalog to empty.
		for (int i = 0; i < 50 && !instances().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(0, instances().size());
	}

	@Test
	public void d_delayWaitsForAnRmiName() throws Exception {
		long t = System.currentTimeMillis();
		// With the name bound, Delay must return well before its 60 s.
		assertEquals(0, run("com.dormelio.tools.delay.Delay", "60", "/C", "/RMI_WAIT:" + Programs.url("bca-bwe", "bwe")));
		assertTrue(System.currentTimeMillis() - t < 30000);
		assertTrue(log().contains("Rmi ready:<" + Programs.url("bca-bwe", "bwe") + ">"));
		// a name nobody binds: the full delay
		t = System.currentTimeMillis();
		assertEquals(0, run("com.dormelio.tools.delay.Delay", "3", "/C", "/RMI_WAIT:" + Programs.url("bca-bwe", "nobody")));
		// With the name never bound, the run must last at least the 3 s delay.
		assertTrue(System.currentTimeMillis() - t >= 3000);
	}

	@Test
	public void d_processToolSetsTheLogMasks() throws Exception {
		// mark is the log's char count so far, and substring then checks only text written after
		// this tool started.
		int mark = log().length();
		assertEquals(0, run("com.dormelio.tools.process.ProcessTool", "/act:SetLogMasks", "/infoEnable:true"));
		assertTrue(log().substring(mark).contains("/bwe> : retVal=0"));
	}

	@Test
	public void e_processToolShutsOneAppDownSafely() throws Exception {
		// an instance that does not end: the safe mode waits /MaxWait seconds for it, then goes on
		StringBuffer info = new StringBuffer();
		assertTrue(info.toString(), bweApi.createTopInstance(flowId, 0, 0, new com.dormelio.pub.util.WfProperties(), new ArrayList<String>(), info) > 0);
		long t = System.currentTimeMillis();
		assertEquals(0, run("com.dormelio.tools.process.ProcessTool", "/act:ShutdownApp", "/TargetAppUrl:" + Programs.url("bca-meta", "meta"),
				"/SafelyMode", "/MaxWait:2"));
		// /MaxWait:2 limits the wait for the open instance, so the whole tool run must stay under
		// 40 s.
		assertTrue(System.currentTimeMillis() - t < 40000);
		// The meta process itself must also end within 30 s after the tool returns.
		assertTrue(meta.waitFor(30, TimeUnit.SECONDS));
		assertTrue(log().contains("app <" + Programs.url("bca-meta", "meta") + "> shutdown ok."));
	}

	@Test
	public void f_processToolShutsTheSystemDownBaseLast() throws Exception {
		long t = System.currentTimeMillis();
		// The tool is started, not run to its end, so this thread can record when each program
		// dies while the tool works.
		Process tool = Programs.start("com.dormelio.tools.process.ProcessTool", "/act:ShutdownAll", "/SafelyMode", "/MaxWait:2");
		// the time each program ended
		Process[] progs = { bwe, ps, base };
		long[] ended = new long[progs.length];
		long end = System.currentTimeMillis() + 180000;
		// The loop ends once base is seen dead or after 180 s. ended[i] keeps the first time
		// program i was seen dead, to within one 100 ms poll.
		while (ended[2] == 0 && System.currentTimeMillis() < end) {
			for (int i = 0; i < progs.length; i++) {
				if (ended[i] == 0 && !progs[i].isAlive()) {
					ended[i] = System.currentTimeMillis();
				}
			}
			Thread.sleep(100);
		}
		assertTrue(tool.waitFor(60, TimeUnit.SECONDS));
		// base must end no earlier than bwe and ps. Equal times pass, since one poll can see
		// several programs dead at once.
		assertTrue("bwe " + ended[0] + ", ps " + ended[1] + ", base " + ended[2], ended[0] > 0 && ended[1] > 0
				&& ended[2] >= ended[0] && ended[2] >= ended[1]);
		assertTrue(System.currentTimeMillis() - t < 60000);
		assertTrue(log().contains("all bca processes shutdowned."));
	}
}
