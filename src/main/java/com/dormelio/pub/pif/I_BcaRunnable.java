/*
 * Contract with one method, bcaRun, that takes no arguments and returns nothing.
 */
package com.dormelio.pub.pif;

public interface I_BcaRunnable {

	public void bcaRun() ;
	
}
