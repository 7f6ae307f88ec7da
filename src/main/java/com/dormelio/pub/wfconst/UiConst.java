/*
 * Groups UI layer numbers as int constants. Values repeat: the log and work frames both use layer
 * 2, and the palette and property layers both use 4.
 */
package com.dormelio.pub.wfconst;

/**
 * UI相关的公共常量。
 */
public class UiConst
{
	/** 
	 * Layer层常量
	 */
	public class Layer
	{
		public static final int LOG_FRAME_LAYER = 2;		//日志框。
		public static final int FIRST_FRAME_LAYER = 1;		//初始化启动业务框。
		
		public static final int WORK_FRAME_LAYER = 2;
		public static final int WIZARD_LAYER = 3;
		public static final int PALETTE_LAYER = 4;
		public static final int PROPERTY_LAYER = 4;
	}

}
