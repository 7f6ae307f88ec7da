/*
 * Immutable set of version fields for an application, with formatters for a short version string
 * and a framed multi-line banner.
 */
package com.dormelio.pub;

public class AppVersion {
	final String appName;
	final int mainVersion;
	final int subVer;
	/**
	 * Third part of the dotted version number; no getter returns it by itself.
	 */
	final int gsonVer;
	final int modiSerial;
	final String className;
	final boolean debugFlag;
	final String releaseTime;
	final String releaseNote;


	public AppVersion(String appName, int mainVersion, int subVersion, int gsonVer, int modiSerial, String className, boolean debugFlag, String releaseTime, String releaseNote){
		this.appName = appName;
		this.mainVersion = mainVersion;
		this.subVer = subVersion;
		this.gsonVer = gsonVer;
		this.modiSerial = modiSerial;
		this.className = className;
		this.debugFlag = debugFlag;
		this.releaseTime = releaseTime;
		this.releaseNote = releaseNote;
	}

	public String getAppName(){
		return appName;
	}
	public String getClassName(){
		return className;
	}
	/**
	 * Joins name and dotted number with two spaces, adds -debug when flagged, then the serial in
	 * parentheses: name core, versions 2, 1, 3, debug on and serial 45 give "core
	 * 2.1.3-debug(45)".
	 */
	public String getVerString(){
		String s = appName + "  " + mainVersion +"."+ subVer + "." + gsonVer;
		if (debugFlag)
			s += "-debug";
		s+=("(" + modiSerial + ")");
		return s;
	}

	public int getMainVer(){
		return this.mainVersion;
	}

	public int getSubVer(){
		return this.subVer;
	}

	public int getModiSerial(){
		return modiSerial;
	}

	public boolean getDebugFlag(){
		return debugFlag;
	}

	public String getReleaseTime(){
		return releaseTime;
	}
	/**
	 * Puts the version string, release time and note, and start class between rule lines, each
	 * line ending in a newline.
	 */
	public String getWholeVerString(){
		StringBuffer sb =new StringBuffer();
		sb.append("===================================================================\n");
		sb.append("BCA: Business Change Adapter.\n");
		sb.append("Example Software Co., Ltd.\n");
		sb.append("http://www.vendor.example\n");
		sb.append(getVerString() + "\n" + "Release time: " + getReleaseTime() + ","+"releaseNote:" + releaseNote +"\n");
		sb.append("\nStart class: " + getClassName() + "\n");
		sb.append("Copy right (c) 2006-2012. All rights reserved.\n");
		sb.append("===================================================================\n");

		return sb.toString();
	}
}
