/*
 * Client-side wrapper for a remote metadata service reached over Java RMI. connectServer looks up
 * the remote I_WfMeta stub and stores it in metaAPI. Most other methods make one remote call, copy
 * the SRDU status and info into the caller's StringBuffer or Ret, and cast getRetObject() to the
 * expected payload. Two result styles are used: an int status with caller-owned collections filled
 * as out-parameters, or a returned object with the status carried in a Ret. Exceptions, including
 * a null metaAPI before connecting, are caught and reported as code -2 or a failure Ret, so
 * connectServer or loopbackConnect must run first.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfMeta;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_MetaPicker;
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
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class MetaClientApi extends AbstractLocalRmiApi {

    /**
     * Shared stub used by every remote call below; null until connectServer succeeds or
     * loopbackConnect receives a non-null remote, and reset to null by connectServer and
     * disconnectServer. Calls made while it is null throw NullPointerException inside each
     * method's try block and come back as failures.
     */
    public I_WfMeta metaAPI = null;

    /**
     * Legacy overload that throws for every call without contacting the server.
     */
    public int getTableSampleData(String alias, String tableName, int rows,
                                  ArrayList<String> columnNames, ArrayList<String[]> sampleDataArrays,
                                  StringBuffer info) {
        throw new RuntimeException("旧版getTableSampleData不再支持。");
    }

    /**
     * Legacy overload that always throws; the Ret-based getSqlSampleData further down is the
     * working variant.
     */
    public int getSqlSampleData(String alias, String sql, int rows,
                                ArrayList<String> columnNames, ArrayList<String[]> sampleDataArrays,
                                StringBuffer info) {
        throw new RuntimeException("旧版getSqlSampleData不再支持。");
    }

    /**
     * Fills the caller's map with the server's JDBC type code to Java type name table. The map is
     * replaced only on success and left untouched on a failed status; info is appended to, never
     * reset.
     */
    public int getJdbc2JavaTypeDefaultMap(boolean forcelyReloadFrmDb,
                                          Map<Integer, String> jdbc2JavaTypeDefaultMap, StringBuffer info) {
        try {
            SRDU ret = metaAPI.getJdbc2JavaTypeDefaultMap(forcelyReloadFrmDb);
            info.append(ret.getInfoString());
            if (ret.isRetSuccess()) {
                @SuppressWarnings("unchecked")
                HashMap<Integer, String> m = (HashMap<Integer, String>)ret.getRetObject();
                // Clear runs before putAll, so a null payload makes putAll throw after clearing:
                // the map ends empty and -2 is returned.
                jdbc2JavaTypeDefaultMap.clear();
                jdbc2JavaTypeDefaultMap.putAll(m);
            }
            // The server's own status is passed through unchanged; -2 from this method marks a
            // local exception.
            return ret.getRetVal();
        } catch (Exception ex) {
            info.append("metaAPI.getJdbc2JavaTypeDefaultMap error:" + ex.toString());
            log.error(info.toString());
            return -2;
        }
    }

    /**
     * Same fill-on-success pattern as getJdbc2JavaTypeDefaultMap, but the payload is cast to
     * ArrayList, so the server must send exactly that type.
     */
    public int getAggregationFunctions(boolean forcelyReloadFrmDb,
                                       List<DcAggregationFunction> aggregationFunctions, StringBuffer info) {
        try {
            SRDU ret = metaAPI.getAggregationFunctions(forcelyReloadFrmDb);
            info.append(ret.getInfoString());
            if (ret.isRetSuccess()) {
                @SuppressWarnings("unchecked")
                List<DcAggregationFunction> m = (ArrayList<DcAggregationFunction>)ret.getRetObject();
                aggregationFunctions.clear();
                aggregationFunctions.addAll(m);
            }
            return ret.getRetVal();
        } catch (Exception ex) {
            info.append("metaAPI.getAggregationFunctions error:" + ex.toString());
            log.error(info.toString());
            return -2;
        }
    }

    /**
     * Same pattern again; here any List implementation from the server is accepted.
     */
    public int getDaJdbcFieldAttrRegs(boolean forcelyReloadFrmDb,
                                      List<DaJdbcFieldAttrReg> jdbcFieldAttrs, StringBuffer info) {
        try {
            SRDU ret = metaAPI.getDaJdbcFieldAttrRegs(forcelyReloadFrmDb);
            info.append(ret.getInfoString());
            if (ret.isRetSuccess()) {
                @SuppressWarnings("unchecked")
                List<DaJdbcFieldAttrReg> m = (List<DaJdbcFieldAttrReg>)ret.getRetObject();
                jdbcFieldAttrs.clear();
                jdbcFieldAttrs.addAll(m);
            }
            return ret.getRetVal();
        } catch (Exception ex) {
            info.append("metaAPI.getDaJdbcFieldAttrRegs error:" + ex.toString());
            log.error(info.toString());
            return -2;
        }
    }

    /**
     * Never requests a reload (always passes false). Returns null on failure, with status and info
     * left in ret; on success the server's map is returned directly rather than copied into a
     * caller collection.
     */
    public Map<String, HibDataConnect> getActiveHDCs(Ret ret) {
        try {
            SRDU rdu = metaAPI.getActiveHDCs(false);
            // Copying before the success check means the caller sees the server's info text on
            // failure as well as on success.
            ret.copyFrom(rdu);
            if (!ret.isRetSuccess()) {
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, HibDataConnect> t = (Map<String, HibDataConnect>) rdu.getRetObject();
            return t;
        } catch (Exception ex) {
            ret.setInfo("metaAPI.getActiveHDCs error:" + ex.toString());
            ret.setRetVal(-2);
            log.error(ret.toString());
            return null;
        }
    }

    /**
     * Counterpart of getActiveHDCs for the silent set, with the same null-on-failure contract and
     * reload flag fixed to false.
     */
    public Map<String, HibDataConnect> getSilenceHDCs(Ret ret) {
        try {
            SRDU rdu = metaAPI.getSilenceHDCs(false);
            ret.copyFrom(rdu);
            if (!ret.isRetSuccess()) {
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, HibDataConnect> t = (Map<String, HibDataConnect>) rdu.getRetObject();
            return t;
        } catch (Exception ex) {
            ret.setInfo("metaAPI.getSilenceHDCs error:" + ex.toString());
            ret.setRetVal(-2);
            log.error(ret.toString());
            return null;
        }
    }

    public int getTablesFromDataConnect(String alias,
                                        TreeMap<String, Meta_TableElement> tablesInMySchema,
                                        boolean forcelyReloadFrmDb, StringBuffer info) {
        // The assert only fires when assertions are enabled; otherwise a null map reaches clear()
        // on success and yields -2.
        assert tablesInMySchema != null;
        try {
            SRDU ret = metaAPI.getTablesFromDataConnect(alias,
                    forcelyReloadFrmDb);
            info.append(ret.getInfoString());
            if (ret.isRetSuccess()) {
                @SuppressWarnings("unchecked")
                TreeMap<String, Meta_TableElement> t = (TreeMap<String, Meta_TableElement>)ret.getRetObject();
                // Clearing happens only on success, and a null payload leaves the map empty rather
                // than holding old entries.
                tablesInMySchema.clear();
                if (t != null)
                    tablesInMySchema.putAll(t);
            }
            return ret.getRetVal();
        } catch (Exception ex) {
            info.append("metaAPI.getTablesFromDataConnect error:"
                    + ex.toString());
            log.error(info.toString());
            return -2;
        }
    }

    public int getViewsFromDataConnect(String alias,
                                       TreeMap<String, Meta_ViewElement> dbViews, boolean forcelyReloadFrmDb,
                                       StringBuffer info) {
        assert dbViews != null;
        try {
            SRDU ret = metaAPI.getViewsFromDataConnect(alias,
                    forcelyReloadFrmDb);
            info.append(ret.getInfoString());
            if (ret.isRetSuccess()) {
                @SuppressWarnings("unchecked")
                TreeMap<String, Meta_ViewElement> t = (TreeMap<String, Meta_ViewElement>) ret
                        .getRetObject();
                dbViews.clear();
                if (t != null)
                    dbViews.putAll(t);
            }
            return ret.getRetVal();
        } catch (Exception ex) {
            info.append("metaAPI.getViewsFromDataConnect error:"
                    + ex.toString());
            log.error(info.toString());
            return -2;
        }
    }

    /**
     * Unlike the list methods, the caller's map is not cleared: the single table is added under
     * mp.getObjKey(schema, catalog, stableName), so repeated calls accumulate entries and a
     * repeated key replaces the older table. mp is only used when a table comes back.
     */
    public int getTableDetailInfoFromDataConnect(String alias, String schema,
                                                 String catalog, String stableName,
                                                 HashMap<String, Meta_Table> dbTablesInMySchema,
                                                 I_MetaPicker mp,
                                                 boolean forcelyReloadFrmDb, StringBuffer info) {
        assert dbTablesInMySchema != null;
        try {
            SRDU ret = metaAPI.getTableDetailInfoFromDataConnect(alias,
                    schema, catalog, stableName, forcelyReloadFrmDb);
            info.append(ret.getInfoString());
            if (ret.isRetSuccess()) {
                Meta_Table dbTable = (Meta_Table) ret.getRetObject();
                if (dbTable != null) {
                    String key = mp.getObjKey(schema, catalog, stableName);
                    dbTablesInMySchema.put(key, dbTable);
                }
            }
            return ret.getRetVal();
        } catch (Exception ex) {
            info.append("metaAPI.getTableDetailInfoFromDataConnect error:"
                    + ex.toString());
            log.error(info.toString());
            return -2;
        }
    }

    /**
     * View counterpart of getTableDetailInfoFromDataConnect; the view detail arrives as a
     * Meta_Table and is stored in the caller's map under the same style of key.
     */
    public int getViewDetailInfoFromDataConnect(String alias, String schema,
                                                String catalog, String tableName,
                                                HashMap<String, Meta_Table> dbViewsInMySchema,
                                                I_MetaPicker mp,
                                                boolean forcelyReloadFrmDb, StringBuffer info) {

        assert dbViewsInMySchema != null;
        try {
            SRDU ret = metaAPI.getViewDetailInfoFromDataConnect(alias,
                    schema, catalog, tableName, forcelyReloadFrmDb);
            info.append(ret.getInfoString());
            if (ret.isRetSuccess()) {
                Meta_Table dbView = (Meta_Table) ret.getRetObject();
                if (dbView != null) {
                    String key = mp.getObjKey(schema, catalog, tableName);
                    dbViewsInMySchema.put(key, dbView);
                }
            }
            return ret.getRetVal();
        } catch (Exception ex) {
            info.append("metaAPI.getViewDetailInfoFromDataConnect error:"
                    + ex.toString());
            log.error(info.toString());
            return -2;
        }
    }

    /**
     * Returns the server's procedure map, or null on failure or exception, with the outcome in
     * ret.
     */
    public TreeMap<String, Meta_ProcElement> getProceduresFromDataConnect(
            String alias, boolean forcelyReloadFrmDb, Ret ret) {
        try {
            SRDU ret_ = metaAPI.getProceduresFromDataConnect(alias,
                    forcelyReloadFrmDb);
            ret.copyFrom(ret_);
            if (!ret_.isRetSuccess()) {
                return null;
            }
            @SuppressWarnings("unchecked")
            TreeMap<String, Meta_ProcElement> t = (TreeMap<String, Meta_ProcElement>) ret_
                    .getRetObject();
            return t;
        } catch (Exception ex) {
            ret.setRetVal(-2);
            ret.setInfo("metaAPI.getProceduresFromDataConnect error:"
                    + ex.toString());
            log.error(ret.toString());
            return null;
        }
    }

    /**
     * Returns one procedure's detail or null; callRet carries the status either way.
     */
    public Meta_Procedure getProcedureDetailFromDataConnect(String alias,
                                                            String procName, boolean forcelyReloadFrmDb, Ret callRet) {

        try {
            SRDU ret = metaAPI.getProcedureDetailFromDataConnect(alias,
                    procName, forcelyReloadFrmDb);
            callRet.copyFrom(ret);
            if (!ret.isRetSuccess()) {
                return null;
            }
            return (Meta_Procedure) ret.getRetObject();
        } catch (Exception ex) {
            callRet.setRetVal(-2);
            callRet
                    .setInfo("metaAPI.getProcedureDetailFromDataConnect error:"
                            + ex.toString());
            log.error(callRet.toString());
            return null;
        }
    }

    /**
     * The payload is a two-element Object[]: index 0 holds the column descriptions, index 1 the
     * sample rows as Object[] each. For a two-column query, columnNames gains two QueryColumn
     * entries and the rows list is returned.
     */
    public List<Object[]> getSqlSampleData(String alias, String sql, int rows,
                                           List<QueryColumn> columnNames, Ret ret) {
        assert columnNames != null;
        try {
            SRDU rdu = metaAPI.getSqlSampleData(alias, sql, rows);
            ret.copyFrom(rdu);
            if (!ret.isRetSuccess())
                return null;
            Object[] objs = (Object[]) rdu.getRetObject();
            @SuppressWarnings("unchecked")
            List<QueryColumn> _columnNames = (List<QueryColumn>) objs[0];
            @SuppressWarnings("unchecked")
            List<Object[]> sampleValues = (List<Object[]>) objs[1];
            // Columns are appended, not replaced, so a reused list keeps entries from earlier
            // calls.
            columnNames.addAll(_columnNames);
            return sampleValues;
        } catch (Exception ex) {
            ret.setRetVal(-2);
            ret.setInfo("metaAPI.getSqlSampleData error:" + ex.toString());
            return null;
        }
    }

    /**
     * 强制重新加载当前的HibDataConnect。
     */
    public Ret reloadHdc(String alias) {
        // The server's Ret is returned as is; a local exception becomes a communication-failure
        // Ret.
        assert alias != null;
        try {
            return metaAPI.reloadHdc(alias);
        } catch (Exception ex) {
            return Ret.getCommFailureRet(ex.toString());
        }
    }

    /**
     * Sends the class's Java source and mapping XML to the server; only status and info come back,
     * no payload.
     */
    public int testPojo(String alias, String packageName, String className,
                        String javaSource, String hbmXml, StringBuffer info) {
        try {
            SRDU ret = metaAPI.testPojo(alias, packageName, className,
                    javaSource, hbmXml);
            info.append(ret.getInfoString());
            return ret.getRetVal();
        } catch (Exception ex) {
            info.append("metaAPI.testPojo error:" + ex.toString());
            log.error(info.toString());
            return -2;
        }
    }

    /**
     * 尝试从数据库(meta)加载并设置最新的argValues属性列表。
     */
    public Ret getHibDataConnectArgValues(HibDataConnect hdc,
                                          boolean forcelyReloadFromDB) {
        assert hdc != null;
        try {
            // Only the alias of hdc is sent; on success the returned Properties replace hdc's
            // argValues, and on failure hdc is not touched.
            SRDU ret = metaAPI.getHibDataConnectArgValues(hdc.alias,
                    forcelyReloadFromDB);
            if (ret.isRetSuccess()) {
                hdc.setArgValues((Properties) ret.getRetObject());
            }
            // The SRDU is returned directly as the Ret, so callers get the server's status and
            // info unchanged.
            return ret;
        } catch (Exception ex) {
            Ret ret = new Ret();
            ret.setRetVal(-2);
            ret.setInfo("metaAPI.getHibDataConnectArgValues error:"
                    + ex.toString());
            log.error(ret.toString());
            return ret;
        }
    }

    /**
     * Returns the server's payload or null. A null result does not by itself mean failure, since a
     * successful call can also carry a null payload; info holds the server text in both cases.
     */
    public Object getUniqueResource(String hdcAlias, String item,
                                    String resourceName, Map env, String usingInformation,
                                    StringBuffer info) {
        try {
            SRDU ret = metaAPI.getUniqueResource(hdcAlias, item,
                    resourceName, env, usingInformation);
            info.append(ret.getInfoString());
            if (!ret.isRetSuccess())
                return null;
            return ret.getRetObject();
        } catch (Exception ex) {
            info.append("metaAPI.getSerialNumber error:" + ex.toString());
            log.error(info.toString());
            return null;
        }
    }

    /**
     * Returns the current stub, which may be null when not connected.
     */
    @Override
    public I_WfRemote getWfRemote() {
        return metaAPI;
    }

    @Override
    public void disconnectServer() {
        // Only drops the reference; the ready flag is changed by connectServer and
        // loopbackConnect, not here.
        metaAPI = null;
    }

    @Override
    public Ret reconnectServer() {
        // Retry count and interval come from the inherited configuration.
        return connectServer(pubcfg.rmiConnectMaxTryTimes, pubcfg.rmiConnectTryInterval);
    }

    /**
     * 创建并获得远程meta服务的引用.
     *
     * @return 连接成功返回成功Ret，全部尝试失败后返回失败Ret。
     */
    public Ret connectServer(int tryTimes, int tryInterval) {
        // Resetting first keeps the API marked not ready and stubless for the whole retry loop,
        // and leaves it so if every attempt fails.
        metaAPI = null;
        setReady(false);
        // A tryTimes of zero or less skips the loop and returns the failure Ret immediately.
        for (int i = 0; i < tryTimes; i++) {
            try {
                // The URL is resolved from configuration only when unset and then kept in url, so
                // later retries and reconnects reuse it. A configuration exception here counts as
                // a failed attempt.
                if (url == null || url.isEmpty()) {
                    url = PubConfig.getConfig().getActiveServerHost("bca-meta") + "/" + "meta";
                }
                if (SGlobal.debugLogEnable) {
                    log.debug("start Naming.lookup(%s).....", url);
                }
                metaAPI = (I_WfMeta) Naming.lookup(url);
                assert metaAPI != null;

                // heartbeat call to verify the connection actually works
                metaAPI.heartBeat();
                log.info("MetaService connection ready:<%s>.", url);
                setReady(true);
                return Ret.getSuccessRet();
            } catch (Exception ex) {
                // The logged attempt index starts at 0.
                log.error("%s.connectServer try <%d> times failed: %s on run<%s.connectServer> : %s ", getClass().getName(), i,
                        ex.getClass().getSimpleName(), getClass().getSimpleName(),
                        ex.toString());
                // The shutdown signal is checked after each failed attempt, before the pause.
                if (Wftool.isBcaSysShutdownSignal()) {
                    log.info("SystemShutdownFlag on bca_down_signal, shutdown ...");
                    Toolfunc.SystemDelayExit(5000, 0);
                }
                // The pause follows every failure, including the last one. With tryTimes 3 and
                // tryInterval 1000 there are up to three lookups and three sleeps of 1000 before
                // the failure Ret.
                Toolfunc.sleep(tryInterval);
            }
        }
        // Reached only after all attempts have thrown.
        String s = "meta connection failure. System cannot work.";
        log.fatal(s);
        return Ret.getFailureRet(s);
    }

    /**
     * Returns the DDL text for the named object, or null on failure; options are forwarded
     * unchanged.
     */
    public String getDDL(String hdcAlias, DbConst.DbObjType dbObjType,
                         String dbObjName, String options, StringBuffer info) {

        try {
            SRDU ret = metaAPI.getDDL(hdcAlias, dbObjType, dbObjName, options);
            info.append(ret.getInfoString());
            if (!ret.isRetSuccess()) {
                return null;
            }
            return (String) ret.getRetObject();
        } catch (Exception ex) {
            info.append("metaAPI.getDDL error:" + ex.toString());
            log.error(info.toString());
            return null;
        }
    }

    /**
     * Installs an existing remote object in place of an RMI lookup. A non-I_WfMeta argument throws
     * ClassCastException; null is accepted, marks the API not ready, and still returns true.
     */
    @Override
    public boolean loopbackConnect(I_WfRemote remote) {
        metaAPI = (I_WfMeta) remote;
        setReady(remote != null);
        return true;
    }

    public HibDataConnect getHibDataConnect(String alias, Ret ret) {
        try {
            // Passes true as the second argument, where getActiveHDCs passes false.
            SRDU rdu = metaAPI.getHibDataConnect(alias, true);
            ret.copyFrom(rdu);
            if (!ret.isRetSuccess()) {
                return null;
            }
            HibDataConnect h = (HibDataConnect) rdu.getRetObject();
            return h;
        } catch (Exception ex) {
            ret.setInfo("metaAPI.getHibDataConnect error:" + ex.toString());
            ret.setRetVal(-2);
            log.error(ret.toString());
            return null;
        }
    }

    /**
     * Server Ret is passed through; exceptions become a plain failure Ret rather than the
     * communication-failure kind used by reloadHdc.
     */
    public Ret removeHdcArg(String alias, String arg) {
        try {
            return metaAPI.removeHdcArg(alias, arg);
        } catch (Exception ex) {
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * Same pass-through contract as removeHdcArg.
     */
    public Ret saveHdcArg(String alias, String argName, String value) {
        try {
            return metaAPI.saveHdcArg(alias, argName, value);
        } catch (Exception ex) {
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * Sends the whole connection object; same pass-through contract.
     */
    public Ret saveHdcProperties(HibDataConnect hdc) {
        try {
            return metaAPI.saveHdcProperties(hdc);
        } catch (Exception ex) {
            return Ret.getFailureRet(ex.toString());
        }

    }

    /**
     * Same pass-through contract, keyed by alias.
     */
    public Ret removeHDC(String hdcAlias) {
        try {
            return metaAPI.removeHDC(hdcAlias);
        } catch (Exception ex) {
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * Tests connection properties and a test SQL on the server without using a stored alias.
     * Returns the payload array or null, with the status in ret; exceptions are logged with the
     * full stack trace.
     */
    public Object[] testConnectionArgs(Properties argValues, String testSql, Ret ret) {
        try {
            SRDU rdu = metaAPI.testConnectionArgs(argValues, testSql);
            ret.copyFrom(rdu);
            if (!rdu.isRetSuccess()) {
                return null;
            }
            return (Object[]) rdu.getRetObject();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            ret.setCommFailure(ex.toString());
            return null;
        }
    }

    /**
     * Returns an empty string, not null, on both failure paths, so callers must check ret to tell
     * a failure from an empty payload.
     */
    public String getPasswordFactory(Ret ret) {
        try {
            SRDU rdu = metaAPI.getPasswordFactory();
            ret.copyFrom(rdu);
            if (!rdu.isRetSuccess()) {
                return "";
            }
            return (String) rdu.getRetObject();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            ret.setCommFailure(ex.toString());
            return "";
        }
    }

    /**
     * Same pass-through contract as removeHdcArg.
     */
    public Ret testRemoteDbConnection(String alias) {
        try {
            return metaAPI.testRemoteDbConnection(alias);
        } catch (Exception ex) {
            return Ret.getFailureRet(ex.toString());
        }
    }

  

	/**
	 * Returns the result-set column metadata of the given query as a Meta_Table, or null on
	 * failure.
	 */
	public Meta_Table getResultMetaFromQuery(String alias, String SQL, Ret ret) {
		try {
            SRDU rdu = metaAPI.getResultMetaFromQuery(alias,SQL);
            ret.copyFrom(rdu);
            if (!ret.isRetSuccess()) {
                return null;
            }
            Meta_Table meta_Table = (Meta_Table) rdu.getRetObject();
            return meta_Table;
        } catch (Exception ex) {
            ret.setInfo("metaAPI.getResultMetaFromQuery error:" + ex.toString());
            ret.setRetVal(-2);
            log.error(ret.toString());
            return null;
        }
	}

	/**
	 * Runs the SQL batch together with the file set. A payload is returned only when
	 * transactionType equals exactly "QUERY"; any other type returns null even on success, so
	 * those callers read only ret.
	 */
	public Set<FilesInfo> manageUserInfo(String dataBaseAlias,
			String[] SQLs, String transactionType, Set<FilesInfo> files, Ret ret) {
		try {
            SRDU rdu = metaAPI.manageUserInfo(dataBaseAlias,SQLs,transactionType,files);
            ret.copyFrom(rdu);
            // Short-circuiting means transactionType is only examined after a successful call; a
            // null type then throws, and the catch overwrites the copied status with -2.
            if (!ret.isRetSuccess() || !transactionType.equals("QUERY")) {
                return null;
            }
            @SuppressWarnings("unchecked")
			Set<FilesInfo> f = (Set<FilesInfo>) rdu.getRetObject();
            return f;
        } catch (Exception ex) {
            ret.setInfo("metaAPI.manageUserInfo error:" + ex.toString());
            ret.setRetVal(-2);
            log.error(ret.toString());
            return null;
        }
	}
	
	/**
	 * Variant with no files and no payload: the outcome is available only through ret.
	 */
	public void manageUserInfo2(String dataBaseAlias, String[] sQLs, Ret ret) {
		try {
            SRDU rdu = metaAPI.manageUserInfo2(dataBaseAlias,sQLs);
            ret.copyFrom(rdu);
        } catch (Exception e) {
        	ret.setInfo("metaAPI.manageUserInfo error:" + e.toString());
            ret.setRetVal(-2);
            log.error(ret.toString());
        }
	}
}
