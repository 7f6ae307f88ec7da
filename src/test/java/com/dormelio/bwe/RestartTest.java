/*
 * Runs its own set of programs from a copied settings folder switched to registry port 1098, with
 * floor saving, the business log and the web service turned on. startPrograms starts base, meta,
 * persist, engine and data agent in turn, awaiting each before the next. It then uploads FLOW,
 * whose floor node saves an instance before it reaches agent node a. Tests run in name order: the
 * a_ tests use the running engine, b_ shuts it down and starts it again to see the saved instance
 * come back, and c_ starts an engine that cannot reach its registry. awaitRow polls the log tables
 * over JDBC, and soap posts hand-built requests to the web service.
 */
package com.dormelio.bwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The engine with floor saving, the business log and the SOAP web service on (its own settings
 * folder, the system on registry port 1098; the data agent too): a data node's trail, the web
 * service on loopback, a saved instance restored after a restart, the engine's shutdown, and a
 * start that fails.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestartTest {
	/**
	 * Time-based base-36 suffix, so each run uploads a new flow name.
	 */
	static final String FLOW = "com.dormelio.test.bwe.Saved" + Long.toString(System.currentTimeMillis() % 10000000L, 36);
	/**
	 * PORT replaces the default 1099 in the copied bca-config.xml; WS is the endpoint that soap
	 * posts to.
	 */
	static final String PORT = "1098", WS = "http://127.0.0.1:1571/BweWS";
	static File cfg;
	static Map<String, String> env;
	/**
	 * Held one by one so each can be stopped by its own URL and bwe can be replaced by a restart.
	 */
	static Process base, meta, ps, bwe, dagent;
	static WfBaseClientApi baseApi;
	static BweClientApi bweApi;
	static TestAgent agent;
	static int flowId;

	/** A copy of the settings folder from with the given replacements in the given files. */
	static File config(File from, String... fileFromTo) throws Exception {
		File dir = Files.createTempDirectory("bwe-config").toFile();
		for (File f : from.listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		}
		// Example: the triple bca-config.xml, :1099", :1098" rewrites the registry port in the
		// copied bca-config.xml.
		for (int i = 0; i < fileFromTo.length; i += 3) {
			File f = new File(dir, fileFromTo[i]);
			String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			assertTrue(fileFromTo[i + 1], s.contains(fileFromTo[i + 1]));
			Files.write(f.toPath(), s.replace(fileFromTo[i + 1], fileFromTo[i + 2]).getBytes("UTF-8"));
		}
		return dir;
	}

	@BeforeClass
	public static void startPrograms() throws Exception {
		cfg = config(new File("config"), "bca-config.xml", ":1099\"", ":" + PORT + "\"",
				"bwe-config.xml", "<floorSaveEnable>false", "<floorSaveEnable>true",
				"bwe-config.xml", "<webservicesEnable>false", "<webservicesEnable>true",
				"bca-config.xml", "\"isBLogEnabled\" val=\"no\"", "\"isBLogEnabled\" val=\"yes\"");
		// Points this JVM at the copy too, matching the BCA_CONFIG_DIR the programs get.
		SGlobal.configDir = cfg.getPath();
		env = Collections.singletonMap("BCA_CONFIG_DIR", cfg.getPath());
		base = Programs.start(env, "com.dormelio.base.BcaBase");
		// Each program is awaited on its registry URL, with 90 as the limit, before the next one
		// starts.
		Programs.await(Programs.url("bca-base", "wfbase"), 90, base);
		meta = Programs.start(env, "com.dormelio.service.meta.MetaService");
		Programs.await(Programs.url("bca-meta", "meta"), 90, meta);
		ps = Programs.start(env, "com.dormelio.service.ps.PersistService");
		Programs.await(Programs.url("bca-ps", "persist"), 90, ps);
		startBwe();
		dagent = Programs.start(env, "com.dormelio.agent.dagent.DAgent");
		Programs.await(Programs.url("bca-dagent", "dagent"), 90, dagent);
		baseApi = new WfBaseClientApi();
		assertTrue(baseApi.connectServer(3, 1000).isRetSuccess());
		// a is where the instance waits across the restart, and b shows that it moves on
		// afterwards.
		FlowBuilder f = new FlowBuilder(baseApi, FLOW).subject("ag", "timer").vars("inArgs", "x=0:i").vars("flow", "note=")
				.node("start", "sys", "Start").node("floor", "sys", "Floor").node("a", "ag", "TimerAct_TimeWindowCheck")
				.node("b", "ag", "TimerAct_TimeWindowCheck").node("end", "sys", "End")
				.conn("c0", "start", "floor", "", "", 1).conn("c1", "floor", "a", "", "", 1).conn("c2", "a", "b", "", "", 1)
				.conn("c3", "b", "end", "", "", 1);
		flowId = f.getFlowId();
		// Built only after the engine is up, because the engine does the build.
		assertTrue(bweApi.uploadFlowVerBuild(flowId, f.save()).isRetSuccess());
	}

	/**
	 * Also used for the restart: it replaces bwe, bweApi and agent, so after b_ all calls go to
	 * the new process and a newly registered agent.
	 */
	static void startBwe() throws Exception {
		bwe = Programs.start(env, "com.dormelio.bwe.Bwe");
		Programs.await(Programs.url("bca-bwe", "bwe"), 90, bwe);
		bweApi = new BweClientApi();
		assertTrue(bweApi.connectServer(3, 1000).isRetSuccess());
		agent = new TestAgent(bweApi, "timer");
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		// Stops the programs in reverse start order, the data agent first and the base last.
		Programs.stop(dagent, Programs.url("bca-dagent", "dagent"));
		Programs.stop(bwe, Programs.url("bca-bwe", "bwe"));
		Programs.stop(ps, Programs.url("bca-ps", "persist"));
		Programs.stop(meta, Programs.url("bca-meta", "meta"));
		Programs.stop(base, Programs.url("bca-base", "wfbase"));
	}

	/** An ended instance's floor data is dropped (queued, done within a second), so no later start restores it. */
	static void awaitFloorDropped(int inst) throws Exception {
		// Up to about 5 s for the end, then a fixed 1.5 s for the queued drop, which is not
		// polled.
		for (int i = 0; i < 50 && bweApi.isInstanceAlive(inst, new Ret()); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1500);
	}

	/** The first column of the query's first row, once it is the given one or after 5 s. */
	static String awaitRow(String sql, String want) throws Exception {
		String got = null;
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/bca", "bca", "bca"); Statement st = db.createStatement()) {
			// Sleeps before each query, at most 50 times 100 ms. Returns the last value seen,
			// which may be null or another value, so the caller's assertEquals shows what was
			// there.
			for (int i = 0; i < 50 && !want.equals(got); i++) {
				Thread.sleep(100);
				try (ResultSet rs = st.executeQuery(sql)) {
					got = rs.next() ? rs.getString(1) : null;
				}
			}
		}
		return got;
	}

	/** Calls an operation of the engine's SOAP web service (RPC style); returns its result text. */
	static String soap(String op, Object... args) throws Exception {
		StringBuilder body = new StringBuilder("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>");
		body.append("<ns:").append(op).append(" xmlns:ns=\"http://vendor.example/ws/BweWebService\">");
		// Arguments become elements arg0, arg1 and so on, from their toString: soap("getFlowVar",
		// 12, "inArgs.x") sends arg0 = 12 and arg1 = inArgs.x.
		for (int i = 0; i < args.length; i++) {
			body.append("<arg").append(i).append('>').append(args[i]).append("</arg").append(i).append('>');
		}
		body.append("</ns:").append(op).append("></S:Body></S:Envelope>");
		HttpURLConnection c = (HttpURLConnection) new URL(WS).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Any status other than 200, a SOAP fault for instance, fails here before the body is
		// read.
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(b);
		}
		// Only the first return element is taken; DOTALL keeps line breaks inside it, such as the
		// newline after the handshake's OK.
		Matcher m = Pattern.compile("<return>(.*?)</return>", Pattern.DOTALL).matcher(b.toString("UTF-8"));
		assertTrue(b.toString("UTF-8"), m.find());
		return m.group(1);
	}

	@Test
	public void a_dataNodeFinishesItsTrail() throws Exception {
		FlowBuilder f = new FlowBuilder(baseApi, FLOW + "Q").subject("q", "jdbc").subject("ag", "timer").vars("flow", "y=0:i")
				.node("start", "sys", "Start").node("n", "q", "BQuery", "sql=select 7").node("a", "ag", "TimerAct_TimeWindowCheck")
				.node("end", "sys", "End").conn("c0", "start", "n", "", "", 1).conn("c1", "n", "a", "", "", 1).conn("c2", "a", "end", "", "", 1);
		WfNodeRt n = f.getNode("n");
		// Binds output y of node n to flow.y as an int, added before the save so the build
		// includes it.
		n.runtimePropBindList_Output.put("y", new WfNodeRuntimePropBindO(1, f.getFlowId(), 0, n.getNodeId(), "y", "int", "int", "flow.y", 1, "d", "", "", ""));
		assertTrue(bweApi.uploadFlowVerBuild(f.getFlowId(), f.save()).isRetSuccess());
		int inst = bweApi.createTopInstance(f.getFlowId(), 0, 0, new WfProperties(), new ArrayList<String>(), new StringBuffer());
		// Reaching a within 30 s shows that n finished.
		assertEquals("a", agent.next(inst, 30).nodeName);
		// the data node's trail is finished with its runRet, and its output binding is written
		assertEquals("Finished success 7", awaitRow("select concat_ws(' ', t.state, t.run_ret, b.runtime_value) from wflog_node_trail t"
				+ " left join wflog_node_bind_o b on b.node_log_serial = t.node_log_serial where t.node_name = 'n' and t.instance_id = "
				+ inst, "Finished success 7"));
		bweApi.killInstance(inst, new Ret());
	}

	@Test
	public void a_soapWebServiceOnLoopback() throws Exception {
		assertEquals("OK\n", soap("handShake"));
		// The inputs travel as one text, x=5, and the new instance id comes back as text.
		int inst = Integer.parseInt(soap("createTopInstance", FLOW, "x=5"));
		assertTrue(inst > 0);
		assertNotNull(agent.next(inst, 20));
		assertEquals("true", soap("isInstAlive", inst));
		assertEquals("5", soap("getFlowVar", inst, "inArgs.x"));
		// This is the only FLOW instance alive, so the list is just its id.
		assertEquals("" + inst, soap("getInstList", FLOW));
		assertEquals("OK", soap("updateFlowVar", inst, "flow.note", "by soap"));
		assertEquals("by soap", soap("getFlowVar", inst, "flow.note"));
		// A known pipe answers OK; an unknown one answers an error text rather than a fault.
		assertEquals("OK", soap("sendBcaPipedMessage", "_bwe_pipe_break_", "nobody", ""));
		assertEquals("Error:pipe not found", soap("sendBcaPipedMessage", "no.such.pipe", "nobody", ""));
		assertEquals("OK", soap("killInstance", inst));
		assertEquals("false", soap("isInstAlive", inst));
		// FLOW's floor saved this instance, and waiting for that data to drop keeps b_'s restart
		// from restoring it.
		awaitFloorDropped(inst);
	}

	@Test
	public void b_savedInstanceIsRestoredAfterRestart() throws Exception {
		WfProperties p = new WfProperties();
		p.setProp("x", "5", 'i');
		// x = 5, so the value can be checked again after the restore.
		int inst = bweApi.createTopInstance(flowId, 0, 0, p, new java.util.ArrayList<String>(), new StringBuffer());
		// the floor node saved the instance on its way to a
		NInfo a = agent.next(inst, 20);
		assertEquals("a", a.nodeName);
		// The saved instance file sits under rd/inst, named by the instance id and relative to the
		// working folder.
		assertTrue(new File("rd/inst/" + inst + ".inst").isFile());
		// The business log shows the instance as Running before the restart.
		assertEquals("Running", awaitRow("select state from wflog_instance where instance_id = " + inst, "Running"));

		// the engine shuts down: the process ends and its name is unbound
		assertTrue(bweApi.getWfRemote().shutdownApp().isRetSuccess());
		// Up to 60 s for the engine's process to exit.
		assertTrue(bwe.waitFor(60, TimeUnit.SECONDS));
		// No name bound in the test registry may still contain /bwe.
		assertFalse(Arrays.asList(Naming.list("//127.0.0.1:" + PORT)).toString().contains("/bwe"));

		// restored at the start, the instance went on from its floor to a again (told to no agent yet)
		File out = new File("target/run/Bwe.out");
		// Length of the engine's output file before the restart, so only the new process's output
		// is searched below.
		int mark = (int) out.length();
		startBwe();
		// The restored instance is alive as soon as the new engine connects.
		assertTrue(bweApi.isInstanceAlive(inst, new Ret()));
		// The task a from before the restart is seized again with its old ids; no new notice is
		// awaited.
		WfProperties got = agent.seize(a, "inArgs.x", "floor.runRet");
		assertEquals(5, got.getPropVal("inArgs.x"));
		// The floor node reports skipped when the restored instance passes it again.
		assertEquals("skipped", got.getPropVal("floor.runRet"));
		assertTrue(agent.commit(a, "ok").isRetSuccess());
		assertEquals("b", agent.next(inst, 20).nodeName);
		assertTrue(bweApi.killInstance(inst, new Ret()).isRetSuccess());
		awaitFloorDropped(inst);
		// its business-log row, written when it was created, is not inserted again
		byte[] b = Files.readAllBytes(out.toPath());
		// Decodes only the bytes written after mark.
		assertFalse("row inserted again", new String(b, mark, b.length - mark, "UTF-8").contains("Duplicate entry"));
	}

	@Test
	public void c_failedStartEndsTheProcess() throws Exception {
		// the engine's registry cannot be reached
		File bad = config(cfg, "bca-config.xml", "key=\"bca-bwe\" val=\"//127.0.0.1:" + PORT, "key=\"bca-bwe\" val=\"//10.255.255.1:" + PORT);
		Process p = Programs.start(Collections.singletonMap("BCA_CONFIG_DIR", bad.getPath()), "com.dormelio.bwe.Bwe");
		assertTrue(p.waitFor(90, TimeUnit.SECONDS));
		// The process ends with exit code 1 within 90 s instead of staying up.
		assertEquals(1, p.exitValue());
	}
}
