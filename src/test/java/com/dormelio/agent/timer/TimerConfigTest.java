/*
 * Writes a minimal timer-config.xml into a temporary directory and checks that
 * TimerConfig.getConfig reads its flag from there.
 */
package com.dormelio.agent.timer;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.dormelio.pub.cfg.SGlobal;

/** The timer agent's settings are read from timer-config.xml. */
public class TimerConfigTest {

	@Test
	public void readsItsSettings() throws Exception {
		File dir = Files.createTempDirectory("timer-config").toFile();
		Files.write(new File(dir, "timer-config.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration>\n"
				+ "  <BasicSettings><isHibernateSqlLogEnabled>true</isHibernateSqlLogEnabled></BasicSettings>\n</configuration>\n")
				.getBytes("UTF-8"));
		// configDir is a static field, so it stays pointed at this directory for any later test in
		// the same JVM.
		SGlobal.configDir = dir.getPath();
		assertTrue(TimerConfig.getConfig().isHibernateSqlLogEnabled);
	}
}
