/*
 * A mutable, serializable pair of strings. Either part can be changed after construction, and
 * either may be null, since nothing checks them.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

/**
 * 字符串键值对 key=val。
 */
public class StringEntry implements Serializable {
	private static final long serialVersionUID = 20090527L;

	private String key;
	private String val;

	public StringEntry(String key, String val) {
		this.key = key;
		this.val = val;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
