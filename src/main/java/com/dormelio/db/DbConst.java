/*
 * Enumerations for database object kinds, stored-procedure parameter direction and nullability,
 * and file-table column policies, plus JDBC table type strings. The static converters turn a
 * stored name or a JDBC metadata code into one of these enums. They do not throw on bad input: an
 * unmatched value is logged as an error and mapped to Unknown, or to NullableUnknown for
 * nullability.
 */
package com.dormelio.db;

import com.dormelio.pub.tools.Stringtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;

public class DbConst {
    /**
     * Shared by every converter below to report values that fall back to a default.
     */
    static Log log = LogFactory.getLog();


    /**
     * getDbObjType reads these constant names back with valueOf, which needs an exact,
     * case-sensitive match, so renaming a constant stops saved names from parsing.
     */
    public static enum DbObjType implements Serializable
    {
         Table
        ,View
        ,Trigger
        ,Procedure
        ,Synonym
        ,Query
        ,None
        ,Unknown
        ,FileTable
        ,NamedQry
        ,SQL
        ;
    }

    /**
     * Table type names as they appear in JDBC table metadata, kept as plain strings for
     * comparison.
     */
    public static class TableTypeFromJdbc {
        public static final String typeTable = "TABLE";
        public static final String typeView = "VIEW";
        public static final String typeSystemTable = " SYSTEM TABLE";
        public static final String typeGlobalTemplorary = "GLOBAL TEMPORARY";
        public static final String typeLocalTemporary = "LOCAL TEMPORARY";
        public static final String typeAlias = "ALIAS";
        public static final String typeSynonym = "SYNONYM";
    }

    public static enum ProcParaType
    {
          Unknown
        , In
        , InOut
        , Out
        , Return
        , Result
    }

    public static enum FileTable_ColMissedPolicy
    {
          ThrowEx            //报错, 如果列数不足就抛异常。
        , Continue           //后面的列都直接填空。 如果某行第2列缺少，则第2列后面的都填空。
        , Ignore             //忽略。 如果某行第2列缺少，会按表中列依次填充。第2列后面的文件的数据会被舍弃。
    }

    public static enum FileTable_ColLenOverFlowPolicy
    {
          ThrowEx            //报错。 如果文件列超过表的实际字段长度。
        , Continue           //继续。 抛弃超出部分。但是仍旧放到目标字段。
        , Truncate           //截断。 超出部分抛弃。
    }

    public static enum ProcParaNullable
    {
          NoNulls
        , Nullable
        , NullableUnknown
    }

    /**
     * Parses an exact constant name: "View" gives View, while "VIEW" or "view" makes valueOf
     * throw, and the catch turns that into Unknown. Empty input is logged and also gives Unknown.
     */
    public static DbObjType getDbObjType(String enumStringValue)
    {
        try {
            if( Stringtool.isStringEmpty(enumStringValue, false ))
            {
                log.error("null on DbObjType.valueOf : %s. Forced to : %s", enumStringValue, DbObjType.Unknown);
                return DbObjType.Unknown;
            }

            return DbObjType.valueOf(enumStringValue);
        }
        catch (IllegalArgumentException e) {
            log.error("IllegalArgumentException on DbObjType.value Of : %s. Forced to : %s \nerror message: %s",
                    enumStringValue, DbObjType.Unknown, e.getMessage());
            return DbObjType.Unknown;
        }
    }

    /**
     * Same lenient parsing as getDbObjType, but for parameter direction; empty or unmatched names
     * give Unknown.
     */
    public static ProcParaType getProcParaType(String enumStringValue)
    {
        try {
            if( Stringtool.isStringEmpty(enumStringValue, false ))
            {
                log.error("null on ProcParaType.valueOf : %s. Forced to : %s", enumStringValue, ProcParaType.Unknown);
                return ProcParaType.Unknown;
            }

            return ProcParaType.valueOf(enumStringValue);
        }
        catch (IllegalArgumentException e) {
            log.error("IllegalArgumentException on ProcParaType.value Of : %s. Forced to : %s \nerror message: %s",
                    enumStringValue, ProcParaType.Unknown, e.getMessage());
            return ProcParaType.Unknown;
        }
    }

    /**
     * 枚举值同DatabaseMetaData.procedureColumnXXX。
     */
    public static ProcParaType getProcParaType(int paraType_inJdbcMeta)
    {
        // The codes do not follow the enum's declaration order, so ordinal() cannot be used: code
        // 4 gives Out, whose ordinal is 3, and code 3 gives Result, whose ordinal is 5. Any code
        // outside 0..5 is logged and becomes Unknown.
        switch(paraType_inJdbcMeta)
        {
            case 0://DatabaseMetaData.procedureColumnUnknown
                return ProcParaType.Unknown;
            case 1://DatabaseMetaData.procedureColumnIn:
                return ProcParaType.In;
            case 2://DatabaseMetaData.procedureColumnInOut:
                return ProcParaType.InOut;
            case 3://DatabaseMetaData.procedureColumnResult:
                return ProcParaType.Result;
            case 4://DatabaseMetaData.procedureColumnOut:
                return ProcParaType.Out;
            case 5://DatabaseMetaData.procedureColumnReturn
                return ProcParaType.Return;
            default:
            {
                log.error("IllegalArgumentException on ProcParaType.value Of : %d. Forced to : %s."
                        , paraType_inJdbcMeta, ProcParaType.Unknown);
                return ProcParaType.Unknown;
            }
        }
    }

    /**
     * Only In and InOut take a value from the caller; Unknown, Out, Return and Result give false.
     */
    public static boolean isProcParaInputEnable(ProcParaType pt )
    {
        switch(pt)
        {
            case In:
            case InOut:
                return true;
            default:
                return false;
        }
    }

    /**
     * InOut is the one type for which both this method and isProcParaInputEnable return true;
     * Unknown and In give false.
     */
    public static boolean isProcParaOutputEnable(ProcParaType pt )
    {
        switch(pt)
        {
            case InOut:
            case Out:
            case Return:
            case Result:
                return true;
            default:
                return false;
        }
    }

    /**
     * Falls back to NullableUnknown rather than Unknown, because this enum has no Unknown
     * constant.
     */
    public static ProcParaNullable getProcParaNullable(String enumStringValue)
    {
        try {
            if( Stringtool.isStringEmpty(enumStringValue, false ))
            {
                log.error("null on ProcParaNullable.valueOf : %s. Forced to : %s", enumStringValue, ProcParaNullable.NullableUnknown);
                return ProcParaNullable.NullableUnknown;
            }

            return ProcParaNullable.valueOf(enumStringValue);
        }
        catch (IllegalArgumentException e) {
            log.error("IllegalArgumentException on ProcParaNullable.value Of : %s. Forced to : %s \nerror message: %s",
                    enumStringValue, ProcParaNullable.NullableUnknown, e.getMessage() );
            return ProcParaNullable.NullableUnknown;
        }
    }

    /**
     * Here codes 0, 1 and 2 do match the declaration order. Any other value, such as -1, is logged
     * and becomes NullableUnknown.
     */
    public static ProcParaNullable getProcParaNullable(int paraKind)
    {
        switch(paraKind)
        {
            case 0: //ProcParaNullable.NoNulls:
                return ProcParaNullable.NoNulls;
            case 1: //ProcParaNullable.Nullable:
                return ProcParaNullable.Nullable;
            case 2: //ProcParaNullable.NullableUnknown:
                return ProcParaNullable.NullableUnknown;
            default:
            {
                log.error("IllegalArgumentException on getProcParaNullable.value Of : %d. Forced to : %s."
                        , paraKind, ProcParaNullable.NullableUnknown);
                return ProcParaNullable.NullableUnknown;
            }
        }
    }
}
