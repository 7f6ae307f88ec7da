/*
 * Stand-in for the argument holder of an SMGP 3.0 gateway client library, which no registry
 * serves. Written from the callers (Sms_Smgp30, SMGPSMProxyDemo): it holds the connection
 * settings as key/value text for SMGPSMProxy.
 */
package com.huawei.smproxy.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class Args {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Copies every entry of the map (a Properties works too) as text.
	 */
	public Args(Map<?, ?> map) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			values.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
	}

	/**
	 * The keys, in the order they were given.
	 */
	public String[] keys() {
		return values.keySet().toArray(new String[0]);
	}
}
