/*
 * Serializable holder pairing a class name with an array of RemoteMethodInfo. Both are set only in
 * the constructor and have getters but no setters, and getMethodInfos hands back the stored array
 * itself.
 */
package com.dormelio.pub.rbeans;

import java.io.Serializable;

public class RemoteClassInfo implements Serializable {

	private static final long serialVersionUID = 20090527L;
	
	private String className;
	private RemoteMethodInfo[] methodInfos;
	
	public RemoteClassInfo( String className, RemoteMethodInfo[] methodInfos) {
		super();
		this.className = className;
		this.methodInfos = methodInfos;
	}

	public String getClassName() {
		return className;
	}

	public RemoteMethodInfo[] getMethodInfos() {
		return methodInfos;
	}

}
