/*
 * Extends the commons-pool keyed pool with a second map that holds extra properties for each pool
 * key, kept beside the pooled objects. getPrivateProperties creates the inner map on first use, so
 * setProperty and getProperty never find a missing map. removePrivateProperties drops the whole
 * entry for a key.
 */
package com.dormelio.pub.pool;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class BcaKeyedObjectPool extends GenericKeyedObjectPool{
	final Map<String, Map<String, Object>> privateProperties = new HashMap<String, Map<String, Object>>();

	public void removePrivateProperties(String poolKey){
		privateProperties.remove(poolKey);
	}

	public void setProperty(String poolKey, String propKey, Object value){
		Map<String, Object> p = getPrivateProperties(poolKey);
		p.put(propKey, value);
	}
	
	//caller update the properties <content> directly
	public Map<String, Object> getPrivateProperties(String poolKey){
		// Reading also stores a new empty map, so even getProperty leaves an entry behind for any
		// key it is given.
		Map<String, Object> p = privateProperties.get(poolKey);
		if(p == null){
			p = new HashMap<String, Object>();
			privateProperties.put(poolKey, p);
		}
		return p;
	}
	
	public Object getProperty(String poolKey, String propKey, Object defaultValue){
		Map<String, Object> p = getPrivateProperties(poolKey);
		Object o = p.get(propKey);
		// A property stored as null and one never set both yield defaultValue.
		return (o == null) ? defaultValue : o;
	}
}
