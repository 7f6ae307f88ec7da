/*
 * Starts TOnlineRmi_Service once for the class and drives it two ways: directly through
 * TOnlineRmiClientApi, and through the separate TOnlineRmi_Tester program. The service's URL is
 * built from server key bca-TOnlineRmi, and Programs.await blocks until it answers. Name ordering
 * runs t1 before t2, and t2 expects the tester to end the service.
 */
package com.dormelio.testonline.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dormelio.test.Programs;
import com.dormelio.testonline.rmi.api.local.TOnlineRmiClientApi;

/**
 * The soak-test pair over RMI: the service answers with its clock; the tester, with the
 * shipped config/TOnlineRmi-config.xml, makes its calls, reports the totals and stops the service
 * (run last since it ends the service).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TOnlineRmiTest {

	/**
	 * Shared by both tests. Once t2 has ended it, stopService finds the name unbound and the
	 * process already dead, so it returns at once.
	 */
	static Process service;
	static String url;

	@BeforeClass
	public static void startService() throws Exception {
		url = Programs.url("bca-TOnlineRmi", "TOnlineRmi");
		service = Programs.start("com.dormelio.testonline.rmi.TOnlineRmi_Service");
		// The service has 60 s to bind and answer a heartbeat, and an early exit fails the class
		// at once.
		Programs.await(url, 60, service);
	}

	@AfterClass
	public static void stopService() throws Exception {
		Programs.stop(service, url);
	}

	/** A client's serial is answered with the server's clock. */
	@Test
	public void t1_serviceAnswersWithItsClock() {
		TOnlineRmiClientApi api = new TOnlineRmiClientApi();
		assertTrue(api.connectServer().isRetSuccess());
		long before = System.currentTimeMillis();
		long serverTime = api.notifyClientSerial(1, 1L, before);
		// The window runs from 2 s before the call to 2 s after it returns.
		assertTrue("server time " + serverTime, serverTime >= before - 2000 && serverTime <= System.currentTimeMillis() + 2000);
	}

	/** The tester makes the configured number of calls, all answered, then stops the service. */
	@Test
	public void t2_testerReportsTotalsAndStopsTheService() throws Exception {
		File out = new File("target/run/TOnlineRmi_Tester.out");
		// Output is appended across runs, so the length before the start marks where this run's
		// text begins; a missing file gives 0.
		long skip = out.length();
		Process tester = Programs.start("com.dormelio.testonline.rmi.test.TOnlineRmi_Tester");
		assertTrue("tester still running", tester.waitFor(90, TimeUnit.SECONDS));
		assertTrue("service still running after the test", service.waitFor(30, TimeUnit.SECONDS));

		String text = new String(Files.readAllBytes(out.toPath()));
		// skip counts bytes while text counts chars, so Math.min keeps substring in range when
		// decoding made the text shorter.
		text = text.substring((int) Math.min(skip, text.length()));
		// "RMI测试结束: 测试数量:n, 成功数:n, 失败数:n" (read without relying on the console charset)
		Matcher m = Pattern.compile("RMI\\S*: \\S+:([\\d,]+), \\S+:([\\d,]+), \\S+:([\\d,]+)").matcher(text);
		assertTrue("no totals in the tester's output:\n" + text, m.find());
		// The groups are total, successes and failures. Commas are stripped so that grouped
		// numbers such as 10,000 parse.
		long calls = Long.parseLong(m.group(1).replace(",", ""));
		assertTrue("calls " + calls, calls >= 10000);
		assertEquals(calls, Long.parseLong(m.group(2).replace(",", "")));
		assertEquals(0, Long.parseLong(m.group(3).replace(",", "")));
	}
}
