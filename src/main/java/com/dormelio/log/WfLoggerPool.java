/*
 * Keeps one initialised logger per logger class that the config maps a flow name to, so flows
 * resolving to the same class share a single instance. Both the lookup and the creation happen
 * under the class lock, and a flow with no class or no instance yields null and caches nothing.
 */
package com.dormelio.log;

import com.dormelio.pub.PubConfig;

import java.util.HashMap;
import java.util.Map;

public class WfLoggerPool {

	final static Map<Class, I_WfLog> pool = new HashMap<Class, I_WfLog>();
	static PubConfig pubcfg = PubConfig.getConfig();

	public static synchronized I_WfLog getLogger(String flowName) {
		pubcfg.checkBusinessLoggersLoading();
		Class c = pubcfg.getLoggerClass(flowName);
		if (c == null) {
			return null;
		}
		I_WfLog businessLogger = pool.get(c);
		if (businessLogger != null) {
			return businessLogger;
		}
		businessLogger = PubConfig.getConfig().getLoggerInst(flowName);
		if (businessLogger != null) {
			StringBuffer errInfo = new StringBuffer();
			// The logger is pooled even if init returns false, because its result and errInfo are
			// discarded.
			businessLogger.init(errInfo);
			pool.put(c, businessLogger);
		}
		return businessLogger;
	}
}
