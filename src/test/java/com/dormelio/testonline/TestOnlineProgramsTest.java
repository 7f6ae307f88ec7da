/*
 * Runs TestDbConnection and TestMemory in their own JVMs through Programs.start and checks what
 * they print. runUntil reads the program's output file from the offset it had before the start. It
 * stops once a test-specific pattern appears or 60 s pass, then kills the process either way.
 * settings writes a temporary copy of config/bca-hibernate.properties with a chosen test query,
 * and optionally a password, and its path becomes TestDbConnection's argument.
 */
package com.dormelio.testonline;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.Test;

import com.dormelio.test.Programs;

/**
 * The command-line test programs TestDbConnection and TestMemory: each is run as
 * the README does and its log is read. Both wait for a closing message box at the end, so the test
 * ends them once their log has told the result.
 */
public class TestOnlineProgramsTest {

	/** Runs a program and returns its log once it matches the pattern (or after 60 s). */
	static String runUntil(Pattern done, String mainClass, String... args) throws Exception {
		// This is the same path rule as in Programs.start, which appends to this file.
		File out = new File("target/run/" + mainClass.substring(mainClass.lastIndexOf('.') + 1) + ".out");
		// Starting at the current length skips output of earlier runs; e.g. a 500-byte file left
		// by a previous run is read from byte 500 on.
		long from = out.exists() ? out.length() : 0;
		Process p = Programs.start(mainClass, args);
		String log = "";
		try {
			long end = System.currentTimeMillis() + 60000;
			// The pattern is checked before each read, and on timeout the partial log is returned,
			// so the assertions fail with it as their message.
			while (System.currentTimeMillis() < end && !done.matcher(log).find()) {
				Thread.sleep(200);
				if (out.exists()) {
					RandomAccessFile f = new RandomAccessFile(out, "r");
					// All new bytes are reread each round. A multi-byte character cut off at the
					// end decodes as replacement characters until a later round reads it whole.
					byte[] b = new byte[(int) (f.length() - from)];
					f.seek(from);
					f.readFully(b);
					f.close();
					log = new String(b, StandardCharsets.UTF_8);
				}
			}
		} finally {
			// Killing in finally ends the program even while it waits for its closing message box,
			// and also when polling throws.
			p.destroyForcibly().waitFor();
		}
		return log;
	}

	/** The system's connection settings with the given test query (and password, unless null). */
	static String settings(String testSql, String password) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("config/bca-hibernate.properties");
		p.load(in);
		in.close();
		// Only the test query and the password change; every other connection setting stays as the
		// system's file has it.
		p.setProperty("bca.connection.testSQL", testSql);
		if (password != null) {
			p.setProperty("hibernate.connection.password", password);
		}
		// The copy lives in a temp file deleted when the test JVM exits, so the config folder is
		// never written.
		File f = Files.createTempFile("tdb", ".properties").toFile();
		f.deleteOnExit();
		FileOutputStream o = new FileOutputStream(f);
		p.store(o, null);
		o.close();
		return f.getPath();
	}

	/** Logs in with the file's settings, runs its test query and logs the columns and rows. */
	@Test
	public void testDbConnectionLogsInAndLogsTheQueryRows() throws Exception {
		String file = settings("select alias, txt_name from hib_data_connect where alias in ('bca', 'demo') order by alias",
				null);
		// The wait ends on the second row, or on the failure message, so a failed login stops
		// early instead of waiting 60 s.
		String log = runUntil(Pattern.compile("rec\\[1\\]=.*\n|测试数据连接失败"), TestDbConnection.class.getName(), file);
		assertTrue(log, log.contains("login ok:<org.mariadb.jdbc.Driver>"));
		assertTrue(log, log.contains("colnames=alias,txt_name"));
		assertTrue(log, log.contains("rec[0]=bca,system database"));
		assertTrue(log, log.contains("rec[1]=demo,demo connection to the database bca"));
	}

	/** A refused login is logged as a failed test, with the password masked. */
	@Test
	public void testDbConnectionLogsARefusedLogin() throws Exception {
		String log = runUntil(Pattern.compile("测试数据连接失败.*\n"), TestDbConnection.class.getName(),
				settings("select 1", "wrong-password"));
		assertTrue(log, log.contains("测试数据连接失败:<org.mariadb.jdbc.Driver>"));
		// The password must show only in masked form in angle brackets.
		assertTrue(log, log.contains("<**************>"));
		assertTrue(log, log.contains("Access denied"));
	}

	/** /? logs how to call the program. */
	@Test
	public void testDbConnectionTellsItsUsage() throws Exception {
		// With /? the program prints its usage, and the wait ends on the example line.
		String log = runUntil(Pattern.compile("e\\.g\\. .*\n"), TestDbConnection.class.getName(), "/?");
		assertTrue(log, log.contains("java com.dormelio.testonline.TestDbConnection [hibernate.properties]"));
	}

	/** 20 threads count up to N; the finish is logged with the count reached. */
	@Test
	public void testMemoryLogsItsFinishAfterTheCount() throws Exception {
		String log = runUntil(Pattern.compile("testMemory finished.*\n"), TestMemory.class.getName(), "3000");
		assertTrue(log, log.contains("testMemory start: i=0"));
		// The reached count must read 3000 to 3019, with at most one non-digit after the leading
		// 3, so e.g. 3,005 and 3005 both match.
		assertTrue(log, Pattern.compile("testMemory finished: i=3\\D?0(0[0-9]|1[0-9])\\b").matcher(log).find());
	}
}
