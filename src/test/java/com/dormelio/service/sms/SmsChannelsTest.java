/*
 * Starts the base, meta and persist services once for the class, then runs the SMS service once
 * per test, each time with a config folder of its own. sendThrough copies the shared config
 * folder, writes an sms-config.xml with only the given channel and the receiver user01, and points
 * the service at it through BCA_CONFIG_DIR. It then sends through SmsClientApi and polls an
 * Outcome until it holds. Each test finally reads the channel's own output, which is the database
 * table for SQL and the gateway's record file for SMGP, filtering on a message text made unique by
 * runId.
 */
package com.dormelio.service.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.local.SmsClientApi;
import com.dormelio.test.Programs;

/**
 * The SMS service's other two ways out: the SQL channel, which renders the seeded template
 * (domain SMS) into a row of the carrier table sms_mt_queue on data connection smsdb, and the SMGP
 * gateway channel (Sms_Smgp30 over the gateway client stand-in, which records each submit in
 * smgp/sent.txt). The service picks its modem channel when it has one, so each of these runs as
 * the service's only channel, with its own config folder.
 */
public class SmsChannelsTest {

	static Process base;
	static Process meta;
	static Process ps;
	static String baseUrl;
	static String metaUrl;
	static String psUrl;
	static String smsUrl;
	/**
	 * Every message text contains this value, so rows and records left by earlier runs never match
	 * the current test's queries.
	 */
	static String runId = Long.toString(System.currentTimeMillis());

	@BeforeClass
	public static void startPrograms() throws Exception {
		baseUrl = Programs.url("bca-base", "wfbase");
		metaUrl = Programs.url("bca-meta", "meta");
		psUrl = Programs.url("bca-ps", "persist");
		smsUrl = Programs.url("bca-sms", "sms");
		base = Programs.start("com.dormelio.base.BcaBase");
		// Each await waits up to 90 s for the service at the URL and is passed the process, so the
		// start order gives the base first, then meta, then persist.
		Programs.await(baseUrl, 90, base);
		// the SQL channel reads its template through the persist service, which needs the meta service
		meta = Programs.start("com.dormelio.service.meta.MetaService");
		Programs.await(metaUrl, 90, meta);
		ps = Programs.start("com.dormelio.service.ps.PersistService");
		Programs.await(psUrl, 90, ps);
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		Programs.stop(ps, psUrl);
		Programs.stop(meta, metaUrl);
		Programs.stop(base, baseUrl);
	}

	/** The result a test waits for. */
	interface Outcome {
		/**
		 * Polled by sendThrough until it returns true or 60 s pass.
		 */
		boolean seen() throws Exception;
	}

	/**
	 * Runs the service with the one channel given, sends the message to the called list, waits
	 * until the outcome is seen (at most 60 s), and stops the service.
	 */
	static void sendThrough(String channelXml, String called, String calling, String message, Outcome outcome)
			throws Exception {
		File dir = Files.createTempDirectory("bca-sms-config").toFile();
		// Copies every plain file except sms-config.xml, so the service reads the shared settings
		// and only the channel list comes from here.
		for (File f : new File("config").listFiles()) {
			if (f.isFile() && !f.getName().equals("sms-config.xml")) {
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
			}
		}
		// The receiver user01 is fixed here: "rid:user01" in a called list expands to 13800138000
		// and 10086.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sms>\n<SmsChannels>\n" + channelXml
				+ "\n</SmsChannels>\n<ReceiverIds><Receiver id=\"user01\" numbers=\"13800138000;10086\"/></ReceiverIds>\n</sms>\n";
		Files.write(new File(dir, "sms-config.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Map<String, String> env = new HashMap<String, String>();
		env.put("BCA_CONFIG_DIR", dir.getPath());
		// BCA_CONFIG_DIR makes the service read the temporary folder instead of ./config.
		Process sms = Programs.start(env, "com.dormelio.service.sms.SmsService");
		try {
			Programs.await(smsUrl, 90, sms);
			SmsClientApi api = new SmsClientApi();
			assertTrue(api.connectServer().isRetSuccess());
			StringBuffer info = new StringBuffer();
			// A return of 0 means accepted; info carries the reason otherwise and is used as the
			// failure message.
			assertEquals(info.toString(), 0, api.sendSms(called, calling, "", message, null, info));
			long end = System.currentTimeMillis() + 60000;
			// A timeout is not a failure here; the caller's assertion after sendThrough reports a
			// missing result.
			while (!outcome.seen() && System.currentTimeMillis() < end) {
				Thread.sleep(300);
			}
		} finally {
			// Stopped in finally, so the next test can start its own service on the same URL.
			Programs.stop(sms, smsUrl);
		}
	}

	/** SQL channel: one carrier row per number, with the caller, the text and the sending time. */
	@Test
	public void sqlChannelWritesCarrierRows() throws Exception {
		// The exact content is the lookup key, so the quoted word and the non-ASCII text must
		// survive the template and database unchanged for any row to match.
		final String message = "sql " + runId + " \u4f60\u597d 'quoted'";
		sendThrough("<CarrierTable SignalType=\"SMS_BY_SQL\">"
				+ "<prop key=\"data-connection-alias\" val=\"smsdb\"/>"
				+ "<prop key=\"template-domain-name-4-sql\" val=\"SMS\"/>"
				+ "<prop key=\"template-name-4-sql\" val=\"sms.sql.send\"/>"
				+ "<prop key=\"template-content-namd-4-sql\" val=\"insert\"/></CarrierTable>",
				"13811112222;rid:user01", "9000", message, () -> carrierRows(message).size() == 3);
		assertEquals("[10086 9000, 13800138000 9000, 13811112222 9000]", carrierRows(message).toString());
	}

	/** The carrier table's rows of the message: "called caller", sorted; each has a sending time. */
	static List<String> carrierRows(String message) throws Exception {
		Properties p = new Properties();
		// Opens the same database the service uses, with the connection settings from the shared
		// Hibernate properties.
		try (FileInputStream in = new FileInputStream("config/bca-hibernate.properties")) {
			p.load(in);
		}
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
				p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
				PreparedStatement st = c.prepareStatement(
						"select called, caller, send_time from sms_mt_queue where content = ?")) {
			st.setString(1, message);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					// Fails as soon as any matching row has no send time.
					assertTrue(rs.getTimestamp(3) != null);
					rows.add(rs.getString(1) + " " + rs.getString(2));
				}
			}
		}
		// Sorted because the rows arrive in no fixed order.
		Collections.sort(rows);
		return rows;
	}

	/** SMGP channel: one submit per number; an empty caller is sent as srcTermIdOnEmpty. */
	@Test
	public void smgpChannelSubmitsToTheGateway() throws Exception {
		final File record = new File("smgp/sent.txt");
		// Only records written after this point belong to this test.
		final long offset = record.isFile() ? record.length() : 0;
		final String message = "smgp " + runId + " \u4f60\u597d";
		sendThrough("<SmgpGate SignalType=\"GATE_PROTOCAL\">"
				+ "<prop key=\"className\" val=\"com.dormelio.service.sms.smgate.Sms_Smgp30\"/>"
				+ "<prop key=\"srcTermIdOnEmpty\" val=\"10659000\"/>"
				+ "<prop key=\"connect_RemoteIP\" val=\"127.0.0.1\"/>"
				+ "<prop key=\"connect_RemotePort\" val=\"8890\"/></SmgpGate>",
				"rid:user01", "", message, () -> submits(record, offset, message).size() == 2);
		assertEquals("[10086, 13800138000]", submits(record, offset, message).toString());
	}

	/** The destinations of the recorded submits of the message, sorted; each from srcTermIdOnEmpty. */
	static List<String> submits(File record, long offset, String message) throws Exception {
		List<String> dests = new ArrayList<String>();
		if (!record.isFile()) {
			return dests;
		}
		byte[] all = Files.readAllBytes(record.toPath());
		// Each record is one line; only lines whose content matches this message exactly, followed
		// by a comma, are counted.
		for (String line : new String(all, (int) offset, all.length - (int) offset, StandardCharsets.UTF_8).split("\n")) {
			if (line.contains("content=" + message + ",")) {
				assertTrue(line, line.contains("srcTermId=10659000,"));
				// Keeps only the text inside destTermIds=[...]. One number per submit gives, for
				// example, "10086".
				dests.add(line.replaceAll(".*destTermIds=\\[([^\\]]*)\\].*", "$1"));
			}
		}
		Collections.sort(dests);
		return dests;
	}
}
