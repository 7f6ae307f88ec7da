/*
 * Maps a Java type name to the name of the query setter method used to bind a value of that type,
 * looking it up in a fixed table filled once when the class loads and falling back to "setString"
 * with a logged warning for any name the table lacks.
 */
package com.dormelio.pub.tools;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

public class Hibtool {

    public static final Log log = LogFactory.getLog();
     
    
    /**
     * Keys are simple type names only, so "java.util.Date" does not match the "Date" entry, while
     * "Date" itself maps to setTimestamp rather than a date-only setter.
     */
    static final   Map<String,String> javaType_2_QrySetterMap = new HashMap();
    
    static {
        javaType_2_QrySetterMap.put("String","setString");
        javaType_2_QrySetterMap.put("int","setInteger");
        javaType_2_QrySetterMap.put("long","setLong");
        javaType_2_QrySetterMap.put("float","setFloat");
        javaType_2_QrySetterMap.put("double","setDouble");
        javaType_2_QrySetterMap.put("boolean","setBoolean");
        javaType_2_QrySetterMap.put("byte","setByte");        
        javaType_2_QrySetterMap.put("short","setShort");   
        javaType_2_QrySetterMap.put("byte[]","setBinary");   
        javaType_2_QrySetterMap.put("Locale","setLocale"); 
        javaType_2_QrySetterMap.put("BigDecimal","setBigDecimal"); 
        javaType_2_QrySetterMap.put("Date","setTimestamp"); 
        javaType_2_QrySetterMap.put("Calendar","setCalendar"); 
    }
    
    /**
     * 获取hibernate query类的setter函数
     * 例如 getQrySetterFunc("String")=获取 setString
     * getQrySetterFunc("int")=setInteger
     * 
     * @param javaType java类型名，未找到时返回setString
     */
    public static String getQrySetterFunc(String javaType){
        // Only the "java.lang." prefix is removed, so "java.lang.String" becomes "String" and is
        // found, while wrapper names such as "Integer" stay unmapped because the table lists
        // primitives.
        if (javaType.startsWith("java.lang.")) {
            javaType = javaType.substring("java.lang.".length());
        }
        String s = javaType_2_QrySetterMap.get(javaType);
        // An unknown type never causes a failure: "Integer" or "java.util.Date" both return
        // "setString" after the warning.
        if (s==null) {
            s="setString";
            log.warn("java type %s not found in javaType_2_QrySetterMap, use %s."
                    ,javaType,s);
        }
        return s;
    }
}
