/*
 * Holds two static lookup tables built once at class load, plus a few stateless JDBC helpers. The
 * first static block fills a pair of maps between java.sql.Types codes and their fully qualified
 * constant names, which listSqlTypeNames, getSqlTypeName and getSqlTypeInt read. The second static
 * block builds DaJdbcFieldAttrReg entries keyed by Java type name, which
 * getJdbcFieldAttrByJavaType reads. The other methods close ResultSets and Statements while
 * logging failures, filter object names, build lower-case keys, and list or print ResultSet
 * metadata.
 */
package com.dormelio.pub.tools;

import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库基础操作类
 * <p>定义常用，在我们代码编码中感觉上应该有，但JAVA API没有提供的功能</p>
 */
public class Dbtool{
	public static Log log = LogFactory.getLog();
	
	/**
	 * Map: sqlType Code , Int to name String
	 * I use LinkedHashMap, so values() keeps the insertion order
	 */
	final static LinkedHashMap<Integer,String> sqlTypesMap_F = new LinkedHashMap<Integer,String>();
	/**
	 * Map: sqlType Map: String to Int
	 */
	final static Map<String,Integer> sqlTypesMap_B = new HashMap<String, Integer>();
	
	/**
	 * list names in sqlTypesMap_F
	 * @return
	 */
	public static Collection<String> listSqlTypeNames() {
		// The order follows the registration calls in the static block, so VARCHAR comes first and
		// VARBINARY comes last.
		return sqlTypesMap_F.values();
	}
	
	/**
	 * get sqlType name from its sqlType int
	 * @param sqltype int
	 * @return String
	 */
	public static String getSqlTypeName(int sqltype) {
		// A code that is not registered in the static block, such as java.sql.Types.NCHAR, yields
		// null.
		return sqlTypesMap_F.get(sqltype);
	}
	
	/**
	 * get sqlType int from its sqlType name
	 * @param sqltypeName String
	 * @return int, 0 if the name is unknown
	 */
	public static int getSqlTypeInt(String sqltypeName) {
		// Keys are the full constant text, so "java.sql.Types.VARCHAR" is found and "VARCHAR" is
		// not.
		Integer i = sqlTypesMap_B.get(sqltypeName);
		// java.sql.Types.NULL is also 0, so a caller cannot tell an unknown name from
		// "java.sql.Types.NULL".
		if(i==null) {
			return 0;
		}
		return i.intValue();
	}
	
	static{
		// Each call adds one pair to both maps, and the order of these calls sets the order that
		// listSqlTypeNames returns.
		putSqlTypeItem("java.sql.Types.VARCHAR", java.sql.Types.VARCHAR);
		putSqlTypeItem("java.sql.Types.INTEGER", java.sql.Types.INTEGER);
        putSqlTypeItem("java.sql.Types.FLOAT", java.sql.Types.FLOAT);
		putSqlTypeItem("java.sql.Types.TIMESTAMP", java.sql.Types.TIMESTAMP);
        putSqlTypeItem("java.sql.Types.BOOLEAN", java.sql.Types.BOOLEAN);
        putSqlTypeItem("java.sql.Types.CHAR", java.sql.Types.CHAR);
        putSqlTypeItem("java.sql.Types.DATE", java.sql.Types.DATE);
        putSqlTypeItem("java.sql.Types.TIME", java.sql.Types.TIME);
		
        
        
		putSqlTypeItem("java.sql.Types.ARRAY", java.sql.Types.ARRAY);
		putSqlTypeItem("java.sql.Types.BIGINT", java.sql.Types.BIGINT);
		putSqlTypeItem("java.sql.Types.BINARY", java.sql.Types.BINARY);
		putSqlTypeItem("java.sql.Types.BIT", java.sql.Types.BIT);
		putSqlTypeItem("java.sql.Types.BLOB", java.sql.Types.BLOB);
		putSqlTypeItem("java.sql.Types.CLOB", java.sql.Types.CLOB);
		putSqlTypeItem("java.sql.Types.DATALINK", java.sql.Types.DATALINK);
		putSqlTypeItem("java.sql.Types.DECIMAL", java.sql.Types.DECIMAL);
		putSqlTypeItem("java.sql.Types.DISTINCT", java.sql.Types.DISTINCT);
		putSqlTypeItem("java.sql.Types.DOUBLE", java.sql.Types.DOUBLE);
		putSqlTypeItem("java.sql.Types.JAVA_OBJECT", java.sql.Types.JAVA_OBJECT);
		putSqlTypeItem("java.sql.Types.LONGVARBINARY", java.sql.Types.LONGVARBINARY);
		putSqlTypeItem("java.sql.Types.LONGVARCHAR", java.sql.Types.LONGVARCHAR);
		putSqlTypeItem("java.sql.Types.NULL", java.sql.Types.NULL);
		putSqlTypeItem("java.sql.Types.NUMERIC", java.sql.Types.NUMERIC);
		putSqlTypeItem("java.sql.Types.OTHER", java.sql.Types.OTHER);
		putSqlTypeItem("java.sql.Types.REAL", java.sql.Types.REAL);
		putSqlTypeItem("java.sql.Types.REF", java.sql.Types.REF);

		putSqlTypeItem("java.sql.Types.SMALLINT", java.sql.Types.SMALLINT);
		putSqlTypeItem("java.sql.Types.STRUCT", java.sql.Types.STRUCT);
		putSqlTypeItem("java.sql.Types.TINYINT", java.sql.Types.TINYINT);
		putSqlTypeItem("java.sql.Types.VARBINARY", java.sql.Types.VARBINARY);
	}
	
	/**
	 * If a code is put again, its name is replaced but its position in the LinkedHashMap stays
	 * where it was first inserted.
	 */
	private static void putSqlTypeItem(String sqlTypeName, int sqltype) {
		sqlTypesMap_F.put(sqltype, sqlTypeName);
		sqlTypesMap_B.put(sqlTypeName, sqltype);
	}
	
	/**
	 * Maps a Java type name to its JDBC getter and setter method names and its java.sql.Types
	 * name. Classes registered through setJavaJdbcTypeMap(Class, String) appear under two keys.
	 */
	public static final LinkedHashMap<String, DaJdbcFieldAttrReg> javaTypesOnJdbc;
	/**
	 * Holds one display name per registered type, in registration order, so it can be shorter than
	 * the map's key set.
	 */
	public static final List<String> javaTypesOnJdbc_Names;
	
	static{
		javaTypesOnJdbc = new LinkedHashMap<String, DaJdbcFieldAttrReg>();
		javaTypesOnJdbc_Names = new ArrayList<String>();
		
		{
			DaJdbcFieldAttrReg f = null;
			// This entry is built by hand because deriving it from Integer.class would give
			// "getInteger" and "setInteger", which ResultSet does not have.
			f = new DaJdbcFieldAttrReg("", "", "0-", "0-", "int", "getInt", "setInt", "java.sql.Types.INTEGER", "", 0);
			javaTypesOnJdbc.put(f.getJavaVarType(), f);
			javaTypesOnJdbc_Names.add(f.getJavaVarType());
			setJavaJdbcTypeMap("float", Float.class		, "java.sql.Types.FLOAT");
			setJavaJdbcTypeMap("double", Double.class	,"java.sql.Types.DOUBLE");
			// This registers the keys "java.lang.String" and "String". getJdbcFieldAttrByJavaType
			// falls back to the "String" key.
			setJavaJdbcTypeMap(String.class	, "java.sql.Types.VARCHAR");
			setJavaJdbcTypeMap("boolean", Boolean.class	,"java.sql.Types.BOOLEAN");
			// This registers the keys "java.sql.Timestamp" and "Timestamp", and the name list gets
			// "java.sql.Timestamp" because the class is outside java.lang.
			setJavaJdbcTypeMap(java.sql.Timestamp.class,"java.sql.Types.TIMESTAMP");
			setJavaJdbcTypeMap("char", Character.class, "java.sql.Types.CHAR");
			setJavaJdbcTypeMap("byte", Byte.class		,"java.sql.Types.CHAR");
			setJavaJdbcTypeMap("short", Short.class	, "java.sql.Types.INTEGER");
			setJavaJdbcTypeMap("long", Long.class, "java.sql.Types.INTEGER");
			// This entry is built by hand because the ResultSet method names getBytes and setBytes
			// cannot be derived from a class name.
			f = new DaJdbcFieldAttrReg("", "", "0-", "0-", "byte[]", "getBytes", "setBytes", "java.sql.Types.VARBINARY", "", 0);
			javaTypesOnJdbc.put(f.getJavaVarType(), f);
			javaTypesOnJdbc_Names.add(f.getJavaVarType());
			setJavaJdbcTypeMap(java.sql.Date.class, "java.sql.Types.TIMESTAMP");
			setJavaJdbcTypeMap(java.sql.Time.class, "java.sql.Types.TIMESTAMP");

			// This entry is registered only under the key "java.io.InputStream", with stream
			// accessors instead of names derived from the class.
			f = new DaJdbcFieldAttrReg("", "", "0-", "0-", InputStream.class.getName(), "getBinaryStream", "setBinaryStream",
					"java.sql.Types.VARBINARY", "", 0);
			javaTypesOnJdbc.put(f.getJavaVarType(), f);
			javaTypesOnJdbc_Names.add(f.getJavaVarType());
			
		}
		
		
	}
	
	private static void setJavaJdbcTypeMap(Class<?> c, String sqltypeName) {
		DaJdbcFieldAttrReg f = new DaJdbcFieldAttrReg("", "", "0-", "0-", c.getName(),
				"get"+c.getSimpleName(), "set"+c.getSimpleName(), sqltypeName, "", 0);
		javaTypesOnJdbc.put(c.getName(), f);
		javaTypesOnJdbc.put(c.getSimpleName(), f);
		// A java.lang class is listed by its simple name; any other class is listed by its full
		// name.
		if (c.getPackage().getName().equals("java.lang")) {
			javaTypesOnJdbc_Names.add(c.getSimpleName());
		} else {
			javaTypesOnJdbc_Names.add(c.getName());
		}
	}
	
	/**
	 * Only the primitive name becomes a key, so looking up "Float" or "Double" misses and falls
	 * back to String.
	 */
	private static void setJavaJdbcTypeMap(String simpleTypeName, Class<?> c, String sqltypeName) {
		DaJdbcFieldAttrReg f = new DaJdbcFieldAttrReg("", "", "0-", "0-", simpleTypeName, 
				"get"+c.getSimpleName(), "set"+c.getSimpleName(), sqltypeName, "", 0);
		javaTypesOnJdbc.put(simpleTypeName,  f);
		javaTypesOnJdbc_Names.add(simpleTypeName);
	}
	
	/**
	 * On a miss, the message is appended to errInfo, so errInfo must be non-null. Whatever errInfo
	 * already held is logged with it. For example, "Integer" is not a key (only "int" is), so its
	 * lookup returns the String entry.
	 */
	public static DaJdbcFieldAttrReg getJdbcFieldAttrByJavaType(String javaTypeName, StringBuffer errInfo) {
		DaJdbcFieldAttrReg f = javaTypesOnJdbc.get(javaTypeName);
		if (f != null)
			return f;
		errInfo.append(String.format("getJdbcFieldAttrByJavaType error: javaTypeName %s not exist. use String instead." , javaTypeName));
		log.warn(errInfo.toString());
		return javaTypesOnJdbc.get("String");
	}

	/**
	 * close ResultSet while catching exception
	 * @param rs
	 */
	public static void closeResultSet(ResultSet rs) {
		// A null argument is ignored, and a failure to close is logged without being rethrown, so
		// cleanup code can call this unconditionally.
		if(rs == null)
			return;
		try {
			rs.close();
		} catch (Exception ex) {
			log.error("error on closeResultSet(%s): %s" ,rs ,ex.toString());
		}
		
	}
	
	/**
	 * close Statement and catch exception
	 * @param stmt
	 */
	public static void closeStatement(java.sql.Statement stmt) {
		// This behaves like closeResultSet: null is ignored and any exception from close is only
		// logged.
		if(stmt == null)
			return;
		try {
			stmt.close();
		} catch (Exception ex) {
			log.error("error on closeStatement(%s): %s", stmt, ex.toString());
		}
	}
	
	/**
	 * 判断数据库对象是不是"垃圾"对象,
	 * 即名称为空或者含有"$"的对象，就是一些 类似 BIN$....的名称
	 * @param oname 对象名
	 * @return
	 */
	public static boolean isDbObjGarbage(String oname) {
		// "BIN$ABC" gives true, while an empty name gives false because it contains no "$".
		return oname == null || oname.contains("$");
	}
	
	
	/**
	 * 建立数据库对象名，本方法对数据库对象名，全名转小写。
	 * @param schema 可以为空
	 * @param objName 不为空
	 * @deprecated 要逐渐淘汰掉
	 * @return 上述参数通过字段"." 衔接并且全部转小写
	 */
	@Deprecated
	public static String getObjKey(String schema, String objName){
		// A null objName throws here. For example, ("HR", "EMP") gives "hr.emp", and (null, "EMP")
		// gives "emp".
		if(schema == null || schema.length() == 0){
			return objName.toLowerCase();
		}
		return (schema + "." + objName).toLowerCase();
	}
	
    /**
     * list columns' name in the ResultSetMetaData
     * @param meta java.sql.ResultSetMetaData
     * @return
     * @throws SQLException
     */
    public static List<String> listMeta(java.sql.ResultSetMetaData meta) throws SQLException {
        final int c = meta.getColumnCount();
        List<String> l = new ArrayList<String>();
        for (int i=0; i<c; i++) {
            // JDBC column indexes start at 1, hence i + 1.
            l.add(meta.getColumnName(i + 1));
        }
        return l;
    }
	
	/**
	 * 打印MetaData的信息
	 * @param rs
	 * @return
	 */
	public static String printMeta(java.sql.ResultSet rs) {
		try {
			final java.sql.ResultSetMetaData meta = rs.getMetaData();
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < meta.getColumnCount(); j++) {
				// Each line is name:typeName(scale.precision), with scale before precision. For
				// example, a NUMBER column with precision 10 and scale 2 prints
				// "AMOUNT:NUMBER(2.10)".
				final int colIdx = j + 1;
				String col = String.format("%s:%s(%d.%d)\n", meta.getColumnName(colIdx),
						meta.getColumnTypeName(colIdx),
						meta.getScale(colIdx), meta.getPrecision(colIdx));
				sb.append(col);
			}
			return sb.toString();
		} catch (java.sql.SQLException ex) {
			// On failure, the exception text is returned in place of the listing, so callers
			// always receive a string.
			String s = ex.toString();
			log.error("printMeta err:" + ex.toString(), ex);
			return s;
		}
		
	}
	

}
