/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. As in the API,
 * the ports are those that the driver named by "driver" in the javax.comm.properties file (read
 * from the class path on first use) registers with addPortName; with no such file there is no
 * port, and getPortIdentifier throws NoSuchPortException. This machine has no serial device: the
 * driver shipped is the GSM modem stand-in (GsmModemDriver). Only the members SerialBean,
 * ComBuffer and Toolfunc use, plus addPortName for the driver.
 */
package javax.comm;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	private static final Map<String, CommPortIdentifier> ports = new LinkedHashMap<String, CommPortIdentifier>();

	static {
		loadDriver();
	}

	/**
	 * Loads and initialises the driver named in javax.comm.properties; a missing file or driver
	 * leaves no port, and the reason goes to the error stream.
	 */
	private static void loadDriver() {
		InputStream in = CommPortIdentifier.class.getClassLoader().getResourceAsStream("javax.comm.properties");
		if (in == null) {
			return;
		}
		try {
			Properties p = new Properties();
			try {
				p.load(in);
			} finally {
				in.close();
			}
			String driver = p.getProperty("driver");
			if (driver != null) {
				((CommDriver) Class.forName(driver.trim()).getDeclaredConstructor().newInstance()).initialize();
			}
		} catch (Exception ex) {
			System.err.println("javax.comm: driver not loaded: " + ex);
		}
	}

	private final String name;
	private final int portType;
	private final CommDriver driver;

	private CommPortIdentifier(String name, int portType, CommDriver driver) {
		this.name = name;
		this.portType = portType;
		this.driver = driver;
	}

	/**
	 * Registers a port (called by a driver's initialize); open on it asks the driver for the port
	 * object.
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
