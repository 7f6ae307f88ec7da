/*
 * Caches code-generation templates for each template domain, loading them through a persistence
 * client, and renders them with one shared Velocity engine. Static state (psApi, domains, pools,
 * domainsLoaded) is built lazily by checkTemplatePoolLoaded, which every static getPool and
 * getTemplateDomains call runs first. Loading domains creates one pool per domain row, and each
 * pool's constructor loads that domain's template rows. A template's arguments, contents and saved
 * texts are fetched only when checkTemplateChildrenLoading first finds them empty. The makeSource
 * variants resolve a template and content to IDs, then either compile and cache a Velocity
 * Template or evaluate the text directly, stripping carriage returns from the output.
 */
package com.dormelio.templ.pool;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlTemplUsingReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.po.TlTemplateTextSave;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.Hibernate;

/**
 * 代码模板数据池。
 */
public class CodeTemplatePool
        implements I_DupKey<Integer, String> {

    static final Log log = LogFactory.getLog();

    /**
     * Domain ID of this pool; it is the pool's K1 key in pools and the first bound parameter of
     * every template query.
     */
    final int templDomainId;
    /**
     * Domain name; it is the pool's K2 key, so getPool(String) finds pools by it.
     */
    final String domainName;

    /**用于收集错误信息。*/
    final StringBuffer errInfo = new StringBuffer();

    //-------------------------------------------------------------------------
    /**连接持久服务对象。在重连机制中要维护该该对象。*/
    private static PersistClientApi psApi;

    /**代码模板数据列表。*/
    private I_DupKeyMap<Integer, String, TlTemplateReg> templateRegs;

    /**代码模板域表。*/
    private static I_DupKeyMap<Integer, String, TlDomainReg> domains;

    /**代码模板池列表。*/
    private static I_DupKeyMap<Integer, String, CodeTemplatePool> pools = null;

    /**代码模板域是否已成功加载。*/
    private static boolean domainsLoaded = false;

    /**模板域"BCA".这是BCA提供的代码生成工具的内置模板域。*/
    public static final String BCA_TEMPL_DOMAIN_NAME = "BCA";

    /**在产生代码的时候是否记录环境变量。用于调试。默认为false。*/
    public boolean logEnvOnSrcCreate = false;

    //-------------------------------------------------------------------------
    /**从数据库加载代码模板池信息。*/
    public synchronized static Ret reloadTemplatePool() {
        // The static synchronized modifier locks the class, and the string constant is a second
        // shared lock used by the instance-free getters. Nulling pools defeats the early return in
        // checkTemplatePoolLoaded and forces a full rebuild. Pool objects handed out earlier keep
        // their old data.
        synchronized (BCA_TEMPL_DOMAIN_NAME) {
            domains = null;
            pools = null;
            return checkTemplatePoolLoaded();
        }
    }

    /**初始化代码模板池信息都被从数据库加载进内存了。*/
    private synchronized static Ret checkTemplatePoolLoaded() {
        // The lock is held for the whole load, database calls included, so concurrent getPool
        // calls wait for it instead of seeing half-filled maps.
        synchronized (BCA_TEMPL_DOMAIN_NAME) {
            // A non-null pools after a successful load means no database access happens on this
            // path.
            if (pools != null && domainsLoaded) {//空指针暗示初始化未完成，非空则已加载。
                return Ret.getSuccessRet();
            }

            try {
                // DupKeyMap is given the backing map class to instantiate. A failure here is only
                // logged, and loading continues.
                domains = new DupKeyMap<>(HashMap.class);
                pools = new DupKeyMap<>(HashMap.class);
            } catch (Exception ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())
                        + ":" + ex.getMessage(), ex);
            }

            // Resetting the flag before connecting means a failed load leaves pools non-null but
            // domainsLoaded false. The next call therefore rebuilds and retries instead of taking
            // the early return.
            domainsLoaded = false;
            if (!checkPersistApi()) {
                return Ret.getFailureRet("checkPersistApi failure.");
            }
            // loadTemplateDomains fills domains and pools and constructs every pool, so all
            // template lists are read during this call.
            domainsLoaded = loadTemplateDomains();
            if (!domainsLoaded) {
                return Ret.getFailureRet("loadTemplateDomains failure.");
            }

            return Ret.getSuccessRet();
        }
    }

    /**
     * 获取系统默认模板池。
     */
    public static CodeTemplatePool getPool() {
        // The Ret from the load check is discarded, so a failed load is not reported to the caller
        // here.
        checkTemplatePoolLoaded();
        synchronized (BCA_TEMPL_DOMAIN_NAME) {
            // This asserts that the built-in "BCA" domain is loaded. With assertions disabled, the
            // method returns null when the domain row is absent.
            //校验数据加载情况
            assert pools.containsK2(BCA_TEMPL_DOMAIN_NAME);
            return pools.getByK2(BCA_TEMPL_DOMAIN_NAME);
        }
    }

    /**
     * 根据名字获取模板池。
     */
    public static CodeTemplatePool getPool(String domainName) {
        checkTemplatePoolLoaded();//校验数据加载情况

        synchronized (BCA_TEMPL_DOMAIN_NAME) {
            // The lookup uses the K2 key (domain name). A miss is logged as a warning and null is
            // returned.
            CodeTemplatePool p = pools.getByK2(domainName);
            if (p == null) {
                log.warn("CodeTemplatePool <%s> not exist. getPool return null.",
                        domainName);
            }
            return p;
        }
    }

    /**
     * 根据ID获取模板池。
     */
    public static CodeTemplatePool getPool(int domainId) {
        checkTemplatePoolLoaded();//校验数据加载情况

        synchronized (BCA_TEMPL_DOMAIN_NAME) {
            // The lookup uses the K1 key (domain ID). A miss is logged as a warning and null is
            // returned.
            CodeTemplatePool p = pools.getByK1(domainId);
            if (p == null) {
                log.warn("CodeTemplatePool <%d> not exist. getPool return null.",
                        domainId);
            }
            return p;
        }
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**获取模板池缓冲的模板字典。访问者要采取同步措施。*/
    public Map<String, Template> getVelocityTemplates() {
        // This returns the live cache map, not a copy. loadTemplates clears it, and
        // makeSource_bufTemplate fills it.
        return velocityTemplates;
    }

    /**构造函数。*/
    private CodeTemplatePool(int templDomain, String domainName) {
        // Both keys must be set before wfinit, because loadTemplates binds templDomainId into its
        // query.
        this.templDomainId = templDomain;
        this.domainName = domainName;
        try {
            // The template list for the pool is keyed both by ID (K1) and by name (K2), as the
            // getByK1 and getByK2 lookups below rely on.
            this.templateRegs = new DupKeyMap<>(TreeMap.class);
        } catch (Exception ex) {
            log.error(ex);
        }

        // The constructor runs inside loadTemplateDomains while the lock is held, so each pool's
        // templates are queried as its domain row is read.
        wfinit();
    }

    /**初始化连接管理组件实例，并从数据库载入模板数据。*/
    void wfinit() {

        // Only the first caller creates and connects the client here. If connectServer fails, the
        // client stays assigned but no templates are loaded for this pool.
        if (psApi == null) {//如果本地引用为空，则创建。
            psApi = new PersistClientApi();
            if (!psApi.connectServer().isRetSuccess()) {//连接失败将报错。
                log.fatal("psApi.connectServer() error, load resources failure.");
                return;
            }
        }

        loadTemplates();
    }

    /**
     * 从数据库加载代码域数据。
     */
    private static boolean loadTemplateDomains() {
        // The flag is set only on the success branch. Every failure path returns false directly.
        boolean loaded;

        StringBuffer serrInfo = new StringBuffer();

        if (!checkPersistApi()) {
            return false;
        }

        // The value -1 marks "no handle acquired", so the finally block frees only a real handle.
        int handle = -1;
        Ret ret = new Ret();

        try {
            // Every database call in this class goes through a handle named "bca", and each method
            // acquires and frees its own.
            handle = psApi.getHandle("bca", ret);
            if (handle <= 0) {
                //返回消息挂接句柄应该大于0。
                log.error(ret.getInfoString());
                return false;
            }

            String[] classes = {TlDomainReg.class.getName()};
            // The persistent class is registered with the service before it is queried by name in
            // HQL.
            psApi.checkPoClassLoaded(handle, classes, ret);
            String hql = String.format("from %s t", TlDomainReg.class.getName());
            // A null parameter set is passed because this HQL has no placeholders.
            List<TlDomainReg> datas = psApi.hqlQuery(handle, hql, null, ret);

            // ret carries the status of the class check and the query above.
            if (!ret.isRetSuccess()) {
                log.error(serrInfo.toString());
                return false;
            } else {
                synchronized (BCA_TEMPL_DOMAIN_NAME) {//锁住数据加载过程。
                    // Both maps are cleared and rebuilt in the same loop, so each domain row gets
                    // exactly one matching pool. The pool constructor queries its templates, which
                    // means one template query per domain while the lock is held.
                    domains.clear();
                    pools.clear();
                    for (TlDomainReg d : datas) {
                        domains.put(d);
                        pools.safelyPut(new CodeTemplatePool(d.getTemplDomainId(), d.getDomainName()));
                        log.debug("TlDomainReg:%d,%s", d.getTemplDomainId(), d.getDomainName());
                    }
                }
                loaded = true;
            }
        } catch (Exception ex) {
            serrInfo.append(String.format("query TlDomainReg  failed. %s : %s.",
                    ex.getClass().getName(), ex.toString()));
            log.error(serrInfo.toString());
            return false;
        } finally {
            // The handle is freed only when getHandle returned a positive value.
            if (handle > 0) {
                psApi.freeHandle(handle, ret);
            }
        }

        return loaded;
    }

    /**从数据库载入模板数据。*/
    public Ret loadTemplates() {
        int handle = -1;
        Ret ret = new Ret();

        try {
            handle = psApi.getHandle("bca", ret);
            // This check only runs with assertions enabled. Without them, a non-positive handle
            // goes on to the calls below.
            assert handle > 0;

            // All four template classes are registered up front, including those that
            // checkTemplateChildrenLoading queries later.
            String[] classes = {TlTemplateReg.class.getName(),
                TlArgsReg.class.getName(),
                TlTemplateTextReg.class.getName(),
                TlTemplateTextSave.class.getName()
            };
            psApi.checkPoClassLoaded(handle, classes, ret);
            // The "?" placeholders are bound in the order parameters are added to HqlParameters.
            String hql = String.format("from %s t where t.templDomainId=?",
                    TlTemplateReg.class.getName());

            HqlParameters p = new HqlParameters();
            p.addParameter(Hibernate.INTEGER, templDomainId);

            List<TlTemplateReg> datas = psApi.hqlQuery(handle, hql, p, ret);

            // Both caches are cleared only after the query returns, so a query that throws leaves
            // the old templates and compiled Velocity templates in place. Clearing the compiled
            // cache keeps reloaded text from being shadowed by stale templates.
            velocityTemplates.clear();
            templateRegs.clear();

            // Templates of this domain only. Their child collections stay empty until lazy loading
            // fills them.
            for (TlTemplateReg d : datas) {
                templateRegs.put(d);
            }

            String s = String.format("loadTemplates:domain=%d, templates:%d",
                    templDomainId, datas.size());
            log.info(s);
            return Ret.getSuccessRet(s);

        } catch (Exception ex) {

            // errInfo is an instance buffer and is never cleared here, so messages build up across
            // failed calls.
            errInfo.append(String.format("query TlTemplateReg  failure. %s : %s.",
                    ex.getClass().getName(), ex.toString()));
            log.error(errInfo.toString());
            return Ret.getFailureRet(ex.toString());

        } finally {
            if (handle > 0) {
                psApi.freeHandle(handle, ret);
            }
        }
    }

    /**检查指定模板的下级对象初始化，提供延迟加载机制。*/
    public TlTemplateReg checkTemplateChildrenLoading(int templId) {
        // An unknown ID returns null without touching the database.
        TlTemplateReg d = templateRegs.getByK1(templId);
        if (d == null) {
            return null;
        }

        checkTemplateChildrenLoading(d);//调用延迟加载检查。

        return d;
    }

    /**检查指定模板的下级对象初始化，提供延迟加载机制。*/
    public TlTemplateReg checkTemplateChildrenLoading(String templName) {
        TlTemplateReg d = templateRegs.getByK2(templName);
        if (d == null) {
            return null;
        }

        checkTemplateChildrenLoading(d);//调用延迟加载检查。

        return d;
    }

    /**检查模板的下级对象初始化，提供延迟加载机制。*/
    public void checkTemplateChildrenLoading(TlTemplateReg d) {
        // Non-empty arguments or contents count as "loaded". A template that has neither in the
        // database therefore queries again on every call.
        if (!d.getContents().isEmpty() || !d.getArgs().isEmpty()) {
            return;//只要下级对象不空，就说明已经加载过。
        }

        int handle = -1;
        Ret ret = new Ret();

        // The handle is acquired before the try, and the finally block frees it unconditionally.
        handle = psApi.getHandle("bca", ret);
        assert handle > 0;

        try {
            //延迟加载下级对象。
            String hql = String.format("from %s t where t.templDomainId=? and t.templId=? order by t.argName",
                    TlArgsReg.class.getName());
            HqlParameters p = new HqlParameters();
            p.addParameter(Hibernate.INTEGER, templDomainId);
            p.addParameter(Hibernate.INTEGER, d.getTemplId());
            List<TlArgsReg> args = psApi.hqlQuery(handle, hql, p, ret);
            for (TlArgsReg arg : args) {
                d.getArgs().put(arg.getArgName(), arg);
            }

            //检索所有内容
            hql = String.format("from %s t where t.templDomainId=? and t.templId=? order by t.contentId",
                    TlTemplateTextReg.class.getName());
            // The parameter object is reused. It is cleared so that the positional order restarts
            // at domain ID, then template ID.
            p.clear();
            p.addParameter(Hibernate.INTEGER, templDomainId);
            p.addParameter(Hibernate.INTEGER, d.getTemplId());
            List<TlTemplateTextReg> contents = psApi.hqlQuery(handle, hql, p, ret);

            //对于每个内容再去检索它的保存文本
            for (TlTemplateTextReg content : contents) {
                d.getContents().put(content);

                hql = String.format("from %s t where t.templDomainId=? and t.templId=? and t.contentId=? order by t.syntaxTagId",
                        TlTemplateTextSave.class.getName());
                p.clear();
                p.addParameter(Hibernate.INTEGER, templDomainId);
                p.addParameter(Hibernate.INTEGER, d.getTemplId());
                p.addParameter(Hibernate.INTEGER, content.getContentId());
                List<TlTemplateTextSave> saves = psApi.hqlQuery(handle, hql, p, ret);

                for (TlTemplateTextSave save : saves) {
                    // Saved texts are keyed by syntaxTagId, and rows arrive in syntaxTagId order.
                    content.getTextSaves().put(save.getSyntaxTagId(), save);
                }
            }
        } finally {
            psApi.freeHandle(handle, ret);
        }
    }

    /**登记特定模板被使用的统计信息。维护信息目前包括“最近使用时间”、“累计被调用次数”。 */
    public void regTemplateUsing(String templName, Class usingClass, String usingLoginID) {
        // An unknown template name returns silently and records nothing.
        TlTemplateReg templ = templateRegs.getByK2(templName);
        if (templ == null) {
            return;
        }

        int templID = templ.getTemplId();
        regTemplateUsing(templID, usingClass, usingLoginID);
    }

    /**登记特定模板被使用的信息。 维护信息目前包括“最近使用时间”（Timestamp类型）、“被调用次数”。
     *@param templID 模板Id。
     *@param usingClass 被哪个java类调用。
     *@param usingLoginID 谁使用它，即模板调用者的登录ID。
     */
    public boolean regTemplateUsing(int templID, Class usingClass, String usingLoginID) {
        // Each call may reconnect, because checkPersistApi calls connectServer every time.
        if (!checkPersistApi()) {
            return false;
        }

        int handle = -1;
        Ret ret = new Ret();

        try {
            handle = psApi.getHandle("bca", ret);
            if (handle <= 0) {
                //返回消息挂接句柄应该大于0。
                log.error(ret.getInfoString());
                return false;
            }

            String[] classes = {TlTemplUsingReg.class.getName()};
            psApi.checkPoClassLoaded(handle, classes, ret);
            // Usage is tracked as one row per domain, template and calling class name. Different
            // logins from the same class share one row.
            String hql = String.format("from %s t where t.templDomainId=? and t.templId=? and t.className=?",
                    TlTemplUsingReg.class.getName());

            HqlParameters p = new HqlParameters();

            p.addParameter(Hibernate.INTEGER, templDomainId);
            p.addParameter(Hibernate.INTEGER, templID);
            p.addParameter(Hibernate.STRING, usingClass.getName());
            //只返回一个或零个
            TlTemplUsingReg d = (TlTemplUsingReg) psApi.hqlQuery_uniqueResult(handle, hql, p, ret);

            // The first use inserts a row with a count of 1 and the current system timestamp.
            if (d == null) {
                TlTemplUsingReg tlTemplUsingReg = new TlTemplUsingReg(templDomainId,
                        templID,
                        usingClass.getName(),
                        usingLoginID, "", 1, Timetool.getSysTimestamp());
                PoUpdateBean bean = new PoUpdateBean(PoUpdateAction.Save, tlTemplUsingReg);
                psApi.updatePo(handle, bean, ret);
            } else {
                // A repeat use overwrites the login ID with the latest caller, bumps the counter
                // and refreshes the visit time, then saves through an Update action.
                d.setUserLoginId(usingLoginID);
                d.incTotalUsedTimes();
                d.setRecentVisitTime(Timetool.getSysTimestamp());
                PoUpdateBean bean = new PoUpdateBean(PoUpdateAction.Update, d);
                psApi.updatePo(handle, bean, ret);
            }

            if (SGlobal.debugLogEnable) {
                log.debug("queryTlTemplUsingReg ok.");
            }

            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("queryTlTemplUsingReg  failed. %s : %s.",
                    ex.getClass().getName(), ex.toString()));
            log.error(errInfo.toString());
            return false;
        } finally {
            if (handle > 0) {
                psApi.freeHandle(handle, ret);
            }
        }
    }

    /**根据ID获取代码模板。 */
    public TlTemplateReg getTemplateReg(int templID, boolean warnOnAbsent) {
        // This does no lazy loading, so the returned template's arguments and contents may still
        // be empty.
        TlTemplateReg t = templateRegs.getByK1(templID);
        if (t == null && warnOnAbsent) {
            log.error("getInherentTemplateReg <%d> error. please check the id or db.", templID);
        }
        return t;
    }

    /**根据模板名获取代码模板。 */
    public TlTemplateReg getTemplateReg(String templName, boolean warnOnAbsent) {
        TlTemplateReg t = templateRegs.getByK2(templName);
        if (t == null && warnOnAbsent) {
            log.error("getInherentTemplateReg <%s> error. please check the id or db.", templName);
        }
        return t;
    }

    //-------------------------------------------------------------------------
    /**根据模板ID和内容名获取内容文本。*/
    public String getContentText(int templID, String contentName, boolean warnOnAbsent, StringBuffer errInfo) {
        // checkTemplateChildrenLoading is not triggered here. The name-based makeSource path runs
        // it beforehand, so callers using IDs directly rely on an earlier load.
        TlTemplateReg t = getTemplateReg(templID, warnOnAbsent);
        if (t == null) {
            errInfo.append("TemplateReg ").append(templID).append(" not found.\n");
            log.error(errInfo.toString());
            return null;
        }
        return t.getContent(contentName, warnOnAbsent, errInfo);
    }

    /**根据模板ID和内容ID获取内容文本。*/
    public String getContentText(int templID, int contentID, boolean warnOnAbsent, StringBuffer errInfo) {
        TlTemplateReg t = getTemplateReg(templID, warnOnAbsent);
        if (t == null) {
            errInfo.append("TemplateReg ").append(templID).append(" not found.\n");
            log.error(errInfo.toString());
            return null;
        }
        return t.getContent(contentID, warnOnAbsent, errInfo);
    }

    /**检查模板中某个文本内容是否存在，可选检查其是否为空。*/
    public boolean checkContentExist(int templID,
            String contentID, boolean notEmptyConstraint, StringBuffer errInfo) {
        // Unlike the name overload, this ID overload does not lazy-load children, so an unloaded
        // template reports its content as missing.
        TlTemplateReg t = templateRegs.getByK1(templID);
        if (t == null) {
            errInfo.append("Templ <").append(templID).append("> not exist.\n");
            return false;
        }

        if (!t.getContents().containsK2(contentID)) {
            errInfo.append("Template <").append(templID).append(">'s content <").append(contentID).append("> not exist.\n");
            return false;
        }

        if (notEmptyConstraint) {
            TlTemplateTextReg content = t.getContents().getByK2(contentID);
            // With notEmptyConstraint set, a content that exists but whose text counts as empty
            // under Stringtool's check returns false, and errInfo gets a message.
            if (!Stringtool.isStringEmpty(content.getContentText(), true)) {
                return true;
            }

            errInfo.append("Template <").append(templID).append(">'s content <").append(contentID).append("> is empty.\n");
            return false;
        }

        return true;
    }

    /**
     * 检查模板中某个文本内容是否存在，可选检查其是否为空。
     */
    public boolean checkContentExist(String templName,
            String contentID, boolean notEmptyConstraint, StringBuffer errInfo) {
        TlTemplateReg t = templateRegs.getByK2(templName);
        if (t == null) {
            errInfo.append("Templ <").append(templName).append("> not exist.\n");
            return false;
        }
        // Children are loaded first, so the containsK2 check sees the database contents.
        checkTemplateChildrenLoading(t);
        if (!t.getContents().containsK2(contentID)) {
            errInfo.append("Templ <").append(templName).append("> Content <")
                    .append(contentID).append("> not exist.\n");
            return false;
        }

        if (notEmptyConstraint) {
            TlTemplateTextReg content = t.getContents().getByK2(contentID);
            if (!Stringtool.isStringEmpty(content.getContentText(), true)) {
                return true;
            }

            errInfo.append("Templ <").append(templName).append("> Content <").append(contentID).append("> is empty.\n");
            return false;
        }

        return true;
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     *临时文件指针。原子递增，用于生成临时模板文件名。
     */
    static final AtomicInteger tempFilePointer = new AtomicInteger(0);
    /**velocity引擎实例，全局共享。*/
    static final VelocityEngine ve = new VelocityEngine();

    static {
        // Engine initialisation runs once per class load. A failure is only logged, and the engine
        // is then used as is.
        try {
            //初始化velocity引擎。
            ve.init();
        } catch (Exception ex) {
            StringBuilder errInfo = new StringBuilder();
            errInfo.append(ex.getClass().getName()).append(" : ").append(ex.toString());
            log.error(errInfo.toString());
        }
    }

    /**velocity模板缓冲字典。*/
    final Map<String, Template> velocityTemplates = new HashMap<>();

    /**根据模板名字。如果被调用的模板不存在，warnOnAbsent=false模式将不会进入错误日志模式。*/
    public String makeSource(String templName, String contentID,
            Map<String, Object> env, boolean warnOnAbsent, StringBuffer errInfo) {
        // This variant compiles the content once and reuses the cached Template on later calls.
        return makeSource_p(templName, contentID, env, warnOnAbsent, true, errInfo);
    }

    /**
     * This variant passes bufTemplate=false, so the content text is evaluated afresh on every call
     * and nothing is cached.
     */
    public String makeSourceA(String templName, String contentID,
            Map<String, Object> env, boolean warnOnAbsent, StringBuffer errInfo) {
        return makeSource_p(templName, contentID, env, warnOnAbsent, false, errInfo);
    }

    private String makeSource_p(String templName, String contentID,
            Map<String, Object> env, boolean warnOnAbsent, boolean bufTemplate, StringBuffer errInfo) {
        // A missing template is logged only when warnOnAbsent is set, but null is returned either
        // way.
        TlTemplateReg templReg = templateRegs.getByK2(templName);
        if (templReg == null) {
            if (warnOnAbsent) {
                errInfo.append("TemplateReg <").append(templName).append("> not found.\n");
                log.error(errInfo.toString());
            }
            return null;
        }

        if (this.logEnvOnSrcCreate) {
            log.debug("创建代码:makeSource_p:<%s.%s> 环境:(%s)", templName, contentID, env);
        }

        // The name is converted to the template ID so the content-name overload can resolve the
        // content.
        return makeSource(templReg.getTemplId(),
                contentID, env, warnOnAbsent, bufTemplate, errInfo);
    }

    /**
     * This overload lazy-loads the template's children, resolves the content name to its ID, then
     * delegates to the ID overload.
     */
    public String makeSource(int templID, String contentName,
            Map<String, Object> env, boolean warnOnAbsent, boolean bufTemplate, StringBuffer errInfo) {
        TlTemplateReg t = getTemplateReg(templID, warnOnAbsent);
        if (t == null) {
            errInfo.append("TemplateReg ").append(templID).append(" not found.\n");
            log.error(errInfo.toString());
            return null;
        }

        checkTemplateChildrenLoading(t);
        // The content is looked up by its K2 key, the content name.
        TlTemplateTextReg contentReg = (TlTemplateTextReg) t.getContents().getByK2(contentName);
        if (contentReg == null) {
            errInfo.append("TlTemplateTextReg ").append(contentName).append(" not found.\n");
            log.error(errInfo.toString());
            return null;
        }

        return makeSource(templID,
                contentReg.getContentId(), env, warnOnAbsent, bufTemplate, errInfo);
    }

    /*根据模板ID
     */
    public String makeSource(int templID, int contentID,
            Map<String, Object> env, boolean warnOnAbsent, boolean bufTemplate, StringBuffer errInfo) {
        // bufTemplate selects compile-and-cache rendering or one-off evaluation. Both render with
        // the same env map.
        if (bufTemplate) {
            return makeSource_bufTemplate(templID,
                    contentID, env, warnOnAbsent, errInfo);
        } else {
            return makeSource_evalate(templID,
                    contentID,
                    env,
                    warnOnAbsent,
                    errInfo);
        }
    }//makeSource(int templID, int contentID)

    private String makeSource_bufTemplate(int templID,
            int contentID,
            Map<String, Object> env,
            boolean warnOnAbsent,
            StringBuffer errInfo) {
        //缓冲键格式为"模板Id:模板内容Id"。
        String key = templID + ":" + contentID;
        Template template = null;
        // The cache key joins the two IDs, so template 12 with content 3 is stored under "12:3". A
        // hit skips the database and the temporary file entirely.
        template = velocityTemplates.get(key);
        if (template == null) {
            //模板不存在，尝试创建。
            String content = getContentText(templID, contentID, warnOnAbsent, errInfo);
            // Missing content returns null, and nothing is cached, so the next call tries again.
            if (content == null) {
                //模板内容不存在。
                return null;
            }

            try {
                // The counter is shared by all pools, so each compiled template gets its own file
                // name in the working directory.
                String tempFileName = "_vm_temp_" + tempFilePointer.incrementAndGet() + ".vm";
                // The text is written to a file in the working directory so the engine can load it
                // by name, for example "_vm_temp_7.vm", read using SGlobal.fileEncoding. The file
                // is deleted once parsed.
                Filetool.saveStringToTextFile(tempFileName, content);
                template = ve.getTemplate(tempFileName, SGlobal.fileEncoding);
                Filetool.deleteFile(tempFileName);
            } catch (Exception ex) {
                errInfo.append(ex.toString());
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())
                        + ":" + ex.getMessage(), ex);
                return null;
            }

            // Only templates that compiled successfully enter the cache.
            velocityTemplates.put(key, template);
        }//if

        // The context wraps the caller's env map, so template variables resolve to its entries.
        VelocityContext context = new VelocityContext(env);
        StringWriter writer = new StringWriter();
        try {
            template.merge(context, writer);
            String s = writer.toString();
            writer.close();
            // All carriage returns are removed, so "a\r\nb" renders as "a\nb".
            return s.replace("\r", "");
        } catch (Exception ex) {
            errInfo.append(ex.getClass().getName()).append(" : ").append(ex.toString());
            log.error(errInfo.toString());
            try {
                writer.close();
            } catch (IOException exx) {
            }

            return null;
        }
    }

    private String makeSource_evalate(int templID,
            int contentID,
            Map<String, Object> env,
            boolean warnOnAbsent,
            StringBuffer errInfo) {

        // Here the text is parsed on every call and nothing is cached. "vlog" is the template name
        // passed to the engine for its log messages.
        VelocityContext context = new VelocityContext(env);
        StringWriter writer = new StringWriter();
        try {
            String logTag = "vlog";
            String contentText = getContentText(templID, contentID, warnOnAbsent, errInfo);
            ve.evaluate(context, writer, logTag, contentText);
            String s = writer.toString();
            writer.close();
            return s.replace("\r", "");
        } catch (Exception ex) {
            errInfo.append(ex.getClass().getName()).append(" : ").append(ex.toString());
            log.error(errInfo.toString());
            try {
                writer.close();
            } catch (IOException exx) {
            }

            return null;
        }
    }

    //-------------------------------------------------------------------------
    public I_DupKeyMap<Integer, String, TlTemplateReg> getTemplateRegs() {
        // This returns the live template list, not a copy.
        return templateRegs;
    }

    /**检查服务连接，如果对象未创建则创建，并连接服务。*/
    private static boolean checkPersistApi() {
        // The client is created once, but connectServer is called on every check, which doubles as
        // reconnection.
        if (psApi == null) {//如果没有创建则创建。
            psApi = new PersistClientApi();
        }

        if (!psApi.connectServer().isRetSuccess()) {
            log.fatal("psApi.connectServer() error.");
            return false;
        }

        return true;
    }

    //-------------------------------------------------------------------------
    /**获取域字典。*/
    public static I_DupKeyMap<Integer, String, TlDomainReg> getTemplateDomains() {
        // Loading is ensured first, and the live static domain map is returned.
        checkTemplatePoolLoaded();//检查模板池被装载
        return domains;
    }//getTemplateDomains

    @Override
    public Integer getK1() {
        // The domain ID serves as the pool's K1 key in the static pools map.
        return this.templDomainId;
    }

    @Override
    public String getK2() {
        // The domain name serves as the pool's K2 key in the static pools map.
        return this.domainName;
    }
}
