/*
 * Derives naming conventions for generated ETL code, keeps a fixed list of ETL property names that
 * can be bound, and fills mapping and variable beans from column metadata. When a mapping's source
 * and target Java types differ, it builds a Java source expression, as text, that converts the
 * source variable to the target type. Types are classified by matching type-name strings against
 * primitive, simple and fully qualified spellings. initMapWithDestColMeta relies on varName and
 * varType already being present on the mapping bean, for example as set by
 * initMapWithSourceColMeta.
 */
package com.dormelio.agent.dagent.etl.pub;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.model.EtlVarBean;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * ETL 的工具函数。 直接对节点元数据的操作。
 */
public class Detools {

    /**
     * The generated class name is "ETL_" followed by the node name, so node "load1" gives
     * "ETL_load1".
     */
    public static String getEtlClassName(String nodeName) {
        String def_classname = String.format("ETL_%s", nodeName);
        return def_classname;
    }

    /**
     * 获取节点ETL脚本的Package Name
     *
     * @param flowName
     * @param nodeName
     * @return
     */
    public static String getEtlPackageName(String flowName, String nodeName) {
        // Only flowName feeds the result, so all nodes of one flow get the same package; flow "f1"
        // gives "f1_p".
        String def_packagename = flowName + "_p";
        return def_packagename;
    }
    /**
     * Filled once by the static block below; the getter hands out this same list object, so a
     * change made through it is seen by every later caller.
     */
    private static final List<String> bindableEtlProperties = new ArrayList<String>();

    static {
        bindableEtlProperties.add("cnAlias");
        bindableEtlProperties.add("tableName");
        bindableEtlProperties.add("fileName");
        bindableEtlProperties.add("sql");
        bindableEtlProperties.add("partition");
        bindableEtlProperties.add("criteria");
        bindableEtlProperties.add("clearCriteria");
        bindableEtlProperties.add("expression");
        bindableEtlProperties.add("batchSize");

        //  Log相关的设置
        bindableEtlProperties.add("exlogClass");
        bindableEtlProperties.add("recordErrorPolicy");
    }

    public static List<String> getBindableEtlProperties() {
        return bindableEtlProperties;
    }

    /**
     * Sets varName to "col_" plus the column's SQL name and varType to its Java type; column AGE
     * gives varName "col_AGE".
     */
    public static void initMapWithSourceColMeta(EtlMapBean mapBean, I_WfColumn scol, EtlConst.EtlPortType destType) {
        mapBean.getProperties().setProp("varName", "col_" + scol.getSqlName());
        mapBean.getProperties().setProp("varType", scol.getJavaVarType());
    }

    /**
     * Stores the target column's Java type as insertVarType, then sets convertExpress according to
     * the source port type; port types without a case leave convertExpress as it was.
     */
    public static void initMapWithDestColMeta(EtlMapBean mapBean, I_WfColumn tcol, EtlConst.EtlPortType sourceType) {
        //基于column类型设置
        mapBean.getProperties().setProp("insertVarType", tcol.getJavaVarType());
        switch (sourceType) {
            case ColPort:
                String pvarName = mapBean.getProperties().getPropValAsString("varName");
                String pvarType = mapBean.getProperties().getPropValAsString("varType");
                // A conversion is generated only when the target type is non-empty and differs
                // from the stored varType. For example, varType "java.lang.String" with target
                // "int" gives "Numtool.parseInt(col_AGE)". Otherwise convertExpress is cleared.
                if (!tcol.getJavaVarType().isEmpty() && !Toolfunc.isObjectEquals(tcol.getJavaVarType(), pvarType, true)) {
                    String expr = getRecommendExpr(pvarType, pvarName, tcol.getJavaVarType());
                    mapBean.getProperties().setProp("convertExpress", expr);
                } else {
                    mapBean.getProperties().setProp("convertExpress", "");
                }
                break;
            // Variable ports never get a conversion expression.
            case VarPort:
                mapBean.getProperties().setProp("convertExpress", "");
                break;
        }


    }

    public static void initVarWithSourceColMeta(EtlVarBean varBean, I_WfColumn scol) {
        varBean.getProperties().setProp("varName", "col_" + scol.getSqlName());
        varBean.getProperties().setProp("varType", scol.getJavaVarType());
    }

    /**
     * Returns true only for ColPort; every other port type falls through to false.
     */
    public static boolean isColPort(EtlConst.EtlPortType pt) {
        switch (pt) {
            case ColPort:
                return true;
        }
        return false;
    }

    /**
     * Table, View and FileTable count as logic tables; every other object type returns false.
     */
    public static boolean isLogicTable(DbConst.DbObjType t) {
        switch (t) {
            case Table:
            case View:
            case FileTable:
                return true;
            default:
        }
        return false;
    }

    /**
     * Builds a sorted set without duplicates, and null or empty text gives an empty set. Empty
     * pieces are skipped, so "3,,1,3" gives {1,3}. A piece with spaces or non-digits, such as "
     * 2", makes Integer.parseInt throw NumberFormatException.
     */
    public static Set<Integer> getIntegerSetFromString(String text) {
        if (text == null) {
            text = "";
        }
        String[] ss = text.split(",");
        Set<Integer> set = new TreeSet<>();
        for (String s : ss) {
            if (s.length() == 0) {
                continue;
            }
            set.add(Integer.parseInt(s));
        }
        return set;
    }

    /**
     * 对目标类型定义转型，目前只考虑基本数据类型以及Timestamp类型。
     *
     * @param sjtype 来源类型，例如 CHAR(16) -> java.lang.String
     * @param svarName 来源变量名，例如: col1
     * @param djtype 需转型为目标数据类型
     * @return 最效努力的转换成需要的类型
     */
    public static String getRecommendExpr(String sjtype, String svarName, String djtype) {
        // The comparison is on exact text, so "int" and "java.lang.Integer" are treated as
        // different and go on to conversion. Targets are tried in the order String, int, long,
        // float, double, boolean, Timestamp.
        if (sjtype.equals(djtype)) {
            return "";
        }
        if (isString(djtype)) {
            return convertToString(sjtype, svarName);
        }
        if (isInteger(djtype)) {
            return convertToInteger(sjtype, svarName);
        }
        //djtype: long
        if (isLong(djtype)) {
            return convertToLong(sjtype, svarName);
        }
        //djtype:float
        if (isFloat(djtype)) {
            return convertToFloat(sjtype, svarName);
        }
        //djtype:double
        if (isDouble(djtype)) {
            return convertToDouble(sjtype, svarName);
        }
        //djtype:boolean
        if (isBoolean(djtype)) {
            return convertToBoolean(sjtype, svarName);
        }
        //djtype:Timestamp
        if (isTimestamp(djtype)) {
            return convertToTimestamp(sjtype, svarName);
        }
        // An unrecognised target type yields an empty string, which callers store the same way as
        // "no conversion needed".
        return "";
    }

    /**
     * djtype -> String. 例如: 转映射关系请遵循以下规则。
     * 从string
     * [情况1] String 无转换
     *
     * 从number (includes int, float ...)
     * [情况2] ((Number)var).toString()
     * 从Bool
     * [情况3] Boolean.toString(var)
     * 从Timestamp
     * [情况4] var==null?"":var.toString()
     *
     * @param sjtype from java-type(程序内部使用的类型)
     * @param svarName
     * @return 最效努力的转换，例如 ((Number)age).toString() 或 age==null ? "" : age.toString();
     */
    private static String convertToString(String sjtype, String svarName) {
        // A source that is not a number, boolean or Timestamp returns an empty expression; this
        // includes a String source.
        if (isNumber(sjtype)) {
            return "((Number)" + svarName + ").toString()";
        }
        if (isBoolean(sjtype)) {
            return "Boolean.toString(" + svarName + ")";
        }
        if (isTimestamp(sjtype)) {
            return svarName + " == null ? \"\" : " + svarName + ".toString()";
        }
        return "";
    }

    /**
     * djtype -> int
     *
     * @param sjtype
     * @param svarName
     * @return
     */
    private static String convertToInteger(String sjtype, String svarName) {
        // Number sources are cast through Number, boolean becomes 1 or 0, and Timestamp or unknown
        // sources give the literal "0".
        if (isString(sjtype)) {
            return "Numtool.parseInt(" + svarName + ")";
        }
        if (isNumber(sjtype)) {
            return "((Number)" + svarName + ").intValue()";
        }
        if (isBoolean(sjtype)) {
            return svarName + " ? 1 : 0";
        }
        if (isTimestamp(sjtype)) {
            return "0";
        }
        return "0";
    }

    /**
     * Follows the int pattern, except that a Timestamp becomes its epoch milliseconds with null
     * mapped to 0: for ts this gives "ts == null ? 0 : ts.getTime()".
     */
    private static String convertToLong(String sjtype, String svarName) {
        if (isString(sjtype)) {
            return "Numtool.parseLong(" + svarName + ")";
        }
        if (isNumber(sjtype)) {
            return "((Number)" + svarName + ").longValue()";
        }
        if (isBoolean(sjtype)) {
            return svarName + " ? 1 : 0";
        }
        if (isTimestamp(sjtype)) {
            return svarName + " == null ? 0 : " + svarName + ".getTime()";
        }
        return "0";
    }

    /**
     * Same pattern as the long case, using floatValue; a Timestamp also gives its getTime()
     * millis.
     */
    private static String convertToFloat(String sjtype, String svarName) {
        if (isString(sjtype)) {
            return "Numtool.parseFloat(" + svarName + ")";
        }
        if (isNumber(sjtype)) {
            return "((Number)" + svarName + ").floatValue()";
        }
        if (isBoolean(sjtype)) {
            return svarName + " ? 1 : 0";
        }
        if (isTimestamp(sjtype)) {
            return svarName + " == null ? 0 : " + svarName + ".getTime()";
        }
        return "0";
    }

    /**
     * Same pattern as the long case, using doubleValue.
     */
    private static String convertToDouble(String sjtype, String svarName) {
        if (isString(sjtype)) {
            return "Numtool.parseDouble(" + svarName + ")";
        }
        if (isNumber(sjtype)) {
            return "((Number)" + svarName + ").doubleValue()";
        }
        if (isBoolean(sjtype)) {
            return svarName + " ? 1 : 0";
        }
        if (isTimestamp(sjtype)) {
            return svarName + " == null ? 0 : " + svarName + ".getTime()";
        }
        return "0";
    }

    /**
     * djtype -> Timestamp。 来源为string时用 Timetool.parseSimpleDataFormatT(var)，
     * 来源为number时按毫秒数构造，boolean无法转换。
     *
     * @param sjtype
     * @param svarName
     * @return
     */
    private static String convertToTimestamp(String sjtype, String svarName) {
        // A number is read as epoch milliseconds; a Timestamp source is returned unchanged as the
        // bare variable name; boolean and unknown sources give "null".
        if (isString(sjtype)) {
            return "Timetool.parseSimpleDataFormatT(" + svarName + ")";
        }
        if (isNumber(sjtype)) {
            return "new java.sql.Timestamp(((Number)" + svarName + ").longValue())";
        }
        if (isBoolean(sjtype)) {
            return "null";
        }
        if (isTimestamp(sjtype)) {
            return svarName;
        }
        return "null";
    }

    /**
     * djtype -> boolean。 来源为string时用 Numtool.parseBoolean(var)，
     * 来源为number时非0为true，Timestamp无法转换。
     *
     * @param sjtype
     * @param svarName
     * @return
     */
    private static String convertToBoolean(String sjtype, String svarName) {
        // A number is truncated through intValue before the test, so a source value of 0.5 becomes
        // 0 and converts to false.
        if (isString(sjtype)) {
            return "Numtool.parseBoolean(" + svarName + ")";
        }
        if (isNumber(sjtype)) {
            return "((Number)" + svarName + ").intValue() != 0 ? true : false";
        }
        if (isBoolean(sjtype)) {
            return svarName;
        }
        if (isTimestamp(sjtype)) {
            return "false";
        }
        return "false";
    }

    private static boolean isString(String sjtype) {
        // Accepts "String" and "java.lang.String".
        return Stringtool.isStringInList(sjtype, String.class.getSimpleName(), String.class.getName());
    }

    private static boolean isInteger(String sjtype) {
        // int.class.toString() is "int", so the accepted spellings are "int", "Integer" and
        // "java.lang.Integer"; the float, boolean, double and long checks follow the same
        // three-spelling pattern.
        return Stringtool.isStringInList(sjtype, int.class.toString(), Integer.class.getSimpleName(), Integer.class.getName());
    }

    private static boolean isFloat(String sjtype) {
        return Stringtool.isStringInList(sjtype, float.class.toString(), Float.class.getSimpleName(), Float.class.getName());
    }

    private static boolean isBoolean(String sjtype) {
        return Stringtool.isStringInList(sjtype, boolean.class.toString(), Boolean.class.getSimpleName(), Boolean.class.getName());
    }

    private static boolean isDouble(String sjtype) {
        return Stringtool.isStringInList(sjtype, double.class.toString(), Double.class.getSimpleName(), Double.class.getName());
    }

    private static boolean isLong(String sjtype) {
        return Stringtool.isStringInList(sjtype, long.class.toString(), Long.class.getSimpleName(), Long.class.getName());
    }

    private static boolean isNumber(String sjtype) {
        // Covers int, float, double, short and long in all three spellings; boolean and Timestamp
        // are excluded, so they take their own branches in the converters.
        return Stringtool.isStringInList(sjtype, int.class.toString(), Integer.class.getSimpleName(), Integer.class.getName(),
                float.class.toString(), Float.class.getSimpleName(), Float.class.getName(),
                double.class.toString(), Double.class.getSimpleName(), Double.class.getName(),
                short.class.toString(), Short.class.getSimpleName(), Short.class.getName(),
                long.class.toString(), Long.class.getSimpleName(), Long.class.getName());
    }

    private static boolean isTimestamp(String sjtype) {
        // Both listed names are the fully qualified name, so only "java.sql.Timestamp" matches and
        // the simple name "Timestamp" does not.
        return Stringtool.isStringInList(sjtype, Timestamp.class.getName(), Timestamp.class.getName());
    }
}
