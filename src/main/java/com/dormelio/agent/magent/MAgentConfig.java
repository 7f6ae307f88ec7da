/*
 * Loads magent-config.xml into the shared MAgentConfigBean through a lazily created singleton.
 * getConfig constructs the instance and calls loadConfig; the loadConfigEx override reads the
 * basic, organization and web service keys, each with a default, and then writes the file. If
 * reading or writing throws, writeInitialConfig reads the same keys and writes the file again.
 */
package com.dormelio.agent.magent;

import com.dormelio.agent.magent.plugin.general.BcaDemoOrgLoader;
import com.dormelio.agent.magent.plugin.general.BwfGeneralNotifyOrderTool;
import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

public class MAgentConfig extends BcaXmlConfiguration
{
	/**
	 * The bean is a process-wide singleton, so each load writes into the same object that MAgent
	 * and MTaskManager read.
	 */
	private final MAgentConfigBean cfgBean = MAgentConfigBean.getInst();
	
	private static MAgentConfig inst ;
	
	private MAgentConfig() throws ConfigurationException
	{
		super("magent-config.xml");
	}

	public static synchronized MAgentConfig getConfig()
	{
		// If the constructor throws, inst stays null, null is returned and the next call tries
		// again; if only loadConfig throws, inst is kept and an initial file is written, and later
		// calls return that instance without loading again.
		if (inst==null)
		{
			try 
			{
				inst = new MAgentConfig();
				inst.loadConfig();
			}
			catch (ConfigurationException ex) 
			{
				//如果有问题，这里就把错和写出初始文件里台
				log.error(Toolfunc.getCallLocation (ex.getStackTrace())+":"+ex.getMessage (), ex);
				if (inst != null)
				{
					inst.writeInitialConfig ();
				}
			}
		}
		return inst;
	}
	
	private void writeInitialConfig()
	{
		loadBasicSettings ();
		loadWebServiceSettings ();
		writeFile();
	}
	
	/**
	 * Every key has a default, so a missing entry yields, for example, sleepLen 100,
	 * defaultDutyCode "001" and workHoursPerDay 8.0.
	 */
	protected boolean loadBasicSettings ()
	{
		cfgBean.isHibernateSqlLogEnabled = super.getBoolean ("BasicSettings.isHibernateSqlLogEnabled" ,true);
		cfgBean.sleepLen = super.getInt ("BasicSettings.sleepLen" ,100);
		cfgBean.defaultDutyCode = super.getString ("BasicSettings.defaultDutyCode" ,"001");
		cfgBean.isOnDuty_onAbsentDutyCode = super.getBoolean ("BasicSettings.isOnDuty_onAbsentDutyCode" ,true);
		cfgBean.defaultNotifyLogicID = super.getString("BasicSettings.defaultNotifyLogicID" ,"NotifyLogic01");
		cfgBean.workHoursPerDay = super.getFloat ("BasicSettings.workHoursPerDay" ,8.0f);
		cfgBean.checkLoginPasswordEnable = super.getBoolean ("BasicSettings.checkLoginPasswordEnable" ,true);
		
		// Plugin class names default to the bundled demo org loader and the general notify-order
		// tool, and their version strings default to "1.0".
		cfgBean.orgLoadPlugin = super.getString ("Orgnization.orgLoadPlugin" ,BcaDemoOrgLoader.class.getName ());
		cfgBean.orgLoadPluginVer = super.getString ("Orgnization.orgLoadPluginVer" ,"1.0");
		cfgBean.notifyOrderPlugin = super.getString ("Orgnization.notifyOrderPlugin" ,BwfGeneralNotifyOrderTool.class.getName ());
		cfgBean.notifyOrderPluginVer = super.getString ("Orgnization.notifyOrderPluginVer" ,"1.0");
		
		// Orgnization.note is overwritten on every load with a space-separated pair of org loader
		// class names, so the file written afterwards carries that list.
		String note = String.format ("%s com.dormelio.agent.magent.plugin.bonc.BcaOrgLoader_BoncGrid" ,BcaDemoOrgLoader.class.getName ());
		super.setProperty ("Orgnization.note" ,note);
		
		return true;
	}

	private void loadWebServiceSettings ()
	{	cfgBean.webServiceEnable = this.getBoolean ("WebService.webServiceEnable" ,false);
		cfgBean.wsHost = this.getString ("WebService.wsHost" ,"0.0.0.0");//记得修改系统的host文件
		cfgBean.wsPort = this.getInt ("WebService.wsPort" ,1574);
	}

	@Override
	protected void prepareSave ()
	{
		
	}
	
	@Override
	protected boolean loadConfigEx()
	{
    	try
    	{
    		loadBasicSettings ();
    		loadWebServiceSettings ();
    		// The file is rewritten on every successful load, including the regenerated
    		// Orgnization.note.
    		writeFile ();
    		return true;
    	}
    	catch(Exception ex)
    	{	log.error(Toolfunc.getCallLocation (ex.getStackTrace())+":"+ex.getMessage(), ex);
    		// Any exception, including one thrown by writeFile, falls back to writeInitialConfig
    		// and reports false; bean fields set before the failure keep their new values.
    		writeInitialConfig();
    		return false;
    	}
	}

	public MAgentConfigBean getCfgBean()
	{
		return cfgBean;
	}
}
