/*
 * Gathers constants shared by the ETL model: an alias label for file tables, enums for record
 * error policy, column, table and port kinds and property edit modes, string keys for properties,
 * and ids for code templates. It also holds one static ordered map of property views, which starts
 * empty and is never filled in this class.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.pub.util.WfPropertyView;

import java.util.LinkedHashMap;

public class EtlConst {

	/**
	 * The alias text includes its parentheses, so it can be shown directly as a table label.
	 */
	public final static String FILE_TABLE_ALIAS = "(FileTable)";
	
	public enum EtlRecordErrorPolicy {
		AbortAll, 
		AbortAndClear, 
		CheckRest, 
		Continue
	}

	public enum ExtenedColumnType {
		DbColumn, 
		QueryOutCol, 
		QuickExpress, 
		MultiSourceJoiner, // 聚合表
		Unknown
	}

	public enum ExtendedTableType {
		DbTable, 
		DbView, 
		Query, 
		GraphObj, 
		Unknown
	}
	
	// 组件端口类型
	public enum EtlPortType {	
		ColPort, 
		TransferPort, 
		VarPort, 
		Unknown
	}
	
	/**
	 * The map is static and shared by every caller, and LinkedHashMap iterates in the order
	 * entries were put in.
	 */
	public final static LinkedHashMap<String, WfPropertyView> propViewList = new LinkedHashMap<String, WfPropertyView>();
	
	/**
	 * Each key string equals its own constant name, for example PropKeys.sql is "sql", so callers
	 * can use either form as a property key.
	 */
	public static final class PropKeys {

		public final static String exlogClass = "exlogClass";
		public final static String recordErrorPolicy = "recordErrorPolicy";
		public final static String tableName = "tableName";
		public final static String columnName = "columnName";
		public final static String aliasOnQuery = "aliasOnQuery";	//查询中的别名
		public final static String criteriaOnSelect = "criteriaOnSelect";	//查询条件
		public final static String clearBeforeLoad = "clearBeforeLoad";	//加载前清空
		public final static String clearMode = "clearMode";
		public final static String clearCriteria = "clearCriteria";
		public final static String partition = "partition";					// 分区
		public final static String sql = "sql";
		public final static String tsql = "tsql";
		
		public final static String fileName = "fileName";					// 文件名
		public final static String appendMode = "appendMode";	            // 追加模式
		public final static String recordCheckSrc = "recordCheckSrc";		// 行数检查源
		
		public final static String queryGroupSwitch = "queryGroupSwitch";	// 查询分组开关
								
		public final static String compFunc = "compFunc";		
		public final static String compRetType = "compRetType";
		public final static String compRetMin = "compRetMin";	
		public final static String compRetMax = "compRetMax";	
		
		public final static String warnTemplContent = "warnTemplContent";
		/**
		 * The enable flag and the low and high thresholds are stored under three separate keys.
		 */
		public final static String altitudeCheckEnable = "altitudeCheckEnable";
		public final static String altitudeLowThreshold= "altitudeLowThreshold";
		public final static String altitudeHighThreshold = "altitudeHighThreshold";
		
		
		/**
		 * The input and output variable types and the output variable name each get their own key.
		 */
		public final static String inVarType = "inVarType";
		public final static String outVarType = "outVarType";
		public final static String outVarName = "outVarName";	
		
		public final static String express = "express";
		public final static String queryName = "queryName";		
		public final static String outColName = "outColName";
		
		public final static String tranExpr = "tranExpr";
		
		public final static String varName = "varName";		
		public final static String varJavaType = "varJavaType";
		public final static String varTxtName = "varTxtName";	
		
		public final static String fieldScope = "fieldScope";
	}

	public enum EtlPropEditMode {
		General, EditDialog, Uneditable, 
		BooleanBox, VarTypeBox, RecErrPolicyBox, TruncDeleteBox	
	}
	
	/**
	 * Template ids are dot-separated strings under an ETL prefix, and ETL_SCRIPT_ITEM adds a third
	 * segment.
	 */
	public static class CodeTempIds {
		public final static String ETL_FRAME = "ETL.FRAME";
		public final static String ETL_ITEM = "ETL.ITEM";
		public final static String ETL_SQL = "ETL.SQL";
		public final static String ETL_FUNC = "ETL.FUNC";		
		public final static String ETL_SCRIPT_ITEM = "ETL.SCRIPT.ITEM";
	}
}
