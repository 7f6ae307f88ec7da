/*
 * Comparable subscriber naming the message it wants, with a description and a two-string
 * messageComming callback.
 */
package com.dormelio.pub.pif;

public interface I_BcaMessageSubscriber extends Comparable {

	public String getMyInterestedMessage();

	public String getNodeDesc();
	
	public void messageComming(String message, String msg);
}
