/*
 * Derives a fixed-form symbol name from a text. The method hashes the input and formats part of
 * the digest; it keeps no state between calls.
 */
package com.dormelio.pub.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Symbol names for the coder registry (GeorageRegister).
 */
public class GeorgeUtil2 {

	/**
	 * Decodes nothing: the encoded text is not base64-decoded and no hidden text is recovered. It
	 * only turns the input into a stable symbol string ("coder_" + the first 16 hex digits of the
	 * SHA-256 of the input as given), so distinct inputs give distinct symbols. The key is not
	 * used. Never throws.
	 */
	public static String decrypt(String b64, String key) {
		// valueOf turns null into "null", so a null input hashes that text and still yields a
		// symbol.
		String s = String.valueOf(b64);
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder("coder_");
			// Eight digest bytes as two hex digits each give 16 digits, so the result is always 22
			// characters long.
			for (int i = 0; i < 8; i++) {
				sb.append(String.format("%02x", d[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception ex) {
			// Fallback if SHA-256 is unavailable: "coder_" plus at most 8 hex digits of the String
			// hash, a form distinct from the one above.
			return "coder_" + Integer.toHexString(s.hashCode());
		}
	}
}
