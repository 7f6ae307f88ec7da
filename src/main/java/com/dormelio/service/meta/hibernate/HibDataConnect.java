/*
 * Holds one configured database connection: its descriptive fields, a Properties bag of
 * hibernate.* and bca.connection.* arguments, and runtime objects built from those arguments on
 * demand. Session access goes through getMySessionFactory, whose first call runs
 * reopenSessionManager to open the session factory from a copy of argValues, choose the dialect
 * and database type, and compile the authorised schema and catalog patterns. Metadata access goes
 * through checkTargetMetaReady and the refresh methods, which build an I_MetaPicker via
 * checkMetaGrabberBuild_a (itself opening the session manager first) and copy the picker's maps
 * into this object's caches. The runtime fields are transient, so after deserialization they are
 * null and are recreated by the getters, checkMetaMaps or the build methods. getDialectSQL
 * switches on databaseType, which initDatabaseType derives from the dialect, so checkDialect or a
 * session open has to come before paging SQL is requested.
 */
package com.dormelio.service.meta.hibernate;

import com.dormelio.api.remote.SRDU;
import com.dormelio.db.meta.I_MetaPicker;
import com.dormelio.db.meta.picker.GeneralMetaPicker;
import com.dormelio.db.meta.picker.OracleMetaPicker;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.db.C3p0_onBca;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.pif.I_MisResourceCreator;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.MetaConst;
import com.dormelio.service.meta.MetaService;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;

public class HibDataConnect implements Serializable
{
	private static final long serialVersionUID = 20090527L;
	public static Log log = LogFactory.getLog();
	/**
	 * Shared by every instance; used to create meta pickers and resource creators from class names
	 * held in the connection arguments.
	 */
	static ClassPool classPool = AbstractApp.getClassPool_s();
	StringBuffer errInfom = new StringBuffer();
	public int domainId;
	public String alias;
	public String txtName;
	public String defineLoginId;
	public Timestamp modiTime;
	public int dispSerial;
	public String resourceCreatorClass;
	public String finalXmlText;
	public boolean finalXmlModifiedFlag;
	protected boolean preloadEnable;
	protected boolean activeFlag;
	protected boolean readonlyFlag;
	protected String helpInfo;
	/**
	 * 数据库编码
	 */
	public String dbEncoding;
	
	/**
	 * 用于限制连接授权的schema
	 */
	public final List<Pattern> compiledAuthedSchemas = new ArrayList<Pattern>();
	/**
	 * Filled by buildPatterns from bca.connection.authedCatalogs; like compiledAuthedSchemas it is
	 * cleared and refilled in place rather than replaced, so the same list object is the one
	 * handed to picker.init.
	 */
	public final List<Pattern> compiledAuthedCatalogs = new ArrayList<Pattern>();
	/**
	 * Null until checkMetaGrabberBuild_a completes; getObjKey and the three refresh methods read
	 * it.
	 */
	private transient I_MetaPicker metaPicker;
	/**
	 * Not transient, so the connection arguments survive serialization while everything derived
	 * from them has to be rebuilt.
	 */
	protected Properties argValues = new Properties();

	/**
	 * The element maps are TreeMaps so iteration follows key order; the refresh methods replace
	 * them with new maps instead of filling them.
	 */
	private transient TreeMap<String, Meta_TableElement> tableElements = new TreeMap<String, Meta_TableElement>();
	private transient HashMap<String, Meta_Table> dbTables = new HashMap<String, Meta_Table>();

	private transient TreeMap<String, Meta_ViewElement> viewElements = new TreeMap<String, Meta_ViewElement>();
	private transient HashMap<String, Meta_Table> dbViews = new HashMap<String, Meta_Table>();

	private transient TreeMap<String, Meta_ProcElement> procElements = new TreeMap<String, Meta_ProcElement>();
	private transient HashMap<String, Meta_Procedure> procedures = new HashMap<String, Meta_Procedure>();
	
	/**
	 * Recreates any of the six transient maps that is null, as it is after deserialization, so
	 * clearMetas can call clear() on each without a NullPointerException.
	 */
	private synchronized void checkMetaMaps()
	{
		if (tableElements == null)
		{
			tableElements = new TreeMap<String, Meta_TableElement>();
		}
		if (dbTables == null)
		{
			dbTables = new HashMap<String, Meta_Table>();
		}
		if (viewElements == null)
		{
			viewElements = new TreeMap<String, Meta_ViewElement>();
		}
		if (dbViews == null)
		{
			dbViews = new HashMap<String, Meta_Table>();
		}
		if (procElements == null)
		{
			procElements = new TreeMap<String, Meta_ProcElement>();
		}
		if (procedures == null)
		{
			procedures = new HashMap<String, Meta_Procedure>();
		}
	}

	/**
	 * Reloads the pool registered under alias from the current argValues; no exception escapes,
	 * and a failure result carries either the exception text or a message saying no pool is
	 * registered.
	 */
	public SRDU reloadBindingC3p0()
	{
		C3p0_onBca c3p0 = C3p0_onBca.getC3p0(alias);
		if (c3p0 != null)
		{
			try
			{
				c3p0.loadByHibernateArgs(argValues);
				return SRDU.getSuccessRDU();
			} catch (Exception ex)
			{
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
				return SRDU.getFailureRDU(ex.toString());
			}
		} else
		{
			String msg = "reloadBindingC3p0 :C3p0_onBca.getC3p0(" + alias + ") is null";
			log.error(msg);
			return SRDU.getFailureRDU(msg);
		}
	}

	public boolean isTransactionEnabled()
	{
		String value = argValues.getProperty("bca.connection.transactionEnabled");
		// Transactions are on unless the property is present and equal to false in any letter
		// case: FALSE disables them, while a missing value or no keeps them on.
		return value == null || !value.equalsIgnoreCase("false");
	}
	
	/**
	 * 根据 schema、catalog 和对象名获取数据库对象的键
	 */
	public String getObjKey(String schema, String catalog, String sobjName)
	{
		// A cached picker answers directly; otherwise a picker is built just for this call.
		if (metaPicker != null)
		{
			return metaPicker.getObjKey(schema, catalog, sobjName);
		}
		StringBuffer errInfo = new StringBuffer();
		// checkMetaGrabberBuild_b falls back to GeneralMetaPicker rather than returning null; the
		// picker it returns is not stored in metaPicker and has not had init called, so every call
		// made before a picker is cached builds a fresh instance.
		I_MetaPicker picker = checkMetaGrabberBuild_b();
		assert picker != null;
		return picker.getObjKey(schema, catalog, sobjName);
	}

	public static enum DatabaseType
	{
		/**
		 * initDatabaseType assigns one of these from the dialect class name; OtherType covers
		 * every name it does not recognise.
		 */
		Oracle , DB2 , HSQL , PostgreSQL , MySQL ,Informix, DB2400 , SQLServer , Interbase , Firebird , OtherType
	}

	public HibDataConnect()
	{
	}

	/**
	 * Leaves argValues empty; the connection cannot open a session until arguments are supplied
	 * through setArgValues.
	 */
	public HibDataConnect(int domainId, String alias)
	{
		this.domainId = domainId;
		this.alias = alias;
	}

	/**
	 * Assigns finalXmlText as given, without the Wftool.getSafeStringOnText filtering that
	 * setFinalXmlText applies, and does not touch argValues.
	 */
	public HibDataConnect(int domainId, String alias, String txtName, String defineLoginId, Timestamp modiTime, int dispSerial, String resourceCreatorClass, String finalXmlText,
			boolean finalXmlModifiedFlag, boolean preloadEnable, boolean activeFlag, boolean readonlyFlag, String helpInfo)
	{
		this.domainId = domainId;
		this.alias = alias;
		this.txtName = txtName;
		this.defineLoginId = defineLoginId;
		this.modiTime = modiTime;
		this.dispSerial = dispSerial;
		this.resourceCreatorClass = resourceCreatorClass;
		this.finalXmlText = finalXmlText;
		this.finalXmlModifiedFlag = finalXmlModifiedFlag;
		this.preloadEnable = preloadEnable;
		this.activeFlag = activeFlag;
		this.readonlyFlag = readonlyFlag;
		this.helpInfo = helpInfo;
	}

	public int getDomainId()
	{
		return this.domainId;
	}

	public void setDomainId(int domainId)
	{
		this.domainId = domainId;
	}

	public String getAlias()
	{
		return this.alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public String getTxtName()
	{
		return this.txtName;
	}

	public void setTxtName(String txtName)
	{
		this.txtName = txtName;
	}

	public String getDefineLoginId()
	{
		return this.defineLoginId;
	}

	public void setDefineLoginId(String defineLoginId)
	{
		this.defineLoginId = defineLoginId;
	}

	public Timestamp getModiTime()
	{
		return this.modiTime;
	}

	public void setModiTime(Timestamp modiTime)
	{
		this.modiTime = modiTime;
	}

	public int getDispSerial()
	{
		return this.dispSerial;
	}

	public void setDispSerial(int dispSerial)
	{
		this.dispSerial = dispSerial;
	}

	public String getResourceCreatorClass()
	{
		return this.resourceCreatorClass;
	}

	public void setResourceCreatorClass(String resourceCreatorClass)
	{
		this.resourceCreatorClass = resourceCreatorClass;
	}

	public String getFinalXmlText()
	{
		return this.finalXmlText;
	}

	public void setFinalXmlText(String finalXmlText)
	{
		// Every value set through this setter passes through Wftool.getSafeStringOnText before it
		// is stored.
		this.finalXmlText = Wftool.getSafeStringOnText(finalXmlText);
	}
	
	public String getHelpInfo()
	{
		return this.helpInfo;
	}
	
	public boolean isFinalXmlModifiedFlag()
	{
		return this.finalXmlModifiedFlag;
	}

	public boolean isPreloadEnable()
	{
		return this.preloadEnable;
	}
	
	/**
	 * 如果当前数据连接成功读取目标库的表结构后返回true,否则允许再次尝试读取
	 * 
	 */
	public boolean isTargetMetaReady()
	{
		// Set true by any successful refresh method and set false by clearMetas or closeTargetDB.
		// The field is not transient, so a deserialized copy can report true while its transient
		// metadata maps start empty.
		return this.targetMetaReady;
	}

	public TreeMap<String, Meta_TableElement> getTableElements()
	{
		// These getters return the live cached map, so a caller's changes stay in the cache until
		// a refresh swaps in a new map; clearMetas, by contrast, empties this same map object.
		if (this.tableElements == null)
		{
			this.tableElements = new TreeMap<String, Meta_TableElement>();
		}
		return this.tableElements;
	}
	
	public HashMap<String, Meta_Table> getDbTables()
	{
		if (this.dbTables == null)
		{
			this.dbTables = new HashMap<String, Meta_Table>();
		}
		return this.dbTables;
	}

	/**
	 * Built by checkDialect or reopenSessionManager; getOffsetSql calls methods on it directly.
	 */
	private transient Dialect dialect;

	public void checkDialect()
	{
		// Built once from the raw argValues; reopenSessionManager instead rebuilds the dialect on
		// every call from a copy passed through Htool.restorePin.
		if (this.dialect == null)
		{
			// Hibernate resolves the dialect class from the hibernate.dialect entry of these
			// properties.
			this.dialect = Dialect.getDialect(argValues);
			initDatabaseType();
		}
	}

	public Dialect getDialect()
	{
		return dialect;
	}
	
	public TreeMap<String, Meta_ViewElement> getViewElements()
	{
		if (this.viewElements == null)
		{
			this.viewElements = new TreeMap<String, Meta_ViewElement>();
		}
		return this.viewElements;
	}
	
	public HashMap<String, Meta_Table> getDbViews()
	{
		if (this.dbViews == null)
		{
			this.dbViews = new HashMap<String, Meta_Table>();
		}
		return this.dbViews;
	}
	
	public HashMap<String, Meta_Procedure> getProcedures()
	{
		if (this.procedures == null)
		{
			this.procedures = new HashMap<String, Meta_Procedure>();
		}
		return this.procedures;
	}

	public void setPreloadEnable(boolean preloadEnable)
	{
		this.preloadEnable = preloadEnable;
	}

	public boolean isActiveFlag()
	{
		return this.activeFlag;
	}

	/**
	 * Taken from the WfSessionManager registry by alias; the same manager is reused on every
	 * reopen.
	 */
	private transient WfSessionManager mySessionManager;

	/**
	 * @param errInfo
	 * @return 已打开会话工厂的 WfSessionManager，失败时返回 null
	 */
	public WfSessionManager getMySessionFactory(StringBuffer errInfo)
	{
		try
		{
			// mySessionManager is assigned before the factory is opened, so if opening throws,
			// this call returns null but later calls find the field set and return the manager
			// without trying to open it again.
			if (mySessionManager == null)
			{
				reopenSessionManager(errInfo);
				return mySessionManager;
			}
		} catch (HibernateException ex)
		{
			errInfo.append(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		}
		return mySessionManager;
	}
	
	public boolean isSchemaAuthed(String schema)
	{
		// An empty list means no restriction. Otherwise the whole schema name has to match one
		// pattern, because matches() is used and not find().
		if(this.compiledAuthedSchemas.isEmpty())
		{
			return true;
		}
		for(Pattern pattern : this.compiledAuthedSchemas)
		{
			if(pattern.matcher(schema).matches())
			{
				return true;
			}
		}
		return false;
	}

	private void initDatabaseType()
	{
		// Hibernate's Dialect.toString() gives the class name, and the text after the last dot is
		// tested by prefix in the order written, first match winning; for example
		// org.hibernate.dialect.Oracle10gDialect yields Oracle10gDialect, which maps to Oracle.
		String dialectNestName = dialect.toString().substring(dialect.toString().lastIndexOf(".") + 1);
		if (dialectNestName.startsWith("Oracle"))
		{
			databaseType = DatabaseType.Oracle;
		} else if (dialectNestName.startsWith("DB2"))
		{
			databaseType = DatabaseType.DB2;
		} else if (dialectNestName.startsWith("HSQL"))
		{
			databaseType = DatabaseType.HSQL;
		} else if (dialectNestName.startsWith("PostgreSQL"))
		{
			databaseType = DatabaseType.PostgreSQL;
		} else if (dialectNestName.startsWith("MySQL"))
		{
			databaseType = DatabaseType.MySQL;
		} else if (dialectNestName.startsWith("DB2400"))
		{
			databaseType = DatabaseType.DB2400;
		} else if (dialectNestName.startsWith("SQLServer"))
		{
			databaseType = DatabaseType.SQLServer;
		} else if (dialectNestName.startsWith("Interbase"))
		{
			databaseType = DatabaseType.Interbase;
		} else if (dialectNestName.startsWith("Firebird"))
		{
			databaseType = DatabaseType.Firebird;
		} else if (dialectNestName.startsWith("Informix"))
		{
			databaseType = DatabaseType.Informix;
		}else
		{
			databaseType = DatabaseType.OtherType;
		}
	}

	/**
	 * Not transient, unlike dialect; it is written only by initDatabaseType.
	 */
	private DatabaseType databaseType;

	private transient Configuration hibCfg;

	/** <b>4.3.0 版本开始不再支持</b>。请在服务端启动时装载持久类 */
	public boolean checkPoClassLoaded(Class c, StringBuffer errInfo)
	{
		// Fails on every call, so testPojo returns at its checkPoClassLoaded step with this
		// message left in info.
		errInfo.append("checkPoClassLoaded在4.3.0 版本后不再支持。请在服务端启动时装载持久类");
		return false;
	}

	/**
	 * 获取一个基于<b>当前数据连接配置</b>的 Hibernate Session，失败时返回 null。
	 */
	public Session getSession(StringBuffer errInfo)
	{
		// The return value is ignored and the field is checked instead; when it is null, errInfo
		// holds whatever getMySessionFactory and reopenSessionManager appended.
		getMySessionFactory(errInfo);
		if (mySessionManager == null)
		{
			return null;
		}
		return mySessionManager.getSession(errInfo);
	}
	
	public void setHelpInfo(String helpInfo)
	{
		this.helpInfo = helpInfo;
	}

	public void setFinalXmlModifiedFlag(boolean finalXmlModifiedFlag)
	{
		this.finalXmlModifiedFlag = finalXmlModifiedFlag;
	}

	public void setTargetConnectionReady(boolean targetConnectionReady)
	{
		// Writes targetMetaReady, the flag isTargetMetaReady returns.
		this.targetMetaReady = targetConnectionReady;
	}

	public void setActiveFlag(boolean activeFlag)
	{
		this.activeFlag = activeFlag;
	}
	
	private boolean targetMetaReady = false;

	public boolean isReadonlyFlag()
	{
		return this.readonlyFlag;
	}

	public void setReadonlyFlag(boolean readonlyFlag)
	{
		this.readonlyFlag = readonlyFlag;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Uses the same 13 fields as equals, keeping the two consistent; argValues, the cached
		// metadata and the runtime objects take no part, so two connections differing only in
		// their arguments are equal.
		return new HashCodeBuilder().append(this.domainId).append(this.alias).append(this.txtName).append(this.defineLoginId)
				.append(this.modiTime).append(this.dispSerial).append(this.resourceCreatorClass).append(this.finalXmlText).append(this.finalXmlModifiedFlag)
				.append(this.preloadEnable).append(this.activeFlag).append(this.readonlyFlag).append(this.helpInfo).toHashCode();
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object other)
	{
		// instanceof is also false for null, so equals(null) returns false.
		if (!(other instanceof HibDataConnect))
		{
			return false;
		}
		HibDataConnect castOther = (HibDataConnect) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId).append(this.alias, castOther.alias).append(this.txtName, castOther.txtName)
				.append(this.defineLoginId, castOther.defineLoginId).append(this.modiTime, castOther.modiTime).append(this.dispSerial, castOther.dispSerial)
				.append(this.resourceCreatorClass, castOther.resourceCreatorClass).append(this.finalXmlText, castOther.finalXmlText)
				.append(this.finalXmlModifiedFlag, castOther.finalXmlModifiedFlag).append(this.preloadEnable, castOther.preloadEnable)
				.append(this.activeFlag, castOther.activeFlag).append(this.readonlyFlag, castOther.readonlyFlag).append(this.helpInfo, castOther.helpInfo)
				.isEquals();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return new ToStringBuilder(this).append("domainId", getDomainId()).append("alias", getAlias()).append("txtName", getTxtName())
				.append("defineLoginId", getDefineLoginId()).append("modiTime", getModiTime()).append("dispSerial", getDispSerial())
				.append("resourceCreatorClass", getResourceCreatorClass()).append("finalXmlText", getFinalXmlText())
				.append("finalXmlModifiedFlag", isFinalXmlModifiedFlag()).append("preloadEnable", isPreloadEnable()).append("activeFlag", isActiveFlag())
				.append("readonlyFlag", isReadonlyFlag()).append("helpInfo", getHelpInfo()).toString();
	}
	
	/**
	 * 检查并按需刷新本数据连接的数据库元数据（meta）信息。
	 * @return 总是返回true
	 */
	public boolean checkTargetMetaReady(StringBuffer errInfo)
	{
		// Once any refresh has succeeded this returns at once; call clearMetas first to force a
		// reload.
		if (isTargetMetaReady())
		{
			return true;
		}
		if ("test01".equals(alias))
		{
			log.debug(this);
		}
		// All three refreshes run even when an earlier one fails, each appending its error to
		// errInfo; a single success sets the ready flag, so later calls skip refreshing even if
		// the others failed.
		refreshTargetDbMeta_Tables(errInfo);
		refreshTargetDbMeta_Views(errInfo);
		refreshTargetDbMeta_Procedures(errInfo);
		return true;
	}

	public void clearMetas()
	{
		// Clearing the flag first makes the next checkTargetMetaReady run all three refreshes
		// again.
		this.targetMetaReady = false;
		checkMetaMaps();
		// clear() empties the existing map objects, so maps previously handed out by the getters
		// empty as well.
		this.tableElements.clear();
		this.dbTables.clear();
		this.viewElements.clear();
		this.dbViews.clear();
		this.procElements.clear();
		this.procedures.clear();
		StringBuffer errInfo = new StringBuffer();
		// The picker is rebuilt with a local errInfo whose messages are discarded; when no session
		// manager can be obtained, checkMetaGrabberBuild_a returns early and the previous
		// metaPicker stays in place.
		checkMetaGrabberBuild_a(errInfo);
	}
	
	/**
	 * 获取当前数据连接的元数据读取器，尚未创建时先创建
	 * @param errInfo
	 * @return
	 */
	public synchronized I_MetaPicker checkMetaGrabberBuild(StringBuffer errInfo)
	{
		// Synchronized, so only one thread builds the picker through this path; clearMetas calls
		// checkMetaGrabberBuild_a directly and builds a new one regardless.
		if(metaPicker != null)
		{
			return metaPicker;
		}
		return checkMetaGrabberBuild_a(errInfo);
	}

	public I_MetaPicker checkMetaGrabberBuild_a(StringBuffer errInfo)
	{
		// The session manager is opened first; without it no picker is built and metaPicker keeps
		// its previous value.
		getMySessionFactory(errInfo);
		if (mySessionManager == null)
		{
			return null;
		}
		String metaPickerString = getArgValue("bca.connection.metaPicker",GeneralMetaPicker.class.getName());
		I_MetaPicker picker;
		Object instance = classPool.getNewInstance(metaPickerString, errInfo, log);
		// A class that cannot be instantiated, or one that is not an I_MetaPicker, falls back to
		// GeneralMetaPicker; only the second case adds its own message to errInfo here.
		if(instance == null)
		{
			picker = new GeneralMetaPicker();
		}else if(!(instance instanceof I_MetaPicker))
		{
			errInfo.append(instance).append(" is not instanceof ").append(I_MetaPicker.class.getName()).append(". use default:").append(GeneralMetaPicker.class.getName());
			picker = new GeneralMetaPicker();
		}else
		{
			picker = (I_MetaPicker) instance;
		}
		
		// Rebinds the pool from the current argValues; a failure here is only logged and does not
		// stop the picker build.
		reloadBindingC3p0();
		C3p0_onBca.getC3p0(alias);
		
		String userName = argValues.getProperty("hibernate.connection.username","");
		// Receives the live pattern lists that reopenSessionManager has just rebuilt, and an empty
		// user name when none is configured.
		picker.init(alias, userName , this.compiledAuthedSchemas,this.compiledAuthedCatalogs,argValues);
		
		String pattern = getArgValue("bca.connection.wholeDbobjPattern","");
		// bca.connection.wholeDbobjPattern is preferred, then bca.connection.wholeDbobjPttern,
		// then the built-in catalog.schema.object template.
		if (pattern == null || pattern.isEmpty())
		{
			pattern = getArgValue("bca.connection.wholeDbobjPttern","${catalog}.${schema}.${dbObjName}");
		}
		picker.getMetaTool().setWholeSqlNamePattern(pattern);
		
		String catalog = argValues.getProperty("hibernate.default_catalog");
		// With no default catalog, the default schema serves as the catalog; the schema below is
		// set from the same property and may be null.
		if(catalog == null || catalog.isEmpty())
		{
			picker.setCatalog(argValues.getProperty("hibernate.default_schema"));
		}else
		{
			picker.setCatalog(catalog);
		}
		String driverClass = argValues.getProperty("hibernate.connection.driver_class");
		picker.setDriver(driverClass);
		String schema = argValues.getProperty("hibernate.default_schema");		
		picker.setSchema(schema);
		
		// Assigned only after init and the setters have returned, so an exception from any of them
		// leaves the previous picker cached.
		this.metaPicker = picker;
		return picker;
	}
	
	public I_MetaPicker checkMetaGrabberBuild_b()
	{
		// The errInfo is local, so a fallback message is discarded; no session is opened and the
		// picker is neither initialised nor cached.
		StringBuffer errInfo = new StringBuffer();
		String metaPickerString = getArgValue("bca.connection.metaPicker",GeneralMetaPicker.class.getName());
		I_MetaPicker picker;
		Object instance = classPool.getNewInstance(metaPickerString, errInfo, log);
		if(instance == null)
		{
			picker = new GeneralMetaPicker();
		}else if(!(instance instanceof I_MetaPicker))
		{
			errInfo.append(instance).append(" is not instanceof ").append(I_MetaPicker.class.getName()).append(". use default:").append(GeneralMetaPicker.class.getName());
			picker = new GeneralMetaPicker();
		}else
		{
			picker = (I_MetaPicker) instance;
		}
		

		return picker;
	}
	
	/**
	 * 获取并缓存本数据连接所对应的全部表结构
	 * 
	 * @return 获取数据连接元数据信息成功返回true, 否则返回false(元数据信息获取失败)
	 */
	public synchronized boolean refreshTargetDbMeta_Tables(StringBuffer errInfo)
	{
		try
		{
			// Builds the picker if needed, then tests the field rather than the return value,
			// since a build that stops early leaves the field unchanged.
			checkMetaGrabberBuild(errInfo);
			if (metaPicker == null)
			{
				return false;
			}
			// The picker refreshes before the cache is replaced, so if the refresh throws, the
			// previously cached tables stay in place.
			metaPicker.refreshTables();
			// A new map: one handed out before (perhaps being sent to a client) stays as it was.
			tableElements = new TreeMap<String, Meta_TableElement>(metaPicker.getTableElements());
		} catch (Exception ex)
		{
			errInfo.append(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
		// Success of this refresh alone marks the metadata ready, even if views or procedures
		// later fail.
		setTargetConnectionReady(true);
		return true;
	}
	
	/**
	 * 获取并缓存本数据连接所对应的全部视图结构
	 * 
	 * @return 获取数据连接元数据信息成功返回true, 否则返回false(元数据信息获取失败)
	 */
	public synchronized boolean refreshTargetDbMeta_Views(StringBuffer errInfo)
	{
		try
		{
			checkMetaGrabberBuild(errInfo);
			if (metaPicker == null)
			{
				return false;
			}
			// As with tables, the refresh runs before the cache is replaced, so a failed refresh
			// leaves the earlier view map in place.
			metaPicker.refreshViews();
			viewElements = new TreeMap<String, Meta_ViewElement>(metaPicker.getViewElements());
		} catch (Exception ex)
		{
			errInfo.append(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
		setTargetConnectionReady(true);
		return true;
	}
	
	/**
	 * 获取并缓存本数据连接所对应的全部存储过程
	 * 
	 * @return 获取数据连接元数据信息成功返回true, 否则返回false(元数据信息获取失败)
	 */
	public synchronized boolean refreshTargetDbMeta_Procedures(StringBuffer errInfo)
	{
		try
		{
			checkMetaGrabberBuild(errInfo);
			if (metaPicker == null)
			{
				return false;
			}
			metaPicker.refreshProcedures();
			// Only procElements is replaced; the procedures map is not written by this method.
			procElements = new TreeMap<String, Meta_ProcElement>(metaPicker.getProcElements());
		} catch (Exception ex)
		{
			errInfo.append(ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		}
		setTargetConnectionReady(true);
		return true;
	}

	/**
	 * 将元数据标记为未就绪，总是返回 true
	 */
	public boolean closeTargetDB(StringBuffer errInfo)
	{
		// The session manager, picker and caches stay as they are; only the flag is reset, so the
		// next checkTargetMetaReady refreshes all three kinds of metadata.
		setTargetConnectionReady(false);
		return true;
	}

	/**
	 * 根据不同的数据库类型获得一个分页的 SQL 语句 <br>
	 * 其中的 minrownum、maxrownum 会被填入语句
	 * 
	 * @param selectSQL
	 *            要获取分页的SQL
	 * @param minrownum
	 *            参数
	 * @param maxrownum
	 *            参数
	 * @return 提供一个分页的 SQL 语句 <br>
	 */
	public String getDialectSQL(String selectSQL, int minrownum, int maxrownum)
	{
		// Switching on a null databaseType throws NullPointerException, so the dialect has to be
		// set up first. In this overload Informix and OtherType reach the default branch, which
		// logs and returns the SQL unchanged.
		switch (databaseType)
		{
			case Oracle:
			case DB2:
			case HSQL:
			case PostgreSQL:
			case MySQL:
			case Interbase:
			case Firebird:
				return getOffsetSql(selectSQL, minrownum, maxrownum);
			case DB2400:
			case SQLServer:
				return getOffsetSql(selectSQL, minrownum, maxrownum);
			default:
				log.warn("Data connect %s (Type %s) does not support the offset SQL. Followed Sql is set to total results: %s", alias, databaseType, selectSQL);
				return selectSQL;
		}

	}

	/**
	 * 根据不同的数据库类型获得一个分页的 SQL 语句 <br>
	 * 比如select firstN skipN从原始的sql后面添加5 0之类的参数或者是top之类的关键字
	 * 
	 * @param selectSQL
	 *            要获取分页的SQL
	 * @param rownum
	 *            参数
	 * @return 提供一个分页的 SQL 语句 <br>
	 */
	public String getDialectSQL(String selectSQL, int rownum)
	{

		// Unlike the two-bound overload, this one also sends Informix to getOffsetSql.
		switch (databaseType)
		{
			case Oracle:
			case DB2:
			case HSQL:
			case PostgreSQL:
			case MySQL:
			case Interbase:
			case Firebird:
				return getOffsetSql(selectSQL, rownum);
			case DB2400:
			case SQLServer:
			case Informix:
				return getOffsetSql(selectSQL, rownum);
			default:
				log.warn("Data connect %s (Type %s) does not support the offset SQL. Followed Sql is set to total results: %s", alias, databaseType, selectSQL);
				return selectSQL;
		}

	}

	/**
	 * 使用上限值和下限值的分页
	 * 
	 * @param selectSQL
	 * @param minrownum
	 * @param maxrownum
	 * @return
	 */
	private String getOffsetSql(String selectSQL, int minrownum, int maxrownum)
	{
		log.warn("需注意：函数<private String getOffsetSql(String selectSQL, int minrownum, int maxrownum)>尚未经过严格测试。");

		String returnSql = "";
		try
		{
			// getDeclaredMethod finds only a getLimitString(String, boolean) declared on the
			// dialect's own class, not an inherited one. If it cannot be found or invoked, this
			// returns an empty string rather than the original SQL.
			Method limitMethod = dialect.getClass().getDeclaredMethod("getLimitString", String.class, boolean.class);
			limitMethod.setAccessible(true);
			returnSql = (String) limitMethod.invoke(dialect, selectSQL, true);
		} catch (Exception ex)
		{
			log.error("getOffsetSql:" + ex.getMessage(), ex);
			return "";
		}
		// The first placeholder receives maxrownum and the last receives minrownum; for example,
		// if the dialect returned select * from t limit ? offset ? with min 10 and max 20, the
		// result is select * from t limit 20 offset 10.
		int firstIndexpoint = returnSql.indexOf("?");
		int lastIndexpoint = returnSql.lastIndexOf("?");
		// A limit string with no placeholder is returned unchanged.
		if (firstIndexpoint == -1 || lastIndexpoint == -1)
		{
			return returnSql;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(returnSql.substring(0, firstIndexpoint));
		sb.append(maxrownum);
		sb.append(returnSql.substring(firstIndexpoint + 1, lastIndexpoint));
		sb.append(minrownum);
		sb.append(returnSql.substring(lastIndexpoint + 1));
		return sb.toString();
	}

	/**
	 * 使用上限值的分页
	 * 
	 * @param selectSQL
	 * @param rownum
	 * @return
	 */
	private String getOffsetSql(String selectSQL, int rownum)
	{

		// Asks for a limit with offset 0; the first placeholder is replaced by rownum, so select *
		// from t limit ? with 50 becomes select * from t limit 50.
		String returnSql = dialect.getLimitString(selectSQL, 0, rownum);
		int firstIndexpoint = returnSql.indexOf("?");
		if (firstIndexpoint == -1)
		{
			return returnSql;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(returnSql.substring(0, firstIndexpoint));
		sb.append(rownum);
		sb.append(returnSql.substring(firstIndexpoint + 1));
		return sb.toString();
	}

	/**
	 * 测试给定的 pojoClass 能够正常工作. 先调用checkPoClassLoaded 确保装载之后再进行响应的操作 <br>
	 * 返回true 表示测试成功. <br>
	 * info 包含的是提示信息
	 * 
	 * @param pojoClass
	 * @return
	 * @see com.dormelio.service.meta.hibernate.HibDataConnect#checkPoClassLoaded(Class,StringBuffer)
	 */
	public boolean testPojo(Class pojoClass, StringBuffer info)
	{
		Session session = null;
		StringBuffer errInfo = new StringBuffer();
		String hql = "from " + pojoClass.getName();
		boolean classLoaded = checkPoClassLoaded(pojoClass, info);
		if (!classLoaded)
		{
			return false;
		}
		// Each step clears info first so that it ends holding only the message of the step that
		// decided the result.
		info.setLength(0);
		session = getSession(info);
		if (session == null)
		{
			return false;
		}
		info.setLength(0);
		try
		{
			session.createQuery(hql).setMaxResults(0).list();
			info.append(String.format("持久类 %s 测试成功.\n连接别名： %s. ", pojoClass.getName(), alias));
			return true;
		} catch (org.hibernate.HibernateException ex)
		{
			info.append(String.format("testPojo failed. %s : %s, hql:%s", ex.getClass().getName(), ex.toString(), hql));
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		} finally
		{
			// The session is closed on every path out of the query, success or failure.
			Htool.closeSession(session, errInfo);
		}
	}

	/**
	 * 尝试创建本数据连接的 I_MisResourceCreator 实例并返回, 创建失败返回 null
	 * 
	 * @param errInfo
	 * @return
	 */
	public I_MisResourceCreator getResourceCreatorImplementer(StringBuffer errInfo)
	{
		// A missing or empty class name is reported and logged without trying to load anything.
		if (Stringtool.isStringEmpty(resourceCreatorClass, false))
		{
			errInfo.append("HibDataConnect ").append(alias).append(" 's resourceCreatorClass is null");
			log.error(errInfo.toString());
			return null;
		}
		Object instance = classPool.getNewInstance(resourceCreatorClass, errInfo, log);
		if (instance instanceof I_MisResourceCreator)
		{
			return (I_MisResourceCreator) instance;
		} else
		{
			// A null instance adds no message here; whatever errInfo already holds is what gets
			// logged.
			if (instance != null)
			{
				errInfo.append("HibDataConnect ").append(alias).append(" 's resourceCreatorClass is not instanceof ").append(I_MisResourceCreator.class.getName());
			}
			log.error(errInfo.toString());
			return null;
		}
	}
	
	public TreeMap<String, Meta_ProcElement> getProcElements()
	{
		if (this.procElements == null)
		{
			this.procElements = new TreeMap<String, Meta_ProcElement>();
		}
		return this.procElements;
	}

	public String getArgValue(String key, String defaultVal)
	{
		String value = argValues.getProperty(key);
		// Falls back to defaultVal when the key is absent or Stringtool.isStringEmpty judges its
		// value empty.
		if (Stringtool.isStringEmpty(value, true))
		{
			return defaultVal;
		}
		return value;
	}

	private boolean isAppMetaService()
	{
		AbstractApp app = AbstractApp.getApp();
		return app instanceof MetaService;
	}

	public String getDbTypeString()
	{
		String s = argValues.getProperty("bca.connection.dbtype");
		if (Stringtool.isStringEmpty(s, true))
		{
			// getDbType maps this string through MetaConst, so an absent setting becomes UNKNOWN.
			s = "UNKNOWN";
		}
		return s;
	}

	/**
	 * Not transient; cached on first use and never reset, so replacing argValues later does not
	 * change it.
	 */
	MetaConst.DbType dbtype = null;

	public MetaConst.DbType getDbType()
	{
		if (dbtype == null)
		{
			dbtype = MetaConst.getDbType(getDbTypeString());
		}
		return dbtype;
	}
	
	public Properties getArgValues()
	{
		return this.argValues;
	}
	
	public void setArgValues(Properties argValues)
	{
		// Replaces the reference only; dialect, session manager, picker, dbtype and patterns keep
		// what they were built from until rebuilt.
		this.argValues = argValues;
	}
	
	public void reopenSessionManager(StringBuffer errInfo)
	{
		if (mySessionManager == null)
		{
			mySessionManager = WfSessionManager.getWfSessionManager(this.alias);
		}
		Properties props = new Properties();
		// Works on a copy, so whatever Htool.restorePin does to the properties leaves argValues
		// untouched.
		props.putAll(argValues);
		Htool.restorePin(props);
		// The dialect and databaseType are rebuilt on every reopen, unlike checkDialect, which
		// builds them once.
		dialect = Dialect.getDialect(props);
		initDatabaseType();
		mySessionManager.openSessionFactory(props,errInfo);
		// Without bca.connection.encoding the platform default from Stringtool is used; either way
		// the value is pushed to the session manager.
		this.dbEncoding = argValues.getProperty("bca.connection.encoding");
		if(this.dbEncoding == null)
		{
			this.dbEncoding = Stringtool.getDefaultEncoding();
			log.info("bca.connection.encoding not defined on %s. use %s instead", alias, dbEncoding);
		}else
		{
			log.info("bca.connection.encoding on %s is set to %s.", alias, dbEncoding);
		}
		mySessionManager.setDbEncoding(this.dbEncoding);
		// The patterns are rebuilt only after the factory has been opened, so an exception while
		// opening leaves the previous lists in place.
		buildPatterns("bca.connection.authedSchemas", compiledAuthedSchemas);
		buildPatterns("bca.connection.authedCatalogs", compiledAuthedCatalogs);
	}
	
	private void buildPatterns(String property, List<Pattern> patterns)
	{
		String value = argValues.getProperty(property);
		if(value == null)
		{
			value = "";
		}else
		{
			log.info("%s on %s is set to %s.", property, alias, value);
		}
		// Entries are separated by semicolons, trimmed, and blanks skipped; for example " HR ;
		// ;APP.* " yields two patterns, from HR and APP.*. A missing property clears the list,
		// which isSchemaAuthed treats as no restriction.
		patterns.clear();
		String[] parts = value.split(";");
		for(String part: parts)
		{
			part = part.trim();
			if(part.length() == 0)
			{
				continue;
			}
			Pattern compiled = Regxtool.compileRegularX(part, true, true);
			patterns.add(compiled);
		}		
	}

	public String getDefaultTestSql()
	{
		// Chooses by the bca.connection.dbtype setting through getDbType, while getDefaultTestSQL
		// chooses by the driver class name; Hsql, Unknown and every unlisted type give an empty
		// string.
		switch (getDbType())
		{
			case Informix:
				return "select first 1 0 from systables";
			case Oracle:
			case Mysql:
				return "select 0 from dual";
			case Sybase:
			case Mssql:
				return "select 0";
			case Hsql:
			case Unknown:
			default:
				return "";
		}
	}

	public void checkArgList()
	{
		// Only absent keys are filled, so configured values are never overwritten; the metaPicker
		// and testSQL defaults depend on hibernate.connection.driver_class already being set.
		checkArgItem("bca.connection.autoCommit", "default");
		checkArgItem("bca.connection.whole-db-obj-pattern", "${catalog}.${schema}.${dbObjName}");
		checkArgItem("bca.connection.metaPicker", getDefaultMetaPicker());
		checkArgItem("bca.connection.testSQL", getDefaultTestSQL());
	}

	private void checkArgItem(String argName, String defVal)
	{
		// containsKey keeps a key that is present with an empty value.
		if (!argValues.containsKey(argName))
		{
			argValues.setProperty(argName, defVal);
		}
	}

	private String getDefaultMetaPicker()
	{
		String driver = argValues.getProperty("hibernate.connection.driver_class", "");
		// The test is case-sensitive: a driver class name containing Oracle selects
		// OracleMetaPicker, and any other name, or no driver at all, selects GeneralMetaPicker.
		if (driver.contains("Oracle"))
		{
			return OracleMetaPicker.class.getName();
		} else
		{
			return GeneralMetaPicker.class.getName();
		}
	}

	private String getDefaultTestSQL()
	{
		String driver = argValues.getProperty("hibernate.connection.driver_class", "");
		if (driver.contains("Oracle"))
		{
			return "select 0 from dual";
		}else if(driver.contains("sqlserver"))
		{
			return "select 0";
		}
		return "";
	}

}
