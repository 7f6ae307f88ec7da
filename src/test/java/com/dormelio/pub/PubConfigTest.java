/*
 * Checks PubConfig in two ways. The shared instance is loaded from an empty temporary folder, so
 * its defaults are written out and then queried for server hosts. A private new instance is fed
 * one BasicSettings element built in memory.
 */
package com.dormelio.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import com.dormelio.pub.cfg.SGlobal;

/** The shared configuration: written with its defaults when absent, and read back for the RMI URLs. */
public class PubConfigTest {

	@Test
	public void writesDefaultsAndResolvesServerUrls() throws Exception {
		File dir = Files.createTempDirectory("bca-config").toFile();
		// The empty folder has no bca-config.xml, so getConfig must write one from its defaults.
		SGlobal.configDir = dir.getPath();
		PubConfig cfg = PubConfig.getConfig();

		File xml = new File(dir, "bca-config.xml");
		assertTrue(xml.isFile());
		String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		assertTrue(text.contains("server-groups"));
		assertTrue(text.contains("bca-base"));

		// every seeded server points at this host's registry (127.0.0.1 is rewritten to the host's address)
		String host = cfg.getActiveServerHost("bca-base");
		// The host has the form "//" plus a numeric address plus ":1099", the default registry
		// port, and bca-bwe resolves to the same host.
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
		// The map is built from the prop children's key and val attributes, so loadBasicSettings
		// sees logActSeizeCommit set to yes, which must read as true.
		cfg.loadBasicSettings(basic, cfg.dom.getMapFromElements(basic, "prop", "key", "val"));
		assertTrue(cfg.isLogActSeizeCommit());
	}
}
