package com.dormelio.pub.pif;

public interface I_Cancelable {
	
	/**
	 * If never start/be running, return true,
	 * if task is running, ask thread to cancel and return false;
	 * if task is over, return true.
	 * 
	 * Processor usually use below line to verify 
	 * if this need exit.
	 * <pre>
	 * 	if(I_Cancelable.isCancelFlag()){
	 * 		break; //out of for/while 
	 *  }
	 */
	public boolean cancelRunning();

	/**
	 * Polled inside processing loops. After it turns true, the loop should stop at its next check.
	 */
	public boolean isCancelFlag();

}
