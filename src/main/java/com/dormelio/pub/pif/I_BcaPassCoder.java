package com.dormelio.pub.pif;

public interface I_BcaPassCoder {

	/**
	 * Turns a plain password into its stored, encoded form.
	 */
	public String getPinCrypt(String sourcePasswd) throws Exception;
	
	/**
	 *  retrun true if original password is empty or NULL
	 */
	public boolean isPasswordEmpty(String cryptPasswd) throws Exception;
	
	/**
	 * Checks plain text against a value produced by getPinCrypt, so both methods must use the same
	 * encoding.
	 */
	public boolean isPasswordMatch(String sourcePasswd, String cryptPasswd) throws Exception;
	
	/**
	 * Gives back the plain text from the encoded form, so any implementation must use a reversible
	 * encoding.
	 */
	public String getOrigText(String cryptPasswd) throws Exception;

}
