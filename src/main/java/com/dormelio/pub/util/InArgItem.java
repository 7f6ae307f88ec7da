/*
 * Serializable argument description holding a name, a one-character type code and help text; the
 * no-argument constructor gives empty texts and type 's'.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

/**
 * <li/>显示参数结构。
 * <ul>
 */
public class InArgItem implements Serializable {
	private static final long serialVersionUID = 20090527L;
	public String argName ;
	public char varType ;
	public String helpInfo;
	public InArgItem(){
		this("", 's', "");
	}
	public InArgItem(String argName, char varType, String helpInfo) {
		this.argName = argName;
		this.varType = varType;
		this.helpInfo = helpInfo;
	}
}
