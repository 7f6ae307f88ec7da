/*
 * Keeps one C3p0_onBca per alias in a static map, each wrapping a ComboPooledDataSource built from
 * Hibernate-style or c3p0-style properties. Callers get an instance with getC3p0, configure it
 * with a load or loadByHibernateArgs call, then borrow pooled connections with getConnection,
 * which may force the autocommit mode. getMetaConnection opens a separate unpooled connection with
 * the same settings, and finalize destroys the pool.
 */
package com.dormelio.pub.db;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 以标准方式建立与c3p0的接口
 *
 * 注意：有些方法没有标记synchronized，使用时在外部自行同步(c3p0类方法本身已经是线程安全的)。
 *
 */
public final class C3p0_onBca {

    static final Log log = LogFactory.getLog();
    /**
     * No code removes entries, so once created an instance stays registered for its alias and is
     * shared by every caller asking for that alias.
     */
    private static final Map<String, C3p0_onBca> pools = new ConcurrentHashMap<>();

    /**
     * Returns the registered instance or creates and registers a new one; it is returned
     * unconfigured, so a load method must run before getConnection. A constructor failure is
     * logged and null is returned.
     */
    public static C3p0_onBca getC3p0(String alias) {
        C3p0_onBca p = pools.get(alias);
        if (p == null) {
            try {
                p = new C3p0_onBca(alias);
                pools.put(alias, p);
            } catch (Exception ex) {
                log.error((Toolfunc.getCallLocation(ex.getStackTrace())) + ":" + ex.getMessage(), ex);
            }
        }
        return p;
    }

    private C3p0_onBca(String alias) {
        this.alias = alias;
    }

    /**
     * One line per registered pool; a pool whose statistics cannot be read is logged and adds an
     * empty string.
     */
    public static String getPoolsInfoDesc() {
        StringBuilder sb = new StringBuilder();
        for (C3p0_onBca c3p0 : pools.values()) {
            String s = "";
            try {
                s = String.format(
                        "c3p0=%s, NumConnections=%d, NumBusyConnectionsDefaultUser=%d, NumIdleConnectionsDefaultUser=%d, MaxPoolSize=%d, NumUnclosedOrphanedConnectionsDefaultUser=%d\n",
                        c3p0.alias,
                        c3p0.ds.getNumConnectionsDefaultUser(),
                        c3p0.ds.getNumBusyConnectionsDefaultUser(),
                        c3p0.ds.getNumIdleConnectionsDefaultUser(),
                        c3p0.ds.getMaxPoolSize(),
                        c3p0.ds.getNumUnclosedOrphanedConnectionsDefaultUser());

            } catch (Exception ex) {
                log.error((Toolfunc.getCallLocation(ex.getStackTrace())) + ":" + ex.getMessage(), ex);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Null until a load method runs; each load call replaces it with a new data source.
     */
    ComboPooledDataSource ds;
    /**
     * AutoCommit_default leaves connections as the pool hands them out; only a successful
     * checkAutoCommit changes it, so it survives reloads that fail to parse or skip that call.
     */
    ConnectionAutoCommit autoCommit = ConnectionAutoCommit.AutoCommit_default;
    final String alias;

    enum ConnectionAutoCommit {

        AutoCommit_default, AutoCommit_true, AutoCommit_false
    };

    public void loadByHibernateArgs(java.util.Map<String, String> argValues) throws PropertyVetoException {

        ds = new ComboPooledDataSource();
        ds.setDriverClass(argValues.get("hibernate.connection.driver_class"));
        ds.setJdbcUrl(argValues.get("hibernate.connection.url"));
        ds.setUser(argValues.get("hibernate.connection.username"));
        ds.setPassword(argValues.get("hibernate.connection.password"));
        // getArgVal maps both a missing and an empty value to "default".
        this.checkAutoCommit(getArgVal(argValues, "bca.connection.autoCommit", "default"));
        ds.setMaxPoolSize(Numtool.parseInt(argValues.get("hibernate.c3p0.max_size"), 20));
        ds.setMinPoolSize(Numtool.parseInt(argValues.get("hibernate.c3p0.min_size"), 1));
        ds.setMaxStatements(Numtool.parseInt(argValues.get("hibernate.c3p0.max_statements"), 20));
        ds.setIdleConnectionTestPeriod(Numtool.parseInt(argValues.get("hibernate.c3p0.idle_test_period"), 60));
        ds.setAcquireIncrement(Numtool.parseInt(argValues.get("hibernate.c3p0.acquire_increment"), 2));

        if (SGlobal.traceLogEnable) {
            log.debug("<%s> loadByHibernateArgs:%s, %s", this.alias, ds.getDescription(), ds);
        }
    }

    public void loadByHibernateArgs(java.util.Properties argValues) 
            throws PropertyVetoException {

        // The pool loaded before lets its connections go: idle ones now, lent ones when returned.
        if (ds != null) ds.resetPoolManager(false);
        ds = new ComboPooledDataSource();
        ds.setDriverClass(argValues.getProperty("hibernate.connection.driver_class"));
        ds.setJdbcUrl(argValues.getProperty("hibernate.connection.url"));
        ds.setUser(argValues.getProperty("hibernate.connection.username"));
        // The fallback applies only when the key is absent, so an empty value gives "AutoCommit_",
        // which fails in checkAutoCommit and keeps the previous mode.
        this.checkAutoCommit(argValues.getProperty("bca.connection.autoCommit", "default"));
        Htool.restorePin(argValues);
        // The password is read only after Htool.restorePin has run on the same properties, so
        // whatever that call leaves under the key is what the pool receives.
        String pass = argValues.getProperty("hibernate.connection.password");
        ds.setPassword(pass);

        ds.setMaxPoolSize(Numtool.parseInt(argValues.get("hibernate.c3p0.max_size"), 20));
        ds.setMinPoolSize(Numtool.parseInt(argValues.get("hibernate.c3p0.min_size"), 1));
        ds.setMaxStatements(Numtool.parseInt(argValues.get("hibernate.c3p0.max_statements"), 20));
        ds.setIdleConnectionTestPeriod(Numtool.parseInt(argValues.get("hibernate.c3p0.idle_test_period"), 60));
        ds.setAcquireIncrement(Numtool.parseInt(argValues.get("hibernate.c3p0.acquire_increment"), 2));

        if (SGlobal.traceLogEnable) {
            log.debug("<%s> loadByHibernateArgs:%s, %s", this.alias, ds.getDescription(), ds);
        }
    }

    /**
     * Uses c3p0.* keys rather than hibernate.* keys; it neither resets an earlier pool nor touches
     * autoCommit.
     */
    public void load(java.util.Properties p) throws PropertyVetoException {
        ds = new ComboPooledDataSource();
        ds.setDriverClass(p.getProperty("c3p0.driverClass"));
        ds.setJdbcUrl(p.getProperty("c3p0.jdbcUrl"));
        ds.setUser(p.getProperty("c3p0.user"));
        ds.setPassword(p.getProperty("c3p0.password"));
        ds.setMaxPoolSize(Numtool.parseInt(p.getProperty("c3p0.maxPoolSize"), 20));
        ds.setMinPoolSize(Numtool.parseInt(p.getProperty("c3p0.minPoolSize"), 1));
        ds.setMaxStatements(Numtool.parseInt(p.getProperty("c3p0.maxStatements"), 20));
        ds.setIdleConnectionTestPeriod(Numtool.parseInt(p.getProperty("c3p0.idleConnectionTestPeriod"), 60));
        ds.setAcquireIncrement(Numtool.parseInt(p.getProperty("c3p0.acquireIncrement"), 2));

        if (SGlobal.traceLogEnable) {
            log.debug("<%s> loadByHibernateArgs:%s, %s", this.alias, ds.getDescription(), ds);
        }
    }

    /**
     * Reads the file into a fresh Properties and delegates to load(Properties), so the same c3p0.*
     * keys apply.
     */
    public void load(String propertyFile) throws FileNotFoundException, IOException, PropertyVetoException {
        FileInputStream stream = new FileInputStream(new File(propertyFile));
        java.util.Properties pro = new java.util.Properties();
        pro.load(stream);
        stream.close();
        this.load(pro);
    }

    /**
     * Get a Connection object...
     */
    public Connection getConnection() {
        try {
            // Requires a prior load; pool failures are logged and null is returned instead of
            // throwing.
            Connection c = ds.getConnection();

            // The default case sets nothing, so the pool's own autocommit setting stands.
            switch (this.autoCommit) {
                case AutoCommit_true:
                    c.setAutoCommit(true);
                    break;
                case AutoCommit_false:
                    c.setAutoCommit(false);
                    break;
            }

            return c;
        } catch (SQLException e) {
            log.error((Toolfunc.getCallLocation(e.getStackTrace())) + ":" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Get a java.sql.Connection object...
     */
    public java.sql.Connection getMetaConnection() {
        // Bypasses the pool: a fresh DriverManager connection built from the pool's driver, URL,
        // user and password, which the caller must close itself.
        try {
            if (ds == null) {
                log.error("getMetaConnection:%s err: ds is null:%s at:%s", this.alias, Timetool.getSysTimeString(), Toolfunc.getCallStack());
                return null;
            }

            log.debug("getMetaConnection:%s:%s,%s,...:%s", this.alias, ds.getJdbcUrl(), ds.getUser(), Timetool.getSysTimeString());

            // Loads the driver class so DriverManager can find it before connecting.
            Class.forName(ds.getDriverClass());
            java.sql.Connection con = DriverManager.getConnection(ds.getJdbcUrl(), ds.getUser(), ds.getPassword());
            log.debug("getMetaConnection:数据库连接成功:%s:%s", this.alias, Timetool.getSysTimeString());
            return con;
        } catch (Exception e) {
            log.error((Toolfunc.getCallLocation(e.getStackTrace())) + ":" + e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Destroys the wrapped data source, closing its pooled connections, when the instance is
        // collected.
        DataSources.destroy(ds);
        super.finalize();
    }

    /**
     * Returns an empty string before any load has run.
     */
    public String getUser() {
        return (ds == null) ? "" : ds.getUser();
    }

    private String getArgVal(java.util.Map<String, String> argValues,
            String argName, String defVal) {
        String val = argValues.get(argName);
        return (val == null || val.isEmpty()) ? defVal : val;
    }

    /**
     * Example: "true" selects AutoCommit_true and "default" AutoCommit_default, while "TRUE" or
     * "yes" match no constant because valueOf is case-sensitive, so the error is logged and
     * autoCommit keeps its value.
     */
    private void checkAutoCommit(String val) {
        try {
            autoCommit = ConnectionAutoCommit.valueOf("AutoCommit_" + val);
        } catch (Exception ex) {
            log.error(this.alias + ".checkAutoCommit error:" + val, ex);
        }
    }
}
