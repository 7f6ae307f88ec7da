/*
 * Forwards engine-side events about tasks, runtime paths, instances and running nodes to a remote
 * agent that is identified by host and app name. Every notify method and isAgentReady gets the
 * engine's NotifyManager from the EngineManager given at construction. It passes its arguments
 * through unchanged and returns that manager's boolean. Only notifyTaskArriving adds handling: it
 * catches any exception and reports false, so a caller can treat a failed send as a plain negative
 * result.
 */
package com.dormelio.bwe.proxy;

import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.EngineManager;
import com.dormelio.pub.BcaConst;
import com.dormelio.pub.util.NInfo;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过引擎的NotifyManager向远程Agent发送通知。
 */
public class AgentProxy {
    static Log log = LogFactory.getLog();

    // 名称 -> 远程活动代理
    public Map<String, I_RemoteActivityProxy> runtimeProxies = new HashMap<String, I_RemoteActivityProxy>();
    public final EngineManager em;

    public AgentProxy(EngineManager em) {
        super();
        this.em = em;
        // The assert only runs when assertions are enabled; otherwise a null manager surfaces as a
        // NullPointerException on the first forwarding call.
        assert (em != null);
    }

    /**
     * 通知远程Agent有任务到达，出错时记录日志并返回false。
     */
    public boolean notifyTaskArriving(String host, String app, NInfo ninfo) {
        // A zero nodeId is only logged; the notification below is still sent.
        if(ninfo.nodeId==0) {
            log.error("Illegal notify: %s,%s,%s", host, app, ninfo);
        }
        try {
            return notifyTaskArriving_toRemoteAgent(host, app, ninfo);
        } catch (Exception ex) {
            log.error("notifyTaskArriving error(%s,%s,%s) : %s", host, app, ninfo, ex.toString());
        }
        // Reached only when the remote call threw; the exception text has already been logged
        // together with the call arguments.
        return false;
    }

    /**
     * 通知远程Agent有任务到达。
     */
    public boolean notifyTaskArriving_toRemoteAgent(String host, String app, NInfo ninfo) {
        return em.getNotifyManager().notifyTaskArriving_toRemoteAgent(host, app, ninfo);
    }

    /**
     * 已不再支持通过JMS发送消息，仅记录错误并返回空字符串。
     */
    public String sendMsgToAgent(BcaConst.MessageType messageType, String publishID, String subjectTemplateId, //
        SRDU msgData, StringBuffer errInfo) {
        log.error("JMS 在3.1.2版本中不再提供. sendMsgToAgent代码等待调试");
        return "";
    }

    /**
     * 通知远程Agent运行路径已销毁。
     */
    public boolean notifyRuntimePathDestroy_toRemoteAgent(String host, String app, NInfo ninfo,
        long origPathSerial) {
        return em.getNotifyManager().notifyRuntimePathDestroy_toRemoteAgent(host, app, ninfo, origPathSerial);
    }

    /**
     * 通知远程Agent实例已销毁。
     */
    public boolean notifyInstanceDestroy_toRemoteAgent(String host, String app, NInfo ninfo) {
        return em.getNotifyManager().notifyInstanceDestroy_toRemoteAgent(host, app, ninfo);
    }

    /**
     * 通知远程Agent丢弃正在运行的节点。
     */
    public boolean notifyDiscardRunningNode_toRemoteAgent(String host, String app, NInfo ninfo) {
        return em.getNotifyManager().notifyDiscardRunningNode_toRemoteAgent(host, app, ninfo);
    }
    /**
     * 检查Agent状态。
     */
    public boolean isAgentReady(String host, String app) {
        return em.getNotifyManager().isAgentReady(host, app);
    }
}
