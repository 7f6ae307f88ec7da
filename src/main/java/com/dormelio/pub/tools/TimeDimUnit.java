/*
 * A plain holder of year, month, day, hour and minute as public int fields.
 */
package com.dormelio.pub.tools;

public class TimeDimUnit {
	public int dimYyyy;
	public int dimMm;
	public int dimDd;
	public int dimHh;
	public int dimMin;
}
