/*
 * Moves bean properties to and from java.util.Properties and text, using Commons BeanUtils
 * property descriptors. A key is a prefix plus the property name, so one Properties object can
 * hold several beans side by side, and removeProperties drops such a group. Other helpers load and
 * store Properties from strings and files, copy properties between beans with an include or
 * exclude list, and render or parse simple key=value text.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

public class PropertyTool {
	static Log log = LogFactory.getLog();

	/**
	 * 从Properties中获得目标对象属性，并填充目标对象。<br>
	 * 
	 * @param Properties
	 *            p
	 * @param Object
	 *            bean :返回被填充的对象
	 * @param String
	 *            leading ：Properties关键字需要添加的前导（该前导与实际得到的属性名称没有关系）
	 */
	public static void parsePropertiesAndFillBean(Properties p, Object bean,
			String leading) {

		PropertyDescriptor[] propertys = PropertyUtils
				.getPropertyDescriptors(bean);

		for (PropertyDescriptor pd : propertys) {
			// 不能用objectData.getClass().getFields(); 因为无法正确反映bean属性
			// 这里假设关键字没有大小写问题
			String pk = leading + pd.getName();

			// A key absent from p leaves the bean's property unchanged; a key present with an
			// empty value is still converted and written. Example: leading ui. with property width
			// reads key ui.width.
			if (!p.containsKey(pk))
				continue;

			String value = p.getProperty(pk, "");
			// Wftool.getValByType converts the text to the property's declared type before the
			// setter is called.
			Object v = Wftool.getValByType(value, pd.getPropertyType());

			try {
				Method m = pd.getWriteMethod();
				// Read-only properties are skipped; a failing setter is logged and the loop moves
				// on to the next property.
				if (m != null)
					m.invoke(bean, v);
			} catch (Exception ex) {
				log.error("pk=" + pk + ", v=" + v + ':' + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * 将目标对象属性信息填充保存到properties中。<br>
	 * 
	 * @param Object
	 *            bean :需要分析的对象
	 * @param leading
	 *            :bean.第一个属性 前面的字符串，以便于与其它内容区分。
	 * @param Properties
	 *            p
	 */
	public static void fillPropertiesFromBean(Object bean, String leading,
			Properties p) {

		PropertyDescriptor[] propertys = PropertyUtils
				.getPropertyDescriptors(bean);

		for (PropertyDescriptor pd : propertys) {
			// The class pseudo-property comes from getClass and is left out of the saved keys.
			if ("class".equals(pd.getName()))
				continue;

			// 不能用objectData.getClass().getFields(); 因为无法正确反映bean属性
			// 这里假设关键字没有大小写问题
			String pk = leading + pd.getName();

			try {
				Method m = pd.getReadMethod();
				if (m != null) {
					Object v = m.invoke(bean);

					// Properties rejects null values, so a null property is stored as an empty
					// string.
					p.setProperty(pk, v == null ? "" : v.toString());
				}
			} catch (Exception ex) {
				log.error("pk=" + pk + ':' + ex.getMessage(), ex);
			}

		}
	}

	/**
	 * 从Properties中删除指定前导的关键字<br>
	 * 
	 * @param Properties
	 *            p :要删除关键字的Properties
	 * @param String
	 *            keyLeading ：要删除关键字前导
	 */
	public static void removeProperties(Properties p, String keyLeading) {
		// Plain prefix match on the keys: ui. removes ui.width and ui.height but not uix.
		Set keys = new java.util.HashSet(p.keySet()); // 这里必须复制一份，否则下面的合法删除操作Collection.remove()会抛出java.util.ConcurrentModificationException

		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String k = (String) it.next();
			if (k.startsWith(keyLeading))
				p.remove(k);
		}
	}

	public static Properties loadProperties(String pstring) {
		Properties p = new Properties();
		// A null string gives empty Properties, and a read failure gives null, so callers must
		// handle both.
		if (pstring == null)
			return p;

		StringReader sr = new StringReader(pstring);
		try {
			p.load(sr);
			sr.close();
		} catch (IOException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
					+ ex.getMessage(), ex);
			sr.close();
			return null;
		}
		return p;
	}

	/**
	 * 从文件读取属性。
	 * 
	 * @param String
	 *            fn :文件名称
	 * @param Ret
	 *            ret :函数返回状态
	 * @return Properties
	 */
	public static Properties loadPropertiesFromFile(String fn, Ret ret) {
		try {
			// Any failure, such as a missing file, sets ret to failure with the exception text and
			// returns null.
			InputStream stream = new FileInputStream(new File(fn));

			Properties pro = new Properties();
			pro.load(stream);
			stream.close();
			ret.setSuccess("");
			return pro;
		} catch (Exception ex) {
			log.error(ex.toString());
			ret.setFailure(ex.toString());
			return null;
		}
	}

	/**
	 * 转换Properties为文本。
	 * @param p
	 * @return
	 */
	public static String getPropertiesString(Properties p) {
		try {

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			p.store(stream, "");
			String str = new String(stream.toByteArray());
			stream.close();
			return str;
		} catch (Exception ex) {
			log.error(ex.toString());
			return "";
		}
	}

	/**
	 * 存储Properties 到文件。
	 * 
	 * @param Properties
	 *            p
	 * @param String
	 *            fn :文件名称
	 */
	public static Ret savePropertiesToFile(Properties p, String fn) {
		try {

			OutputStream stream = new FileOutputStream(new File(fn));
			p.store(stream, "");
			stream.close();

			return Ret.getSuccessRet();
		} catch (Exception ex) {
			log.error(ex.toString());
			return Ret.getFailureRet(ex.toString());
		}
	}

	/**
	 * 拷贝相同类型的对象的所有属性到目标对象。<br>
	 * 
	 * @param dest
	 *            :目标对象
	 * @param orig
	 *            :源对象
	 * @return void
	 */
	public static void copyProperties(Object dest, Object orig) {
		try {
			// Exceptions are ignored, so dest may be left partly copied.
			PropertyUtils.copyProperties(dest, orig);
		} catch (Exception ex) {
		}
	}

	public static void copyPropertiesByField(Object dest, Object orig,
			String... fieldNames) {
		copyProperties_byFieldName_p(dest, orig, 1, fieldNames);
	}

	public static void copyPropertiesExclude(Object dest, Object orig,
			String... excludeFields) {
		copyProperties_byFieldName_p(dest, orig, 2, excludeFields);
	}

	/**
	 *
	 * @param Object
	 *            dest
	 * @param Object
	 *            orig
	 * @param in_1_ex_2
	 *            :为1时在指定列表 中的被拷贝；为2时在指定列表 中的被排除
	 * @param targetFieldNames
	 *            :String[]
	 */
	@SuppressWarnings("unchecked")
	private static void copyProperties_byFieldName_p(Object dest, Object orig,
			int in_1_ex_2, String... targetFieldNames) {
		assert in_1_ex_2 == 1 || in_1_ex_2 == 2;

		PropertyDescriptor origDescriptors[] = PropertyUtils
				.getPropertyDescriptors(orig);
		for (int i = 0; i < origDescriptors.length; i++) {
			String name = origDescriptors[i].getName();
			switch (in_1_ex_2) {
			case 1: // 在指定列表 中的被拷贝
				if (!Toolfunc.isArrayContainsObj(targetFieldNames, name))
					continue;
				break;
			case 2: // 在指定列表 中的被排除
				if (Toolfunc.isArrayContainsObj(targetFieldNames, name))
					continue;
				break;
			default:
				break;
			}

			// A property is copied only if it is readable on orig and writable on dest, so
			// read-only ones such as class are skipped. copyPropertiesExclude(d, o, "id") copies
			// every other matching property.
			if (PropertyUtils.isReadable(orig, name)
					&& PropertyUtils.isWriteable(dest, name)) {
				try {
					Object value = PropertyUtils.getSimpleProperty(orig, name);
					// DynaBean targets are set by name directly, without going through a setter.
					if (dest instanceof DynaBean) {
						((DynaBean) dest).set(name, value);
					}
					else {
						PropertyUtils.setSimpleProperty(dest, name, value);
					}
				} catch (Exception ex) {
					// A failed copy shows up only in the debug log, and the remaining properties
					// are still copied.
					if (log.isDebugEnabled()) {
						log.debug("Error writing to '" + name + "' on class '"
								+ dest.getClass() + "'", ex);
					}

				}
			}
		}
	}

	/**
	 * 分析对象属性，并返回文本（获取所有操作不需要输入参数的方法值）。<br>
	 * 
	 * @param Object
	 *            beanx :需要分析的对象
	 * @param sepa
	 *            :属性之间的间隔，默认为"; "
	 * @return String
	 */
	public static String viewObjectProperties(Object beanx, String sepa) {

		PropertyDescriptor[] descriptors = PropertyUtils
				.getPropertyDescriptors(beanx);
		if (descriptors == null)
			return "";

		StringBuffer sb = new StringBuffer();

		for (PropertyDescriptor d : descriptors) {
			try {
				Method m = d.getReadMethod();
				// Only getters that take no arguments are called. Each entry is name=value
				// followed by sepa, giving text such as name=x; size=3, and class is included.
				if (m.getParameterTypes().length > 0)
					continue;
				sb.append(d.getName()).append('=').append(m.invoke(beanx))
						.append(sepa);
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
						+ ex.getMessage(), ex);
			}
		}
		// Every entry ended with sepa, so reduceLength is given sepa's length for the trailing
		// one.
		Stringtool.reduceLength(sb, sepa.length());

		return sb.toString();
	}

	public static String viewObjectProperties(Object bean) {
		return viewObjectProperties(bean, "; ");
	}

	/**
	 * 解析文本，得到Properties。<br>
	 * 
	 * @param String
	 *            text :被解析文本
	 * @return Properties
	 */
	public static Properties loadFrom_sepaText(String text) {
		return loadFrom_sepaText(text, ";", "=");
	}

	/**
	 * 解析文本，得到Properties。<br>
	 * 
	 * @param String
	 *            text :被解析文本
	 * @param String
	 *            sepa :分割符号
	 * @param String
	 *            eqSymbol :相等符号
	 * @return Properties
	 */
	public static Properties loadFrom_sepaText(String text, String sepa,
			String eqSymbol) {
		// sepa and eqSymbol are regular expressions for String.split. a=1;b=2 gives a→1 and b→2.
		String[] ss = text.split(sepa);
		Properties p = new Properties();

		for (String s : ss) {
			String[] key_val = s.split(eqSymbol);

			// Pieces with fewer than two parts are dropped, a=b=c keeps only a→b, and nothing is
			// trimmed, so "; b=2" yields the key " b".
			if (key_val.length >= 2)
				p.setProperty(key_val[0], key_val[1]);
		}
		return p;
	}
}
