/*
 * Wraps a map so callers can read through it while every write throws. Only the reference is kept,
 * so later changes made to the wrapped map are visible through the wrapper. Key, value and entry
 * views come back as unmodifiable wrappers, so they cannot change the map either.
 */
package com.dormelio.pub.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view of a map. Reads go to the wrapped map; every mutator throws.
 */
public class ReadOnlyMap<K, V> implements Map<K, V>
{
	private final Map<K, V> m;

	public ReadOnlyMap(Map<K, V> m)
	{
		this.m = m;
	}

	public int size()
	{
		return m.size();
	}

	public boolean isEmpty()
	{
		return m.isEmpty();
	}

	public boolean containsKey(Object key)
	{
		return m.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		return m.containsValue(value);
	}

	public V get(Object key)
	{
		return m.get(key);
	}

	public V put(K key, V value)
	{
		// All four mutators throw a plain RuntimeException with the same message.
		throw new RuntimeException("can not write ReadOnlyMap.");
	}

	public V remove(Object key)
	{
		throw new RuntimeException("can not write ReadOnlyMap.");
	}

	public void putAll(Map<? extends K, ? extends V> t)
	{
		throw new RuntimeException("can not write ReadOnlyMap.");
	}

	public void clear()
	{
		throw new RuntimeException("can not write ReadOnlyMap.");
	}

	public Set<K> keySet()
	{
		return Collections.unmodifiableSet(m.keySet());
	}

	public Collection<V> values()
	{
		return Collections.unmodifiableCollection(m.values());
	}

	public Set<Map.Entry<K, V>> entrySet()
	{
		// Taking the entries from an unmodifiable map makes setValue on an entry throw as well.
		return Collections.unmodifiableMap(m).entrySet();
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality and hash code delegate to the wrapped map, so the wrapper equals any map with
		// the same mappings, including the map it wraps.
		return o == this || m.equals(o);
	}

	@Override
	public int hashCode()
	{
		return m.hashCode();
	}

	@Override
	public String toString()
	{
		return m.toString();
	}
}
