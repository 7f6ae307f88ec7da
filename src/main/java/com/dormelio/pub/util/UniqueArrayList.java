/*
 * List whose add and addAll skip any element already present by equals, each check a linear
 * contains scan; index insertion, set and the copying constructor do not check.
 */
package com.dormelio.pub.util;

import java.util.ArrayList;
import java.util.Collection;

public class UniqueArrayList<E> extends ArrayList<E> {

	public UniqueArrayList(int initialCapacity) {
		super(initialCapacity);
	}

	public UniqueArrayList() {
		super();
	}

	public UniqueArrayList(Collection c) {
		super(c);
	}

	@Override
	public synchronized boolean add(E o) {
		if (contains(o)) return false;

		return super.add(o);
	}

	
	@Override
	public synchronized boolean addAll(Collection<? extends E> c) {
		c.toArray();
		
		E o;
		boolean f = false;
		for (Object obj:c) {
			o=(E)obj;
			if (add(o)) {
				f = true;
			}
		}
		
		return f;
	}
}
