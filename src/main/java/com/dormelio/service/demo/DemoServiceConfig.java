/*
 * Holds demo-service settings backed by demo-config.xml and shares them through one instance that
 * getConfig creates on first use.
 */
package com.dormelio.service.demo;

import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Application configuration.
 * 
 */
public class DemoServiceConfig  extends BcaXmlConfiguration
{
	private static DemoServiceConfig inst=null;
    public static DemoServiceConfig getConfig()
    {
    	if(inst==null){
			try {
				inst = new DemoServiceConfig();
			} catch (ConfigurationException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			}
    	}
		return inst;
    }
    
    /**
     * Starts false; nothing in this class assigns it.
     */
    public boolean isHibernateSqlLogEnabled=false;

    public DemoServiceConfig() throws ConfigurationException
    {
        super("demo-config.xml");
    }

    public void writeInitialConfig()
    {
    	
    }

	@Override
	protected boolean loadConfigEx() {
		
		// The extra load step has nothing to read and always reports success.
		return true;
	}

	@Override
	protected void prepareSave() {
		
	}
    
}
