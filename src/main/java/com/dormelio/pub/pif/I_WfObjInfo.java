/*
 * Gives a type string and a name string for an object.
 */
package com.dormelio.pub.pif;

public interface I_WfObjInfo {

	public String getObjTypeString();
	
	public String getObjNameString();
}
