/*
 * Stand-in for a GSM modem on a serial port, the device the PDU SMS channel drives: no modem can
 * be had here. This driver of the javax.comm stand-in reads javax.comm.properties from the class
 * path and registers one modem stand-in (GsmModemPort) for each name in "ports" (comma
 * separated). "dir" is the folder, relative to the working directory, where each modem keeps its
 * incoming messages and its record of what it sent; "smsc" is the service centre number the
 * network puts on the messages it delivers.
 */
package javax.comm;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GsmModemDriver implements CommDriver {

	private final Map<String, GsmModemPort> modems = new HashMap<String, GsmModemPort>();

	@Override
	public void initialize() {
		Properties p = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("javax.comm.properties")) {
			if (in != null) {
				p.load(in);
			}
		} catch (Exception ex) {
			System.err.println("GsmModemDriver: javax.comm.properties not read: " + ex);
			return;
		}
		File dir = new File(p.getProperty("dir", "modem"));
		String smsc = p.getProperty("smsc", "").trim();
		for (String name : p.getProperty("ports", "").split(",")) {
			name = name.trim();
			if (name.isEmpty()) {
				continue;
			}
			modems.put(name, new GsmModemPort(name, dir, smsc));
			CommPortIdentifier.addPortName(name, CommPortIdentifier.PORT_SERIAL, this);
		}
	}

	/**
	 * The modem behind the port; it keeps its stored messages across opens.
	 */
	@Override
	public CommPort getCommPort(String portName, int portType) {
		GsmModemPort m = modems.get(portName);
		m.open();
		return m;
	}
}
