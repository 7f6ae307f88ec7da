/*
 * Keeps the data connections known to the metadata database, keyed by alias in the inherited
 * activeHDCs and silenceHDCs maps, and answers metadata questions about each one: table, view and
 * procedure lists and details, sample query rows, DDL, unique resources and column comments.
 * Connection definitions and their parameters come from the metadata database through
 * wfSessionManager, except for four fixed aliases whose parameters are read from properties files.
 * Most public lookups follow one path: find the alias, run tryTestConnection, then return a
 * per-connection cache entry or fetch it through the connection's I_MetaPicker and store it. open
 * must run first, because it registers the fixed files and opens the session factory that every
 * later HQL call uses. The overridden remote hooks read and write connection rows and parameter
 * rows with HQL, and column comments are resolved through a SQL parser class loaded by reflection.
 */
package com.dormelio.service.meta;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_MetaPicker;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.unit.FilesInfo;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_SQLElement;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.data.dc.po.DcAggregationFunction;
import com.dormelio.pub.db.C3p0_onBca;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.pif.I_BcaToolkitSqlParser;
import com.dormelio.pub.pif.I_MisResourceCreator;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.hibernate.DaColVarMapHib;
import com.dormelio.service.meta.hibernate.DaDataBuildSerialReg;
import com.dormelio.service.meta.hibernate.DaDataReg;
import com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue;
import com.dormelio.service.meta.hibernate.DaHibFieldDefaultMapAttr;
import com.dormelio.service.meta.hibernate.DaHibPojo;
import com.dormelio.service.meta.hibernate.DaVarRegHib;
import com.dormelio.service.meta.hibernate.DaVarVarMapHib;
import com.dormelio.service.meta.hibernate.DaVarVarMapInArgsHib;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.service.meta.po.DaVarTranReg;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.testonline.TestDbConnection;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.openide.util.Exceptions;

/**
 * 元数据.
 * <br>通过定义部分接口访问元数据。
 */
public class BaseMetaDataContainer extends com.dormelio.kernel.MetaDataContainer {

	private static final long serialVersionUID = 20090527L;

	/**
	 * Owning service, given to the constructor and kept as a public field.
	 */
	public MetaService app;

	/**
	 * Session manager for the metadata database itself, obtained once per instance; every HQL
	 * query in this class that reads connection definitions, parameter rows, type mappings or
	 * aggregation functions runs through it, not through a target connection.
	 */
	private WfSessionManager wfSessionManager = Htool.getBcaSessionManager(null);
	
	/**
	 * Static pool named "bca", shared by all instances; testPojo reloads freshly compiled classes
	 * through it so a changed class replaces the one already loaded.
	 */
	public static ClassPool classPool = ClassPool.getClassPool("bca");	
	
	/**
	 * Only stores the service; nothing is loaded here, so open and the load methods must be called
	 * before any lookup can succeed.
	 */
	public BaseMetaDataContainer(MetaService app) {
		super();
		this.app = app;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * 获取表字段定义。
	 * @param alias 数据库连接别名。
	 * @param schema schema名称。
	 * @param catalog catalog名称。
	 * @param tableName 表名。
	 * @param forcelyReloadFrmDb boolean 是否从数据库中重新加载。
	 * @param errInfo
	 * @return Meta_Table
	 */
	public Meta_Table getTableDetailInfoFromDataConnect(String alias, String schema, String catalog, String tableName, boolean forcelyReloadFrmDb, StringBuffer errInfo) {
		// The same text tags every Timetool.logCodePoint call in this method, so the checkpoints
		// for one alias/catalog/table request can be read as a sequence; the schema is not part of
		// the tag.
		String logText = String.format("getTableDetailInfoFromDataConnect:%s/%s/%s", alias, catalog, tableName);
		Timetool.logCodePoint(logText);
		this.checkStaticMetaContainers(); Timetool.logCodePoint(logText);

		// Only active connections are searched, so the alias of an inactive connection held in
		// silenceHDCs ends here with "not found" and a null result.
		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
            Timetool.logCodePoint(logText);
			errInfo.append(String.format("alias %s not found. getTableDetailInfoFromDataConnect failed.", alias));
			log.warn(errInfo.toString());
			return null;
		}
        
		Timetool.logCodePoint(logText);
		// The connection test runs before the cache check, so even a cached table costs one test
		// query; a failed test appends the test's info to errInfo and returns null.
		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
            Timetool.logCodePoint(logText);
			errInfo.append(rdu.getInfo());
			return null;
		}

		Timetool.logCodePoint(logText);
		// A null or empty schema falls back to the connection's hibernate.default_schema
		// parameter, so the key is built the same way the element list built it.
		if (schema == null || schema.length() == 0) {
            Timetool.logCodePoint(logText);
			schema = hdc.getArgValues().getProperty("hibernate.default_schema");
		}
		// One key indexes both the detail cache getDbTables and the element list getTableElements,
		// so both maps must use the key form that hdc.getObjKey produces.
		String key = hdc.getObjKey(schema, catalog, tableName);
		
		Timetool.logCodePoint(logText);
		// Without a forced reload, a cached detail is returned at once; with it, the cache is
		// skipped and the entry is overwritten after the fresh fetch.
		if (!forcelyReloadFrmDb) {
            Timetool.logCodePoint(logText);
			Meta_Table tb = hdc.getDbTables().get(key);
			if (tb != null) {
                Timetool.logCodePoint(logText);
				return tb;
			}
		}

		// Details can only be fetched for a table already in the element list, which
		// getTablesFromDataConnect fills; callers must load the list first or get null with a hint
		// in errInfo.
		Meta_TableElement te = hdc.getTableElements().get(key);
		if (te == null) {
            Timetool.logCodePoint(logText);
			errInfo.append(String.format("WfMeta_TableElement %s not found. getTableDetailInfoFromDataConnect failed.\n"
					+ "Try getTablesFromDataConnect before call getTableDetailInfoFromDataConnect.", key));
			log.warn(errInfo.toString());
			return null;
		}

		Timetool.logCodePoint(logText);
		try {
     		// checkMetaGrabberBuild may write to errInfo; the assert only runs with assertions
     		// enabled, otherwise a null picker throws on the next call and is handled by the catch
     		// below.
     		I_MetaPicker mp = hdc.checkMetaGrabberBuild(errInfo);
			assert mp != null;
	        Timetool.logCodePoint(logText);
	        Meta_Table tb = mp.getSpecifiedTable(te, this);
	        Timetool.logCodePoint(logText);
	        hdc.getDbTables().put(key, tb);
	        Timetool.logCodePoint(logText);
	        return tb;
        } catch (Exception ex) {
            Timetool.logCodePoint(logText);
        	log.error("getTableDetailInfoFromDataConnect error. " + ex.getMessage(), ex);
            Timetool.logCodePoint(logText);
            return null;
        }
	}

	/**
	 * 获取视图字段定义。
	 * @param alias 数据库连接别名。
	 * @param schema schema名称。
	 * @param catalog catalog名称。
	 * @param tableName 视图名。
	 * @param forcelyReloadFrmDb boolean 是否从数据库中重新加载。
	 * @param errInfo
	 * @return Meta_Table
	 */
	public Meta_Table getViewDetailInfoFromDataConnect(String alias, String schema, String catalog, String tableName, boolean forcelyReloadFrmDb, StringBuffer errInfo) {
		// View counterpart of getTableDetailInfoFromDataConnect with the same order of steps, but
		// it uses the view cache getDbViews and the view list getViewElements, which
		// getViewsFromDataConnect fills.
		Meta_Table tb = null;
		this.checkStaticMetaContainers();

		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
			errInfo.append(String.format("alias %s not found. getViewDetailInfoFromDataConnect failed.", alias));
			log.warn(errInfo.toString());
			return null;
		}

		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			errInfo.append(rdu.getInfo());
			return null;
		}

		if (schema == null || schema.length() == 0) {
			schema = hdc.getArgValues().getProperty("hibernate.default_schema");
		}
		String key = hdc.getObjKey(schema, catalog, tableName);
		
		if (!forcelyReloadFrmDb) {
			tb = hdc.getDbViews().get(key);
			if (tb != null) {
				return tb;
			}
		}

		Meta_ViewElement te = hdc.getViewElements().get(key);
		if (te == null) {
			errInfo.append(String.format("Meta_ViewElement %s not found. getViewDetailInfoFromDataConnect failed.", key));
			log.warn(errInfo.toString());
			return null;
		}

		try {
			// The picker is used directly; if checkMetaGrabberBuild returns null the resulting
			// exception is caught and logged, and null is returned.
			tb = hdc.checkMetaGrabberBuild(errInfo).getSpecifiedView(te, this);
			hdc.getDbViews().put(key, tb);
			return tb;
		} catch (Exception ex) {
			log.error("getViewDetailInfoFromDataConnect error. %s : %s", 
					ex.getClass().getName(), ex.toString());
		}
		return null;
	}

	/**
	 * 获取一个存储过程的声明。
	 * @param alias 数据库连接别名。
	 * @param procName String 存储过程名称。
	 * @param forcelyReloadFrmDb boolean 是否重新从数据库加载。
	 * @param errInfo
	 * @return Meta_Procedure
	 */
	public Meta_Procedure getProcedureDetailInfoFromDataConnect(String alias, String procName, 
			boolean forcelyReloadFrmDb, StringBuffer errInfo) {
		// Procedure details are cached per connection in getProcedures and need the procedure list
		// from getProceduresFromHdc to be loaded first.
		Meta_Procedure sp = null;
		this.checkStaticMetaContainers(); 

		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
			errInfo.append(String.format("alias %s not found. getProcedureDetailInfoFromDataConnect failed.", alias));
			log.warn(errInfo.toString());
			return null;
		}
        
		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			errInfo.append(rdu.getInfo());
			return null;
		}

		String key;
		// Names without a dot get the default schema prepended, and the key is lowercased; for
		// example "calc_tax" with default schema "APP" becomes "app.calc_tax", and "App.Calc"
		// becomes "app.calc".
		if (!procName.contains(".")) {
			key = (hdc.getArgValues().getProperty("hibernate.default_schema") + "." + procName).toLowerCase();
		} else {
			key = procName.toLowerCase();
		}
		if (!forcelyReloadFrmDb) {
			// The cache is read with procName exactly as passed, while the store below uses
			// sp.getMetaMapsKey(), so a hit needs the caller to pass that same key string.
			sp = hdc.getProcedures().get(procName);
			if (sp != null) {
				return sp;
			}
		}

		// The element list is read with the lowercased key, so the lookup is case-insensitive,
		// while the hint in errInfo shows the name as passed.
		Meta_ProcElement pe = hdc.getProcElements().get(key);
		if (pe == null) {
			errInfo.append(String.format("WfMeta_ProcElement %s not found. getProcedureDetailInfoFromDataConnect failed.\n"
					+ "Try getProceduresFromDataConnect before call getProcedureDetailInfoFromDataConnect.", procName));
			log.warn(errInfo.toString());
			return null;
		}

		try {
	        sp = hdc.checkMetaGrabberBuild(errInfo).getSpecifiedProcedure(pe);
	        hdc.getProcedures().put(sp.getMetaMapsKey(), sp);
	        return sp;
        } catch (Exception ex) {
        	log.error("getProcedureDetailInfoFromDataConnect error. %s : %s", 
					ex.getClass().getName(), ex.toString());
        }
		return null;
	}

	/**
	 * 从数据连接中查询SQL,返回查询结果的前rows行数据
	 * @param alias 数据库连接别名。
	 * @param sql
	 * @param rows 查询数据的最大行数。
	 * @param colnameList 返回查询结果的列名
	 * @param resultList 返回查询结果
	 * @param errInfo
	 * @return
     */
	public boolean getQueryArrayFromDataConnect(String alias, String sql, int rows, List<String> colnameList, List<String[]> resultList, StringBuffer errInfo) {
        // Runs one query on the target connection and fills the caller's lists: each result row
        // becomes a String array with its row index in front, and colnameList gets the column
        // names.
        HibDataConnect hdc = activeHDCs.get(alias);
        if (hdc == null) {
        	errInfo.append(String.format("alias %s not found. getTableDetailInfoFromDataConnect failed.", alias));
			log.warn(errInfo.toString());
			return false;
        }
        SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			errInfo.append(rdu.getInfo());
			return false;
		}
        
        // The session comes from the connection's own factory; every return path after this point
        // closes it through Htool.closeSession.
        Session hdcSession = hdc.getSession(errInfo);
        if (hdcSession == null) {
        	return false;
        }
        
        Connection conn = null;
        try {
			// The JDBC connection is taken from the Hibernate session, so closing the session is
			// what releases it.
			conn = hdcSession.connection();
		} catch (HibernateException ex2) {
			errInfo.append("HibernateException : " + ex2.getMessage() + "\n");
        	Htool.closeSession(hdcSession, errInfo); 
			return false;
		}
		// The connection's dialect rewrites the SQL to return at most rows rows; the exact wrapper
		// depends on the target database.
		sql = hdc.getDialectSQL(sql, rows);

        ResultSet rst = null;
        try {
        	Statement stmt =  conn.createStatement();
            rst = stmt.executeQuery(sql);
            ResultSetMetaData rsmd = rst.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();
            int row = 0;
            while (rst.next()) {
            	ArrayList<String> alinner = new ArrayList<>();
                for (int i = 0; i < numberOfColumns; i++) {
                	try {
                		// Each value is converted from the connection's dbEncoding to the default
                		// encoding; a SQL NULL or a failed read or conversion is stored as the
                		// text "null", so callers cannot tell those apart from a real "null"
                		// string.
                		String s = Stringtool.convertEncoding(rst.getString(i + 1), hdc.dbEncoding, 
            					Stringtool.getDefaultEncoding());
                		if (s == null) {
                			s = "null";
                		} 
                		alinner.add(i, s);
					} catch (Exception ex) {
						alinner.add(i, "null");
					}
                }
                // With addRowNum set the array gets one extra leading slot holding the zero-based
                // row index; row 0 with values "a" and "b" becomes {"0", "a", "b"}.
                resultList.add(row, this.convertListToArray(alinner, true, row));
                row++;
            }
            // Column names are read after the rows and do not include the row-index slot, so every
            // row array is one element longer than colnameList.
            for (int i = 0; i < numberOfColumns; i++) {
                colnameList.add(i, rsmd.getColumnName(i + 1));
            }

            rst.close();
        	Htool.closeSession(hdcSession, errInfo); 
            return true;
        } catch (Exception ex) {
        	// On failure false is returned, but rows added to resultList before the error stay
        	// there.
        	errInfo.append(ex.getClass().getName()).append(" : ").append(ex.toString()).append("\n");
        	log.error(errInfo.toString());
        	if (rst != null) {
	        	try {
					rst.close();
				} catch (SQLException ex1) {
				}
        	}
			Htool.closeSession(hdcSession, errInfo); 
        	return false;
        } 
	}

	/**
	 * When addRowNum is set, slot 0 holds the row number and the loop starts at 1, copying list
	 * element i-1 into slot i, so every value moves one place right.
	 */
	private String[] convertListToArray(ArrayList alinner, boolean addRowNum, int rownum) {
		String[] strs; 
		int i = 0, len = alinner.size();
		
		if ( addRowNum ) {
			len ++;
			strs = new String[len];
			strs[i++] = Integer.toString(rownum);
		} else {
			strs = new String[len];
		}

		for ( ; i < len; i++) {
			strs[i] = alinner.get(i-1).toString();
		}
		return strs;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * 获取数据连接中的表列表。
	 * @param alias 数据库连接别名。
	 * @param forcelyReloadFrmDb boolean 是否重新加载。
	 * @param errInfo
	 * @return TreeMap<String, Meta_TableElement>
	 */
	public TreeMap<String, Meta_TableElement> getTablesFromDataConnect(String alias, boolean forcelyReloadFrmDb, StringBuffer errInfo) {
		// Returns the connection's table list, loading its parameters on first use through
		// getHibDataConnectAttribute and testing the connection before any list work.
		this.checkStaticMetaContainers();

		HibDataConnect hdc = this.getHibDataConnectAttribute(alias, true, errInfo);
		if (hdc == null) {
			errInfo.append("hdc <").append(alias).append("> not found.");
			return null;
		}
		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			errInfo.append(rdu.getInfo());
			return null;
		}

		// The list is refreshed from the database when a reload is forced or when it is still
		// empty; refresh errors go to errInfo, and the map is returned even if the refresh left it
		// empty.
		if (forcelyReloadFrmDb) {
			hdc.refreshTargetDbMeta_Tables(errInfo);
		} else if (Toolfunc.isMapEmptyX(hdc.getTableElements())) {
			hdc.refreshTargetDbMeta_Tables(errInfo);
		}
		return hdc.getTableElements();
	}

	/**
	 * 获取数据连接中的视图列表。
	 * @param alias 数据库连接别名。
	 * @param forcelyReloadFrmDb boolean 是否重新加载。
	 * @param errInfo
	 * @return TreeMap<String, Meta_ViewElement>
	 */
	public TreeMap<String, Meta_ViewElement> getViewsFromDataConnect(String alias, boolean forcelyReloadFrmDb, StringBuffer errInfo) {
		// Same flow as getTablesFromDataConnect, for the view list that
		// getViewDetailInfoFromDataConnect relies on.
		this.checkStaticMetaContainers(); 

		HibDataConnect hdc = this.getHibDataConnectAttribute(alias, true, errInfo);
		if (hdc == null) {
			errInfo.append(String.format("alias %s not found. getViewsFromDataConnect failed.", alias));
			log.warn(errInfo.toString());
			return null;
		}

		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			errInfo.append(rdu.getInfo());
			return null;
		}

		if (forcelyReloadFrmDb) {
			hdc.refreshTargetDbMeta_Views(errInfo);
		} else if (Toolfunc.isMapEmptyX(hdc.getViewElements())) {
    		hdc.refreshTargetDbMeta_Views(errInfo);
    	}

		return hdc.getViewElements();
	}

	/**
	 * 获取数据连接中的存储过程列表。
	 * @param alias 数据库连接别名。
	 * @param forcelyReloadFrmDb boolean 是否从数据库中重新加载。
	 * @param errInfo
	 * @return TreeMap<String, Meta_ProcElement>
	 */
	public TreeMap<String, Meta_ProcElement> getProceduresFromHdc(String alias, boolean forcelyReloadFrmDb, StringBuffer errInfo) {
		// Same flow as getTablesFromDataConnect, for the procedure list that
		// getProcedureDetailInfoFromDataConnect and getDDL rely on.
		this.checkStaticMetaContainers(); 

		HibDataConnect hdc = this.getHibDataConnectAttribute(alias, true, errInfo);
		if (hdc == null) {
			errInfo.append(String.format("alias %s not found. getProceduresFromHdc failed.", alias));
			log.warn(errInfo.toString());
			return null;
		}

		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			errInfo.append(rdu.getInfo());
			return null;
		}

		if (forcelyReloadFrmDb) {
			hdc.refreshTargetDbMeta_Procedures(errInfo);
		} else if (Toolfunc.isMapEmptyX(hdc.getProcElements())) {
    		hdc.refreshTargetDbMeta_Procedures(errInfo);
    	}

		return hdc.getProcElements();
	}

	/**
	 * 从数据连接HibDataConnect的集合中查找拥有别名alias的对象，返回该对象。
	 * @param alias 数据库连接别名。
	 * @param loadFromDbOnAbsent boolean
	 * @param errInfo
	 * @return HibDataConnect
	 */
	public HibDataConnect getHibDataConnectAttribute(String alias, boolean loadFromDbOnAbsent, StringBuffer errInfo) {
		// Only active connections are returned; parameters are loaded just when the connection has
		// none yet and the caller asks for it, so an existing parameter set is never reloaded
		// here.
		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
			return null;
		}
		if (hdc.getArgValues() == null && loadFromDbOnAbsent) {
			loadDaHibDataConnectArgValues(hdc, errInfo);
		}
		return hdc;
	}

	// 数据源类型的默认数据类型------------------------------------------------------------------------------
	public Map<Integer, String> getJdbc2JavaTypeDefaultMap(boolean loadFromDbOnAbsent, StringBuffer errInfo) {
		// With the flag set the mapping is reloaded from the database on every call, after errInfo
		// is cleared; without it the current map is returned as is, even if empty.
		if (!loadFromDbOnAbsent) {
			return jdbc2JavaTypeDefault;
		}
		
		errInfo.setLength(0);
		loadHibFieldDefaultMapAttr(errInfo);
		return jdbc2JavaTypeDefault;
	}
	public List<DcAggregationFunction> getAggregationFunctions(boolean forcelyReloadFrmDb, StringBuffer errInfo) {
		// The aggregation list is reloaded when forced or when it is empty; errInfo is cleared
		// first so it holds only this load's messages.
		if (forcelyReloadFrmDb || aggregationFunctions.isEmpty()) {
			errInfo.setLength(0);
			loadAggregationFunctions(errInfo);
		}
		return aggregationFunctions;
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	final Properties fixedDataConnections = new Properties();
	
	/**
	 * 打开并初始化hibernate后续操作。
	 * @param errInfo
	 * @return
	 */
	public boolean open(StringBuffer errInfo) {
		// The fixed files are registered before the session factory opens, so later parameter
		// loads for these aliases always use the files.
		fixedDataConnections.put("bca", SGlobal.getConfigFilePath("bca-hibernate.properties"));
		fixedDataConnections.put("bcalog", SGlobal.getConfigFilePath("bcalog-hibernate.properties"));
		fixedDataConnections.put("bcaapp", SGlobal.getConfigFilePath("bcaapp-hibernate.properties"));
		fixedDataConnections.put("bcacc", SGlobal.getConfigFilePath("bcacc-hibernate.properties"));
		
		wfSessionManager.openSessionFactory(errInfo);

		// Each persistent class used by this container is queued with preparePoClassLoadingCheck,
		// and flushPoClassLoadingCheck runs the queued checks; its result becomes the result of
		// open.
		wfSessionManager.preparePoClassLoadingCheck(HibDataConnect.class);
		wfSessionManager.preparePoClassLoadingCheck(DaHibDataConnectArgValue.class);
		wfSessionManager.preparePoClassLoadingCheck(DaDataReg.class);
		wfSessionManager.preparePoClassLoadingCheck(DaDataBuildSerialReg.class);
		wfSessionManager.preparePoClassLoadingCheck(DaHibPojo.class);
		wfSessionManager.preparePoClassLoadingCheck(DaColVarMapHib.class);
		wfSessionManager.preparePoClassLoadingCheck(DaVarRegHib.class);
		wfSessionManager.preparePoClassLoadingCheck(DaVarVarMapHib.class);
		wfSessionManager.preparePoClassLoadingCheck(DaVarVarMapInArgsHib.class);
		wfSessionManager.preparePoClassLoadingCheck(DaHibFieldDefaultMapAttr.class);
		wfSessionManager.preparePoClassLoadingCheck(DaJdbcFieldAttrReg.class);
		wfSessionManager.preparePoClassLoadingCheck(DaVarTranReg.class);
		wfSessionManager.preparePoClassLoadingCheck(DcAggregationFunction.class);

		return wfSessionManager.flushPoClassLoadingCheck(errInfo);
	}
	
	/**
	 * 注销hibernate。
	 */
	public void close() {
		wfSessionManager.closeSessionFactory();
	}
	
	/**
	 * 加载数据库中定义的jdbc类型与默认Java类型的映射。
	 * @param errInfo StringBuffer
	 * @return boolean
	 */
	public boolean loadHibFieldDefaultMapAttr(StringBuffer errInfo) {
		// Loads the jdbc-type to Java-type mapping; without a session it returns false and leaves
		// errInfo and the map untouched.
		Session session = wfSessionManager.getSession(null);
		if (session == null) {
			return false;
		}

		String hql = String.format( "from %s t", DaHibFieldDefaultMapAttr.class.getName());
		try {
			Query qry = session.createQuery(hql);

            List<DaHibFieldDefaultMapAttr> lst = qry.list();
        	log.info("starting load DaHibFieldDefaultMapAttr....");
            // The map is cleared only after the query has returned, so a failed query keeps the
            // previous mapping; a jdbc type that appears twice keeps the last row's Java type.
            jdbc2JavaTypeDefault.clear();
        	for (DaHibFieldDefaultMapAttr u : lst) {
        		log.info("load DaHibFieldDefaultMapAttr: %s, %s", u.getJdbcType(), u.getDefaultJavaType());
        		jdbc2JavaTypeDefault.put(u.getJdbcType(), u.getDefaultJavaType());
        	}
        	Htool.closeSession(session, errInfo); 
        	log.info("load DaHibFieldDefaultMapAttrs ok, total %d datatypes loaded.", this.jdbc2JavaTypeDefault.size());
        	return true;
        } catch (Exception ex) {
        	errInfo.append(String.format("load DaHibFieldDefaultMapAttrs failed. %s : %s. hql:%s", 
					ex.getClass().getName(), ex.toString(), hql));
			Htool.closeSession(session, errInfo); 
			log.error(errInfo.toString());
			return false;
        }
	}

	/**
	 * Returns true only when the alias is one of the fixed ones and its file loads; the file's
	 * values are merged into the connection's existing parameters with putAll, not swapped in.
	 */
	public boolean loadFixedHibDataConnect(HibDataConnect hdc) {
		String file = fixedDataConnections.getProperty(hdc.getAlias());
		if (file == null || file.isEmpty()) {
			return false;
		}

		Properties p = Filetool.loadPropertiesFromFile(file);
		Htool.translateHibernateKeys(p);
		// A null here means the file could not be read; false is returned, so
		// loadDaHibDataConnectArgValues goes on to read the parameters from the database.
		if (p == null) {
			log.warn("loadPropertiesFromFile error:%s, loadFixedHibDataConnects on <%s> skipped.", file, hdc.getAlias());
			return false;
		}

		hdc.getArgValues().putAll(p);
    	log.info("loadFixedHibDataConnect: %s=%s", hdc.getAlias(), file);
		return true;
	}
	
	/**
	 * 装载数据连接定义。
	 * @param errInfo StringBuffer
	 * @return boolean
	 */
	public boolean loadHibDataConnects(StringBuffer errInfo) {
		// Loads every connection definition ordered by alias; active ones go to activeHDCs and the
		// rest to silenceHDCs, and parameters are loaded for both kinds.
		String hql = String.format( "from %s t order by t.alias", HibDataConnect.class.getName());
		List<HibDataConnect> lst = Htool.hqlQuery(wfSessionManager, hql, errInfo);
		if (lst == null) {
			return false;
		}

    	log.info("starting load HibDataConnects....");
    	for (HibDataConnect u : lst) {
    		log.info("load HibDataConnect: %s, %s, %s ", u.domainId, u.alias, u.modiTime);
    		if (u.isActiveFlag()) {
	        	// Two rows with the same alias leave only the later one in the map, since the map
	        	// key is the alias.
	        	activeHDCs.put(u.alias, u);
    		} else {
    			silenceHDCs.put(u.alias, u);
    		}

			// A parameter-load failure only adds to errInfo; the loop goes on and the method still
			// returns true, so errInfo must be checked to see partial failures.
			this.loadDaHibDataConnectArgValues(u, errInfo);
    	}
    	
    	log.info("load HibDataConnects ok, total %d connects loaded.", activeHDCs.size());
    	return true;
	}

	/**
	 * 初始化DaHibDataConnectArgValue对象的属性：argValues.
	 * @param hdc HibDataConnect
	 * @param errInfo StringBuffer
	 * @return boolean
	 */
	public boolean loadDaHibDataConnectArgValues(HibDataConnect hdc, StringBuffer errInfo) {
		// Fixed-file aliases never reach the database; for all others the parameters are swapped
		// for an empty set first, so a failed query leaves the connection with no parameters at
		// all.
		if (this.loadFixedHibDataConnect(hdc)) {
			return true;
		}
		hdc.setArgValues(new Properties());

		Session session = wfSessionManager.getSession(null);
		if (session == null) {
			return false;
		}
		
		// Rows are matched by domain and alias through positional parameters and ordered by key,
		// so the debug line lists keys in sorted order.
		String hql = String.format("from %s t where t.domainId = ? and t.alias = ? order by t.paraKey", 
    			DaHibDataConnectArgValue.class.getName());
		try {
			Query qry = session.createQuery(hql);

			qry.setParameter(0, hdc.domainId);
			qry.setParameter(1, hdc.alias);
			
            List<DaHibDataConnectArgValue> lst = qry.list();
            StringBuilder sb = new StringBuilder();
            sb.append("Data connection <").append(hdc.alias).append("> arg values:\r\n");
            for (DaHibDataConnectArgValue u : lst) {
            	// The ciphertext entry is never copied into the connection's parameters.
            	if ("hibernate.connection.password.ciphertext".equals(u.getParaKey())) { 
            		continue;
            	}
            	// Null keys and values become empty strings because Properties rejects nulls and
            	// would throw on setProperty.
            	this.fixArg_notNull(u);
            	hdc.getArgValues().setProperty(u.getParaKey(), u.getVal());
            	
            	// 口令不写入日志
            	sb.append("<").append(u.getParaKey()).append(">=<")
            			.append(u.getParaKey().contains("password") ? "******" : u.getVal()).append(">;");
            }
            // checkArgList runs once, after all rows have been applied.
            hdc.checkArgList();
        	Htool.closeSession(session, errInfo);
            if (SGlobal.traceLogEnable) {
            	log.debug(sb.toString());
            }
            return true;
        } catch (Exception ex) {
        	errInfo.append(String.format("loadDaHibDataConnectArgValues failed. %s : %s, hql:%s",
					ex.getClass().getName(), ex.toString(), hql));
			log.error(errInfo.toString());
			return false;
        }
	}

	/**
	 * Preloading is only scheduled: each enabled connection gets an asynchronous task, so this
	 * method returns before any metadata is loaded.
	 */
	public void preloadHdcMetas() {
		log.info("预装载元数据开始：%s", Timetool.getSysTimestamp());
		
		Collection<HibDataConnect> hdcs = activeHDCs.values();
		for (HibDataConnect hdc : hdcs) {
			if (hdc.isPreloadEnable()) {
				preloadHdcMetas(hdc);
			}
		}
	}

	/**
	 * 取数据定义指定版本的hibernate持久类的java定义。
	 * @param dataVersion DaDataBuildSerialReg
	 * @param forcelyReloadFromDB boolean 是否重新从数据库中加载。
	 * @param errInfo StringBuffer
	 * @return DaHibPojo
	 */
	public DaHibPojo getHibPojo(DaDataBuildSerialReg dataVersion, boolean forcelyReloadFromDB, StringBuffer errInfo) {
		// The result is cached on the version object; only a found row is cached, so a missing
		// version queries the database again on each call.
		if (dataVersion.persistMetaData_Hibernate != null && !forcelyReloadFromDB) {
			return dataVersion.persistMetaData_Hibernate;
		}

		Session session = wfSessionManager.getSession(null);
		if (session == null) {
			return null;
		}
		
		// Rows are matched on domain, data id and build serial, bound as positional parameters
		// below.
		String hql = "from DaHibPojo t where t.domainId = ? and t.dataId = ? and t.buildSerial = ?";

		try {
    		Query qry = session.createQuery(hql);
            qry.setInteger(0, dataVersion.getDomainId());
            qry.setString(1, dataVersion.getDataId());
    		qry.setInteger(2, dataVersion.getBuildSerial());
    		
            List<DaHibPojo> lst = qry.list();
        	log.info("starting load getPersistMetaData_Hibernate....");
        	// The session is closed right after list() has returned the rows, so the iteration
        	// below works on rows already in memory.
        	Htool.closeSession(session, errInfo);

    		Iterator<DaHibPojo> iter = lst.iterator();
    		// If several rows match, only the first one is used and cached.
    		if (iter.hasNext()) {
    			DaHibPojo u = iter.next();
    			dataVersion.persistMetaData_Hibernate = u;
        		return u;
    		}

    		log.warn("getPersistMetaData_Hibernate failed. data %s, buildSerial %d not exist", 
    				dataVersion.getDataId(), dataVersion.getBuildSerial());
    		return null;
        } catch (Exception ex) {
        	Htool.closeSession(session, errInfo);
			
        	errInfo.append(String.format("getPersistMetaData_Hibernate failed. %s : %s, hql:%s", 
					ex.getClass().getName(), ex.toString(), hql));
			log.error(errInfo.toString());
        }
		return null;
	}

	/**
	 * 测试Java pojo对象和Hibernate的配置是否正确。
	 * @param alias 数据连接别名。
	 * @param packageName 包名。
	 * @param className 类名。
	 * @param javaSource 源码字符串。
	 * @param hbmXml hibernate的orm配置。
	 * @param errInfo StringBuffer
	 * @return boolean true=测试成功。
	 */
	public boolean testPojo(String alias, String packageName, String className, 
			String javaSource, String hbmXml, StringBuffer errInfo) {
		// Tests generated Java and mapping XML: the source is compiled against the current class
		// path, the mapping is written next to the class, the class is reloaded through classPool,
		// and the connection tests it with Hibernate.
		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
			errInfo.append(String.format("alias %s not found. getTableDetailInfoFromDataConnect failed.", alias));
			log.warn(errInfo.toString());
			return false;
		}
		
		boolean compileSuccess;
		String classpath = "/classes", dir = "./flowclasses/po" + classpath;
		Filetool.isDirExist(dir, true);
		
		// The source sits directly in the output folder, not in a package folder; className
		// "Order" gives "./flowclasses/po/classes/Order.java", while the compiled class goes under
		// dir by package.
		String wholeFilename = String.format("%s/%s.java", dir, className);
		Filetool.saveStringToTextFile(wholeFilename, javaSource);
		
		int[] retStatus = new int[1]; 
		String cp = System.getProperty("java.class.path");
        compileSuccess = Wftool.compileJavaSource(cp, dir, wholeFilename, retStatus, errInfo);
        // The source file is deleted whatever the compile result, so only the compiled class and,
        // on success, the mapping stay on disk.
        Filetool.deleteFile(wholeFilename);
        
        if (compileSuccess) {
        	// The mapping path follows the package; package "com.a.b" and class "Order" give
        	// "./flowclasses/po/classes/com/a/b/Order.hbm.xml".
        	String wholeXmlFilename = String.format("%s/%s/%s.hbm.xml", dir, packageName.replace(".", "/"), className);
            Filetool.saveStringToTextFile(wholeXmlFilename, hbmXml);

            // 重新加载内存中的java类，测试是否与hibernate冲突。
            errInfo.setLength(0);
            Class<?> pojoClass = classPool.reloadClass(packageName + "." + className, errInfo);
         	if (pojoClass == null) {
        		return false;
        	}
        	return hdc.testPojo(pojoClass, errInfo);
        }
        return false;
	}
	
	/**
	 * 获取数据连接的参数。
	 * @param alias 数据连接别名。
	 * @param forcelyReloadFromDB boolean
	 * @param errInfo StringBuffer
	 * @return Properties
	 */
	public Properties getHibDataConnectArgValues(String alias, boolean forcelyReloadFromDB, StringBuffer errInfo) {
		// Unlike most lookups, this one falls back to silenceHDCs, so parameters of inactive
		// connections can also be read and reloaded.
		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
			hdc = silenceHDCs.get(alias);
		}
		if (hdc == null) {
			errInfo.append(String.format("alias %s not found. getTableDetailInfoFromDataConnect failed.", alias));
			log.warn(errInfo.toString());
			return null;
		}

		if (forcelyReloadFromDB) {
			loadDaHibDataConnectArgValues(hdc, errInfo);
		}
		return hdc.getArgValues();
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	public List<DaJdbcFieldAttrReg> getDaJdbcFieldAttrRegs(boolean loadFromDbOnAbsent, StringBuffer errInfo) {
		// The type-match rules are loaded only while the list is empty and loading is allowed;
		// otherwise the current list is returned.
		if( jdbcFieldAttrs.size() == 0 && loadFromDbOnAbsent) {
			this.loadJdbcFieldAttrs(errInfo);
			return jdbcFieldAttrs;
		} 
        return jdbcFieldAttrs;
	}

	/**
	 * 加载数据库中定义的类型匹配配置。
	 * @param errInfo StringBuffer
	 * @return boolean
	 */
	public boolean loadJdbcFieldAttrs(StringBuffer errInfo) {
		Session session = wfSessionManager.getSession(null);
		if (session == null) {
			return false;
		}

		// Rules are ordered by priority, highest first, so a first-match scan over the list
		// prefers higher-priority rules.
		String hql = String.format( "from %s a order by a.priority desc", DaJdbcFieldAttrReg.class.getName());
		try {
            Query qry = session.createQuery(hql);
            
        	// Rows are appended without clearing the list, so every call adds the query's rows
        	// again; getDaJdbcFieldAttrRegs calls this only while the list is empty.
        	jdbcFieldAttrs.addAll( qry.list());
            log.info("load JdbcFieldAttrs. size:%d", this.jdbcFieldAttrs.size());

            // Each rule compiles its pattern once at load time, before the list is used for
            // matching.
            for( DaJdbcFieldAttrReg u : jdbcFieldAttrs ) {
                u.compilePattern();
            }
        	Htool.closeSession(session, errInfo); 
        	log.info("load jdbcFieldAttrs ok, total %d connects loaded.", jdbcFieldAttrs.size());
        	return true;
        } catch (Exception ex) {
        	errInfo.append(String.format("load jdbcFieldAttrs failed. %s : %s, hql:%s", 
        			ex.getClass().getName(), ex.toString(), hql));
			Htool.closeSession(session, errInfo); 
			log.error(errInfo.toString());
			return false;
        }
	}

	/**
	 * 加载聚合函数列表。
	 * @param errInfo StringBuffer
	 * @return boolean
	 */
	public boolean loadAggregationFunctions(StringBuffer errInfo) {
		Session session = wfSessionManager.getSession(null);
		if (session == null) {
			return false;
		}

		// Two passes with the same HQL load domain 0 and then domain 1, so domain 0 functions come
		// first and each group is sorted by function name and arguments.
		String hql = String.format( "from %s t where t.domainId=? order by t.funcName, t.inArgs", 
				DcAggregationFunction.class.getName());
		try {
            Query qry = session.createQuery(hql);
            
    		qry.setInteger(0, 0);
    		// The list is cleared only after the first query succeeds; if the second query fails
    		// the list keeps just the domain 0 rows, and the finally block closes the session in
    		// every case.
    		this.aggregationFunctions.clear();
        	this.aggregationFunctions.addAll( qry.list());

            qry = session.createQuery(hql);
    		qry.setInteger(0, 1);
        	this.aggregationFunctions.addAll( qry.list());

        	log.info("load DcAggregationFunction ok, total %d functions loaded.", this.aggregationFunctions.size());
        } catch (Exception ex) {
        	errInfo.append(String.format("load DcAggregationFunction failed. %s : %s, hql:%s", 
        			ex.getClass().getName(), ex.toString(), hql));
        	log.error(errInfo.toString());
        	return false;
        } finally {
        	Htool.closeSession(session, errInfo); 
		}
        return true;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * 取得唯一资源名称。
	 * @param hdcAlias String 数据连接别名。
	 * @param item String 资源标记，一般由调用者为提高辨识度自行定义。
	 * @param resourceName String 资源名称。
	 * @param env Map 上下文环境较正量（变量）。
	 * @param usingInformation String 资源描述。
	 * @param errInfo StringBuffer
	 * @return Serializable
	 */
	public Serializable getUniqueResource(
			String hdcAlias, String item, String resourceName, Map env, 
			String usingInformation, StringBuffer errInfo) {
		// After the connection test, the request goes to the connection's I_MisResourceCreator,
		// which produces the resource; a missing creator returns null with its reason in errInfo.
		HibDataConnect hdc = activeHDCs.get(hdcAlias);
		if (hdc == null) {
			errInfo.append(String.format("alias %s not found. getTableDetailInfoFromDataConnect failed.", hdcAlias));
			log.warn(errInfo.toString());
			return null;
		}
		
		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			errInfo.append(rdu.getInfo());
			return null;
		}

		I_MisResourceCreator resourceCreator = hdc.getResourceCreatorImplementer(errInfo);
		if (resourceCreator == null) {
			return null;
		}
		return resourceCreator.getUniqueResource(item, resourceName, env, usingInformation, errInfo);
	}

	/**
	 * 通过数据源别名获取该数据源下的数据库对象的DDL信息
	 * @param hdcAlias 数据库连接别名。
	 * @param dbObjType 数据库对象类型(表、视图、存储过程）
	 * @param dbObjName 数据库对象的名称
	 * @param options
	 * @param errInfo
	 * @return 数据库对象的DDL信息
	 */
	public String getDDL(String hdcAlias,  DbConst.DbObjType dbObjType, String dbObjName, String options, StringBuffer errInfo) {
		// Builds DDL for a table, view or procedure through the connection's picker, first finding
		// the object in the matching element list.
		HibDataConnect hdc = activeHDCs.get(hdcAlias);
		if (hdc == null) {
			errInfo.append(String.format("alias %s not found. getDDL failed.", hdcAlias));
			log.warn(errInfo.toString());
			return null;
		}
		
		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			errInfo.append(rdu.getInfo());
			// A failed connection test returns an empty string, not null as the other failures do,
			// with the test's info in errInfo.
			return "";
		}

		I_MetaPicker metaPicker = hdc.checkMetaGrabberBuild(errInfo);
		if (metaPicker == null) {
			return null;
		}
		// The lowercased name is the lookup key in the element lists; each list method reloads its
		// list if empty and runs the connection test again.
		String key = dbObjName.toLowerCase();
		switch (dbObjType) {
		case Table:
			Meta_TableElement tabE = getTablesFromDataConnect(hdcAlias, false, errInfo).get(
					key);
			if (tabE == null) {
				errInfo.append("table ").append(dbObjName).append(" not exist.");
				return null;
			}
			// The schema and stored name come from the element, and the catalog is passed as an
			// empty string.
			return metaPicker.getDDL(tabE.getSchema(), "", "TABLE", tabE.getName(), options, errInfo);
		case View:
			Meta_ViewElement viewE = getViewsFromDataConnect(hdcAlias, false, errInfo).get(
					key);
			if (viewE == null) {
				errInfo.append("view ").append(dbObjName).append(" not exist.");
				return null;
			}
			return metaPicker.getDDL(viewE.getSchema(), "", "VIEW", viewE.getName(), options, errInfo);
		case Procedure:
			Meta_ProcElement procE = getProceduresFromHdc(hdcAlias, false, errInfo).get(
					key);
			if (procE == null) {
				errInfo.append("procedure ").append(dbObjName).append(" not exist.");
				return null;
			}
			return metaPicker.getDDL(procE.getSchema(), "", "PROCEDURE", procE.getProcedureName(), options, errInfo);
		default:
			errInfo.append("dbObjType ").append(dbObjType).append(" doesnot support getDDL operation.");
			log.error(errInfo.toString());
			return null;
		}
		
	}
	
	//-----------------------------------------------------------------------------------------
	// 数据连接 ---------------------------------------------------------------------------------------------------
	/**
	 * 转义HQL字符串常量中的单引号。
	 */
	private static String hqlLiteral(String s) {
		// Doubles single quotes so a value can sit inside a quoted HQL literal; "O'Neil" becomes
		// "O''Neil", and null stays null, which String.format then prints as "null".
		return s == null ? null : s.replace("'", "''");
	}

    @Override
    protected com.dormelio.service.meta.hibernate.HibDataConnect getHdcFromRemote(String alias, Ret ret) {
        // Reads one connection definition by alias, using the escaped alias inside the literal;
        // query errors are appended to ret's info buffer.
        String hql = String.format("from %s t where t.alias = '%s'", com.dormelio.service.meta.hibernate.HibDataConnect.class.getName(), hqlLiteral(alias));
        com.dormelio.service.meta.hibernate.HibDataConnect data = (com.dormelio.service.meta.hibernate.HibDataConnect) Htool.hqlQuery_uniqueResult(wfSessionManager, hql, ret.getInfo());
        return data;
    }

    @Override
    protected void removeRemoteHdcArg(String alias, String arg) {
        String hql = String.format("delete %s t where t.alias = '%s' and t.paraKey='%s'", 
        		com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue.class.getName(), hqlLiteral(alias), hqlLiteral(arg));
        // Errors go to a new buffer that nobody reads, so a failed delete gives the caller no
        // sign.
        Htool.hqlUpdate(wfSessionManager, hql, null, new StringBuffer());
    }

    @Override
    protected Ret fetchHdcArgsFromRemote(HibDataConnect hdc) {
    	// This branch for the alias "mysql_bca" only writes a debug line and changes nothing else.
    	if (hdc.getAlias().equals("mysql_bca")) {
    		log.debug("-----hdc=%s", hdc.getAlias());
    	}
    	// Fixed-file aliases are answered from their file and never query the parameter table.
    	if (this.loadFixedHibDataConnect(hdc)) {
			return Ret.getSuccessRet();
		}

    	Ret ret = Ret.getFailureRet("");
        // Rows are matched by alias only, across all domains, unlike
        // loadDaHibDataConnectArgValues, which also matches the domain.
        String hql = String.format("from %s t where t.alias = '%s'", com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue.class.getName(), hqlLiteral(hdc.getAlias()));
        List<com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue> datas = Htool.hqlQuery(wfSessionManager, hql, ret.getInfo());
        if (datas == null) {
            return ret;
        }
        
        // Existing parameters are cleared only once the query has returned rows, so a failed query
        // keeps them; the ciphertext entry is skipped as in the database loader.
        hdc.getArgValues().clear();
        for (com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue arg : datas) {
        	if ("hibernate.connection.password.ciphertext".equals(arg.getParaKey())) { 
        		continue;
        	}
            hdc.getArgValues().put(arg.getParaKey(), arg.getVal());
        }
        return Ret.getSuccessRet();
    }

    @Override
    protected Ret saveRemoteHdcArg(String alias, String argName, String value) {
        Ret ret = Ret.getFailureRet("");
        // Updates one parameter, or creates it: the row is looked up by alias and key with bound
        // parameters, updated in place when found and saved as a new row otherwise.
        String hql = String.format("from %s t where t.alias=? and t.paraKey=?", com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue.class.getName());
        HqlParameters p = new HqlParameters();
        p.addParameter(Hibernate.STRING, alias); 
        p.addParameter(Hibernate.STRING, argName);

        Object o = Htool.hqlQuery_uniqueResult(wfSessionManager, hql, p, ret);
        com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue datas = null;
        boolean b;
        if (o == null) {
        	datas = new com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue(1, alias, argName, value);
        	b = Htool.updatePersistObject(wfSessionManager, PoUpdateAction.Save, datas, ret.getInfo());
        } else {
        	datas = (com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue) o;
        	datas.setVal(value);
        	b = Htool.updatePersistObject(wfSessionManager, PoUpdateAction.Update, datas, ret.getInfo());
        }
        // The return value is 0 when the save or update succeeded and -1 otherwise, with any error
        // text in ret's info.
        ret.setRetVal(b ? 0 : -1);
        return ret;
    }

    @Override
    protected Ret saveRemoteHdcProperties(final HibDataConnect hdc) {
        Ret ret = Ret.getFailureRet("");
        // SaveOrUpdate lets Hibernate choose insert or update for the connection row; the result
        // is reported as 0 or -1.
        boolean b = Htool.updatePersistObject(wfSessionManager, PoUpdateAction.SaveOrUpdate, 
        		hdc, ret.getInfo());
        ret.setRetVal(b ? 0 : -1);
        return ret;
    }

    @Override
    protected Ret removeRemoteHDC(String alias) {
        Ret ret = Ret.getFailureRet("");
        // Queues two deletes, the connection row first and then all its parameter rows, and
        // returns the Ret that hqlUpdateQueue produces for running them.
        Queue<ParaBindedHql> hqls = new LinkedList<>();
        hqls.add(new ParaBindedHql(String.format("delete %s t where t.alias='%s'", com.dormelio.service.meta.hibernate.HibDataConnect.class.getName(), hqlLiteral(alias)), null));
        hqls.add(new ParaBindedHql(String.format("delete %s t where t.alias='%s'", com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue.class.getName(), hqlLiteral(alias)), null));
        return Htool.hqlUpdateQueue(wfSessionManager, hqls);
    }

	/**
	 * 执行SQL，返回查询结果的前rows行数据及列定义。
	 * @param alias 数据连接别名。
	 * @param sql
	 * @param rows 查询数据的最大行数。
	 * @param columnNames 返回查询结果的列定义
	 * @param ret
	 * @return List<Object[]>
	 */
	public List<Object[]> getSqlSampleData(String alias, String sql, int rows, List<QueryColumn> columnNames, Ret ret) {
		// The local errInfo only collects session-close messages and is never reported; ret starts
		// at -1 and is set to 0 only after all rows are read.
		StringBuffer errInfo = new StringBuffer();
		ret.setRetVal(-1);
		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
			ret.setInfo(String.format("alias %s not found. getTableDetailInfoFromDataConnect failed.", alias));
			log.warn(ret.toString());
			return null;
		}
		SRDU rdu = this.tryTestConnection(hdc);
		if (!rdu.isRetSuccess()) {
			ret.copyFrom(rdu);
			return null;
		}

		// The session comes from the target connection's own factory and is closed on every later
		// return path.
		Session hdcSession = hdc.getSession(ret.getInfo());
		if (hdcSession == null) {
			return null;
		}

		Connection conn = null;
		try {
			conn = hdcSession.connection();
		} catch (HibernateException ex2) {
			ret.getInfo().append(ex2.toString());
			Htool.closeSession(hdcSession, errInfo);
			return null;
		}
		// The rewritten SQL is kept apart from sql, because the original text is needed below to
		// decide whether a ROWNUMBER_ column was added by the rewrite.
		String dialectSql = hdc.getDialectSQL(sql, rows);

		ResultSet rst = null;
		try {
			Statement stmt = conn.createStatement();
			rst = stmt.executeQuery(dialectSql);
			ResultSetMetaData rsmd = rst.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			boolean runNumber_remove_flag = false;
			for (int i = 0; i < numberOfColumns; i++) {
				QueryColumn m = new QueryColumn();
				int idx = i + 1;
				String colName = rsmd.getColumnName(idx);
				// 首列为原SQL中没有的ROWNUMBER_时不返回该列
				if (idx == 1 && "ROWNUMBER_".equalsIgnoreCase(colName) && !sql.toUpperCase().contains("ROWNUMBER_")) {
					runNumber_remove_flag = true;
				} else {
					m.setName(colName);
					m.setLabel(rsmd.getColumnLabel(idx));
					m.setType(rsmd.getColumnType(idx));
					m.setTypeName(rsmd.getColumnTypeName(idx));
					m.setClassName(rsmd.getColumnClassName(idx));
					m.setDisplaySize(rsmd.getColumnDisplaySize(idx));
					m.setPrecision(rsmd.getPrecision(idx));
					m.setScale(rsmd.getScale(idx));
					columnNames.add(m);
				}
			}

			List<Object[]> resultList = new ArrayList<>();
			int rownum = 0;
			// With the extra column removed, a 5-column result gives 4 entries in columnNames and
			// rows of 4 values read from JDBC columns 2 to 5; otherwise reading starts at column
			// 1.
			int validDataCols = runNumber_remove_flag ? numberOfColumns - 1 : numberOfColumns;
			int firstCol = runNumber_remove_flag ? 1 : 0;
			while (rst.next()) {
				Object[] alinner = new Object[validDataCols];
				for (int i = firstCol, idx = 0; i < numberOfColumns; i++, idx++) {
					try {
						alinner[idx] = rst.getObject(i + 1);
					} catch (Exception ex) {
						// A value that cannot be read is stored as the string "null", while a SQL
						// NULL read without error stays a Java null.
						alinner[idx] = "null";
					}
				}
				resultList.add(alinner);
				rownum++;
			}

			rst.close();
			Htool.closeSession(hdcSession, errInfo);
			ret.setRetVal(0);
			return resultList;
		} catch (Exception ex) {
			// On failure the info text is replaced by the exception text, and the result set and
			// session are closed before null is returned.
			ret.setRetVal(-1);
			ret.setInfo(ex.toString());
			log.error("getSqlSampleData error: alias<%s>, sql<%s>", alias, sql, ret.toString());
			if (rst != null) {
				try {
					rst.close();
				} catch (SQLException ex1) {
				}
			}
			Htool.closeSession(hdcSession, errInfo);
			return null;
		}
	}

	/**
	 * 用连接参数直接建立jdbc连接并执行查询，返回列名及最多100行数据。
	 * @param argValues 连接参数。
	 * @param querySql 测试用的查询语句。
	 * @return SRDU
	 */
	SRDU testConnectionArgs(Properties argValues, String querySql) {
		// Tests connection parameters with plain JDBC, outside Hibernate; the password is read
		// only after Htool.restorePin has run on the same Properties.
		String driver = argValues.getProperty("hibernate.connection.driver_class");
		String url = argValues.getProperty("hibernate.connection.url");
		String uid = argValues.getProperty("hibernate.connection.username");
		Htool.restorePin(argValues);
		String pwd = argValues.getProperty("hibernate.connection.password");
		try {
			log.info("testConnectionArgs:%s,%s,%s,(...) start....", driver, url, uid);
			// Loading the driver class by name registers it so DriverManager can find a driver for
			// the URL.
			Class.forName(driver);
			Connection con = DriverManager.getConnection(url, uid, pwd);
			if (con == null) {
				return SRDU.getFailureRDU("connection failure.");
			}
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(querySql);
			ResultSetMetaData meta = rs.getMetaData();
			String[] colNames = new String[meta.getColumnCount()];
			List<Object[]> datas = new LinkedList<>();
			for (int i = 0; i < colNames.length; i++) {
				colNames[i] = meta.getColumnName(i + 1);
			}
			// At most 100 rows are read; the success result carries Object[]{String[] column
			// names, List<Object[]> rows}.
			for (int i = 0; i < 100 && rs.next(); i++) {
				Object[] rd = new Object[meta.getColumnCount()];
				for (int col = 0; col < colNames.length; col++) {
					rd[col] = rs.getObject(col + 1);
				}
				datas.add(rd);
			}
			st.close();
			con.close();

			SRDU rdu = SRDU.getSuccessRDU();
			Object[] dd = {colNames, datas};
			rdu.setRetObject(dd);
			log.info("testConnectionArgs:%s,%s,%s,(...) ok!", driver, url, uid);
			return rdu;
		} catch (Exception ex) {
			log.error("testConnectionArgs:" + ex.toString(), ex);
			// Any failure, from driver loading to the query, becomes a failure result whose text
			// also notes that only queries are allowed in a test.
			return SRDU.getFailureRDU("testConnectionArgs failure:" + ex.toString()
					+ "\nNote: Only query is enabled on test.");
		}
	}

	/**
	 * 重新打开数据连接并清除已缓存的元数据。
	 * @param alias 数据连接别名。
	 * @return SRDU
	 */
	SRDU reloadHdc(String alias) {
		// Resets an active connection in a fixed order: reopen its session manager, mark the
		// target not ready, rebuild the picker, clear cached metadata, then schedule a preload if
		// enabled.
		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
			return SRDU.getFailureRDU("alias %s not found. getTableDetailInfoFromDataConnect failed.", alias);
		}
		StringBuffer errInfo = new StringBuffer();
		WfSessionManager sm = hdc.getMySessionFactory(errInfo);
		assert sm != null;
		hdc.reopenSessionManager(errInfo);
		hdc.setTargetConnectionReady(false);
		hdc.checkMetaGrabberBuild(errInfo);
		hdc.clearMetas();
		if (hdc.isPreloadEnable()) {
			preloadHdcMetas(hdc);
		}
		return SRDU.getSuccessRDU();
	}

	/**
	 * 异步预装载指定连接的元数据。
	 * @param hdc HibDataConnect
	 */
	private void preloadHdcMetas(HibDataConnect hdc) {
		// The task runs later through Wftool.invokeLater; errors stay in its own buffer, and only
		// the start and end of the preload are logged.
		Wftool.invokeLater(new Runnable() {
			@Override
			public void run() {
				StringBuffer errInfo = new StringBuffer();
				log.info("预装载元数据：连接<%s> : %s", hdc.getAlias(), Timetool.getSysTimestamp());
				hdc.checkTargetMetaReady(errInfo);
				log.info("连接<%s>元数据预装载完毕 : %s", hdc.getAlias(), Timetool.getSysTimestamp());
			}
		});
	}

	/**
	 * Tests the active connection's parameters through TestDbConnection and wraps the resulting
	 * Ret in an SRDU.
	 */
	SRDU testRemoteDbConnection(String alias) {
		HibDataConnect hdc = activeHDCs.get(alias);
		if (hdc == null) {
			return SRDU.getFailureRDU("alias %s not found. testRemoteDbConnection failed.", alias);
		}
		Ret r = TestDbConnection.testByHibernateProperties(hdc.getArgValues(), false, true);
		return new SRDU(r);
	}

	/**
	 * Turns null key or value into an empty string so the rows can be stored in a Properties
	 * object.
	 */
	private void fixArg_notNull(DaHibDataConnectArgValue u) {
		if (u.getParaKey() == null) {
			u.setParaKey("");
		}
		if (u.getVal() == null) {
			u.setVal("");
		}
		
	}

	/**
	 * Most public lookups call this first; an empty test statement counts as success with a note,
	 * otherwise a direct JDBC connection runs it; getDefaultTestSql must not return null, as
	 * isEmpty is called on it.
	 */
	public SRDU tryTestConnection(HibDataConnect hdc) {
		String testSQL = hdc.getDefaultTestSql();
		if (!testSQL.isEmpty()) {
			return testConnectionArgs(hdc.getArgValues(), testSQL);
		}
		return SRDU.getSuccessRDU("未定义测试语句");
	}

	/**
	 * 获取SQL查询结果的列定义，包括列的注释信息。
	 */
    SRDU getResultMetaFromQuery(String alias, String SQL) {
    	// Describes the columns of a query, with comments, as a Meta_Table; the connection comes
    	// from the pool bound to the alias after reloadBindingC3p0.
    	SRDU rdu = new SRDU();
        if (SQL == null || SQL.equals("")) {
            log.error("BaseMetaDataContainer.getResultMetaFromQuery: SQL语句为空");
            rdu.setFailure("BaseMetaDataContainer.getResultMetaFromQuery: SQL语句为空");
            return rdu;
        }

        // getHibDataConnect reports through rdu; only its success flag is checked, and the caller
        // gets a generic failure message instead of its details.
        HibDataConnect hdc = this.getHibDataConnect(alias, true, rdu);
        if (!rdu.isRetSuccess()) {
        	return SRDU.getFailureRDU("获取执行复杂SQL的连接失败");
        }
        hdc.reloadBindingC3p0();
        C3p0_onBca c3p0 = C3p0_onBca.getC3p0(alias);
        assert c3p0 != null;
        
        Meta_SQLElement se = new Meta_SQLElement();  
        // The column set is wrapped in a Meta_Table built on a SQL element named "sql"; every
        // column is marked as not a key, not indexed and not unique.
        Meta_Table tableDetail = new Meta_Table(se);  // SQL的抽象结构
        se.setName("sql");

        Connection con = null;
        try {
            con = c3p0.getConnection(); 	 // 获取数据库
            if (con == null) {
            	return SRDU.getFailureRDU("获取db链接失败：" + alias);
            }

            //对sql进行处理，去掉后面的“；”
            SQL = SQL.trim();
            // Only one trailing semicolon is removed after trimming; "select a from t; " becomes
            // "select a from t".
            if( SQL.lastIndexOf(";") == SQL.length() - 1){
                SQL = SQL.substring(0, SQL.length() - 1);   
            }
            Statement statement = con.createStatement();
            String sql = "select * from (" + SQL + ") ManuallyTypedSQL123456789558 where 0 = 1";
            // Column definitions come from the result set metadata of the executed statement; no
            // rows are read.
            ResultSet rst = statement.executeQuery(SQL);
            ResultSetMetaData rsmd = rst.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();

            for (int i=1; i<numberOfColumns+1; i++) {
                int sqlType = rsmd.getColumnType(i);
                String sqlTypeName = rsmd.getColumnTypeName(i);
                String columnName = rsmd.getColumnName(i);
                int size = rsmd.getPrecision(i);
                int decimalDigits = rsmd.getScale(i);
                boolean isNullable = true;
                // For other drivers, a column counts as nullable unless the driver reports
                // columnNoNulls, so columnNullableUnknown is treated as nullable.
                if (!con.getMetaData().getDriverName().matches("^.*[xX][cC][lL][oO][uU][dD].*$")) { // xcloud驱动不读取isNullable
                	isNullable = rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls;
                }
                boolean isPK = false;
                boolean isIndexed = false;
                boolean isUnique = false;
                // The SQL is parsed again for every column, and the lookup returns null when the
                // parser class cannot be loaded, so a column comment may be null.
                String comment = fetchCommentWithSQLParser(columnName,SQL,con);
                I_WfColumn column = new Meta_DbColumn(sqlType, sqlTypeName,
                        columnName, size, decimalDigits, isPK, isNullable,
                        isIndexed, isUnique, null, null);
                column.setColComment(comment);
                tableDetail.addColumn(column);
            } 
            StringBuffer errInfo = new StringBuffer();
      
            Htool.closeResultset(rst, errInfo);
            Htool.closeConnection(con);
            rdu.setSuccess("");
            rdu.setRetObject(tableDetail);
            return rdu;
        } catch (Exception ex) {
            log.error("getTableDetailInfoFromExecutingSQL:" + ex.getMessage(), ex);
            Htool.closeConnection(con);
			return SRDU.getFailureRDU(ex.toString());
        }
    }

	/**
	* 获取列的注释。
	*/
	private String fetchCommentWithSQLParser(String columnName,String SQL,Connection con) {
		// Finds a result column's comment: resolve its alias through the parser, give up on
		// expressions, find the source table by probing each table, then query the dictionary
		// chosen by driver name.
		Map<String,String> colMaps = new HashMap<>();
		List<String> tables = new ArrayList<>();
		String comment = "";
        String cls = "com.dormelio.bcatoolkit.sqlparser.SqlParserTools";
        Class clazz;
		try {
			// The parser is loaded by class name and cast to I_BcaToolkitSqlParser; if the class
			// is missing or cannot be created, a stack trace is printed and null is returned.
			clazz = Class.forName(cls);
			Object o = clazz.newInstance();
			I_BcaToolkitSqlParser sqlParser = (I_BcaToolkitSqlParser) o;
			sqlParser.init(SQL);
			colMaps = sqlParser.getColAliMap();//get columns and related aliases
			tables = sqlParser.getTableList();//Get all table names

			if(colMaps != null){
				// A result name matching a map key, ignoring case, is replaced by the mapped value
				// in upper case; with {"total":"amount"} the column "TOTAL" becomes "AMOUNT".
				for(String col : colMaps.keySet()){
					if(col.equalsIgnoreCase(columnName)){ //Aliases.
						columnName = colMaps.get(col).toUpperCase();
					}
				}
			}
			boolean isFromFunction = isFromFunction(columnName); //judge columnName whether or not  include operator anyone.
			if(isFromFunction){
				return "";
			}
			String tableName = relColAndTbl(columnName, tables, con); //Find the table name to which the column name belongs.
			if(tableName == null){
				return "";
			}
			
			// The driver name is matched with case-insensitive character classes, in order MySQL,
			// Oracle, then the third pattern; a driver matching none gives an empty comment.
			String driverName = con.getMetaData().getDriverName();
			if (driverName.matches("^.*[mM][yY][sS][qQ][lL].*$")) {
	            comment = fetchCommentFromMySql(columnName, tableName, con);
				return comment;
			} else if (driverName.matches("^.*[oO][rR][aA][cC][lL][eE].*$")) {
				comment = fetchCommentFromOracle(columnName, tableName, con);
				return comment;
			} else if (driverName.matches("^.*[xX][cC][lL][oO][uU][dD].*$")) {
				comment = fetchCommentFromXCloud(columnName, tableName, con);
			}
			return comment;
		} catch (ClassNotFoundException ex) {
			Exceptions.printStackTrace(ex);
		} catch (InstantiationException ex) {
			Exceptions.printStackTrace(ex);
		} catch (IllegalAccessException ex) {
			Exceptions.printStackTrace(ex);
		} catch (SQLException ex) {
			Exceptions.printStackTrace(ex);
		}
		return null;
	}

	/**
	 * Reads the comment from Oracle's USER_COL_COMMENTS, so only tables of the current user are
	 * found; names are compared exactly, and table names arrive upper-cased from relColAndTbl.
	 */
	private String fetchCommentFromOracle(String columnName, String tableName, Connection con){
		ResultSet rs;
		try {
			String getRemarks = "SELECT * FROM USER_COL_COMMENTS WHERE TABLE_NAME=? AND COLUMN_NAME=?";
			PreparedStatement stmt = con.prepareStatement(getRemarks);
			stmt.setString(1, tableName);
			stmt.setString(2, columnName);
			rs = stmt.executeQuery(); // if rs.next(),rs is exist
			if (!rs.next()) {
				return "";
			}
			String comment = rs.getString(3);
			if (comment == null) {
				comment = "";
			}
			// Line breaks become spaces so the comment stays on one line.
			comment = comment.replace('\r', ' ');
			comment = comment.replace('\n', ' ');
			return comment;
		} catch (SQLException ex) {
			return "";
		}

	}

	private String fetchCommentFromMySql(String columnName, String tableName, Connection con) {
		PreparedStatement stmt;
		try {
			// Rows are matched on table name only, with no schema filter, so a same-named table in
			// another schema can supply the comment.
			stmt = con.prepareStatement("SELECT COLUMN_NAME,COLUMN_COMMENT FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=?");
			stmt.setString(1, tableName);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				String colName = rs.getString(1);
				// Column names are compared case-sensitively in Java and the first match wins; any
				// error gives an empty comment.
				if (colName.equals(columnName)) {
					String comment = rs.getString(2);
					if (comment == null) {
						comment = "";
					}
					comment = comment.replace('\r', ' ').replace('\n', ' ');
					return comment;
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	private String fetchCommentFromXCloud(String columnName, String tableName, Connection con) {
        try {
            // Looks up the table and column together in the dictionary view and reads only the
            // first row; an SQL error prints its stack trace and gives an empty comment.
            PreparedStatement stmt = con.prepareStatement("SELECT COLUMN_NAME, column_comment FROM v$user_tab_columns WHERE TABLE_NAME=? AND COLUMN_NAME=?");

            stmt.setString(1, tableName);
            stmt.setString(2, columnName);
            ResultSet rs = stmt.executeQuery(); // if rs.next(),rs is exist

    		if( !rs.next() ) {
    		    return "";
    		}
            
    		rs.getString(1);
    		String comment  = Toolfunc.toStringX( rs.getString(2) );
			comment = comment.replace('\r', ' ').replace('\n', ' ');
    		return comment;
        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }
        return "";
	}

	/**
	 * 判断使用的columnName是否是函数或者是计算.
	 * @param columnName
	 * @return true  是函数或者计算
	 */
	private static  boolean isFromFunction(String columnName) {
		// Matches word characters, one run of the operators ( + - * /, then word characters; "a+b"
		// and "SUM(X" match, while "SUM(X)" does not, since ")" is not in the set, and neither
		// does "a+b+c".
		String regex = "^\\w*[\\(\\+\\-\\*\\/]+\\w*$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(columnName);
		return m.matches();
	}

	/**
	* 获取指定列的对应表名
	*/
	private String relColAndTbl(String columnName,List<String> tables,Connection con) {
		// Probes each parsed table with a "where 0 = 1" query, which returns metadata but no rows;
		// the first table in parser order with a same-named column, ignoring case, wins, and is
		// returned in upper case.
		try {
			Statement st = con.createStatement();
			ResultSet rs;
			String sql;
			String colName;
			String tableName;
			ResultSetMetaData rsmd;
			StringBuffer errInfo;
			if (tables != null) {
				for (String table : tables) {
					tableName = table.toUpperCase();
					sql = "select * from " + tableName + " where 0 = 1";
					rs = st.executeQuery(sql);
					rsmd = rs.getMetaData();
					for (int i = 1; i < rsmd.getColumnCount() + 1; i++) {
						colName = rsmd.getColumnName(i);
						if (colName.equalsIgnoreCase(columnName)) {
							return tableName;
						}
					}
					errInfo = new StringBuffer();
					Htool.closeResultset(rs, errInfo);
				}
			}
		} catch (SQLException ex) {
			log.error("relColAndTbl获取指定列的对应表名：" + ex.getMessage(), ex);
			return null;
		}
		return null;
	}

	/**
	 * Keeps a file list table: in QUERY mode SQLs[0] runs with no bound values and each row's
	 * first four columns fill the caller's files set, which is also returned.
	 */
	SRDU manageUserInfo(String dataBaseAlias, String[] SQLs, String transactionType, Set<FilesInfo> files){
        System.out.println("进入BaseMetaDataContainer的方法中*********************");
        SRDU rdu = new SRDU();
        if (SQLs == null || SQLs.length == 0) {
            log.error("BaseMetaDataContainer.manageUserInfo: SQL语句为空");
            rdu.setFailure("BaseMetaDataContainer.manageUserInfo: SQL语句为空");
            return rdu;
        }

        HibDataConnect hdc = this.getHibDataConnect(dataBaseAlias, true, rdu);
        if (!rdu.isRetSuccess()) {
        	return SRDU.getFailureRDU("获取执行文件列表信息增删改查的连接失败");
        }
        hdc.reloadBindingC3p0();
        C3p0_onBca c3p0 = C3p0_onBca.getC3p0(dataBaseAlias);
        assert c3p0 != null;

        Connection con = null;
        try {
            con = c3p0.getConnection(); 	 // 获取数据库
            if (con == null) {
            	return SRDU.getFailureRDU("获取db链接失败：" + dataBaseAlias);
            }
            PreparedStatement statement = con.prepareStatement(SQLs[0]);
            // The type is compared with equals, so it must not be null; a null throws inside the
            // try and comes back as a failure result.
            if(transactionType.equals("QUERY")){//如果为查询功能，直接返回现有的数据集
                Set<FilesInfo> files_local = new HashSet<>();
                String SQL_query = SQLs[0];
                ResultSet set = statement.executeQuery();
                while(set.next()){
                    files.add(new FilesInfo(set.getString(1), set.getString(2), set.getString(3), set.getString(4)));
                }
                StringBuffer errInfo = new StringBuffer();
                Htool.closeResultset(set, errInfo);
                Htool.closeConnection(con);
                rdu.setRetObject(files);
                rdu.setSuccess("");
                return rdu;
            }
            // Otherwise, for each file, SQLs[0] is run with its four values bound; if it finds no
            // row, SQLs[1] inserts the same four values, then SQLs[0] is prepared again for the
            // next file.
            for(FilesInfo f : files){//如果不为查询功能，往数据库中查询所给数据集是否存在，不存在则进行增加操作。
                System.out.println("在非查询的情况下开始遍历f: " + f.getFilePath() + "***********************");
                statement.setString(1, f.getFilePath());
                statement.setString(2, f.getProjHome());
                statement.setString(3, f.getModelType());
                statement.setString(4, f.getVisiteUrl());
                ResultSet rest = statement.executeQuery();
                boolean exist = false;
                if(rest.next()){
                    exist = true;
                }
                rest.close();
                if(!exist){//若不存在则在数据库中进行记录
                    System.out.println("开始插入记录f: " + f.getFilePath() + "**********************************");
                    statement.close();
                    statement = con.prepareStatement(SQLs[1]);
                    statement.setString(1, f.getFilePath());
                    statement.setString(2, f.getProjHome());
                    statement.setString(3, f.getModelType());
                    statement.setString(4, f.getVisiteUrl());
                    statement.executeUpdate();
                    statement.close();
                    statement = con.prepareStatement(SQLs[0]);
                    System.out.println("记录f: " + f.getFilePath() + "插入完毕*******************");
                }

            }
            Htool.closeConnection(con);
            // On success in this mode the result is the rdu whose status getHibDataConnect set,
            // with no result object.
            return rdu;
        } catch (Exception ex) {
            log.error("BaseMetaDataContainer.manageUserInfo:" + ex.getMessage(), ex);
            Htool.closeConnection(con);
			return SRDU.getFailureRDU(ex.toString());
        }
    }

	/**
	 * Runs SQLs[0] as a query on the alias's pooled connection and discards the rows; only success
	 * or failure is reported.
	 */
	public SRDU manageUserInfo2(String dataBaseAlias, String[] SQLs){
		System.out.println("进入BaseMetadata_001------------------------------------------------");
        System.out.println("SQLs" + SQLs + "---------------------------------------");
        System.out.println("dataBaseAlias" + dataBaseAlias + "---------------------------------------");
        SRDU rdu = new SRDU();
        if (SQLs == null || SQLs.length == 0) {
            log.error("BaseMetaDataContainer.manageUserInfo: SQL语句为空");
            rdu.setFailure("BaseMetaDataContainer.manageUserInfo: SQL语句为空");
            return rdu;
        }
		log.info("进入BaseMetadata----即将获取hdc_002---------------------------------------");
		HibDataConnect hdc = this.getHibDataConnect(dataBaseAlias, true, rdu);
		log.info("进入BaseMetadata----获取hdc_002---------------------------------------");
        if (!rdu.isRetSuccess()) {
        	return SRDU.getFailureRDU("获取执行文件列表信息增删改查的连接失败");
        }
		// Logs whether getHibDataConnect returned null before reloadBindingC3p0 is called on it.
		log.info("进入BaseMetadata----準備获取hdc==null---" + (hdc == null) + "----------------------------");
        hdc.reloadBindingC3p0();
		log.info("进入BaseMetadata----即將获取c3p0_002---------------------------------------");
        C3p0_onBca c3p0 = C3p0_onBca.getC3p0(dataBaseAlias);
		log.info("进入BaseMetadata----获取c3p0_002---------------------------------------");
        assert c3p0 != null;

        Connection con = null;
        try {
			log.info("进入BaseMetadata----获取连接_---------------------------------------");
            con = c3p0.getConnection(); 	 // 获取数据库
            if (con == null) {
            	return SRDU.getFailureRDU("获取db链接失败：" + dataBaseAlias);
            }
            PreparedStatement statement = con.prepareStatement(SQLs[0]);
            // The result set is opened and closed without reading rows, so only whether the
            // statement runs is checked.
            ResultSet set = statement.executeQuery();
            StringBuffer errInfo = new StringBuffer();

            Htool.closeResultset(set, errInfo);
            Htool.closeConnection(con);
            rdu.setSuccess("");
            return rdu;
        } catch (Exception e) {
            log.error("BaseMetaDataContainer.manageUserInfo:" + e.getMessage(), e);
            Htool.closeConnection(con);
			return SRDU.getFailureRDU(e.toString());
        }
    }


}
