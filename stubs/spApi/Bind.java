/*
 * Stand-in for an SGIP 1.2 (China Unicom SMS gateway protocol) client library, which no registry
 * serves. Written from the caller SmsSession: commands are written to and read from the given
 * streams as SGIP packets, a 20-byte header (message length, command id, three sequence ints:
 * node id, MMddHHmmss, counter) followed by the body.
 * Bind: login type (1 byte), login name (16), password (16), reserve (8).
 */
package spApi;

import java.io.ByteArrayOutputStream;

public class Bind extends SGIP_Command {

	private final int loginType;
	private final String loginName;
	private final String loginPassword;

	public Bind(int nodeId, int loginType, String loginName, String loginPassword) {
		super(ID_BIND, nodeId);
		this.loginType = loginType;
		this.loginName = loginName;
		this.loginPassword = loginPassword;
	}

	@Override
	byte[] encodeBody() throws SGIP_Exception {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(loginType);
		putString(p, loginName, 16, "LoginName");
		putString(p, loginPassword, 16, "LoginPassword");
		putString(p, null, 8, "Reserve");
		return p.toByteArray();
	}
}
