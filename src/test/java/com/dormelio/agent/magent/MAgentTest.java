/*
 * Starts the base, meta, persist, engine and manual-agent programs as separate processes, deploys
 * three test flows, and then checks the agent through its client API, its RMI notify handler and
 * its SOAP web service. The setup copies the config directory, switches on the agent's loopback
 * web service and the engine's floor save, and passes that directory only to the engine and the
 * agent. Each test logs users in, starts flow instances, waits for their tasks by polling, and
 * checks the work lists, the flow variables or the stored orders. All tests share static state:
 * the client, the deployed flows, the serial counter and the process handles, which the restart
 * test replaces in place. Names built from the run stamp keep flows and order numbers apart from
 * those of earlier runs against the same database.
 */
package com.dormelio.agent.magent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.agent.magent.logbeans.ManualForm_LogBean;
import com.dormelio.agent.magent.mitem.MOrderTrail;
import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.agent.magent.org.DepartmentData;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.org.PositionData;
import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.api.local.MClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_Notifyable;
import com.dormelio.api.remote.SRDU;
import com.dormelio.api.unit.PageInfo;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The manual-task agent joined to the base, the engine and the persist services: its sessions and
 * organisation, and the manual nodes the engine hands it, worked through its client API.
 * Seed: users u01 (CLERK, D1), u02 (CLERK, D21), u03 (MGR, D1), u04 (SALES, D2); passwords pwNN.
 */
public class MAgentTest {

	/**
	 * Triples of main class, and two names that Programs.url joins into the address waited on at
	 * start and used at stop. The setup starts them in array order and the teardown stops them in
	 * reverse, so each service finds those listed before it already running.
	 */
	private static final String[] PROGRAMS = { "com.dormelio.base.BcaBase", "bca-base", "wfbase",
			"com.dormelio.service.meta.MetaService", "bca-meta", "meta",
			"com.dormelio.service.ps.PersistService", "bca-ps", "persist",
			"com.dormelio.bwe.Bwe", "bca-bwe", "bwe",
			"com.dormelio.agent.magent.MAgent", "bca-magent", "magent" };
	/**
	 * One process per triple: 15 entries give 5 processes, in the same order as PROGRAMS.
	 */
	private static final Process[] procs = new Process[PROGRAMS.length / 3];

	/**
	 * The last six digits of the clock: a clock ending in ...987654321 gives "654321". Flow names
	 * and order numbers carry it so that reruns do not meet rows stored by earlier runs.
	 */
	private static final String STAMP = Long.toString(System.currentTimeMillis() % 1000000);
	private static MClientApi mc;
	private static FlowBuilder todo, approve, delay;
	/**
	 * Counter behind newSerial. It is only touched from test threads and is never reset, so every
	 * serial in one run is distinct.
	 */
	private static int serials = 0;
	/**
	 * Built once in startPrograms from the wsPort of the edited agent config; soap() posts to it.
	 */
	private static String wsUrl;
	/**
	 * Holds BCA_CONFIG_DIR. It goes to the engine and the agent at start, and again to the agent
	 * when the restart test starts it anew.
	 */
	private static final Map<String, String> env = new HashMap<String, String>();

	@BeforeClass
	public static void startPrograms() throws Exception {
		// the engine and magent read their settings from a copy of config/: magent's web service on,
		// on loopback; the engine saves instances (floor save), from which magent restores its orders
		File dir = new File("target/magent-config");
		// A config directory must exist in the working directory; its files are copied over any
		// earlier copy, so each run starts from the checked-in settings.
		dir.mkdirs();
		for (File f : new File("config").listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File cfg = new File(dir, "magent-config.xml");
		// Each pattern replaces an element's text up to the next '<', so
		// "<webServiceEnable>false<" becomes "<webServiceEnable>true<" and the closing tag stays
		// intact.
		String xml = new String(Files.readAllBytes(cfg.toPath()), "UTF-8")
				.replaceAll("<webServiceEnable>[^<]*<", "<webServiceEnable>true<").replaceAll("<wsHost>[^<]*<", "<wsHost>127.0.0.1<");
		Files.write(cfg.toPath(), xml.getBytes("UTF-8"));
		File bweCfg = new File(dir, "bwe-config.xml");
		Files.write(bweCfg.toPath(), new String(Files.readAllBytes(bweCfg.toPath()), "UTF-8")
				.replaceAll("<floorSaveEnable>[^<]*<", "<floorSaveEnable>true<").getBytes("UTF-8"));
		// Only this copy is edited; the checked-in config directory is left untouched.
		env.put("BCA_CONFIG_DIR", dir.getPath());

		for (int i = 0; i < procs.length; i++) {
			// Only the agent and the engine read the edited copy; the other three programs start
			// with their default settings.
			boolean own = PROGRAMS[i * 3].endsWith("MAgent") || PROGRAMS[i * 3].endsWith("Bwe");
			procs[i] = own ? Programs.start(env, PROGRAMS[i * 3]) : Programs.start(PROGRAMS[i * 3]);
			// Each program is awaited before the next one starts, with a limit of 120 passed to
			// Programs.await, because later programs connect to earlier ones as they start.
			Programs.await(Programs.url(PROGRAMS[i * 3 + 1], PROGRAMS[i * 3 + 2]), 120, procs[i]);
		}
		wsUrl = "http://127.0.0.1:" + xml.replaceAll("(?s).*<wsPort>\\s*([0-9]+).*", "$1") + "/MAgentWS";
		mc = new MClientApi();
		// Every test uses this client, so the setup fails here if the agent cannot be reached.
		assertTrue(mc.connectServer().isRetSuccess());
		// FlowBuilder needs its own connection before any flow is built or deployed below.
		FlowBuilder.connect();

		// an order, one to-do task whose authorisation, work time and check interval come with the
		// instance, the order closed; a review by a manager follows the transition "redo", a time-out
		// or a jump
		todo = new FlowBuilder("com.dormelio.t.Todo" + STAMP);
		todo.subject("m", "manual", "agentID=magent");
		// Defaults for the instance arguments. The work time defaults to 1D, and ts is an int of
		// 60 that only the restart test overrides. startTodo sets ms, auth, org and wtl but never
		// ts.
		todo.vars("inArgs", "ms=", "auth=", "org=", "wtl=1D", "ts=60:i");
		todo.node("start", "sys", "Start");
		todo.node("init", "m", "MAct_InitOrder");
		todo.node("task", "m", "ManualForm");
		todo.node("close", "m", "MAct_CloseOrder");
		todo.node("review", "m", "ManualForm");
		todo.node("end", "sys", "End");
		todo.prop("task", "mworkName", "fill in").prop("task", "noitfyLogicID", "NotifyLogic01");
		todo.prop("init", "category", "test").prop("init", "creatorLoginID", "u01").prop("init", "morderName", "todo");
		// The order number the init node opens is taken from the instance arguments;
		// opensAnOrderOnce reads it back as m.mserial.
		todo.script("init", "onEnter", "me.mserial = inArgs.ms;");
		todo.script("task", "onEnter", "me.authList = inArgs.auth; me.organization = inArgs.org; me.maxWorkTimeLen = inArgs.wtl; me.threadSleep = inArgs.ts;");
		// The init node's "success" result takes the weight-2 link to the task. Any other result
		// falls to the weight-1 link to the end, which is how a refused order number finishes an
		// instance.
		todo.connect("start", "init").connect("init", "task", "success", "", 2).connect("init", "end", "", "", 1);
		todo.prop("review", "authList", auth("or", "MGR", "")).prop("review", "mworkName", "review");
		// "redo;Timeout" lists the task results that lead to the review. Every other result,
		// including a plain commit with an empty transition, takes the weight-1 link to close.
		todo.connect("task", "review", "redo;Timeout", "", 2).connect("task", "close", "", "", 1).connect("review", "close");
		todo.connect("close", "end");
		todo.deploy();

		// an approval whose outcome routes to a to-do task of u04: "yes" when agreed, "no" when refused
		approve = new FlowBuilder("com.dormelio.t.Approve" + STAMP);
		approve.subject("m", "manual", "agentID=magent");
		approve.vars("inArgs", "ms=", "auth=");
		approve.node("start", "sys", "Start");
		approve.node("init", "m", "MAct_InitOrder");
		approve.node("ap", "m", "MApprove");
		approve.node("yes", "m", "ManualForm");
		approve.node("no", "m", "ManualForm");
		approve.script("init", "onEnter", "me.mserial = inArgs.ms;");
		approve.script("ap", "onEnter", "me.authList = inArgs.auth;");
		for (String n : new String[] { "yes", "no" }) {
			// The two outcome nodes are authorised for u04 alone, so u04's list shows which branch
			// the approval took.
			approve.prop(n, "authList", auth("or", "", "u04")).prop(n, "mworkName", n);
		}
		approve.connect("start", "init").connect("init", "ap");
		// The condition sn.agreeFlag reads the approval node's flag. When it is true the weight-2
		// link to "yes" wins; otherwise the fallback leads to "no".
		approve.connect("ap", "yes", "", "sn.agreeFlag", 2).connect("ap", "no", "", "", 1);
		approve.deploy();

		// a delay by duty time, then a to-do task of u04
		delay = new FlowBuilder("com.dormelio.t.Delay" + STAMP);
		delay.subject("m", "manual", "agentID=magent");
		delay.vars("inArgs", "ms=", "len=", "duty=001");
		delay.node("start", "sys", "Start");
		delay.node("init", "m", "MAct_InitOrder");
		delay.node("wait", "m", "MDelay");
		delay.node("after", "m", "ManualForm");
		delay.script("init", "onEnter", "me.mserial = inArgs.ms;");
		// The delay length and timetable come from the instance. delayByDutyTime passes "1M" with
		// timetable 001.
		delay.script("wait", "onEnter", "me.delayLen = inArgs.len; me.timeTableID = inArgs.duty; me.threadSleep = 1;");
		delay.prop("after", "authList", auth("or", "", "u04")).prop("after", "mworkName", "after the delay");
		delay.connect("start", "init").connect("init", "wait").connect("wait", "after");
		delay.deploy();
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		// Reverse order stops the agent first and the base last, so no program loses a service it
		// depends on while it is still running.
		for (int i = procs.length - 1; i >= 0; i--) {
			Programs.stop(procs[i], Programs.url(PROGRAMS[i * 3 + 1], PROGRAMS[i * 3 + 2]));
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String newSerial() {
		// For example, with stamp "654321" the first call returns "T654321-1" and the second
		// "T654321-2".
		return "T" + STAMP + "-" + (++serials);
	}

	private static String auth(String relation, String pids, String uids) {
		// For example, auth("or","CLERK","") gives {"relation":"or","pid":"CLERK","uid":""}.
		// Values are inserted unescaped, so they must not contain quotes. Several ids are passed
		// comma-separated, as in "CLERK,MGR".
		return String.format("{\"relation\":\"%s\",\"pid\":\"%s\",\"uid\":\"%s\"}", relation, pids, uids);
	}

	/** Starts the to-do flow with a new order; returns the order number. */
	private static String startTodo(String auth, String org, String workTime, int[] inst) {
		// Each call opens a fresh order number, so tests that share the to-do flow never collide
		// on the init node's uniqueness check.
		String ms = newSerial();
		WfProperties in = new WfProperties();
		in.setProp("ms", ms, 's');
		in.setProp("auth", auth, 's');
		in.setProp("org", org, 's');
		in.setProp("wtl", workTime, 's');
		int id = todo.start(in);
		// inst is an optional out-parameter of length at least one; tests pass null when they do
		// not need the instance id.
		if (inst != null) {
			inst[0] = id;
		}
		return ms;
	}

	private static int login(String user) {
		// The password follows from the id: "u03" gives "pw03". wmConnect answers -1 on failure,
		// so a positive handle is required.
		int h = mc.wmConnect(user, "pw" + user.substring(1), new StringBuffer());
		assertTrue(user + " login", h > 0);
		return h;
	}

	/** The to-do item of the order in the user's list, waited for; null if it does not come. */
	private static MWorkItem awaitTodo(int handle, String mserial, int seconds) throws Exception {
		// Polls four times a second: seconds=20 gives 80 queries with 250 ms sleeps in between,
		// about 20 s plus the query time. The work list is queried again each time because tasks
		// arrive asynchronously from the engine.
		for (int i = 0; i < seconds * 4; i++) {
			MWorkItem w = find(mc.wmQueryWorkList(handle, "*", new Ret()), mserial);
			if (w != null) {
				return w;
			}
			Thread.sleep(250);
		}
		return null;
	}

	/**
	 * Linear search by order number that returns the first match. A null list, which a failed
	 * query returns, yields null instead of an exception.
	 */
	private static MWorkItem find(Map<Integer, MWorkItem> list, String mserial) {
		if (list != null) {
			for (MWorkItem w : list.values()) {
				if (mserial.equals(w.mserial)) {
					return w;
				}
			}
		}
		return null;
	}

	/**
	 * The last value read is returned even on time-out, so a failing assertEquals shows what the
	 * variable actually held. expected must not be null, because equals is called on it.
	 */
	private static Object awaitVar(int inst, String var, Object expected, int seconds) throws Exception {
		Object v = null;
		for (int i = 0; i < seconds * 4; i++) {
			v = FlowBuilder.var(inst, var);
			if (expected.equals(v)) {
				return v;
			}
			Thread.sleep(250);
		}
		return v;
	}

	private static boolean awaitEnd(int inst, int seconds) throws Exception {
		for (int i = 0; i < seconds * 4; i++) {
			// An instance counts as ended as soon as the engine no longer reports it alive; this
			// also covers an instance that the engine killed.
			if (!FlowBuilder.bwe().isInstanceAlive(inst, new Ret())) {
				return true;
			}
			Thread.sleep(250);
		}
		return false;
	}

	/** Starts the approval flow; returns the instance id. */
	private static int startApproval(String ms, String auth) {
		WfProperties in = new WfProperties();
		in.setProp("ms", ms, 's');
		in.setProp("auth", auth, 's');
		return approve.start(in);
	}

	/** Seizes and commits the task with the given form values; returns the commit's Ret. */
	private static Ret complete(int handle, int id, String transition, WfProperties form) {
		// No variables are requested on seizing. If the seize fails, its Ret is returned and no
		// commit is attempted, so a caller cannot tell which step failed from the result alone.
		Ret r = mc.wmSeizeWorkItem(handle, id, null, new WfProperties(), new ArrayList<String>());
		if (!r.isRetSuccess()) {
			return r;
		}
		return mc.wmCommitWorkItem(handle, id, transition, "", form, new ArrayList<String>());
	}

	private static WfProperties agree(boolean yes) {
		WfProperties p = new WfProperties();
		// The flag travels as the form value; the approval's sn.agreeFlag link condition reads it
		// once the commit reaches the engine.
		p.setProp("agreeFlag", yes);
		return p;
	}

	private static WfmMorder order(int handle, String mserial) throws Exception {
		// The detail call must succeed; its returned object is cast to the persisted order row.
		SRDU r = mc.magentApi.wmGetMOrderDetail(handle, mserial);
		assertTrue(r.isRetSuccess());
		return (WfmMorder) r.getRetObject();
	}

	// ----------------------------------------------------------------

	@Test
	public void publishesItselfAndItsNotifyHandler() throws Exception {
		// The agent publishes its notify handler over RMI under the agent's registry name. The
		// lookup fails with an exception if it is missing.
		I_Notifyable n = (I_Notifyable) Naming.lookup(Programs.url("bca-magent", "magent_notify"));
		assertEquals("magent", n.getApp());
		// heartBeat returns nothing, so the test only checks that the call does not throw.
		mc.getWfRemote().heartBeat();
	}

	@Test
	public void logInAndOut() throws Exception {
		StringBuffer info = new StringBuffer();
		// A wrong password and an unknown user both yield -1.
		assertEquals(-1, mc.wmConnect("u01", "wrong", info));
		assertEquals(-1, mc.wmConnect("nobody", "pw01", info));
		int h1 = login("u01");
		// Logging in twice as the same user opens two distinct sessions, and both are listed for
		// that user.
		int h2 = login("u01");
		assertTrue(h1 != h2);
		Ret ret = new Ret();
		assertTrue(mc.wmGetMyHandles("u01", "pw01", ret).containsAll(Arrays.asList(h1, h2)));
		// Listing handles requires the password too; a wrong one answers null instead of an empty
		// list.
		assertNull(mc.wmGetMyHandles("u01", "bad", new Ret()));

		assertTrue(mc.wmDisconnect(h1).isRetSuccess());
		// A handle closes only once; the second disconnect reports failure.
		assertFalse(mc.wmDisconnect(h1).isRetSuccess());
		// a closed handle serves nothing
		assertNull(mc.wmQueryWorkList(h1, "*", ret));
		assertFalse(ret.isRetSuccess());
		assertNotNull(mc.wmQueryWorkList(h2, "*", new Ret()));
		List<Integer> left = mc.wmGetMyHandles("u01", "pw01", new Ret());
		assertTrue(left.contains(h2));
		assertFalse(left.contains(h1));
		mc.wmDisconnect(h2);
	}

	@Test
	public void organisationData() throws Exception {
		Map<String, PositionData> positions = new TreeMap<String, PositionData>();
		Map<String, DepartmentData> departments = new TreeMap<String, DepartmentData>();
		// The top-level departments are attached to this root, so with D1 and D2 at the top it
		// gets two children, and D21 hangs under D2.
		DepartmentData root = new DepartmentData("root", "root", "", "", "/");
		assertTrue(mc.getPositionBase(positions, departments, root).isRetSuccess());
		// TreeMaps keep the keys sorted, so the comparisons against fixed strings do not depend on
		// load order.
		assertEquals("[CLERK, MGR, SALES]", positions.keySet().toString());
		assertEquals("[u01, u02]", positions.get("CLERK").myLoginUsers.keySet().toString());
		assertEquals("D1", positions.get("MGR").departmentId);
		assertEquals("[D1, D2, D21]", departments.keySet().toString());
		assertEquals(2, root.getChildren().size());
		assertEquals("D21", departments.get("D2").getChildren().get(0).getDepartmentId());

		Map<String, LoginData> logins = mc.getLoginBase(new Ret());
		assertEquals("[u01, u02, u03, u04]", logins.keySet().toString());
		assertEquals(Arrays.asList("CLERK"), logins.get("u02").authedPositions);
		// a user's department is the one the position map places the user in
		assertEquals("D21", logins.get("u02").departId);
		assertEquals("13800000003", logins.get("u03").phones);

		Ret ret = new Ret();
		// validateLogin returns the login's data on a correct password, and null with an
		// unsuccessful Ret otherwise.
		assertEquals("Carol", mc.validateLogin("u03", "pw03", ret).loginName);
		assertNull(mc.validateLogin("u03", "pw01", ret));
		assertFalse(ret.isRetSuccess());
		assertEquals(0, mc.getOrgProperties(new Ret()).get("orgShrinkLevel"));
		// Reloading the organisation rebuilds it from the same seed, so the same four logins come
		// back.
		assertTrue(mc.reloadOrgnization().isRetSuccess());
		assertEquals("[u01, u02, u03, u04]", mc.getLoginBase(new Ret()).keySet().toString());
	}

	// ----------------------------------------------------------------

	@Test
	public void opensAnOrderOnce() throws Exception {
		int[] inst = new int[1];
		String ms = startTodo(auth("or", "CLERK", ""), "", "1D", inst);
		assertEquals("success", awaitVar(inst[0], "init.runRet", "success", 20));
		assertEquals(ms, FlowBuilder.var(inst[0], "m.mserial"));
		int h = login("u03");
		WfmMorder o = order(h, ms);
		// State 1 marks an open order; claimReleaseAndCompleteATask sees it drop to 0 once the
		// flow has closed it.
		assertEquals(1, o.getMorderState());
		assertEquals("test", o.getCategory());
		assertEquals("u01", o.getCreatorLoginId());
		// Once an order number is stored it is no longer usable.
		assertFalse(mc.checkMSerialUsable(ms));

		// the same order number again is refused and the second instance takes the failure path
		WfProperties in = new WfProperties();
		in.setProp("ms", ms, 's');
		in.setProp("auth", auth("or", "CLERK", ""), 's');
		// The second instance reuses the number, its init fails, and the fallback link ends the
		// instance.
		int second = todo.start(in);
		assertTrue(awaitEnd(second, 20));
		mc.wmDisconnect(h);
	}

	@Test
	public void todoByPositionDepartmentOrUser() throws Exception {
		int u01 = login("u01"), u02 = login("u02"), u03 = login("u03"), u04 = login("u04");
		String byPos = startTodo(auth("or", "CLERK", ""), "", "1D", null);
		// The org filter narrows the CLERK holders to department D21, so only u02 gets this task
		// and u01, also a clerk, does not.
		String byDep = startTodo(auth("or", "CLERK", ""), "{\"relation\":\"or\",\"depid\":\"D21\"}", "1D", null);
		String byUser = startTodo(auth("or", "", "u04"), "", "1D", null);

		assertNotNull(awaitTodo(u01, byPos, 20));
		assertNotNull(awaitTodo(u02, byPos, 20));
		assertNotNull(awaitTodo(u04, byUser, 20));
		assertNotNull(awaitTodo(u02, byDep, 20));
		// only the holders get them
		assertNull(find(mc.wmQueryWorkList(u03, "*", new Ret()), byPos));
		assertNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), byDep));
		assertNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), byUser));
		// the position's list holds the position's tasks
		assertNotNull(find(mc.queryWorkListByPosition(u03, "CLERK", "*", new Ret()), byPos));
		for (int h : new int[] { u01, u02, u03, u04 }) {
			mc.wmDisconnect(h);
		}
	}

	@Test
	public void claimReleaseAndCompleteATask() throws Exception {
		int[] inst = new int[1];
		String ms = startTodo(auth("or", "CLERK", ""), "", "1D", inst);
		int u01 = login("u01"), u02 = login("u02");
		MWorkItem w = awaitTodo(u01, ms, 20);
		assertNotNull(w);
		int id = w.workitemID;

		// claim: the task leaves the other holder's list and shows as seized
		WfProperties got = new WfProperties();
		List<String> failed = new ArrayList<String>();
		// The named variables are fetched on claiming and returned in got; the names that cannot
		// be fetched go to failed.
		assertTrue(mc.wmSeizeWorkItem(u01, id, Arrays.asList("mworkName", "inArgs.ms"), got, failed).isRetSuccess());
		assertEquals(ms, got.getPropValAsString("inArgs.ms"));
		assertNull(find(mc.wmQueryWorkList(u02, "*", new Ret()), ms));
		assertNotNull(find(mc.wmQuerySeizedWorkList(u01, "*", new Ret()), ms));
		// A seized task cannot be claimed by a second holder until it is released.
		assertFalse(mc.wmSeizeWorkItem(u02, id, null, new WfProperties(), failed).isRetSuccess());

		// release: back in both lists
		assertTrue(mc.wmUnseizeWorkItem(u01, id).isRetSuccess());
		assertNotNull(find(mc.wmQueryWorkList(u02, "*", new Ret()), ms));
		assertNull(find(mc.wmQuerySeizedWorkList(u01, "*", new Ret()), ms));

		// complete: the form values reach the flow, the order is closed
		assertTrue(mc.wmSeizeWorkItem(u02, id, null, new WfProperties(), failed).isRetSuccess());
		WfProperties form = new WfProperties();
		form.setProp("paraText", "done by u02", 's');
		// An empty transition takes the task's weight-1 link to close, so the instance then runs
		// to its end.
		Ret r = mc.wmCommitWorkItem(u02, id, "", "ok", form, failed);
		assertTrue(r.toString(), r.isRetSuccess());
		assertFalse("no variable failed, no warning", r.isWarnsExist());
		assertTrue(awaitEnd(inst[0], 20));
		assertNull(find(mc.wmQuerySeizedWorkList(u02, "*", new Ret()), ms));
		assertEquals(0, order(u02, ms).getMorderState());
		mc.wmDisconnect(u01);
		mc.wmDisconnect(u02);
	}

	@Test
	public void aSeizeWhoseVariablesFailLeavesTheTaskFree() throws Exception {
		int[] inst = new int[1];
		String ms = startTodo(auth("or", "CLERK", ""), "", "1D", inst);
		int u01 = login("u01"), u02 = login("u02");
		int id = awaitTodo(u01, ms, 20).workitemID;
		// the engine has dropped the instance: fetching the requested variables fails
		assertTrue(FlowBuilder.bwe().killInstance(inst[0], new Ret()).isRetSuccess());
		List<String> failed = new ArrayList<String>();
		// The seize fails because a requested variable cannot be fetched; the test checks that the
		// task was not left seized by u01.
		assertFalse(mc.wmSeizeWorkItem(u01, id, Arrays.asList("inArgs.ms"), new WfProperties(), failed).isRetSuccess());
		// another holder claims and releases it: it waits again
		assertTrue(mc.wmSeizeWorkItem(u02, id, null, new WfProperties(), failed).isRetSuccess());
		assertTrue(mc.wmUnseizeWorkItem(u02, id).isRetSuccess());
		WfProperties info = new WfProperties();
		assertTrue(mc.getWorkItemInfo(u02, id, info).isRetSuccess());
		assertEquals("Wait", info.getPropValAsString("status"));
		assertTrue(mc.killWorkItem(u02, id, "test").isRetSuccess());
		mc.wmDisconnect(u01);
		mc.wmDisconnect(u02);
	}

	@Test
	public void pagedLists() throws Exception {
		int u04 = login("u04");
		String[] ms = new String[3];
		for (int i = 0; i < 3; i++) {
			// SALES is held by u04 alone, so only u04's list receives these three tasks.
			ms[i] = startTodo(auth("or", "SALES", ""), "", "1D", null);
		}
		for (String s : ms) {
			assertNotNull(awaitTodo(u04, s, 20));
		}
		// Open SALES tasks left by other tests also sit in u04's list, so the paging checks
		// compare with this count instead of 3.
		int total = mc.wmQueryWorkList(u04, "*", new Ret()).size();
		PageInfo page = new PageInfo();
		// Page size 2, first page (index 0).
		Map<Integer, MWorkItem> p1 = mc.wmQueryWorkList(u04, "*", 2, 0, page, new Ret());
		assertEquals(2, p1.size());
		assertEquals(total, page.getTotalRecords());
		// Rounds up: a total of 5 gives 3 pages, and a total of 4 gives 2.
		assertEquals((total + 1) / 2, page.getTotalPages());

		for (String s : ms) {
			// Each of the three tasks is seized so that the seized list holds at least three
			// entries.
			mc.wmSeizeWorkItem(u04, find(mc.wmQueryWorkList(u04, "*", new Ret()), s).workitemID, null, new WfProperties(),
					new ArrayList<String>());
		}
		PageInfo sp = new PageInfo();
		// With at least three seized tasks and page size 2, the second page (index 1) holds at
		// least one of them.
		Map<Integer, MWorkItem> s1 = mc.wmQuerySeizedWorkList(u04, "*", 2, 1, sp, new Ret());
		assertTrue(s1.size() >= 1);
		assertEquals(mc.wmQuerySeizedWorkList(u04, "*", new Ret()).size(), sp.getTotalRecords());
		mc.wmDisconnect(u04);
	}

	@Test
	public void flowVariablesAndTimingOfATask() throws Exception {
		int[] inst = new int[1];
		// A work time of 2H30M is 2×60+30 = 150 minutes, which the work item info reports below.
		String ms = startTodo(auth("or", "MGR", ""), "", "2H30M", inst);
		int u03 = login("u03");
		int id = awaitTodo(u03, ms, 20).workitemID;
		WfProperties vals = new WfProperties();
		List<String> failed = new ArrayList<String>();
		// Unknown names do not fail the call: "nosuch" is only added to failed, while the two
		// known variables are returned.
		assertTrue(mc.getWorkflowVars(u03, id, Arrays.asList("me.maxWorkTimeLen", "m.mserial", "nosuch"), vals, failed)
				.isRetSuccess());
		assertEquals("2H30M", vals.getPropValAsString("me.maxWorkTimeLen"));
		assertEquals(ms, vals.getPropValAsString("m.mserial"));
		assertEquals(Arrays.asList("nosuch"), failed);

		WfProperties upd = new WfProperties();
		// "me." addresses the task's own node, so the change shows in the engine as task.paraText.
		upd.setProp("me.paraText", "changed", 's');
		assertTrue(mc.updateWorkflowVars(u03, id, upd, new ArrayList<String>()).isRetSuccess());
		assertEquals("changed", FlowBuilder.var(inst[0], "task.paraText"));

		WfProperties info = new WfProperties();
		assertTrue(mc.getWorkItemInfo(u03, id, info).isRetSuccess());
		assertEquals("150", info.getPropValAsString("maxRunWorkLen_Minutes"));
		// The task is still waiting, unclaimed, so no work time has been used yet.
		assertEquals("0", info.getPropValAsString("usedTime_Minutes"));
		assertEquals("Wait", info.getPropValAsString("status"));
		mc.wmDisconnect(u03);
	}

	// ----------------------------------------------------------------

	@Test
	public void orderNumbers() throws Exception {
		String prefix = "N" + STAMP + "-";
		// A prefix never seen before, with width 4, starts at 0001 padded to four digits.
		assertEquals(prefix + "0001", mc.getNextMSerial(prefix, 4, new Ret()));
		assertTrue(mc.checkMSerialUsable(prefix + "0001"));

		// an order numbered 0007 is opened; the prefix already in use counts on from memory
		WfProperties in = new WfProperties();
		in.setProp("ms", prefix + "0007", 's');
		in.setProp("auth", auth("or", "MGR", ""), 's');
		int inst = todo.start(in);
		assertEquals("success", awaitVar(inst, "init.runRet", "success", 20));
		// The largest stored number for the prefix is 0007, even though the in-memory counter only
		// stands at 0001.
		assertEquals(prefix + "0007", mc.getMaxSerial(prefix, new Ret()));
		assertEquals(prefix + "0002", mc.getNextMSerial(prefix, 4, new Ret()));

		// a prefix asked for the first time continues after the largest stored number
		String fresh = "K" + STAMP + "-";
		in.setProp("ms", fresh + "0041", 's');
		assertEquals("success", awaitVar(todo.start(in), "init.runRet", "success", 20));
		// Stored 0041 for a prefix first asked here, so the counter starts after it: 0042, again
		// padded to four digits.
		assertEquals(fresh + "0042", mc.getNextMSerial(fresh, 4, new Ret()));

		// clearing removes the stored order
		assertTrue(mc.clearMSerial(fresh + "0041").isRetSuccess());
		assertTrue(mc.checkMSerialUsable(fresh + "0041"));
	}

	// ---------------------------------------------------------------- approval with and/or

	@Test
	public void approvalNeedsEveryoneUnderAnd() throws Exception {
		int u01 = login("u01"), u03 = login("u03"), u04 = login("u04");
		String ms = newSerial();
		// Under "and" each listed position must answer. All holders share one work item id, which
		// both u01 and u03 commit below.
		int inst = startApproval(ms, auth("and", "CLERK,MGR", ""));
		MWorkItem w = awaitTodo(u01, ms, 20);
		assertNotNull(awaitTodo(u03, ms, 20));
		assertTrue(complete(u01, w.workitemID, "", agree(true)).isRetSuccess());
		// the clerk has agreed; the manager still has to
		Thread.sleep(1000);
		assertNull(find(mc.wmQueryWorkList(u04, "*", new Ret()), ms));
		assertNotNull(find(mc.wmQueryWorkList(u03, "*", new Ret()), ms));
		assertTrue(complete(u03, w.workitemID, "", agree(true)).isRetSuccess());
		MWorkItem next = awaitTodo(u04, ms, 20);
		assertNotNull(next);
		assertEquals("yes", next.ninfo.nodeName);
		// The flag the last approver committed is the one stored on the approval node.
		assertEquals(Boolean.TRUE, FlowBuilder.var(inst, "ap.agreeFlag"));
		for (int h : new int[] { u01, u03, u04 }) {
			mc.wmDisconnect(h);
		}
	}

	@Test
	public void oneRefusalEndsTheApproval() throws Exception {
		int u01 = login("u01"), u03 = login("u03"), u04 = login("u04");
		String ms = newSerial();
		startApproval(ms, auth("and", "CLERK,MGR", ""));
		MWorkItem w = awaitTodo(u03, ms, 20);
		// A single refusal under "and" ends the approval at once, without waiting for the clerk's
		// answer.
		assertTrue(complete(u03, w.workitemID, "", agree(false)).isRetSuccess());
		MWorkItem next = awaitTodo(u04, ms, 20);
		assertNotNull(next);
		assertEquals("no", next.ninfo.nodeName);
		// nobody else is asked any more
		assertNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), ms));

		// under "or" the first answer decides
		String ms2 = newSerial();
		startApproval(ms2, auth("or", "CLERK,MGR", ""));
		MWorkItem w2 = awaitTodo(u01, ms2, 20);
		assertTrue(complete(u01, w2.workitemID, "", agree(true)).isRetSuccess());
		assertEquals("yes", awaitTodo(u04, ms2, 20).ninfo.nodeName);
		assertNull(find(mc.wmQueryWorkList(u03, "*", new Ret()), ms2));
		for (int h : new int[] { u01, u03, u04 }) {
			mc.wmDisconnect(h);
		}
	}

	// ---------------------------------------------------------------- the chosen transition

	@Test
	public void theChosenTransitionRoutesTheFlow() throws Exception {
		int[] inst = new int[1];
		String ms = startTodo(auth("or", "SALES", ""), "", "1D", inst);
		int u04 = login("u04"), u03 = login("u03");
		MWorkItem w = awaitTodo(u04, ms, 20);
		// "redo" is one of the results on the weight-2 link, so the flow leaves the task for the
		// review, which is authorised for MGR and so lands with u03.
		assertTrue(complete(u04, w.workitemID, "redo", new WfProperties()).isRetSuccess());
		MWorkItem review = awaitTodo(u03, ms, 20);
		assertNotNull(review);
		assertEquals("review", review.ninfo.nodeName);
		assertEquals("redo", FlowBuilder.var(inst[0], "task.runRet"));
		mc.wmDisconnect(u04);
		mc.wmDisconnect(u03);
	}

	// ---------------------------------------------------------------- delay by duty time

	@Test
	public void delayByDutyTime() throws Exception {
		int u04 = login("u04");
		String ms = newSerial();
		WfProperties in = new WfProperties();
		in.setProp("ms", ms, 's');
		// One minute of delay, counted by timetable 001.
		in.setProp("len", "1M", 's');
		in.setProp("duty", "001", 's');
		int inst = delay.start(in);
		assertEquals("success", awaitVar(inst, "init.runRet", "success", 20));
		// After five seconds the delay is still running, its result is empty, and no follow-on
		// task exists yet.
		Thread.sleep(5000);
		assertEquals("", FlowBuilder.var(inst, "wait.runRet"));
		assertNull(find(mc.wmQueryWorkList(u04, "*", new Ret()), ms));
		// one minute of duty time later the delay ends and the flow goes on
		MWorkItem after = awaitTodo(u04, ms, 90);
		assertNotNull(after);
		assertEquals("after", after.ninfo.nodeName);
		// A finished delay reports Timeout as its result.
		assertEquals("Timeout", FlowBuilder.var(inst, "wait.runRet"));
		mc.wmDisconnect(u04);
	}

	// ---------------------------------------------------------------- time-out and notices

	@Test
	public void timeOutAndNotices() throws Exception {
		int u01 = login("u01"), u03 = login("u03");
		// the work time runs out at once: the task ends as Timeout, which routes to the review
		int[] inst = new int[1];
		// A work time of 0M is already spent when the task starts, so it ends as Timeout and the
		// "redo;Timeout" link routes it to the review.
		String late = startTodo(auth("or", "CLERK", ""), "", "0M", inst);
		MWorkItem review = awaitTodo(u03, late, 30);
		assertNotNull(review);
		assertEquals("review", review.ninfo.nodeName);
		assertEquals("Timeout", FlowBuilder.var(inst[0], "task.runRet"));
		assertEquals("ElapsedWorkTimelen timeout", FlowBuilder.var(inst[0], "task.runInfo"));
		assertNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), late));

		// a one-minute task: half time and 90% notices go to the clerks with a phone
		String ms = startTodo(auth("or", "CLERK", ""), "", "1M", null);
		int id = awaitTodo(u01, ms, 20).workitemID;
		List<String> notices = null;
		// Polls up to 60 times at 0.5 s, about 30 s in total, until four notices have been
		// recorded for the work item.
		for (int i = 0; i < 60; i++) {
			notices = Notices.of(id);
			if (notices.size() >= 4) {
				break;
			}
			Thread.sleep(500);
		}
		// Two levels, half time (1) and 90% (2), each sent to u01 and u02, both clerks with a
		// phone number.
		assertEquals("[1 u01 13800000001, 1 u02 13800000002, 2 u01 13800000001, 2 u02 13800000002]", notices.toString());
		// the timed-out task's row is closed in the database
		MOrderTrail t = (MOrderTrail) mc.magentApi.wmGetMOrderTrail(u01, late).getRetObject();
		// The first, and here only, step in the order trail is the task that timed out.
		assertEquals("Timeout", t.getSteps().get(0).getMworkState());
		mc.wmDisconnect(u01);
		mc.wmDisconnect(u03);
	}

	// ---------------------------------------------------------------- start an instance

	@Test
	public void startsAnInstanceForTheUser() throws Exception {
		int u04 = login("u04");
		String ms = newSerial();
		WfProperties in = new WfProperties();
		in.setProp("ms", ms, 's');
		in.setProp("auth", auth("or", "", "u04"), 's');
		StringBuffer info = new StringBuffer();
		// The instance is started on the user's behalf through the user's handle, with the
		// deployed to-do flow's name; a positive id means success, and info carries the reason
		// otherwise.
		int inst = mc.createInstance(u04, todo.fvb.getFlowName(), 0, 0, in, new ArrayList<String>(), info);
		assertTrue(info.toString(), inst > 0);
		assertEquals(inst, awaitTodo(u04, ms, 20).ninfo.instanceId);
		// A handle that was never issued is refused with -1.
		assertEquals(-1, mc.createInstance(-5, todo.fvb.getFlowName(), 0, 0, in, new ArrayList<String>(), info));
		mc.wmDisconnect(u04);
	}

	// ---------------------------------------------------------------- reassign

	@Test
	public void reassignATask() throws Exception {
		int u01 = login("u01"), u03 = login("u03"), u04 = login("u04");
		String ms = startTodo(auth("or", "CLERK", ""), "", "1D", null);
		int id = awaitTodo(u01, ms, 20).workitemID;

		// to another position
		assertTrue(mc.magentApi.changeWorkItemAuthStr(u01, id, auth("or", "MGR", ""), "").isRetSuccess());
		assertNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), ms));
		assertNotNull(find(mc.wmQueryWorkList(u03, "*", new Ret()), ms));

		// to a named user only
		assertTrue(mc.magentApi.deliverWorkItemToUser(u03, id, "u04").isRetSuccess());
		assertNull(find(mc.wmQueryWorkList(u03, "*", new Ret()), ms));
		assertNotNull(find(mc.wmQueryWorkList(u04, "*", new Ret()), ms));

		// the holder hands it on
		assertTrue(mc.magentApi.deliverWorkItem_MeToUser(u04, id, "u01").isRetSuccess());
		assertNull(find(mc.wmQueryWorkList(u04, "*", new Ret()), ms));
		assertNotNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), ms));

		// its holders are worked out again from its authorisation
		assertTrue(mc.magentApi.relocateMItemAuthUsers(u01, id).isRetSuccess());
		assertNotNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), ms));

		// the task is still worked normally
		assertTrue(complete(u01, id, "", new WfProperties()).isRetSuccess());
		for (int h : new int[] { u01, u03, u04 }) {
			mc.wmDisconnect(h);
		}
	}

	// ---------------------------------------------------------------- abort and jump, kill

	@Test
	public void abortATaskAndJump() throws Exception {
		int u01 = login("u01"), u04 = login("u04");
		int[] inst = new int[1];
		String ms = startTodo(auth("or", "CLERK", ""), "", "1D", inst);
		int id = awaitTodo(u01, ms, 20).workitemID;
		// The task is aborted and the instance jumps to the review node, which is given a new
		// authorisation for u04 alone.
		assertTrue(mc.magentApi.abortWorkItemAndJumpToNode(u01, id, "review", false, auth("or", "", "u04"), "")
				.isRetSuccess());
		assertNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), ms));
		MWorkItem review = awaitTodo(u04, ms, 20);
		assertNotNull(review);
		assertEquals("review", review.ninfo.nodeName);
		mc.wmDisconnect(u01);
		mc.wmDisconnect(u04);
	}

	@Test
	public void killATask() throws Exception {
		int u01 = login("u01");
		String ms = startTodo(auth("or", "CLERK", ""), "", "1D", null);
		int id = awaitTodo(u01, ms, 20).workitemID;
		// Killing a work item removes it from every holder's list; u02 is checked as well.
		assertTrue(mc.killWorkItem(u01, id, "test").isRetSuccess());
		assertNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), ms));
		assertNull(find(mc.wmQueryWorkList(login("u02"), "*", new Ret()), ms));
		mc.wmDisconnect(u01);
	}

	// ---------------------------------------------------------------- preview

	@Test
	public void previewTheNextManualSteps() throws Exception {
		int u01 = login("u01");
		String ms = newSerial();
		startApproval(ms, auth("and", "CLERK,MGR", ""));
		int id = awaitTodo(u01, ms, 20).workitemID;
		WfProperties answer = new WfProperties();
		answer.setProp("me.agreeFlag", true);
		// The preview takes the answer the current holder would give and a depth of 5. o[0] is the
		// list of manual nodes ahead, and o[1] is a flag that this test expects to be true.
		SRDU r = mc.magentApi.estimateNextWorkItem(u01, id, answer, 5);
		assertTrue(r.toString(), r.isRetSuccess());
		Object[] o = (Object[]) r.getRetObject();
		// the manager still has to approve after the clerk, then "yes" follows
		assertEquals(Boolean.TRUE, o[1]);
		List<?> nodes = (List<?>) o[0];
		assertEquals("[ap, yes]", names(nodes));
		mc.wmDisconnect(u01);
	}

	@Test
	public void previewTheManualStepsOfANewInstance() throws Exception {
		int u01 = login("u01");
		WfProperties in = new WfProperties();
		in.setProp("ms", newSerial(), 's');
		in.setProp("auth", auth("or", "CLERK", ""), 's');
		WfProperties answer = new WfProperties();
		answer.setProp("ap.agreeFlag", true);
		// Previews a flow that has not been started yet, from its start arguments and an assumed
		// answer of the approval node.
		SRDU r = mc.magentApi.estimateFollowedWorkItem(u01, approve.fvb.getFlowName(), in, answer, 5);
		assertTrue(r.toString(), r.isRetSuccess());
		assertEquals("[ap, yes]", names((List<?>) r.getRetObject()));
		mc.wmDisconnect(u01);
	}

	/**
	 * Each element must be a WfNodeRt; any other element makes the cast throw.
	 */
	private static String names(List<?> nodes) {
		List<String> n = new ArrayList<String>();
		for (Object x : nodes) {
			n.add(((WfNodeRt) x).getNodeName());
		}
		return n.toString();
	}

	// ---------------------------------------------------------------- history, counters, log bean

	@Test
	public void orderHistoryAndTrail() throws Exception {
		int u01 = login("u01"), u02 = login("u02");
		int[] inst = new int[1];
		String ms = startTodo(auth("or", "CLERK", ""), "", "1D", inst);
		int id = awaitTodo(u01, ms, 20).workitemID;

		// Counters are keyed by node id and only hold nodes that have been entered: the task has
		// been entered once and the review not at all.
		Map<Integer, AtomicInteger> hits = mc.getNodeHitCounters(u01, inst[0], new Ret());
		assertEquals(1, hits.get(todo.fvb.getNode("task").getNodeId()).get());
		assertNull(hits.get(todo.fvb.getNode("review").getNodeId()));
		// The log bean carries the task's name, set as "fill in" when the flow was built.
		assertEquals("fill in", ((ManualForm_LogBean) mc.wmGetLogBean(u01, id, new Ret())).getMworkName());

		assertTrue(complete(u02, id, "", new WfProperties()).isRetSuccess());
		assertTrue(awaitEnd(inst[0], 20));

		// The init node names u01 as the creator, so u01's created orders include this one even
		// though the test started it.
		SRDU mine = mc.magentApi.wmQueryMOrders_CreatedByMe(u01, true, true, "", "");
		assertTrue(((Set<?>) mine.getRetObject()).contains(ms));
		SRDU trail = mc.magentApi.wmGetMOrderTrail(u01, ms);
		MOrderTrail t = (MOrderTrail) trail.getRetObject();
		assertEquals(0, t.getPojo().getMorderState());
		// The trail lists one step, the task, which u02 finished.
		assertEquals(1, t.getSteps().size());
		assertEquals("u02", t.getSteps().get(0).getExecLoginId());
		assertEquals("Finished", t.getSteps().get(0).getMworkState());

		// the finished list of u02 holds it, the one of u01 does not
		SRDU done2 = mc.magentApi.wmQueryMyFinshedWorkList(u02, "*", "", "");
		assertTrue(((Map<?, ?>) done2.getRetObject()).containsKey(id));
		SRDU done1 = mc.magentApi.wmQueryMyFinshedWorkList(u01, "*", "", "");
		assertFalse(((Map<?, ?>) done1.getRetObject()).containsKey(id));
		// The flow filter takes a trailing wildcard, which matches this run's stamped to-do flow.
		SRDU byFlow = mc.magentApi.wmQueryMyFinshedWorkList(u02, "com.dormelio.t.Todo*", "", "");
		assertTrue(byFlow.toString(), ((Map<?, ?>) byFlow.getRetObject()).containsKey(id));
		mc.wmDisconnect(u01);
		mc.wmDisconnect(u02);
	}

	// ---------------------------------------------------------------- the SOAP service (JSON answers)

	/** Calls an operation of the web service (RPC, arguments arg0..); returns the JSON it answers. */
	private static JSONObject soap(String op, Object... args) throws Exception {
		// An RPC-style envelope: the operation element sits in the service namespace, and its
		// arguments follow as unqualified arg0, arg1 and so on.
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns:" + op + " xmlns:ns=\"http://www.workflow-vendor.example/ws/MAgentWebService\">");
		for (int i = 0; i < args.length; i++) {
			// '&' is escaped before '<'. The other order would turn the "&lt;" just written into
			// "&amp;lt;".
			b.append("<arg").append(i).append('>').append(args[i].toString().replace("&", "&amp;").replace("<", "&lt;"))
					.append("</arg").append(i).append('>');
		}
		b.append("</ns:").append(op).append("></S:Body></S:Envelope>");
		// setDoOutput makes the connection send a POST. An HTTP error answer makes getInputStream
		// throw, which fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(wsUrl).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// The text of the first "return" element is parsed as JSON; every answer carries an
			// errcode, where 0 means success.
			String text = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()))
					.getElementsByTagName("return").item(0).getTextContent();
			return JSONObject.fromObject(text);
		}
	}

	@Test
	public void soapServiceOnLoopback() throws Exception {
		// A handle issued by the web service also works with the client API, since awaitTodo below
		// queries u04's list with it.
		JSONObject login = soap("wmConnect", "u04", "pw04");
		assertEquals(0, login.getInt("errcode"));
		int h = login.getInt("handle");
		int u03 = login("u03");
		int[] inst = new int[1];
		String ms = startTodo(auth("or", "SALES", ""), "", "1D", inst);
		MWorkItem w = awaitTodo(h, ms, 20);
		assertNotNull(w);

		// the to-do list, whole and paged
		JSONObject list = soap("wmQueryWorkList", h, "*");
		assertEquals(0, list.getInt("errcode"));
		assertTrue(JSONObject.fromObject(list.getString("myWorklist")).has(Integer.toString(w.workitemID)));
		// Arguments are the flow pattern, then page size 100 and page index 0.
		JSONObject page = soap("wmQueryWorkList_p", h, "*", 100, 0);
		assertEquals(page.toString(), 0, page.getInt("errcode"));
		assertTrue(JSONObject.fromObject(page.getString("myWorklist")).has(Integer.toString(w.workitemID)));

		// claimed, it shows in the seized list, also paged
		assertEquals(0, soap("wmSeizeWorkItem", h, w.workitemID, "").getInt("errcode"));
		JSONObject seized = soap("wmQuerySeizedWorkList_p", h, "*", 100, 0);
		assertEquals(seized.toString(), 0, seized.getInt("errcode"));
		assertTrue(JSONObject.fromObject(seized.getString("mySeizedWorklist")).has(Integer.toString(w.workitemID)));

		// the order jumps to the review, claimed task included
		JSONObject jump = soap("jumpMOrderToNode", h, ms, "review", true, auth("or", "MGR", ""), "");
		assertEquals(jump.toString(), 0, jump.getInt("errcode"));
		assertEquals("review", awaitTodo(u03, ms, 20).ninfo.nodeName);
		assertEquals(0, soap("wmDisconnect", h).getInt("errcode"));
		mc.wmDisconnect(u03);
	}

	// ---------------------------------------------------------------- restart

	@Test
	public void restoresItsOrdersAfterARestart() throws Exception {
		int u01 = login("u01");
		int[] a = new int[1];
		String waiting = startTodo(auth("or", "CLERK", ""), "", "1D", a);
		// checked hourly: its work time (none) is not looked at before the next hourly check
		WfProperties in = new WfProperties();
		String hourly = newSerial();
		in.setProp("ms", hourly, 's');
		in.setProp("auth", auth("or", "CLERK", ""), 's');
		// No work time and a long check interval: the task would time out at its first check, and
		// the sleep below shows that check has not come yet.
		in.setProp("wtl", "0M", 's');
		in.setProp("ts", "7200", 'i');
		int b = todo.start(in);
		assertNotNull(awaitTodo(u01, waiting, 20));
		assertNotNull(awaitTodo(u01, hourly, 20));
		Thread.sleep(2000);
		assertNotNull(find(mc.wmQueryWorkList(u01, "*", new Ret()), hourly));

		// The agent is the last triple, at index 4; only it is restarted, while the engine keeps
		// running.
		int i = procs.length - 1;
		String url = Programs.url(PROGRAMS[i * 3 + 1], PROGRAMS[i * 3 + 2]);
		Programs.stop(procs[i], url);
		// Started with the same edited config, so the agent restores its orders from the instances
		// the engine has saved.
		procs[i] = Programs.start(env, PROGRAMS[i * 3]);
		Programs.await(url, 120, procs[i]);
		// The old client is bound to the stopped agent, so a new one is connected; the old session
		// handles are not used again.
		mc = new MClientApi();
		assertTrue(mc.connectServer().isRetSuccess());

		// the open tasks are back; the hourly one is checked at once and has timed out
		u01 = login("u01");
		int u03 = login("u03");
		MWorkItem w = awaitTodo(u01, waiting, 20);
		assertNotNull(w);
		MWorkItem review = awaitTodo(u03, hourly, 20);
		assertNotNull(review);
		assertEquals("review", review.ninfo.nodeName);
		assertEquals("Timeout", FlowBuilder.var(b, "task.runRet"));
		// and the restored task is worked to the end
		assertTrue(complete(u01, w.workitemID, "", new WfProperties()).isRetSuccess());
		assertTrue(awaitEnd(a[0], 20));
		mc.wmDisconnect(u01);
		mc.wmDisconnect(u03);
	}
}
