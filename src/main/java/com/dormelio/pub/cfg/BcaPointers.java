/*
 * Keeps named long counters in one process-wide instance that is created when the class loads. The
 * constructor fills the map from a properties file under the "status" directory, and savePointers
 * writes the current values back. Each counter is an AtomicLong handed out by reference, so
 * callers update it in place and the next save stores the new value. Map reads and writes are
 * synchronized on the instance.
 */
package com.dormelio.pub.cfg;

import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class BcaPointers {
   static  final BcaPointers inst = new BcaPointers();
   private String appName="bca";
   final Map<String, AtomicLong> longPointers = new HashMap<String, AtomicLong>();

   /**
    * Any exception while opening or parsing the file is swallowed, so the map keeps whatever
    * entries were read before the failure, possibly none.
    */
   private BcaPointers() {
      FileReader r = null;
      try {
         File f = new File("status" + File.separator + "bca.ptr");
         r = new FileReader(f);
         Properties p = new Properties();
         p.load(r);
         for ( Object o : p.keySet() ) {
            Object val = p.get(o);
            // Each value is parsed with 0L as its fallback, and keys are stored as strings.
            longPointers.put(Toolfunc.toStringX(o), new AtomicLong(Numtool.parseLong(val, 0L) ) );
         }
      } catch (Exception ex) {
      } finally {
         Toolfunc.closeX(r);
      }

   }

   public synchronized void savePointers() {
      FileWriter r = null;
      try {
         // The target name comes from appName, so with "bca" it resolves to status/bca.ptr.
         File f = new File("status" + File.separator + appName + ".ptr");
         r = new FileWriter(f);
         Properties p = new Properties();
         // Iterates a snapshot array of the keys, and each counter's longValue is read at this
         // moment.
         for ( Object o : longPointers.keySet().toArray() ) {
            AtomicLong val = longPointers.get((String)o);
            p.setProperty((String)o, Long.toString( val.longValue() ));
         }
         // Overwrites the whole file with the current set of counters.
         p.store(r, "");
      } catch (Exception ex) {
      } finally {
         Toolfunc.closeX(r);
      }

   }

   static public BcaPointers getInst() {
      return inst;
   }

   public synchronized AtomicLong getLongPointer(String key) {
      return longPointers.get(key);
   }
   
   /**
    * For an unknown key this returns null unless createOnNoll is true, in which case it registers
    * a new counter starting at 0.
    */
   public synchronized AtomicLong getLongPointer(String key,boolean createOnNoll) {
      AtomicLong o= longPointers.get(key);
      if (o==null && createOnNoll) {
         o= new AtomicLong(0);
         longPointers.put(key, o);
      }
      return o;
   }

   /**
    * 确保前缀不能重复,否则无法分清
    */
   public String getAppName() {
      return appName;
   }

   public void setAppName(String appName) {
      this.appName = appName;
   }
}
