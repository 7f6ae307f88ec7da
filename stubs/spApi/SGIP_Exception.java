/*
 * Stand-in for an SGIP 1.2 (China Unicom SMS gateway protocol) client library, which no registry
 * serves. Written from the caller SmsSession: commands are written to and read from the given
 * streams as SGIP packets, a 20-byte header (message length, command id, three sequence ints:
 * node id, MMddHHmmss, counter) followed by the body.
 * Thrown when a command cannot be built, e.g. for a message coding it cannot encode.
 */
package spApi;

public class SGIP_Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public SGIP_Exception(String message) {
		super(message);
	}
}
