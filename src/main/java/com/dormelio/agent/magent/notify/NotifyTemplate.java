/*
 * Holds one template's text and its argument definitions keyed by argument name, which
 * NotifyManager fills through setArg while loading. getNotifyMessage returns the stored content
 * unchanged and does not read the properties passed to it.
 */
package com.dormelio.agent.magent.notify;

import com.dormelio.pub.util.WfProperties;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** 通知模板类 */
public class NotifyTemplate implements Serializable{

    private static final long serialVersionUID = 20090527L;
    // 通知模板属性
    public String templateID;
    public String templateName;
    public String content;
    public String helpInfo;

    // 通知模板参数
    private class NotifyTemplateInArg implements Serializable {
        /**
         * An inner class, not a static one, so each argument keeps a reference to its template.
         */
        public String argName;
        public int serial;
        public String defaultValue;
        public String note;
        
        NotifyTemplateInArg(String argName, int serial, String defaultValue, String note) {
            this.argName = argName;
            this.serial = serial;
            this.defaultValue = defaultValue;
            this.note = note;
        }   
    }
    
    // 通知模板参数表
    public LinkedHashMap notifyTemplateInArgs = new LinkedHashMap();
    
    // 工具参数
    public WfProperties inArgs = new WfProperties();
    
    // 构造函数
    public NotifyTemplate(String templateID, String templateName, String content, String helpInfo) {
        // 通知模板属性
        this.templateID = templateID;
        this.templateName = templateName;
        this.content = content;
        this.helpInfo = helpInfo;
    }

    // 设置参数
    public void setArg(String argName, int serial, String defaultValue, String note) {
        // A repeated argName replaces the earlier entry but keeps its original position. serial is
        // stored but plays no part in ordering.
        NotifyTemplateInArg notifyTemplateInArg = new NotifyTemplateInArg(argName, serial, defaultValue, note);
        notifyTemplateInArgs.put(notifyTemplateInArg.argName, notifyTemplateInArg); 
    }
    // 取指定参数项
    public NotifyTemplateInArg getArg(String argName) {
        // Returns null for an unknown name; the return type is private, so code outside this class
        // cannot name it.
        return (NotifyTemplateInArg) this.notifyTemplateInArgs.get(argName);
    }
    
    // 取通知消息内容
    public String getNotifyMessage(WfProperties inArgs) {
        
        // 直接取模板内容
        return this.content;
    }
} // end class
