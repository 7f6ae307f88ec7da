/*
 * Static helpers used across the application: filling, slicing, comparing and hex-dumping byte
 * arrays; joining arrays and collections into delimited text; null-tolerant checks and
 * conversions; formatting stack traces for logs; finding classes and resources through the running
 * app's class loader; enumerating threads; and listing serial ports. The stack helpers build on
 * one another: getCallStack captures the current thread's frames and passes them to
 * getCallStackText, and getAllThreadDesc uses the same text builder for each thread. The only
 * mutable static state is the lazily created Random and the first-call flag for port listing.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.util.ThreadBean;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.Closeable;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.comm.CommPortIdentifier;
import javax.swing.JOptionPane;

import net.sf.json.JSONObject;

public class Toolfunc {
	static final Log log = LogFactory.getLog();

    /**
     * Overwrites every element with data; an empty array is left unchanged and a null array
     * throws.
     */
    public static void fillByteArray(byte[] bytes, byte data) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data;
        }
    }

	/**
     *填充到字节组 targetBytes 中,超过targetBytes的长度则截断填充项
     * @param offset
     * @param fillLen - 填充的长度，可以少于fillBytes的长度
     */
    public static void fillByteArray(byte[] targetBytes, byte[] fillBytes, int offset, int fillLen) {
        // fillLen is clamped to the source length, and the loop also stops at the end of
        // targetBytes. For a 4-byte target, a 3-byte fill, offset 2 and fillLen 5, fillLen becomes
        // 3 and only target[2] and target[3] are written. A negative offset throws.
        if (fillLen > fillBytes.length) {
            fillLen = fillBytes.length;
        }
        for (int i = offset, j = 0; i < targetBytes.length && j < fillLen; i++, j++) {
            targetBytes[i] = fillBytes[j];
        }
    }

	/**
     * kernel from Exception, 6 levels visible, most recently 3 level will be muteed,
     */
    public static String getExStack(Exception ex) {
        // Skips frames 0 to 2 of the exception's trace and returns frames 3 through 8, each
        // followed by CRLF.
        return getExStack(ex, 3, 6);
    }

	/**
     * kernel from Exception.
     * @param muteTopLevels - how much top levels will be mute this
     * @param maxVisibleLevels - how much levels will visible
     */
    public static String getExStack(Exception ex, int muteTopLevels, int maxVisibleLevels) {
        StackTraceElement[] stacks = ex.getStackTrace();
        StringBuilder s = new StringBuilder();
        // end is the exclusive upper index, so muteTopLevels 3 and maxVisibleLevels 6 visit
        // indices 3 to 8, fewer if the trace is shorter; a trace of 3 or fewer frames yields an
        // empty string.
        final int end = maxVisibleLevels + muteTopLevels;
        for (int i = muteTopLevels; i < stacks.length && i < end; i++) {
            StackTraceElement e = stacks[i];
            s.append(e.toString()).append("\r\n");
        }
        return s.toString();
    }

    public static int getLineNumberInSource() {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // In the array from Thread.getStackTrace, index 0 is getStackTrace itself and index 1 is
        // this method, so index 2 is the caller whose line is reported; 0 is returned when the JVM
        // supplies too few frames.
        return stacks.length > 2 ? stacks[2].getLineNumber() : 0;
    }

    public static String getDrawInfoString(Rectangle rect) {
        // Produces the "x=..;y=..;w=..;h=.." form that parseRect reads back.
        return String.format("x=%d;y=%d;w=%d;h=%d", rect.x, rect.y, rect.width, rect.height);
    }

	//基本类型名到包装类名的映射
    static final Map<String, String> packedTypeMap = new HashMap<String, String>();

	static {
        packedTypeMap.put("int", "Integer");
        packedTypeMap.put("boolean", "Boolean");
        packedTypeMap.put("float", "Float");
        packedTypeMap.put("char", "Character");
        packedTypeMap.put("double", "Double");
        packedTypeMap.put("byte", "Byte");
        packedTypeMap.put("long", "Long");
        packedTypeMap.put("short", "Short");
	}

	/**
	 * Maps a primitive name such as "int" to "Integer"; any other name, including an already boxed
	 * one or null, is returned unchanged.
	 */
	public static String getPackedTypeBySimpleType(String javaVarType) {
        String packedType = packedTypeMap.get(javaVarType);
        if (packedType != null) {
            return packedType;
        }
        return javaVarType;
	}

	/**
     * 返回字符串的第一个字符,如果为null或空,则返回指定的character
     *
     * @param str
     * @param defForNullOrEmpty
     * @return
     */
    public static char get1stCharFromString(String str, char defForNullOrEmpty) {
        if (str == null || str.length() == 0) {
            return defForNullOrEmpty;
        }
        return str.toCharArray()[0];
    }

	public static String getRmiUrl(String hostIp, int port, String name) {
        // Builds a name without a scheme, e.g. ("host", 1099, "svc") gives "//host:1099/svc".
        return "//" + hostIp + ":" + port + "/" + name;
	}

	//string
	/**
     * 得到myUnit之前的字符串；lastUnit不为空且存在时，从lastUnit位置的下一个字符开始截取
     * @param s
     * @param lastUnit 可以为空，
     * @param myUnit
     * @return
     */
    public static String getSubstringByUnit(String s, String lastUnit, String myUnit) {
        if (s == null) {
            log.warn("string is null when getSubstringByUnit . ");
            return "";
        }

        // Only the first occurrence of myUnit counts, and a missing myUnit yields "" rather than
        // the whole string. Example: s "a=1;b=2;", lastUnit "=", myUnit ";" gives i 3 and last 1,
        // so the result is substring(2, 3) = "1".
        int i = s.indexOf(myUnit);
        if (i == -1) {
            return "";
        } else {
            if (lastUnit == null || "".equals(lastUnit)) {
                return s.substring(0, i);
            } else {
                // Without lastUnit ending before myUnit in s, the cut starts at index 0.
                int last = s.indexOf(lastUnit);
                if (last == -1 || last + lastUnit.length() > i) {
                    return s.substring(0, i);
                }
                return s.substring(last + lastUnit.length(), i);
            }
        }
    }

	/**
     * 原String的字节结尾+1个字节'\0'.
     */
    public static byte[] getBytesWithAdd0(String s) {
        // String.getBytes uses the platform default charset, so the byte count can differ from the
        // character count for non-ASCII text; the result is one byte longer, e.g. "ab" gives {97,
        // 98, 0}.
        byte[] sb = s.getBytes();
        int len = sb.length;
        byte[] b = new byte[len + 1];
        for (int i = 0; i < len; i++) {
            b[i] = sb[i];
        }
        b[len] = 0;
        return b;
    }

	/**
     * return the length of previous bytes of <code>0</code>
     * @param bytes
     * @return
     */
    public static int getZeroEndBytesLen(byte[] bytes) {
        // Counts bytes before the first 0, e.g. {5, 0, 7} gives 1; with no 0 present it returns
        // bytes.length.
        int i = 0;
        for (byte b : bytes) {
            if (b == 0) {
                return i;
            }
            i++;
        }
        return i;
    }

    /**
     * Elements are compared with equals, and a null matches only a null. Both arrays must be
     * non-null because reading length on null throws.
     */
    public static boolean isArrayEquals(Object[] array1, Object[] array2) {
        if (array1.length != array2.length) {
            return false;
        }
        for (int i = 0; i < array1.length; i++) {
            if (array1[i] == null) {
                if (array2[i] != null) {
                    return false;
                }
            } else {
                if (!array1[i].equals(array2[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same comparison for bytes with no null handling; isArrayEquals(byte[], byte[]) is the
     * null-tolerant form.
     */
    public static boolean isByteArrayEquals(byte[] array1, byte[] array2) {
        if (array1.length != array2.length) {
            return false;
        }
        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

	/**
     * @param bytes
     * @param zeroEnd 是否在发现取出项为'\0'时终止
     * @return
     */
    public static String listByteArray(byte[] bytes, boolean zeroEnd) {
        if (bytes == null) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // With zeroEnd set, the first 0 byte ends the listing and is not printed.
            if (zeroEnd && b == 0) {
                return s.toString();
            }
            // Masking with 0xff prints the unsigned value, so byte -1 becomes "FF" instead of a
            // sign-extended form.
            s.append(String.format("%02X", b & 0xff)).append(' ');
        }
        // Called with 1, the width of the space appended after each byte.
        Stringtool.reduceLength(s, 1);
        return s.toString();
    }

    public static String listByteArray(byte[] bytes, int length) {
        if (bytes == null) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        int idx = 0;
        for (byte b : bytes) {
            // length caps the number of bytes listed; a length at or above bytes.length lists all
            // of them.
            if (idx >= length) {
                return s.toString();
            }
            s.append(String.format("%02X", b & 0xff)).append(' ');
            idx++;
        }
        Stringtool.reduceLength(s, 1);
        return s.toString();
    }

	/**
     * @param bytes
     * @param zeroEnd 是否在发现取出项为'\0'时终止
     * @return
     */
    public static String listCharArray(char[] bytes, boolean zeroEnd) {
        StringBuilder s = new StringBuilder();
        for (char b : bytes) {
            if (b == '\0' && zeroEnd) {
                return s.toString();
            }
            // Integer.toHexString writes lowercase digits without padding, so '\n' becomes "a",
            // unlike the two-digit uppercase output of listByteArray. A null array throws.
            s.append(Integer.toHexString(b)).append(' ');
        }
        Stringtool.reduceLength(s, 1);
        return s.toString();
    }

	/**
     * 输出为: o1 + separator + o2 + separator + ...
     * @param datas
     * @param separator
     * @return
     */
    public static String listCollection(Collection datas, String separator) {
        // datas must be non-null; elements are appended as String.valueOf would show them, so a
        // null element prints "null".
        StringBuilder sb = new StringBuilder();
        for (Object o : datas) {
            sb.append(o).append(separator);
        }
        Stringtool.reduceLength(sb, separator.length());
        return sb.toString();
    }

    public static String listIntArray(int[] intArray) {
        if (intArray == null) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (int i : intArray) {
            s.append(i).append(' ');
        }
        Stringtool.reduceLength(s, 1);
        return s.toString();
    }

	/**
     * 将字符串中前面没有'\r'的'\n'变为"\r\n"
     *
     * @param s
     * @return
     */
    public static String insertReturnForLineFeed(String s) {
        // The first character is handled on its own because it has no predecessor to check.
        // Example: "a\nb\r\nc" becomes "a\r\nb\r\nc", and a lone '\r' is left as is.
        char[] chars = s.toCharArray();
        int len = chars.length;
        StringBuffer sout = new StringBuffer();
        if (len > 0) {
            if (chars[0] == '\n') {
                sout.append("\r\n");
            } else {
                sout.append(chars[0]);
            }
        }
        char c;
        for (int i = 1; i < len; i++) {
            c = chars[i];
            if (c == '\n' && chars[i - 1] != '\r') {
                sout.append("\r\n");
            } else {
                sout.append(c);
            }
        }
        return sout.toString();
    }

    public static String listArray(Object[] sa, String separator) {
        if (sa == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sa.length; i++) {
            sb.append(sa[i]).append(separator);
        }
        // The length check stops an empty array from cutting to a negative length; otherwise the
        // last separator is removed, e.g. {1, 2} with ", " gives "1, 2".
        if (sb.length() > 0) {
            sb.setLength(sb.length() - separator.length());
        }
        return sb.toString();
    }

    /**
     * Each inner array becomes one line with the separator after every element, including the
     * last; only the final newline is removed, so {{1,2},{3}} with "," gives "1,2,\n3,". A null
     * row throws.
     */
    public static String listArray2(Object[][] sa, String separator) {
        if (sa == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object[] oo : sa) {
            for (Object o : oo) {
                sb.append(o).append(separator);
            }
            sb.append("\n");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - "\n".length());
        }
        return sb.toString();
    }

    /**
     * Same join as listArray for a collection, which must be non-null.
     */
    public static String collectionToString(Collection sa, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object s : sa) {
            sb.append(s).append(separator);
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - separator.length());
        }
        return sb.toString();
    }

    /**
     * @param wholeName
     *        java.lang.String:
     * return "java.lang" <code>;</code>
     */
    public static String getPackageNameFromWholeName(String wholeName) {
        // E.g. "java.lang.String" gives "java.lang"; a name with no dot gives "".
        if (wholeName == null || wholeName.length() == 0) {
            return "";
        }
        int i;
        if ((i = wholeName.lastIndexOf(".")) != -1) {
            return wholeName.substring(0, i);
        } else {
            return "";
        }
    }

    /**
     * Keeps the text after the last dot and prefixes leadingString, e.g. ("java.lang.String", "I")
     * gives "IString". A null wholeName returns null, unlike getPackageNameFromWholeName.
     */
    public static String getSimpleClassName(String wholeName, String leadingString) {
        if (wholeName == null) {
            return null;
        }
        int i;
        if ((i = wholeName.lastIndexOf(".")) != -1) {
            return leadingString + wholeName.substring(i + 1);
        } else {
            return leadingString + wholeName;
        }
    }

	/**
     * 解决两个相比较的对象中有任何一个为null的情况。
     * @param obj1
     * @param obj2
     * @param valOnAllNull 在都为null的时候返回
     * @return
     */
    public static boolean isObjectEquals(Object obj1, Object obj2, boolean valOnAllNull) {
        // valOnAllNull decides only when both are null; with a non-null obj1, obj1.equals handles
        // a null obj2.
        if (obj1 == null) {
            if (obj2 == null) {
                return valOnAllNull;
            } else {
                return false;
            }
        }
        return obj1.equals(obj2);
    }

	/**
	 * Turns a dotted class name into a resource path and returns the file part of its URL, or ""
	 * when nothing is found. Example: "java.lang.String" becomes "/java/lang/String.class", and
	 * resolveName strips the slash to give "java/lang/String.class".
	 */
	public static String locateClassFile(String className) {
		className = className.replace('.', '/');
		if (!className.startsWith("/")) {
			className = "/" + className;
		}
		className += ".class";

		className = resolveName(className);

		ClassLoader cl = null;
		// The running app's class loader is preferred so classes in its class pool are found;
		// without an app, or when the pool gives no loader, the system loader is used.
		AbstractApp app = AbstractApp.getApp();
		if (app != null) {
			cl = app.getClassPool().getClassLoader();
		}

		URL url;
		if (cl == null) {
			if ((url = ClassLoader.getSystemResource(className)) != null) {
				return (url.getFile());
			} else {
				return "";
			}
		} else {
			if ((url = cl.getResource(className)) != null) {
				return (url.getFile());
			} else {
				return "";
			}
		}
	}

    /**
     * Uses the same loader choice as locateClassFile, but passes the name unchanged, so callers
     * must supply a path in the form ClassLoader.getResource expects, such as
     * "java/lang/String.class".
     */
    public static URL getResource(String className) {
        ClassLoader cl = null;
        AbstractApp app = AbstractApp.getApp();
        if (app != null) {
            cl = app.getClassPool().getClassLoader();
        }
        return cl == null ? ClassLoader.getSystemResource(className) :
            cl.getResource(className);
    }

    public static Rectangle parseRect(String drawInfo) {
        // The assert runs only with assertions enabled; otherwise a null fails at split.
        assert (drawInfo != null);
        Map<String, Integer> m = new HashMap<String, Integer>();
        for (String s : drawInfo.split(";")) {
            // Pieces without exactly one '=' are skipped, a non-numeric value throws
            // NumberFormatException, and a repeated key overwrites the earlier value.
            String[] ss = s.split("=");
            if (ss.length == 2) {
                m.put(ss[0], Integer.parseInt(ss[1]));
            }
        }
        int x, y, w, h;
        // Missing keys default to 0, e.g. "x=1;w=5" gives Rectangle(1, 0, 5, 0).
        x = m.containsKey("x") ? m.get("x") : 0;
        y = m.containsKey("y") ? m.get("y") : 0;
        w = m.containsKey("w") ? m.get("w") : 0;
        h = m.containsKey("h") ? m.get("h") : 0;
        return new Rectangle(x, y, w, h);
    }

	public static byte[]pickByteArray(byte[]sbytes, int offset, int len) {
        // Copies at most len bytes, fewer if the source ends first; a 10-byte source with offset 8
        // and len 5 gives 2 bytes. offset must not exceed sbytes.length, or m is negative and the
        // allocation throws.
        int m = Math.min(len, sbytes.length - offset);
        byte[]bb = new byte[m];
        for (int i = 0, ptr = offset; i < m; i++, ptr++) {
            bb[i] = sbytes[ptr];
        }
        return bb;
	}

    /**
     * 在bytes中抽出以0x00中结尾的一段字节组,从offset起
     */
    public static byte[] pickByteArraySZ(byte[] bytes, int offset) {
		// The first pass counts non-zero bytes from offset up to the first 0 or the end, and the
		// second copies them without the terminator. Example: {1, 2, 0, 3} at offset 0 gives {1,
		// 2}, and an offset at or past the end gives an empty array.
		int count = 0;
		for (int i = offset; i < bytes.length; i++) {
			byte b = bytes[i];
			if (b != 0x00) {
				count++;
			} else {
				break;
			}
		}
		byte[]ret = new byte[count];
		for (int i = 0; i < count; i++) {
			ret[i] = bytes[i + offset];
		}
		return ret;
    }

	/**
     * 以字节为单位,Xor 到 targetBytes中,返回的是成功的字节个数
     */
    public static int xorBytes(byte[] targetBytes, byte[] key) {
		// Only the overlapping prefix changes; applying the same key again restores the original
		// bytes.
		int m = Math.min(targetBytes.length, key.length);
		for (int i = 0; i < m; i++) {
			targetBytes[i] ^= key[i];
		}
	return m;
	}

	/**
	 * Names starting with "/" are absolute and lose the slash; others get this class's package
	 * prepended, e.g. "x.class" becomes "com/dormelio/pub/tools/x.class".
	 */
	private static String resolveName(String name) {
		if (name == null) {
			return name;
		} else {
			if (!name.startsWith("/")) {
				// The loop unwraps array types to their element class; Toolfunc.class is not an
				// array, so c stays Toolfunc.class.
				Class c;
				for (c = Toolfunc.class; c.isArray(); c = c.getComponentType()) {
				}
				String baseName = c.getName();
				int index = baseName.lastIndexOf('.');
				if (index != -1) {
					name = baseName.substring(0, index).replace('.', '/') + "/" + name;
				}
			} else {
				name = name.substring(1);
			}

			return name;
		}
	}

    /**
     * Unlike String.valueOf, null becomes "" instead of "null".
     */
    public static String toStringX(Object o) {
        if (o == null) {
            return "";
        }
        return (o instanceof String) ? (String) o : o.toString();
    }

    public static String toStringX(Object o, String varOnNull) {
        if (o == null) {
            return varOnNull;
        }
        return o.toString();
    }

    public static boolean isArrayEmptyX(Object[] ass) {
        if (ass == null) {
            return true;
        }
        return ass.length == 0;
    }

    public static boolean isSetEmptyX(Collection ass) {
        if (ass == null) {
            return true;
        }
        return ass.size() == 0;
    }

    public static boolean isMapEmptyX(Map m) {
        if (m == null) {
            return true;
        }
        return m.isEmpty();
    }

    public static String[] getStringArrayFromStringList(Collection<String> list) {
        String[] ss = new String[list.size()];
        int i = 0;
        for (String s : list) {
            ss[i++] = s;
        }
        return ss;
    }

    public static boolean isArrayContainsObj(Object[] array, Object obj) {
        if (array == null || obj == null) {
            return false;
        }
        for (Object o : array) {
            if (obj.equals(o)) {
                return true;
            }
        }
        return false;
    }

    public static String showExceptionBox(Component parent, String title, Exception ex) {
        // The message is logged before the modal dialog, which blocks until closed, and is then
        // returned so the caller can reuse it.
        String s = String.format("%s : %s", ex.getClass().getName(), ex.toString());
        if (title == null) {
            title = "错误";
        }
        log.error(s);
        JOptionPane.showMessageDialog(parent, s, title, JOptionPane.ERROR_MESSAGE);
        return s;
    }

    public static void sleep(int ms) {
        try {
            // An interrupt ends the sleep early and is swallowed without rethrowing.
            Thread.sleep(ms);
        } catch (InterruptedException ex) {}
    }

    public static Object getFirstObjectInArray(Object[] array) {
        return (array == null || array.length == 0) ? null : array[0];
    }

    public static Object getLastObjectInArray(Object[] array) {
        return (array == null || array.length == 0) ? null : array[array.length - 1];
    }

	public static String getCurrentFunctionName() {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // Index 2 is the caller, as in getLineNumberInSource; its toString gives class, method,
        // file and line.
        return stacks.length > 2 ? stacks[2].toString() : "";
	}

	/**
     * 对于异常，可以用ex.getStackTrace() 获得 StackTraceElement[]
     * @param stack
     * @return
     */
    public static String getCallLocation(StackTraceElement[] stack) {
        // Index 0 of an exception's trace is the frame where it was created.
        if (stack == null || stack.length < 1) {
            return "";
        }
        return stack[0].toString();
    }

    public static String getUpFunctionName() {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // Index 3 is the caller's caller, one frame further up than getCurrentFunctionName.
        return stacks.length > 3 ? stacks[3].toString() : "";
    }

	public static void logCodeStack(String prefix) {
        // Through getCallStack, the first frame shown is logCodeStack itself.
        log.debug("run:" + prefix + " at:" + Toolfunc.getCallStack());
	}

    public static String getCallStackText(StackTraceElement[] stacks, int muteTopLevels, int maxVisibleLevels) {
        StringBuilder s = new StringBuilder();
        final int end = maxVisibleLevels + muteTopLevels;
        // Frames are indented four spaces, and the listing stops at the first sun.reflect frame,
        // which also drops every frame below it.
        for (int i = muteTopLevels; i < stacks.length && i < end; i++) {
            StackTraceElement e = stacks[i];
            String func = e.toString();
            if (func.startsWith("sun.reflect")) {
                break;
            }
            s.append("    ").append(func).append("\r\n");
        }
        return s.toString();
    }

    public static String getCallStack() {
        // Both branches start at this method's caller. With SGlobal.stackLogEnable on, up to 12
        // indented frames follow; otherwise only that single frame is returned, with no indent or
        // line ending.
        return SGlobal.stackLogEnable ? getCallStack(3, 12) : getUpFunctionName();
    }

	public static String getCallStack2() {
        // Always gives the full listing, whatever SGlobal.stackLogEnable says.
        return getCallStack(3, 12);
	}

    public static String getCallStack(int muteTopLevels, int maxVisibleLevels) {
        // When reached through getCallStack() or getCallStack2(), muting 3 frames skips
        // getStackTrace, this method and that wrapper.
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        return getCallStackText(stacks, muteTopLevels, maxVisibleLevels);
    }

    /**
     * A null array throws; the result is a new, growable ArrayList.
     */
    public static List toList(Object[] array) {
        List list = new ArrayList();
        for (Object o : array) {
            list.add(o);
        }
        return list;
    }

    public static String printClassLocation(String className) {
        // The text is always returned but is logged only when SGlobal.debugLogEnable is set.
        String location = Toolfunc.locateClassFile(className);
        String s = String.format("class <%s>, location:<%s>", className, location);
        if (SGlobal.debugLogEnable) {
            log.debug(s);
        }
        return s;
    }

    /**
     * Created on the first call to random() and then shared by every caller.
     */
    private static Random randomNumberGenerator;

    /**
     * 返回延迟创建的共享随机数生成器
     * @return
     */
    public static synchronized Random random() {
		// synchronized makes the null check and creation atomic, so concurrent first calls get the
		// same instance.
		if (randomNumberGenerator == null) {
            randomNumberGenerator = new Random();
		}
        return randomNumberGenerator;
    }


    public static void closeX(Closeable objToClose) {
        if (objToClose != null) {
            try {
                // An IOException from close is swallowed, so the caller never sees it.
                objToClose.close();
            } catch (IOException ex) {
            }
        }
    }

    public static void closeX(Closeable... objs) {
        // Each element goes through the single-argument closeX, so null elements are skipped and
        // an IOException from one close does not stop the rest.
        if (objs == null) {
            return;
        }
        for (Closeable objToClose : objs) {
            closeX(objToClose);
        }
    }

    /**
     * Read and cleared only by listComPortsOnFirstTime.
     */
    private static boolean firstTime = true;

    /**
     * 仅在首次调用时列出所有可用的通信端口.
     */
    public static void listComPortsOnFirstTime() {
        if (firstTime) {
            int size = 0;
            try {
                StringBuffer sb = new StringBuffer();

                log.info("开始查找通信口。如果程序出现低级异常而退出，请检查javacomm环境，并用BlackBox.jar检测之，确保正常工作。");
                // Any exception while enumerating or describing ports is logged rather than
                // thrown.
                Enumeration en = CommPortIdentifier.getPortIdentifiers();
                while (en.hasMoreElements()) {
                    CommPortIdentifier o = (CommPortIdentifier) en.
                            nextElement();
                    sb.append("port name:<").append(o.getName()).append(">, port type:<").
                            append(o.getPortType())
                            .append(">\n");
                    size++;
                }

                log.info("Total usable ports: %d. List:\n%s", size, sb.toString());
            } catch (Exception ex) {
                log.error("查找通信端口错误：" + ex.toString(), ex);
            }

            // Cleared outside the try, so a failed listing is not retried on later calls.
            firstTime = false;
        }
    }


    public static String listArray(Collection list, String sepa) {
        // Passes "," as the separator used between members of array elements.
        return listArray(list, sepa, false, ",");
    }

    /**
     *
     * @param list
     * @param sepa
     * @param recurArray - 如果遇到Object是数组的情况,就将其打印在一行
     * @param arrayMemSepa - 集合中遇到数组的情况时，数组中各成员之间的分隔符
     * @return
     */
    public static String listArray(Collection list, String sepa, boolean recurArray,
                                   String arrayMemSepa) {
        if (list == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (Object s : list) {
            // Object[] elements are expanded member by member with arrayMemSepa between them;
            // primitive arrays are not Object[] and are appended through toString.
            if (s instanceof Object[]) {
                for (Object o : (Object[]) s) {
                    sb.append(o).append(arrayMemSepa);
                }
                Stringtool.reduceLength(sb, arrayMemSepa.length());
            } else {
                sb.append(s);
            }
            sb.append(sepa);
        }
        Stringtool.reduceLength(sb, sepa.length());
        return sb.toString();
    }

    public static boolean isArrayEquals(byte[] bytes1, byte[] bytes2) {
        // Two nulls are equal and a single null is not; otherwise length and then each byte are
        // compared.
        if (bytes1 == null) {
            return bytes2 == null;
        }
        if (bytes2 == null) {
            return false;
        }

        if (bytes1.length != bytes2.length) {
            return false;
        }
        for (int i = 0; i < bytes1.length; i++) {
           if (bytes1[i] != bytes2[i]) {
               return false;
           }
        }
        return true;
    }

    /**
     * @param obj
     * @param list
     * @return 判断一个元素是否在数组中
     */
    public static boolean isObjectInList(Object obj, Object... list) {
        // A null obj is never found, even if list holds a null; list itself must be non-null.
        if (obj == null) {
            return false;
        }
        for (Object o : list) {
            if (obj.equals(o)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyObjNull(Object... list) {
        // With no arguments it returns false; passing a null array as the varargs throws.
        for (Object o : list) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

	public static void SystemDelayExit(int delay_ms, int exitCode) {
        // Logs where the exit came from and waits delay_ms, which an interrupt shortens. It then
        // shows a dialog through Wftool.messageDialog and ends the JVM with exitCode only after
        // that call returns.
        log.info("SystemDelayExit at:" + getCallStack());
        try {
            Thread.sleep(delay_ms);
        } catch (InterruptedException ex) {
        }
        Wftool.messageDialog(true, "System.exit:" + Toolfunc.getCurrentFunctionName());
        System.exit(exitCode);
	}

    public static JSONObject jsonFromObject(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        try {
            // Any parse failure is logged and turned into null, so null means either null input or
            // text that could not be parsed.
            JSONObject obj = JSONObject.fromObject(jsonStr);
            return obj;
        } catch (Exception ex) {
            log.error("jsonFromObject err:" + ex.getMessage() + ". jsonStr=" + jsonStr, ex);
            return null;
        }
    }

    public static JSONObject jsonFromObject(String jsonStr, Ret ret) {
        if (jsonStr == null) {
            // ret must be non-null. On success setSuccess receives the input text; null input or a
            // parse failure calls setFailure with "jsonStr null".
            ret.setFailure("jsonStr null");
            return null;
        }
        try {
            JSONObject obj = JSONObject.fromObject(jsonStr);
            ret.setSuccess(jsonStr);
            return obj;
        } catch (Exception ex) {
            log.error("jsonFromObject err:" + ex.getMessage() + ". jsonStr=" + jsonStr, ex);
            ret.setFailure("jsonStr null");
            return null;
        }
    }

    public static Thread[] findAllThreads() {
        // Climbing parents from the current thread's group reaches the root group, so threads of
        // every group are included.
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        ThreadGroup topGroup = group;

        /* 遍历线程组树，获取根线程组 */
        while (group != null) {
            topGroup = group;
            group = group.getParent();
        }
        /* 激活的线程数加倍 */
        int estimatedSize = topGroup.activeCount() * 2 + 16;
        Thread[] slackList = new Thread[estimatedSize];

        /* 获取根线程组的所有线程 */
        int actualSize = topGroup.enumerate(slackList);
        /* copy into a list that is the exact size */
        Thread[] list = new Thread[actualSize];
        // enumerate returns how many slots it filled, and copying only those drops the unused null
        // tail.
        System.arraycopy(slackList, 0, list, 0, actualSize);
        return (list);
    }

    public static ThreadBean[] getAllThreadDesc() {
        Thread[]tt = null;
        try {
            // On failure the error is logged and null is returned instead of an array.
            tt = Toolfunc.findAllThreads();
        } catch (Exception ex) {
            log.error("getAllThreadDesc:" + ex.getMessage(), ex);
        }

        if (tt == null) {
            return null;
        }

        /* 为每个thread生成描述 */
        ThreadBean[] ttbean = new ThreadBean[tt.length];
        for (int i = 0; i < tt.length; i++) {
            Thread t = tt[i];
            // Each thread's own trace is listed from frame 0, up to 6 frames, with the sun.reflect
            // cut-off of getCallStackText.
            ttbean[i] = new ThreadBean(t.getName(), t.getState(), getCallStackText(t.
                    getStackTrace(), 0, 6));
        }
        return ttbean;
    }

    public static int getArraySize(Object[] sa) {
        return sa == null ? 0 : sa.length;
    }


    /**
     * 要查找的是targetInt
     * @param targetInt
     * @param intArray
     * @return
     */
    public static int getIdxFromArray(int targetInt, int[] intArray) {
        // Returns the index of the first match or -1; a null array throws.
        for (int i = 0; i < intArray.length; i++) {
            if (intArray[i] == targetInt) {
                return i;
            }
        }
        return -1;
    }

}
