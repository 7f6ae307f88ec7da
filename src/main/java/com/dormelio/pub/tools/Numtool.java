/*
 * Static helpers for byte packing, random values and lenient conversion of objects to numbers and
 * booleans. Integers are written and read little-endian, and one pair of helpers splits each byte
 * into two nibble-carrying bytes that the matching decoder puts back together. The random helpers
 * create a new Random per call, and the string generators build on nextRandom, recursing until the
 * requested length is reached. The parse and decode families turn null, unparseable or
 * out-of-range input into a caller default instead of an exception, logging either when printLog
 * is set or, in decodeInt, always. clearNumberProperties zeroes bean properties by reflection, and
 * the static log is the only shared state.
 */
package com.dormelio.pub.tools;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.beanutils.PropertyUtils;

public class Numtool {
	
	/**
	 * Shared logger used by every warning and error path in the class.
	 */
	static Log log = LogFactory.getLog();
	
	/**
	 * Encodes each input byte as two output bytes, so the result is twice as long. The low nibble
	 * of the source goes into the low bits of the first byte and the high nibble into the low bits
	 * of the second, while the upper bits of both are random. For 0xA7 the output might be 0x37
	 * then 0x2A, and decodeBytes_RandomHigh4 recovers 0xA7 by masking the upper halves away.
	 */
	public static byte[] codeBytes_RandomHigh4(byte[] datas)
	{
		byte[] target = new byte[datas.length*2];
		int idx = 0;
		for (byte b : datas) {
			//低半字节
			byte r = (byte) nextRandom(0,0xFF);
			//保证高半字节不是0, 作为是否加码的标志
			r |= 0x10;
			// Clearing the low four bits after the OR leaves room for the data nibble to be merged
			// in without overlap.
			r &= 0xF0;
			target[idx] = (byte) ((b&0x0F) | r);
			idx++;
			//高半字节
			r = (byte) nextRandom(0,0xFF);
			//保证高半字节不是0, 作为是否加码的标志
			r |= 0x20;
			// Bit 0x20 is forced here instead of 0x10, so the first byte of each pair always has
			// bit 0x10 set and the second always has bit 0x20 set.
			r &= 0xF0;
			target[idx] = (byte) (((b>>4)&0x0F) | r);
			idx++;
		}
		
		return target;		
	}
	
	/**
	 * Writes the int little-endian, lowest byte first: 0x12345678 gives {0x78,0x56,0x34,0x12}.
	 * Negative values keep their two's-complement bytes, so -1 gives four 0xFF bytes.
	 */
	public static byte[] codeTo4Bytes(int data)
	{
		byte[] bytes = new byte[4];
		
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (data&0xFF);
			data>>=8;			
		}
		
		return bytes;
	}
	
	/**
	 * Same little-endian layout over eight bytes for a long; pickNumberFromArray(bytes,0,8) reads
	 * it back.
	 */
	public static byte[] codeTo8Bytes(long data)
	{
		byte[] bytes = new byte[8];
		
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (data&0xFF);
			data>>=8;			
		}
		
		return bytes;
	}

	/**
	 * Reverses codeBytes_RandomHigh4 by keeping only the low nibble of each byte in a pair, the
	 * first as the low half and the second as the high half, so the random upper nibbles are
	 * ignored. An odd length is rejected because every output byte needs two inputs; an empty
	 * array gives an empty result.
	 */
	public static byte[] decodeBytes_RandomHigh4(byte[] dd) {
		if (dd.length%2 != 0) {
			throw new RuntimeException("bytes length must be double number.");
		}
		byte[] target = new byte[dd.length/2];
		int idx = 0;
		for (int i = 0; i < dd.length; i+=2) {
			target[idx] = (byte) ((dd[i]&0x0F)|((dd[i+1]&0x0F)<<4));
			idx++;
		}
		return target;
	}

	/**
	 * Fills size bytes from one Random by keeping the low 8 bits of each nextInt; size 0 gives an
	 * empty array.
	 */
	public static byte[] getRandomBytes(int size)
	{
		byte[] bytes = new byte[size];
		Random r = new Random();
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (r.nextInt()&0xFF);
		}
		
		return bytes;
	}
	
	/**
	 * Returns a value in [start, start+duration). A negative duration is mirrored to the range
	 * below start: (10,-3) becomes (7,3) and yields 7, 8 or 9. A zero duration is treated as 1, so
	 * the result is exactly start.
	 */
	public static int nextRandom(int start,int duration) 
	{
		if (duration<0) {
			return nextRandom(start+duration, -duration);
		}
		if (duration == 0) {
			duration = 1;
		}
		return start+Math.abs(new Random().nextInt(duration));		
	}
	
	/**
	 * Long variant of the same range rule. A zero duration returns start directly, and the draw is
	 * brought into range with a modulo rather than a bounded call.
	 */
	public static long nextRandom(long start,long duration) 
	{
		if (duration<0) {
			return nextRandom(start+duration, -duration);
		}
		if (duration == 0) {
			return start;
		}
		return start+Math.abs(new Random().nextLong())%duration;		
	}
	
	/**
	 * Works in thousandths: start and duration are scaled by 1000 and rounded to ints, an int is
	 * drawn, and the sum is divided back, so results have at most three decimals. For (1.5, 2) the
	 * draw covers 1500 to 3499, giving 1.5 to 3.499. The scaled values must fit in an int.
	 */
	public static double nextRandom(double start,double duration) 
	{
		if (duration<0) {
			return nextRandom(start+duration, -duration);
		}
		if (duration == 0) {
			duration = 1;
		}
		int istart = (int) Math.round(start*1000);
		int iduration = (int) Math.round(duration*1000);
		long irandom = istart+Math.abs(new Random().nextInt(iduration));
		return irandom/1000.0;		
	}
	
	/**
	 * trueRate is a probability scaled to thousandths: 0.25 gives 250, and a draw from 0 to 999
	 * counts as true when it is below 250. A rate at or below 0 is never true, one at or above 1
	 * is always true, and digits past the third decimal are truncated.
	 */
	public static boolean nextRandomBoolean(float trueRate) {
		int i = (int)(trueRate*1000);
		int ii = new Random().nextInt(1000);
		return ii<i;
		
	}

	/**
	 * Builds a decimal string of exactly strLen digits from a random non-negative long. If the
	 * number is too long, its trailing digits are kept; if too short, a recursive call appends the
	 * rest. strLen 0 gives an empty string.
	 */
	public static String nextRandomNumberStr(int strLen) {
		long val = nextRandom(0,Long.MAX_VALUE);
		String rstr = String.format("%d", val);
		if (rstr.length()>strLen) {
			rstr = rstr.substring(rstr.length()-strLen);
		}else if (rstr.length()<strLen) {
			rstr += nextRandomNumberStr(strLen-rstr.length());
		}
		return rstr;
	}
	
	public static String nextRandomAlphabetNumberStr(int strLen) {
		char[] bb = new char[strLen];
		for (int i = 0; i < strLen; i++) {
			// Draws character codes from 48 through 121, that is '0' through 'y', and redraws
			// until the character is a letter or digit, which skips the punctuation between the
			// digit and letter blocks.
			char r = (char) (nextRandom((int)'0', 74)&0xFF);
			while (!Character.isLetterOrDigit(r)) {
				r = (char) (nextRandom((int)'0', 74)&0xFF);				
			}
			bb[i] = r;
		}
		return new String(bb);
	}
	


	/**
	 * Same length rule as nextRandomNumberStr, but with uppercase hex digits. leading is prefixed
	 * once and not counted in strLen, because the recursive call passes an empty prefix; strLen 8
	 * with leading "0x" gives 10 characters.
	 */
	public static String nextRandomHexStr(String leading,int strLen) {
		long val = nextRandom(0,Long.MAX_VALUE);
		String rstr = String.format("%X", val);
		if (rstr.length()>strLen) {
			rstr = rstr.substring(rstr.length()-strLen);
		}else if (rstr.length()<strLen) {
			rstr += nextRandomHexStr("",strLen-rstr.length());
		}
		return leading + rstr;
	}
	
	/**
	 * Reads bytes [offset, min(bytes.length, offset+len)) as an unsigned little-endian number,
	 * walking from the last byte down and shifting left by 8 each step. For {0x34,0x12} with
	 * offset 0 and len 2 the result is 0x1234. A range past the array end is cut short, and when
	 * more than eight bytes are read only the eight starting at offset remain after the shifts.
	 */
	public static long pickNumberFromArray(byte[] bytes, int offset,int len) {
		long data = 0;
		int m = Math.min(bytes.length, offset+len);
		for (int i = m-1; i >= offset; i--) {
			data<<=8;
			byte b = bytes[i];
			// Maps the signed byte to 0..255 so that sign bits do not spread into the accumulated
			// value when OR-ed in.
			int d=b>=0?b:b+256;					
			data|=d; 
		}
		return data;
	}
	/**
	 * Formats each byte as two uppercase hex digits with no separator. Formatter treats a negative
	 * Byte as unsigned, so -1 becomes "FF"; an empty array gives "".
	 */
	public static String codeToHexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for(byte b:bytes)
		{
			sb.append(String.format("%02X",b));
		}
		
		return sb.toString();
	}
	/**
	 * Primitive and wrapper names that isVarNumberType accepts; char, byte and their wrappers are
	 * not listed.
	 */
	private static final String[] numberTypes = new String[]{"int","Integer","long","Long","short","Short","float","Float","double","Double"};
	public static boolean isVarNumberType(String varType) {
		return Stringtool.isStringInList(varType, numberTypes);
	}


	/**
	 * Raises pointer to netId when netId is larger and never lowers it, so the counter tracks the
	 * largest value seen. If another thread changes the value between get and compareAndSet, the
	 * loop reloads and retries, stopping once the current value is already at least netId.
	 */
	public static void fixPointer(AtomicInteger pointer, int netId) {
		int cur = pointer.get();
		while (netId>cur && !pointer.compareAndSet(cur, netId)) {
			cur = pointer.get();
		}
	}	

	/**
	 * Integer inputs are returned directly. Anything else is converted to a string and passed to
	 * Integer.decode, which accepts a sign and the 0x, # and leading-zero octal forms, so "0x10"
	 * gives 16 and "010" gives 8. Unlike parseInt, every fallback here logs a warning.
	 */
	public static int decodeInt(Object str,int defVal) {
		if (str==null) {
			log.warn("string is null when decode to int . forcely set to default("+defVal+")");
			return defVal;
		}
		if (str instanceof Integer) {
			return (Integer) str;
		}
		try {
			return Integer.decode(str.toString());
		} catch (Exception ex) {
			log.warn(ex.toString()+" when decode("+str+") to int . forcely set to default("+defVal+")");
			return defVal;
		}
	}	
	/**
	 * Decodes the same way, then applies an inclusive range check. A value outside [min, max] is
	 * replaced by defVal rather than clamped, and defVal itself is not checked.
	 */
	public static int decodeInt(Object str,int min,int max,int defVal) {
		if (str==null) {
			log.warn("string is null when decode to int . forcely set to default("+defVal+")");
			return defVal;
		}
		try {
			int i;
			if (str instanceof Integer) {
				i = (Integer) str;
			}else {
				i = Integer.decode(str.toString());
			}
			if ((i>max)||(i<min)) {
				log.warn("string ("+str+") not in propriety value("+min+"-"+max+"). forcely set to default("+defVal+")");
				i = defVal;
			}
			
			return i;
		} catch (Exception ex) {
			log.warn(ex.toString()+" when decode("+str+") to int . forcely set to default("+defVal+")");
			return defVal;
		}
	}
	public static int parseInt(Object str) {
		return parseInt(str, 0);
	}	
	public static int parseInt(Object str,int defVal) {
		return parseInt(str, defVal, false);
	}	
	/**
	 * Any Number is converted with intValue, so a Double 3.9 gives 3 and a Long beyond the int
	 * range wraps. Other objects go through Integer.parseInt, which accepts only decimal text, so
	 * "0x10" or " 5" fall back to defVal.
	 */
	public static int parseInt(Object str,int defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to int . forcely set to default("+defVal+")");
			return defVal;
		}
		if (str instanceof Number) {
			return ((Number)str).intValue();
		}		
		try {
			return Integer.parseInt(str.toString());
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to int . forcely set to default("+defVal+")");
			return defVal;
		}
	}	
	public static short parseShort(Object str) {
		return parseShort(str, (short)0,false);
	}	
	public static short parseShort(Object str,short defVal) {
		return parseShort(str, defVal, false);
	}	
	/**
	 * Only Short instances skip parsing. An Integer 5 is parsed from its text "5", and a value
	 * outside the short range falls back to defVal.
	 */
	public static short parseShort(Object str,short defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to int . forcely set to default("+defVal+")");
			return defVal;
		}	
		if (str instanceof Short) {
			
			return ((Short)str).shortValue();
		}	
		
		try {
			return Short.parseShort(str.toString());
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to short . forcely set to default("+defVal+")");
			return defVal;
		}
	}	
	public static int parseInt(Object str,int min,int max,int defVal) {
		return parseInt(str, min, max, defVal, false);
	}
	/**
	 * Only Integer instances skip parsing, so other Number types are parsed from their text, and a
	 * Double 2.0 fails and gives defVal. Values outside the inclusive bounds are replaced by
	 * defVal.
	 */
	public static int parseInt(Object str,int min,int max,int defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to int . forcely set to default("+defVal+")");
			return defVal;
		}
		try {
			int i;
			if (str instanceof Integer) {
				i = (Integer) str;
			}else {
				i = Integer.parseInt(str.toString());
			}
			if ((i>max)||(i<min)) {
				if (printLog) log.warn("string ("+str+") not in propriety value("+min+"-"+max+"). forcely set to default("+defVal+")");
				i = defVal;
			}
			
			return i;
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to int . forcely set to default("+defVal+")");
			return defVal;
		}
	}	
	public static long parseLong(Object str) {
		return parseLong(str, 0);
	}	
	public static long parseLong(Object str,long defVal) {
		return parseLong(str, defVal, false);
	}	
	/**
	 * Long instances are returned unchanged; other values, including Integer, are parsed from
	 * their decimal text.
	 */
	public static long parseLong(Object str,long defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to long . forcely set to default("+defVal+")");
			return defVal;
		}
		try {
			if (str instanceof Long) {
				return (Long) str;
			}
			return Long.parseLong(str.toString());
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to long . forcely set to default("+defVal+")");
			return defVal;
		}
	}	
	public static long parseLong(Object str,long min,long max,long defVal) {
		return parseLong(str, min, max, defVal, false);
	}	
	public static long parseLong(Object str,long min,long max,long defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to long . forcely set to default("+defVal+")");
			return defVal;
		}
		try {
			long i;
			if (str instanceof Long) {
				i = (Long) str;
			}else {
				i = Long.parseLong(str.toString());
			}
			if ((i>max)||(i<min)) {
				if (printLog) log.warn("string ("+str+") not in propriety value("+min+"-"+max+"). forcely set to default("+defVal+")");
				i = defVal;
			}
			
			return i;
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to long . forcely set to default("+defVal+")");
			return defVal;
		}
	}	
	
	public static float parseFloat(Object str,float min,float max,float defVal) {
		return parseFloat(str, min, max, defVal, false);
	}
	/**
	 * NaN compares false against both bounds, so a parsed "NaN" passes the range check and is
	 * returned.
	 */
	public static float parseFloat(Object str,float min,float max,float defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to float . forcely set to default("+defVal+")");
			return defVal;
		}
		try {
			float f;
			if (str instanceof Float) {
				f = (Float) str;
			}else {
				f = Float.parseFloat(str.toString());
			}
			if ((f>max)||(f<min)) {
				if (printLog) log.warn("string ("+str+") not in propriety value("+min+"-"+max+"). forcely set to default("+defVal+")");
				f = defVal;
			}
			
			return f;
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to float . forcely set to default("+defVal+")");
			return defVal;
		}
	}
	public static float parseFloat(Object str) {
		return parseFloat(str, 0, false);
	}	
	public static float parseFloat(Object str,float defVal) {
		return parseFloat(str, defVal, false);
	}	
	/**
	 * Float.parseFloat accepts surrounding whitespace and forms such as "1e3" or "2f"; Double or
	 * Integer inputs are parsed from their text.
	 */
	public static float parseFloat(Object str,float defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to float . forcely set to default("+defVal+")");
			return defVal;
		}
		try {
			if (str instanceof Float) {
				return (Float) str;
			}
			return Float.parseFloat(str.toString());
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to float . forcely set to default("+defVal+")");
			return defVal;
		}
	}	
	
	public static double parseDouble(Object str,double min,double max,double defVal) {
		return parseDouble(str, min, max, defVal, false);
	}
	/**
	 * Follows the float range variant, and NaN likewise passes the bounds check and is returned.
	 */
	public static double parseDouble(Object str,double min,double max,double defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to double . forcely set to default("+defVal+")");
			return defVal;
		}		
		try {
			double f;
			if (str instanceof Double) {
				f = (Double) str;
			}else {
				f = Double.parseDouble(str.toString());
			}
			if ((f>max)||(f<min)) {
				if (printLog) log.warn("string ("+str+") not in propriety value("+min+"-"+max+"). forcely set to default("+defVal+")");
				f = defVal;
			}
			
			return f;
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to double . forcely set to default("+defVal+")");
			return defVal;
		}
	}	
	public static double parseDouble(Object str) {
		return parseDouble(str, 0,false);
	}
	
	public static double parseDouble(Object str,double defVal) {
		return parseDouble(str, defVal, false);
	}
	
	public static double parseDouble(Object str,double defVal,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to double . forcely set to default("+defVal+")");
			return defVal;
		}		
		try {
			if (str instanceof Double) {
				return (Double) str;
			}
			return Double.parseDouble(str.toString());
		} catch (Exception ex) {
			if (printLog) log.warn(ex.toString()+" when parse("+str+") to double . forcely set to default("+defVal+")");
			return defVal;
		}
	}
	public static boolean parseBoolean(Object str,boolean caseSensitive) {
		return parseBoolean(str,caseSensitive,false);
	}
	/**
	 * Non-Boolean input is true only when its text is exactly "true", or "true" in any case when
	 * caseSensitive is false. Text with spaces, such as " true", and "yes" both give false.
	 */
	public static boolean parseBoolean(Object str,boolean caseSensitive,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to boolean . forcely set to false");
			return false;
		}
		
		if (str instanceof Boolean) {
			return (Boolean) str;
		}
		
		String str1 = str.toString();
			
		if (caseSensitive) {
			return str1.equals("true") ;
		}else {
			return str1.equalsIgnoreCase("true") ;
		}			
	}	
	/**
	 * Compares the object itself with "true", so only a Boolean or a String equal to "true" can
	 * give true; a StringBuilder holding "true" gives false.
	 */
	public static boolean parseBooleanNoLog(Object str) {
		if (str==null) {
			
			return false;
		}
		
		if (str instanceof Boolean) {
			return (Boolean) str;
		}
		return str.equals("true") ;
	}	
	/**
	 * Same rule as parseBooleanNoLog, except that a null input is always logged.
	 */
	public static boolean parseBoolean(Object str) {
		if (str==null) {
			log.warn("string is null when parse to boolean . forcely set to false");
			return false;
		}
		
		if (str instanceof Boolean) {
			return (Boolean) str;
		}
		
		return str.equals("true") ;
				
	}
	public static boolean parseBooleanEx(Object str) {
		return parseBooleanEx(str, false);
	}
	/**
	 * Trims the text and accepts "true" or "yes" in any case; everything else, including "1",
	 * gives false.
	 */
	public static boolean parseBooleanEx(Object str,boolean printLog) {
		if (str==null) {
			if (printLog) log.warn("string is null when parse to boolean . forcely set to false");
			return false;
		}
		
		if (str instanceof Boolean) {
			return (Boolean) str;
		}
		
		String str1 = str.toString();
		str1 = str1.trim();		
		return str1.equalsIgnoreCase("true") ||str1.equalsIgnoreCase("yes");
				
	}

	/**
	 * Clamps num into [min, max] by applying max first and min second. If min exceeds max the
	 * result is always min, so (5, 10, 3) gives 10.
	 */
	public static int getNumberBetween(int num, int min, int max) {
		num = Math.min(num, max);
		num = Math.max(num, min);
		return num;
	}

	/**
	 * Sets the chosen kinds of numeric bean property on o to zero through their setters, using
	 * commons-beanutils descriptors of the runtime class. Primitive and wrapper types are both
	 * matched, and the boxed zero is accepted by either kind of setter. A property without a
	 * setter, or a setter that throws, is logged, and the remaining properties are still
	 * processed.
	 */
	public static void clearNumberProperties(Object o,boolean clearInt,boolean clearLong,boolean clearFloat,boolean clearDouble) {
		for (PropertyDescriptor f : PropertyUtils.getPropertyDescriptors(o.getClass())) {
			Class t =  f.getPropertyType();
			if (clearInt&&(t.equals(int.class)||t.equals(Integer.class))) {
				Method m = f.getWriteMethod();
				try {
					m.invoke(o, 0);
				}catch (Exception ex) {
					log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
				}						
			}else if (clearLong&&(t.equals(long.class)||t.equals(Long.class))) {
				Method m = f.getWriteMethod();
				try {
					// The cast makes the boxed zero a Long; a plain 0 would box to Integer and be
					// rejected by a long setter.
					m.invoke(o, (long)0);
				}catch (Exception ex) {
					log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
				}								
			}else if (clearFloat&&(t.equals(float.class)||t.equals(Float.class))) {
				Method m = f.getWriteMethod();
				try {
					m.invoke(o, (float)0);
				}catch (Exception ex) {
					log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
				}								
			}else if (clearDouble&&(t.equals(double.class)||t.equals(Double.class))) {
				Method m = f.getWriteMethod();
				try {
					m.invoke(o, (double)0);
				}catch (Exception ex) {
					log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
				}								
			}

		}

	}

	public static void clearNumberProperties(Object o) {
      	clearNumberProperties(o,true, true, true, true);


	}

	/**
	 * Linear scan for an exact match; an empty array gives false.
	 */
	public static boolean isNumberInArray(int targetNumber, int[] intArray) {

		for (int o : intArray) {
			if (o == targetNumber) {
				return true;
			}
		}
		return false;

	}

}
