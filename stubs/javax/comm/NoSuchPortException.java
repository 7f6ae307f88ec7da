/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. This machine
 * has no serial modem, so no port exists unless a test registers one through
 * CommPortIdentifier.addPortName. Thrown for a port name that is not registered.
 */
package javax.comm;

public class NoSuchPortException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchPortException(String message) {
		super(message);
	}
}
