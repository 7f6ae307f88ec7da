/*
 * Launches the system's main classes as separate JVMs and coordinates them over RMI for the tests.
 * start builds a java command from this JVM's java.home and class path, and appends each program's
 * console output to a file named after the class. startAll starts the classes one at a time and
 * blocks in await until each binds its RMI name; the name comes from NAMES and PubConfig's host
 * for the server key. stopAll walks the same arrays backwards through stop, so callers must hand
 * both the same procs and main class arrays.
 */
package com.dormelio.test;

import java.io.File;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.pub.PubConfig;

/**
 * Starts the system's programs as the README does (own JVM, project root as working directory,
 * policy.all), and waits for their RMI names. The database is up already (scripts/test.sh).
 */
public final class Programs {

	private Programs() {
	}

	/** Starts a main class; its output goes to target/run/&lt;simple name&gt;.out. */
	public static Process start(String mainClass, String... args) throws Exception {
		// An empty map adds nothing, so the child keeps a copy of this JVM's environment
		// unchanged.
		return start(new HashMap<String, String>(), mainClass, args);
	}

	/** As start, with variables added to the program's environment (e.g. BCA_CONFIG_DIR). */
	public static Process start(Map<String, String> env, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		// Allowing the security manager lets a program install one at run time on JDKs that refuse
		// it otherwise. The policy path is relative, and the builder sets no directory, so this
		// JVM's working directory must hold policy.all.
		cmd.add("-Djava.security.manager=allow");
		cmd.add("-Djava.security.policy=./policy.all");
		cmd.add("-cp");
		// The child gets this JVM's whole class path, so test classes and dependencies resolve as
		// they do in the test run.
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		for (String a : args) {
			cmd.add(a);
		}
		// Only the part after the last dot is kept; e.g. com.dormelio.bwe.Bwe gives
		// target/run/Bwe.out. A name with no dot gives lastIndexOf -1, so the whole name is kept,
		// and two classes with one simple name share a file.
		File out = new File("target/run/" + mainClass.substring(mainClass.lastIndexOf('.') + 1) + ".out");
		out.getParentFile().mkdirs();
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.environment().putAll(env);
		// stderr is merged into stdout and appended, not truncated, so earlier runs stay in the
		// file. Readers such as runUntil therefore note the file length before starting and read
		// only what follows.
		return pb.redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(out)).start();
	}

	/** The server key and RMI name (see url) each program binds, by main class. */
	private static final Map<String, String[]> NAMES = new HashMap<String, String[]>();
	static {
		// Each entry is {server key, RMI name}: url(String) uses index 0 as the PubConfig key and
		// index 1 as the path after the host. A main class missing here makes url throw
		// NullPointerException.
		NAMES.put("com.dormelio.base.BcaBase", new String[] { "bca-base", "wfbase" });
		NAMES.put("com.dormelio.service.meta.MetaService", new String[] { "bca-meta", "meta" });
		NAMES.put("com.dormelio.service.ps.PersistService", new String[] { "bca-ps", "persist" });
		NAMES.put("com.dormelio.bwe.Bwe", new String[] { "bca-bwe", "bwe" });
		NAMES.put("com.dormelio.agent.dagent.DAgent", new String[] { "bca-dagent", "dagent" });
		NAMES.put("com.dormelio.agent.timer.BcaTimer", new String[] { "bca-timer", "timer" });
	}

	/**
	 * Starts the main classes in order into procs, each awaited on its RMI name for the given
	 * seconds before the next starts.
	 */
	public static void startAll(Process[] procs, int seconds, String... mainClasses) throws Exception {
		// procs needs at least mainClasses.length slots. If await throws, the loop stops, and
		// procs keeps the processes started so far, including the failed one, so stopAll can still
		// end them.
		for (int i = 0; i < mainClasses.length; i++) {
			procs[i] = start(mainClasses[i]);
			await(url(mainClasses[i]), seconds, procs[i]);
		}
	}

	/** Stops the programs startAll started, in reverse order. */
	public static void stopAll(Process[] procs, String... mainClasses) throws Exception {
		// Reverse order ends later programs before the ones they were awaited after. Slots left
		// null by a failed startAll are skipped by stop.
		for (int i = mainClasses.length - 1; i >= 0; i--) {
			stop(procs[i], url(mainClasses[i]));
		}
	}

	private static String url(String mainClass) {
		return url(NAMES.get(mainClass)[0], NAMES.get(mainClass)[1]);
	}

	/** The full RMI URL of a name bound by the program of the given server key (e.g. bca-base). */
	public static String url(String serverKey, String name) {
		// The host string is used as PubConfig gives it, with only a slash and the name added, so
		// it must already be in the form Naming.lookup accepts.
		return PubConfig.getConfig().getActiveServerHost(serverKey) + "/" + name;
	}

	/** Waits until the name answers a heartbeat, or fails after the given seconds. */
	public static I_WfRemote await(String url, int seconds, Process p) throws Exception {
		// seconds * 1000L is computed in long, so large values do not overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// A dead process ends the wait at once with its exit code instead of polling out the
			// full time. p may be null to wait on a program not started here.
			if (p != null && !p.isAlive()) {
				throw new IllegalStateException("program ended with " + p.exitValue() + " before binding " + url);
			}
			try {
				// A missing binding and a failing heartBeat both land in the catch, so a program
				// still starting is retried every 500 ms.
				I_WfRemote r = (I_WfRemote) Naming.lookup(url);
				r.heartBeat();
				return r;
			} catch (Exception ex) {
				Thread.sleep(500);
			}
		}
		throw new IllegalStateException(url + " not bound after " + seconds + " s");
	}

	/** Asks the program to shut down and waits for it to end; kills it if it does not. */
	public static void stop(Process p, String url) throws Exception {
		if (p == null) {
			return;
		}
		// Any failure here, such as a name already unbound, is ignored, and the wait below still
		// runs.
		try {
			((I_WfRemote) Naming.lookup(url)).shutdownApp();
		} catch (Exception ex) {
			// already gone
		}
		// The program gets up to 40 polls of 500 ms, about 20 s, to end on its own.
		for (int i = 0; i < 40 && p.isAlive(); i++) {
			Thread.sleep(500);
		}
		// destroyForcibly has no effect on a process that has already ended, so this always runs,
		// and waitFor returns only once the process is gone.
		p.destroyForcibly().waitFor();
	}
}
