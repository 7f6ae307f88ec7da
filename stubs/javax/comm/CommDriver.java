/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. This machine
 * has no serial modem, so ports come only from a driver that a test registers through
 * CommPortIdentifier.addPortName; the driver hands out the port object on open.
 */
package javax.comm;

public interface CommDriver {

	/**
	 * The port with the given name and type, opened.
	 */
	CommPort getCommPort(String portName, int portType);
}
