/*
 * Holds the fixed password string that Uread passes on each lock read.
 */
package com.dormelio.base.uk;

public class Key {
	public static final String pszPsd = "abcdefgh";
}
