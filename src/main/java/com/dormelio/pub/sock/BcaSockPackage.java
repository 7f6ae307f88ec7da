/*
 * Serializable envelope sent over a BcaSockLink: an int command plus an optional I_BcaSockObject
 * payload. The server reads the payload only for SOCK_CMD_REMOTE_OBJ, and HELLO, REPLY and BYE are
 * built with a null payload.
 */
package com.dormelio.pub.sock;

import java.io.Serializable;

public class BcaSockPackage implements  Serializable {
	/**
	 * A fixed value, so both ends treat this class as the same serialized version.
	 */
	private static final long serialVersionUID=20090527L;
	public BcaSockPackage(  ) {
		
	}
	/**
	 * 0 matches no command constant, so the server ignores such a package apart from resetting the
	 * heartbeat deadline.
	 */
	private int sockCommand = 0;
	private I_BcaSockObject sockObj ;
	public static final int  SOCK_CMD_BYE = -1;
	public static final int  SOCK_CMD_HELLO = 11;
	public static final int  SOCK_CMD_REPLY = 12;
	public static final int  SOCK_CMD_REMOTE_OBJ = 1;
	
	public int getSockCommand() {
		return sockCommand;
	}
	public void setSockCommand(int sockCommand) {
		this.sockCommand = sockCommand;
	}
	public I_BcaSockObject getSockObj() {
		return sockObj;
	}
	public void setSockObj(I_BcaSockObject sockObj) {
		this.sockObj = sockObj;
	}

	public void setAsBye() {
		sockCommand = SOCK_CMD_BYE ;
		sockObj = null;
	}
	public String toString() {
		return "BcaSockPackage{" +
				"sockCommand=" + sockCommand +
				", sockObj=" + sockObj +
				'}';
	}
}
