/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. This machine
 * has no serial modem, so getPortIdentifiers lists no port and getPortIdentifier throws
 * NoSuchPortException, unless a test first registers a port with addPortName. Only the members
 * SerialBean, ComBuffer and Toolfunc use, plus addPortName for registering.
 */
package javax.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	private static final Map<String, CommPortIdentifier> ports = new LinkedHashMap<String, CommPortIdentifier>();

	private final String name;
	private final int portType;
	private final CommDriver driver;

	private CommPortIdentifier(String name, int portType, CommDriver driver) {
		this.name = name;
		this.portType = portType;
		this.driver = driver;
	}

	/**
	 * Registers a port; open on it asks the driver for the port object.
	 */
	public static void addPortName(String portName, int portType, CommDriver driver) {
		synchronized (ports) {
			ports.put(portName, new CommPortIdentifier(portName, portType, driver));
		}
	}

	/**
	 * The registered ports, in the order they were added.
	 */
	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		synchronized (ports) {
			return Collections.enumeration(new ArrayList<CommPortIdentifier>(ports.values()));
		}
	}

	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		synchronized (ports) {
			CommPortIdentifier id = ports.get(portName);
			if (id == null) {
				throw new NoSuchPortException("no such port: " + portName);
			}
			return id;
		}
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return portType;
	}

	/**
	 * Opens the port through its driver. appName and timeout are not used: the stand-in keeps no
	 * owner, so there is nothing to wait for.
	 */
	public CommPort open(String appName, int timeout) {
		return driver.getCommPort(name, portType);
	}
}
