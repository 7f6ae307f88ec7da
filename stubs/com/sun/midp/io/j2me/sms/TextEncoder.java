/*
 * Stand-in for the TextEncoder class of the Java ME wireless messaging implementation, which no
 * registry serves. Only the member PduUtil calls: a string as UCS-2 big-endian bytes, the form an
 * SMS PDU carries wide text in.
 */
package com.sun.midp.io.j2me.sms;

import java.nio.charset.StandardCharsets;

public class TextEncoder {

	/**
	 * The text as UCS-2 big-endian bytes, two per character, no byte order mark.
	 */
	public static byte[] toByteArray(String text) {
		return text.getBytes(StandardCharsets.UTF_16BE);
	}
}
