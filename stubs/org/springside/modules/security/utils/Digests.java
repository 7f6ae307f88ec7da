/*
 * Stand-in for the Digests class of the SpringSide 4 utility library, which no registry serves
 * under this package name (the published SpringSide 5 jar renamed the classes). Only the members
 * BcaAuthDao calls; the work is handed to java.security.
 */
package org.springside.modules.security.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class Digests {

	private static final String SHA1 = "SHA-1";

	private static SecureRandom random = new SecureRandom();

	/**
	 * Random bytes from SecureRandom, numBytes long, for use as a salt.
	 */
	public static byte[] generateSalt(int numBytes) {
		// A numBytes of zero gives an empty salt here, unlike SpringSide, which rejects numBytes
		// below 1 with IllegalArgumentException.
		byte[] bytes = new byte[numBytes];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * SHA-1 of salt followed by input, then digested again iterations-1 more times.
	 */
	public static byte[] sha1(byte[] input, byte[] salt, int iterations) {
		try {
			MessageDigest digest = MessageDigest.getInstance(SHA1);
			if (salt != null) {
				digest.update(salt);
			}
			byte[] result = digest.digest(input);
			for (int i = 1; i < iterations; i++) {
				digest.reset();
				result = digest.digest(result);
			}
			return result;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
