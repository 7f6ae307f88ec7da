/*
 * Stand-in for the proxy of an SMGP 3.0 gateway client library, which no registry serves, and no
 * gateway can be reached from here. Written from the callers (Sms_Smgp30, SMGPSMProxyDemo): it
 * opens no connection; each submit is logged and kept in a list (getSubmitted) and answered with
 * status 0. After close, send throws IOException.
 */
package com.huawei.smproxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import com.huawei.smproxy.comm.smgp.message.SMGPSubmitMessage;
import com.huawei.smproxy.comm.smgp.message.SMGPSubmitRespMessage;
import com.huawei.smproxy.util.Args;

public class SMGPSMProxy {

	private static final Logger log = Logger.getLogger(SMGPSMProxy.class.getName());

	private final Args args;

	private final List<SMGPSubmitMessage> submitted = new ArrayList<SMGPSubmitMessage>();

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
		submitted.add(msg);
		log.info("submit " + submitted.size() + ": " + msg);
		return new SMGPSubmitRespMessage(0);
	}

	/**
	 * The messages sent so far, oldest first.
	 */
	public synchronized List<SMGPSubmitMessage> getSubmitted() {
		return Collections.unmodifiableList(new ArrayList<SMGPSubmitMessage>(submitted));
	}

	public synchronized void close() {
		closed = true;
	}

	@Override
	public synchronized String toString() {
		return "SMGPSMProxy[no gateway, settings=" + Arrays.toString(args.keys()) + ", submitted="
				+ submitted.size() + (closed ? ", closed" : "") + "]";
	}
}
