/*
 * Wraps one generated flow class, named by package and class name, and drives it through
 * reflection. getRuntimeClass loads the class from the shared class pool, and createRuntimeObject
 * builds an AbstractRuntimeFlow instance from it. Both must run before invokeMethod, setPropVal or
 * the listing methods, which read runtimeClass and act on runtimeFlow. Values travel as WfPropUnit
 * entries tagged with one-letter type codes. The static helpers convert between those codes, Java
 * type names, parsed values and Java source literals.
 */
package com.dormelio.kernel;

import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WfRuntimeJavaShell implements Serializable {

    private static final long serialVersionUID = 20090527L;

    static Log log = LogFactory.getLog();
    /* class pool of runtime flow instance. */
    public static ClassPool classPool4RuntimeFlow = AbstractApp.getClassPool_s();
    private String packageName;
    private String className;

    public WfRuntimeJavaShell(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public static void checkClassPool4RuntimeFlow() {
        if (classPool4RuntimeFlow == null) {
            classPool4RuntimeFlow = AbstractApp.getClassPool_s();
        }
    }

    /** holding the specified class, loaded by getRuntimeClass.
     */
    private Class runtimeClass;

    public Class getRuntimeClass() {
        // Looks the class up again on every call and replaces the cached field; the pool's error
        // text goes into a throwaway buffer.
        runtimeClass = classPool4RuntimeFlow.getClass(getWholeClassName(), new StringBuffer());
        return runtimeClass;
    }

    public void returnRuntimeObject(StringBuffer errInfo) {
    }

    String getWholeClassName() {
        // For example, package a.b and class Flow give a.b.Flow.
        return packageName + "." + className;
    }

    /* the java object of flow, created by createRuntimeObject.
     */
    public AbstractRuntimeFlow runtimeFlow;

    public boolean createRuntimeObject(StringBuffer errInfo) {

        String wholeClassName = getWholeClassName();
        try {
            // Builds the object through the pool by name without setting runtimeClass, so
            // getRuntimeClass is still needed before any reflective access.
            Object o = classPool4RuntimeFlow.getNewInstance(wholeClassName,errInfo,log);
            // A null result means no object was created; the log entry shows whatever the pool
            // wrote to errInfo.
            if(o == null){
                log.error(errInfo.toString());
                return false;
            }
            if (o instanceof AbstractRuntimeFlow) {
                runtimeFlow = (AbstractRuntimeFlow) o;
                return true;
            }
            errInfo.append(
                    "class " + wholeClassName + " is not subclass of AbstractRuntimeFlow. create instance failed.");
            log.error(errInfo.toString());
            return false;

        } catch (Exception ex) {
            // Exceptions from loading or construction become an errInfo message and a false result
            // instead of propagating.
            errInfo.append("load the runtime class (" + wholeClassName +
                    ") failed: " + ex.toString() + ". Please check the java lib.");
            log.error(errInfo.toString());
            return false;
        }
    }

    public Object invokeMethod(String methodName, List inArgs, StringBuffer errInfo) {
        Object result = null;
        try {
            // Dots in the name become underscores, so order.check is looked up as order_check.
            methodName=methodName.replace('.','_');
            Method method;
            Object[] args;
            Class paramTypes[];

            // A null list selects the public no-argument method of that name.
            if (inArgs == null) {
                paramTypes = new Class[0];
                args = new Object[0];
                method = runtimeClass.getMethod(methodName, paramTypes);
            } else {

                paramTypes = new Class[inArgs.size()];
                args = new Object[inArgs.size()];

                for (int i = 0; i < inArgs.size(); i++) {
                    // Each element must be a WfPropUnit; anything else throws ClassCastException,
                    // which the catch below turns into an errInfo message.
                    WfPropUnit p = (WfPropUnit) inArgs.get(i);
                    // Only lowercase codes map to primitive parameter types. Any other code,
                    // uppercase included, uses the value's own class, so an Integer value matches
                    // an Integer parameter but not an int one. A null value there fails with
                    // NullPointerException.
                    switch (p.getVarType()) {
                        case 'i': {
                            paramTypes[i] = Integer.TYPE;   // int类型
                            args[i] = p.val;
                            break;
                        }
                        case 'l': {
                            paramTypes[i] = Long.TYPE;   // long类型
                            args[i] = p.val;
                            break;
                        }
                        case 'd': {
                            paramTypes[i] = Double.TYPE;   // double类型
                            args[i] = p.val;
                            break;
                        }
                        case 'f': {
                            paramTypes[i] = Float.TYPE;   // float类型
                            args[i] = p.val;
                            break;
                        }
                        case 'b': {
                            paramTypes[i] = Boolean.TYPE;   // boolean类型
                            args[i] = p.val;
                            break;
                        }
                        default: {
                            paramTypes[i] = p.val.getClass();
                            args[i] = p.val;
                            break;
                        }
                    }
                }
                // getMethod needs exact parameter types and a public method; no widening or boxing
                // conversion is tried.
                method = runtimeClass.getMethod(methodName, paramTypes);
            }

            // Every failure is printed and yields null; errInfo tells it from a method that
            // returns null.
            result = method.invoke(runtimeFlow, args);
        } catch (Throwable e) {
            System.err.println(e);
            // An InvocationTargetException is unwrapped, so errInfo names the exception thrown
            // inside the flow method itself.
            errInfo.append("invoke <").append(methodName).append("> failed: ").append(e instanceof InvocationTargetException ? e.getCause() : e);
        }

        return result;
    }

    public boolean setPropVal(WfPropUnit p) {
        try {
            // Only public fields are found; a missing field or a value the field cannot take
            // throws, is printed, and gives false.
            Field field = runtimeClass.getField(p.key);
            // Unlike invokeMethod, both cases of each code are accepted here; for example, an 'I'
            // unit is written with setInt using getValAsInt.
            switch (p.getVarType()) {
                case 'i':
                case 'I': {
                    field.setInt(runtimeFlow, p.getValAsInt());
                    return true;
                }
                case 'l':
                case 'L': {
                    field.setLong(runtimeFlow, p.getValAsLong());
                    return true;
                }
                case 'd':
                case 'D': {
                    field.setDouble(runtimeFlow, p.getValAsDouble());
                    return true;
                }
                case 'f':
                case 'F': {
                    field.setFloat(runtimeFlow, p.getValAsFloat());
                    return true;
                }
                case 'b':
                case 'B': {
                    field.setBoolean(runtimeFlow, p.getValAsBoolean());

                    return true;
                }
                case 's':
                case 'S': {
                    field.set(runtimeFlow, p.val);
                    return true;
                }
                case 't':
                case 'T': {
                    field.set(runtimeFlow, p.val);
                    return true;
                }
                default: {
                    // Unknown codes still assign the raw value but report false.
                    field.set(runtimeFlow, p.val);
                    return false;
                }
            }
        } catch (Throwable e) {
            System.err.println(e);
            return false;
        }
    }

    public boolean setPropList(WfProperties propList) {
        // Each entry is applied on its own, so one bad field does not stop the rest; the per-field
        // results are discarded and the method always returns true.
        for (WfPropUnit p : propList.values()) {
            setPropVal(p);
        }
        return true;
    }

    /**
     * 本方法是从runtimeFlow取得运行时的值。
     * @param propList
     * @param errInfo
     * @return 总是true
     */
    public boolean getPropList(WfProperties propList, StringBuffer errInfo) {
    	// Every unit's value is replaced by the flow's string form of the field with that key,
    	// whatever its declared type.
    	for (WfPropUnit p : propList.values()) {
            String s = null;
            try {
                s =runtimeFlow.getGlobalFieldAsString(p.key,errInfo);
            } catch (Exception ex) {
                errInfo.append("get var <").append(p.key).append("> failed: ").append(ex.getClass().getSimpleName()).append(':').append(ex.toString()).append('\n');
            }
            p.val = s;//默认都是String，接受返回值。
        }
        return true;
    }
    /**
     * Maps a type code to a Java type name; both cases of a letter give the same name, and t maps
     * to the full Timestamp class name.
     */
    static final Map<Character, String> vartypeMap_Char_2_String = new HashMap<Character, String>();
    static final Map<String, Character> vartypeMap_String_2_Char;
    static {
        vartypeMap_Char_2_String.put('s', "String");
        vartypeMap_Char_2_String.put('S', "String");
        vartypeMap_Char_2_String.put('i', "int");
        vartypeMap_Char_2_String.put('I', "int");
        vartypeMap_Char_2_String.put('l', "long");
        vartypeMap_Char_2_String.put('L', "long");
        vartypeMap_Char_2_String.put('f', "float");
        vartypeMap_Char_2_String.put('F', "float");
        vartypeMap_Char_2_String.put('d', "double");
        vartypeMap_Char_2_String.put('D', "double");
        vartypeMap_Char_2_String.put('b', "boolean");
        vartypeMap_Char_2_String.put('B', "boolean");
        vartypeMap_Char_2_String.put('t', Timestamp.class.getName());
        vartypeMap_Char_2_String.put('T', Timestamp.class.getName());
        vartypeMap_Char_2_String.put('v', "void");
        vartypeMap_Char_2_String.put('V', "void");

        // The reverse lookup accepts a primitive name, a simple class name or a fully qualified
        // one; for example, int, Integer and java.lang.Integer all give i. Timestamp has no
        // primitive form, and void is listed only in lowercase.
        vartypeMap_String_2_Char = new HashMap<String, Character>();
        vartypeMap_String_2_Char.put(String.class.getSimpleName(), 's');
        vartypeMap_String_2_Char.put(String.class.getName(), 's');
        vartypeMap_String_2_Char.put("int", 'i');
        vartypeMap_String_2_Char.put(Integer.class.getSimpleName(), 'i');
        vartypeMap_String_2_Char.put(Integer.class.getName(), 'i');
        vartypeMap_String_2_Char.put("long", 'l');
        vartypeMap_String_2_Char.put(Long.class.getSimpleName(), 'l');
        vartypeMap_String_2_Char.put(Long.class.getName(), 'l');
        vartypeMap_String_2_Char.put("boolean", 'b');
        vartypeMap_String_2_Char.put(Boolean.class.getSimpleName(), 'b');
        vartypeMap_String_2_Char.put(Boolean.class.getName(), 'b');
        vartypeMap_String_2_Char.put(Timestamp.class.getSimpleName(), 't');
        vartypeMap_String_2_Char.put(Timestamp.class.getName(), 't');
        vartypeMap_String_2_Char.put("float", 'f');
        vartypeMap_String_2_Char.put(Float.class.getSimpleName(), 'f');
        vartypeMap_String_2_Char.put(Float.class.getName(), 'f');
        vartypeMap_String_2_Char.put("double", 'd');
        vartypeMap_String_2_Char.put(Double.class.getSimpleName(), 'd');
        vartypeMap_String_2_Char.put(Double.class.getName(), 'd');
        vartypeMap_String_2_Char.put("void", 'v');
    }

    /**
     * Unknown codes fall back to String; for example, x gives String.
     */
    public static String getVarTypeStringFromChar(char varType) {
        String typeName = vartypeMap_Char_2_String.get(varType);
        if (typeName != null) {
            return typeName;
        }
        return "String";
    }

    /**
     * Unknown names fall back to the string code s; for example, java.util.Date gives s.
     */
    public static char getVarTypeCharFromString(String typeName) {
        Character c = vartypeMap_String_2_Char.get(typeName);
        if (c != null) {
            return c.charValue();
        } else {
            return 's';
        }
    }

    public static Object getObjectFromStringVal(String val, char varType) {
        // Null is treated as an empty string so every branch gets a non-null value; parsing is
        // handed to Numtool and Timetool.
        if (val == null) val = "";      
        switch (varType) {
            case 'I':
            case 'i': {
                return (Object) Numtool.parseInt(val, 0);
            }
            case 'L':
            case 'l': {
                return (Object) Numtool.parseLong(val, 0L);
            }
            case 'D':
            case 'd': {
                return (Object) Numtool.parseDouble(val, 0.0);
            }
            case 'F':
            case 'f': {
                return (Object) Numtool.parseFloat(val, 0.0F);
            }
            case 'B':
            case 'b': {
                return (Object) Numtool.parseBoolean(val);
            }
			case 'T':
			case 't': {
				return (Object) Timetool.getTimestamp(val);
			}
            // String, void and any unknown code return the text itself.
            default: {
                return (Object) val;
            }
        }
    }
    /**
     * All patterns are literal, so the backslash and quote need no regex escaping, and
     * quoteReplacement keeps the backslashes in the replacements literal; REPLACER_SLASH, for
     * instance, turns one backslash into two.
     */
    public static final Pattern PATTEN_CR = Pattern.compile("\r", Pattern.LITERAL);
    public static final String REPLACER_CR = Matcher.quoteReplacement("\\r");
    public static final Pattern PATTEN_LF = Pattern.compile("\n", Pattern.LITERAL);
    public static final String REPLACER_LF = Matcher.quoteReplacement("\\n");
    public static final Pattern PATTEN_QUOTATION = Pattern.compile("\"", Pattern.LITERAL);
    public static final String REPLACER_QUOTATION = Matcher.quoteReplacement("\\\"");
    public static final Pattern PATTEN_SLASH = Pattern.compile("\\", Pattern.LITERAL);
    public static final String REPLACER_SLASH = Matcher.quoteReplacement("\\\\");

    /**
     * Escapes text for use inside a Java string literal; null is returned unchanged.
     */
    public static String replaceSpecialSymbol_2_Source(String src) {
        if(src == null){
            return null;
        }
        /** 先处理(\) 和 (") 再处理 \r \n*/
        src = WfRuntimeJavaShell.PATTEN_SLASH.matcher(src).replaceAll(
                WfRuntimeJavaShell.REPLACER_SLASH);
        // Backslashes are doubled first because the later steps insert backslashes of their own: a
        // quote becomes backslash-quote here, and doubling afterwards would turn that into two
        // backslashes and a bare quote.
        src = WfRuntimeJavaShell.PATTEN_QUOTATION.matcher(src).replaceAll(
                WfRuntimeJavaShell.REPLACER_QUOTATION);
        src = WfRuntimeJavaShell.PATTEN_CR.matcher(src).replaceAll(
                WfRuntimeJavaShell.REPLACER_CR);
        src = WfRuntimeJavaShell.PATTEN_LF.matcher(src).replaceAll(
                WfRuntimeJavaShell.REPLACER_LF);
        return src;
    }

    /**
     * Renders a property value as Java source text for its type code; for example, d with 3 gives
     * (double)3, and an empty value gives the type's zero, such as (float)0 or new Timestamp(0).
     */
    public static String getDescStringFromPropVal(char varType, String val) {
        if (val == null) val = "";        
        switch (varType) {
            // Integer and long values are copied as written; only an empty value is replaced by 0.
            case 'i': {
            	return val.length() == 0 ? "0" : val;
            }
            case 'l':
            case 'I':
            case 'L': {
            	return val.length()==0?"0":val;
            }
            case 't':            
            case 'T': {
            	// A non-empty timestamp becomes a Timetool.getTimestamp call on the quoted text.
            	return val.length()==0?"new Timestamp(0)":"Timetool.getTimestamp(\""+val+"\")";
            }
            case 'd':
            case 'D': {
            	return val.length()==0?"(double)0":"(double)"+val;
            }
            case 'f':
            case 'F': {
            	return val.length()==0?"(float)0":"(float)"+val;
            }
            case 'b':
            case 'B': {
            	if(val.length()==0){
            		return "false";
            	}
            	else{
            		// Only the exact lowercase words true and yes, or 1, give true; TRUE or no
            		// give false.
            		return val.equals("true")||val.equals("yes")||val.equals("1")?"true":"false";
            	}
            }
            default: {
            	// Other types become string literals: an empty value gives two quotes, text
            	// already starting with a quote is kept as it is, and anything else is escaped and
            	// quoted, so a"b becomes "a\"b".
            	return (val.length()==0)?"\"\"":(val.startsWith("\"")?val:('\"'+replaceSpecialSymbol_2_Source(val)+'\"'));
            }
        }
    }

    /**
     * get field list.
     */
    public String getFieldListString() {
        // Lists every field declared by the loaded class itself, inherited ones excluded, as
        // blocks of name, declaring class, type and modifiers separated by dashes; any failure,
        // such as runtimeClass not yet loaded, prints the error and gives an empty string.
        try {
            String result = "";

            runtimeClass.getDeclaredMethods();

            Field[] fields = runtimeClass.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {

                Field field = fields[i];


                result += "name = " + field.getName() + "\n";
                result += "decl class = " + field.getDeclaringClass() + "\n";
                result += "type = " + field.getType() + "\n";
                int mod = field.getModifiers();
                result += "modifiers = " + Modifier.toString(mod) + "\n";
                result += "-----\n";
            }
            return result;
        } catch (Throwable e) {
            System.err.println(e);
            return "";
        }
    }

    /**
     * get method list.
     */
    public String getMethodListString() {
        try {
            String result = "";

            // Uses the same layout as the field list for declared methods, adding one line per
            // parameter type and per declared exception, plus the return type.
            Method[] methods = runtimeClass.getDeclaredMethods();

            for (int i = 0; i < methods.length; i++) {

                Method method = methods[i];


                result += "name                = " + method.getName() + "\n";
                result += "decl class = " + method.getDeclaringClass() + "\n";
                Class pvec[] = method.getParameterTypes();
                for (int j = 0; j
                        < pvec.length; j++) {
                    result += "param#" + j + "" + pvec[j] + "\n";
                }
                Class evec[] = method.getExceptionTypes();
                for (int j = 0; j
                        < evec.length; j++) {
                    result += "exc #" + j + " " + evec[j] + "\n";
                }
                result += "return type = " + method.getReturnType() + "\n";

                result += "-----\n";
            }

            return result;

        } catch (Throwable e) {
            System.err.println(e);
            return "";
        }
    }
}
