/*
 * Contract for a map whose values are reachable by either of two keys, K1 or K2. put and safelyPut
 * take only the value, so an implementation must derive both keys from it. Lookup, removal,
 * containment and per-key map views exist for each key, plus translation from one key to the other
 * and a lookup that takes one of each.
 */
package com.dormelio.pub.pif;

import java.util.Collection;
import java.util.Map;

public interface I_DupKeyMap<K1, K2, V> {

	public void clear();
	
	public int size();
	
	public boolean isEmpty();
	
	public void put(V value);
	
	public void safelyPut(V value);
	
	public V getByK1(K1 k1);
	
	public V getByK2(K2 k2);
	
	public V removeByK1(K1 k1);
	
	public V removeByK2(K2 k2);
	
	public V remove(V v);
	
	public Map<K1, V> getMapByK1();
	
	public Map<K2, V> getMapByK2();
	
	public Collection<V> values(); 
	
	public boolean containsK1( K1 k1);
	public boolean containsK2( K2 k2);
	public boolean containsValue(V v);
	
	public K2 getK2( K1 k1);
	public K1 getK1( K2 k2);

	public void putAll(I_DupKeyMap<K1, K2, V> map);

	public V getByK1K2(K1 ownerType, K2 newPropType);
}
