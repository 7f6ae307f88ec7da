/*
 * Shared string and char constants naming subject templates, activity ids, runtime variable names
 * and fixed values. They are grouped in nested classes by kind, so that code in different classes
 * uses one spelling. AbstractDataAct, for example, builds "<subject>.dataID" from
 * VarNames.VN_dataID.
 */
package com.dormelio.agent.dagent;

import com.dormelio.agent.AgentFieldDef;

/**
 * for uuf (unified use fields)
 */
public class DAgentFieldDef extends AgentFieldDef {

	public static final class SubjTempID {

		public static final String TABLE_DATA = "tableData";
		public static final String ROW_DATA = "rowData";
		public static final String SIMP_DATA = "simpleData";
		
		public static final String JDBC = "jdbc";
		public static final String DataEngine = "de";//DataEngine
	}
	
	/**
	 * ETL is the only data-engine act id defined here.
	 */
	public static final class DeActID{
		public static final String Etl = "ETL";
	}
	
	public static final class TableDataActID {
		public static final String Close = "Close";
		public static final String Delete = "Delete";
		public static final String Open = "Open";
		public static final String Update = "Update";
	}

	/**
	 * Ids for JDBC acts, covering single statements and procedure calls as well as explicit
	 * transaction begin, commit and rollback.
	 */
	public static final class JdbcActID {
		public static final String SqlExec = "SqlExec";
		public static final String Procedure = "Procedure";
		public static final String JdbcTran = "JdbcTran";
		public static final String JdbcCommit = "JdbcCommit";
		public static final String JdbcRollback = "JdbcRollback";
	}
	
	/**
	 * TableDataActID and RowDataActID use the same field names Close, Delete, Open and Update, but
	 * their values differ ("Close" against "CloseRow"), so a table act and a row act can never be
	 * mistaken for each other.
	 */
	public static final class RowDataActID {
		public static final String Close = "CloseRow";
		public static final String Delete = "DeleteRow";
		public static final String Open = "OpenRow";
		public static final String Update = "UpdateRow";
		public static final String New = "NewRow";
		
		public static final String Lazy = "RowLazy";
	}
	
	/**
	 * These names are unqualified; putting the subject name and a dot in front gives the full
	 * variable name.
	 */
	public static final class VarNames{
	//AbstractTableDataAct
		public static final String VN_attributes = "attributes";
		public static final String VN_etlRuntimeClass = "etlRuntimeClass";
		
		/**
		 * Named like the two values that runEtlPlan returns as its ret object: an error count and
		 * a list of messages.
		 */
		public static final String VN_errors = "errors";
		public static final String VN_errInfoList = "errInfoList";
		
		
	//AbstractRowDataAct, 	
		//foreach(row in dataID ) -> $(RowData.dataID)
		public static final String VN_dataID = "dataID";
		
	//OpenRowAct, 	
		/**
		 * rt prop LeadKey
		 */
		public static final String VN_criteria = "criteria";
		public static final String VN_maxRows = "maxRows";
		public static final String VN_orderKeys = "orderKeys";
		public static final String VN_autoCommit = "autoCommit";
		
	//UpdateRowsAct
		public static final String VN_updateList = "updateList";
		public static final String VN_syncMemDataEnable = "syncMemDataEnable";

	//Close AutoClose 
		public static final String VN_openMode = "openMode";
		
	//TableDataSubj	
		public static final String VN_tableSubjectName = "tableSubjectName";
		
	//JdbcSubj	
		public static final String VN_options = "options";
		public static final String VN_alias = "alias";
		
		public static final String VN_procName = "procName";
		public static final String VN_inArgs = "inArgs";
		
		public static final String VN_sql = "sql";
		
		public static final String VN_testSQL = "testSQL";
		
		public static final String VN_tableName = "tableName";
		
		public static final String VN_rowCount = "rowCount";
		
	//feedback	
	//feedback var in GlobVar
		/**
		 * RuntimeInt. the number of procedure actName that has been executed.
		 */
		public static final String VN_totalProcedures = "totalProcedures";
		/**
		 * RuntimeInt. the number of procedure actName that success executed.
		 */
		public static final String VN_successedProcedures = "successedProcedures";
		/**
		 * RuntimeInt. the number of procedure actName that failure executed.
		 */
		public static final String VN_failureProcedures = "failureProcedures";
		/**
		 * RuntimeInt. the ETL act 
		 */
		public static final String VN_totalSuccessEtlRows = "totalSuccessEtlRows";
		public static final String VN_totalFailureEtlRows = "totalFailureEtlRows";
		
		public static final String VN_dropOnExist = "dropOnExist";
		
	/*====================LinkedQueue_Sub_Queue-CallArgs=========*/	
		/**
		 * subscription queue group
		 */
		public static final String VN_queueGroup = "queueGroup";
		/**
		 * queue name at queueGroup
		 */
		public static final String VN_queueName = "queueName";
		/**
		 *  used by LqSubQueueArgs
		 */
		public static final String VN_rtpropLeading = "rtpropLeading";
		/**
		 * Queue state readouts, followed by controls for filling and combining rows in the
		 * subscription-queue calls.
		 */
		public static final String VN_size = "size";
		public static final String VN_isEmpty = "isEmpty";
		
		public static final String VN_clearBeforeFill = "clearBeforeFill";
		public static final String VN_resultRows = "resultRows";
		public static final String VN_combineTargetList = "combineTargetList";
		public static final String VN_limitRowsToCombine = "limitRowsToCombine";
		public static final String VN_combinedRows = "combinedRows";
		
		/**
		 * Together with sqlldrPath in DAgentConfigBean, these names match the inputs of an Oracle
		 * SQL*Loader run: control, data, log, bad and discard files, the login (userid, password,
		 * tnsname), the field separator and the load mode.
		 */
		public static final String VN_ctlFileName = "ctlFileName";
		public static final String VN_destTableName = "destTableName";
		public static final String VN_fieldSepa = "fieldSepa";
		public static final String VN_fieldNames = "fieldNames";
		public static final String VN_userid = "userid";
		public static final String VN_password = "password";
		public static final String VN_tnsname = "tnsname";
		public static final String VN_dataFileName = "dataFileName";
		public static final String VN_logFileName = "logFileName";
		public static final String VN_badFileName = "badFileName";
		public static final String VN_discardFileName = "discardFileName";
		public static final String VN_loadMode = "loadMode";
		
		public static final String VN_batchRows = "batchRows";
		public static final String VN_auxOpt = "auxOpt";
		public static final String VN_clearTempFilesFlag = "clearTempFilesFlag";
		/**
		 * Outcome counters named like the record totals of such a load: loaded, read, skipped,
		 * rejected and discarded.
		 */
		public static final String VN_successLoadedRows = "successLoadedRows";
		public static final String VN_readRecords = "readRecords";
		public static final String VN_skippedRecords = "skippedRecords";
		public static final String VN_rejectedRecords = "rejectedRecords";
		public static final String VN_discardedRecords = "discardedRecords";
		
		public static final String VN_logFileSize = "logFileSize";
		public static final String VN_runWarningFlag = "runWarningFlag";
	}
	
	public static final class VarValues {
		/**
		 * The value is the literal text "INT_MAX", not a number.
		 */
		public static final String VL_FullRows = "INT_MAX";//="" 全表抓
		public static final String VL_TestSqlByHibernateProperties = "<bca.connection.testSQL>";
	}
	
	/**
	 * One-char codes for how a row is chosen: by primary key, by criteria, first row, last row or
	 * random; since the values are distinct chars, they can serve as switch cases.
	 */
	public static final class FetchRowMode {
		public static final char BY_PK = 'p'; 
		public static final char BY_CRITERIA = 'c';
		public static final char HEAD_ROW = 'h'; 
		public static final char TAIL_ROW = 't';
		public static final char RANDOM_ROW = 'r'; 	
	}
}
