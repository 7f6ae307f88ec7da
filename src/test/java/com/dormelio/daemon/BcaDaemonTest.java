/*
 * Starts the base, the demo service and the daemon as separate JVMs, then checks the daemon
 * through RMI and through the files it writes. startPrograms launches them in that order and waits
 * for each URL, because the daemon registers with the base and watches the demo. All three use the
 * config folder and env built here, and stopPrograms ends them in reverse order.
 * writesSampleSettingsOnFirstRun runs a second daemon on a folder of its own.
 * rescuesAfterTheFourthMissedBeatThenWaits runs one watcher inside this JVM against a URL where
 * nothing is bound and times when its rescue command runs.
 */
package com.dormelio.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.XMLConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.daemon.impl.BcaDaemon_onProcess;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.test.Programs;

/**
 * The daemon over RMI: it registers with the base, restarts a watched program that stops
 * answering, writes its sample settings on a first run; and the rule it rests on:
 * the rescue runs after the fourth missed heartbeat, then the target is left alone for
 * heartSleepAtRescue.
 */
public class BcaDaemonTest {

	/**
	 * Handles and RMI URLs shared by setup, tests and teardown; env carries the config folder and
	 * class path to the demo and the daemon, while the base is started without it.
	 */
	static Process base;
	static Process demo;
	static Process daemon;
	static String baseUrl;
	static String demoUrl;
	static String daemonUrl;
	static File configDir;
	static Map<String, String> env = new HashMap<String, String>();

	/** A config folder like the shipped one, whose daemon-config.xml is the given text (none if null). */
	static File configDir(String daemonConfig) throws Exception {
		// Each call makes a fresh temporary folder, so tests that write config files never touch
		// the shipped config folder.
		File dir = Files.createTempDirectory("bca-daemon-config").toFile();
		// Needs a config folder in the working directory; the shipped daemon-config.xml is skipped
		// so that only the given text, or its absence, decides what the daemon reads.
		for (File f : new File("config").listFiles()) {
			if (f.isFile() && !f.getName().equals("daemon-config.xml")) {
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
			}
		}
		if (daemonConfig != null) {
			Files.write(new File(dir, "daemon-config.xml").toPath(), daemonConfig.getBytes("UTF-8"));
		}
		return dir;
	}

	@BeforeClass
	public static void startPrograms() throws Exception {
		baseUrl = Programs.url("bca-base", "wfbase");
		demoUrl = Programs.url("bca-demo", "demo");
		daemonUrl = Programs.url("bca-daemon", "bcadaemon");
		// the daemon watches the demo service; its one rescue step starts the service again
		configDir = configDir("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration>\n"
				+ "  <BasicSettings><daemonTargets>demo</daemonTargets></BasicSettings>\n"
				+ "  <demo>\n"
				+ "    <rmiUrl>" + demoUrl + "</rmiUrl>\n"
				+ "    <heartBeatPeriod>1</heartBeatPeriod>\n"
				+ "    <heartSleepAtRescue>30</heartSleepAtRescue>\n"
				+ "    <restStep_1><independentThreadFlag>true</independentThreadFlag>\n"
				+ "      <command>java -Djava.security.manager=allow -Djava.security.policy=./policy.all com.dormelio.service.demo.DemoService</command>\n"
				+ "    </restStep_1>\n"
				+ "  </demo>\n</configuration>\n");
		// The demo and daemon read the temporary folder named here, not the shipped one.
		env.put("BCA_CONFIG_DIR", configDir.getPath());
		// the rescue step's java finds the classes as the daemon's own
		env.put("CLASSPATH", System.getProperty("java.class.path"));

		// The base is started and awaited first so the daemon has something to register with, and
		// the demo must answer before the daemon starts counting its beats.
		base = Programs.start("com.dormelio.base.BcaBase");
		Programs.await(baseUrl, 90, base);
		demo = Programs.start(env, "com.dormelio.service.demo.DemoService");
		Programs.await(demoUrl, 60, demo);
		daemon = Programs.start(env, "com.dormelio.daemon.BcaDaemonApp");
		Programs.await(daemonUrl, 60, daemon);
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		// the demo service may be the one the daemon started
		try {
			((I_WfRemote) Naming.lookup(demoUrl)).shutdownApp();
		} catch (Exception ex) {
			// not running
		}
		// Programs.stop still receives the original demo handle, which may already have ended in
		// restartsTheWatchedProgram; the daemon is stopped before the base it registered with.
		Programs.stop(demo, demoUrl);
		Programs.stop(daemon, daemonUrl);
		Programs.stop(base, baseUrl);
	}

	/** The bound daemon is in the base's process registry. */
	@Test
	public void registersWithTheBase() throws Exception {
		// connectServer must succeed before getAllProcesses is asked; the entry is matched on the
		// RMI name the daemon binds, bcadaemon.
		WfBaseClientApi api = new WfBaseClientApi();
		assertTrue(api.connectServer().isRetSuccess());
		boolean found = false;
		for (WfProcessBean p : api.getAllProcesses(new Ret()).values()) {
			// The |= keeps found true once any entry matches, so the order and any duplicates in
			// the map do not matter.
			found |= "bcadaemon".equals(p.getRmiName());
		}
		assertTrue("bcadaemon not registered", found);
	}

	/** The watched service is stopped; the daemon's rescue step brings it back. */
	@Test
	public void restartsTheWatchedProgram() throws Exception {
		((I_WfRemote) Naming.lookup(demoUrl)).shutdownApp();
		// Waiting for the old process to end makes sure the await below can only be answered by a
		// replacement, not by the original while it is still stopping.
		demo.waitFor();
		// the service that answers now is a new process, started by the rescue step
		Programs.await(demoUrl, 90, daemon);
		// The rescue leaves a script named after target demo and step 1 in the working directory;
		// the 90 s wait above covers the 2.5 s of missed beats plus the start of a new JVM.
		assertTrue(new File("_bca_resue_demo_1.sh").isFile());
	}

	/** With no daemon-config.xml, the daemon writes the sample: target ivr with 4 rescue steps. */
	@Test
	public void writesSampleSettingsOnFirstRun() throws Exception {
		// Passing null leaves the folder without daemon-config.xml, so the daemon must write its
		// sample there.
		File dir = configDir(null);
		Map<String, String> e = new HashMap<String, String>();
		e.put("BCA_CONFIG_DIR", dir.getPath());
		File written = new File(dir, "daemon-config.xml");
		// a second daemon, bound apart from the first (another registry port), ended once the sample is written
		File shared = new File(dir, "bca-config.xml");
		String text = new String(Files.readAllBytes(shared.toPath()), "UTF-8");
		// String.replace leaves the text unchanged if the shipped entry differs from this exact
		// attribute pair, and then the second daemon would use port 1099 like the first.
		Files.write(shared.toPath(), text.replace("key=\"bca-daemon\" val=\"//127.0.0.1:1099\"",
				"key=\"bca-daemon\" val=\"//127.0.0.1:1199\"").getBytes("UTF-8"));
		Process p = Programs.start(e, "com.dormelio.daemon.BcaDaemonApp");
		try {
			XMLConfiguration cfg = null;
			// Polls up to 600 times at 100 ms, about 60 s; a half-written file may not parse yet,
			// and a file without restStep_4 counts as unfinished, so cfg stays non-null only once
			// the fourth step is present.
			for (int i = 0; i < 600 && cfg == null; i++) {
				try {
					cfg = new XMLConfiguration(written);
					cfg = cfg.containsKey("ivr.restStep_4.command") ? cfg : null;
				} catch (Exception ex) {
					// not written yet
				}
				Thread.sleep(100);
			}
			assertTrue("no sample written", cfg != null);
			assertEquals("ivr", cfg.getString("BasicSettings.daemonTargets"));
			// The sample names BcaDaemon_onProcess as the class for target ivr.
			assertEquals(BcaDaemon_onProcess.class.getName(), cfg.getString("ivr.className"));
			for (int step = 1; step <= 4; step++) {
				assertTrue("step " + step, cfg.getString("ivr.restStep_" + step + ".command").startsWith("java "));
			}
			// Commons Configuration returns null for a missing key, so this check, with the loop
			// above, means exactly four steps.
			assertEquals(null, cfg.getString("ivr.restStep_5.command"));
		} finally {
			// The sample daemon is killed whether or not the checks pass; it is not asked to shut
			// down through RMI.
			p.destroyForcibly().waitFor();
		}
	}

	/**
	 * The rule: a target that does not answer is rescued after its fourth missed heartbeat
	 * (1 period, then 3 half periods), once; then it is left alone for heartSleepAtRescue.
	 */
	@Test
	public void rescuesAfterTheFourthMissedBeatThenWaits() throws Exception {
		// The file's existence is the signal that the rescue ran, so it is deleted right after it
		// is created; each run of the echo command appends one line to it.
		File marks = File.createTempFile("rescue", ".txt");
		marks.delete();
		// The rmiUrl names nothing bound, so every beat fails; with period 2 the beats fall at 2
		// s, then at 3, 4 and 5 s.
		File dir = configDir("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration>\n"
				+ "  <BasicSettings><daemonTargets>gone</daemonTargets></BasicSettings>\n"
				+ "  <gone>\n"
				+ "    <rmiUrl>" + Programs.url("bca-demo", "nothing-bound-here") + "</rmiUrl>\n"
				+ "    <heartBeatPeriod>2</heartBeatPeriod>\n"
				+ "    <heartSleepAtRescue>60</heartSleepAtRescue>\n"
				+ "    <restStep_1><command>echo rescued &gt;&gt; " + marks.getPath() + "</command></restStep_1>\n"
				+ "  </gone>\n</configuration>\n");
		// SGlobal.configDir is static and shared with other tests, so it points to the temporary
		// folder only while this config is read, and is restored in finally.
		String saved = SGlobal.configDir;
		SGlobal.configDir = dir.getPath();
		try {
			Timetool.startNowTimeEngine();
			// The targets come from daemonTargets, which here lists only gone, hence exactly one.
			List<I_BcaDaemon> targets = BcaDaemonConfig.getConfig().getCfgBean().getWatererTargets();
			assertEquals(1, targets.size());
			long start = System.currentTimeMillis();
			// The target runs as a Runnable inside this JVM; as a daemon thread it is never
			// stopped and cannot keep the JVM alive after the tests.
			Thread watcher = new Thread(targets.get(0));
			watcher.setDaemon(true);
			watcher.start();
			while (!marks.isFile() && System.currentTimeMillis() - start < 20000) {
				Thread.sleep(50);
			}
			// The lower bound of 4900 ms allows 100 ms of timer slack below the fifth second; 9000
			// ms leaves room for a slow start of the echo command.
			long rescuedAfter = System.currentTimeMillis() - start;
			assertTrue("no rescue", marks.isFile());
			// beats at 2, 3, 4 and 5 s: not rescued before the fourth
			assertTrue("rescued after " + rescuedAfter + " ms", rescuedAfter >= 4900 && rescuedAfter < 9000);
			// within the quiet period no further beat fails and nothing more is run
			Thread.sleep(8000);
			// With heartSleepAtRescue 60, the 8 s wait, ending near 13 s, lies wholly inside the
			// quiet period, so one line means one rescue.
			assertEquals(1, Files.readAllLines(marks.toPath()).size());
		} finally {
			SGlobal.configDir = saved;
		}
	}
}
