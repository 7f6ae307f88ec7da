/*
 * Orders Integers from largest to smallest by comparing the second argument to the first, so 5
 * sorts before 3; a null argument throws NullPointerException.
 */
package com.dormelio.pub.comm;

import java.util.Comparator;

/**
 * Integer 降序比较器。
 */
public class IntegerComparatorDesc implements Comparator<Integer>
{
	public int compare(Integer o1, Integer o2)
	{
		return o2.compareTo(o1);
	}
}
