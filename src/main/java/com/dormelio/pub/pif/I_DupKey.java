/*
 * Generic pair of getters for two keys of independent types K1 and K2.
 */
package com.dormelio.pub.pif;

public interface I_DupKey<K1, K2> {
	public K1 getK1();
	public K2 getK2();
	
}
