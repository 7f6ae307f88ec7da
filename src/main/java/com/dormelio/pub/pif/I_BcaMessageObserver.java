/*
 * Comparable observer with an identifier, a description and a two-string messageComming callback.
 */
package com.dormelio.pub.pif;

public interface I_BcaMessageObserver extends Comparable {

	public String getMyObserverIdentifier();

	public String getNodeDesc();
	
	public void messageComming(String message, String msg);
}
