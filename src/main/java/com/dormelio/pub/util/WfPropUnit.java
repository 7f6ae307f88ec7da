/*
 * Stores one key-value pair together with a one-character type code that tells which boxed Java
 * class val must hold. The typed constructors and setVal pick the code from the value's class.
 * setProp, setValX and loadFromXML parse a string into that class through getValueByVarType. Each
 * getValAs method switches on the code and casts val, so val and varType must stay in step.
 * setVarType changes only the code, so a caller using it must keep val matching. asXML and
 * loadFromXML round-trip the three fields through one element with key, val and vartype
 * attributes.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.WfDom;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Element;

/**
 * The PropUnit is a key-val pair that key is fixed string while value can be flexible type in int/long/float/double/time,
 * and this class is expected to handle the data conversion among above formats.
 */
public class WfPropUnit implements Serializable {
	private static final long serialVersionUID = 20090527L;
	public static Log log = LogFactory.getLog();

	/**
	 * An epoch-zero time value, which getValAsString renders as an empty string.
	 */
	final static Timestamp ZERO_TIMESTAMP = new Timestamp(0);

	/**
	 * Excluded from JAXB field binding by the annotation.
	 */
	@XmlTransient
	public String key;
	@XmlTransient
	public Object val;
	private char varType; // Can be 'i': int,'l':long,'f':float,'d':double,'t':timestamp, 'b':boolean, 's':String(default)
	@XmlTransient
	public int dispSerial; // display serial number.

	/**
	 * Defaults to an empty string value with type code 's'.
	 */
	public WfPropUnit(){
		key = "";
		val = "";
		varType = 's';
	}
	
	/**
	 * Stores val exactly as given and does not check that it matches varType.
	 */
	public WfPropUnit(String key, Object val, char varType) {
		this.key = key;
		this.val = val;
		this.varType = varType;
	}

	public WfPropUnit(String key, int val) {
		// The primitive overloads box the value and delegate, and the wrapper overload supplies
		// the type code.
		this(key, new Integer(val));
	}

	public WfPropUnit(String key, Integer val) {
		this(key, val, 'i');
	}

	public WfPropUnit(String key, long val) {
		this(key, new Long(val));
	}

	public WfPropUnit(String key, Long val) {
		this(key, val, 'l');
	}

	public WfPropUnit(String key, Float val) {
		this(key, val, 'f');
	}

	public WfPropUnit(String key, float val) {
		this(key, new Float(val));
	}

	public WfPropUnit(String key, Double val) {
		this(key, val, 'd');
	}

	public WfPropUnit(String key, double val) {
		this(key, new Double(val));
	}

	public WfPropUnit(String key, Timestamp val) {
		this(key, val, 't');
	}

	public WfPropUnit(String key, Boolean val) {
		this(key, val, 'b');
	}

	public WfPropUnit(String key, boolean val) {
		this(key, new Boolean(val));
	}

	public WfPropUnit(String key, String val) {
		this(key, val, 's');
	}

	public String getFormatSymbol() {
		// Both 'i' and 'l' map to %d, and both 'f' and 'd' map to %f. Timestamps, strings and
		// unknown codes all use %s.
		switch (varType) {
		case 'b':
			return "%b";
		case 'i':
			return "%d";
		case 'l':
			return "%d";
		case 'f':
			return "%f";
		case 'd':
			return "%f";
		default:
			return "%s";
		}
	}

	/**
	 * Get val that is automatically converted to int according to the vartype.
	 */
	public int getValAsInt() {
		// Numeric narrowing truncates: a float of 2.9 gives 2, and time milliseconds are cast down
		// to int. Strings that fail to parse give the default 0. A null val with a typed code
		// throws NullPointerException on unboxing. An unknown code logs a warning and returns 0.
		switch (varType) {
		case 'b':
			return ((Boolean) val).booleanValue() ? 1 : 0;
		case 'i':
			return ((Integer) val).intValue();
		case 'l':
			return ((Long) val).intValue();
		case 'f':
			return ((Float) val).intValue();
		case 'd':
			return ((Double) val).intValue();
		case 's':
			return Numtool.parseInt((String) val, 0);
		case 't':
			return (int) ((Timestamp) val).getTime();
		default: {
			String classType = (val == null) ? "null" : val.getClass().getName();
			log.warn("WfPropUnit.getValAsInt", new Integer(2), "Unknown varType: "
						+ varType + ". val class type : " + classType);
			return 0;
		}
		}
	}

	public long getValAsLong() {
		// Same conversions as getValAsInt, but 't' yields the exact epoch milliseconds and no
		// 32-bit truncation happens.
		switch (varType) {
		case 'b':
			return ((Boolean) val).booleanValue() ? 1L : 0L;
		case 'i':
			return ((Integer) val).longValue();
		case 'l':
			return ((Long) val).longValue();
		case 'f':
			return ((Float) val).longValue();
		case 'd':
			return ((Double) val).longValue();
		case 's':
			return Numtool.parseLong((String) val, 0L);
		case 't':
			return ((Timestamp) val).getTime();
		default: {
			String classType = (val == null) ? "null" : val.getClass().getName();
			log.warn("WfPropUnit.getValAsInt", new Integer(2), "Unknown varType: "
					+ varType + ". val class type : " + classType);
			return 0L;
		}
		}
	}

	public float getValAsFloat() {
		// Time milliseconds are widened to float, which keeps only about 7 significant digits of
		// large epoch values.
		switch (varType) {
		case 'b':
			return ((Boolean) val).booleanValue() ? 1.0f : 0.0f;
		case 'i':
			return ((Integer) val).floatValue();
		case 'l':
			return ((Long) val).floatValue();
		case 'f':
			return ((Float) val).floatValue();
		case 'd':
			return ((Double) val).floatValue();
		case 's':
			return Numtool.parseFloat((String) val, 0.0F);
		case 't':
			return ((Timestamp) val).getTime();
		default: {
			String classType = (val == null) ? "null" : val.getClass().getName();
			log.warn("WfPropUnit.getValAsFloat", new Integer(2), "Unknown varType: "
					+ varType + ". val class type : " + classType);
			return 0.0f;
		}
		}
	}

	public double getValAsDouble() {
		// Time milliseconds become a double, which keeps them exactly up to 2^53.
		switch (varType) {
		case 'b':
			return ((Boolean) val).booleanValue() ? 1.0 : 0.0;
		case 'i':
			return ((Integer) val).doubleValue();
		case 'l':
			return ((Long) val).doubleValue();
		case 'f':
			return ((Float) val).doubleValue();
		case 'd':
			return ((Double) val).doubleValue();
		case 's':
			return Numtool.parseDouble((String) val, 0.0);
		case 't':
			return ((Timestamp) val).getTime();
		default: {
			String classType = (val == null) ? "null" : val.getClass().getName();
			log.warn("WfPropUnit.getValAsFloat", new Integer(2), "Unknown varType: "
					+ varType + ". val class type : " + classType);
			return 0.0;
		}
		}
	}
	
	public boolean getValAsBoolean() {
		// Uses false when the value cannot be read as a boolean.
		return getValAsBoolean(false);
	}

	public boolean getValAsBoolean(boolean defaultVal) {
		// Numeric codes are true when the value is non-zero. For 's', the text is parsed with
		// defaultVal as the fallback. 't' and unknown codes log a warning and return defaultVal.
		switch (varType) {
		case 'b':
			return ((Boolean) val).booleanValue();
		case 'i':
			return ((Integer) val).intValue() != 0;
		case 'l':
			return ((Long) val).intValue() != 0;
		case 'f':
			return ((Float) val).floatValue() != 0;
		case 'd':
			return ((Double) val).doubleValue() != 0;
		case 's':
			return Numtool.parseBoolean((String) val, defaultVal);
		case 't':
			log.warn("Data conversion : t -> i is not surppoted.");
			return defaultVal;
		default: {
			String classType = (val == null) ? "null" : val.getClass().getName();
			log.warn("WfPropUnit.getValAsBoolean", new Integer(2), "Unknown varType: "
					+ varType + ". val class type : " + classType);
			return defaultVal;
		}
		}
	}
	/**
	 * Get val as String type, all its original valType will be transparent for users.
	 */
	public String getValAsString() {
		// Ignores varType and relies on val's own toString, so a null val gives null rather than
		// an empty string.
		if (val == null) {
			return null;
		} else if ((val instanceof Timestamp) && val.equals(ZERO_TIMESTAMP)) {
			return "";
		} else {
			return val.toString();
		}
	}

	/**
	 * Return val as Timestamp, or null when the vartype cannot be converted.
	 */
	public Timestamp getValAsTime() {
		// Only 'l' (read as epoch milliseconds), 's' (parsed by Timetool) and 't' produce a value.
		// Every other code logs a warning and returns null.
		switch (varType) {
		case 'b':
			log.warn("Data conversion : b -> t is not surppoted.");
			return null;
		case 'i':
			log.warn("Data conversion : i -> t is not surppoted.");
			return null;
		case 'l':
			return new Timestamp(((Long) val).longValue());
		case 'f':
			log.warn("Data conversion : f -> t is not surppoted.");
			return null;
		case 'd':
			log.warn("Data conversion : d -> t is not surppoted.");
			return null;
		case 's':
			return Timetool.getTimestamp((String) val);
		case 't':
			return (Timestamp) val;
		default: {
			String classType = (val == null) ? "null" : val.getClass().getName();
			log.warn("Unknown varType: " + varType + ". val class type : " + classType);
			return null;
		}
		}
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public int getDispSerial() {
		return this.dispSerial;
	}

	// analyse the maybe internal value, then cast it to the internal type.

	/**
	 * 
	 * @param val
	 *            : input value as String type
	 * @param vtype
	 *            : target value type
	 * @return : cast val to the object type by using varType.
	 */
	public static Object getValueByVarType(String val, char vtype) {
		// Each numeric parse passes a zero fallback, so text that does not parse becomes 0 of the
		// target type. The return values are autoboxed to the wrapper matching the code. An
		// unknown code logs a warning and hands back the original string.
		switch (vtype) {
		case 'b':
			return Numtool.parseBoolean(val);
		case 'i':
			return Numtool.parseInt(val, 0);
		case 'l':
			return Numtool.parseLong(val, 0L);
		case 'f':
			return Numtool.parseFloat(val, 0.0F);
		case 'd':
			return Numtool.parseDouble(val, 0.0);
		case 's':
			return val;
		case 't':
			return Timetool.getTimestamp(val);
		default:
			log.warn("unsurpported var type: %c. %s", vtype, Toolfunc.getCallStack());
			return (Object) val;
		}
	}

	public boolean setProp(String key, String val, char vtype) {
		// The value is converted before anything is assigned, so the key, value and type code
		// change together. The method always returns true.
		Object o = getValueByVarType(val, vtype);
		this.key = key;
		this.val = o;
		this.varType = vtype;
		return true;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@XmlTransient
	public void setValX(String val) {
		Object o = getValueByVarType(val, this.varType);
		if (o != null) {
			this.val = o;
		} else {
			this.val = val;
			this.varType = 's';
		}
	}

	public void setVal(Object val) {
		// Chooses the type code from the runtime class. A value of any other class is logged and
		// leaves both val and varType unchanged.
		if (val instanceof String) {
			this.val = val;
			this.varType = 's';
		} else if (val instanceof Integer) {
			this.val = val;
			this.varType = 'i';
		} else if (val instanceof Long) {
			this.val = val;
			this.varType = 'l';
		} else if (val instanceof Float) {
			this.val = val;
			this.varType = 'f';
		} else if (val instanceof Double) {
			this.val = val;
			this.varType = 'd';
		} else if (val instanceof Boolean) {
			this.val = val;
			this.varType = 'b';
		} else if (val instanceof Timestamp) {
			this.val = val;
			this.varType = 't';
		} else {
			log.error("error objtype " + val.getClass().getName() + ". setVal ignored.");
		}
	}

	public void setVarType(char varType) {
		this.varType = varType;
	}

	public String getKey() {
		return key;
	}

	public Object getVal() {
		return val;
	}

	/**
	 * Convert the PropUnit to the xml string.
	 */
	public String asXML() {
		// Writes all three fields as attributes of a single WfPropUnit element. For example, key
		// "n", Integer 3 and type 'i' give key="n", val="3" and vartype="i". loadFromXML parses
		// that text back through setProp.
		WfDom dom = new WfDom();
		dom.createNewDocument();
		Element root = dom.getDocument().addElement("WfPropUnit");
		root.addAttribute("key", key);
		root.addAttribute("val", val.toString());
		root.addAttribute("vartype", Character.toString(varType));
		return dom.asXML(false);
	}

	/**
	 * Convert xml string to the PropUnit object
	 * 
	 * @param xml
	 */
	public boolean loadFromXML(String xml) {
		// Null or empty input returns false without touching any field.
		if (xml == null || xml.length() == 0) {
			return false;
		}

		xml = xml.trim();
		try {
			WfDom dom = new WfDom();
			dom.readFromString(xml);
			Element root = dom.getDocument().getRootElement();
			if (root == null) {
				return false;
			}
			String k = root.attributeValue("key");
			String v = root.attributeValue("val");
			// 's' is passed as the fallback when the vartype attribute yields no character.
			char vtype = Toolfunc.get1stCharFromString(root.attributeValue("vartype"), 's');
			this.setProp(k, v, vtype);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public char getVarType() {
		return varType;
	}

	public String getVarTypeAsString() {
		return String.format("%c", varType);
	}
	
	

	/**
	 * @return String representation of the vartype. e.g. 'i' will returns int as
	 *         string.
	 */
	public String getWholeVarTypeString() {
		return getWholeVarTypeString(varType);
	}

	/**
	 * 
	 * @param varType
	 *            : char variable type.
	 * @return String representation of the vartype. e.g. 'i' will returns int as
	 *         string.
	 */
	public static String getWholeVarTypeString(char varType) {
		// Unknown codes log a warning and fall back to "String", the same way getFormatSymbol
		// falls back to %s.
		switch (varType) {
		case 'b':
			return "boolean";
		case 'i':
			return "int";
		case 'l':
			return "long";
		case 'd':
			return "double";
		case 'f':
			return "float";
		case 's':
			return "String";
		case 't':
			return "Timestamp";
		default:
			log.warn("Unknown varType<%c>, getWholeVarTypeString returns String", varType);
			return "String";
		}
	}

	public String toString() {
		// Built with commons-lang ToStringBuilder, which lists the key, val and varType fields but
		// not dispSerial.
		return new ToStringBuilder(this).append("key", key).append("val", val).append(
				"varType", varType).toString();
	}

}
