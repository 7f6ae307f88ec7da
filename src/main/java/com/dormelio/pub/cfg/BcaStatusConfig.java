/*
 * Provides the shared configuration object for bca-status-config.xml in the config directory. The
 * object is created on the first call to getConfig and loaded right away. Every successful load is
 * saved straight back to disk, and a ConfigurationException there is logged and answered with a
 * plain rewrite of the file.
 */
package com.dormelio.pub.cfg;

import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

public class BcaStatusConfig extends BcaXmlConfiguration {
   private static BcaStatusConfig inst;

   private BcaStatusConfig() throws ConfigurationException {
      super("bca-status-config.xml");
   }


   public static BcaStatusConfig getConfig() {
      if ( inst == null ) {
         try {
            inst = new BcaStatusConfig();
            // loadConfig runs load and then loadConfigEx, whose load call returns at once because
            // the file is already loaded.
            inst.loadConfig();
         } catch ( ConfigurationException ex ) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
            inst.writeInitialConfig();
         }
      }
      return inst;
   }

   @Override
   protected boolean loadConfigEx() {
      try {
         this.load();
         // Saving directly after loading rewrites the file in pretty-printed form and stores any
         // values added while loading.
         writeFile();
         return true;
      } catch ( ConfigurationException ex ) {
         log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
         writeInitialConfig();
         return false;
      }
   }

   public void writeInitialConfig() {
      writeFile();
   }

   @Override
   protected void prepareSave() {
   }

}
