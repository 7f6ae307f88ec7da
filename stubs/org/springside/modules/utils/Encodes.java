/*
 * Stand-in for the Encodes class of the SpringSide 4 utility library, which no registry serves
 * under this package name (the published SpringSide 5 jar renamed the classes and changed the hex
 * case). Only the members BcaAuthDao calls; the work is handed to commons-codec Hex (lower-case).
 */
package org.springside.modules.utils;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class Encodes {

	/**
	 * Lower-case hex text of the bytes.
	 */
	public static String encodeHex(byte[] input) {
		return Hex.encodeHexString(input);
	}

	/**
	 * Bytes of hex text; text that is not hex throws IllegalArgumentException.
	 */
	public static byte[] decodeHex(String input) {
		try {
			return Hex.decodeHex(input);
		} catch (DecoderException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
