package com.dormelio.pub.wfconst;

/**
 * 私有版本信息。
 */
public class BcaVersionInfo
{
	/**私有主版本号。*/
	public static int mainVer = 7;
	/**私有次版本号。*/
	public static int subVer = 0;
	/**私有第三版本号。*/
	public static int gsonVer = 0;
	/**私有修改版本号。*/
	public static int modiSerial = 9;
	/**私有调试标记。*/
	public static boolean debugFlag = true;
	/**私有发布时间。*/
	public static String releaseTime = "2017-06-02 20:05:03";
	/**私有发布版本号显示文本。*/
	public static String verText = mainVer+"."+subVer+"."+gsonVer+"("+modiSerial+")"+(debugFlag?"_debug":"");
	/**
	 * 本次发布更新说明。
	 */
	public static String releaseNote = "BcaLogWithLeadingStr:warn/error日志加入打印异常堆栈能力; 增加freeMissedRouChannel函数";

}
