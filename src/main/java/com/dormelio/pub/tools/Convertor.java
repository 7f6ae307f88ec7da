/*
 * Static conversions among String, int, float and Timestamp, together with a table that maps type
 * names to the names of converter methods. getConvertFuncName combines a table entry with this
 * class's name into a qualified method name. Unsupported pairs throw DataTypeConvertException,
 * while parse failures surface as the parser's own runtime exceptions.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.exceptions.DataTypeConvertException;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class Convertor
{
    static Log log = LogFactory.getLog();
    static PubConfig pubcfg = PubConfig.getConfig();

    /**
     * Keys are simple class names, fully qualified names and primitive keywords, and values are
     * bare method names. The table is filled once, at class initialization.
     */
    static Map<String, String> covertFunctions= new HashMap<String,String>();
    static {
        covertFunctions.put(String.class.getSimpleName(), "convertToString");
        covertFunctions.put(String.class.getName(), "convertToString");
        covertFunctions.put(Integer.class.getSimpleName(), "convertToInt");
        covertFunctions.put(Integer.class.getName(), "convertToInt");
        covertFunctions.put("int", "convertToInt");
        covertFunctions.put(Long.class.getSimpleName(), "convertToLong");
        covertFunctions.put(Long.class.getName(), "convertToLong");
        covertFunctions.put("long", "convertToLong");
        covertFunctions.put(Float.class.getSimpleName(), "convertToFloat");
        covertFunctions.put(Float.class.getName(), "convertToFloat");
        covertFunctions.put("float", "convertToFloat");
        covertFunctions.put(double.class.getSimpleName(), "convertToDouble");
        covertFunctions.put(Double.class.getName(), "convertToDouble");
        covertFunctions.put("double", "convertToDouble");
        covertFunctions.put(Timestamp.class.getSimpleName(), "convertToTimestamp");
        covertFunctions.put(Timestamp.class.getName(), "convertToTimestamp");
    }
    static public String getConvertFuncName(String destType)
    {
        // Example: "Integer" gives "com.dormelio.pub.tools.Convertor.convertToInt". An unknown type
        // gives the class name followed by a bare ".".
        String s= covertFunctions.get(destType);
        if(s==null)s= "";
        return Convertor.class.getName()+"."+s;
    }
    public static String convertToString(int i) throws DataTypeConvertException {
        return Integer.toString(i);
    }
    public static String convertToString(float f) throws DataTypeConvertException
    {
        return Float.toString(f);
    }
    public static String convertToString(Timestamp t) throws DataTypeConvertException
    {
        return Toolfunc.toStringX(t);
    }
    /**
     * A non-numeric or out-of-range string throws NumberFormatException, not
     * DataTypeConvertException.
     */
    public static int convertToInt(String i) throws DataTypeConvertException {
        return Integer.parseInt(i);
    }
    public static int convertToInt(float f) throws DataTypeConvertException {
        // The cast truncates toward zero: 3.9f gives 3 and -3.9f gives -3. NaN gives 0, and
        // out-of-range values clamp to the int limits.
        return (int)f;
    }
    /**
     * Always throws, whatever the argument.
     */
    public static int convertToInt(Timestamp t) throws DataTypeConvertException {
        throw new DataTypeConvertException("Unsurpported convert: Timestamp -> int ");
    }
    public static float convertToFloat(int i) throws DataTypeConvertException
    {
        // Exact only up to 2^24; for example, 16777217 becomes 16777216.
        return i;
    }
    public static float convertToFloat(String f) throws DataTypeConvertException
    {
        // A malformed string throws NumberFormatException, and null throws NullPointerException.
        return Float.parseFloat(f);
    }
    public static float convertToFloat(Timestamp t) throws DataTypeConvertException
    {
        throw new DataTypeConvertException("Unsurpported convert: Timestamp -> float ");
    }
    public static Timestamp convertToTimestamp(int i) throws DataTypeConvertException
    {
        // The int is taken as milliseconds since the epoch; for example, 1000 gives one second
        // past it.
        return new Timestamp(i);
    }
    public static Timestamp convertToTimestamp(float f) throws DataTypeConvertException
    {
        // The float is truncated to a long, and because of float precision, millisecond values
        // above 2^24 are no longer exact.
        return new Timestamp((long)f);
    }
    public static Timestamp convertToTimestamp(String t) throws DataTypeConvertException
    {
        return Timetool.getTimestamp(t);
    }
}
