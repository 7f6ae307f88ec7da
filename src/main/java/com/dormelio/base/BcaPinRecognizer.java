/*
 * Pass-through password coder: the stored form is the given text itself, so a match is plain
 * string equality.
 */
package com.dormelio.base;

import com.dormelio.pub.pif.I_BcaPassCoder;

/** Identity coder: it decodes nothing and holds no plain text; getPinCrypt and getOrigText return their input unchanged. */
public class BcaPinRecognizer implements I_BcaPassCoder {

	public BcaPinRecognizer() {
	}

	@Override
	public String getPinCrypt(String sourcePasswd) throws Exception {
		return sourcePasswd;
	}

	@Override
	public boolean isPasswordEmpty(String cryptPasswd) throws Exception {
		// Both null and a zero-length string count as empty.
		return cryptPasswd == null || cryptPasswd.isEmpty();
	}

	@Override
	public boolean isPasswordMatch(String sourcePasswd, String cryptPasswd) throws Exception {
		// Null matches only null; otherwise the comparison is case-sensitive, so "abc" does not
		// match "ABC".
		return sourcePasswd == null ? cryptPasswd == null : sourcePasswd.equals(cryptPasswd);
	}

	@Override
	public String getOrigText(String cryptPasswd) throws Exception {
		return cryptPasswd;
	}
}
