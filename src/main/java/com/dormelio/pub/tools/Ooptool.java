/*
 * Reflection helpers that test class relationships, describe an object's type, and read, write or
 * copy public fields. Field access goes through Class.getField, so only public fields, inherited
 * public ones included, are visible. getGlobalField and setGlobalField report failures by
 * appending to the caller's StringBuffer instead of throwing. copyFields and copyFieldsX pair
 * fields by name and exact type, and cloneObject creates an instance with the no-argument
 * constructor, then applies copyFields followed by a bean-property copy.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.lang.reflect.Field;

import org.apache.commons.beanutils.PropertyUtils;

public class Ooptool {
	
	static Log log = LogFactory.getLog();

	/**
	 * Searches the direct interfaces of tclass, their super-interfaces recursively, and then the
	 * superclass chain, stopping at the first match. tclass itself is never compared with iface.
	 */
	public static boolean isClassImplementsInterface(Class tclass,Class iface) {
		
		Class[] cs = tclass.getInterfaces();
		for (Class c : cs) {
			if (c.equals(iface)) {
				return true;
			}
			if (isClassImplementsInterface(c, iface)) {
				return true;
			}
		}
		Class superClass = tclass.getSuperclass();
		if (superClass==null) return false;
		else return isClassImplementsInterface(superClass,iface);
		
		
	}
	
	/**
	 * Walks only the superclass chain and needs a strict ancestor, so a class is not its own
	 * subclass and an interface passed as parent is never found.
	 */
	public static boolean isSubClass(Class tclass,Class parent ) {
		Class superClass = tclass.getSuperclass();
		if (superClass==null) {
			return false;
		}
		if (superClass.equals(parent)) {
			return true;
		}
		return isSubClass(superClass,parent);
	}
	
	/**
	 * Returns the text "null" for a null object instead of throwing.
	 */
	public static  String getClassNameX(Object o,boolean simpleClassName) {
		if (o==null) {
			return "null";
		}
		
        return simpleClassName?o.getClass().getSimpleName():o.getClass().getName();
        
        
        
    }

	/**
	 * Returns null both when the field is missing or unreadable and when its value is null; the
	 * text appended to errInfo tells these cases apart.
	 */
	public static Object getGlobalField(Object obj, String fieldName, StringBuffer errInfo) {
		Field fld = null;
		try {
			fld = obj.getClass().getField(fieldName);
		} catch (Exception ex) {
			errInfo.append(ex.toString());
		}
		if (fld != null) {
			try {
				return fld.get(obj);
			} catch (Exception ex) {
				errInfo.append(ex.toString());
				return null;
			}
		}
		return null;
	}
	/**
	 * Lists only the direct interfaces of the runtime class, then every superclass up to Object,
	 * one per line.
	 */
	public static String getOOinfo(Object obj) {
		StringBuilder s = new StringBuilder("OO information of object ");
		s.append(obj.toString()).append("\n");

		Class preCls = obj.getClass();
		s.append("  class ").append(preCls.getName()).append("\n");
		
		Class[] interfaces = preCls.getInterfaces();
		
		s.append("\n  implented interfaces:\n");
		for (int i = 0; i < interfaces.length; i++) {
			s.append("      ").append(interfaces[i].getName()).append("\n");
		}
		
		s.append("\n  the inherit stack:\n");
		for (Class superCls = preCls.getSuperclass();superCls!=null;superCls=preCls.getSuperclass()) {
			
			s.append("     ").append(superCls.getName()).append("\n");
			preCls = superCls;
			
		}
		
		return s.toString();
	}
	/**
	 * Returns true only when the assignment succeeds. A missing field, a final field or a value of
	 * the wrong type appends the exception text and returns false.
	 */
	public static boolean setGlobalField(Object obj, String fieldName, Object val, StringBuffer errInfo) {
		Field fld = null;
		try {
			fld = obj.getClass().getField(fieldName);
		} catch (Exception ex) {
			errInfo.append(ex.toString());
		}
		if (fld != null) {
			try {
				fld.set(obj, val);
				return true;
			} catch (Exception ex) {
				errInfo.append(ex.toString());
				return false;
			}
		}
		return false;
	}
	/**
	 * Copies each public field of dest from the public field of orig with the same name and the
	 * exact same declared type, assigning values as references. Fields missing from orig, or that
	 * cannot be set, are skipped without notice.
	 */
	public static void copyFields(Object dest, Object orig) {
		Class dcls = dest.getClass();
		Class scls = orig.getClass();
		if ((dcls==null)||(scls==null)) {
			return;
		}
		for (Field f : dcls.getFields()) {
			try {
				Field sf = scls.getField(f.getName());
				if ((sf!=null)&&(sf.getType().equals(f.getType()))) {
					f.set(dest, sf.get(orig));
				}
			} catch (Exception ex) {
				
			}
		}
	}

	/**
	 * Handles only fields whose names start with one of argLeadings, so passing no prefixes
	 * changes nothing. With a null orig, matching fields are reset to "" for String, zero or false
	 * for the listed primitives, and null otherwise. With orig present, values are copied as in
	 * copyFields. Each field's errors are logged and the loop continues.
	 */
	public static void copyFieldsX(Object dest, Object orig, String... argLeadings) {
		Class dcls = dest.getClass();
		Class scls = orig == null ? null : orig.getClass();

		if (dcls==null) {
			return;
		}
		for (Field f : dcls.getFields()) {
			try {
				if (isLeadingFrom(f.getName(), argLeadings)) {
					if (scls == null) {
						if (f.getType().equals(String.class)) {
							f.set(dest, "");
						} else if (f.getGenericType().equals(int.class)) {
							f.set(dest, 0);
						} else if (f.getGenericType().equals(long.class)) {
							f.set(dest, (long) 0);
						} else if (f.getGenericType().equals(boolean.class)) {
							f.set(dest, false);
						} else if (f.getGenericType().equals(short.class)) {
							f.set(dest, (short) 0);
						} else if (f.getGenericType().equals(float.class)) {
							f.set(dest, (float) 0);
						} else if (f.getGenericType().equals(double.class)) {
							f.set(dest, (double) 0);
						} else {
							f.set(dest, null);
						}
					} else {
						Field sf = scls.getField(f.getName());
						if ((sf != null) && (sf.getType().equals(f.getType()))) {
							Log log = LogFactory.getLog();
							log.debug("copyFieldsX:%s=%s", f.getName(), sf.get(orig));

							f.set(dest, sf.get(orig));
						}
					}
				}
			} catch (Exception ex) {
				Log log = LogFactory.getLog();
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);

			}
		}
	}	

	private static boolean isLeadingFrom(String name, String[] argLeadings) {
		for (String s : argLeadings) {
			if (name.startsWith(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a new instance with the class's no-argument constructor and copies any failure into
	 * ret. It then copies public fields and bean properties from source, ignoring errors, so the
	 * result can be partly filled; ret is left untouched on success.
	 */
	public static<T> T cloneObject(T source,Ret ret)
	{
		assert source!=null;
		Class cls = source.getClass();
		Object o = null;
		try{
			o = cls.newInstance();
		}catch (Exception ex)
		{
			ret.copyFrom(Ret.getFailureRet(ex.toString()));
		}		
		try{
			assert o!=null;
			copyFields(o,source);
			PropertyUtils.copyProperties(o,source);
		}catch (Exception ex)
		{
		}
		return (T) o;
	}

}
