/*
 * Pairs a flow-id pattern with the name of a logger class and resolves that class through the
 * application's class pool. The pattern is turned into a regex once, at construction, and later
 * flow ids are tested against it whole. The class pool is held in a static field; checkClassPool
 * fetches it again from AbstractApp while it is still null.
 */
package com.dormelio.log;

import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.regex.Pattern;

public class WfLoggerReg {

	public static Log log = LogFactory.getLog();
	final String flowPattern, className;
	final Pattern compiledPattern;
	static ClassPool cp = AbstractApp.getClassPool_s();

	public WfLoggerReg(final String flowPattern, final String className) {
		this.flowPattern = flowPattern;
		this.className = className;
		// Pattern.compile throws PatternSyntaxException here if the generated expression is
		// invalid, so a bad pattern fails when the record is built.
		this.compiledPattern = Pattern.compile(Regxtool.getRegularX(flowPattern, true));
	}

	/**
	 * @param targetFlowID	流程id
	 * @return	是否匹配本记录的流程模式
	 */
	public boolean isTargetFlowMatches(String targetFlowID) {
		// matches() needs the entire flow id to fit the pattern; a match on part of the id is not
		// enough.
		return compiledPattern.matcher(targetFlowID).matches();
	}

	public I_WfLog getLoggerInst() {
		StringBuffer errInfo = new StringBuffer();
		Object inst = cp.getNewInstance(className, errInfo, log);
		// A null instance also fails instanceof, so a class that could not be instantiated takes
		// the error branch and returns null.
		if (inst instanceof I_WfLog) {
			return (I_WfLog) inst;
		} else {
			log.error("class %s is not instanceof %s. getLoggerInst failed.", className, I_WfLog.class.getName());
			return null;
		}
	}

	public static boolean checkClassPool() {
		if (cp != null) {
			return true;
		} else {
			// Only fetched again while the cached pool is null; once a non-null pool is stored it
			// is kept.
			cp = AbstractApp.getClassPool_s();
			return cp != null;
		}
	}

	public Class getLoggerClass() {
		StringBuffer errInfo = new StringBuffer();
		if (!checkClassPool()) {
			log.error("checkClassPool failure, getLoggerClass ignored.");
			return null;
		}
		// errInfo from the lookup is not reported; a missing class is logged by name only.
		Class inst = cp.getClass(className, errInfo);
		if (inst != null) {
			return inst;
		} else {
			log.error("class %s not found. getLoggerInst failed.", className);
			return null;
		}
	}
}
