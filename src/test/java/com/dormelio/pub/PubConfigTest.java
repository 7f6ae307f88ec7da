package com.dormelio.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import com.dormelio.bstudio.Gui;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.thread.BcaThreadPoolExecutor;

/**
 * The shared configuration: written with its defaults when absent, and read back for the RMI URLs;
 * and the shared thread pool's shutdown.
 */
public class PubConfigTest {

	@Test
	public void writesDefaultsAndResolvesServerUrls() throws Exception {
		File dir = Files.createTempDirectory("bca-config").toFile();
		SGlobal.configDir = dir.getPath();
		PubConfig cfg = PubConfig.getConfig();

		File xml = new File(dir, "bca-config.xml");
		assertTrue(xml.isFile());
		String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		assertTrue(text.contains("server-groups"));
		assertTrue(text.contains("bca-base"));

		// every seeded server points at this host's registry (127.0.0.1 is rewritten to the host's address)
		String host = cfg.getActiveServerHost("bca-base");
		assertTrue(host, host.matches("//[0-9.]+:1099"));
		assertEquals(host, cfg.getActiveServerHost("bca-bwe"));
		// a key the group does not hold falls back to the same registry
		assertEquals(host, cfg.getActiveServerHost("bca-no-such-server"));
	}

	/** The commit-logging flag is read from its own key. */
	@Test
	public void commitLoggingReadFromItsOwnKey() throws Exception {
		Element basic = DocumentHelper.createElement("BasicSettings");
		basic.addElement("prop").addAttribute("key", "logActSeizeCommit").addAttribute("val", "yes");
		// a fresh instance, so the loaded singleton of the other case stays as it is
		Constructor<PubConfig> c = PubConfig.class.getDeclaredConstructor();
		c.setAccessible(true);
		PubConfig cfg = c.newInstance();
		cfg.loadBasicSettings(basic, cfg.dom.getMapFromElements(basic, "prop", "key", "val"));
		assertTrue(cfg.isLogActSeizeCommit());
	}

	/** Shutdown ends the pool's mover, a daemon thread, also with no app running. */
	@Test
	public void poolShutdownEndsItsMover() throws Exception {
		BcaThreadPoolExecutor pool = new BcaThreadPoolExecutor("test", 1, 1, 1, TimeUnit.SECONDS, 4);
		Thread mover = Gui.field(pool, BcaThreadPoolExecutor.class, "daemon");
		assertTrue(mover.isDaemon());
		pool.shutdown();
		mover.join(2000);
		assertFalse(mover.isAlive());
	}

	/**
	 * Tasks waiting in the pool's own queue at shutdown still run, and shutdownNow returns them;
	 * a task given after shutdown is rejected.
	 */
	@Test
	public void poolShutdownLosesNoWaitingTask() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		Runnable busy = new Runnable() {
			public void run() {
				try {
					release.await();
				} catch (InterruptedException ex) {
					// shutdownNow
				}
			}
		};
		final AtomicInteger ran = new AtomicInteger();
		Runnable task = new Runnable() {
			public void run() {
				ran.incrementAndGet();
			}
		};
		// one thread, kept busy, so the tasks wait in the pool's own queue
		BcaThreadPoolExecutor pool = new BcaThreadPoolExecutor("test", 1, 1, 1, TimeUnit.SECONDS, 4);
		BcaThreadPoolExecutor now = new BcaThreadPoolExecutor("test", 1, 1, 1, TimeUnit.SECONDS, 4);
		pool.execute(busy);
		now.execute(busy);
		while (pool.getActiveCount() == 0 || now.getActiveCount() == 0) {
			Thread.sleep(10);
		}
		pool.execute(task);
		pool.execute(task);
		now.execute(task);

		pool.shutdown();
		assertEquals(Arrays.asList(task), now.shutdownNow());
		release.countDown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertEquals(2, ran.get());
		try {
			pool.execute(task);
			fail("accepted after shutdown");
		} catch (RejectedExecutionException ex) {
			// as ThreadPoolExecutor does
		}
	}
}
