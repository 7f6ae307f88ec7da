package com.dormelio.service.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.local.SmsClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.service.sms.po.SmsFuncGrp;
import com.dormelio.service.sms.po.SmsRecvLog;
import com.dormelio.test.Programs;

/**
 * The SMS service with the shipped config/sms-config.xml: its modem channel on COM1, which is the
 * GSM modem stand-in (javax.comm.properties; it records what it sends in modem/COM1-sent.txt and
 * takes incoming messages from modem/COM1-inbox/). Also the test client.
 */
public class SmsServiceTest {

	static final File SENT = new File("modem/COM1-sent.txt");
	/**
	 * Each inbox file holds the sender on its first line and the text after it.
	 */
	static final File INBOX = new File("modem/COM1-inbox");

	static Process base;
	static Process sms;
	static String baseUrl;
	static String smsUrl;
	/**
	 * Put into every message this run sends or drops in the inbox, so records and messages from
	 * earlier runs can be told apart.
	 */
	static String runId = Long.toString(System.currentTimeMillis());
	static SmsClientApi api;

	@BeforeClass
	public static void startPrograms() throws Exception {
		// messages that reach the modem before the service starts: its channel reads them at once
		INBOX.mkdirs();
		// Files are named by runId plus a sequence number, so repeated runs never overwrite each
		// other.
		Files.write(new File(INBOX, runId + "-1.txt").toPath(),
				("+8613912345678\nfirst " + runId + " \u4f60\u597d").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(INBOX, runId + "-2.txt").toPath(),
				("13812345678\nsecond " + runId).getBytes(StandardCharsets.UTF_8));

		baseUrl = Programs.url("bca-base", "wfbase");
		base = Programs.start("com.dormelio.base.BcaBase");
		Programs.await(baseUrl, 90, base);
		smsUrl = Programs.url("bca-sms", "sms");
		sms = Programs.start("com.dormelio.service.sms.SmsService");
		Programs.await(smsUrl, 90, sms);
		api = new SmsClientApi();
		// The one client is shared by all tests; connecting here fails the whole class if the
		// service is not reachable.
		assertTrue(api.connectServer().isRetSuccess());
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		Programs.stop(sms, smsUrl);
		Programs.stop(base, baseUrl);
	}

	/** The modem's records "number TAB text" written since the given length of the file. */
	static List<String> sentSince(long offset) throws Exception {
		List<String> out = new ArrayList<String>();
		if (!SENT.isFile()) {
			return out;
		}
		byte[] all = Files.readAllBytes(SENT.toPath());
		// Reads only what was appended after offset.
		String text = new String(all, (int) offset, all.length - (int) offset, StandardCharsets.UTF_8);
		for (String line : text.split("\n")) {
			if (!line.isEmpty()) {
				// Turns the recorded escapes \n, \r and \\ back into the characters, so a
				// multi-line text compares equal to what was sent.
				out.add(line.replace("\\n", "\n").replace("\\r", "\r").replace("\\\\", "\\"));
			}
		}
		return out;
	}

	/** Waits until the modem has recorded the expected messages (in any order) since the offset. */
	static void assertSent(long offset, List<String> expected) throws Exception {
		List<String> want = new ArrayList<String>(expected);
		Collections.sort(want);
		List<String> got = null;
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			got = sentSince(offset);
			// retainAll drops records from other tests that share the file. Duplicates are kept,
			// though, so a message sent twice never equals want and the loop runs to its timeout.
			got.retainAll(want);
			Collections.sort(got);
			if (got.equals(want)) {
				return;
			}
			Thread.sleep(500);
		}
		// Reached only after 60 s. got is the last filtered list, or null if the loop never ran.
		assertEquals(want, got);
	}

	static long sentLength() {
		return SENT.isFile() ? SENT.length() : 0;
	}

	/** The service runs, bound and registered with the base. */
	@Test
	public void runsRegisteredWithTheBase() throws Exception {
		WfBaseClientApi base = new WfBaseClientApi();
		assertTrue(base.connectServer().isRetSuccess());
		boolean found = false;
		for (WfProcessBean p : base.getAllProcesses(new Ret()).values()) {
			found |= "sms".equals(p.getRmiName());
		}
		assertTrue("sms not registered", found);
	}

	/**
	 * A message longer than 70 characters goes out through the modem in pieces of 70, to a
	 * number and to the numbers of a receiver id.
	 */
	@Test
	public void sendsInPiecesOfSeventyToNumbersAndReceivers() throws Exception {
		StringBuilder sb = new StringBuilder("\u7b2c" + runId + "\u53f7\uff1a");
		while (sb.length() < 75) {
			sb.append("\u77ed\u4fe1\u6d4b\u8bd5");
		}
		String message = sb.substring(0, 75);
		String part1 = message.substring(0, 70);
		String part2 = message.substring(70);
		long offset = sentLength();
		StringBuffer info = new StringBuffer();
		// rid:user02 expands to 13900139000, so each of the two numbers must get both pieces,
		// which makes four records.
		assertEquals(info.toString(), 0, api.sendSms("13811112222;rid:user02", "9000", "", message, null, info));
		assertSent(offset, Arrays.asList("13811112222\t" + part1, "13811112222\t" + part2,
				"13900139000\t" + part1, "13900139000\t" + part2));
	}

	/**
	 * Messages that reached the modem were read by the channel and filed; each call hands out
	 * the oldest unread one of the group, in the order they arrived, then none is left.
	 */
	@Test
	public void handsOutReceivedMessagesOldestFirst() throws Exception {
		List<SmsRecvLog> mine = new ArrayList<SmsRecvLog>();
		long end = System.currentTimeMillis() + 60000;
		while (mine.size() < 2 && System.currentTimeMillis() < end) {
			// Group 1 is asked each time; null means nothing unread is left, and messages from
			// other runs are read and skipped.
			SmsRecvLog m = api.getNewReceivedSms(1, new StringBuffer());
			if (m == null) {
				Thread.sleep(500);
			} else if (m.getContent() != null && m.getContent().contains(runId)) {
				mine.add(m);
			}
		}
		assertEquals(2, mine.size());
		assertEquals("13912345678", mine.get(0).getCaller());
		assertEquals("first " + runId + " \u4f60\u597d", mine.get(0).getContent());
		assertEquals("13812345678", mine.get(1).getCaller());
		assertEquals("second " + runId, mine.get(1).getContent());
		// The called number is the one set for the modem channel in the shipped config, not
		// anything in the inbox file.
		assertEquals("13000000000", mine.get(1).getCalled());
		assertEquals("WaveComPDU", mine.get(1).getSmsChannelName());
		// Both messages of this run were handed out above, so the group must now be empty.
		assertEquals(null, api.getNewReceivedSms(1, new StringBuffer()));
	}

	/** The configured receivers, the function groups and the version. */
	@Test
	public void listsReceiversGroupsAndVersion() throws Exception {
		Ret ret = new Ret();
		Map<String, SmsReceiver> receivers = api.getSmsReceivers(ret);
		assertTrue(ret.getInfoString(), ret.isRetSuccess());
		assertEquals("13800138000;10086", receivers.get("user01").getReceiver());
		assertEquals("13900139000", receivers.get("user02").getReceiver());

		ret = new Ret();
		List<SmsFuncGrp> groups = api.getSmsFuncGroups(ret);
		assertTrue(ret.getInfoString(), ret.isRetSuccess());
		assertEquals(1, groups.get(0).getSmsGrpId());

		StringBuffer version = new StringBuffer();
		StringBuffer info = new StringBuffer();
		assertEquals(0, api.getVersion(version, info));
		assertEquals("ExampleSMS 3.0.6", version.toString());
	}

	/** The test client sends its one message to the receivers user01 and user02. */
	@Test
	public void testClientSendsToItsReceivers() throws Exception {
		long offset = sentLength();
		Process client = Programs.start("com.dormelio.service.sms.test.TestSmsService");
		// The client must exit within 90 s or the assertion fails.
		assertTrue(client.waitFor(90, TimeUnit.SECONDS));
		String text = "\u6211\u51fa\u53d1\u4e86\u3002\u665a\u4e86\u6015\u6765\u4e0d\u53ca\u3002"
				+ "\u6709\u4e8b\u5c31\u53d1\u77ed\u4fe1\u5427\u3002";
		// One message to user01 (two numbers) and user02 (one number) gives three records of the
		// same text.
		assertSent(offset, Arrays.asList("13800138000\t" + text, "10086\t" + text, "13900139000\t" + text));
	}
}
