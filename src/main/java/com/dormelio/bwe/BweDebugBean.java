/*
 * Holds one static WfRuntimePath, null until set, that any caller can set and read.
 */
package com.dormelio.bwe;

public class BweDebugBean {
	private static WfRuntimePath offhookPath = null;

	public static WfRuntimePath getOffhookPath() {
		return offhookPath;
	}

	public static void setOffhookPath(WfRuntimePath aOffhookPath) {
		offhookPath = aOffhookPath;
	}
	
}
