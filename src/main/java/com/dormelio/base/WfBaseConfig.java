/*
 * Holds the server's base settings, read from bca-base-config.xml into a BcaBaseCfgBean through a
 * lazily created single instance. getConfig builds that instance on its first call and loads it;
 * if loading fails, the defaults are written back to the file. Only three boolean settings are
 * read, and each one defaults to false when absent.
 */
package com.dormelio.base;

import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

//-----------------------------------------------------------------------------------------------
// BcaServer站点配置类
// 配置文件名称: bca-base-config.xml
//-----------------------------------------------------------------------------------------------
public class WfBaseConfig extends BcaXmlConfiguration 
{
	// ///===============================================================================
    private final BcaBaseCfgBean cfgBean;
    
	// ///===============================================================================
	private WfBaseConfig () throws ConfigurationException
	{
		super ("bca-base-config.xml");	// 配置文件名称
		
        this.cfgBean = new BcaBaseCfgBean();
	}
	
	// 获取配置
	public static WfBaseConfig getConfig()
	{
		// The instance is created once, and later calls return it whether or not the load
		// succeeded.
		if (inst == null)
		{
			try { inst = new WfBaseConfig(); 
			inst.loadConfig(); }
			catch (ConfigurationException ex)
			{ log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
			// inst stays null if the constructor itself threw, because the assignment never
			// completed. In that case no defaults are written and null is returned.
			if (inst != null) inst.writeInitialConfig();
			}
		}
		
		return inst;
	}
	
	// 加载配置
	@Override
	protected boolean loadConfigEx()
	{
		try
		{ 
			// The file is loaded first, the three settings are then read from it, and the file is
			// written back, so after loading the file holds those keys.
			load();
		loadBasicSettings();
		writeFile();
		return true;
		} catch (ConfigurationException ex)
		{	
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
			// When parsing fails, the defaults are read into the bean and written out, and false
			// is returned.
			writeInitialConfig();
			return false;
		}
	}

	// ///===============================================================================
	public void writeInitialConfig()
	{
		loadBasicSettings();
		writeFile();
	}
	
	// ///===============================================================================
	// 设置基础性初始化参数
	// ///===============================================================================
	private void loadBasicSettings()
	{
		// Each key falls back to false when it is missing, so a fresh or empty file disables
		// Hibernate SQL logging, flow preloading and the auth check.
		cfgBean.isHibernateSqlLogEnabled = getBoolean( "BasicSettings.isHibernateSqlLogEnabled", false);
		cfgBean.preloadAllFlows = getBoolean( "BasicSettings.preloadAllFlows", false);
		cfgBean.bcaAuthCheckEnable = getBoolean("BasicSettings.bcaAuthCheckEnable",false);
	}
	
	// ///===================================================================================
	final StringBuffer errInfo = new StringBuffer();
	
    
    // ///======================================================================================
    public BcaBaseCfgBean getCfgBean()
    {
    	return cfgBean;
    }
	
	// ///===============================================================================
	@Override
	protected void prepareSave()
	{
	}
	
	// ---------------------------------------------------------------------------------------------
	private static WfBaseConfig inst = null;
}
