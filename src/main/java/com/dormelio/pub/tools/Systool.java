/*
 * Holds process-wide start-directory state. One of the initStartDir methods records whether the
 * program runs as an applet and which directory it starts from, and getStartDir reads that
 * afterwards.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.cfg.SGlobal;

import java.io.File;

import javax.servlet.ServletContext;

public class Systool
{
  private static boolean isApplet     = false;
  private static String  startDir    = "";
  
  public static String getStartDir()
  {
	// Outside applet mode, an empty startDir, as before any initialization, falls back to the
	// working directory. In applet mode an empty startDir is returned as it is.
	if("".equals(startDir)
			&& (!Systool.isIsApplet()))
	{
		return System.getProperty("user.dir");
	}
	else
	  return startDir;
  }
  
  
  public static void initStartDir(boolean isApp)
  {
	  isApplet = isApp;
	  
	  if(isApplet)
	  {
		  // Applet mode leaves startDir and the directories untouched.
		  return;
	  }
	  
	  startDir = (isApplet ? System.getProperty("user.home") + File.separator + "bcabin" : System.getProperty("user.dir"));
	 
	  
	  Filetool.isDirExist(startDir, true);
	  Filetool.isDirExist(startDir + File.separator + "config", true);  
	  Filetool.isDirExist(startDir + File.separator + "log", true);	
	  
	  
  }
  
  
  public static void initStartDir(ServletContext context)
  {
	  if(context == null)
	  {
		  initStartDir(false);
		  return;
	  }

	  // Under a servlet container the config directory moves to WEB-INF/config beneath the web
	  // root. startDir stays the working directory, and only the config directory is passed to
	  // Filetool.
	  isApplet = false;
	  
	  //如果存在ServletContext环境，从<web>/WEB-INF下找config目录
	  SGlobal.configDir = context.getRealPath("/") + "WEB-INF" + File.separator + "config";
	  System.out.println("在ServletContext环境下，bca的config目录被重定向到:" + SGlobal.configDir);
	  startDir = System.getProperty("user.dir");
	  Filetool.isDirExist(SGlobal.configDir, true);
  }
  
  
  public static boolean isIsApplet()
  {
	return isApplet;
  }

}
