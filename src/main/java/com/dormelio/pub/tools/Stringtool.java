/*
 * Static string helpers used across the program, most of them returning a fixed value for null
 * input instead of throwing. Several delegate: the criteria parser to SimpleStringMapComposer,
 * list printing and package names to Toolfunc, number parsing to Numtool. The methods share no
 * state except the logger, which only convertEncoding writes to.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具. All methods are static and null-safe unless noted.
 */
public class Stringtool {
	static Log log = LogFactory.getLog();

	/**
	 * Direction for changeLeadingCharCase.
	 */
	public enum TargetCase {
		UpperCase, LowerCase
	}

	/**
	 * Parses a PO key string in the "k=v;k=v" syntax of SimpleStringMapComposer, keys and values
	 * trimmed. Never null: null or empty criteria give an empty map.
	 */
	public static Map<String, String> getCriteriaMapFromString(String criteria) {
		Map<String, String> m = new HashMap<String, String>();
		if (criteria == null) {
			return m;
		}
		// Each StringEntry is copied into a plain HashMap, so the result no longer depends on the
		// composer.
		SimpleStringMapComposer c = new SimpleStringMapComposer(criteria, ";", true);
		for (StringEntry e : c.getStringMap().values()) {
			m.put(e.getKey(), e.getVal());
		}
		return m;
	}

	/**
	 * null or "" gives true.
	 */
	public static boolean isStringEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @param trimFirst true: blanks only also count as empty.
	 */
	public static boolean isStringEmpty(String s, boolean trimFirst) {
		if (s == null) {
			return true;
		}
		// Example: "  " counts as empty with trimFirst true and not with false.
		return (trimFirst ? s.trim() : s).length() == 0;
	}

	public static boolean isAnyStringEmpty(String... ss) {
		// A null array counts as empty, and so does any null element; no arguments at all give
		// false.
		if (ss == null) {
			return true;
		}
		for (String s : ss) {
			if (isStringEmpty(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the last n chars; a shorter buffer becomes empty.
	 */
	public static void reduceLength(StringBuffer sb, int n) {
		// Example: "abcde" with n 2 keeps "abc"; n 9 clears it.
		sb.setLength(Math.max(0, sb.length() - n));
	}

	public static void reduceLength(StringBuilder sb, int n) {
		sb.setLength(Math.max(0, sb.length() - n));
	}

	/**
	 * Case sensitive. See {@link #findFollowedStringFromArray(String[], String, boolean)}.
	 */
	public static String findFollowedStringFromArray(String[] args, String prefix) {
		return findFollowedStringFromArray(args, prefix, false);
	}

	/**
	 * Text after the prefix in the first arg starting with it: "/act:ShutdownAll" with "/act:"
	 * gives "ShutdownAll". null if no arg starts with the prefix.
	 */
	public static String findFollowedStringFromArray(String[] args, String prefix, boolean ignoreCase) {
		if (args == null || prefix == null) {
			return null;
		}
		for (String a : args) {
			// regionMatches is false when the arg is shorter than the prefix, so no length check
			// is needed; an empty prefix matches the first non-null arg and returns it whole.
			if (a != null && a.regionMatches(ignoreCase, 0, prefix, 0, prefix.length())) {
				return a.substring(prefix.length());
			}
		}
		return null;
	}

	/**
	 * Returns the whole first matching arg. A pattern ending with '*' matches args starting with
	 * the text before it ("/Flow:*"); any other pattern must equal the arg ("/SafelyMode").
	 * null if none matches.
	 */
	public static String findStringFromArray(String[] args, String pattern, boolean ignoreCase) {
		if (args == null || pattern == null) {
			return null;
		}
		boolean prefixMode = pattern.endsWith("*");
		// "/Flow:*" becomes the prefix "/Flow:"; a lone "*" becomes "" and matches the first
		// non-null arg.
		String p = prefixMode ? pattern.substring(0, pattern.length() - 1) : pattern;
		for (String a : args) {
			if (a == null) {
				continue;
			}
			if (prefixMode) {
				if (a.regionMatches(ignoreCase, 0, p, 0, p.length())) {
					return a;
				}
			} else if (ignoreCase ? a.equalsIgnoreCase(p) : a.equals(p)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Fixed-width column of a line's bytes: start 0-based inclusive, end exclusive, both clipped
	 * to the array. Decoded with the default charset, as the bytes were taken.
	 */
	public static String substringX(byte[] bytes, int start, int end) {
		if (bytes == null) {
			return null;
		}
		// Example: 10 bytes with start 4 and end 20 clip to 4..10 and decode 6 bytes; a start past
		// the end gives "".
		int s = Math.max(0, Math.min(start, bytes.length));
		int e = Math.max(s, Math.min(end, bytes.length));
		// A multi-byte character cut at a column edge decodes to a replacement character.
		return new String(bytes, s, e - s);
	}

	/**
	 * Like String.substring(start, end); with clip true out-of-range indexes are clipped to the
	 * text instead of throwing. null gives null.
	 */
	public static String substringX(String s, int start, int end, boolean clip) {
		if (s == null) {
			return null;
		}
		if (clip) {
			// end is clipped to at least start, so start 5 and end 2 on "abcdef" give "" instead
			// of throwing.
			start = Math.max(0, Math.min(start, s.length()));
			end = Math.max(start, Math.min(end, s.length()));
		}
		return s.substring(start, end);
	}

	public static String substringX(String s, int start, boolean clip) {
		if (s == null) {
			return null;
		}
		return substringX(s, start, s.length(), clip);
	}

	/**
	 * null gives 0.
	 */
	public static int stringLengthX(String s) {
		return s == null ? 0 : s.length();
	}

	public static boolean isStringInList(String s, String... list) {
		if (list == null) {
			return false;
		}
		// The cast passes the list as the varargs array itself rather than wrapping it as one
		// element.
		return Toolfunc.isObjectInList(s, (Object[]) list);
	}

	public static boolean isTextContainsAnyKeyword(String text, Collection<String> keywords) {
		if (text == null || keywords == null) {
			return false;
		}
		for (String k : keywords) {
			// Case-sensitive; an empty keyword is contained in any text and so makes the result
			// true.
			if (k != null && text.contains(k)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * First n chars; shorter text and null are returned as they are.
	 */
	public static String leftSubstr(String s, int n) {
		if (s == null || s.length() <= n) {
			return s;
		}
		// A negative n on non-empty text gives "" through the max.
		return s.substring(0, Math.max(0, n));
	}

	public static String getLeftSubstr(String s, int n) {
		return leftSubstr(s, n);
	}

	/**
	 * Literal split on one char, empty fields kept: "/a//b" gives ["", "a", "", "b"]. The list is
	 * mutable; null gives an empty list.
	 */
	public static List<String> split(String s, char sepa) {
		List<String> list = new ArrayList<String>();
		if (s == null) {
			return list;
		}
		int from = 0;
		int idx;
		// Each separator closes a field and the text after the last one is always added, so "a,"
		// gives ["a", ""] and "" gives [""].
		while ((idx = s.indexOf(sepa, from)) >= 0) {
			list.add(s.substring(from, idx));
			from = idx + 1;
		}
		list.add(s.substring(from));
		return list;
	}

	/**
	 * One mask char per char of s, e.g. for passwords in logs. null gives "".
	 */
	public static String getSameLenStars(String s, char mask) {
		if (s == null) {
			return "";
		}
		char[] cc = new char[s.length()];
		java.util.Arrays.fill(cc, mask);
		return new String(cc);
	}

	public static String getAllStringsInList(Collection<?> list, String sepa) {
		return Toolfunc.listArray(list, sepa);
	}

	public static String getAllStringsInArray(Object[] array, String sepa) {
		return Toolfunc.listArray(array, sepa);
	}

	/**
	 * Changes the case of the first n chars, e.g. "name" to "Name" for setter names.
	 */
	public static String changeLeadingCharCase(String s, TargetCase targetCase, int n) {
		if (s == null || n <= 0) {
			return s;
		}
		// An n beyond the text changes all of it: "ab" with n 5 and UpperCase gives "AB".
		int len = Math.min(n, s.length());
		String head = s.substring(0, len);
		head = targetCase == TargetCase.UpperCase ? head.toUpperCase() : head.toLowerCase();
		return head + s.substring(len);
	}

	/**
	 * Trims every non-null element in place.
	 */
	public static void trimStrings(String[] ss) {
		if (ss == null) {
			return;
		}
		for (int i = 0; i < ss.length; i++) {
			if (ss[i] != null) {
				ss[i] = ss[i].trim();
			}
		}
	}

	/**
	 * Removes every char that is not 0-9: "WO000123" gives "000123".
	 * @param emptyAsZero true: no digit at all gives "0" instead of "".
	 */
	public static String keepOnlyDigit(String s, boolean emptyAsZero) {
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Only ASCII 0-9 are kept; other Unicode digits are dropped.
				if (c >= '0' && c <= '9') {
					sb.append(c);
				}
			}
		}
		if (sb.length() == 0 && emptyAsZero) {
			return "0";
		}
		return sb.toString();
	}

	/**
	 * Element at idx, or def when the array is null or idx out of range.
	 */
	public static String getStringFromArray(String[] ss, int idx, String def) {
		if (ss == null || idx < 0 || idx >= ss.length) {
			return def;
		}
		return ss[idx];
	}

	/**
	 * Text before the first sepa ("db.url" gives "db"); the whole text when sepa is absent.
	 */
	public static String getLeadingWord(String s, String sepa) {
		if (s == null || sepa == null) {
			return s;
		}
		int idx = s.indexOf(sepa);
		// Example: "a.b.c" with "." gives "a"; an empty sepa is found at 0 and gives "".
		return idx < 0 ? s : s.substring(0, idx);
	}

	/**
	 * Name of the JVM default charset.
	 */
	public static String getDefaultEncoding() {
		return Charset.defaultCharset().name();
	}

	/**
	 * new String(s.getBytes(from), to). null gives null; on any failure s is returned unchanged.
	 */
	public static String convertEncoding(String s, String from, String to) {
		if (s == null) {
			return null;
		}
		try {
			// from and to are charset names; an unknown name throws UnsupportedEncodingException,
			// which the catch turns into returning s.
			return new String(s.getBytes(from), to);
		} catch (Exception ex) {
			log.error("convertEncoding(%s->%s) failed: %s", from, to, ex.toString());
			return s;
		}
	}

	/**
	 * Exactly len chars: the chars of s, cut or padded at the end with pad.
	 */
	public static char[] toCharArray(String s, int len, char pad) {
		// A negative len gives an empty array. Example: "abc", 5, ' ' gives {'a', 'b', 'c', ' ', '
		// '}.
		char[] cc = new char[Math.max(0, len)];
		java.util.Arrays.fill(cc, pad);
		if (s != null) {
			s.getChars(0, Math.min(s.length(), cc.length), cc, 0);
		}
		return cc;
	}

	/**
	 * "1,2" gives {1,2}. Empty fields are skipped; a field that is no number gives 0.
	 */
	public static int[] splitToIntegers(String s) {
		List<Integer> list = new ArrayList<Integer>();
		if (s != null) {
			// Fields come from split on ','; "1,,2" gives {1, 2} because blank fields are skipped
			// after trimming.
			for (String f : split(s, ',')) {
				f = f.trim();
				if (f.length() > 0) {
					list.add(Numtool.parseInt(f, 0, true));
				}
			}
		}
		int[] ii = new int[list.size()];
		for (int i = 0; i < ii.length; i++) {
			ii[i] = list.get(i);
		}
		return ii;
	}

	public static String removeLeadingChars(String s, char c) {
		if (s == null) {
			return null;
		}
		int i = 0;
		// Example: "000120" with '0' gives "120"; a text of only that char gives "".
		while (i < s.length() && s.charAt(i) == c) {
			i++;
		}
		return s.substring(i);
	}

	private static final Pattern IPV4 = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/**
	 * Dotted quad "a.b.c.d", each part 0-255.
	 */
	public static boolean isStringIpv4(String s) {
		return s != null && IPV4.matcher(s).matches();
	}

	/**
	 * true when any char is above 0x7F.
	 */
	public static boolean isStringHasWideChar(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// 0x7F is the last ASCII code, so any accented or CJK char counts as wide.
			if (s.charAt(i) > 0x7F) {
				return true;
			}
		}
		return false;
	}

	/**
	 * true when any char is an ASCII letter.
	 */
	public static boolean isStringHasAlphabet(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Non-empty and 0-9 only.
	 */
	public static boolean isDigitString(String s) {
		// isStringEmpty rejects null and "", so the loop only sees text of length one or more.
		if (isStringEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Package part of a flow name: text before the last '.', "" when there is none.
	 */
	public static String findPkgName(String flowName) {
		return Toolfunc.getPackageNameFromWholeName(flowName);
	}
}
