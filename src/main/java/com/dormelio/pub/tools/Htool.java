/*
 * Static helpers run Hibernate HQL, native SQL and object persistence through sessions obtained
 * from a WfSessionManager, and close JDBC and Hibernate resources. Most operations come in pairs.
 * The WfSessionManager overload opens a session, calls the Session overload and closes the
 * session. The Session overload begins a transaction, does the work and commits; on any exception
 * it appends a message to the caller's errInfo buffer, rolls back, logs, and returns false, -1 or
 * null instead of throwing. Two database session managers are created lazily and cached in static
 * fields, after their properties pass through a configured pass coder, and a shared map turns Java
 * classes into Hibernate types.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.impl.file.I_FileTableSession;
import com.dormelio.kernel.util.GeorageRegister;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.HqlPara;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.pif.I_BcaPassCoder;
import com.dormelio.service.ps.I_BcaDataPlugin;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.service.ps.PoUpdateQueue;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.property.Setter;
import org.hibernate.type.Type;

/**
 * Every member is static, so callers never create instances and the only shared state is the
 * static fields below.
 */
public class Htool {

    /**
     * Every catch block in this class logs through this logger as well as writing to errInfo.
     */
    public static Log log = LogFactory.getLog();
    /**
     * Read once at class load; the query methods ask it whether SQL logging is switched on.
     */
    static final PubConfig pubcfg = PubConfig.getConfig();
    //-----------------  映射hibernate Type---------
    static final Map<Class, Type> htypesMap = new ConcurrentHashMap<Class, Type>();

    static {
        // Boxed and primitive forms map to the same Hibernate type, so getHType(int.class) and
        // getHType(Integer.class) both give INTEGER; the map is written only in this static block.
        htypesMap.put(String.class, Hibernate.STRING);
        htypesMap.put(Integer.class, Hibernate.INTEGER);
        htypesMap.put(int.class, Hibernate.INTEGER);
        htypesMap.put(Long.class, Hibernate.LONG);
        htypesMap.put(long.class, Hibernate.LONG);
        htypesMap.put(Float.class, Hibernate.FLOAT);
        htypesMap.put(float.class, Hibernate.FLOAT);
        htypesMap.put(Double.class, Hibernate.DOUBLE);
        htypesMap.put(double.class, Hibernate.DOUBLE);
        htypesMap.put(Boolean.class, Hibernate.BOOLEAN);
        htypesMap.put(boolean.class, Hibernate.BOOLEAN);
        // Timestamp is the only date type registered, so java.util.Date or java.sql.Date fall back
        // to Hibernate.OBJECT in getHType.
        htypesMap.put(Timestamp.class, Hibernate.TIMESTAMP);
    }
    //----------- Hibernate配置文件 ---------
    /**
     * Bca Hibernate 配置文件
     */
    public static final String BCA_HIBERNATE_PRPERTY_FILE = SGlobal.getConfigFilePath("bca-hibernate.properties");
    /**
     * Bcalog Hibernate 配置文件
     */
    public static final String BCALOG_HIBERNATE_PRPERTY_FILE = SGlobal.getConfigFilePath("bcalog-hibernate.properties");

    /**
     * Stays null until getBcaSessionManager opens a session factory successfully, and is reset to
     * null when opening fails so the next call retries.
     */
    private static WfSessionManager bcaSessionManager = null;
    /**
     * Same caching rule for the bcalog database, filled by getBcaLogSessionManager.
     */
    private static WfSessionManager bcalogSessionManager = null;

    /**
     * 获取Java类型对应的Hibernate类型
     *
     * @param c 参数类型
     * @return Hibernate类型
     */
    public static Type getHType(Class c) {
        // The lookup uses the exact Class object, so subclasses are not matched; an unregistered
        // class such as BigDecimal.class yields Hibernate.OBJECT, never null.
        Type t = htypesMap.get(c);
        return t == null ? Hibernate.OBJECT : t;
    }

    /**
     * 提交并关闭session
     *
     * @param tx
     * @param session
     * @param errInfo
     *
     * @return true, 成功提交并关闭session；false，操作中存在异常（详细异常信息参见errInfo)
     *
     * @throws HibernateException
     */
    public static boolean closeSessionWithCommit(Transaction tx, Session session, StringBuffer errInfo) throws HibernateException {
        // These checks run only with assertions enabled; without them a null tx fails at the
        // commit call.
        assert tx != null;
        assert session != null;

        // A commit failure is thrown out of this method before the session is closed, so the
        // caller must close the session in its own catch, as sqlsUpdate does.
        tx.commit();
        return closeSession(session, errInfo);
    }

    /**
     * 关闭session并记录异常信息
     *
     * @param tx
     * @param session
     * @param errInfo 记录异常信息
     *
     * @return true, 成功关闭；false, 操作中存在异常；详细异常信息参见errInfo。
     */
    public static boolean closeSessionWithRollback(Transaction tx, Session session, StringBuffer errInfo) {
        assert session != null;

        // tx may be null, for example when beginTransaction itself failed; then only the session
        // is closed.
        if (tx != null) {
            try {
                // A rollback error is recorded but does not stop the close below, so the returned
                // value reflects only whether the close succeeded.
                tx.rollback();
            } catch (Exception ex) {
                errInfo.append(ex.toString());
                log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            }
        }

        return closeSession(session, errInfo);
    }

    /**
     * 提交事务
     *
     * @param tx
     * @param errInfo 记录异常信息
     *
     * @return true, 成功提交；false，事务异常并已经回滚。
     */
    public static boolean commit(Transaction tx, StringBuffer errInfo) {
        // A null transaction is treated as nothing to commit and counts as success.
        if (tx == null) {
            return true;
        }

        assert tx != null;
        try {
            tx.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        // After a failed commit the transaction is rolled back here, so the caller gets false with
        // the commit error and any rollback error both appended to errInfo.
        rollback(tx, errInfo);
        return false;
    }

    /**
     * 提交事务
     *
     * @param con
     * @param errInfo 记录异常信息
     *
     * @return true, 成功提交；false，事务异常并已经回滚。
     */
    public static boolean commit(Connection con, StringBuffer errInfo) {
        // Same contract as the Transaction overload, but on a raw JDBC connection.
        if (con == null) {
            return true;
        }

        assert con != null;
        try {
            con.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        // The rollback outcome does not change the result; false means only that the commit
        // failed.
        rollback(con, errInfo);
        return false;
    }

    /**
     * 在一个事务中依次执行队列中的HQL更新语句
     *
     * @param wfSessionManager
     * @param hqls
     * @return 执行结果
     */
    public static Ret hqlstrUpdateQueue(WfSessionManager wfSessionManager, Queue<String> hqls) {
        // A fresh buffer for each call; its text becomes the Ret message on both success and
        // failure.
        StringBuffer errInfo = new StringBuffer();
        // getSession reports its own failure through errInfo, which is why that text becomes the
        // failure Ret.
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return Ret.getFailureRet(errInfo.toString());
        }

        try {
            // The private overload drains hqls in one transaction; false means it has already
            // rolled back.
            boolean b = hqlstrUpdateQueue(session, hqls, errInfo);
            // A close error is appended to errInfo and, on success, ends up in the success Ret's
            // message.
            closeSession(session, errInfo);
            return b ? Ret.getSuccessRet(errInfo.toString()) : Ret.getFailureRet(errInfo.toString());
        } catch (Exception ex) {
            closeSession(session, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getFailureRet(errInfo.toString());
        }
    }

    public static boolean rollback(Connection cn, StringBuffer errInfo) {
        // A null connection counts as success; a rollback error gives false with its text in
        // errInfo.
        if (cn == null) {
            return true;
        }

        assert cn != null;
        try {
            cn.rollback();
            return true;
        } catch (Exception ex) {
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 事务回滚
     *
     * @param tx
     * @param errInfo 记录异常信息
     *
     * @return true, 无异常；false，事务异常并已经回滚。
     */
    public static boolean rollback(Transaction tx, StringBuffer errInfo) {
        // A null transaction counts as success, so callers may pass the value left over from a
        // failed beginTransaction.
        if (tx == null) {
            return true;
        }

        assert tx != null;
        try {
            tx.rollback();
            return true;
        } catch (Exception ex) {
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 关闭session。
     *
     * @param session
     * @param errInfo 异常时记录异常信息
     *
     * @return true, 成功关闭；false，关闭异常（详情见errInfo）
     */
    public static boolean closeSession(Session session, StringBuffer errInfo) {
        // Null-safe so callers can pass a session that was never opened.
        if (session == null) {
            return true;
        }

        try {
            session.close();
            return true;
        } catch (Exception ex) {
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * Same contract for file-table sessions.
     */
    public static boolean closeSession(I_FileTableSession session, StringBuffer errInfo) {
        if (session == null) {
            return true;
        }

        try {
            session.close();
            return true;
        } catch (Exception ex) {
            errInfo.append(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * Unlike the session closers, the error is logged by logging the whole errInfo buffer, so
     * earlier messages already in it are logged again with this one.
     */
    public static boolean closeStatement(Statement stmt, StringBuffer errInfo) {
        if (stmt == null) {
            return true;
        }

        try {
            stmt.close();
            return true;
        } catch (Exception ex) {
            errInfo.append(ex.toString());
            log.error(errInfo.toString());
        }

        return false;
    }

    /**
     * example: getHibExpressWithAlias("dateDNow, trackID", ", ", "s") will
     * return : "s.dateDNow, s.trackID" example:
     * getHibExpressWithAlias("dateDNow,\ntrackID", "\n", "s") will return :
     * "s.dateDNow,\ns.trackID"
     *
     * @param express 需要解析的文本字段列表（类属性列表）
     * @param delimeter 分隔符
     * @param alias 别名
     *
     * @return 追加别名指向后的表达式
     */
    public static String getHibExpressWithAlias(String express, String delimeter, String alias) {
        String realDelimeter;
        // A multi-character delimiter is first replaced by a single marker character, so split
        // works on one character; pieces are later rejoined with the original delimiter, keeping
        // its exact spacing. Both replaceAll and split read their argument as a regular
        // expression.
        if (delimeter.length() > 1) {
            realDelimeter = Character.toString('\u00fe');
            express = express.replaceAll(delimeter, realDelimeter);
        } else {
            realDelimeter = delimeter;
        }

        StringBuilder sb = new StringBuilder();
        boolean head = true;
        // Whitespace around each name is removed by trim, not by split: for ("a ,b", ",", "t") the
        // pieces "a " and "b" become "t.a,t.b".
        String[] ss = express.split(realDelimeter);
        for (String s : ss) {
            // The separator goes before every name but the first, so no trailing delimiter
            // appears; an empty express splits into one empty piece and yields just the alias and
            // a dot.
            if (head) {
                head = false;
            } else {
                sb.append(delimeter);
            }
            sb.append(alias).append('.').append(s.trim());
        }
        return sb.toString();
    }

    /**
     * Only SQLException is caught; the message, together with anything already in errInfo, is
     * logged.
     */
    public static boolean closePreparedStatement(PreparedStatement pstmt, StringBuffer errInfo) {
        if (pstmt == null) {
            return true;
        }

        try {
            pstmt.close();
            return true;
        } catch (SQLException ex) {
            errInfo.append(String.format("closePreparedStatement error, SQLException: %s", ex.toString()));
            log.error(errInfo.toString());
        }

        return false;
    }

    /**
     * Same contract as closePreparedStatement; the whole errInfo buffer is logged on failure.
     */
    public static boolean closeResultset(ResultSet rs, StringBuffer errInfo) {
        if (rs == null) {
            return true;
        }

        try {
            rs.close();
            return true;
        } catch (SQLException ex) {
            errInfo.append(String.format("close ResultSet error, SQLException: %s", ex.toString()));
            log.error(errInfo.toString());
        }

        return false;
    }

    /**
     * Writes one line per column into a single info log entry.
     */
    public static void logResultSetMetaData(String title, ResultSetMetaData meta) {
        StringBuffer sb = new StringBuffer(title).append("\n");
        try {
            int cols = meta.getColumnCount();
            // JDBC numbers columns from 1, hence the loop bounds; any exception from the metadata
            // skips the info log entirely and is logged as an error instead.
            for (int i = 1; i <= cols; ++i) {
                String tableName = meta.getTableName(i);
                String catalogName = meta.getCatalogName(i);
                int columnType = meta.getColumnType(i);
                String columnTypeName = meta.getColumnTypeName(i);
                String columnClassName = meta.getColumnClassName(i);
                String columnName = meta.getColumnName(i);
                String columnLabel = meta.getColumnLabel(i);
                sb.append(String.format("col<%d>: tableName=<%s>; catalogName=<%s>; columnType=<%d>;"
                        + " columnTypeName=<%s>; columnClassName=<%s>; columnName=<%s>; columnLabel=<%s>\n",
                        i, tableName, catalogName, columnType, columnTypeName, columnClassName, columnName, columnLabel));
            }
            log.info(sb.toString());
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
    }

    /**
     * Get bcadb WfSessionManager
     *
     * @param errInfo
     * @return WfSessionManager，打开失败时为null
     */
    public static WfSessionManager getBcaSessionManager(StringBuffer errInfo) {
        // Callers may pass null when they need no error text; messages then go to a private buffer
        // and are lost.
        if (errInfo == null) {
            errInfo = new StringBuffer();
        }

        // Created on the first call only; later calls reuse the cached manager without rereading
        // the properties file.
        if (bcaSessionManager == null) {
            Properties p = Filetool.loadPropertiesFromFile(BCA_HIBERNATE_PRPERTY_FILE);
            // Replaces the stored password with its decoded form before the session factory sees
            // the properties.
            translateHibernateKeys(p);
            bcaSessionManager = WfSessionManager.getWfSessionManager("bca");
            // On failure the cached field is cleared, so null is returned and the next call
            // reloads the file and tries again.
            if (!bcaSessionManager.openSessionFactory(p, errInfo)) {
                bcaSessionManager = null;
            }
        }

        return bcaSessionManager;
    }

    /**
     * Get bcalog WfSessionManager
     *
     * @param errInfo
     * @return WfSessionManager，打开失败时为null
     */
    public static WfSessionManager getBcaLogSessionManager(StringBuffer errInfo) {
        // Mirrors getBcaSessionManager for the bcalog file; here a null errInfo is replaced only
        // when a new manager must be opened.
        if (bcalogSessionManager == null) {
            if (errInfo == null) {
                errInfo = new StringBuffer();
            }

            Properties p = Filetool.loadPropertiesFromFile(BCALOG_HIBERNATE_PRPERTY_FILE);
            translateHibernateKeys(p);
            bcalogSessionManager = WfSessionManager.getWfSessionManager("bcalog");
            if (!bcalogSessionManager.openSessionFactory(p, errInfo)) {
                bcalogSessionManager = null;
            }
        }

        return bcalogSessionManager;
    }

    public static boolean savePersistObjects(WfSessionManager wfSessionManager, Collection persistObjects, StringBuffer errInfo) {
        // Saves all objects in a single transaction, since commitAtEveryObject is false.
        return savePersistCollection(wfSessionManager, persistObjects, false, errInfo);
    }

    public static boolean savePersistCollection(WfSessionManager wfSessionManager, Collection persistObjects, boolean commitAtEveryObject, StringBuffer errInfo) {
        assert wfSessionManager != null;
        assert errInfo != null;

        // The session is opened here and closed before returning, whatever the save result.
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return false;
        }

        boolean b = savePersistCollection(session, persistObjects, commitAtEveryObject, errInfo);
        closeSession(session, errInfo);
        return b;
    }

    public static boolean savePersistCollection(Session session, Collection persistObjects, StringBuffer errInfo) {
        return savePersistCollection(session, persistObjects, false, errInfo);
    }

    public static boolean savePersistCollection(Session session, Collection persistObjects, boolean commitAtEveryObject, StringBuffer errInfo) {
        assert session != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            // One transaction is open while objects are saved; in per-object mode it is replaced
            // after every commit.
            tx = session.beginTransaction();
            for (Object po : persistObjects) {
                session.save(po);

                // With commitAtEveryObject each save is committed on its own and a new transaction
                // begun; for three objects where the third save throws, the first two stay
                // committed and only the third is rolled back.
                if (commitAtEveryObject) {
                    if (!commit(tx, errInfo)) {
                        // commit has already rolled back on failure, so the method returns
                        // directly.
                        return false;
                    }
                    tx = session.beginTransaction();
                }
            }

            // Commits the single transaction, or in per-object mode the last, empty transaction
            // begun after the final object.
            return commit(tx, errInfo);
        } catch (Exception ex) {
            errInfo.append(String.format("save persist object failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            // tx may still be null if beginTransaction threw; rollback treats null as nothing to
            // undo.
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 将队列中所有对象持久化
     *
     * @param session
     * @param newOrdersFifo 待持久化的对象队列
     * @param errInfo
     * @return true : 持久化成功；false：持久化异常。
     */
    public static boolean savePersistQueue(Session session, Queue newOrdersFifo, StringBuffer errInfo) {
        assert session != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Drains the queue with poll until it returns null; objects taken off before a failure
            // are not put back even though their saves are rolled back.
            for (Object po = newOrdersFifo.poll(); po != null; po = newOrdersFifo.poll()) {
                session.save(po);
            }

            // Unlike savePersistCollection, a commit failure here throws into the catch, which
            // then rolls back.
            tx.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("save persist object failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 将持久对象持久化
     *
     * @param wfSessionManager
     * @param persistObject
     * @param errInfo
     *
     * @return true : 持久化成功；false：持久化异常。
     */
    public static boolean savePersistObject(WfSessionManager wfSessionManager, Object persistObject, StringBuffer errInfo) {
        // Opens a session, saves in its own transaction, then closes the session even when the
        // save failed.
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return false;
        }

        boolean b = savePersistObject(session, persistObject, errInfo);
        closeSession(session, errInfo);
        return b;
    }

    /**
     * 将持久对象持久化。
     *
     * @param session
     * @param persistObject
     * @param errInfo
     *
     * @return true : 持久化成功；false：持久化异常。
     */
    public static boolean savePersistObject(Session session, Object persistObject, StringBuffer errInfo) {
        assert session != null;
        // These preconditions are checked only when assertions are enabled.
        assert persistObject != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.save(persistObject);
            tx.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("save persist object failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 更新持久对象
     *
     * @param wfSessionManager
     * @param poUpdateBean
     * @param errInfo
     *
     * @return true : 更新成功；false：更新异常。
     */
    public static boolean updatePersistObject(WfSessionManager wfSessionManager, PoUpdateBean poUpdateBean, StringBuffer errInfo) {
        // One session per call, closed after the update has committed or rolled back.
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return false;
        }
        boolean b = updatePersistObject(session, poUpdateBean, errInfo);
        closeSession(session, errInfo);
        return b;
    }

    /**
     * 更新持久对象
     *
     * @param wfSessionManager
     * @param act
     * @param po
     * @param errInfo
     *
     * @return true : 更新成功；false：更新异常。
     */
    public static boolean updatePersistObject(WfSessionManager wfSessionManager, PoUpdateAction act, Object po, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return false;
        }
        boolean b = updatePersistObject(session, act, po, errInfo);
        closeSession(session, errInfo);
        return b;
    }

    /**
     * 持久化对象的增加、删除、修改操作
     *
     * @param session
     * @param poUpdateBean
     * @param errInfo
     *
     * @return true : 持久化成功；false：持久化异常。
     */
    public static boolean updatePersistObject(Session session, PoUpdateBean poUpdateBean, StringBuffer errInfo) {
        assert session != null;
        assert poUpdateBean != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            tx = session.beginTransaction();

            // Dispatches on the action inside the one transaction begun above; the first four map
            // to the Session method of the same name. Switching on a null act throws
            // NullPointerException, which the catch reports as a failure.
            switch (poUpdateBean.act) {
                case Save:
                    session.save(poUpdateBean.po);
                    break;
                case Update:
                    session.update(poUpdateBean.po);
                    break;
                case Delete:
                    session.delete(poUpdateBean.po);
                    break;
                case SaveOrUpdate:
                    session.saveOrUpdate(poUpdateBean.po);
                    break;
                case ParaBindedHql: {
                    // po must be a ParaBindedHql for this action, otherwise the cast fails and the
                    // transaction rolls back.
                    ParaBindedHql bhql = (ParaBindedHql) poUpdateBean.po;
                    Query qry = session.createQuery(bhql.hql);
                    assert qry != null;

                    // Parameters are bound by position from index 0 in the order getParameters
                    // returns them, each with its own Hibernate type: a first value A binds to the
                    // first positional parameter and a second value B to the next.
                    if (bhql.p != null) {
                        int i = 0;
                        for (HqlPara p : bhql.p.getParameters()) {
                            qry.setParameter(i++, p.getVal(), p.getType());
                        }
                    }

                    // The affected-row count is discarded; true is returned however many rows
                    // matched, including zero.
                    qry.executeUpdate();
                }
                break;
                case BcaDataPlugin: {
                    // dataAct runs after beginTransaction and before commit; a null plugin is
                    // skipped and the empty transaction still commits.
                    I_BcaDataPlugin dplug = (I_BcaDataPlugin) poUpdateBean.po;
                    if (dplug != null) {
                        dplug.dataAct();
                    }
                }
                break;
                // Unlisted actions do nothing, yet the transaction commits and true is returned;
                // the private queue overload throws instead.
                default:
                    break;
            }

            tx.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("update persist object failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 持久化对象的增加、删除、修改操作
     *
     * @param session
     * @param act
     * @param persistObject
     * @param errInfo
     *
     * @return true : 持久化成功；false：持久化异常。
     */
    public static boolean updatePersistObject(Session session, PoUpdateAction act, Object persistObject, StringBuffer errInfo) {
        // Wraps the pair in a PoUpdateBean so both forms share one implementation.
        return updatePersistObject(session, new PoUpdateBean(act, persistObject), errInfo);
    }

    /**
     * 将队列中所有HQL 进行更新
     *
     * @param session
     * @param hqls 待执行的HQL队列
     * @param errInfo
     * @return true : 更新成功；false：更新异常。
     */
    public static boolean hqlUpdateQueue(Session session, Queue<ParaBindedHql> hqls, StringBuffer errInfo) {
        assert session != null;
        assert errInfo != null;

        Transaction tx = null;
        ParaBindedHql phql = null;
        try {
            tx = session.beginTransaction();
            // Each HQL is taken off the queue before it runs, so after a failure the queue holds
            // only statements never attempted; those executed earlier are rolled back but not
            // returned to the queue.
            for (phql = hqls.poll(); phql != null; phql = hqls.poll()) {
                Query qry = session.createQuery(phql.hql);

                if (phql.p != null) {
                    int i = 0;
                    for (HqlPara p : phql.p.getParameters()) {
                        qry.setParameter(i++, p.getVal(), p.getType());
                    }
                }

                // Each statement with its parameters is logged only when tracing is switched on
                // globally.
                if (SGlobal.traceLogEnable) {
                    log.debug("----hqlUpdate----:" + phql);
                }
                qry.executeUpdate();
            }

            tx.commit();
            return true;
        } catch (Exception ex) {
            // phql names the statement that failed; if the commit itself fails the loop has
            // already ended with phql null, so the message shows null.
            errInfo.append(String.format("hqlUpdate <%s> failed. %s : %s.", phql, ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 将队列中所有HQL 进行更新
     *
     * @param wfSessionManager
     * @param hqls
     * @return 执行结果
     */
    public static Ret hqlUpdateQueue(WfSessionManager wfSessionManager, Queue<ParaBindedHql> hqls) {
        // Same wrapper shape as hqlstrUpdateQueue, but for queued HQL with bound parameters.
        StringBuffer errInfo = new StringBuffer();
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return Ret.getFailureRet(errInfo.toString());
        }

        try {
            boolean b = hqlUpdateQueue(session, hqls, errInfo);
            closeSession(session, errInfo);
            return b ? Ret.getSuccessRet(errInfo.toString()) : Ret.getFailureRet(errInfo.toString());
        } catch (Exception ex) {
            closeSession(session, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getFailureRet(errInfo.toString());
        }
    }

    /**
     * 更新持久对象（包括删除，更新，增加）
     *
     * @param wfSessionManager
     * @param hql
     * @param hqlParameters
     * @return 更新记录数或-1(异常）
     */
    public static int hqlUpdate(WfSessionManager wfSessionManager, String hql, HqlParameters hqlParameters, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            // -1 both when no session could be opened and when the update failed.
            return -1;
        }

        try {
            // The Session overload has already committed or rolled back, so only the close
            // remains.
            int rows = hqlUpdate(session, hql, hqlParameters, errInfo);
            closeSession(session, errInfo);
            return rows;
        } catch (Exception ex) {
            closeSession(session, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return -1;
        }
    }

    /**
     * 更新持久对象（包括删除，更新，增加）
     *
     * @param session HibernateSession
     * @param hql HQL语句
     * @param hqlParameters 参数
     * @param errInfo 记录异常信息
     *
     * @return 更新记录数或-1(异常）
     */
    public static int hqlUpdate(Session session, String hql, HqlParameters hqlParameters, StringBuffer errInfo) {
        assert session != null;
        assert hql != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            Query qry = session.createQuery(hql);
            assert qry != null;

            // A null hqlParameters runs the HQL with no bound values.
            if (hqlParameters != null) {
                int i = 0;
                for (HqlPara p : hqlParameters.getParameters()) {
                    qry.setParameter(i++, p.getVal(), p.getType());
                }
            }

            // The count is returned only after the commit succeeds: an update touching 4 rows
            // returns 4, but if commit throws, the catch rolls back and returns -1.
            int rows = qry.executeUpdate();
            tx.commit();
            return rows;
        } catch (Exception ex) {
            errInfo.append(String.format("hqlUpdate <%s> failed. %s : %s.", hql, ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return -1;
    }

    /**
     * 持久化查询
     *
     * @param session
     * @param hql HQL语句
     * @param errInfo 记录异常信息
     *
     * @return List:查询结果或null(异常)
     */
    public static List hqlQuery(Session session, String hql, StringBuffer errInfo) {
        assert session != null;
        assert hql != null;
        assert errInfo != null;
        try {
            // SQL is logged only when both the configuration switch and the global debug flag are
            // on.
            if (pubcfg.isSqlLogEnabled() && SGlobal.debugLogEnable) {
                log.debug("hql:<%s>", hql);
            }
            // No transaction is begun for queries; the list is returned as Hibernate builds it.
            return session.createQuery(hql).list();
        } catch (Exception ex) {
            errInfo.append(String.format("hqlQuery <%s> failed. %s : %s.", hql, ex.getClass().getName(), ex.toString()));
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * 持久化查询单个记录
     *
     * @param session
     * @param hql HQL语句
     * @param errInfo 记录异常信息
     * @return 查询结果或null(异常)
     */
    public static Object hqlQuery_uniqueResult(Session session, String hql, StringBuffer errInfo) {
        assert session != null;
        assert hql != null;
        assert errInfo != null;
        try {
            if (pubcfg.isSqlLogEnabled() && SGlobal.debugLogEnable) {
                log.debug("hql:<%s>", hql);
            }
            // uniqueResult throws when more than one row matches, which lands in the catch and
            // gives null, the same as no row; only errInfo tells the two apart.
            return session.createQuery(hql).uniqueResult();
        } catch (Exception ex) {
            errInfo.append(String.format("hqlQuery_uniqueResult <%s> failed. %s : %s.", hql, ex.getClass().getName(), ex.toString()));
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * 持久化查询
     *
     * @param wfSessionManager
     * @param hql HQL语句
     * @param errInfo 记录异常信息
     *
     * @return List:查询结果或null(异常)
     */
    public static List hqlQuery(WfSessionManager wfSessionManager, String hql, StringBuffer errInfo) {
        // The session is closed before the list is returned, so objects in it are detached from
        // any session.
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return null;
        }

        List list = hqlQuery(session, hql, errInfo);
        closeSession(session, errInfo);
        return list;
    }

    /**
     * 持久化查询单个记录
     *
     * @param wfSessionManager
     * @param hql HQL语句
     * @param errInfo 记录异常信息
     *
     * @return 查询结果或null(异常)
     */
    public static Object hqlQuery_uniqueResult(WfSessionManager wfSessionManager, String hql, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return null;
        }

        Object o = hqlQuery_uniqueResult(session, hql, errInfo);
        closeSession(session, errInfo);
        return o;
    }

    /**
     * 持久化查询
     *
     * @param session
     * @param hql HQL语句
     * @param hqlParameters 参数
     * @param errInfo 记录异常信息
     *
     * @return List:查询结果或null(异常)
     */
    public static List hqlQuery(Session session, String hql, HqlParameters hqlParameters, StringBuffer errInfo) {
        assert session != null;
        assert hql != null;
        assert errInfo != null;
        try {
            if (pubcfg.isSqlLogEnabled() && SGlobal.debugLogEnable) {
                log.debug("hql:<%s>, paras:<%s>", hql, hqlParameters);
            }
            Query qry = session.createQuery(hql);

            // The binding index starts at 0 and follows the order of getParameters.
            int i = 0;
            if (hqlParameters != null) {
                for (HqlPara p : hqlParameters.getParameters()) {
                    qry.setParameter(i++, p.getVal(), p.getType());
                }
            }

            return qry.list();
        } catch (Exception ex) {
            errInfo.append(String.format("hqlQuery <%s> failed. %s.", hql, ex.toString()));
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * 持久化查询一行记录
     *
     * @param session
     * @param hql HQL语句
     * @param hqlParameters 参数
     * @param ret 结果码：0, 查询成功；1，无数据；-1，异常
     *
     * @return 查询结果或null（无数据或异常）
     */
    public static Object hqlQuery_uniqueResult(Session session, String hql, HqlParameters hqlParameters, Ret ret) {
        // ret must be non-null; it carries both the result code and the messages.
        assert session != null;
        assert hql != null;

        try {
            if (pubcfg.isSqlLogEnabled() && SGlobal.debugLogEnable) {
                log.debug("hql:<%s>, paras:<%s>", hql, hqlParameters);
            }
            Query qry = session.createQuery(hql);

            int i = 0;
            if (hqlParameters != null) {
                for (HqlPara p : hqlParameters.getParameters()) {
                    qry.setParameter(i++, p.getVal(), p.getType());
                }
            }

            // Limiting to one row keeps uniqueResult from throwing when several rows match: three
            // matches yield the first row returned, with code 0.
            qry.setMaxResults(1);
            Object obj = qry.uniqueResult();
            // A matched row whose selected value is null cannot be told apart from no row; both
            // give code 1.
            if (obj == null) {
                ret.setRetVal(1);
                ret.addInfo("hql record set is empty.");
            } else {
                ret.setRetVal(0);
            }

            return obj;
        } catch (Exception ex) {
            // On failure the code is -1 and the HQL with the exception text is added to ret; the
            // same text is logged.
            ret.setRetVal(-1);
            ret.addInfo("hqlQuery <%s> failed. %s.", hql, ex.toString());
            log.error(ret.getInfoString(), ex);
        }

        return null;
    }

    /**
     * 持久化查询
     *
     * @param wfSessionManager
     * @param hql HQL语句
     * @param hqlParameters 参数
     * @param errInfo 记录异常信息
     *
     * @return List:查询结果或null(异常)
     */
    public static List hqlQuery(WfSessionManager wfSessionManager, String hql, HqlParameters hqlParameters, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return null;
        }

        List list = hqlQuery(session, hql, hqlParameters, errInfo);
        closeSession(session, errInfo);
        return list;
    }

    /**
     * 持久化查询一个查询记录
     *
     * @param wfSessionManager
     * @param hql HQL语句
     * @param hqlParameters 参数
     * @param ret 记录结果码及异常信息
     *
     * @return 查询结果或null（无数据或异常）
     */
    public static Object hqlQuery_uniqueResult(WfSessionManager wfSessionManager, String hql, HqlParameters hqlParameters, Ret ret) {
        // Session errors are written into the buffer held by ret, and the code is then forced to
        // -1.
        Session session = wfSessionManager.getSession(ret.getInfo());
        if (session == null) {
            ret.setRetVal(-1);
            return null;
        }

        Object o = hqlQuery_uniqueResult(session, hql, hqlParameters, ret);
        // Close errors go into the same buffer without changing the result code.
        closeSession(session, ret.getInfo());
        return o;
    }

    /**
     * 更新SQL
     *
     * @param wfSessionManager
     * @param sqls
     * @param errInfo 记录异常信息
     *
     * @return 大于等于0：更新记录数；-1：异常。
     */
    public static int sqlsUpdate(WfSessionManager wfSessionManager, Collection<String> sqls, StringBuffer errInfo) {
        // Runs native SQL through the JDBC connection behind the session rather than through HQL.
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return -1;
        }

        Transaction tx = null;
        Statement stmt = null;
        try {
            Connection cn = session.connection();
            // The statement is created before beginTransaction; the transaction begun next is
            // committed through closeSessionWithCommit after all statements have run.
            stmt = cn.createStatement();
            tx = session.beginTransaction();

            int effectRows = 0;
            // Statements run in the collection's iteration order and their counts are summed:
            // three statements affecting 2, 0 and 5 rows return 7; the first failure stops the
            // loop.
            for (String sql : sqls) {
                effectRows += stmt.executeUpdate(sql);
            }
            // Commits and closes the session, then closes the statement; if the commit throws, the
            // catch below rolls back and closes both.
            closeSessionWithCommit(tx, session, errInfo);
            stmt.close();
            return effectRows;
        } catch (Exception ex) {
            // Cleanup runs in order rollback, statement close, session close, each recording its
            // own error without stopping the next; the exception itself is only logged, so errInfo
            // holds only messages from these steps.
            rollback(tx, errInfo);
            closeStatement(stmt, errInfo);
            closeSession(session, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return -1;
        }
    }

    /**
     * 更新SQL
     *
     * @param wfSessionManager
     * @param sql
     * @param errInfo 记录异常信息
     *
     * @return 大于等于0：更新记录数；-1 ：异常（详细参见errInfo）。
     */
    public static int sqlUpdate(WfSessionManager wfSessionManager, String sql, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return -1;
        }

        Transaction tx = null;
        Statement stmt = null;
        try {
            Connection cn = session.connection();
            stmt = cn.createStatement();
            tx = session.beginTransaction();

            // A single statement, so the result is exactly its affected-row count.
            int effectRows = stmt.executeUpdate(sql);
            closeSessionWithCommit(tx, session, errInfo);
            stmt.close();
            return effectRows;
        } catch (Exception ex) {
            // Here the exception text goes into errInfo, while errors from the cleanup steps below
            // go to throwaway buffers and only reach the log through those helpers.
            errInfo.append(ex.toString());
            rollback(tx, new StringBuffer());
            closeStatement(stmt, new StringBuffer());
            closeSession(session, new StringBuffer());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return -1;
        }
    }

    public static boolean updatePersistObjects(WfSessionManager wfSessionManager, PoUpdateAction act, Collection pos, StringBuffer errInfo) {
        // One session is used for the whole collection and closed afterwards.
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return false;
        }
        boolean b = updatePersistObjects(session, act, pos, errInfo);
        closeSession(session, errInfo);
        return b;
    }

    /**
     * 持久化对象的增加、删除、修改操作
     *
     * @param session
     * @param act
     * @param pos
     * @param errInfo
     *
     * @return true : 持久化成功；false：持久化异常。
     */
    public static boolean updatePersistObjects(Session session, PoUpdateAction act, Collection pos, StringBuffer errInfo) {
        assert session != null;
        assert pos != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // act is the same for every element; because the switch sits inside the loop, an empty
            // collection commits without ever evaluating act.
            for (Object bean : pos) {
                switch (act) {
                    case Save:
                        session.save(bean);
                        break;
                    case Update:
                        session.update(bean);
                        break;
                    case Delete:
                        session.delete(bean);
                        break;
                    case SaveOrUpdate:
                        session.saveOrUpdate(bean);
                        break;
                    case ParaBindedHql: {
                        // With this action every element must be a ParaBindedHql; one that is not
                        // makes the cast fail and rolls back the whole collection.
                        ParaBindedHql bhql = (ParaBindedHql) bean;
                        Query qry = session.createQuery(bhql.hql);
                        assert qry != null;

                        if (bhql.p != null) {
                            int i = 0;
                            for (HqlPara p : bhql.p.getParameters()) {
                                qry.setParameter(i++, p.getVal(), p.getType());
                            }
                        }

                        qry.executeUpdate();
                    }
                    break;
                    case BcaDataPlugin: {
                        I_BcaDataPlugin dplug = (I_BcaDataPlugin) bean;
                        if (dplug != null) {
                            dplug.dataAct();
                        }
                    }
                    break;
                    // An unknown action leaves the element untouched and the loop continues.
                    default:
                        break;
                }
            }
            tx.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("update persist object failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 按Queue中的实体生成要求，更新数据
     *
     * @param wfSessionManager
     * @param pos
     * @param errInfo
     * @return 大于等于0，更新数据数量；-1，发生异常
     */
    public static int updatePersistObjects(WfSessionManager wfSessionManager, PoUpdateQueue pos, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            // -1 both when no session could be opened and when the update failed.
            return -1;
        }

        int b = updatePersistObjects(session, pos, errInfo);
        closeSession(session, errInfo);
        return b;
    }

    /**
     * 按Collection提供的对象实体进行数据更新或添加
     *
     * @param session
     * @param pos
     * @param errInfo
     * @return true : 成功；false：异常。
     */
    public static boolean saveOrUpdatePersistObjects(Session session, Collection pos, StringBuffer errInfo) {
        assert session != null;
        assert pos != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // All objects go through saveOrUpdate in one transaction, so one failure rolls back
            // every earlier object too.
            for (Object po : pos) {
                session.saveOrUpdate(po);
            }
            tx.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("update persist object failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * 删除Collection对应的实体在数据库中的记录。
     *
     * @param wfSessionManager
     * @param pos
     * @param errInfo
     * @return true : 成功；false：异常。
     */
    public static boolean deletePersistObjects(WfSessionManager wfSessionManager, Collection pos, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return false;
        }

        boolean b = deletePersistObjects(session, pos, errInfo);
        closeSession(session, errInfo);
        return b;
    }

    /**
     * 删除Collection对应的实体在数据库中的记录。
     *
     * @param session
     * @param pos
     * @param errInfo
     * @return true : 成功；false：异常。
     */
    public static boolean deletePersistObjects(Session session, Collection pos, StringBuffer errInfo) {
        assert session != null;
        assert pos != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Deletes share one transaction, so either every object is removed or, after a
            // failure, none is.
            for (Object po : pos) {
                session.delete(po);
            }
            tx.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("delete persist object failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * Takes plain HQL strings with no parameters; used only by the public hqlstrUpdateQueue
     * wrapper.
     */
    private static boolean hqlstrUpdateQueue(Session session, Queue<String> hqls, StringBuffer errInfo) {
        assert session != null;
        assert errInfo != null;

        Transaction tx = null;
        String hql = null;
        try {
            tx = session.beginTransaction();
            // Polls the same way as hqlUpdateQueue: executed statements leave the queue even when
            // they are later rolled back.
            for (hql = hqls.poll(); hql != null; hql = hqls.poll()) {
                Query qry = session.createQuery(hql);
                qry.executeUpdate();
            }

            tx.commit();
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("hqlUpdate <%s> failed. %s : %s.", hql, ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return false;
    }

    private static int updatePersistObjects(Session session, PoUpdateQueue pos, StringBuffer errInfo) {
        assert session != null;
        assert pos != null;
        assert errInfo != null;

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            int rows = 0;
            // Beans are removed from the queue one at a time; rows counts beans processed, not
            // database rows, so a queue of Save, Delete and a ParaBindedHql touching 10 rows
            // returns 3.
            for (PoUpdateBean bean = pos.poll(); bean != null; bean = pos.poll()) {
                ++rows;
                switch (bean.act) {
                    case Save:
                        session.save(bean.po);
                        break;
                    case Update:
                        session.update(bean.po);
                        break;
                    case Delete:
                        session.delete(bean.po);
                        break;
                    case SaveOrUpdate:
                        session.saveOrUpdate(bean.po);
                        break;
                    case ParaBindedHql: {
                        ParaBindedHql bhql = (ParaBindedHql) bean.po;
                        Query qry = session.createQuery(bhql.hql);
                        assert qry != null;

                        if (bhql.p != null) {
                            int i = 0;
                            for (HqlPara p : bhql.p.getParameters()) {
                                qry.setParameter(i++, p.getVal(), p.getType());
                            }
                        }

                        qry.executeUpdate();
                    }
                    break;
                    case BcaDataPlugin: {
                        I_BcaDataPlugin dplug = (I_BcaDataPlugin) bean.po;
                        if (dplug != null) {
                            dplug.dataAct();
                        }
                    }
                    break;
                    default:
                        // Unlike the single-bean and collection variants, an unknown action aborts
                        // the whole batch: the throw leads to a rollback and -1.
                        throw new Exception("unknown po.act:" + bean.act);
                }
            }
            tx.commit();
            return rows;
        } catch (Exception ex) {
            errInfo.append(String.format("updatePersistObjects failure. %s : %s.", ex.getClass().getName(), ex.toString()));
            rollback(tx, errInfo);
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return -1;
    }

    /**
     * 持久化查询
     *
     * @param wfSessionManager
     * @param hql HQL语句
     * @param hqlParameters 参数
     * @param maxResults 最大记录数
     * @param errInfo 记录异常信息
     *
     * @return List:查询结果或null(异常)
     */
    public static List hqlQuery(WfSessionManager wfSessionManager, String hql, HqlParameters hqlParameters, int maxResults, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return null;
        }

        // The session is closed after the capped list has been built.
        List list = hqlQuery(session, hql, hqlParameters, maxResults, errInfo);
        closeSession(session, errInfo);
        return list;
    }

    /**
     * 持久化查询
     *
     * @param session
     * @param hql HQL语句
     * @param hqlParameters 参数
     * @param maxResults 最大记录数
     * @param errInfo 记录异常信息
     *
     * @return List:查询结果或null(异常)
     */
    public static List hqlQuery(Session session, String hql, HqlParameters hqlParameters, int maxResults, StringBuffer errInfo) {
        assert session != null;
        assert hql != null;
        assert errInfo != null;
        try {
            if (pubcfg.isSqlLogEnabled() && SGlobal.debugLogEnable) {
                log.debug("hql:<%s>, paras:<%s>", hql, hqlParameters);
            }
            Query qry = session.createQuery(hql);

            int i = 0;
            if (hqlParameters != null) {
                for (HqlPara p : hqlParameters.getParameters()) {
                    qry.setParameter(i++, p.getVal(), p.getType());
                }
            }
            // Caps the returned rows: with 20, at most the first 20 rows the query yields are
            // returned.
            qry.setMaxResults(maxResults);

            return qry.list();
        } catch (Exception ex) {
            errInfo.append(String.format("hqlQuery <%s> failed. %s.", hql, ex.toString()));
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * 将pojo对象对应的持久化任务集合转换为PoUpdateQueue，以便通过Htool.updatePersistObjects(wfSessionManager, updateQueue, errInfo)一次性通过事务，同步PoUpdateQueue.
     *
     * @param pojos 持久化pojo集合
     * @param act 持久化动作
     * @return PoUpdateQueue对象
     */
    public static PoUpdateQueue createPoUpdateQueue(Collection pojos, PoUpdateAction act) {
        // Only builds the queue; nothing touches the database until the queue is passed to
        // updatePersistObjects.
        PoUpdateQueue q = new PoUpdateQueue();
        for (Object po : pojos) {
            q.add(act, po);
        }

        return q;
    }

    /**
     * 填充Oracle BLOB 字段
     *
     * @param wfSessionManager WfSessionManager
     * @param tableName 表名
     * @param colName BLOB字段名
     * @param uniqueCriteria 确保唯一记录的条件（会被直接放在where 后面）
     * @param bytes 二进制数据
     * @param errInfo 记录异常信息
     *
     * @return true, 已执行填充（异常信息参见errInfo）; false, 无法获取session
     */
    public static boolean fillBlobField(WfSessionManager wfSessionManager, String tableName, String colName, String uniqueCriteria, byte[] bytes, StringBuffer errInfo) {
        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return false;
        }

        // The inner result is ignored, so true here means only that a session was obtained;
        // whether the write worked must be read from errInfo.
        fillBlobField(session, tableName, colName, uniqueCriteria, bytes, errInfo);
        closeSession(session, errInfo);
        return true;
    }

    /**
     * 填充Oracle BLOB 字段
     *
     * @param session db session
     * @param tableName 表名
     * @param colName BLOB字段名
     * @param uniqueCriteria 确保唯一记录的条件（会被直接放在where 后面）
     * @param bytes 二进制数据
     * @param errInfo 记录异常信息
     *
     * @return true, 成功; false, 失败（详细信息参见errInfo）
     */
    private static boolean fillBlobField(Session session, String tableName, String colName, String uniqueCriteria, byte[] bytes, StringBuffer errInfo) {
        assert session != null;
        assert errInfo != null;

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;

        try {
            if (SGlobal.debugLogEnable) {
                log.debug("fillBlobField for: <%s,%s,%s>", tableName, colName, uniqueCriteria);
            }
            // The connection belongs to the session and is not closed here; the public wrapper
            // closes the session.
            conn = session.connection();

            stmt = conn.createStatement();

            // init column contents
            String sql = String.format("update %s set %s='a' where %s", tableName, colName, uniqueCriteria);
            // The column is first set to a short literal and committed, so the row holds a
            // non-null value before it is locked and written.
            stmt.executeUpdate(sql);

            // Commits directly on the JDBC connection rather than through a Hibernate Transaction.
            conn.commit();
            // FOR UPDATE locks the matched row until the next commit; ROWID is selected first, so
            // the BLOB is column 2.
            sql = String.format("select ROWID, %s from %s where %s for update", colName, tableName, uniqueCriteria);
            rset = stmt.executeQuery(sql);

            // Only the first returned row is written; when the criteria match nothing, no bytes
            // are written and true is still returned.
            if (rset.next()) {
                int index = 0;
                Blob blob = rset.getBlob(2);
                // Writing starts at position 1, the first byte of a BLOB in JDBC numbering.
                OutputStream outstream = blob.setBinaryStream(1L);

                outstream.write(bytes);
                outstream.close();
                // This commit stores the bytes and releases the row lock.
                conn.commit();
            }

            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("fillBlobField <%s> failed. %s.", tableName, ex.toString()));
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        } finally {
            // Runs on every path, closing the result set and statement but leaving the connection
            // to the session.
            closeResultset(rset, errInfo);
            closeStatement(stmt, errInfo);
        }

        return false;
    }

    /**
     * 关闭Connection对象
     *
     * @param con connection对象
     */
    public static void closeConnection(Connection con) {
        // Null is ignored; a close error is only logged, since there is no errInfo to report to.
        if (con == null) {
            return;
        }

        try {
            con.close();
        } catch (SQLException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
    }

    /**
     * Decodes the password in place through restorePin, then returns true only when a password key
     * is present; a null p, a missing key or an escaping exception all give false.
     */
    public static boolean translateHibernateKeys(Properties p) {
        if (p == null) {
            return false;
        }

        try {
            restorePin(p);

            String key = "hibernate.connection.password";
            String s1 = p.getProperty(key);
            if (s1 != null) {
                return true;
            }
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return false;
        }

        return false;
    }

    public static String restorePin(Properties p) {
        // The value as read, which is the ciphertext on a first call.
        String origPass = p.getProperty("hibernate.connection.password");
        try {
            // Properties already decoded are returned as they are, so calling twice does not
            // decode the plaintext again.
            if (isPassRestored(p)) {
                return origPass;
            }

            // A null from the coder becomes an empty return value and leaves the properties
            // untouched; an empty result is returned without being stored; only a non-empty result
            // replaces the password and keeps the original text under the ciphertext key.
            String pass = restorePin(origPass);
            if (pass == null) {
                pass = "";
            } else if (!pass.isEmpty()) {
                p.setProperty("hibernate.connection.password", pass);
                // With no pass coder the decoded value equals origPass, so ciphertext equals
                // password, isPassRestored stays false and a later call decodes again to the same
                // value.
                p.setProperty("hibernate.connection.password.ciphertext", origPass);
            }

            return pass;
        } catch (Exception ex) {
            // The log names only the URL and user; on error the undecoded value is returned and
            // the properties are left unchanged.
            log.error("密码解析错误：jdbc=" + p.getProperty("hibernate.connection.url")
                    + ",uid=" + p.getProperty("hibernate.connection.username"), ex);
            return origPass;
        }
    }

    /**
     * 密码还原。
     *
     * @param pinCrypt 密文密码
     * @return 原文密码
     * @throws Exception
     */
    private static String restorePin(String pinCrypt) throws Exception {
        // The coder is chosen by the configured password factory; when none is registered the
        // input is returned unchanged.
        I_BcaPassCoder pc = GeorageRegister.getPassCoder(PubConfig.getConfig().getPasswordFactory());
        if (pc == null) {
            return pinCrypt;
        }

        return pc.getOrigText(pinCrypt);
    }

    /**
     * @param sessionManager
     * @param sql SQL查询语句
     * @param toEntityClass null 返回的是Object[]对象的集合，非null返回toEntityClass对应的对象集合。
     * @param errInfo 记录异常信息
     * @return 对象集合或null（发生异常）。
     */
    public static List sqlQuery(WfSessionManager sessionManager, String sql, String toEntityClass, StringBuffer errInfo) {
        Session session = sessionManager.getSession(errInfo);
        if (session == null) {
            return null;
        }
        try {
            SQLQuery q = session.createSQLQuery(sql);
            // An empty class name is treated the same as null, returning Object[] rows.
            if (toEntityClass != null && !toEntityClass.isEmpty()) {
                // A class name that cannot be loaded lands in the catch and gives null.
                Class entityClass = Class.forName(toEntityClass);
                q = q.addEntity(entityClass);
            }

            return q.list();
        } catch (Exception ex) {
            log.error("sqlQuery err:" + ex.toString(), ex);
            errInfo.append(ex.toString());
            return null;
        } finally {
            // The session is closed in finally after the list was built, so the returned list is
            // complete but its entities are detached.
            closeSession(session, errInfo);
        }
    }

    public static boolean isPassRestored(Properties p) {
        String ciphertext = p.getProperty("hibernate.connection.password.ciphertext");
        String pass = p.getProperty("hibernate.connection.password");
        // Restored means a non-empty ciphertext is stored and differs from the current password;
        // if both keys hold the same text the properties count as not restored.
        return ciphertext != null && !ciphertext.isEmpty() && !ciphertext.equals(pass);
    }

    /**
     * 提供变量名获取该变量的set方法。
     *
     * @param c 实体class
     * @param varName 变量名
     * @return 如果没有对应的set方法，返回null
     */
    public static Setter getSetterMethod(Class c, String varName) {
        // mname is "set" followed by varName as returned by Stringtool.changeLeadingCharCase with
        // UpperCase; matching is by name only, ignoring parameter types.
        final String mname = "set" + Stringtool.changeLeadingCharCase(varName, Stringtool.TargetCase.UpperCase, 1);
        try {
            // getMethods lists public methods, including inherited ones; among overloads with this
            // name the first in getMethods order wins, and the JDK does not specify that order.
            for (final Method m : c.getMethods()) {
                if (mname.equals(m.getName())) {
                    return new Setter() {

                        @Override
                        public void set(Object o, Object o1, SessionFactoryImplementor sfi) throws HibernateException {
                            try {
                                // Invocation errors, such as a wrong argument type, are logged and
                                // swallowed, so Hibernate never receives a HibernateException from
                                // this setter.
                                m.invoke(o, o1);
                            } catch (Exception ex) {
                                log.error("(getSetterMethod)set:" + ex.getMessage(), ex);
                            }
                        }

                        @Override
                        public String getMethodName() {
                            return mname;
                        }

                        @Override
                        public Method getMethod() {
                            return m;
                        }

                    };
                }
            }
        } catch (Exception ex) {
            log.error("getSetterMethod:" + ex.getMessage(), ex);
        }
        // Null when no public method has that name, or when reflection threw.
        return null;
    }
}
