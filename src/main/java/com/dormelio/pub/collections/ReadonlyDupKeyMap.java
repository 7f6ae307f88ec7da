/*
 * Wraps the two key maps taken from another I_DupKeyMap and leaves reads to DupKeyMap, while each
 * mutator overridden here (put, removeByK1, removeByK2, remove and clear) throws RuntimeException.
 */
package com.dormelio.pub.collections;

import com.dormelio.pub.pif.I_DupKeyMap;

public class ReadonlyDupKeyMap<K1, K2, V> extends DupKeyMap<K1, K2, V>
{

	public ReadonlyDupKeyMap(I_DupKeyMap<K1, K2, V> m)
	{
		super(m.getMapByK1(), m.getMapByK2() );
	}

	@Override
	public void put(V obj) 
	{
		throw new RuntimeException("can not write ReadonlyDupKeyMap.");
	}

	@Override
	public V removeByK1(K1 key)
	{
		throw new RuntimeException("can not write ReadonlyDupKeyMap.");
	}

	@Override
	public V removeByK2(K2 key)
	{
		throw new RuntimeException("can not write ReadonlyDupKeyMap.");
	}

	@Override
	public V remove(V obj) 
	{
		throw new RuntimeException("can not write ReadonlyDupKeyMap.");
	}

	@Override
	public void clear()
	{
		throw new RuntimeException("can not write ReadonlyDupKeyMap.");
	}

}
