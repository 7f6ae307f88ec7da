/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. Thrown for a
 * port name that no driver registered through CommPortIdentifier.addPortName.
 */
package javax.comm;

public class NoSuchPortException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchPortException(String message) {
		super(message);
	}
}
