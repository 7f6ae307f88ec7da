/*
 * Sends SMS messages by writing them into a database. Each outgoing message becomes an SQL
 * statement built from a code template, and that statement runs through a session manager bound to
 * a configured data-connection alias. loadConfig reads the alias and template ids; init then opens
 * the session factory, enables encoding conversion where needed and checks that the template
 * exists, and only after that can sendMessage or unInit be used. A static container of
 * data-connection definitions, loaded once per class, supplies the connection properties.
 * Receiving is not supported: the read and delete methods return null or 0.
 */
package com.dormelio.service.sms.impl;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.service.meta.BaseMetaDataContainer;
import com.dormelio.service.sms.SmsService;
import com.dormelio.service.sms.pub.SmsUnit_received;
import com.dormelio.service.sms.pub.SmsUnit_toSend;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Element;

public class WfSmsChannelOnSql  extends  WfSmsChannel {

    /**
     * Shared by every instance; the static block below opens it and loads the data-connection
     * definitions once, and init reads the properties for hdcAliasName from it.
     */
    static BaseMetaDataContainer baseMetaDataContainer = new BaseMetaDataContainer(null);

    String myNumber;
    /**
     * loadConfig never assigns this, so getSendSleepLen returns 0 unless other code in the package
     * sets it.
     */
    int sendSleepLen;
    String hdcAliasName;
    String templateDomainId4Sql;
    String templateId4Sql;
    String templateContentId4Sql;

    public WfSmsChannelOnSql(SmsService app, String channelName) {
        super(app, channelName);
    }

    @Override
    public boolean loadConfig(org.dom4j.Element chElem) {
        LinkedHashMap<String, StringEntry> m = cfg.dom.getMapFromElements (chElem, "prop", "key", "val");
        assert (m != null);

        // Each key is read from the channel element's prop entries with the given fallback; the
        // content-id key is spelled template-content-namd-4-sql, so configuration must use that
        // exact spelling.
        myNumber = cfg.getMapVal_CreateOnNull (m, chElem, "owner-phone", "13000000000", "prop", "key", "val");
        hdcAliasName = cfg.getMapVal_CreateOnNull (m, chElem, "data-connection-alias", "", "prop", "key", "val");
        templateDomainId4Sql = cfg.getMapVal_CreateOnNull(m, chElem, "template-domain-name-4-sql", "", "prop", "key", "val");
        templateId4Sql =  cfg.getMapVal_CreateOnNull(m, chElem, "template-name-4-sql", "", "prop", "key", "val");
        templateContentId4Sql =  cfg.getMapVal_CreateOnNull(m, chElem, "template-content-namd-4-sql", "", "prop", "key", "val");

        // Always returns true; values are not validated here.
        return true;
    }

    public int getSendSleepLen() {
        return sendSleepLen;
    }

    public String getMyNumber() {
        return myNumber;
    }

    /**
     * Returns hdcAliasName, the data-connection alias read by loadConfig.
     */
    public String getModemHandlerClass () {
        return hdcAliasName;
    }

    /**
     * Reused for every send and cleared first, so values from a previous message never reach the
     * next template; sends on the same instance share this one map.
     */
    Map<String, Object> env = new HashMap<String, Object> ();

    /**
     *  真正的短信发送接口：按模板生成SQL并执行
     *
     * @param msg
     * @return
     */
    @Override
    protected boolean sendMessage (SmsUnit_toSend msg) {
        try{
        env.clear ();
        // Single quotes are doubled so the values can sit inside SQL string literals, e.g. it's
        // becomes it''s; a null caller or called stays null.
        env.put ("called", quoteSqlText(msg.getCalled()));
        env.put("caller", quoteSqlText(msg.getCaller()));
        env.put("sendTime", Timetool.getSysTimestamp());
        // Content is escaped inline rather than through quoteSqlText, so a null content throws
        // here and the catch below returns false.
        env.put("message", msg.getContent().replace("'", "''"));

        // Renders the SQL from the configured template and content ids with env as variables; any
        // result of 0 or more counts as success, so an update touching no rows still reports the
        // message as sent.
        String sql = this.sourceTemplatePool.makeSource (this.templateId4Sql, this.templateContentId4Sql, env, true, errInfo);
        return runSql(sql) >= 0;

        }catch (Exception ex) {
            log.error ("error on SmsChannelOnTable.sendMessage: %s : %s", ex.getClass().getName() , ex.toString());
            return false;
        }
    }

    /**
     * Doubles every single quote; null is returned as null, not as an empty string.
     */
    private static String quoteSqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }



    PubConfig pubcfg = PubConfig.getConfig ();

    /**
     * Null until init looks it up by alias; runSql and unInit dereference it, so init must succeed
     * before either is called.
     */
    WfSessionManager sessionManager;

    int runSql (String sql) {
        // When the database encoding differs from the system encoding, the whole SQL text, message
        // included, is re-encoded before execution; the debug log shows the text before
        // conversion.
        if (encodingConvertEnable) {
            if (SGlobal.debugLogEnable) {
                log.debug("run sql:<%s> on <%s>, encoding<%s>",
                        sql, sessionManager.getAlias(), dbEncoding);
            }
            sql = Stringtool.convertEncoding(
                    sql, pubcfg.getSysEncoding(), dbEncoding);
        }
        else {
            if (SGlobal.debugLogEnable) {
                log.debug ("run sql:<%s> on <%s>", sql, sessionManager.getAlias());
            }
        }

        // Returns Htool.sqlUpdate's result unchanged, with errors written into errInfo;
        // sendMessage maps any negative value to failure.
        return Htool.sqlUpdate(sessionManager, sql, errInfo);
    }


    CodeTemplatePool sourceTemplatePool;

    /**
     * Set only by init, when the connection defines a non-empty encoding that differs from the
     * system encoding.
     */
    boolean encodingConvertEnable = false;
    String dbEncoding;

    static {
        StringBuffer errInfo = new StringBuffer();
        // The && skips loading connections when open fails; a failure is only logged and class
        // loading continues.
        boolean successFlag = baseMetaDataContainer.open(errInfo) && baseMetaDataContainer.loadHibDataConnects(errInfo);
        if (!successFlag) {
            LogFactory.getLog().error(errInfo.toString());
        }
    }

    /**
     * 本过程要处理以下几步
     * 1、初始化数据连接
     * 2、初始化模板池
     * @return
     */
    @Override
    public boolean init() {
        errInfo.setLength(0);
        ArrayList<String> usedAliasNames = new ArrayList<String>();
        Properties argValues = baseMetaDataContainer.getHibDataConnectArgValues(hdcAliasName, false, errInfo);
        Properties privateProperties = new Properties();
        // The connection properties are copied into a separate object, which is what
        // openSessionFactory receives.
        privateProperties.putAll(argValues);

        sessionManager = WfSessionManager.getWfSessionManager(hdcAliasName);

        // The encoding is pushed to the session manager and compared with the system encoding
        // before the factory opens, so runSql converts text from the first statement on.
        dbEncoding = argValues.getProperty("bca.connection.encoding");
        if (!Stringtool.isStringEmpty(dbEncoding)) {
            if (sessionManager != null)
                sessionManager.setDbEncoding(dbEncoding);
            if (!dbEncoding.equals(pubcfg.getSysEncoding()))
                encodingConvertEnable = true;
        }

        // A missing session manager and a failed factory open are reported the same way, and init
        // returns false without touching the template pool.
        if (sessionManager == null || !sessionManager.openSessionFactory(privateProperties, errInfo)) {
            log.error("WfSessionManager on <%s> build error:%s.\nSms channel <%s> cannot work.\nPlease check the data link define.",
                    hdcAliasName, errInfo.toString(), channelName);
            return false;
        }

        log.info("WfSessionManager on <%s> build ok. SmsChannel <%s> ready.",
                hdcAliasName, channelName);

        //初始化模板池
        sourceTemplatePool = CodeTemplatePool.getPool(templateDomainId4Sql);
        // init succeeds only when the pool for templateDomainId4Sql exists and the template check
        // passes; a missing pool returns false with no log entry.
        if (sourceTemplatePool != null) {
            return checkAllEtlCodeTemplatesExist();
        }

        return false;
    }



    /**
     * 检查当前所使用的各模板是否存在
     * @return
     */
    boolean checkAllEtlCodeTemplatesExist () {
        int absentContents = 0;
        errInfo.setLength(0);

        // Adds 1 when the content under templateId4Sql and templateContentId4Sql is absent, so
        // with this single template the count is 0 or 1.
        absentContents += sourceTemplatePool.checkContentExist(templateId4Sql, templateContentId4Sql, true, errInfo)? 0 : 1;
            {
                // Runs whether or not the content was found; the braces form a plain block, not a
                // branch.
                sourceTemplatePool.regTemplateUsing(0, this.getClass(), "pxz");
            }



        if (absentContents == 0)
            return true;
        else {
            log.error("缺少模板，无法生成ETL模型代码。\n请查看日志，并检查模板数据库:\n\n%s",
                    errInfo.toString());
            return false;
        }
    }


    @Override
    public boolean unInit() {
        // Relies on init having assigned sessionManager.
        sessionManager.closeSessionFactory ();
        return true;
    }


    @Override
    protected List<SmsUnit_received> getNewMessages(StringBuffer info) {
        // The channel only sends: both reads return null rather than an empty list, and
        // deleteOldMessages reports 0 deleted.
        return null;
    }

    @Override
    protected List<SmsUnit_received> getOldMessages(StringBuffer info) {
        return null;
    }

    @Override
    protected int deleteOldMessages(StringBuffer info) {
        return 0;
    }
}
