/*
 * Runs the SMS service process. The constructor loads the configuration, which fills the channel
 * pool and the receiver table, and then reads startup data from the embedded "bca" store. main
 * starts every channel and the pool, binds an I_BcaSMS_Impl under the service's RMI URL and runs
 * the main loop. On exit it unbinds, unregisters the process and exits. Function groups loaded at
 * startup are kept in a list that remote callers read.
 */
package com.dormelio.service.sms;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.AbstractService;
import com.dormelio.service.sms.impl.WfSmsChannel;
import com.dormelio.service.sms.po.SmsFuncGrp;
import com.dormelio.service.sms.po.SmsRecvLog;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class SmsService extends AbstractService {
    // variables
    public static Log log = LogFactory.getLog("smsservice", "sms-log.properties");
    public final SmsServiceConfig cfg = new SmsServiceConfig(this);
    public final WfSmsChannelPool smsChannelPool = new WfSmsChannelPool(this);

    I_BcaSMS_Impl sms_Impl;     //rmi implement object. must be an unicast remote object.

    StringBuffer errInfo = new StringBuffer();

    public SmsService() {
        log.setStackLogLevel( PubConfig.getConfig().getLogLevelsForStackPrinting() );
        // Config must load after sinit and before loadInitData, because both the Hibernate SQL log
        // flag and the channel definitions come from it.
        super.sinit();
        cfg.loadConfig();
        log.setLibLogsEnable(cfg.isHibernateSqlLogEnabled);
        // On failure the process exits with status 1 after a 5000 ms delay.
        if(!loadInitData())         //after init hibernate session;
            Toolfunc.SystemDelayExit(5000, 1);
    }

    @Override
    public String getAppName() {
        return "sms-service";
    }

    boolean loadInitData() {
        errInfo.setLength(0);
        loadEmbededBcaPersistEngine();
        Ret ret = new Ret();
        int handle = psApi.getHandle("bca", ret);
        // Confirms that the two classes from getEmbededPoClasses are loaded before they are
        // queried below.
        psApi.checkPoClassLoaded(handle, getEmbededPoClasses(), ret);
        try {
            String hql = String.format("select max(t.recvSerial) from %s t", SmsRecvLog.class.getName());
            Number max = (Number) psApi.hqlQuery_uniqueResult(handle, hql, ret);
            // Seeds the pool's receive serial counter with the highest stored serial, or 0 on an
            // empty table.
            WfSmsChannelPool.setRecvSerialPointer(max==null?0:max.longValue());

            hql = String.format("from %s t order by t.smsGrpId", SmsFuncGrp.class.getName());
            List<SmsFuncGrp> datas = psApi.hqlQuery(handle, hql, ret);
            // Appended to the list, which nothing here clears first.
            smsFuncGroups.addAll(datas);

            return true;
        }
        catch (Exception ex) {
            // Any exception here ends startup: the handle is released and the false result makes
            // the constructor exit.
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            psApi.freeHandle(handle, ret);
            return false;
        }
    }

    @Override
    public boolean startRmiServer() {
        try {
            StringBuffer errInfo = new StringBuffer();
            shutdownOnSysFlag();
            String url = pubcfg.getActiveServerHost("bca-sms");
            Registry reg = Nettool.getRmiRegistry(url);
            if(reg==null)
                return false;
            // The object is bound at "<registry url>/<rmi name>", and rebind replaces any object
            // already bound there.
            String wholeURL = url + "/" + app.getRmiName();
            sms_Impl = new I_BcaSMS_Impl(this, wholeURL);
            log.info("wf-sms 远程对象绑定开始：<%s>....", wholeURL);
            Naming.rebind(wholeURL, sms_Impl);
            log.info("wf-sms 远程对象绑定成功：<%s>:%s\n....短信服务就绪。", wholeURL, sms_Impl);
            // Registration with the base server happens only after the bind succeeds.
            regMyAppToBcaBase(url);
            return true;
        } catch (Exception ex) {
            String s = String.format("rmi错误:%s", ex.getMessage());
            log.fatal(s, ex);
            return false;
        }
    }

    @Override
    public boolean stopRmiServer() {
        try {
            String jndiName = getRmiName();
            Naming.unbind(jndiName);
            log.info("wf-sms 远程对象绑定已释放:<%s>。", jndiName);
            return true;
        } catch (Exception ex) {
            log.error("%s : %s", ex.getClass().getName(), ex.toString());
            return false;
        }
    }

    public static void main(String[] args) {
        //main process will go to here...
        SGlobal.parseConfigArgs(args);
        // Channels are started before the remote object is bound, so send requests can only arrive
        // once the pool runs; a failure at either step exits with status 1.
        SmsService appx = new SmsService();
        if(!appx.startService())
            Toolfunc.SystemDelayExit(5000, 1);
        if(!appx.startRmiServer())
            Toolfunc.SystemDelayExit(5000, 1);
        // Blocks until the base loop ends; shutdown then unbinds, unregisters and exits with
        // status 0.
        appx.mainRunningLoop();
        appx.stopRmiServer();
        appx.stopService();
        Toolfunc.SystemDelayExit(5000, 0);
    }

    @Override
    public Log getLog() {
        return log;
    }

    @Override
    public boolean startService() {
        String url = PubConfig.getConfig().getActiveServerHost( "bca-sms" );
        Nettool.getRmiRegistry(url);
        String wholeURL = url + "/" + app.getRmiName();

        // Called with the full URL and app name before any channel is started.
        Nettool.findUrl_exitSysOnAlreadyReady(wholeURL, app.getAppName());

        for(WfSmsChannel ch : smsChannelPool.smsChannels.values()) {
            // A channel whose init fails stays in the pool but is never started.
            if(ch.init()) {
                ch.start();
            }
            else {
                log.error("SmsChannel <%s> start skipped by init error.", ch.channelName);
            }
        }
        // the default channel name is fixed here.
        smsChannelPool.defaultSmsChannel = smsChannelPool.smsChannels.get("WaveComPDU");
        smsChannelPool.start();
        return true;
    }

    @Override
    public boolean stopService() {
        WfBaseClientApi wfBaseClientApi = new WfBaseClientApi();
        wfBaseClientApi.connectServer();
        // Unregistering needs a connection to the base server; if none is ready, only a warning is
        // logged.
        if(wfBaseClientApi.isReady())
            wfBaseClientApi.unregProcess(getProcessBean().getProcessId(), new Ret());
        else
            log.warn("wfBaseClientApi 未就绪，注销进程被忽略。");
        return false;
    }

    @Override
    public JFrame getMainFrame() {
        return null;
    }

    @Override
    protected void prepareShutdown() {
    }

    @Override
    protected void mainLoopProc() {
    }

    @Override
    public String getRmiName() {
        return "sms";
    }

    @Override
    protected String[] getEmbededPoClasses() {
        return new String[]{
                SmsRecvLog.class.getName(), SmsFuncGrp.class.getName()
        };
    }

    final List<SmsFuncGrp> smsFuncGroups = new ArrayList<>();
    public List<SmsFuncGrp> getSmsFuncGroups() { return smsFuncGroups; }

    @Override
    public boolean reloadConfig() {
        cfg.reloadConfig();
        return true;
    }
}
