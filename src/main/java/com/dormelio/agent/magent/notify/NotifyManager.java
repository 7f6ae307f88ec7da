/*
 * At construction it registers four persistent classes with the session manager. It then loads all
 * notification logics, their steps, the templates and the template arguments from the database
 * into in-memory maps, and picks the default logic named in configuration. Finally it creates the
 * order-sending plugin, whose class name also comes from configuration, by reflection. Each loader
 * opens its own session, runs one HQL query and closes the session before building objects. The
 * order methods forward to the plugin and return false while it is null.
 */
package com.dormelio.agent.magent.notify;

import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/** 通知管理器 */
public class NotifyManager implements Serializable {

    private static final long serialVersionUID = 20090527L;
    
    // 类变量
    public static Log log = LogFactory.getLog();

    /**
     * Being transient, this reference is not serialized and is null after deserialization.
     */
    public transient MAgent app; // 该值是MAgent的一个实例引用

    protected MTaskManager taskManager;
    
    /**
     * Final and assigned once in the constructor; wfinit() and every loader depend on it.
     */
    final WfSessionManager wfSessionManager;     

    // 通知逻辑、步骤
    LinkedHashMap<String,NotifyLogic> notifyLogics = new LinkedHashMap<String,NotifyLogic>();
    
    /**
     * Set at the end of loadAllNotifyData(); stays null when the configured ID is not among the
     * loaded logics.
     */
    public NotifyLogic defaultNotifyLogic;
    
    // 通知订单发送插件
    public I_NotifyOrderTool notifyOrderTool;

    // 通知模板及其数据
    LinkedHashMap notifyTemplates = new LinkedHashMap();

    public String defaultDutyCode;          

    // log
    StringBuffer errInfo = new StringBuffer();

    // 构造函数
    public NotifyManager(final MTaskManager taskManager) {
        // init
        this.taskManager = taskManager;
        // Must be assigned before loadAllNotifyData(), which reads app.cfg for the default logic
        // ID.
        this.app = (MAgent) taskManager.app;
        // Must be set before wfinit() and the loaders run, since all of them use it.
        this.wfSessionManager = taskManager.wfSessionManager;
        
        // wfinit
        wfinit();

        // 从数据库中加载所有通知数据
        loadAllNotifyData();
        
        // load NotifyOrderTool
        Class cls = null;
        try {
            // Any failure here, whether a missing class, a wrong type or an exception from init,
            // is caught and logged. notifyOrderTool is assigned before init runs, so an init
            // failure still leaves the instance in place. The messages init writes go to a local
            // buffer that shadows the errInfo field and is not read afterwards.
            cls = Class.forName(app.cfg.getCfgBean().notifyOrderPlugin);
            notifyOrderTool = (I_NotifyOrderTool)cls.newInstance();
            // init NotifyOrderTool
            StringBuffer errInfo = new StringBuffer();
            notifyOrderTool.init(taskManager, errInfo);
        } catch (Exception ex) {
            log.error("%s : %s", ex.getClass().getName(), ex.toString());      
        }

    } // end constructor

    // 登记本对象涉及的po对象
    private boolean wfinit() {
        // These four entity classes are registered so the HQL queries below can name them; the
        // boolean result is not checked by the constructor.
        List<Class> poClassList = new ArrayList<Class>();
        poClassList.add(MaNotifyLogicReg.class);
        poClassList.add(MaNotifyStep.class); 
        poClassList.add(MaNotifyTemplateReg.class);
        poClassList.add(MaNotifyTemplateInArg.class);

        // Clearing first means addPoClasses writes into an empty buffer; later loaders append to
        // it without clearing.
        this.errInfo.setLength(0);
        return this.wfSessionManager.addPoClasses(poClassList, errInfo); 
    }

    /** 从数据库中加载所有通知数据 */
    private boolean loadAllNotifyData() {
        // 通知逻辑
        this.loadNotifyLogicRegs();
        // 通知步骤
        for (NotifyLogic notifyLogic : this.notifyLogics.values()) {
            // Steps are loaded after all logics because each query needs the logic's ID.
            this.loadNotifyStepTable(notifyLogic);
        }

        // 通知模板
        this.loadNotifyTemplate();
        
        // 通知模板参数
        Iterator it = this.notifyTemplates.values().iterator();
        while (it.hasNext()) {
            // The cast is needed because notifyTemplates is a raw map.
            NotifyTemplate notifyTemplate = (NotifyTemplate) it.next();
            this.loadNotifyTemplateInArgs(notifyTemplate);
        }
        
        // 默认值
        this.defaultNotifyLogic = this.notifyLogics.get(this.app.cfg.getCfgBean().defaultNotifyLogicID);

        // Returns true even when a loader failed; failures only show up in the log and in partly
        // filled maps.
        return true;
    }

    
	// 加载所有通知逻辑定义
	private boolean loadNotifyLogicRegs() {
        // A null session makes the loader return false without logging anything.
        Session session = wfSessionManager.getSession(null);
        if (session == null)
            return false;
        try {
            String hql = String.format("from %s t", MaNotifyLogicReg.class.getName());
            Query qry = session.createQuery(hql);
            List<MaNotifyLogicReg> datas = qry.list();
            // The session is closed right after list(), before the rows are turned into
            // NotifyLogic objects.
            Htool.closeSession(session, errInfo);
        
            for (MaNotifyLogicReg d : datas) {
                NotifyLogic notifyLogic = new NotifyLogic(d.getNotifyLogicId(), d.getNotifyLogicNmae(), d.getHelpInfo());
                // A repeated logic ID replaces the earlier object but keeps its first position,
                // because LinkedHashMap re-puts preserve insertion order. This map is never
                // cleared before loading.
                notifyLogics.put(notifyLogic.notifyLogicID, notifyLogic);
            }        

            if (SGlobal.debugLogEnable)
                log.debug("loadNotifyLogicRegs ok. Total notify logics: %d", notifyLogics.size());
            return true;
        } catch (Exception ex) {
            this.errInfo.append(String.format("loadNotifyLogicRegs  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            // The message is appended to errInfo, so the buffer gathers messages from every
            // failing loader since wfinit() last cleared it.
            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
	}

	// 加载指定逻辑定义的通知步骤表
	private boolean loadNotifyStepTable(NotifyLogic notifyLogic) {
        Session session = wfSessionManager.getSession(null);
        if (session == null)
            return false;
        try {
            // The positional parameter is index 0. Ordering by notifyStep makes the prev/next
            // links below follow ascending step numbers.
            String hql = String.format("from %s t where t.notifyLogicId=? order by t.notifyStep", MaNotifyStep.class.getName());
            Query qry = session.createQuery(hql);
            qry.setString(0, notifyLogic.notifyLogicID);
            List<MaNotifyStep> datas = qry.list();
            Htool.closeSession(session, errInfo);
        
            NotifyStep prevNotifyStep = null;
            NotifyStep nextNotifyStep = null;
            for (MaNotifyStep po : datas) {
                NotifyStep notifyStep = new NotifyStep(notifyLogic, po.notifyStep,
                        po.timeGateType,
                        po.gatePercent, 
                        po.gateWorkTime, 
                        po.userNotifyEnable, 
                        po.userNotifyMethod, 
                        po.userNotifyTemplateId, 
                        po.superiorNotifyEnable, 
                        po.superiorNotifyMethod, 
                        po.superiorNotifyTemplateId, 
                        po.superior2notifyEnable, 
                        po.superior2notifyMethod, 
                        po.superior2notifyTemplateId, 
                        po.superior3notifyEnable, 
                        po.superior3notifyMethod,
                        po.superior3notifyTemplateId, 
                        po.superior4notifyEnable, 
                        po.superior4notifyMethod, 
                        po.superior4notifyTemplateId, 
                        po.notifyValidtimeLen, 
                        po.helpInfo);
                
                // 指向前、后
                notifyStep.setPrevNotifyStep(prevNotifyStep);
                // The first step gets a null previous link, and the last keeps a null next link.
                // For example, steps 1, 2, 3 give 1.next=2, 2.prev=1, 2.next=3 and 3.prev=2.
                if (prevNotifyStep != null)
                    prevNotifyStep.setNextNotifyStep(notifyStep);
                // 加入链表
                notifyLogic.notifyStepList.put(notifyStep.stepNo, notifyStep);
                
                // Remembers the current step so the next row can link back to it.
                prevNotifyStep = notifyStep;
            }        

            if (SGlobal.debugLogEnable)
                log.debug("loadNotifyStepTable for %s ok. Total steps: %d", notifyLogic.notifyLogicID, datas.size());
            return true;
        } catch (Exception ex) {
            this.errInfo.append(String.format("loadNotifyStepTable  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
	}
	
	// 加载所有通知模板
	private boolean loadNotifyTemplate() {
        Session session = wfSessionManager.getSession(null);
        if (session == null)
            return false;
        try {
            String hql = String.format("from %s t", MaNotifyTemplateReg.class.getName());
            Query qry = session.createQuery(hql);
            List<MaNotifyTemplateReg> datas = qry.list();
            Htool.closeSession(session, errInfo);
        
            // The map is cleared before filling, so calling this again replaces the templates
            // instead of merging them.
            notifyTemplates.clear();
            for (MaNotifyTemplateReg d : datas) {
                // domainId is not copied, so rows with the same templateId in different domains
                // collide and the last row read wins.
                NotifyTemplate notifyTemplate = new NotifyTemplate(d.templateId, d.templateName,  d.content, d.helpInfo);
                notifyTemplates.put(notifyTemplate.templateID, notifyTemplate);
            }        

            if (SGlobal.debugLogEnable)
                log.debug("loadNotifyTemplate ok. Total templates: %d", notifyTemplates.size());
            return true;
        } catch (Exception ex) {
            this.errInfo.append(String.format("loadNotifyTemplate  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
	}

	// 加载指定通知模板的参数
	private boolean loadNotifyTemplateInArgs(NotifyTemplate notifyTemplate) {
        Session session = wfSessionManager.getSession(null);
        if (session == null)
            return false;
        try {
            // There is no order clause, so arguments are added in whatever order the database
            // returns them.
            String hql = String.format("from %s t where t.templateId=? ", MaNotifyTemplateInArg.class.getName());
            Query qry = session.createQuery(hql);
            qry.setString(0, notifyTemplate.templateID);
            List<MaNotifyTemplateInArg> datas = qry.list();
            Htool.closeSession(session, errInfo);
        
            for (MaNotifyTemplateInArg d : datas) {
                // setArg keys by argName, so a repeated name overwrites the earlier argument.
                notifyTemplate.setArg(d.argName, d.serial, d.defaultValue, d.note);
            }        

            if (SGlobal.debugLogEnable)
                log.debug("loadNotifyTemplateInArgs for %s ok. Args: %d ", notifyTemplate.templateID, datas.size());
            return true;
        } catch (Exception ex) {
            this.errInfo.append(String.format("loadNotifyTemplateInArgs  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
	}

	public NotifyLogic getNotifyLogic(String notifyLogicID) {
	    // Null, empty or "<default>" selects the default logic; an unknown ID returns null.
	    if (notifyLogicID == null || notifyLogicID.length()==0 || notifyLogicID.equals("<default>") )	            
	        return this.defaultNotifyLogic;
	    else
	        return this.notifyLogics.get(notifyLogicID);
	}
	
	
	
	// append new NotifyOrder
	public boolean appendNotifyOrder(int workitemID, final int notifyStep, final String loginID, final String calledList, final String userNotifyMethod, final String userNotifyTemplateID, final Timestamp expireTime) {
	    // Returns false when the plugin was not created; otherwise returns the plugin's own
	    // result.
	    if (notifyOrderTool==null)
	        return false;
	    
	    return notifyOrderTool.appendNotifyOrder(workitemID,notifyStep,loginID, calledList, userNotifyMethod, userNotifyTemplateID, expireTime);
	}

	// remove NotifyOrder
	public boolean removeNotifyOrder_bySerial(final int orderSerial) {
	    // As with appendNotifyOrder, a missing plugin gives false.
	    if (notifyOrderTool==null)
	        return false;
	    
	    return notifyOrderTool.removeNotifyOrder_bySerial(orderSerial);
	}
	
	// remove NotifyOrder
	public boolean removeNotifyOrder_byId(int workitemID) {
	    // A missing plugin gives false; otherwise the plugin's result is returned as is.
	    if (notifyOrderTool==null)
	        return false;
	    
	    return notifyOrderTool.removeNotifyOrder_byId(workitemID);
	}

} // end class
