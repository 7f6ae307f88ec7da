/*
 * Lazily creates one shared configuration backed by timer-config.xml; once the file is loaded,
 * loadConfigEx reads BasicSettings.isHibernateSqlLogEnabled, defaulting to false.
 */
package com.dormelio.agent.timer;

import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

/**
 * 
 * 配置管理。 该类属于配置数据，无须由框架管理。
 *	
 */
public class TimerConfig  extends BcaXmlConfiguration{

	
	public int sleepLen = 100; 
 
 

	/**
	 * 该进程配置文件的根记录名称
	 */
	public final static String timerJnidName = "timer";

	/**
	 * 当前类的唯一实例
	 */
	private static TimerConfig inst;
	
	/**
	 * @return TimerConfig的唯一实例 单件项目均有的获取实例方法。
	 */
	public static synchronized TimerConfig getConfig() {
		if (inst == null) {
			try {
				inst = new TimerConfig();
				inst.loadConfig();
			} catch (ConfigurationException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			}
		}
		return inst;
	}
  
	
	/**
	 *只供自己init用。禁止调用
	 *@throws ConfigurationException 
	 */
	public TimerConfig() throws ConfigurationException {
		super("timer-config.xml");
	}
	
	public boolean isHibernateSqlLogEnabled = false;

	public void loadBasicSettings(){
		isHibernateSqlLogEnabled = super.getBoolean("BasicSettings.isHibernateSqlLogEnabled", false);
	}

	@Override
	protected boolean loadConfigEx() {
		loadBasicSettings();
		return true;
	}

	@Override
	protected void prepareSave() {
		
	}
}
