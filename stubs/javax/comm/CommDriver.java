/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. As in the API,
 * the driver named by "driver" in the javax.comm.properties file is loaded on first use: its
 * initialize registers its ports with CommPortIdentifier.addPortName, and it hands out the port
 * object on open. This machine has no serial device; the driver shipped is the GSM modem
 * stand-in (GsmModemDriver).
 */
package javax.comm;

public interface CommDriver {

	/**
	 * Registers the driver's ports.
	 */
	void initialize();

	/**
	 * The port with the given name and type, opened.
	 */
	CommPort getCommPort(String portName, int portType);
}
