/*
 * Stand-in for an SGIP 1.2 (China Unicom SMS gateway protocol) client library, which no registry
 * serves. Written from the caller SmsSession: commands are written to and read from the given
 * streams as SGIP packets, a 20-byte header (message length, command id, three sequence ints:
 * node id, MMddHHmmss, counter) followed by the body.
 * Bind_Resp: result (1 byte, 0 = accepted), reserve (8).
 */
package spApi;

public class BindResp extends SGIP_Command {

	private int result;

	BindResp() {
	}

	/**
	 * Parses the body read by SGIP_Command.read.
	 */
	public void readbody() {
		result = body[0] & 0xff;
	}

	public int GetResult() {
		return result;
	}
}
