/*
 * Mutable holder for a method's name, its argument list kept as one string, and its return type
 * name; the constructor sets all three, and the setters can replace them later.
 */
package com.dormelio.pub.util;

/**
 * 方法属性对象
 * 
 */
public class MethodAttr {
	private String methodName;
	private String inArgsString;
	private String retType;
	
	public MethodAttr(String methodName, String inArgsString, String retTypem){
		this.methodName = methodName;
		this.inArgsString = inArgsString;
		this.retType = retTypem;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getInArgsString() {
		return inArgsString;
	}

	public void setInArgsString(String inArgsString) {
		this.inArgsString = inArgsString;
	}

	public String getRetType() {
		return retType;
	}

	public void setRetType(String retType) {
		this.retType = retType;
	}

}
