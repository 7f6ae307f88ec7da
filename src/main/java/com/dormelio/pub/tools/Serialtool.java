/*
 * Converts objects to and from byte arrays with Java serialization. pushObject writes an object
 * through an ObjectOutputStream into an in-memory buffer. popObject reads one object back and can
 * resolve classes through a supplied ClassLoader. Failures are logged and turned into null or an
 * empty array instead of exceptions.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.util.CustomObjectInputStream;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serialtool {
	static Log log = LogFactory.getLog();
	
	public static Object popObject(byte[] b)
	{
		// Null input returns null after an info message. A malformed stream or an unknown class
		// also returns null, after an error log.
		if(b == null)
		{
			log.info("bytes null. popObject ignored.");
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(bais);
			Object o = ois.readObject();
			ois.close();
			bais.close();
			return o;
		}
		 catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			log.error("%s on run<%s.popObject> : %s ", ex.getClass().getSimpleName(), Serialtool.class.getSimpleName(),
					ex.toString());
		}
		return null;
	}
	
	public static Object popObject(byte[] b, ClassLoader classloader)
	{
		if(b == null)
		{
			log.info("bytes null. popObject ignored.");
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		ObjectInputStream ois = null;
		try {
			// The same as popObject(byte[]), except that the stream is a CustomObjectInputStream
			// built with the given class loader.
			ois = new CustomObjectInputStream(bais, classloader);
			Object o = ois.readObject();
			ois.close();
			bais.close();
			return o;
		}
		 catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			log.error("%s on run<%s.popObject> : %s ", ex.getClass().getSimpleName(), Serialtool.class.getSimpleName(),
					ex.toString());
		}
		return null;
	}
	
	/**
	 * Exceptions from writing are only logged, so pushObject still goes on to flush and return the
	 * buffer.
	 */
	private static void writeObject(ObjectOutputStream oos, Object o) {
		try {
			oos.writeObject(o);
		}
		catch(Exception ex){
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			log.error("%s on run<%s.writeObject> : %s ", ex.getClass().getSimpleName(), Serialtool.class.getSimpleName(),	ex.toString());
		}
	}
	
	public static byte[] pushObject(Object obj)
	{
		if(obj == null)
		{
			log.info("obj null. serializeObject ignored.");
			// A null object gives an empty array, not null.
			return new byte[0];
		}
	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		
		try {
			oos = new ObjectOutputStream(baos);
		} catch (IOException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			log.error("%s on run<%s.pushObject> : %s ", ex.getClass().getSimpleName(), Serialtool.class.getSimpleName(),	ex.toString());
			return new byte[0];
		}
		
		writeObject(oos, obj);
			
		try {
			// flush moves ObjectOutputStream's buffered data into baos. toByteArray still works
			// after close, because closing a ByteArrayOutputStream has no effect.
			oos.flush();
			oos.close();
			baos.close();	
			return baos.toByteArray();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			log.error("%s on run<%s.pushObject> : %s ", ex.getClass().getSimpleName(), Serialtool.class.getSimpleName(),	ex.toString());
			return new byte[0];
		}
	
	}
}
