/*
 * Runs the SMGPSMProxyDemo program as its own process and waits for its submit to appear in the
 * gateway client's record file. Only the bytes added after the test started are read, so earlier
 * runs do not count. The recorded line is then checked for its service id, its source and
 * destinations, and its two timestamps, each compared with the test's own start time.
 */
package com.dormelio.service.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.dormelio.test.Programs;

/**
 * The SMGP gateway demo with the shipped ./config.xml: one submit to two destinations,
 * valid for 24 hours from now and sent 10 seconds from now, recorded by the gateway client
 * stand-in in smgp/sent.txt.
 */
public class SMGPSMProxyDemoTest {

	@Test
	public void submitsOneMessageValidForADay() throws Exception {
		File record = new File("smgp/sent.txt");
		// The file's length before the run marks where this run's record begins.
		long offset = record.isFile() ? record.length() : 0;
		long start = System.currentTimeMillis();
		Process demo = Programs.start("com.dormelio.service.sms.smgate.demo.SMGPSMProxyDemo");
		String line = null;
		try {
			// Polls every 100 ms, up to 600 times, which is about 60 s. It stops early with a
			// failure if the demo process exits first.
			for (int i = 0; i < 600 && line == null; i++) {
				assertTrue("demo ended", demo.isAlive());
				if (record.isFile() && record.length() > offset) {
					byte[] all = Files.readAllBytes(record.toPath());
					line = new String(all, (int) offset, all.length - (int) offset, StandardCharsets.UTF_8);
				} else {
					Thread.sleep(100);
				}
			}
		} finally {
			// it keeps the gateway link open for 10 minutes before closing
			demo.destroyForcibly().waitFor();
		}
		assertTrue("nothing submitted", line != null);
		assertTrue(line, line.contains("serviceId=goodnews13,"));
		assertTrue(line, line.contains("srcTermId=13900000000,"));
		assertTrue(line, line.contains("destTermIds=[13800000000, 13800000000],"));

		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
		// Each time must be 12 digits followed by the literal suffix 032+; any other suffix makes
		// find() fail.
		Matcher m = Pattern.compile("validTime=(\\d{12})032\\+, atTime=(\\d{12})032\\+").matcher(line);
		assertTrue(line, m.find());
		// SimpleDateFormat parses in the default time zone, so the demo's times must be written in
		// local time for the comparisons below to hold.
		long valid = f.parse(m.group(1)).getTime();
		long at = f.parse(m.group(2)).getTime();
		// Both times are allowed 60 s of slack. For example, with start = 1,000,000 ms, valid must
		// fall within 87,400,000 ± 60,000.
		assertEquals("valid until a day later: " + m.group(1), start + 24 * 3600 * 1000L, valid, 60000);
		assertEquals("sent 10 s later: " + m.group(2), start + 10000, at, 60000);
		// The format drops milliseconds, so the time can read up to 1 s earlier than the moment it
		// was computed. The 1000 ms margin allows for that.
		assertTrue("sent after it is submitted: " + m.group(2), at >= start - 1000);
	}
}
