/*
 * Answers the remote notify interface with fixed values: version 1, and an empty test string for
 * any argument.
 */
package com.dormelio.service.notify;

import com.dormelio.api.remote.I_BoncNotify;

public class I_BoncNotify_Impl implements I_BoncNotify {

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getTestString(int arg) {
		return "";
	}

}
