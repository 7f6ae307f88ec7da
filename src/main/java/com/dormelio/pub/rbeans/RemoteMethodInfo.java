/*
 * Serializable holder of a method name, an array of argument type strings and a return type
 * string, all fixed in the constructor with no setters. getArgsTypes returns the stored array
 * itself, so callers holding it share any changes made to it.
 */
package com.dormelio.pub.rbeans;

import java.io.Serializable;

public class RemoteMethodInfo implements Serializable {

	private static final long serialVersionUID = 20090527L;

	private String methodName;
	private String[] argsTypes;
	private String returnType;
	
	public RemoteMethodInfo( String methodName, String[] argsTypes, String returnType) {
		super();
		this.methodName = methodName;
		this.argsTypes = argsTypes;
		this.returnType = returnType;
	}

	public String getMethodName() {
		return methodName;
	}

	public String[] getArgsTypes() {
		return argsTypes;
	}

	public String getReturnType() {
		return returnType;
	}
	
}
