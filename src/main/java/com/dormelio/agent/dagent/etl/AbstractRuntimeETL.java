/*
 * Base class for JDBC ETL jobs that builds the SQL statements a subclass runs and applies a
 * per-record error policy. Per-table overrides live in dynamicNames, which maps a category key
 * ("TableNames", "Partitions", "DynSQLs", "QueryCriterias", "ClearCriterias", "FileNames") to
 * strings keyed by tableId; each SQL builder checks these and falls back to the defaults passed
 * in. Flow-variable bindings are resolved through the I_FlowVarHacker into dynamicExpressionValues
 * by exprId, then read back through typed getters that throw EtlDynamicBindingException when the
 * id is missing or the type does not match exactly. createExLogger has to run before
 * setFlowVarHacker, closeInternal and processPolicyOnReadCheckError, because they call exLogger
 * directly. Cancellation is signalled through an AtomicBoolean that cancelRunning sets.
 */
package com.dormelio.agent.dagent.etl;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.pub.I_EtlExtLogger;
import com.dormelio.agent.dagent.etl.pub.I_FlowVarHacker;
import com.dormelio.agent.dagent.etl.pub.I_JdbcETL;
import com.dormelio.agent.dagent.logbeans.DeAct_Etl_LogBean;
import com.dormelio.agent.dagent.logbeans.EtlProc;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.impl.ex.EtlDynamicBindingException;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ETL 抽象类，供子类继承以实现不同业务的ETL
 * @Class Name AbstractRuntimeETL
 */
public abstract class AbstractRuntimeETL implements I_JdbcETL {

	//--------------------------------------------------------------------------------------------------	
	/** 日志记录者 */
	protected Log logx = LogFactory.getLog();
	/** 类装载池 */
	protected ClassPool classPool = ClassPool.getClassPool();
	/** 动态变量名称 */
	protected final Map<String, Map<Integer, String>> dynamicNames = new HashMap<String, Map<Integer,String>>(); 
	/** 动态表达式的值 */
	private Map<Integer, Object> dynamicExpressionValues;
	/** 外部日志记录器 */
	protected I_EtlExtLogger exLogger;
	/** 错误记录处理策略，在记录错误中决定ETL抽取、转宰和存储的策略 */
	protected EtlConst.EtlRecordErrorPolicy recordErrorPolicy;
	/** ETL流程变量窃贼 */
	private I_FlowVarHacker flowVarHacker;
	/** 日志信息 */
	private DeAct_Etl_LogBean logBean;
	/** 动态的ETL属性 */
	private final Map<String, Object> dynamicEtlProperties = new HashMap<String, Object>();
	/** 自定义外部日志类名 */
	String exlogClass;
	/** 取消运行标志 */
	private final AtomicBoolean etlCancelFlag = new AtomicBoolean(false);
	//---------------------------------------------------------------------------------	
	public AbstractRuntimeETL() {
		// Starts with an empty external-logger class name and the AbortAll policy; createExLogger
		// can still take the class name from the dynamic ETL property "exlogClass".
		this("", EtlConst.EtlRecordErrorPolicy.AbortAll);
	}//AbstractRuntimeETL()
	/**
	 * 构造
	 */
	public AbstractRuntimeETL(String exlogClass, EtlConst.EtlRecordErrorPolicy recordErrorPolicy) {
		this.exlogClass = exlogClass;
		// A null policy becomes AbortAll, so the switch in the policy handlers does not receive
		// null from this constructor.
		this.recordErrorPolicy = recordErrorPolicy == null? EtlConst.EtlRecordErrorPolicy.AbortAll : recordErrorPolicy;
	}//AbstractRuntimeETL(,)
	//---------------------------------------------------------------------------------
	/**
	 * 获得动态的名称Map
	 * @param dynId 动态标识类型
	 * @param createOnNull 在无法获得时，是否创建？
	 * @return 返回表数据映射
	 */
	protected Map<Integer, String> getDynamicNameMap(String dynId, boolean createOnNull) {
		// Category maps are created lazily; with createOnNull false an unknown category returns
		// null, and the lookup methods below treat that as "no overrides".
		Map<Integer, String> m = dynamicNames.get(dynId);
		if (m == null && createOnNull) {
			m = new HashMap<Integer, String>();
			// The stored map itself is returned, so entries a caller puts into it are seen by
			// later SQL builders.
			dynamicNames.put(dynId, m);
		}
		return m;
	}//getDynamicNameMap(,)
	/**
	 * 获得动态的表名<br>
	 * 1、tableId如果在动态字典里可以找到，如果找到返回该表名<br>
	 * 2、其他情形返回默认值 <br> 
	 * @param tableId ETL中表的Id
	 * @param defTableName 默认表名称
	 * @return 返回表名 
	 */
	protected String getDynamicTableName(int tableId, String defTableName) {
		//使用动态字典映射
		Map<Integer, String> m = getDynamicNameMap("TableNames", false);
		//1、无动态映射，返回默认值
		if (null == m) {
			return defTableName;
		}//if
		//2、有动态映射，但没有表名设置
		String tn = m.get(tableId);
		// Example: with TableNames holding {3:"T_A"}, tableId 3 gives "T_A" and tableId 4 gives
		// defTableName.
		return (tn == null? defTableName : tn);
	}//getDynamicTableName(,)
	
	/**
	 * Same lookup as getDynamicTableName, against the "Partitions" category.
	 */
	protected String getDynamicPartition(int tableId, String defPartition) {
		Map<Integer, String> m = getDynamicNameMap("Partitions", false);
		//1、无动态映射，返回默认值
		if (null == m) {
			return defPartition;
		}//if
		//2、有动态分区，但没有分区描述
		String tn = m.get(tableId);
		return (tn == null? defPartition : tn);
	}//getDynamicPartition(,)	
	/**
	 * 获得动态的sql<br>
	 * @param tableId ETL中表的Id
	 * @return 无动态映射时返回null，映射中没有该表时返回空串，否则返回该sql
	 */
	private String getDynamicSql(int tableId) {
		//使用动态字典映射
		Map<Integer, String> m = getDynamicNameMap("DynSQLs", false);
		//1、无动态映射，返回null
		if (null == m) {
			return null;
		}//if
		//2、有动态映射，但没有sql设置
		String tn = m.get(tableId);
		// The null versus "" result only tells "no map" from "no entry"; getQuerySql treats both,
		// and an explicitly stored "", as "build the SQL".
		return (tn == null? "" : tn);
	}//getDynamicSql
	
	/*
	========get拼接各种语句部分========
	 */
	/**
	 * 拼接查询源数据库的SQL，使用SQL时优先检查该TableId是否设置了动态SQL(见getDynamicSql()),如果有就使用它，忽略传入的各种参数。
	 * 基本逻辑：
	 * 没有动态SQL则：
	 * 	Sql:= "Select " & colsText & " from " & tableName & " PARTITION (" & partition & ")" & " where " & row_criteria
	 * 其中的表名、分区和条件可由动态字典覆盖默认值。
	 * 如果有动态SQL则直接使用动态SQL.
	 */
	protected String getQuerySql(int tableId, String colsText, String defTableName, String defPartition, String defCriteria){
		//<1>使用动态SQL的情形
	    String sql0 = getDynamicSql(tableId);
	    // A dynamic SQL wins over every parameter, including colsText, so it must select the
	    // columns the caller expects.
	    if (sql0 != null && !sql0.isEmpty()) {
			return sql0;
		}//if
		//<2>没有动态SQL的情形
	    String tn = getDynamicTableName(tableId, defTableName);
	    String partition = getDynamicPartition(tableId, defPartition);
		Map<Integer, String> m = getDynamicQueryCriterias(false);
		// An explicitly stored empty string is not null, so it replaces defCriteria; only a
		// missing entry falls back on the next line.
		String criteria = m == null? defCriteria : m.get(tableId);
		//防止动态字段中可能有空或Null的情形产生
		criteria = criteria == null? defCriteria : criteria;
		// Example: colsText "a,b", table "T", partition "P1", criteria "a>0" give "Select a,b from
		// T PARTITION (P1) where a>0"; all parts are concatenated verbatim.
		String sql = String.format("Select %s from %s", colsText, tn);
		//分区
		if (!Stringtool.isStringEmpty(partition)) {
			sql += " PARTITION (" + partition + ")";
		}//if
		//条件
		if (!Stringtool.isStringEmpty(criteria)) {
			sql += " where " + criteria;
		}//if
		return sql;
	}//getQuerySql(,,,,)
	
	/*
    =======清空数据=======
	 CLEAR_METHOD：
	 其他	以删除方式清空数据
	 "Truncate"   以直接清空表（分区）方式清空数据，清空数据时，不接受row_criteria,只认partition
	 "Alter"   以alter table t1 drop partition p1 方式清空数据。整个语句在row_criteria中。
	 */
	
	/**
	 * 获得数据清空SQL，根据以下优先级别：<br>
	 * 1、动态字典数据清理规则<br>
	 * 2、默认的删除方式（如无特殊情况）<br>
	 * ClearMethod共有三种，其他值为默认的删除方式。
	 * 			"Truncate"	以直接清空表（分区）方式清空数据，清空数据时，不接受row_criteria,只认partition
	 * 			"Alter"		以alter table t1 drop partition p1 方式清空数据。整个语句在row_criteria中。
	 * @param clearMethod 清理数据方式，见以上说明
	 * @param tableId 表ID
	 * @param defTableName 默认表名
	 * @param defPartition 默认分区
	 * @param defCriteria 默认条件
	 * @return 返回清空数据SQL语句
	 */
	protected String getClearSql(int tableId, String clearMethod, String defTableName, String defPartition, String defCriteria){		
		//所有的情形都会涉及表名，所以这里统一获取一回
		String tn = getDynamicTableName(tableId, defTableName);	
		// Clear criteria come from the ClearCriterias category, separate from the query criteria.
		Map<Integer, String> m = getDynamicClearCriterias(false);
		String criteria = m == null? defCriteria : m.get(tableId);
		//防止动态字段中可能有空或Null的情形产生
		criteria = criteria == null? defCriteria : criteria;
		//<1>truncate清理的情形
		if (clearMethod.equalsIgnoreCase("truncate")) {			
			// clearMethod must not be null, since equalsIgnoreCase is called on it; truncate
			// ignores criteria, e.g. partition P1 gives "alter table T truncate PARTITION P1",
			// while no partition gives "Truncate table T".
			String partition = getDynamicPartition(tableId, defPartition);
			/*有分区时只清空该分区*/
			if (!Stringtool.isStringEmpty(partition))
				return String.format("alter table %s truncate PARTITION %s", tn, partition);
			/*无分区时清空整表*/
			else 
				return String.format("Truncate table %s", tn);
		}//if
		//<2>使用alter语句清理的情形，整个语句在条件中
		else if (clearMethod.equalsIgnoreCase("alter")) {		    
			// Criteria carry the rest of the statement here, e.g. "drop partition p1" gives "alter
			// table T drop partition p1".
			String sql = String.format("alter table %s %s", tn, criteria);
			return sql;
		}//if
		//<3>没有满足<1>——<2>中描述的条件时，使用默认的删除方式清理，见方法说明
		else {			
			// Any other clearMethod, e.g. "delete", gives "Delete from T where <criteria>", or
			// deletes the whole table when criteria are empty.
			String sql = String.format("Delete from %s", tn);
			//条件
			if (!Stringtool.isStringEmpty(criteria)) {
				sql += " where " + criteria;
			}//if
			return sql;
		}//else		
	}//getClearSql(,,,,)
     /*
    =======insert数据=======
	 */
	protected String getInsertSql(int tableId, String colsText, String seizeSymbols, String defTableName, String defPartition) {
	    //TableName
	    String tn = getDynamicTableName(tableId, defTableName);	  
	    //Partition
        String partition = getDynamicPartition(tableId, defPartition);
        //无分区时为空串
        String partionSql = Stringtool.isStringEmpty(partition)?
            "": "PARTITION (" + partition + ")";
	    String sql = String.format("Insert /*+APPEND*/ into  %s %s (%s) values (%s)", tn, partionSql, colsText, seizeSymbols);
	    
	    // The statement is logged only when SGlobal.debugLogEnable is set.
	    if (SGlobal.debugLogEnable) {
	    	logx.debug("sql:<%s>", sql);
		}//if
	    return sql;
	}//getInsertSql(,,,,)
	
	/*
	========get表或文件名========
	 */
	/**
	 * 获得动态的文件名<br>
	 * 1、tableId如果在动态字典里可以找到，如果找到返回该文件名<br>
	 * 2、其他情形返回默认值<br>
	 * @param tableId 表ID
	 * @param defFileName 默认文件名
	 * @return 返回文件名
	 */
	protected String getDynamicFileName(int tableId, String defFileName) {
		//使用动态字典映射
		Map<Integer, String> m = getDynamicNameMap("FileNames", false);
		//1、无动态映射，返回默认值
		if (null == m) {
			return defFileName;
		}//if
		//2、有动态映射，但没有文件名设置
		String fn = m.get(tableId);
		// Same fallback as the table-name lookup, against the "FileNames" category.
		return (fn == null? defFileName : fn);
	}//getDynamicFileName(,)
	
	/*
	===动态的变量和表达式值====
	 */
	protected void prepareDynamicExpressionValueOnNecessary(int exprId, String expr) {
		/*判断是否需要动态转换*/
		boolean valid = Wftool.isBindingExpress(expr);
		// A non-binding expression stores nothing, so a later typed getter for this exprId throws
		// "expression not found."
		if (!valid) return;		
		/*获得需要绑定的值引用*/
		String bindVarName = Wftool.parsePropBindTarget(expr);
		if (bindVarName == null) {
			// Failures are only logged, not thrown; the exprId stays unset and surfaces later as
			// EtlDynamicBindingException.
			logx.error("prepareDynamicExpressionValueOnNecessary error: %s. ", expr);
			return;
		}//if
		//获得流程变量
		Ret ret = new Ret();
		// setFlowVarHacker must have been called first, since flowVarHacker is dereferenced here.
		Object value = flowVarHacker.getFlowVar(bindVarName, ret);
		if (!ret.isRetSuccess()){
			logx.error("prepareDynamicExpressionValueOnNecessary error: %s. ", ret.toString());
			return;
		}//if
		//保存表达式结果值
		getDynamicExpressionValues();  		
		// The preceding getDynamicExpressionValues call creates the map if needed; a null flow
		// value is stored too, so containsKey later finds it.
		dynamicExpressionValues.put(exprId , value);
	}//prepareDynamicExpressionValueOnNecessary(,)
	/**
	 * 获得动态表达式的Timestamp值
	 */
	protected Timestamp getDynamicExpressionValue_Timestamp(int exprId) throws EtlDynamicBindingException {
		// instanceof means an exact type or subclass is required; no conversion from strings or
		// other date types is attempted.
		Object  o = getDynamicExpressionValue(exprId);
		if (o instanceof Timestamp) {
			return (Timestamp) o;
		}//if
		// A stored null value fails here and is reported as "null" in the message.
		throw new EtlDynamicBindingException(exprId, String.format("无法转换的类型：%s->%s", o == null? "null" : o.getClass().getName(), Timestamp.class.getName()));
	}//getDynamicExpressionValue_Timestamp(,)
	/**
	 * 获得动态表达式的boolean值
	 */
	protected boolean getDynamicExpressionValue_boolean(int exprId) throws EtlDynamicBindingException {
		Object  o = getDynamicExpressionValue(exprId);
		if (o instanceof Boolean) {
			return  (Boolean) o;
		}//if
		throw new EtlDynamicBindingException(exprId, String.format("无法转换的类型：%s->%s", o == null? "null" : o.getClass().getName(), Boolean.class.getName()));
	}//getDynamicExpressionValue_boolean(,)
	/**
	 * 获得动态表达式的float值
	 */
	protected float getDynamicExpressionValue_float(int exprId) throws EtlDynamicBindingException {
		Object  o = getDynamicExpressionValue(exprId);
		// Only Float is accepted; a Double value with the same number still throws.
		if (o instanceof Float) {
			return  (Float) o;
		}//if
		throw new EtlDynamicBindingException(exprId, String.format("无法转换的类型：%s->%s", o == null? "null" : o.getClass().getName(), Float.class.getName()));

	}//getDynamicExpressionValue_float(,)
	/**
	 * 获得动态表达式的double值
	 */
	protected double getDynamicExpressionValue_double(int exprId) throws EtlDynamicBindingException {
		Object  o = getDynamicExpressionValue(exprId);
		// Only Double is accepted; a Float value is rejected rather than widened.
		if (o instanceof Double) {
			return  (Double) o;
		}//if
		throw new EtlDynamicBindingException(exprId, String.format("无法转换的类型：%s->%s", o == null? "null" : o.getClass().getName(), Double.class.getName()));
	}//getDynamicExpressionValue_double(,)
	/**
	 * 获得动态表达式的int值
	 * @throws EtlDynamicBindingException
	 */
	protected int getDynamicExpressionValue_int(int exprId) throws EtlDynamicBindingException {
		Object  o = getDynamicExpressionValue(exprId);
		// Only Integer is accepted; Long, Short or String values throw.
		if (o instanceof Integer) {
			return  (Integer) o;
		}//if
		throw new EtlDynamicBindingException(exprId, String.format("无法转换的类型：%s->%s", o == null? "null" : o.getClass().getName(), Integer.class.getName()));
	}//getDynamicExpressionValue_int(,)
	/**
	 * 获得动态表达式的long值
	 * @throws EtlDynamicBindingException
	 */
	protected long getDynamicExpressionValue_long(int exprId) throws EtlDynamicBindingException {
		// No widening: an Integer 5 bound here throws "无法转换的类型：java.lang.Integer->java.lang.Long".
		Object  o = getDynamicExpressionValue(exprId);
		if (o instanceof Long) {
			return  (Long) o;
		}//if
		throw new EtlDynamicBindingException(exprId, String.format("无法转换的类型：%s->%s", o == null? "null" : o.getClass().getName(), Long.class.getName()));
	}//getDynamicExpressionValue_long(,)
	/**
	 *  获得动态表达式的字符串值，值为null时返回null
	 * @throws EtlDynamicBindingException
	 */
	protected String getDynamicExpressionValue_String(int exprId) throws EtlDynamicBindingException {
		Object  o = getDynamicExpressionValue(exprId);
		// Unlike the other typed getters, a stored null is returned instead of throwing.
		if (o == null) {
			return null;
		}//if
		if (o instanceof String) {
			return  (String) o;
		}//if
		throw new EtlDynamicBindingException(exprId, String.format("无法转换的类型：%s->%s", o.getClass().getName(), String.class.getName()));
	}//getDynamicExpressionValue_String(,)
	/**
	 * 返回内部动态表达式的值
	 * @param exprId 表达式ID
	 * @return 返回动态表达式的值
	 * @throws EtlDynamicBindingException 当没有找到该表达式时，引发该异常
	 */
	protected Object getDynamicExpressionValue(int exprId) throws EtlDynamicBindingException {
		//1、确保表达式值字典已创建
		getDynamicExpressionValues();
		//2、没有该表达式的值
		if (!dynamicExpressionValues.containsKey(exprId)) {
			// containsKey rather than a null check, so an exprId bound to null is returned rather
			// than reported missing.
			throw new EtlDynamicBindingException(exprId, "expression not found.");
		}//if		
		//3、返回类型对象
		return dynamicExpressionValues.get(exprId);		
	}//getDynamicExpressionValue(,)	
	
	/**
	 * File targets use the file name in place of a table name, with no partition clause and no
	 * APPEND hint.
	 */
	protected String getFileInsertSql(int tableId, String colsText, String seizeSymbols, String defFileName) {
		//文件类型的目标使用文件名作为表名
		String tn = getDynamicFileName(tableId, defFileName); 
		/*insert 语句*/
        return String.format("Insert into %s (%s) values (%s)", tn, colsText, seizeSymbols);
	}//getFileInsertSql(,,,,)
	
	
	
	//---------------------------------------------------------------------------	
	/**
	 * 获得动态表名字典
	 * @param createOnNull 是否创建
	 * @return 返回动态表名字典
	 */
	public Map<Integer, String> getDynamicTableNames(boolean createOnNull) {
		// Callers register overrides through these accessors with createOnNull true, e.g.
		// getDynamicTableNames(true).put(3, "T_A").
		return getDynamicNameMap("TableNames", createOnNull);
	}//getDynamicTableNames(,)
	/**
	 * 获得动态SQL字典
	 * @param createOnNull 是否创建
	 * @return 返回动态SQL字典
	 */
	public Map<Integer, String> getDynamicSQLs(boolean createOnNull) {
		return getDynamicNameMap("DynSQLs", createOnNull);
	}//getDynamicSQLs(,)
	/**
	 * 获得动态查询条件字典
	 * @param createOnNull 是否创建
	 * @return 返回动态查询条件字典
	 */	
	public Map<Integer, String> getDynamicQueryCriterias(boolean createOnNull) {
		return getDynamicNameMap("QueryCriterias", createOnNull);
	}//getDynamicQueryCriterias(,)
	/**
	 * 获得动态清理条件字典
	 * @param createOnNull 是否创建
	 * @return 返回动态清理条件字典
	 */
	public Map<Integer, String> getDynamicClearCriterias(boolean createOnNull) {
		return getDynamicNameMap("ClearCriterias", createOnNull);
	}//getDynamicClearCriterias(,)
	/**
	 * 获得动态文件名字典
	 * @param createOnNull 是否创建
     * @return 返回动态文件名字典
     */
	public Map<Integer, String> getDynamicFileNames(boolean createOnNull){
		return getDynamicNameMap("FileNames", createOnNull);
	}//getDynamicFileNames()
	/**
	 * 获得动态分区名字典
	 * @param createOnNull 是否创建
     * @return 返回动态分区名字典
     */
	public Map<Integer, String> getDynamicPartitions(boolean createOnNull) {
		return getDynamicNameMap("Partitions", createOnNull);
	}//getDynamicPartitions()
	/**
	 * 获得动态表达式值
	 * @return 返回动态表达式值
	 */
	public Map<Integer, Object> getDynamicExpressionValues(){
		// Created on first use; getDynamicExpressionValue and
		// prepareDynamicExpressionValueOnNecessary rely on this call for a non-null map.
		if (dynamicExpressionValues == null) {
			dynamicExpressionValues = new HashMap<Integer, Object>();
		}//if
		return dynamicExpressionValues;
	}//getDynamicExpressionValues()	
	//---------------------------------------------------------------------------	
	public void closeInternal(DeAct_Etl_LogBean logBean) {
		// exLogger must already have been created by createExLogger.
		exLogger.close(logBean);
	}//closeInternal()
	//---------------------------------------------------------------------------
	/**
	 * 根据ETL处理策略对相应的异常作出处理
	 * @param subprocId 子流程ID
	 * @param ex 异常对象
	 * @param continueInsertFlag 继续插入标志
	 * @param dataClearProc 数据清理处理器
	 * @throws Exception 
	 */
	protected void processPolicyOnException(int subprocId, Exception ex, AtomicBoolean continueInsertFlag, I_EtlClearData dataClearProc) throws Exception {

		//用设置的错误处理策略
		switch (recordErrorPolicy) {
		//终止全部
		case AbortAll:  
			// The original exception is rethrown unchanged, without logging through exLogger.
			throw ex;
			//终止并清除
		case AbortAndClear:
			if (dataClearProc != null) {
				// Data is cleared before the rethrow; if clear() throws, that exception replaces
				// ex.
				dataClearProc.clear();
			}//if
			throw ex;
			//记录错误并检查下一条
		case CheckRest:  
			// CheckRest and Continue log the error without throwing and differ only in the value
			// they set on continueInsertFlag: false here, true below.
			exLogger.logError(subprocId, ex);
			continueInsertFlag.set(false);
			break;
			//死皮赖脸继续
		case Continue: 
			exLogger.logError(subprocId, ex);
			continueInsertFlag.set(true);
			break;
			//其他情形
		default:
			// Reached only for policy constants not listed in this switch.
			throw new SQLException("Unknown recordErrorPolicy:" + recordErrorPolicy);
		}//switch		
	}//processPolicyOnException(,,,)
	/**
	 * 根据策略处理读取数据的检查环节错误
	 * @param subprocId 子流程ID
	 * @param readCheckErrInfo 读取检查错误信息
	 * @param continueInsertFlag 继续插入标志，终止类策略不涉及该开关.
	 * @throws SQLException
	 */
	protected void processPolicyOnReadCheckError(int subprocId, String readCheckErrInfo, AtomicBoolean continueInsertFlag) throws SQLException {
		// Unlike processPolicyOnException, the error is logged to exLogger first under every
		// policy, including the aborting ones.
		exLogger.logError(subprocId, readCheckErrInfo);

		//用设置的错误处理策略
		switch (recordErrorPolicy) {
		//终止全部
		case AbortAll:			
		// Both abort policies throw a new SQLException; no data is cleared here, since no clear
		// processor is passed in.
		case AbortAndClear:
			throw new SQLException("readCheckErrInfo:" + readCheckErrInfo);
			
			//继续后续检查
		case CheckRest:  
			continueInsertFlag.set(false);
			break;
			//死皮赖脸继续
		case Continue:
			continueInsertFlag.set(true);
			break;
			//其他情形
		default:
			throw new SQLException("Unknown recordErrorPolicy:" + recordErrorPolicy);
		}//switch		
	}//processPolicyOnReadCheckError(,)
	
	
	/**
	 * Description: 获取流程变量接口
	 * @return
	 */
	public I_FlowVarHacker getFlowVarHacker() {
		return flowVarHacker;
	}//getFlowVarHacker()
	/**
	 * Description: 设置流程变量接口
	 * @param flowVarHacker
	 */
	@Override
	public void setFlowVarHacker(I_FlowVarHacker flowVarHacker) {
		// The handle is also forwarded to exLogger, so createExLogger must have run before this
		// setter.
		this.flowVarHacker = flowVarHacker;
		//当前时机需要将句柄传递到外部记录器，
		exLogger.setFlowVarHacker(flowVarHacker);
	}//setFlowVarHacker(,)
	/**
	 * 计算并处理批量插入失败异常
	 * @param executeBatch 批量执行插入结果数组
	 * @param etlProc ETL流程信息对象
	 * @return 返回插入错误记录条目数
	 */
	public int countBatchFailureRecords(int[] executeBatch, EtlProc etlProc) {
		// Per JDBC, a count of 0 or more or SUCCESS_NO_INFO means success and any other value
		// means failure; e.g. [1, -2, -3, 0] gives failureCount 1, successRows +3 and failureRows
		// +1.
		int failureCount = 0;
		for (int i : executeBatch) {
			if (i >= 0 || i == Statement.SUCCESS_NO_INFO) {
				continue;
			}//if
			//失败的计数
			failureCount++;
		}//for-loop
		//设置成功与失败的计数
		etlProc.successRows += executeBatch.length - failureCount;
		// Counts accumulate on the same EtlProc across batches, so the logged row number is the
		// running total.
		etlProc.failureRows += failureCount;
		if (failureCount > 0) {
			logx.warn("etl error: failureCount=%d on %s(%s.%s->%s.%s) on load row %d", failureCount, etlProc.clearSql, etlProc.sourceAlias, etlProc.sourceEntity,
					etlProc.targetAlias, etlProc.targetEntity, etlProc.successRows + etlProc.failureRows);
		}//if
		return failureCount;
	}//countBatchFailureRecords(,)
	/**
	 * 返回内部的日志Bean对象
	 * @return 返回内部的日志Bean对象
	 */
	public DeAct_Etl_LogBean getLogBean() {
		return logBean;
	}//getLogBean()
	/**
	 * 设置内部日志Bean对象
	 * @param logBean 内部日志Bean对象
	 */
	public void setLogBean(DeAct_Etl_LogBean logBean) {
		this.logBean = logBean;
	}//setLogBean(,)
	
	
	public String getLogNInfoStr(){
		// Gives "" when there is no log bean or node info, otherwise e.g. "[i=12,n=load]".
		return  logBean == null || logBean.ninfo == null? "" : 
		    String.format("[i=%d,n=%s]", logBean.ninfo.instanceId, logBean.ninfo.nodeName);
	}//getLogNInfoStr()
	/**传送动态的ETL属性*/
	public Map<String, Object> getDynamicEtlProperties() {
		// The live map is returned, so values put in it, such as "exlogClass", are read by
		// createExLogger and getDynamicEtlPropVal.
		return dynamicEtlProperties;
	}
	
	/**读取动态ETL属性值，为空时返回默认值*/
	public Object getDynamicEtlPropVal(String key, Object defaultValue) {
		Object val = dynamicEtlProperties.get(key);
		// A key mapped to null also yields defaultValue.
		return val == null ? defaultValue : val;
	}
	
	/**
	 * 创建外部日志记录器，未定义或装载失败时使用LazyEtlLogger
	 */
	public void createExLogger() {
		/*如果动态属性提供了类名则使用之*/
		exlogClass = (String) getDynamicEtlPropVal("exlogClass", exlogClass);
		
		// The dynamic property, when present, overrides the constructor's class name; a non-String
		// value there would fail the cast above.
		if (Stringtool.isStringEmpty(exlogClass)) {
			exLogger = LazyEtlLogger.getInstance();	
			logx.info("ETL类<%s>没有定义外部日志。", getClass().getName());
			return;
		}//if		
		//外部定义情形，通过类装载池创建
		StringBuffer privateErrInfo = new StringBuffer();
		// A null result and an object that does not implement I_EtlExtLogger both fall back to
		// LazyEtlLogger; only the non-null case is logged as an error.
		Object o = classPool.getNewInstance(exlogClass, privateErrInfo, logx);
		if (o instanceof I_EtlExtLogger) {
			exLogger = (I_EtlExtLogger) o;
			logx.info("ETL类<%s>使用外部日志:%s", getClass().getName(), exLogger);
		}//if
		else {
			if (o != null) {
				logx.error("外部日志对象<%s>没有实现<%s>，不能装载。", o, I_EtlExtLogger.class.getName());
			}//if
			exLogger = LazyEtlLogger.getInstance();	
		}//else
		// Only checked when the JVM runs with assertions enabled.
		assert(exLogger != null);		
	}//createExLogger()
	
	/**
	 * 改变错误处理策略
	 * @param recordErrorPolicy
	 */
	public void setRecordErrorPolicy(EtlConst.EtlRecordErrorPolicy recordErrorPolicy) {
		// Replaces the policy both handlers use from then on; unlike the constructor, null is not
		// replaced by AbortAll here.
		this.recordErrorPolicy = recordErrorPolicy;
	}//setRecordErrorPolicy///

	public AtomicBoolean getEtlCancelFlag() {
		// The live flag is returned; cancelRunning sets it to true and nothing in this class
		// resets it.
		return etlCancelFlag;
	}

	public void cancelRunning() {
		this.etlCancelFlag.set(true);
	}
}
