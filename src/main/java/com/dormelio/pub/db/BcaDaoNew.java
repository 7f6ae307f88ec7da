/*
 * Base DAO that reaches the persistence service through PersistClientApi and, for plain JDBC,
 * through a C3p0_onBca pool shared by alias. Each query or update method allocates a PsApiUnit,
 * calls psapi with that unit's handle, frees the unit afterwards and reports the outcome through a
 * Ret. Writes can instead be queued with addPo into pojoQueue, which run drains in batches, waking
 * every 2.5 seconds until the application shutdown flag is set. init must run first, because it
 * sets psapi and c3p0 and hands this object to Wftool.invokeLater, which starts the queue writer.
 */
package com.dormelio.pub.db;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.local.PsApiUnit;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.PropertyTool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PersistWorkSpace_embeded;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.service.ps.PoUpdateQueue;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Properties;

/**
 * 新版DAO基类。这个版本是给PS下属App使用的，使用PsApiUnit实现对PS的存取。
 *
 * 基本上提供了这些功能
 * 1.分配、释放Api句柄(allocApiUnit,freeHandle) 2.存、取POJO（updatePojos） 3.执行HQL语句（hqlQuery）借用Ret来判断执行成功与否。
 *
 */
public abstract class BcaDaoNew implements Runnable {

    public static Log log = LogFactory.getLog();
    /**
     * Assigned in init from Wftool.getEmbededPersistClientApi; every other method dereferences it,
     * so none of them work before init has run.
     */
    public PersistClientApi psapi;
    public final String alias;
    public final String configFileName;
    /**
     * Set by loadC3p0 during init; it stays null when the pool could not be loaded, and
     * getConnection then returns null.
     */
    protected C3p0_onBca c3p0;
    /**
     * 异步写PS。
     */
    final PoUpdateQueue pojoQueue = new PoUpdateQueue();

    public BcaDaoNew(String alias, String configFileName) {
        this.alias = alias;
        this.configFileName = configFileName;
    }

    /**
     * The session manager for alias and configFileName is opened before the client API is fetched,
     * and the API must report ready before the PO classes from getOpClasses are checked. Returns
     * false when the API is not ready or the pool cannot be loaded.
     */
    protected boolean init() {
        Nettool.initSocketFactory();
        PersistWorkSpace_embeded persistWorkSpace = Wftool.getPersistWorkSpace();
        persistWorkSpace.openSessionManager(this.alias, this.configFileName);
        this.psapi = Wftool.getEmbededPersistClientApi();
        assert this.psapi != null;
        if (!this.psapi.isReady()) {
            return false;
        }
        String[] poclasses = getOpClasses();
        PsApiUnit u = this.allocApiUnit();
        this.psapi.checkPoClassLoaded(u.getHandle(), poclasses, u.getRet());
        u.freeHandle();

        // Scheduled before the pool is loaded, so the queue writer is already handed off even when
        // the pool load then makes init return false.
        Wftool.invokeLater(this);

        this.c3p0 = this.loadC3p0();
        if (this.c3p0 == null) {
            BcaDaoNew.log.fatal("loadC3p0 失败，无法完成交易，cardmall无法运行。");
            return false;
        }
        return true;
    }

    public void addPo(PoUpdateAction act, Object po) {
        this.pojoQueue.add(act, po);
    }

    /**
     * Each call builds a new unit bound to psapi and alias; callers release it with freeHandle
     * once the call on psapi is done.
     */
    public synchronized PsApiUnit allocApiUnit() {
        return new PsApiUnit(this.psapi, this.alias);
    }

    /**
     * 得到最大流水号作为数字。内部将去掉非数字字符。这个方法 用于没有使用SEQUANCE但又需要一个流水号的场合。
     */
    public long getMaxSerial_StrToNumber(String clsName, String srlFieldName) {
        PsApiUnit u = this.allocApiUnit();
        long l = 0;
        try {
            String hql = String.format("select max(t.%s) from %s t", srlFieldName, clsName);
            // MAX is taken over the text values, so string order decides: between "9" and "10" the
            // result is "9", which parses to 9.
            String srl = (String) (this.psapi.hqlQuery_uniqueResult(u.getHandle(), hql, u.getRet()));
            if (srl != null) {
                String pureNumber = Stringtool.keepOnlyDigit(srl, true);
                l = Numtool.parseLong(pureNumber);
            }
        } catch (Exception ex) {
            // An empty table (null max) and any failure, including a ClassCastException when the
            // field is not a String, both give 0.
            l = 0;
        } finally {
            u.freeHandle();
        }
        return l;
    }

    public abstract String[] getOpClasses();

    /**
     * Returns 0 both when the table has no rows (max is null) and when the query throws; the
     * unit's Ret is not passed back to the caller.
     */
    public long getMaxSerial_long(String clsName, String srlFieldName) {
        PsApiUnit u = this.allocApiUnit();
        long l = 0;
        try {
            String hql = String.format("select max(t.%s) from %s t ", srlFieldName, clsName);
            Number srl = (Number) (this.psapi.hqlQuery_uniqueResult(u.getHandle(), hql, u.getRet()));
            if (srl != null) {
                l = srl.longValue();
            }
        } catch (Exception ex) {
            l = 0;
        } finally {
            u.freeHandle();
        }
        return l;
    }

    public int getMaxSerial_int(String clsName, String srlFieldName) {
        PsApiUnit u = this.allocApiUnit();
        int i = 0;
        try {
            String hql = String.format("select max(t.%s) from %s t ", srlFieldName, clsName);
            Number srl = (Number) (this.psapi.hqlQuery_uniqueResult(u.getHandle(), hql, u.getRet()));
            if (srl != null) {
                // intValue keeps only the low 32 bits, so a maximum above Integer.MAX_VALUE comes
                // back wrapped.
                i = srl.intValue();
            }
        } catch (Exception ex) {
            i = 0;
        } finally {
            u.freeHandle();
        }
        return i;
    }

    /**
     * Unlike the query methods, exceptions from psapi propagate to the caller; the finally block
     * still frees the unit.
     */
    public int hqlUpdate(String hql, HqlParameters p, Ret r) {
        PsApiUnit u = this.allocApiUnit();
        try {
            return this.psapi.hqlUpdate(u.getHandle(), hql, p, r);
        } finally {
            u.freeHandle();
        }
    }

    /**
     * Builds and returns its own Ret; the int result of psapi.hqlUpdate is discarded.
     */
    public Ret hqlUpdate2(String hql, HqlParameters p) {
        PsApiUnit u = this.allocApiUnit();
        Ret r = new Ret();
        this.psapi.hqlUpdate(u.getHandle(), hql, p, r);
        u.freeHandle();
        return r;
    }

    /**
     * An exception is written into r and null is returned, without logging, unlike
     * hqlQuery_uniqueResult.
     */
    public Object queryUniqueObj(String hql, HqlParameters p, Ret r) {
        PsApiUnit u = this.allocApiUnit();
        try {
            return this.psapi.hqlQuery_uniqueResult(u.getHandle(), hql, p, r);
        } catch (Exception ex) {
            r.setFailure(ex.toString());
            return null;
        } finally {
            u.freeHandle();
        }
    }

    /**
     * Save a POJO.
     *
     * @param poUpdateAction - insert/update/delete/save...
     * @param fpo - POJO
     * @param r - return message
     */
    public int saveEx(PoUpdateAction poUpdateAction, Object fpo, Ret r) {
        PsApiUnit u = this.allocApiUnit();
        try {
            // Passes the alias rather than the unit's handle; on an exception it returns 0 and
            // leaves r untouched.
            return this.psapi.saveEx(this.alias, fpo, poUpdateAction, r);
        } catch (Exception ex) {
            return 0;
        } finally {
            u.freeHandle();
        }
    }

    /**
     * Flushes so the dot shows at once, since print writes no line break.
     */
    protected void sysoutDot() {
        System.out.print('.');

        System.out.flush();
    }

    /**
     * 把POJO的插入、更新、删除动作送交PS处理。
     */
    public int updatePojos(final PoUpdateQueue q, Ret ret) {
        PsApiUnit u = this.allocApiUnit();
        try {
            return this.psapi.updatePojos(u.getHandle(), q, ret);
        } catch (Exception ex) {
            log.error("updatePojos:" + ex.getMessage(), ex);
            // -1 marks an exception thrown here, as opposed to whatever count or code
            // psapi.updatePojos itself returns.
            return -1;
        } finally {
            u.freeHandle();
        }
    }

    /**
     * Takes the pool registered for alias, which other callers using the same alias share, and
     * loads it from configFileName; any exception is logged and both the field and the result
     * become null, which init treats as fatal.
     */
    private C3p0_onBca loadC3p0() {
        Ret ret = new Ret();
        this.c3p0 = C3p0_onBca.getC3p0(this.alias);
        if (this.c3p0 == null) {
            return null;
        }
        try {
            final Properties p = PropertyTool.loadPropertiesFromFile(this.configFileName, ret);

            this.c3p0.loadByHibernateArgs(p);
        } catch (Exception ex) {
            log.error((Toolfunc.getCallLocation(ex.getStackTrace())) + ":" + ex.getMessage(), ex);
            this.c3p0 = null;
        }
        return this.c3p0;
    }

    public java.sql.Connection getConnection() {
        return (this.c3p0 == null) ? null : this.c3p0.getConnection();
    }

    /**
     * Example with tryTimes 10 and intervalSec 5: up to ten attempts, each failure followed by a
     * 5000 ms sleep, then one last attempt, so eleven attempts and about 50 seconds of waiting.
     * With tryTimes 0 there is a single attempt and no sleep.
     */
    public java.sql.Connection getConnection(int tryTimes, int intervalSec) {
        for (int i = 0; i < tryTimes; ++i) {
            java.sql.Connection cn = getConnection();

            if (cn != null) {
                return cn;
            }
            Toolfunc.sleep(intervalSec * 1000);
        }
        java.sql.Connection cn = getConnection();
        if (cn != null) {
            return cn;
        }
        log.warn("getConnection(%d,%d) timeout!!!", tryTimes, intervalSec);
        return null;
    }

    public long getSequanceNextVal(String seqName, Ret rdu) {
        java.sql.Connection cn = null;
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        try {
            // A null connection here means the pool is missing or every retry failed; the method
            // then returns 0 and marks rdu as failed, so callers must check rdu rather than the
            // value.
            cn = this.getConnection(10, 5);
            if (cn == null) {
                String s = String.format("严重故障： db连接获取失败。getSequanceNextVal....");
                log.error(s);
                rdu.setFailure(s);
                return 0;
            }
            String sql = "select " + seqName + ".nextval from dual";
            stmt = cn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                rdu.setSuccess("");
                return rs.getLong(1);
            } else {
                rdu.setFailure("no record");
                return 0;
            }
        } catch (Exception ex) {
            String s = String.format("getSequanceNextVal(%s)：%s", seqName, ex.getMessage());
            log.error(s, ex);
            rdu.setFailure(s);
            return 0;
        } finally {
            // Runs on every return path, including the early one, so the result set, statement and
            // borrowed connection are always released.
            StringBuffer errInfo = new StringBuffer();
            Htool.closeResultset(rs, errInfo);
            Htool.closeStatement(stmt, errInfo);
            Htool.closeConnection(cn);
        }
    }

    /**
     * 执行hql查询
     */
    public java.util.List hqlQuery(String hql, HqlParameters p, Ret r) {
        PsApiUnit u = this.allocApiUnit();
        try {
            return this.psapi.hqlQuery(u.getHandle(), hql, p, r);
        } catch (Exception ex) {
            log.error("hqlQuery:" + ex.getMessage(), ex);
            // The exception text goes into r and null is returned, so callers tell failure from an
            // empty list by the null.
            r.setFailure(ex.toString());
            return null;
        } finally {
            u.freeHandle();
        }
    }

    public Object hqlQuery_uniqueResult(String hql, HqlParameters p, Ret ret) {
        PsApiUnit u = this.allocApiUnit();
        try {
            return this.psapi.hqlQuery_uniqueResult(u.getHandle(), hql, p, ret);
        } catch (Exception ex) {
            log.error("hqlQuery_uniqueResult:" + ex.getMessage(), ex);
            ret.setFailure(ex.toString());
            return null;
        } finally {
            u.freeHandle();
        }
    }

    /**
     * Same as the three-argument hqlQuery, with maxRows handed to psapi to cap the rows returned.
     */
    public java.util.List hqlQuery(String hql, HqlParameters p, int maxRows, Ret r) {
        PsApiUnit u = this.allocApiUnit();
        try {
            return this.psapi.hqlQuery(u.getHandle(), hql, p, maxRows, r);
        } catch (Exception ex) {
            log.error("hqlQuery:" + ex.getMessage(), ex);
            r.setFailure(ex.toString());
            return null;
        } finally {
            u.freeHandle();
        }
    }

    public java.util.List sqlQuery(String sql, String toEntityClass, Ret r) {
        PsApiUnit u = this.allocApiUnit();
        try {
            return this.psapi.sqlQuery(u.getHandle(), sql, toEntityClass, r);
        } catch (Exception ex) {
            log.error("sqlQuery:" + ex.getMessage(), ex);
            r.setFailure(ex.toString());
            return null;
        } finally {
            u.freeHandle();
        }
    }

    /**
     * Goes through psapi.sqlQuery with a null entity class instead of the JDBC pool used by
     * getSequanceNextVal, and returns -1 when the query fails or yields no rows.
     */
    public Number getNextSequanceVal(String seqName, Ret r) {
        String sql = "select " + seqName + ".nextval from dual";
        java.util.List list = this.sqlQuery(sql, null, r);
        if (list == null || list.isEmpty()) {
            log.error("getNextSequanceVal(%s) err: list=(%s) : %s", seqName, list, r);
            return -1;
        } else {
            Number n = (Number) (list.get(0));
            // The first row is cast to Number and narrowed to int, so the returned Number is an
            // Integer.
            return n.intValue();
        }
    }

    @Override
    public void run() {
        log.info(this.getClass().getName() + " thread start:" + Timetool.getSysTimeString());
        while (!AbstractApp.isShutdownFlag()) {
            if (this.pojoQueue.isEmpty()) {
                Toolfunc.sleep(2500);
                continue;
            }
            Ret r = new Ret();
            int handle = this.psapi.getHandle(this.alias, r);
            try {
                // Polls until the queue is empty, so beans added while the batch runs are written
                // in the same pass under one handle; if an update throws, the beans still queued
                // wait for the next round.
                for (PoUpdateBean bean = this.pojoQueue.poll(); bean != null;
                        bean = this.pojoQueue.poll()) {
                    this.psapi.updatePo(handle, bean, r);
                }
            } catch (Exception ex) {
                r.setFailure(ex.toString());
                log.error("WfmDAO:" + ex.toString(), ex);
            } finally {
                // A separate Ret is used so that freeing the handle does not overwrite the result
                // recorded in r.
                this.psapi.freeHandle(handle, new Ret());
            }
            Toolfunc.sleep(2500);
        }
        log.info(this.getClass().getName() + " thread exit:" + Timetool.getSysTimeString());
    }
}
