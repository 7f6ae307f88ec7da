/*
 * Callback that receives each REMOTE_OBJ payload together with its link.
 */
package com.dormelio.pub.sock;

public interface I_SockObjectListener {
	public void onSockObj(BcaSockLink link ,I_BcaSockObject o  );
}
