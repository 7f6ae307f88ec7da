/*
 * Shared constants: a sub-flow depth limit and enums for message kinds, memory use levels and
 * authorization levels.
 */
package com.dormelio.pub;

/**
 * 系统常量。
 *
 */
public class BcaConst {
	public static final int MaxSubFlowDepth = 100;

	public static enum MessageType {
		Notify,
		SeizewaitTimeout,
		CommitwaitTimeout,
		Discard,
		Else
	};

	public static enum MemUseLevel {
		Idle,
		Normal,
		Warning,
		Dangerous,
		Fatal,
		;
	}

	public static enum BcaAuthLevel {
		 noAuth
		, list
		, read
		, write
		, debug
		, full
		, ;
	}

}
