/*
 * Comparable contract with an identifier, a description and a breakProc callback taking a string.
 */
package com.dormelio.pub.pif;

public interface I_BcaBreakable extends Comparable {

	public String getMyBreakIdentifier();

	public String getNodeDesc();

	public void breakProc(String breakPoint);
}
