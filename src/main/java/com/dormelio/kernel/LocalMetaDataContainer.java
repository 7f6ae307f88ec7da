/*
 * Keeps one shared metadata cache of data connections (HibDataConnect) together with their tables,
 * views, procedures, JDBC type mappings and aggregation functions, all filled on demand through a
 * MetaClientApi. The instance from getLocalMetaDataContainer starts with no client, so checkReady
 * must run first: it creates the client, connects it and seeds activeHDCs. Per-connection getters
 * resolve a connection by alias, load into that connection's own maps when they are empty or a
 * reload is asked for, and return those same maps. The protected overrides let MetaDataContainer
 * reach the server through the same client.
 */
package com.dormelio.kernel;

import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.pub.data.dc.po.DcAggregationFunction;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocalMetaDataContainer extends MetaDataContainer {
	private MetaClientApi metaApi; // 服务器组件连接方法器。

	private LocalMetaDataContainer() {
		super();
	}

	private LocalMetaDataContainer(MetaClientApi mapi) {
		metaApi = mapi;
	}

	/**
	 * Created lazily by the getter, through the constructor that leaves metaApi null.
	 */
	private static LocalMetaDataContainer localMetaDataContainer;

	public static LocalMetaDataContainer getLocalMetaDataContainer() {
		if (localMetaDataContainer == null)
			localMetaDataContainer = new LocalMetaDataContainer();
		return localMetaDataContainer;
	}

	/**
	 * When the client already reports ready this returns true without contacting the server, so
	 * activeHDCs is seeded only on the call that connects.
	 */
	public boolean checkReady(StringBuffer sbErrInfo) {
		if (metaApi == null)
			metaApi = new MetaClientApi();
		if (!metaApi.isReady()) {
			Ret ret = metaApi.connectServer();
			if (!ret.isRetSuccess()) {
				sbErrInfo.append("连接元数据服务器失败.\n请检查引擎是否启动,并检查JNDI配置.");
				log.error(sbErrInfo.toString());
				return false;
			} else {
				// The Ret from this fetch is discarded and a null result is skipped, so checkReady
				// still returns true if the fetch fails.
				Map<String, HibDataConnect> hdcs = metaApi.getActiveHDCs(new Ret());
				if (hdcs != null)
					activeHDCs.putAll(hdcs);
			}
		}
		return true;
	}

	/**
	 * Any JDBC type code missing from the map yields "java.lang.String". The warning is appended
	 * to errInfo, so the logged text also includes whatever the buffer already held.
	 */
	public String getDefaultJavaTypeByJdbcType_OnHib(int jdbcType, String typeNameFromDB, StringBuffer errInfo) {
		getJdbc2JavaTypeDefaultMap(false);
		String ret = jdbc2JavaTypeDefault.get(jdbcType);
		if (ret == null) {
			errInfo.append(String
					.format("jdbc2JavaTypeDefault absent on jdbctype %d(typeNameFromDB: %s). use String instead.",
							jdbcType, typeNameFromDB));
			log.warn(errInfo.toString());
			ret = "java.lang.String";
		}
		return ret;
	}

	/**
	 * Returns orDefault when no connection resolves for hibName; errors from the lookup are
	 * discarded.
	 */
	public String getHdcArgValue(String hibName, String argKey, String orDefault) {
		HibDataConnect hdc = getHibDataConnect(hibName, false, new Ret());
		if (hdc == null)
			return orDefault;
		return hdc.getArgValue(argKey, orDefault);
	}

	/**
	 * The client writes into the shared map itself, and the same map instance is returned.
	 */
	public Map<Integer, String> getJdbc2JavaTypeDefaultMap(boolean loadOnAbsent) {
		jdbc2JavaTypeDefault.clear();
		if (!jdbc2JavaTypeDefault.isEmpty() && !loadOnAbsent)
			return jdbc2JavaTypeDefault;
		StringBuffer sb = new StringBuffer();
		metaApi.getJdbc2JavaTypeDefaultMap(false, jdbc2JavaTypeDefault, sb);
		return jdbc2JavaTypeDefault;
	}

	/**
	 * With true the list is cleared, refetched, and compilePatterns runs on each fetched function.
	 * With false the current list is returned untouched, even when it is empty.
	 */
	public List<DcAggregationFunction> getAggregationFunctions(boolean loadOnAbsent) {
		if (loadOnAbsent)
			aggregationFunctions.clear();
		if (aggregationFunctions.isEmpty() && loadOnAbsent) {
			StringBuffer sb = new StringBuffer();
			metaApi.getAggregationFunctions(false, aggregationFunctions, sb);
			for (DcAggregationFunction f : aggregationFunctions) {
				f.compilePatterns();
			}
		}
		return aggregationFunctions;
	}

	/**
	 * Passes true, so every call refetches the function list. A function qualifies when its data
	 * type matches and the field meets both minimums. For example, fieldLen 10 with fieldFracLen 2
	 * passes a function with minimum length 8 and minimum fraction 2, but not one with minimum
	 * fraction 3.
	 */
	public List<String> getAggregationFunctionNames(String dbProductName, String fieldClassType, int fieldLen,
			int fieldFracLen) {
		List<String> ret = new UniqueArrayList<String>();
		List<DcAggregationFunction> functions = getAggregationFunctions(true);
		for (DcAggregationFunction f : functions) {
			if (f.isFieldDataTypeMatches(dbProductName, fieldClassType) && fieldLen >= f.getMinLen()
					&& fieldFracLen >= f.getMinFractionLen())
				ret.add(f.getFuncName());
		}
		return ret;
	}

	/**
	 * On refresh the map is cleared before the fetch, so a failed fetch returns false and leaves
	 * activeHDCs empty. After a fetch, argument values are reloaded for every cached connection
	 * and their Ret results are ignored. Any text already in errInfo is logged as a warning, and
	 * the result is still true.
	 */
	public boolean getActiveHDCs(boolean refreshFromBase, StringBuffer errInfo) {
		if (refreshFromBase)
			activeHDCs.clear();
		Ret oRet = new Ret();
		if (activeHDCs.isEmpty() || refreshFromBase) {
			Map<String, HibDataConnect> fetched = metaApi.getActiveHDCs(oRet);
			if (!oRet.isRetSuccess())
				return false;
			activeHDCs.putAll(fetched);
			Collection<HibDataConnect> hdcs = activeHDCs.values();
			for (HibDataConnect hdc : hdcs) {
				getHibDataConnectArgValues(hdc, true, errInfo);
			}
		}
		if (errInfo.length() > 0)
			log.warn(errInfo.toString());
		return true;
	}

	/**
	 * Same flow as getActiveHDCs, applied to silenceHDCs.
	 */
	public boolean getSilenceHDCs(boolean refreshFromBase, StringBuffer errInfo) {
		if (refreshFromBase)
			silenceHDCs.clear();
		Ret oRet = new Ret();
		if (silenceHDCs.isEmpty() || refreshFromBase) {
			Map<String, HibDataConnect> fetched = metaApi.getSilenceHDCs(oRet);
			if (!oRet.isRetSuccess())
				return false;
			silenceHDCs.putAll(fetched);
			Collection<HibDataConnect> hdcs = silenceHDCs.values();
			for (HibDataConnect hdc : hdcs) {
				getHibDataConnectArgValues(hdc, true, errInfo);
			}
		}
		if (errInfo.length() > 0)
			log.warn(errInfo.toString());
		return true;
	}

	/**
	 * Returns null when no connection resolves for the alias. Otherwise the client fills that
	 * connection's view map in place, but only while the map is empty, so a populated map is never
	 * refetched here; reloadViewsFromDataConnect forces that.
	 */
	public TreeMap<String, Meta_ViewElement> getViewsFromDataConnect(String argValue, boolean loadOnAbsent) {
		checkStaticMetaContainers();
		Ret oRet = new Ret();
		HibDataConnect hdc = getHibDataConnect(argValue, true, oRet);
		if (hdc == null) {
			log.error("getHibDataConnect(alias:%s) return null. getViewsFromDataConnect failed.", argValue);
			return null;
		}
		if (hdc.getViewElements().isEmpty() && loadOnAbsent) {
			StringBuffer errInfo = new StringBuffer();
			metaApi.getViewsFromDataConnect(argValue, hdc.getViewElements(), false, errInfo);
		}
		return hdc.getViewElements();
	}

	/**
	 * oRet reaches only the client fetch; the connection lookup uses its own Ret, so an unknown
	 * alias leaves oRet unchanged.
	 */
	public TreeMap<String, Meta_ProcElement> getProceduresFromDataConnect(String argValue, boolean loadOnAbsent,
			Ret oRet) {
		checkStaticMetaContainers();
		HibDataConnect hdc = getHibDataConnect(argValue, true, new Ret());
		if (hdc == null) {
			log.error("getHibDataConnect(alias:%s) return null. getProceduresFromDataConnect failed.", argValue);
			return null;
		}
		if (hdc.getProcElements().isEmpty() && loadOnAbsent) {
			StringBuffer errInfo = new StringBuffer();
			// The result is merged into the connection's map, and a null result leaves the map as
			// it was.
			Map<String, Meta_ProcElement> telm = metaApi.getProceduresFromDataConnect(argValue, false, oRet);
			if (telm != null)
				hdc.getProcElements().putAll(telm);
		}
		return hdc.getProcElements();
	}

	/**
	 * Always clears the cached list and refetches with the flag set to true, where the getter
	 * passes false. Here oRet also receives the result of the connection lookup.
	 */
	public TreeMap<String, Meta_ProcElement> reloadProceduresFromDataConnect(String argValue, Ret oRet) {
		checkStaticMetaContainers();
		HibDataConnect hdc = getHibDataConnect(argValue, true, oRet);
		if (hdc == null) {
			log.error("getHibDataConnect(alias:%s) return null. getTablesFromDataConnect failed.", argValue);
			return null;
		}
		hdc.getProcElements().clear();
		StringBuffer errInfo = new StringBuffer();
		Map<String, Meta_ProcElement> telm = metaApi.getProceduresFromDataConnect(argValue, true, oRet);
		if (telm != null)
			hdc.getProcElements().putAll(telm);
		return hdc.getProcElements();
	}

	/**
	 * Procedures are cached under lower-cased names. A successful fetch is returned directly.
	 * Otherwise, or when a cached entry exists, the cached entry for the lower-cased procName is
	 * returned, which may be null.
	 */
	public Meta_Procedure getProcedureDetailInfoFromDataConnect(String argValue, String procName,
			boolean ignoreBuffered, Ret oRet) {
		checkStaticMetaContainers();
		HibDataConnect hdc = getHibDataConnect(argValue, true, new Ret());
		if (hdc == null) {
			log.error("getProcedureDetailInfoFromDataConnect(alias:%s) return null. getProcedureDetailInfoFromDataConnect failed.",
					argValue);
			return null;
		}
		if (ignoreBuffered || !hdc.getProcedures().containsKey(procName.toLowerCase())) {
			Meta_Procedure telm = metaApi.getProcedureDetailFromDataConnect(argValue, procName, true, oRet);
			if (oRet.isRetSuccess()) {
				hdc.getProcedures().put(telm.getWholeSqlName().toLowerCase(), telm);
				return telm;
			}
		}
		return hdc.getProcedures().get(procName.toLowerCase());
	}

	/**
	 * Loads only into an empty table map; reloadTablesFromDataConnect forces a refetch.
	 */
	public TreeMap<String, Meta_TableElement> getTablesFromDataConnect(String argValue, boolean loadOnAbsent) {
		checkStaticMetaContainers();
		HibDataConnect hdc = getHibDataConnect(argValue, true, new Ret());
		if (hdc == null) {
			log.error("getHibDataConnect(alias:%s) return null. getTablesFromDataConnect failed.", argValue);
			return null;
		}
		if (hdc.getTableElements().isEmpty() && loadOnAbsent) {
			StringBuffer errInfo = new StringBuffer();
			metaApi.getTablesFromDataConnect(argValue, hdc.getTableElements(), false, errInfo);
		}
		return hdc.getTableElements();
	}

	public TreeMap<String, Meta_TableElement> reloadTablesFromDataConnect(String argValue) {
		checkStaticMetaContainers();
		HibDataConnect hdc = getHibDataConnect(argValue, true, new Ret());
		if (hdc == null) {
			log.error("getHibDataConnect(alias:%s) return null. getTablesFromDataConnect failed.", argValue);
			return null;
		}

		hdc.getTableElements().clear();
		StringBuffer errInfo = new StringBuffer();
		metaApi.getTablesFromDataConnect(argValue, hdc.getTableElements(), true, errInfo);
		return hdc.getTableElements();
	}

	/**
	 * The cache key comes from getObjKey on schema, catalog and table name. The client writes into
	 * getDbTables and the result is read back by that key, so the method can return null when
	 * nothing was stored under it.
	 */
	public Meta_Table getTableDetailInfoFromDataConnect(String argValue, String schemaName, String catalogName,
			String tableName, boolean ignoreBuffered) {
		checkStaticMetaContainers();
		HibDataConnect hdc = getHibDataConnect(argValue, true, new Ret());
		if (hdc == null) {
			log.error("getTableDetailInfoFromDataConnect", 1,
					"getTableDetailInfoFromDataConnect(alias:%s) return null. getTableDetailInfoFromDataConnect failed.",
					argValue);
			return null;
		}
		StringBuffer errInfo = new StringBuffer();
		String objKey = hdc.getObjKey(schemaName, catalogName, tableName);
		if (ignoreBuffered || !hdc.getDbTables().containsKey(objKey))
			metaApi.getTableDetailInfoFromDataConnect(argValue, schemaName, catalogName, tableName, hdc.getDbTables(),
					hdc.checkMetaGrabberBuild_b(), true, errInfo);
		return hdc.getDbTables().get(objKey);
	}

	public TreeMap<String, Meta_ViewElement> reloadViewsFromDataConnect(String argValue) {
		checkStaticMetaContainers();
		HibDataConnect hdc = getHibDataConnect(argValue, true, new Ret());
		if (hdc == null) {
			log.error("getHibDataConnect(alias:%s) return null. getTablesFromDataConnect failed.", argValue);
			return null;
		}

		hdc.getViewElements().clear();
		StringBuffer errInfo = new StringBuffer();
		metaApi.getViewsFromDataConnect(argValue, hdc.getViewElements(), true, errInfo);
		return hdc.getViewElements();
	}

	/**
	 * Only the view name is lower-cased before the key is built; schema and catalog are passed as
	 * given.
	 */
	public Meta_Table getViewDetailInfoFromDataConnect(String argValue, String schemaName, String catalogName,
			String viewName, boolean ignoreBuffered) {
		checkStaticMetaContainers();
		viewName = viewName.toLowerCase();

		HibDataConnect hdc = getHibDataConnect(argValue, true, new Ret());
		if (hdc == null) {
			log.error("getTableDetailInfoFromDataConnect", 1,
					"getTableDetailInfoFromDataConnect(alias:%s) return null. getTableDetailInfoFromDataConnect failed.",
					argValue);
			return null;
		}
		StringBuffer errInfo = new StringBuffer();
		String objKey = hdc.getObjKey(schemaName, catalogName, viewName);
		if (ignoreBuffered || !hdc.getDbViews().containsKey(objKey))
			metaApi.getViewDetailInfoFromDataConnect(argValue, schemaName, catalogName, viewName, hdc.getDbTables(),
					hdc.checkMetaGrabberBuild_b(), true, errInfo);
		return hdc.getDbTables().get(objKey);
	}

	public MetaClientApi getMetaClientApi() {
		return metaApi;
	}

	/**
	 * Fetches when the connection has no argument values or loadFromBase is set, and otherwise
	 * reports success without a call; errInfo is not written.
	 */
	public Ret getHibDataConnectArgValues(HibDataConnect hdc, boolean loadFromBase, StringBuffer errInfo) {
		if (hdc.getArgValues() == null || hdc.getArgValues().isEmpty() || loadFromBase)
			return metaApi.getHibDataConnectArgValues(hdc, false);
		else
			return Ret.getSuccessRet();
	}

	@Override
	public DaJdbcFieldAttrReg getJavaTypeByFieldType(String dcJdbcType, String dcTypeName, int dataLen,
			int dataFracLen) {
		// Passes true, so the field attribute list is refetched before every lookup in the base
		// class.
		getJdbc2JavaTypeDefaultMap_OnEtl(true); // load jdbcFieldAttrs
		return super.getJavaTypeByFieldType(dcJdbcType, dcTypeName, dataLen, dataFracLen);
	}

	/**
	 * The client writes into jdbcFieldAttrs itself; with true this happens even when the list is
	 * already populated.
	 */
	public List<DaJdbcFieldAttrReg> getJdbc2JavaTypeDefaultMap_OnEtl(boolean loadOnAbsent) {
		if (jdbcFieldAttrs.isEmpty() || loadOnAbsent) {
			StringBuffer sb = new StringBuffer();
			metaApi.getDaJdbcFieldAttrRegs(false, jdbcFieldAttrs, sb);
		}
		return jdbcFieldAttrs;
	}

	/**
	 * These overrides route the base class's remote operations to the same client and return the
	 * client's result as is.
	 */
	@Override
	protected HibDataConnect getHdcFromRemote(String alias, Ret oRet) {
		return metaApi.getHibDataConnect(alias, oRet);
	}

	@Override
	protected void removeRemoteHdcArg(String hdcName, String argKey) {
		metaApi.removeHdcArg(hdcName, argKey);
	}

	@Override
	protected Ret fetchHdcArgsFromRemote(HibDataConnect hdc) {
		return metaApi.getHibDataConnectArgValues(hdc, false);
	}

	@Override
	protected Ret saveRemoteHdcArg(String hdcName, String argKey, String argValue) {
		return metaApi.saveHdcArg(hdcName, argKey, argValue);
	}

	@Override
	protected Ret saveRemoteHdcProperties(HibDataConnect hdc) {
		return metaApi.saveHdcProperties(hdc);
	}

	@Override
	protected Ret removeRemoteHDC(String hdcName) {
		return metaApi.removeHDC(hdcName);
	}

	public Ret testRemoteDbConnection(String alias) {
		return metaApi.testRemoteDbConnection(alias);
	}
	
}
