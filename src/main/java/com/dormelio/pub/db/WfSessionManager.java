/*
 * Keeps one manager per connection alias in a static pool, each owning a Hibernate Configuration
 * and the SessionFactory built from it. Opening fills the configuration from given properties,
 * from the alias's HibDataConnect, or from a properties file, then tests the connection, builds
 * the factory and marks the alias opened. Added persistent classes rebuild the factory at once,
 * while added XML files and jars only raise a flag that the next getSession acts on. Managers also
 * cache SerialGenBean counters and read their database maximum.
 */
package com.dormelio.pub.db;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.ps.SerialGenBean;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlArgsUsingBuffer;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlFolder;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.testonline.TestDbConnection;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/*
 * 以connect alias为键保持session factory，不允许同名多开（也没有意义）
 */
public class WfSessionManager {

	public static Log log = LogFactory.getLog();

	protected final String alias;// connect alias
	/**
	 * Null until first built; replaced by each rebuild and set back to null by
	 * closeSessionFactory.
	 */
	private SessionFactory sessionFactory;

	/**
	 * Accumulates properties, mapped classes, XML files and jars; each factory build reads its
	 * state at that moment, and getHibCfg and getThisConfiguration hand out this same object.
	 */
	final Configuration hibCfg = new Configuration();
	/**
	 * Classes already passed to hibCfg.addClass, checked before a class is queued or added.
	 */
	final Set<Class> loadedPersistClasses = new HashSet<Class>();

	/**
	 * Read by configByPropertyFile; FACTORY_PROPERTY_FILE is used only if this is set to null.
	 */
	private String propertyFile = SGlobal
			.getConfigFilePath("/bca-hibernate.properties");

	private static final String FACTORY_PROPERTY_FILE = SGlobal
			.getConfigFilePath("bca-hibernate.properties");
	/**
	 * setGolobalXmlFile changes this field, but FACTORY_XML_FILE keeps the value it had when the
	 * class was initialised.
	 */
	private static String golobalXmlFile = SGlobal
			.getConfigFilePath("hibernate.cfg.xml");
	private static final String FACTORY_XML_FILE = WfSessionManager.golobalXmlFile;

	private static Object obj = new Object();
	/**
	 * Raised by addXMLFile and addJar; getSession clears it with getAndSet, so one rebuild covers
	 * all additions made since the last call.
	 */
	private AtomicBoolean dynaUpdate = new AtomicBoolean(false);

	private String dbEncoding = PubConfig.getConfig().getSysEncoding();

	/* WfSessionManager Pool */
	private static Map<String, WfSessionManager> sessionManagerPool = new HashMap<String, WfSessionManager>();
	/**
	 * Aliases whose openSessionFactory succeeded, removed again by a successful
	 * closeSessionFactory.
	 */
	private static Set<String> openedSessionManager = new HashSet<String>();

	/**
	 * Get-or-create by name: the constructor is private, so this is the only way to obtain a
	 * manager, and a new one has no factory until opened or until getSession builds one.
	 */
	public static WfSessionManager getWfSessionManager(String name) {
		WfSessionManager sm = sessionManagerPool.get(name);
		if (sm == null) {
			sm = new WfSessionManager(name);
			sessionManagerPool.put(name, sm);
		}
		return sm;
	}

	private WfSessionManager(String name) {
		this.alias = name;
	}

	public static boolean isSessionManagerOpened(String alias) {
		return openedSessionManager.contains(alias);
	}

	/**
	 * 按照系统连接别名打开session factory
	 */
	public boolean openSessionFactory(StringBuffer errInfo) {
		return openSessionFactory((Properties) null, errInfo);
	}

	/**
	 * 按照系统连接别名向LocalMetaDataContainer索取参数，打开session factory
	 */
	public boolean openSessionFactory(
			LocalMetaDataContainer localMetaDataContainer, StringBuffer errInfo) {
		// The alias is looked up first with false, only to check that it exists, then with true,
		// and only the second result's arg values become the properties; null from either call
		// fails with a message.
		HibDataConnect targetHDC = localMetaDataContainer.getHibDataConnect(
				alias, false, new Ret());
		if (targetHDC == null) {
			errInfo.append(String.format(
					"HibDataConnect %s not found. %s openSessionFactory failure.\n",
					alias, WfSessionManager.class.getName()));
			log.error(errInfo.toString());
			return false;
		}

		// The open is delegated to the pooled manager for this alias, created if absent.
		WfSessionManager sm = WfSessionManager.getWfSessionManager(alias);
		assert sm != null;

		Properties privateProperties = new Properties();
		HibDataConnect hdc = localMetaDataContainer.getHibDataConnect(alias,
				true, new Ret());
		if (hdc == null) {
			errInfo.append(String.format(
					"HibDataConnect %s not found. %s init failed.\n", alias,
					WfSessionManager.class.getName()));
			log.error(errInfo.toString());
			return false;
		}
		privateProperties.putAll(hdc.getArgValues());

		// Drops whatever text the caller's buffer held before the real open appends its own.
		errInfo.setLength(0);
		return sm.openSessionFactory(privateProperties, errInfo);
	}

	public boolean openSessionFactory(Properties privateProperties,
			StringBuffer errInfo) {
		try {
			// setProperties replaces the configuration's whole property set, while
			// configByPropertyFile merges and catches its own exceptions, so a missing file does
			// not end the open here.
			if (privateProperties != null && privateProperties.size() != 0) {
				hibCfg.setProperties(privateProperties);
			} else {
				// 默认取bca-hibernate.properties
				this.configByPropertyFile();
			}
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
					+ ex.getMessage(), ex);
			errInfo.append(String.format("%s : %s",
					ex.getClass().getName(),
					ex.toString()));
			return false;
		}

		// 第二步：测试连接
		Ret tested = TestDbConnection.testByHibernateProperties(
				hibCfg.getProperties(),
				false/* 无须请求权限 */, false/* 必不是数据库未启动 */);
		// A failed test returns before any build, leaving the current factory and the opened set
		// untouched.
		if (!tested.isRetSuccess()) {
			errInfo.append(tested.getInfoString());
			return false;
		}

		// 第三步：buildSessionFactory
		try {
			log.info("buildSessionFactory: %s", alias);
			rebuildSessionFactory();
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
					+ ex.getMessage(), ex);
			errInfo.append(ex.toString());
			return false;
		}

		/* openSessionFactoryed */
		sessionManagerPool.put(alias, this);
		// Only a full success gets here: this instance was just pooled under alias, replacing any
		// other, and the alias now counts as opened.
		openedSessionManager.add(alias);
		return true;
	}

	/**
	 * The manager stays pooled after closing, and with sessionFactory null the next getSession
	 * builds a fresh factory from hibCfg; if close throws, the error is only logged and the field
	 * and opened set stay as they were.
	 */
	public void closeSessionFactory() {
		try {
			sessionFactory.close();
			sessionFactory = null;
			openedSessionManager.remove(alias);
		} catch (HibernateException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
					+ ex.getMessage(), ex);
			log.error("%s : %s", ex.getClass().getName(), ex.toString());
		}
	}

	/**
	 * commit and close conn
	 */
	public boolean closeSessionWithCommit(Transaction tx, Session session,
			StringBuffer errInfo) throws HibernateException {
		// A HibernateException from commit propagates before close is tried, so the caller still
		// holds the open session then; only a failed close is reported through errInfo and false.
		assert (tx != null);
		assert (session != null);

		tx.commit();
		/* 关闭connection */
		try {
			session.close();
			return true;
		} catch (HibernateException ex) {
			errInfo.append(String.format(
					"closeSession error, HibernateException: %s", ex.toString()));
			log.error(errInfo.toString());
			return false;
		}
	}

	/**
	 * rollback and close conn 参数tx可以为null
	 */
	public boolean closeSessionWithRollback(Transaction tx, Session session,
			StringBuffer errInfo) {
		// A failed rollback is recorded, but close is still attempted, and the return value
		// reflects only the close.
		assert (session != null);
		/* tx!=null时才rollback */
		if (tx != null) {
			try {
				tx.rollback();
			} catch (HibernateException ex1) {
				errInfo.append(String.format(
						"tx.rollback() error, HibernateException: %s\n",
						ex1.getMessage()));
				log.error(errInfo.toString());
			}
		}
		/* 关闭connection */
		try {
			session.close();
			return true;
		} catch (HibernateException ex) {
			errInfo.append(String.format(
					"closeSession error, HibernateException: %s\n", ex.toString()));
			log.error(errInfo.toString());
			return false;
		}
	}

	public boolean closeSession(Session session, StringBuffer errInfo) {

		try {
			session.close();
			return true;
		} catch (HibernateException ex) {
			errInfo.append(String.format(
					"closeSession error, HibernateException: %s", ex.toString()));
			log.error(errInfo.toString());
			return false;
		}
	}

	// PO对象加载检查
	public void preparePoClassLoadingCheck(Class c) {// 请求加载检查
		// Only classes not yet added are queued; nothing touches hibCfg until
		// flushPoClassLoadingCheck.
		if (this.loadedPersistClasses.contains(c)) {
			return;
		} else {
			classLoadingCheckRequest.add(c);
		}
	}

	public void preparePoClassLoadingCheck(Class[] classes) {// 请求加载检查
		for (Class c : classes) {
			this.preparePoClassLoadingCheck(c);
		}
	}

	/**
	 * Drained by flushPoClassLoadingCheck, whose loop stops when poll returns null on an empty
	 * queue.
	 */
	private Queue<Class> classLoadingCheckRequest = new ConcurrentLinkedQueue<Class>();

	public boolean flushPoClassLoadingCheck(StringBuffer errInfo) {
		// An empty queue returns true with no rebuild. Otherwise the first exception stops the
		// drain: classes polled before it stay added, the failing one has already left the queue
		// without being recorded as loaded, later ones wait for the next flush, and no rebuild
		// happens.
		if (classLoadingCheckRequest.isEmpty()) {
			return true;
		} else {
			try {
				Class c;
				while ((c = classLoadingCheckRequest.poll()) != null) {
					hibCfg.addClass(c);// HibernateException, MappingException
					loadedPersistClasses.add(c);
				}
				// 重新buildSessionFactory
				rebuildSessionFactory();
			} catch (Exception ex) {
				String s = String.format(
						"%s on flushPoClassLoadingCheck : %s", ex.getClass()
								.getSimpleName(), ex.toString());
				log.error(s, ex);
				errInfo.append(s);
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a new factory from hibCfg. A rebuilt factory lets the connections of the one it
	 * replaces go.
	 */
	private void rebuildSessionFactory() {
		// The new factory is built before the old one is closed, so a failing build leaves the
		// previous factory in place.
		SessionFactory previous = sessionFactory;
		sessionFactory = hibCfg.buildSessionFactory();
		if (previous != null) previous.close();
	}

	/**
	 * MappingException, a subclass of HibernateException, is recorded per class and the loop goes
	 * on; any other HibernateException aborts with no rebuild. Example: A already loaded and B
	 * badly mapped appends B's message, rebuilds and returns true, so errInfo can hold text on
	 * success.
	 */
	public boolean addPoClasses(Class[] classes, StringBuffer errInfo) {
		try {
			for (Class c : classes) {
				if (!loadedPersistClasses.contains(c)) {
					try {
						hibCfg.addClass(c);// HibernateException, MappingException
						loadedPersistClasses.add(c);
					} catch (MappingException ex1) {
						errInfo.append("MappingException : " + ex1.getMessage());
					}
				}
			}
			rebuildSessionFactory();
		} catch (HibernateException ex1) {
			errInfo.append("HibernateException : " + ex1.getMessage());
			return false;
		}
		return true;
	}

	public boolean addPoClasses(List<Class> classes, StringBuffer errInfo) {
		Class[] ar = new Class[classes.size()];
		int i = 0;
		for (Class c : classes) {
			ar[i] = c;
			i++;
		}
		return addPoClasses(ar, errInfo);
	}

	/**
	 * Loads the file chosen by propertyFile, passes the keys through Htool.translateHibernateKeys
	 * and merges them with addProperties; any exception is logged and not rethrown.
	 */
	public void configByPropertyFile() {
		try {
			String fn =
					(propertyFile == null ? FACTORY_PROPERTY_FILE : propertyFile);
			InputStream stream = new FileInputStream(new File(fn));
			Properties pro = new Properties();
			pro.load(stream);
			stream.close();
			Htool.translateHibernateKeys(pro);
			this.hibCfg.addProperties(pro);
		} catch (Exception ex) {
			log.error("configByPropertyFile:" + ex.toString(), ex);
		}
	}

	public Session getSession(StringBuffer errInfo/* 输出 */) {
		return getSession(errInfo/* 输出 */, false, null);
	}

	public Session getSession(StringBuffer errInfo/* 输出 */,
			boolean warnOnError, Component messageBoxParent) {
		// A null buffer is replaced locally, so messages are then only logged or shown.
		if (errInfo == null) {
			errInfo = new StringBuffer();
		}
		try {
			if (sessionFactory == null)
				sessionFactory = hibCfg.buildSessionFactory();

			// An addition flagged by addXMLFile or addJar triggers a rebuild here, after any first
			// build above.
			if (dynaUpdate.getAndSet(false)) {
				rebuildSessionFactory();
			}
			// 每次打开一个新的session
			Session ses = sessionFactory.openSession();
			// Each call opens a new session that the caller must close with one of the close
			// methods.
			return ses;
		} catch (Exception ex) {
			String s =
					String.format(
							"%s.getSession occurs error: %s : %s",
							WfSessionManager.class.getSimpleName(),
							ex.getClass().getName(),
							ex.toString());
			log.error(s);
			if (errInfo != null) {
				errInfo.append(s);
			}
			// With warnOnError the message also appears in a modal Swing error dialog over
			// messageBoxParent; any failure returns null.
			if (warnOnError) {
				JOptionPane.showMessageDialog(messageBoxParent,
						errInfo.toString(), "错误", JOptionPane.ERROR_MESSAGE);
			}
			return null;
		}
	}

	public void setPropertyFile(String propertyFile) {
		this.propertyFile = propertyFile;
	}

	public String getPropertyFile() {
		return this.propertyFile;
	}

	public static void setGolobalXmlFile(String xmlFile) {
		WfSessionManager.golobalXmlFile = xmlFile;
	}

	public static String getGolobalXmlFile() {
		return WfSessionManager.golobalXmlFile;
	}

	public void addXMLFile(String fileName) {
		try {
			// A relative name resolves against the working directory.
			this.hibCfg.addFile(fileName);
			// The flag is set only if addFile succeeded; a failure is just logged, and the next
			// getSession does not rebuild for it.
			dynaUpdate.set(true);
		} catch (Exception ex) {
			log.error(ex.toString());
		}
	}

	public void addJar(String jarName) {
		try {
			this.hibCfg.addJar(new File(jarName));
			// As in addXMLFile, the rebuild waits for the next getSession, and failures are only
			// logged.
			this.dynaUpdate.set(true);
		} catch (Exception ex) {
			log.error(ex.toString());
		}
	}

	public Configuration getThisConfiguration() {
		return this.hibCfg;
	}

	public String getAlias() {
		return alias;
	}

	public String getDbEncoding() {
		return dbEncoding;
	}

	public void setDbEncoding(String dbEncoding) {
		this.dbEncoding = dbEncoding;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * Keyed by the handle SerialGenBean builds from poClass, serialField and the pair list.
	 */
	final Map<String, SerialGenBean> serialGenerators =
			new HashMap<String, SerialGenBean>();

	public SerialGenBean getSerialGenerator(String poClass, String serialField,
			boolean createOnAbsent) {
		return getSerialGenerator(poClass, serialField, null, createOnAbsent);
	}

	// 参数sbean的原子同步锁守护access
	public int fetchSerialPointer(SerialGenBean sbean, int initSerial, Ret ret) {
		// Returns the larger of the in-memory serial, first raised to initSerial, and the database
		// max(serialField), filtered by the pair list's criteria with each pair bound in list
		// order. Example: serial 5, initSerial 10 and db max 12 give 12, which is stored; db max 8
		// gives 10; no value gives 10. The max must come back as an Integer for the cast.
		if (sbean.serial.get() < initSerial) {
			sbean.serial.set(initSerial);
		}
		String hql =
				String.format("Select max(t.%s) from %s t ", sbean.serialField,
						sbean.poClass);
		HqlParameters hqlParameters = null;
		if (sbean.hqlFieldValuePairList != null
				&& !Toolfunc.isSetEmptyX(sbean.hqlFieldValuePairList.getParameters())) {
			hql += " where " + sbean.hqlFieldValuePairList.getCriteria("t");
			hqlParameters = new HqlParameters();
			for(HqlFieldValuePair pair : sbean.hqlFieldValuePairList.getParameters()) {
				hqlParameters.addParameter(pair.getType(), pair.getVal());
			}
		}

		Object o = Htool.hqlQuery_uniqueResult(this, hql, hqlParameters, ret);
		if (SGlobal.debugLogEnable){
			log.debug("fetchSerialPointer: %s", o);
		}
		if (o == null) {
			return sbean.serial.get();
		} else {
			int serialInDb = (Integer) o;
			if (serialInDb > sbean.serial.get()) {
				sbean.serial.set(serialInDb);
				return serialInDb;
			}
			return sbean.serial.get();
		}
	}

	/**
	 * 以poClass,field为键保持field的最大值
	 * 
	 * @param poClass
	 * @param serialField
	 * @param hqlFieldValuePairList
	 * @param createOnAbsent
	 * @return
	 */
	public SerialGenBean getSerialGenerator(String poClass, String serialField,
			HqlFieldValuePairList hqlFieldValuePairList, boolean createOnAbsent) {
		// When the bean is absent and createOnAbsent is false the result is null; a created bean
		// is stored under its own handle and logged.
		String key =
				SerialGenBean.getSHandle(poClass, serialField, hqlFieldValuePairList);
		SerialGenBean sbean = serialGenerators.get(key);
		if (sbean == null && createOnAbsent) {
			sbean =
					new SerialGenBean(poClass, serialField, hqlFieldValuePairList);
			serialGenerators.put(sbean.getSHandle(), sbean);
			log.info("连接 <%s> " + "创建序列号发生器：<%s>",
					alias,
					sbean.getSHandle());
		}
		return sbean;
	}

	public SerialGenBean getSerialGenerator(String shandle) {
		return serialGenerators.get(shandle);
	}

	public String toString() {
		return new ToStringBuilder(this).append("alias", alias).toString();
	}

	boolean loadBStudioPoClassesFlag = false;

	/**
	 * The flag is set once addPoClasses returns, whatever its result, and its error buffer is
	 * discarded, so later calls skip loading even if mappings failed.
	 */
	public void loadBStudioPoClasses() {
		if (loadBStudioPoClassesFlag) {
			return;
		}
		Class[] cc =
				new Class[]{TlArgsReg.class, TlFolder.class, TlTemplateReg.class,
						TlDomainReg.class, TlArgsUsingBuffer.class,
						TlTemplateTextReg.class};
		this.addPoClasses(cc, new StringBuffer());
		loadBStudioPoClassesFlag = true;
	}

	public Configuration getHibCfg() {
		return hibCfg;
	}
}
