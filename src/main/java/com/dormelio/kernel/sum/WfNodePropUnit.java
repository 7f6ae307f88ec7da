/*
 * Holds one property value of a workflow node, identified by nodeId and key, with a replaceable
 * value.
 */
package com.dormelio.kernel.sum;

import com.dormelio.pub.tools.Toolfunc;

import java.io.Serializable;

public class WfNodePropUnit implements Serializable{

	private static final long serialVersionUID = 20090527L;
	
	public final int nodeId;
	public final String key;
	private Object value;
	
	public WfNodePropUnit(int nodeId,String key){
		this.nodeId = nodeId;
		this.key = key;
	}
	
	public Object getValue() {
		return value;
	}
	
	public String getValueAsString(){
		return Toolfunc.toStringX(value);
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
	public String getMapKey(){
		return getMapKey(nodeId,key);
	}
	
	/**
	 * Joins the decimal nodeId and the key with no separator. For example, nodeId 12 with key "3x"
	 * and nodeId 1 with key "23x" both give "123x", and a null key gives "12null".
	 */
	public static String getMapKey(int nodeId,String key){
		return Integer.toString(nodeId) + key;
	}

}
