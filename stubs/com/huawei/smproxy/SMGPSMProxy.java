/*
 * Stand-in for the proxy of an SMGP 3.0 gateway client library, which no registry serves, and no
 * gateway can be reached from here. Written from the callers (Sms_Smgp30, SMGPSMProxyDemo): it
 * opens no connection; each submit is logged and recorded, as one line of the message's fields
 * (SMGPSubmitMessage.toString, with \, newline and carriage return written as \\, \n, \r), appended
 * in UTF-8 to smgp/sent.txt under the working directory, and answered with status 0. After close,
 * send throws IOException.
 */
package com.huawei.smproxy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.logging.Logger;

import com.huawei.smproxy.comm.smgp.message.SMGPSubmitMessage;
import com.huawei.smproxy.comm.smgp.message.SMGPSubmitRespMessage;
import com.huawei.smproxy.util.Args;

public class SMGPSMProxy {

	private static final Logger log = Logger.getLogger(SMGPSMProxy.class.getName());

	/** Where the submits are recorded. */
	private static final File RECORD = new File("smgp", "sent.txt");

	private final Args args;

	private int submitted = 0;

	private boolean closed = false;

	public SMGPSMProxy(Args args) {
		this.args = args;
	}

	/**
	 * Records the message and answers status 0.
	 */
	public synchronized SMGPSubmitRespMessage send(SMGPSubmitMessage msg) throws IOException {
		if (closed) {
			throw new IOException("SMGPSMProxy is closed");
		}
		String line = msg.toString().replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "\n";
		RECORD.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(RECORD.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		submitted++;
		log.info("submit " + submitted + ": " + msg);
		return new SMGPSubmitRespMessage(0);
	}

	public synchronized void close() {
		closed = true;
	}

	@Override
	public synchronized String toString() {
		return "SMGPSMProxy[no gateway, settings=" + Arrays.toString(args.keys()) + ", submitted="
				+ submitted + (closed ? ", closed" : "") + "]";
	}
}
