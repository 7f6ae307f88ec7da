/*
 * Stand-in for an SGIP 1.2 (China Unicom SMS gateway protocol) client library, which no registry
 * serves. Written from the caller SmsSession: commands are written to and read from the given
 * streams as SGIP packets, a 20-byte header (message length, command id, three sequence ints:
 * node id, MMddHHmmss, counter) followed by the body.
 * The base of all commands; on its own it is the reader of incoming commands.
 */
package spApi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SGIP_Command {

	static final int ID_BIND = 0x1;
	static final int ID_BIND_RESP = 0x80000001;
	static final int ID_UNBIND = 0x2;
	static final int ID_UNBIND_RESP = 0x80000002;
	static final int ID_SUBMIT = 0x3;
	static final int ID_SUBMIT_RESP = 0x80000003;

	static final int HEADER_LENGTH = 20;

	/** write result: a field does not fit its width in the packet. */
	private static final int ERR_FIELD = 1;
	/** write result: the stream failed. */
	private static final int ERR_IO = 2;

	static final Charset GBK = Charset.forName("GBK");

	private static int lastSeq = 0;

	protected int commandID;
	protected int seqno_1;
	protected int seqno_2;
	protected int seqno_3;
	protected byte[] body = new byte[0];

	public SGIP_Command() {
	}

	SGIP_Command(int commandID, int nodeId) {
		this.commandID = commandID;
		this.seqno_1 = nodeId;
	}

	/**
	 * Writes the command as one packet with a new sequence number (time and counter).
	 *
	 * @return 0 when written; 1 when a field is too long for the packet; 2 when the stream fails
	 */
	public int write(OutputStream out) {
		byte[] b;
		try {
			b = encodeBody();
		} catch (SGIP_Exception e) {
			return ERR_FIELD;
		}
		seqno_2 = Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(new Date()));
		seqno_3 = nextSeq();
		ByteArrayOutputStream p = new ByteArrayOutputStream(HEADER_LENGTH + b.length);
		putInt(p, HEADER_LENGTH + b.length);
		putInt(p, commandID);
		putInt(p, seqno_1);
		putInt(p, seqno_2);
		putInt(p, seqno_3);
		p.write(b, 0, b.length);
		try {
			out.write(p.toByteArray());
			out.flush();
		} catch (IOException e) {
			return ERR_IO;
		}
		return 0;
	}

	/**
	 * Reads one packet. The header is kept on this object too, and the command is returned as
	 * BindResp, SubmitResp or UnbindResp by its id (a plain SGIP_Command otherwise), with the body
	 * unparsed until readbody.
	 */
	public SGIP_Command read(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		int length = din.readInt();
		if (length < HEADER_LENGTH) {
			throw new IOException("bad SGIP message length " + length);
		}
		commandID = din.readInt();
		seqno_1 = din.readInt();
		seqno_2 = din.readInt();
		seqno_3 = din.readInt();
		body = new byte[length - HEADER_LENGTH];
		din.readFully(body);

		SGIP_Command c;
		switch (commandID) {
		case ID_BIND_RESP:
			c = new BindResp();
			break;
		case ID_SUBMIT_RESP:
			c = new SubmitResp();
			break;
		case ID_UNBIND_RESP:
			c = new UnbindResp();
			break;
		default:
			c = new SGIP_Command();
		}
		c.commandID = commandID;
		c.seqno_1 = seqno_1;
		c.seqno_2 = seqno_2;
		c.seqno_3 = seqno_3;
		c.body = body;
		return c;
	}

	public int getCommandID() {
		return commandID;
	}

	public int getSeqno_2() {
		return seqno_2;
	}

	public int getSeqno_3() {
		return seqno_3;
	}

	/**
	 * The body bytes of the command; none for the base.
	 */
	byte[] encodeBody() throws SGIP_Exception {
		return new byte[0];
	}

	private static synchronized int nextSeq() {
		return ++lastSeq;
	}

	static void putInt(ByteArrayOutputStream p, int v) {
		p.write(v >>> 24);
		p.write(v >>> 16);
		p.write(v >>> 8);
		p.write(v);
	}

	/**
	 * The text in GBK, padded with zero bytes to width; null counts as empty.
	 */
	static void putString(ByteArrayOutputStream p, String v, int width, String field) throws SGIP_Exception {
		byte[] b = v == null ? new byte[0] : v.getBytes(GBK);
		if (b.length > width) {
			throw new SGIP_Exception(field + " is longer than " + width + " bytes: " + v);
		}
		p.write(b, 0, b.length);
		for (int i = b.length; i < width; i++) {
			p.write(0);
		}
	}
}
