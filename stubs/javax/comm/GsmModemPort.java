/*
 * Stand-in for a GSM modem on a serial port (see GsmModemDriver): no modem can be had here. It
 * answers, in PDU mode, the AT commands the PDU SMS channel sends: AT, ATE0/ATE1, AT+CGSN,
 * AT+CMGF, AT+CMEE, AT+CSCA? and AT+CSCA=, AT+CMGS (it decodes the SMS-SUBMIT PDU, checks its
 * length, and records the message sent: one line "<number><TAB><text>" appended to
 * <dir>/<port>-sent.txt, in UTF-8, with \, newline and carriage return written as \\, \n, \r),
 * AT+CMGL (its stored messages as SMS-DELIVER PDUs; listed unread messages become read) and
 * AT+CMGD. Other commands get ERROR. The network side: each file <dir>/<port>-inbox/*.txt (UTF-8;
 * first line the sender, "+" for an international number; the rest the text) is a message that
 * arrives in the modem's storage, as unread, when the modem next looks at its storage; the file
 * is then removed.
 */
package javax.comm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GsmModemPort extends SerialPort {

	/** GSM 03.38 default alphabet, by septet value. */
	private static final String GSM7 = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
			+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
			+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
			+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
			+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

	/** The extension table: septet after the escape 0x1B, and its character. */
	private static final String GSM7_EXT_SEPTETS = "\n\u0014()/<=>@e";
	private static final String GSM7_EXT_CHARS = "\f^{}\\[~]|\u20ac";

	/** A message in the modem's storage. */
	private static final class Stored {
		final String from;
		final String text;
		final ZonedDateTime time;
		boolean read;

		Stored(String from, String text, ZonedDateTime time) {
			this.from = from;
			this.text = text;
			this.time = time;
		}
	}

	private final File inboxDir;
	private final File sentFile;
	private final String networkSmsc;
	private final String serialNumber;

	private String smsc;
	private boolean echo = true;
	private int cmee = 0;
	private int messageRef = 0;
	private boolean closed = true;
	private int baudRate = 9600;
	private int dataBits = DATABITS_8;
	private int stopBits = STOPBITS_1;
	private int parity = PARITY_NONE;

	private final TreeMap<Integer, Stored> storage = new TreeMap<Integer, Stored>();
	private final StringBuilder line = new StringBuilder();
	/** The TPDU length announced by AT+CMGS while its PDU is being typed, else -1. */
	private int pduLength = -1;

	/** What the modem has answered and the reader has not taken yet. */
	private final ByteArrayOutputStream answer = new ByteArrayOutputStream();

	GsmModemPort(String name, File dir, String smsc) {
		this.name = name;
		this.inboxDir = new File(dir, name + "-inbox");
		this.sentFile = new File(dir, name + "-sent.txt");
		this.networkSmsc = smsc;
		this.smsc = smsc;
		// AT+CGSN answers with this 15-digit number, zero-padded and built from the port name's
		// hash, so a given name always gets the same one; a real modem reports its own IMEI
		// instead.
		this.serialNumber = String.format("%015d", (name.hashCode() & 0x7fffffffL) * 1000003L % 1000000000000000L);
	}

	synchronized void open() {
		closed = false;
	}

	@Override
	public synchronized void close() {
		closed = true;
	}

	@Override
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) {
		this.baudRate = baudrate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	@Override
	public int getBaudRate() {
		return baudRate;
	}

	@Override
	public int getDataBits() {
		return dataBits;
	}

	@Override
	public int getStopBits() {
		return stopBits;
	}

	@Override
	public int getParity() {
		return parity;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new InputStream() {
			@Override
			public int available() {
				synchronized (answer) {
					return answer.size();
				}
			}

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				while (read(one, 0, 1) == 0) {
					synchronized (answer) {
						try {
							answer.wait(100);
						} catch (InterruptedException ex) {
							throw new IOException(ex);
						}
					}
				}
				return one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				synchronized (answer) {
					byte[] all = answer.toByteArray();
					int n = Math.min(len, all.length);
					System.arraycopy(all, 0, b, off, n);
					answer.reset();
					answer.write(all, n, all.length - n);
					return n;
				}
			}
		};
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				input(b & 0xff);
			}
		};
	}

	private void reply(String s) {
		synchronized (answer) {
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			answer.write(b, 0, b.length);
			answer.notifyAll();
		}
	}

	private void ok() {
		reply("\r\nOK\r\n");
	}

	private void error() {
		reply("\r\nERROR\r\n");
	}

	private void cmsError(int code) {
		reply(cmee == 0 ? "\r\nERROR\r\n" : "\r\n+CMS ERROR: " + code + "\r\n");
	}

	/** One character from the computer. */
	private synchronized void input(int b) throws IOException {
		if (closed) {
			throw new IOException(name + " is closed");
		}
		if (echo) {
			reply(String.valueOf((char) b));
		}
		if (pduLength >= 0) {
			if (b == 0x1A) {
				String pdu = line.toString();
				int len = pduLength;
				line.setLength(0);
				pduLength = -1;
				submit(pdu, len);
			} else if (b == 0x1B) {
				line.setLength(0);
				pduLength = -1;
				ok();
			} else if (b != '\r' && b != '\n') {
				line.append((char) b);
			}
			return;
		}
		if (b == '\r') {
			String cmd = line.toString().trim();
			line.setLength(0);
			if (!cmd.isEmpty()) {
				command(cmd);
			}
		} else if (b != '\n') {
			line.append((char) b);
		}
	}

	private void command(String cmd) {
		if (!cmd.toUpperCase().startsWith("AT")) {
			error();
			return;
		}
		String body = cmd.substring(2);
		String u = body.toUpperCase();
		try {
			if (u.isEmpty()) {
				ok();
			} else if (u.equals("E") || u.equals("E0") || u.equals("E1")) {
				echo = !u.equals("E0");
				ok();
			} else if (u.equals("+CGSN")) {
				reply("\r\n" + serialNumber + "\r\n\r\nOK\r\n");
			} else if (u.startsWith("+CMGF=")) {
				// PDU mode only: the channel never asks for text mode
				if (Integer.parseInt(u.substring(6).trim()) == 0) {
					ok();
				} else {
					cmsError(303);
				}
			} else if (u.startsWith("+CMEE=")) {
				int n = Integer.parseInt(u.substring(6).trim());
				if (n < 0 || n > 2) {
					error();
				} else {
					cmee = n;
					ok();
				}
			} else if (u.equals("+CSCA?")) {
				reply("\r\n+CSCA: \"" + smsc + "\"," + (smsc.startsWith("+") ? 145 : 129) + "\r\n\r\nOK\r\n");
			} else if (u.startsWith("+CSCA=")) {
				smsc = body.substring(6).split(",")[0].replace("\"", "").trim();
				ok();
			} else if (u.startsWith("+CMGS=")) {
				int len = Integer.parseInt(u.substring(6).trim());
				if (len < 1 || len > 164) {
					cmsError(304);
				} else {
					pduLength = len;
					reply("\r\n> ");
				}
			} else if (u.startsWith("+CMGL=")) {
				list(Integer.parseInt(u.substring(6).trim()));
			} else if (u.startsWith("+CMGD=")) {
				String[] a = u.substring(6).split(",");
				delete(Integer.parseInt(a[0].trim()), a.length > 1 ? Integer.parseInt(a[1].trim()) : 0);
			} else {
				error();
			}
		} catch (NumberFormatException ex) {
			error();
		}
	}

	// ---------------------------------------------------------------- sending

	/** AT+CMGS: the PDU typed after the prompt, with the TPDU length announced. */
	private void submit(String hex, int announced) {
		String to;
		String text;
		try {
			byte[] o = fromHex(hex.trim());
			int i = 1 + (o[0] & 0xff); // past the service centre address
			if (o.length - i != announced) {
				cmsError(304);
				return;
			}
			int first = o[i++] & 0xff;
			if ((first & 0x03) != 0x01 || (first & 0x40) != 0) {
				// not an SMS-SUBMIT, or with a user data header: the channel sends neither
				cmsError(304);
				return;
			}
			int vpf = (first >> 3) & 0x03;
			i++; // TP-MR: the modem numbers its messages itself
			int digits = o[i++] & 0xff;
			int type = o[i++] & 0xff;
			to = semiOctets(o, i, digits);
			if ((type & 0x70) == 0x10) {
				to = "+" + to;
			}
			i += (digits + 1) / 2;
			i++; // TP-PID
			int dcs = o[i++] & 0xff;
			i += vpf == 2 ? 1 : vpf == 0 ? 0 : 7;
			int udl = o[i++] & 0xff;
			byte[] ud = Arrays.copyOfRange(o, i, o.length);
			text = userData(dcs, udl, ud);
		} catch (RuntimeException ex) {
			cmsError(304);
			return;
		}
		try {
			sentFile.getParentFile().mkdirs();
			String rec = to + "\t" + text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "\n";
			Files.write(sentFile.toPath(), rec.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException ex) {
			// the network did not take it
			cmsError(500);
			return;
		}
		messageRef = (messageRef + 1) % 256;
		reply("\r\n+CMGS: " + messageRef + "\r\n\r\nOK\r\n");
	}

	/** The text of the user data, by the coding scheme's alphabet (general data coding only). */
	private static String userData(int dcs, int udl, byte[] ud) {
		if ((dcs & 0xC0) != 0) {
			throw new IllegalArgumentException("coding group " + dcs);
		}
		switch ((dcs >> 2) & 0x03) {
		case 0:
			if ((udl * 7 + 7) / 8 > ud.length) {
				throw new IllegalArgumentException("user data shorter than " + udl + " septets");
			}
			return fromSeptets(unpack(ud, udl));
		case 2:
			if (udl > ud.length || udl % 2 != 0) {
				throw new IllegalArgumentException("user data not " + udl + " octets of UCS2");
			}
			return new String(ud, 0, udl, StandardCharsets.UTF_16BE);
		default:
			throw new IllegalArgumentException("alphabet of " + dcs);
		}
	}

	// ---------------------------------------------------------------- receiving

	/** Messages that arrived for this modem go into its storage. */
	private void takeArrivals() {
		File[] files = inboxDir.listFiles((d, n) -> n.endsWith(".txt"));
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			try {
				String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
				int nl = s.indexOf('\n');
				String from = (nl < 0 ? s : s.substring(0, nl)).trim();
				String text = nl < 0 ? "" : s.substring(nl + 1);
				if (text.endsWith("\n")) {
					text = text.substring(0, text.length() - 1);
				}
				int index = storage.isEmpty() ? 1 : storage.lastKey() + 1;
				storage.put(index, new Stored(from, text, ZonedDateTime.now()));
				Files.delete(f.toPath());
			} catch (IOException ex) {
				// left for the next look
			}
		}
	}

	/** AT+CMGL: 0 unread, 1 read, 4 all (2 and 3, stored outgoing messages, are never kept). */
	private void list(int stat) {
		if (stat < 0 || stat > 4) {
			cmsError(302);
			return;
		}
		takeArrivals();
		StringBuilder sb = new StringBuilder();
		List<Stored> listed = new ArrayList<Stored>();
		for (Map.Entry<Integer, Stored> e : storage.entrySet()) {
			Stored m = e.getValue();
			int st = m.read ? 1 : 0;
			if (stat == 4 || stat == st) {
				byte[] sca = address(networkSmsc, true);
				byte[] tpdu = deliver(m);
				sb.append("\r\n+CMGL: ").append(e.getKey()).append(',').append(st).append(",,").append(tpdu.length)
						.append("\r\n").append(toHex(sca)).append(toHex(tpdu));
				listed.add(m);
			}
		}
		for (Stored m : listed) {
			m.read = true;
		}
		reply(sb + "\r\n\r\nOK\r\n");
	}

	/** AT+CMGD: flag 0 the one message, 1 all read (2 and 3 as 1: no outgoing ones), 4 all. */
	private void delete(int index, int flag) {
		takeArrivals();
		if (flag == 0) {
			if (storage.remove(index) == null) {
				cmsError(321);
				return;
			}
		} else if (flag >= 1 && flag <= 3) {
			for (Iterator<Stored> it = storage.values().iterator(); it.hasNext();) {
				if (it.next().read) {
					it.remove();
				}
			}
		} else if (flag == 4) {
			storage.clear();
		} else {
			cmsError(302);
			return;
		}
		ok();
	}

	/** The SMS-DELIVER TPDU of a stored message. */
	private static byte[] deliver(Stored m) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x04); // SMS-DELIVER, no more messages to send
		byte[] oa = address(m.from, false);
		b.write(oa, 0, oa.length);
		b.write(0x00); // TP-PID
		int[] septets = toSeptets(m.text);
		byte[] ud;
		int udl;
		if (septets != null) {
			septets = Arrays.copyOf(septets, Math.min(160, septets.length));
			b.write(0x00);
			ud = pack(septets);
			udl = septets.length;
		} else {
			ud = m.text.getBytes(StandardCharsets.UTF_16BE);
			ud = Arrays.copyOf(ud, Math.min(140, ud.length));
			b.write(0x08);
			udl = ud.length;
		}
		byte[] scts = timestamp(m.time);
		b.write(scts, 0, scts.length);
		b.write(udl);
		b.write(ud, 0, ud.length);
		return b.toByteArray();
	}

	/**
	 * An address field: "+" numbers are international (type 91), others national (A1). The service
	 * centre's length counts octets (type included), a sender's counts digits.
	 */
	private static byte[] address(String number, boolean serviceCentre) {
		boolean intl = number.startsWith("+");
		String digits = intl ? number.substring(1) : number;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (digits.isEmpty()) {
			b.write(0);
			return b.toByteArray();
		}
		b.write(serviceCentre ? 1 + (digits.length() + 1) / 2 : digits.length());
		b.write(intl ? 0x91 : 0xA1);
		for (int i = 0; i < digits.length(); i += 2) {
			int lo = digits.charAt(i) - '0';
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
			b.write((hi << 4) | lo);
		}
		return b.toByteArray();
	}

	/** TP-SCTS: year to second and the zone in quarter hours, each as swapped BCD. */
	private static byte[] timestamp(ZonedDateTime t) {
		int quarters = t.getOffset().getTotalSeconds() / 900;
		int[] v = { t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(),
				t.getSecond(), Math.abs(quarters) };
		byte[] b = new byte[7];
		for (int i = 0; i < 7; i++) {
			b[i] = (byte) (((v[i] % 10) << 4) | (v[i] / 10));
		}
		if (quarters < 0) {
			b[6] |= 0x08;
		}
		return b;
	}

	// ---------------------------------------------------------------- coding

	private static String semiOctets(byte[] o, int from, int digits) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < digits; k++) {
			int v = o[from + k / 2] & 0xff;
			int d = k % 2 == 0 ? v & 0x0F : v >> 4;
			sb.append(d < 10 ? (char) ('0' + d) : "*#abc".charAt(d - 10));
		}
		return sb.toString();
	}

	/** The septets of a text in the default alphabet, or null when it has other characters. */
	private static int[] toSeptets(String s) {
		int[] out = new int[s.length() * 2];
		int n = 0;
		for (char c : s.toCharArray()) {
			int i = c == '\u001b' ? -1 : GSM7.indexOf(c);
			if (i >= 0) {
				out[n++] = i;
			} else if ((i = GSM7_EXT_CHARS.indexOf(c)) >= 0) {
				out[n++] = 0x1B;
				out[n++] = GSM7_EXT_SEPTETS.charAt(i);
			} else {
				return null;
			}
		}
		return Arrays.copyOf(out, n);
	}

	private static String fromSeptets(int[] septets) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < septets.length; i++) {
			if (septets[i] == 0x1B && i + 1 < septets.length) {
				int k = GSM7_EXT_SEPTETS.indexOf(septets[++i]);
				sb.append(k >= 0 ? GSM7_EXT_CHARS.charAt(k) : ' ');
			} else {
				sb.append(GSM7.charAt(septets[i]));
			}
		}
		return sb.toString();
	}

	/** 7-bit packing: septet k starts at bit 7k, least significant bits first. */
	private static byte[] pack(int[] septets) {
		byte[] out = new byte[(septets.length * 7 + 7) / 8];
		for (int k = 0; k < septets.length; k++) {
			int bit = k * 7;
			out[bit / 8] |= (byte) (septets[k] << (bit % 8));
			if (bit % 8 > 1) {
				out[bit / 8 + 1] |= (byte) (septets[k] >> (8 - bit % 8));
			}
		}
		return out;
	}

	private static int[] unpack(byte[] o, int count) {
		int[] out = new int[count];
		for (int k = 0; k < count; k++) {
			int bit = k * 7;
			int v = (o[bit / 8] & 0xff) >> (bit % 8);
			if (bit % 8 > 1) {
				v |= (o[bit / 8 + 1] & 0xff) << (8 - bit % 8);
			}
			out[k] = v & 0x7F;
		}
		return out;
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd PDU length");
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}
}
