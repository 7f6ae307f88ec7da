package com.dormelio.pub;

public class ErrorCode {
	public class BweErrorCode {
		/**
		 * Package-private, so only code in com.dormelio.pub can read it.
		 */
		static final int INSTANCE_NOT_FOUND = 11;
	}
}
