/*
 * Service shell for the notify application: the constructor sets the shared log's stack-printing
 * levels from the global config before running the base class's sinit, and the overrides give
 * fixed answers, with app name "notify-service", RMI name "notify", false from every start and
 * stop method, and no main-loop or shutdown work.
 */
package com.dormelio.service.notify;

import com.dormelio.pub.PubConfig;
import com.dormelio.service.AbstractService;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.JFrame;

public class NotifyService extends AbstractService 
{
	/**
	 * Static, so every instance and getLog share this one logger.
	 */
	public static Log log = LogFactory.getLog("NotifyService", "notify-service-log.properties");

	public NotifyService() 
	{
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
		super.sinit();
	}
	  
	@Override
	public boolean reloadConfig() 
	{
		return true;
	}
	@Override
	public String getAppName() 
	{
		return "notify-service";
	}
	@Override
	protected String[] getEmbededPoClasses() {
		return new String[]{};
	}
	@Override
	public boolean startRmiServer() {
		return false;
	}
	@Override
	public boolean stopRmiServer() {
		return false;
	}
	@Override
	public Log getLog() {
		return log;
	}
	@Override
	public boolean startService() {
		return false;
	}
	@Override
	public boolean stopService() {
		return false;
	}
	@Override
	public JFrame getMainFrame() {
		return null;
	}
	@Override
	protected void prepareShutdown() {
	}
	@Override
	protected void mainLoopProc() {
	}
	@Override
	public String getRmiName() 
	{
		return "notify";
	}
}
