/*
 * One exec method with no arguments that returns an Object.
 */
package com.dormelio.pub.pif;

public interface I_RuntimeExecuter {

	public Object exec();

}
