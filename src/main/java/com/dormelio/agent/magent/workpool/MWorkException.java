/*
 * Checked exception for the work-pool code that carries only a message string.
 */
package com.dormelio.agent.magent.workpool;

public class MWorkException extends Exception {

	public MWorkException(String msg) {
		super(msg);
	}
}
