/*
 * Serves the metadata requests of the RMI interface I_WfMeta. Each method hands its call to the
 * BaseMetaDataContainer taken from MetaService and wraps the answer in an SRDU for the remote
 * client. Most methods pass a StringBuffer that the container fills with error text. A non-null
 * result becomes a success carrying that text, and null becomes a failure. Some methods instead
 * hand the SRDU itself to the container, which records success or failure in it. Caught exceptions
 * are turned into failure SRDUs built from the exception's toString().
 */
package com.dormelio.service.meta;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfMeta;
import com.dormelio.api.remote.SRDU;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.unit.FilesInfo;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.data.dc.po.DcAggregationFunction;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/** 元数据服务接口的实现类 */
public class I_WfMeta_Impl extends WfUnicastRemoteObject implements I_WfMeta {

	private static final long serialVersionUID = 20090527L;
	MetaService app;
	/**
	 * Read from app once, in the constructor, so every call works on the container app held at
	 * that moment.
	 */
	BaseMetaDataContainer baseMetaDataContainer;

	/**
	 * wholeURL goes to the WfUnicastRemoteObject constructor, and the MetaService supplies the
	 * container used by every method.
	 */
	protected I_WfMeta_Impl(MetaService app, String wholeURL)
			throws RemoteException {
		super(wholeURL);
		this.app = app;
		this.baseMetaDataContainer = app.baseMetaDataContainer;
	}

	@Override
	public SRDU getActiveHDCs(boolean forcelyReloadFrmDb)
			throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU("");
		// The result is a success whatever the reload reports, because the text collected in
		// errInfo is not put into the SRDU.
		if (forcelyReloadFrmDb) {
			StringBuffer errInfo = new StringBuffer();
			baseMetaDataContainer.loadHibDataConnects(errInfo);
		}
		// Hands back whatever activeHDCs holds after the optional reload.
		rdu.setRetObject(baseMetaDataContainer.activeHDCs);
		return rdu;
	}

	@Override
	public SRDU getSilenceHDCs(boolean forcelyReloadFrmDb)
			throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU("");
		if (forcelyReloadFrmDb) {
			//此处的报错信息无法传递给客户端。
			StringBuffer errInfo = new StringBuffer();
			baseMetaDataContainer.loadHibDataConnects(errInfo);
		}
		rdu.setRetObject(baseMetaDataContainer.silenceHDCs);
		return rdu;
	}

	@Override
	public SRDU getTablesFromDataConnect(String alias,
			boolean forcelyReloadFrmDb) throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		TreeMap<String, Meta_TableElement> tablesInMySchema = baseMetaDataContainer
				.getTablesFromDataConnect(alias, forcelyReloadFrmDb, errInfo);
		// Reported as success even when the container returns null, with any text gathered in
		// errInfo carried along.
		SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
		rdu.setRetObject(tablesInMySchema);
		return rdu;
	}

	@Override
	public SRDU getTableDetailInfoFromDataConnect(String alias, String schema,
			String catalog, String stableName, boolean forcelyReloadFrmDb)
			throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		Meta_Table dbTable = baseMetaDataContainer
				.getTableDetailInfoFromDataConnect(alias, schema, catalog,
						stableName, forcelyReloadFrmDb, errInfo);
		// A null table is the failure signal, and the container's error text becomes the reason.
		if (dbTable != null) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			rdu.setRetObject(dbTable);
			return rdu;
		}
		return SRDU.getFailureRDU(errInfo.toString());
	}

	@Override
	public SRDU getTableSampleData(String alias, String tableName, int rows)
			throws RemoteException {
		// Builds a select-all over the named table and reuses the SQL sample path, so table T with
		// rows 10 behaves like getSqlSampleData(alias, "select * from T", 10).
		return getSqlSampleData(alias, "select * from " + tableName, rows);
	}

	@Override
	public SRDU getSqlSampleData(String alias, String sql, int rows)
			throws RemoteException {
		List<QueryColumn> columnNames = new ArrayList<QueryColumn>();
		StringBuffer errInfo = new StringBuffer();
		// The container fills columnNames and records the outcome in rdu. Only on success is the
		// result set to the two-element array {columnNames, rows}, so a client reads index 0 for
		// columns and index 1 for data.
		SRDU rdu = new SRDU();
		try {
			List<Object[]> datas = baseMetaDataContainer.getSqlSampleData(
					alias, sql, rows, columnNames, rdu);
			if (rdu.isRetSuccess()) {
				rdu.setRetObject(new Object[] { columnNames, datas });
			}
		} catch (Exception ex) {
			return SRDU.getFailureRDU(ex.toString());
		}
		return rdu;
	}

	@Override
	public SRDU getJdbc2JavaTypeDefaultMap(boolean forcelyReloadFrmDb)
			throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		Map<Integer, String> jdbc2JavaTypeDefaultMap = baseMetaDataContainer
				.getJdbc2JavaTypeDefaultMap(forcelyReloadFrmDb, errInfo);
		// On null the fixed message is returned, and any text in errInfo is not passed on.
		if (jdbc2JavaTypeDefaultMap != null) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			rdu.setRetObject(jdbc2JavaTypeDefaultMap);
			return rdu;
		}
		return SRDU.getFailureRDU("jdbc2JavaTypeDefaultMap loading failed.\n");
	}

	@Override
	public SRDU getAggregationFunctions(boolean forcelyReloadFrmDb)
			throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		List<DcAggregationFunction> aggregationFunctions = baseMetaDataContainer
				.getAggregationFunctions(forcelyReloadFrmDb, errInfo);
		if (aggregationFunctions != null) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			rdu.setRetObject(aggregationFunctions);
			return rdu;
		}
		return SRDU.getFailureRDU("aggregationFunctions loading failed.\n");
	}

	@Override
	public SRDU testPojo(String alias, String packageName, String className,
			String javaSource, String hbmXml) throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		// A true return gives a success with errInfo's text and no result object, and false gives
		// a failure carrying that same text.
		if (baseMetaDataContainer.testPojo(alias, packageName, className,
				javaSource, hbmXml, errInfo)) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			return rdu;
		}
		return SRDU.getFailureRDU(errInfo.toString());
	}

	@Override
	public SRDU getHibDataConnectArgValues(String alias,
			boolean forcelyReloadFromDB) throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		Properties argValues = baseMetaDataContainer
				.getHibDataConnectArgValues(alias, forcelyReloadFromDB, errInfo);
		if (argValues != null) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			rdu.setRetObject(argValues);
			return rdu;
		}
		return SRDU.getFailureRDU(errInfo.toString());
	}

	@Override
	public SRDU getDaJdbcFieldAttrRegs(boolean forcelyReloadFrmDb)
			throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		List<DaJdbcFieldAttrReg> jdbcFieldAttrs = baseMetaDataContainer
				.getDaJdbcFieldAttrRegs(forcelyReloadFrmDb, errInfo);
		if (jdbcFieldAttrs != null) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			rdu.setRetObject(jdbcFieldAttrs);
			return rdu;
		}
		return SRDU.getFailureRDU("jdbcFieldAttrs loading failed.\n");
	}

	@Override
	public SRDU getViewsFromDataConnect(String alias, boolean forcelyReloadFrmDb)
			throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		TreeMap<String, Meta_ViewElement> viewsInMySchema = baseMetaDataContainer
				.getViewsFromDataConnect(alias, forcelyReloadFrmDb, errInfo);
		SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
		rdu.setRetObject(viewsInMySchema);
		return rdu;
	}

	@Override
	public SRDU getViewDetailInfoFromDataConnect(String alias, String schema,
			String catalog, String viewName, boolean forcelyReloadFrmDb)
			throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		Meta_Table dbView = baseMetaDataContainer
				.getViewDetailInfoFromDataConnect(alias, schema, catalog,
						viewName, forcelyReloadFrmDb, errInfo);
		if (dbView != null) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			rdu.setRetObject(dbView);
			return rdu;
		}
		return SRDU.getFailureRDU(errInfo.toString());
	}

	// ////////////////////////////////存储过程///////////////////////////////////////

	@Override
	public SRDU getProceduresFromDataConnect(String alias,
			boolean forcelyReloadFrmDb) throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		TreeMap<String, Meta_ProcElement> storedProcedures = baseMetaDataContainer
				.getProceduresFromHdc(alias, forcelyReloadFrmDb, errInfo);
		// The procedure count is logged only when SGlobal.debugLogEnable is set.
		if (SGlobal.debugLogEnable)
			log.debug("procedures:%d", storedProcedures.size());
		SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
		rdu.setRetObject(storedProcedures);
		return rdu;
	}

	@Override
	public SRDU getProcedureDetailFromDataConnect(String alias,
			String procName, boolean forcelyReloadFrmDb) throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		Meta_Procedure proc = baseMetaDataContainer
				.getProcedureDetailInfoFromDataConnect(alias, procName,
						forcelyReloadFrmDb, errInfo);
		if (proc != null) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			rdu.setRetObject(proc);
			return rdu;
		}
		return SRDU.getFailureRDU(errInfo.toString());
	}

	@Override
	public SRDU getUniqueResource(String hdcAlias, String item,
			String resourceName, Map env, String usingInformation)
			throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		Serializable obj = baseMetaDataContainer.getUniqueResource(hdcAlias,
				item, resourceName, env, usingInformation, errInfo);
		if (obj != null) {
			SRDU rdu = SRDU.getSuccessRDU(errInfo.toString(), true);
			rdu.setRetObject(obj);
			return rdu;
		}
		return SRDU.getFailureRDU(errInfo.toString());
	}

	@Override
	public SRDU getDDL(String alias, DbConst.DbObjType dbObjType, String dbObjName,
			String options) throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		String ddl = null;
		try {
			// An exception here is appended to errInfo, so it ends up as the failure reason below.
			ddl = baseMetaDataContainer.getDDL(alias, dbObjType, dbObjName,
					options, errInfo);
		} catch (Exception ex) {
			errInfo.append(ex.toString());
		}

		// Success needs a non-empty DDL string. Both null and "" lead to a failure carrying
		// errInfo.
		if (ddl != null && ddl.length() != 0) {
			SRDU rdu = SRDU.getSuccessRDU();
			rdu.setRetObject(ddl);
			return rdu;
		}
		return SRDU.getFailureRDU(errInfo.toString());
	}

	@Override
	public SRDU getHibDataConnect(String alias, boolean loadFromDbOnAbsent)
			throws RemoteException {
		// The container writes its outcome into rdu. An exception marks the same rdu with retVal
		// -1 and the exception text rather than building a new one.
		SRDU rdu = new SRDU();
		try {
			HibDataConnect hdc = baseMetaDataContainer.getHibDataConnect(alias,
					loadFromDbOnAbsent, rdu);
			if (rdu.isRetSuccess()) {
				rdu.setRetObject(hdc);
			}
		} catch (Exception ex) {
			rdu.setInfo(ex.toString());
			rdu.setRetVal(-1);
		}
		return rdu;
	}

	@Override
	public SRDU removeHdcArg(String alias, String arg) throws RemoteException {
		SRDU rdu = new SRDU();
		try {
			// No result object is set, so the client learns only the status and info the container
			// wrote into rdu.
			baseMetaDataContainer.removeHdcArg(alias, arg, rdu);
		} catch (Exception ex) {
			rdu.setInfo(ex.toString());
			rdu.setRetVal(-1);
		}
		return rdu;
	}

	@Override
	public SRDU saveHdcArg(String alias, String argName, String value)
			throws RemoteException {
		SRDU rdu = new SRDU();
		try {
			Ret ret = baseMetaDataContainer
					.saveHdcArg(alias, argName, value);
			// The container answers with a Ret, and copyFrom moves its outcome into the SRDU sent
			// to the client.
			rdu.copyFrom(ret);
			return rdu;
		} catch (Exception ex) {
			rdu.setInfo(ex.toString());
			rdu.setRetVal(-1);
			return rdu;
		}
	}
	
	@Override
	public SRDU saveHdcProperties(HibDataConnect hdc) throws RemoteException {
		SRDU rdu = new SRDU();
		try {
			Ret ret = baseMetaDataContainer.saveHdcProperties(hdc);
			rdu.copyFrom(ret);
			return rdu;
		} catch (Exception ex) {
			// Unlike saveHdcArg, an exception here yields a fresh failure SRDU instead of marking
			// rdu.
			return SRDU.getFailureRDU(ex.toString());
		}
	}
	
	@Override
	public SRDU removeHDC(String alias) throws RemoteException {
		SRDU rdu = new SRDU();
		try {
			Ret ret = baseMetaDataContainer.removeHibDataConnect(alias);
			rdu.copyFrom(ret);
			return rdu;
		} catch (Exception ex) {
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	@Override
	public SRDU testConnectionArgs(Properties argValues, String querySql)
			throws RemoteException {
		try {
			// The container builds the reply SRDU itself, so this method only turns exceptions
			// into failures.
			SRDU rdu = baseMetaDataContainer.testConnectionArgs(argValues,
					querySql);
			return rdu;
		} catch (Exception ex) {
			return SRDU.getFailureRDU(ex.toString());
		}
	}

	@Override
	public SRDU reloadHdc(String alias) throws RemoteException {
		// There is no try block, so an unchecked exception from the container reaches the remote
		// caller.
		return baseMetaDataContainer.reloadHdc(alias);
	}

	@Override
	public SRDU getPasswordFactory() throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU();
		// Comes from the global PubConfig, not from the metadata container.
		rdu.setRetObject(PubConfig.getConfig().getPasswordFactory());
		return rdu;
	}

	/** 获取流程key的描述，目前尚未实现。 */
	@Override
	public SRDU getProcessKeyDesc() throws RemoteException {
		return SRDU.getSuccessRDU("尚未实现");
	}

	@Override
	public SRDU testRemoteDbConnection(String alias) throws RemoteException {
		return baseMetaDataContainer.testRemoteDbConnection(alias);
	}

	/** 接受SQL语句，返回SQL的查询结果。
	 * 
	 * @param alias
	 * @param SQL
	 *            查询语句
	 * @return */
	@Override
	public SRDU getResultMetaFromQuery(String alias, String SQL)
			throws RemoteException {
		SRDU rdu = baseMetaDataContainer.getResultMetaFromQuery(alias, SQL);
		return rdu;
	}

	@Override
	public SRDU manageUserInfo(String dataBaseAlias, String[] SQLs,
			String transactionType, Set<FilesInfo> files) throws RemoteException {
		// Writes a marker line to standard output, not to the log, before delegating.
		System.out.println("进入I_WfMeta_Impl的方法中*******************************");
		SRDU rdu = baseMetaDataContainer.manageUserInfo(dataBaseAlias, SQLs,
				transactionType, files);
		return rdu;
	}

	@Override
	public SRDU manageUserInfo2(String dataBaseAlias, String[] SQLs)
			throws RemoteException {
		System.out.println("SQLs" + SQLs + "---------------------------------------");
		System.out.println("dataBaseAlias" + dataBaseAlias + "---------------------------------------");
		// Passes the alias and statements straight to the container, which builds the reply.
		SRDU rdu = baseMetaDataContainer.manageUserInfo2(dataBaseAlias, SQLs);
		return rdu;
	}
}
