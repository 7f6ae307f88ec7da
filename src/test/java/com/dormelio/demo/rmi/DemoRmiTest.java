/*
 * Runs the JDK's rmiregistry and the demo server as child processes, calls the server's bound
 * object directly, then runs the demo client as a process of its own and reads its output. Nothing
 * waits for the registry on its own; the lookup loop in the test covers both its start and the
 * server's binding.
 */
package com.dormelio.demo.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.demo.rmi.test01.DemoRmiServer;
import com.dormelio.demo.rmi.test01.I_DemoRmi;
import com.dormelio.test.Programs;

/** The plain RMI demo: server and client through an external rmiregistry. */
public class DemoRmiTest {

	static Process registry;
	static Process server;

	@BeforeClass
	public static void startRegistryAndServer() throws Exception {
		// the JDK's rmiregistry, with the project's classes to read the bound stub
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/rmiregistry");
		pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
		File out = new File("target/run/rmiregistry.out");
		out.getParentFile().mkdirs();
		// Output is appended, so text from earlier runs stays in the file.
		registry = pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(out)).start();
		server = Programs.start("com.dormelio.demo.rmi.test01.DemoRmiServer");
	}

	@AfterClass
	public static void stopRegistryAndServer() throws Exception {
		if (server != null) {
			// Both processes are killed, not asked to stop; the null checks cover a setup that
			// failed before starting them.
			server.destroyForcibly().waitFor();
		}
		if (registry != null) {
			registry.destroyForcibly().waitFor();
		}
	}

	/** The server binds rmi://127.0.0.1/test, answers test(map), and the client runs clean. */
	@Test
	public void clientCallsTheBoundServer() throws Exception {
		I_DemoRmi demo = null;
		// Up to 120 tries at 500 ms, about 60 s; a failed lookup ends the test at once if the
		// server process has already died.
		for (int i = 0; i < 120 && demo == null; i++) {
			try {
				demo = (I_DemoRmi) Naming.lookup(DemoRmiServer.DEMO_NAME);
			} catch (Exception ex) {
				assertTrue("server ended", server.isAlive());
				Thread.sleep(500);
			}
		}
		assertTrue("not bound: " + DemoRmiServer.DEMO_NAME, demo != null);
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("a", "abc");
		assertTrue(demo.test(m).isRetSuccess());

		File out = new File("target/run/DemoRmiClient.out");
		// The client's output file may hold text from earlier runs, so only what lies past its
		// current length is checked; Math.min guards against a file that became shorter.
		long skip = out.length();
		Process client = Programs.start("com.dormelio.demo.rmi.test01.DemoRmiClient");
		// The client must end within 60 s and with exit code 0.
		assertTrue(client.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, client.exitValue());
		String text = new String(Files.readAllBytes(out.toPath()));
		text = text.substring((int) Math.min(skip, text.length()));
		// the client prints any failed lookup or call as "<exception class> : <message>"
		assertFalse(text, text.contains("Exception"));
		assertTrue(text, text.contains("exit"));
	}
}
