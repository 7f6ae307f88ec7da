/*
 * Keeps named property values as WfPropUnit entries in insertion order, each with a value, a
 * one-character var type and a display serial. The typed setProp overloads either update an
 * existing unit in place or create a new one, taking its serial from defaultSerialPtr. Each
 * setProp overload then passes the key to the change listener, if one is set. Getters turn a
 * missing key into a caller-supplied default, or into zero or an empty string. The collection
 * round-trips through an XML form (a root holding elements with key, val and vartype attributes)
 * and a JSON object, and can be reordered by display serial.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.WfDom;
import com.dormelio.pub.tools.Ooptool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListSet;

import net.sf.json.JSONObject;

import org.dom4j.Element;

/**
 * Label : Property Collection / 属性集合
 */
public class WfProperties extends LinkedHashMap<String, WfPropUnit> {
	static final Log log = LogFactory.getLog();
	private static final long serialVersionUID = 20090527L;
	/**
	 * Highest display serial handed out so far. A unit created without an explicit serial gets
	 * this plus one, and an explicit larger serial raises it. It starts at 1, so the first
	 * auto-numbered property gets 2.
	 */
	int defaultSerialPtr = 1;
	/**
	 * Transient, so a deserialized collection has no listener until setPropertyChangeListener is
	 * called again.
	 */
	transient I_PropertyChangeListener propertyChangeListener = null;

	/**
	 * Only fills in a missing key; an existing unit keeps its value and type even when varType
	 * differs.
	 */
	public void checkPropExist(String key, String defaultVal, char varType) {
		if (containsKey(key))
			return;
		setProp(key, defaultVal, varType);
	}

	/**
	 * Always builds a fresh unit and replaces any existing one under key, so the old unit's serial
	 * is lost.
	 */
	public void setProp(String key, String val, char varType, int dispSerial) {
		WfPropUnit p = new WfPropUnit();
		p.setProp(key, val, varType);
		p.setDispSerial(dispSerial);
		super.put(key, p);

		// Keeps defaultSerialPtr at the maximum so later automatic serials do not reuse this one;
		// an explicit 10 makes the next automatic serial 11.
		if (dispSerial > defaultSerialPtr)
			defaultSerialPtr = dispSerial;

		if (propertyChangeListener != null)
			propertyChangeListener.onPropertyChanging(key);
	}

	/**
	 * Routes by runtime class to the matching typed overload. Null is stored as an empty string.
	 */
	public void setProp(String key, Object val) {
		if (val == null) {
			setProp(key, "");
			return;
		}
		if (val instanceof String) {
			setProp(key, (String) val);
			return;
		}
		if (val instanceof Integer) {
			setProp(key, (Integer) val);
			return;
		}
		if (val instanceof Long) {
			setProp(key, (Long) val);
			return;
		}
		if (val instanceof Boolean) {
			setProp(key, (Boolean) val);
			return;
		}
		if (val instanceof Float) {
			setProp(key, (Float) val);
			return;
		}
		if (val instanceof Double) {
			setProp(key, (Double) val);
			return;
		}
		if (val instanceof Timestamp) {
			setProp(key, (Timestamp) val);
			return;
		}

		// Any other class, such as Short or BigDecimal, is logged and stored through its string
		// form, getting var type 's' if the key is new.
		log.warn("unknown type <%s> on setProp <%s,%s>. use String instead.", Ooptool.getClassNameX(val, true), key,
				val);
		setProp(key, Toolfunc.toStringX(val));
	}

	/**
	 * An existing unit keeps its serial and only takes the new value. A new unit pre-increments
	 * defaultSerialPtr: with the pointer at 3 it gets serial 4, and the pointer becomes 4. The
	 * Integer, Long, Float, Double and Timestamp overloads below follow the same pattern.
	 */
	public void setProp(String key, Boolean val) {
		WfPropUnit p = get(key);
		if (p != null) {
			p.setVal(val);
		} else {
			p = new WfPropUnit(key, val);
			p.setDispSerial(++defaultSerialPtr);
			super.put(key, p);
		}
		if (propertyChangeListener != null)
			propertyChangeListener.onPropertyChanging(key);
	}

	public void setProp(String key, Integer val) {
		WfPropUnit p = get(key);
		if (p != null) {
			p.setVal(val);
		} else {
			p = new WfPropUnit(key, val);
			p.setDispSerial(++defaultSerialPtr);
			super.put(key, p);
		}
		if (propertyChangeListener != null)
			propertyChangeListener.onPropertyChanging(key);
	}

	public void setProp(String key, Long val) {
		WfPropUnit p = get(key);
		if (p != null) {
			p.setVal(val);
		} else {
			p = new WfPropUnit(key, val);
			p.setDispSerial(++defaultSerialPtr);
			super.put(key, p);
		}
		if (propertyChangeListener != null)
			propertyChangeListener.onPropertyChanging(key);
	}

	public void setProp(String key, Float val) {
		WfPropUnit p = get(key);
		if (p != null) {
			p.setVal(val);
		} else {
			p = new WfPropUnit(key, val);
			p.setDispSerial(++defaultSerialPtr);
			super.put(key, p);
		}
		if (propertyChangeListener != null)
			propertyChangeListener.onPropertyChanging(key);
	}

	public void setProp(String key, Double val) {
		WfPropUnit p = get(key);
		if (p != null) {
			p.setVal(val);
		} else {
			p = new WfPropUnit(key, val);
			p.setDispSerial(++defaultSerialPtr);
			super.put(key, p);
		}
		if (propertyChangeListener != null)
			propertyChangeListener.onPropertyChanging(key);
	}

	public void setProp(String key, Timestamp val) {
		WfPropUnit p = get(key);
		if (p != null) {
			p.setVal(val);
		} else {
			p = new WfPropUnit(key, val);
			p.setDispSerial(++defaultSerialPtr);
			super.put(key, p);
		}
		if (propertyChangeListener != null)
			propertyChangeListener.onPropertyChanging(key);
	}

	/**
	 * Unlike the two-argument String overload, this writes the raw val field and forces the given
	 * var type on an existing unit. A missing key goes through the four-argument overload with the
	 * next serial.
	 */
	public void setProp(String key, String val, char varType) {
		WfPropUnit p = get(key);
		if (p != null) {
			p.val = val;
			p.setVarType(varType);
			if (propertyChangeListener != null)
				propertyChangeListener.onPropertyChanging(key);
		} else {
			setProp(key, val, varType, defaultSerialPtr + 1);
		}
	}

	/**
	 *
	 * amap.setProp(key, val, 's');
	 *
	 * note: if you don't know the exact varType, 
	 * use first setProp will has 's' as default
	 * varType for this property.
	 *
	 * @param key : property name
	 * @param val : property value
	 */
	public void setProp(String key, String val) {
		// An existing unit keeps its var type and is updated through setValX; a new one defaults
		// to 's'.
		WfPropUnit p = get(key);
		if (p != null) {
			p.setValX(val);
			if (propertyChangeListener != null)
				propertyChangeListener.onPropertyChanging(key);
		} else {
			setProp(key, val, 's', defaultSerialPtr + 1);
		}
	}

	/**
	 * Never returns null: a missing key and a null string value both give an empty string.
	 */
	public String getPropValAsString(String key) {
		WfPropUnit p = get(key);
		if (p != null) {
			String val = p.getValAsString();
			if (val == null)
				return "";
			return val;
		}
		return "";
	}

	/**
	 * Returns null only for a missing key, so callers can tell an absent key from a present but
	 * empty value.
	 */
	public String getPropValAsString_null(String key) {
		WfPropUnit p = get(key);
		if (p != null) {
			String val = p.getValAsString();
			if (val == null)
				return "";
			return val;
		}
		return null;
	}

	public int getPropValAsInt(String key) {
		return getPropValAsInt(key, 0);
	}

	public int getPropValAsInt(String key, int defaultVal) {
		WfPropUnit p = get(key);
		if (p != null) {
			return p.getValAsInt();
		}
		return defaultVal;
	}

	public long getPropValAsLong(String key) {
		return getPropValAsLong(key, 0L);
	}

	public long getPropValAsLong(String key, long defaultVal) {
		WfPropUnit p = get(key);
		if (p != null) {
			return p.getValAsLong();
		}
		return defaultVal;
	}

	public float getPropValAsFloat(String key) {
		return getPropValAsFloat(key, (float) 0);
	}

	public float getPropValAsFloat(String key, float defaultVal) {
		WfPropUnit p = get(key);
		if (p != null) {
			return p.getValAsFloat();
		}
		return defaultVal;
	}

	public boolean getPropValAsBoolean(String key) {
		return getPropValAsBoolean(key, false);
	}

	/**
	 * The default is returned for a missing key and is also passed on to the unit's own boolean
	 * conversion.
	 */
	public boolean getPropValAsBoolean(String key, boolean defaultVal) {
		WfPropUnit p = get(key);
		if (p != null) {
			return p.getValAsBoolean(defaultVal);
		}
		return defaultVal;
	}

	/**
	 * Returns the stored object itself, whatever its type.
	 */
	public Object getPropVal(String key) {
		WfPropUnit p = get(key);
		if (p != null) {
			return p.val;
		}
		return null;
	}

	/**
	 * Unlike the one-argument form, this returns a present unit's string value as is, without
	 * replacing null.
	 */
	public String getPropValAsString(String key, String defVal) {
		WfPropUnit p = get(key);
		if (p != null)
			return p.getValAsString();
		return defVal;
	}

	public WfPropUnit getPropUnit(String key) {
		return get(key);
	}

	public Object getPropVal(String key, Object defVal) {
		WfPropUnit p = get(key);
		if (p != null) {
			return p.val;
		}
		return defVal;
	}

	public String listAllProperties() {
		return listAllProperties(";");
	}

	/**
	 * Every pair is followed by the delimiter, including the last, so two properties give
	 * "a=1;b=2;". A null or empty delimiter falls back to ";".
	 */
	public String listAllProperties(String delimiter) {
		if (delimiter == null || delimiter.length() == 0)
			delimiter = ";";
		StringBuffer s = new StringBuffer();

		for (Iterator<WfPropUnit> it = this.values().iterator(); it.hasNext();) {
			WfPropUnit p = it.next();
			s.append(p.key + "=" + p.val + delimiter);
		}
		return s.toString();
	}

	/**
	 * Clears first, then puts the same unit objects, so both collections share WfPropUnit
	 * instances. put is not overridden, so the listener is not called.
	 */
	public void copyFrom(WfProperties p) {
		this.clear();
		this.putAll(p);
	}

	/**
	 * Orders entries by dispSerial. The serials are TreeMap keys, so a clash moves the later unit
	 * to the next free integer: serials 3, 3, 4 are placed at 3, 4, 5. Only the placement changes;
	 * the units' own dispSerial values are not rewritten.
	 */
	public void sortByDispSerial() {
		TreeMap<Integer, WfPropUnit> treeMap = new TreeMap<Integer, WfPropUnit>();
		for (Iterator<WfPropUnit> it = this.values().iterator(); it.hasNext();) {
			WfPropUnit p = it.next();
			Integer keyi = new Integer(p.dispSerial);
			if (!treeMap.containsKey(keyi))
				treeMap.put(keyi, p);
			else {
				int i = p.dispSerial;
				do {
					keyi = new Integer(++i);
				} while (treeMap.containsKey(keyi));
				treeMap.put(keyi, p);
			}
		}
		// Reinserting after clear is what makes the LinkedHashMap iterate in sorted order.
		this.clear();
		for (Iterator<WfPropUnit> it = treeMap.values().iterator(); it.hasNext();) {
			WfPropUnit p = it.next();
			this.put(p.key, p);
		}
	}

	public boolean fromXML(String xml) {
		return fromXML(xml, true);
	}

	/**
	 * With clearFlag set, the map is emptied before the input is checked, so null or empty xml
	 * leaves it empty and still returns true.
	 */
	public boolean fromXML(String xml, boolean clearFlag) {
		if (clearFlag)
			clear();
		if (xml == null || xml.length() == 0)
			return true;
		xml = xml.trim();
		try {
			WfDom dom = new WfDom();
			dom.readFromString(xml);
			Element root = dom.getDocument().getRootElement();
			if (root == null)
				return false;

			// Each child of the root, whatever its element name, becomes one property. Its type is
			// the first character of vartype, with 's' passed as the fallback.
			for (@SuppressWarnings("unchecked")
			Iterator<Element> it = root.elementIterator(); it.hasNext();) {
				Element epu = it.next();
				String key = epu.attributeValue("key");
				String val = epu.attributeValue("val");
				char utype = Toolfunc.get1stCharFromString(epu.attributeValue("vartype"), 's');
				setProp(key, val, utype);
			}
			return true;
		} catch (Exception ex) {
			// A parse or read failure returns false; properties already set from earlier children
			// stay in place.
			return false;
		}
	}

	/**
	 * Writes the same layout that fromXML reads back, in iteration order, with each value in its
	 * string form.
	 */
	public String asXML() {
		WfDom dom = new WfDom();
		dom.createNewDocument();
		Element root = dom.getDocument().addElement("WfProperties");

		for (Iterator<WfPropUnit> it = this.values().iterator(); it.hasNext();) {
			WfPropUnit u = it.next();
			Element epu = root.addElement("prop");
			epu.addAttribute("key", u.key);
			epu.addAttribute("val", u.getValAsString());
			epu.addAttribute("vartype", Character.toString(u.getVarType()));
		}
		return dom.asXML(false);
	}

	public void setPropertyChangeListener(I_PropertyChangeListener propertyChangeResponser) {
		this.propertyChangeListener = propertyChangeResponser;
	}

	/**
	 * Label : 确保属性存在
	 */
	public void ensurePropExist(String key, Object defVal) {
		// Integer, Long, Float, Boolean and Timestamp defaults keep their types. Anything else,
		// including Double, is stored through its string form.
		if (!containsKey(key)) {
			if (defVal instanceof Integer)
				setProp(key, (Integer) defVal);
			else if (defVal instanceof Long)
				setProp(key, (Long) defVal);
			else if (defVal instanceof Float)
				setProp(key, (Float) defVal);
			else if (defVal instanceof Boolean)
				setProp(key, (Boolean) defVal);
			else if (defVal instanceof Timestamp)
				setProp(key, (Timestamp) defVal);
			else
				setProp(key, Toolfunc.toStringX(defVal));
		}
	}

	/**
	 * Builds a new collection instead of calling LinkedHashMap's clone. The units are shared
	 * through copyFrom, and the serial pointer and listener are carried over.
	 */
	@Override
	public WfProperties clone() {
		WfProperties p = new WfProperties();
		p.copyFrom(this);
		p.defaultSerialPtr = defaultSerialPtr;
		p.propertyChangeListener = propertyChangeListener;
		return p;
	}

	public String getWholeVarTypeString(String key) {
		WfPropUnit pu = get(key);
		if (pu == null)
			return null;
		return pu.getWholeVarTypeString();
	}

	/**
	 * Label : 当前属性集合转化为JSON字符串
	 */
	public String toJsonStr() {
		// Puts the stored objects as values and leaves their JSON conversion to JSONObject; var
		// types and serials are not written.
		JSONObject json = new JSONObject();
		for (WfPropUnit u : values()) {
			json.put(u.key, u.val);
		}
		return json.toString();
	}

	/**
	 * Each JSON entry goes through the Object setProp overload, so each type is chosen from the
	 * parsed value. Returns an empty collection when the parsed object is null, and null after
	 * logging when any exception is thrown.
	 */
	public static WfProperties fromJsonStr(String jsonStr) {
		try {
			JSONObject json = Toolfunc.jsonFromObject(jsonStr);
			WfProperties p = new WfProperties();
			if (json == null)
				return p;
			for (Object key : json.keySet()) {
				p.setProp(Toolfunc.toStringX(key), json.get(key));
			}
			return p;
		} catch (Exception ex) {
			log.error("WfProperties.fromJsonStr:" + ex.toString(), ex);
			return null;
		}
	}

	/**
	 * Returns a sorted copy instead of a live view. Keys iterate in String natural order rather
	 * than insertion order, and removing from the returned set does not change the map.
	 */
	@Override
	public Set<String> keySet() {
		return new ConcurrentSkipListSet<String>(super.keySet());
	}
}
