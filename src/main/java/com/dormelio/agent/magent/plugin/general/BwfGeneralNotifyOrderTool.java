/*
 * Stores workflow notification orders for the agent. appendNotifyOrder and the two remove methods
 * only build a MaNotifyOrder and queue an action. A background WorkThread later applies each
 * action to the database in its own Hibernate transaction. init must run first: it loads config,
 * registers the MaNotifyOrder class with the session manager, seeds the static serial counter from
 * the table's current maximum, loads every notify template with its argument defaults, and then
 * starts the thread. Message text comes from the in-memory template map that init fills.
 */
package com.dormelio.agent.magent.plugin.general;

import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.notify.I_NotifyOrderTool;
import com.dormelio.agent.magent.notify.MaNotifyTemplateInArg;
import com.dormelio.agent.magent.notify.MaNotifyTemplateReg;
import com.dormelio.agent.magent.notify.NotifyTemplate;
import com.dormelio.agent.magent.plugin.general.po.MaNotifyOrder;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 常规的通知模版管理工具
 * <p>完成办理通知的存贮</p>
 */
public class BwfGeneralNotifyOrderTool implements I_NotifyOrderTool {
      
   public static Log   log             = LogFactory.getLog();
   
   /**
    * Taken from the task manager in init. The worker loop reads its shutdownFlag, so it must be
    * set before the thread starts.
    */
   public transient AbstractSysApp app;
   public transient  PubConfig         pubcfg    = PubConfig.getConfig();   
   /**
    * Also set in init. Every database call in this class gets its session from it, so none of them
    * can run before init.
    */
   transient WfSessionManager   wfSessionManager;
    
   /**
    * Shared buffer: the worker thread appends its failures here, and loadNotifyTemplateInArgs
    * clears and reuses it. appendNotifyOrder uses its own local buffer, and init uses the
    * caller's.
    */
   StringBuffer errInfo = new StringBuffer();
   
   //将数据订单处理动作放入队列进行异步处理
   public ConcurrentLinkedQueue<Act_onMaNotifyOrder> orderActFifo = new ConcurrentLinkedQueue<Act_onMaNotifyOrder>();
   

   
   //拥有的通知模版
   public LinkedHashMap<String, NotifyTemplate> notifyTemplates = new LinkedHashMap<String, NotifyTemplate>();

   //常规处理线程，目前负责插入 MA_NotifyOrders 操作
   WorkThread workingThread = new WorkThread();
   
   /**
    * Static, so every instance shares it. loadMaxSerial sets it to the table's current maximum,
    * and each append increments it before use: with a stored maximum of 41, the next order gets
    * serial 42.
    */
   static int orderSerial = 0;

   /**
    * 追加通知记录到 MA_NotifyOrders 表
    *
    * @param workitemID int
    * @param notifyStep int
    * @param loginID String
    * @param calledList String
    * @param userNotifyMethod String
    * @param userNotifyTemplateID String
    * @param expireTime Timestamp
    */
   public boolean appendNotifyOrder(int workitemID, int notifyStep,
         String loginID, String calledList,
         String userNotifyMethod, String userNotifyTemplateID, Timestamp expireTime) {
      // Incremented before the message check, so an append rejected for an empty message still
      // consumes a serial number.
      orderSerial ++;
      
      // These fixed values are written into every order built here.
      String userDutyCode = "001";
      String callingID = "1001";
      String createrID = "wf";
      boolean timeControlEnable = true;
      //生成最终的通知消息
      WfProperties inArgs = new WfProperties(); //通知的时候，参数全用缺省值，后续如果需要传参，则需要修改 I_NotifyOrderTool 接口以及相关调用
      StringBuffer errInfo = new StringBuffer();
      // Returns an empty string when the template ID is not in the map, and writes the reason into
      // the local errInfo, which the warning below includes.
      String notifyMessage = getRealMessage(userNotifyTemplateID, inArgs, errInfo);
      // Null or empty text stops the append: nothing is queued and false is returned.
      if (notifyMessage == null || notifyMessage.length() == 0) {
         log.warn("notifyMessage empty(userNotifyTemplateID="+userNotifyTemplateID+",inArgs="+inArgs+"). Insert MA_NotifyOrders ignored. errInfo: "+errInfo);
         return false;
      }
      //将数据订单放入队列
      MaNotifyOrder maNotifyOrder = new MaNotifyOrder(1, orderSerial, userNotifyMethod, workitemID, notifyStep, 
            loginID, userDutyCode, notifyMessage, calledList, callingID, Timetool.getSysTimestamp(), expireTime, 0, Timetool.getSysTimestamp(), timeControlEnable, createrID);
      // The order is only queued here. The row is saved later by the worker thread, so true means
      // queued, not stored.
      orderActFifo.add(new Act_onMaNotifyOrder(ActEnum.Append, maNotifyOrder));
      return true;
   }

   /**
    * 删除指定的通知待办记录
    *
    * @param workitemID int
    * @return boolean
    */
   public boolean removeNotifyOrder_byId(int workitemID) {
      // Only workItemId matters for this action. The worker deletes every row whose workItemId
      // matches.
      MaNotifyOrder order = new MaNotifyOrder();
      order.setWorkItemId(workitemID);
      orderActFifo.add(new Act_onMaNotifyOrder(ActEnum.RemoveByItemID, order));
      // Always returns false, before the delete has run on the worker thread.
      return false;
   }

   /**
    * 删除指定的通知待办记录
    *
    * @param OrderSerial int
    * @return boolean
    */
   public boolean removeNotifyOrder_bySerial(int OrderSerial) {
      // The two-argument constructor fills only domainId and orderSerial. The worker reads just
      // orderSerial to pick the row to delete.
      MaNotifyOrder order = new MaNotifyOrder(1, OrderSerial);
      orderActFifo.add(new Act_onMaNotifyOrder(ActEnum.RemoveBySerial, order));
      return false;
   }

   /**
    * 做一次类似清理的动作
    *
    * @return boolean
    * @param errInfo StringBuffer
    */
   public boolean dispose(StringBuffer errInfo) {
      // Does no cleanup and always returns true. The worker thread stops only through the app's
      // shutdownFlag.
      return true;
   }

   /**
    * 初始化必要的环境
    *
    * @return boolean
    * @param taskManager MTaskManager
    * @param errInfo StringBuffer
    */
   public boolean init(MTaskManager taskManager, StringBuffer errInfo) {
      this.app = taskManager.app;
      // If the config fails to load, nothing else is set up and the worker thread is not started.
      if( !pubcfg.loadConfig() ) {
         errInfo.append("connot read config, BwfStandardNotifyOrderTool cannot work.");
         log.fatal(errInfo.toString());
         return false;
       }
      assert(this.app instanceof MAgent);
      this.wfSessionManager = taskManager.wfSessionManager;
      
      List<Class> poClassList = new ArrayList<Class>();
      poClassList.add(MaNotifyOrder.class);
      // Clears the caller's buffer so it holds only messages from the registration and the loads
      // below.
      errInfo.setLength(0);
      this.wfSessionManager.addPoClasses(poClassList, errInfo);
      
      // Must run before any append so that new serials continue after the highest one stored. The
      // results of this call and of the template loads are not checked, so init still returns true
      // if they fail.
      loadMaxSerial(errInfo);
      
      loadNotifyTemplateReg(errInfo);
      for (NotifyTemplate notifyTemplate : notifyTemplates.values()) {
         // Each template's argument rows are read with a separate session and query.
         loadNotifyTemplateInArgs(notifyTemplate);
      }
      // Started last, once the session manager and the templates are ready.
      workingThread.start();
      return true;
   }
   
   /**
    * 获取MA_NotifyTemplateReg中指定模板ID的模板描述信息
    *
    * @param tempID String
    * @return NotifyTemplate
    */
   public NotifyTemplate getNotifyTemplate(String tempID) {
      // Null when the ID was not among the rows read by loadNotifyTemplateReg.
      return notifyTemplates.get(tempID);
   }

   /**
    * 调用存放在数据库中的消息正文构造函数，生成具体消息，传入的参数可以为nul
    *
    * @param tempID String
    * @param inArgs WfProperties
    * @param errInfo StringBuffer
    * @return String
    */
   public String getRealMessage(String tempID, WfProperties inArgs,
         StringBuffer errInfo) {
      NotifyTemplate templ = getNotifyTemplate(tempID);
      if (templ == null) {
         errInfo.append("NotifyTemplate " + tempID +
                        " not found. getRealMessage failed.");
         return "";
      }
      return templ.getNotifyMessage(inArgs); //取缺省值并返回
   }
   
   
   enum ActEnum {
      Append, RemoveBySerial, RemoveByItemID
   }
   /**
    * Immutable pair of an action kind and the order it applies to. The queue carries these from
    * callers to the worker thread.
    */
   private class Act_onMaNotifyOrder {
      final ActEnum act;
      final MaNotifyOrder order;
      
      Act_onMaNotifyOrder(ActEnum act, MaNotifyOrder order) {
         this.act = act;
         this.order = order;
      }
   }

   //*************************** 下面是内部方法，供start/init和工作线程调用 *****************
   
   protected class WorkThread extends Thread implements Serializable {
      private static final long serialVersionUID = 20090527L;
      
      WorkThread() {
      }
      
      /**
       * Handles at most one queued action per pass, after a one-second sleep, so a backlog of
       * three actions takes about three seconds to drain. The loop ends once the app's
       * shutdownFlag is true.
       */
      public void run() {
         while( !app.shutdownFlag.get())  {
            try{sleep(1*1000);} catch (InterruptedException ex1) {}  //检查队列,因为通知的频率不会很高
            // peek, not poll, so the action stays queued until a session is available.
            Act_onMaNotifyOrder act = orderActFifo.peek();
            if (act == null)
               continue;
            Session session = wfSessionManager.getSession(null);
            // With no session, the action stays at the head of the queue and is tried again later.
            if (session == null)
               continue;
            // The action is removed only once a session exists. From here on, a failed action is
            // logged and not queued again.
            orderActFifo.poll();
            Transaction tx=null;
            try {
               tx = session.beginTransaction();
               String hql;
               switch (act.act) {
                  case Append:
                     session.save(act.order);
                     if (SGlobal.debugLogEnable)
                        log.debug("append MaNotifyOrder %s.", act.order.getOrderSerial());
                     break;
                  case RemoveBySerial:
                     // Deletes by serial alone, so the row with that serial goes whatever its
                     // domainId.
                     hql = String.format("delete from %s t where t.orderSerial=%d", 
                           MaNotifyOrder.class.getName(), act.order.getOrderSerial());
                     session.createQuery(hql).executeUpdate();
                     if (SGlobal.debugLogEnable)
                        log.debug("delete MaNotifyOrder %s.", act.order.getOrderSerial());
                     break;
                  case RemoveByItemID:
                     hql = String.format("delete from %s t where t.workItemId='%s'", 
                           MaNotifyOrder.class.getName(), act.order.getWorkItemId());
                     session.createQuery(hql).executeUpdate();
                     if (SGlobal.debugLogEnable)
                        log.debug("delete MaNotifyOrder for workitem %s.", act.order.getWorkItemId());
                     break;
               }
               Htool.closeSessionWithCommit(tx, session, errInfo);
            }
            catch (Exception ex) {
               errInfo.append(String.format("saveMaNotifyOrder failed. %s : %s.", ex.getClass().getName(), ex.toString()));
               // Rolls back and closes the session. The error text builds up in the shared errInfo
               // field, and the whole buffer is logged.
               Htool.closeSessionWithRollback(tx, session, errInfo);
               log.error(errInfo.toString());
               continue;
            } 
            
         }
         log.info("BwfStandardNotifyOrderTool working thread exit.");
      }
   }

   /**
    * 读取当前最大的Serial，用于生产一个递增的serial
    * @param errInfo
    * @return
    */
   protected boolean loadMaxSerial(StringBuffer errInfo) {
      Session session = wfSessionManager.getSession(null);
      if (session == null) 
         return false;
      try {
         // max yields one row; on an empty table its value is null, which maps to 0, so the first
         // order gets serial 1.
         String hql = String.format("Select max(t.orderSerial) from %s t", MaNotifyOrder.class.getName());
         Query qry = session.createQuery(hql);
         List<Integer> datas = qry.list();
         Htool.closeSession(session, errInfo);
         if (datas.size() == 0 || datas.get(0) == null) 
            orderSerial = 0; 
         else
            orderSerial = datas.get(0);
         if (SGlobal.debugLogEnable)
             log.debug("queryMaNotifyOrder ok.");
         return true;
      }
      catch (Exception ex) {
         errInfo.append(String.format("queryMaNotifyOrder  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
         Htool.closeSession(session, errInfo);
         log.error(errInfo.toString());
         return false;
      } 
   }

   /**
    * 读取所有的通知模板，不读取参数定义，后续根据需要按照模板逐个读取
    * @param errInfo
    * @return
    */
   protected boolean loadNotifyTemplateReg(StringBuffer errInfo) {
      Session session = wfSessionManager.getSession(null);
      if (session == null) 
         return false;
      try {
         String hql = String.format("from %s t", MaNotifyTemplateReg.class.getName());
         Query qry = session.createQuery(hql);
         List<MaNotifyTemplateReg> datas = qry.list();
         Htool.closeSession(session, errInfo);
         
         // Clearing first makes a reload replace the map. If two rows share a templateId, the
         // later row's template is the one kept.
         notifyTemplates.clear();
         for (MaNotifyTemplateReg d: datas) {
            NotifyTemplate notifyTemplate = new NotifyTemplate(d.getTemplateId(), d.getTemplateName(), d.getContent(), d.getHelpInfo());
            notifyTemplates.put(notifyTemplate.templateID, notifyTemplate);
         }
         if (SGlobal.debugLogEnable)
             log.debug("loadNotifyTemplate ok. Total templates: %d", notifyTemplates.size());
         return true;
      }
      catch (Exception ex) {
         errInfo.append(String.format("loadNotifyTemplate  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
         Htool.closeSession(session, errInfo);
         log.error(errInfo.toString());
         return false;
      }
   }
   
   /**
    * 针对指定的npNotifyTemplate读取该模板的参数设置
    * @param notifyTemplate
    * @return
    */
   protected boolean loadNotifyTemplateInArgs(NotifyTemplate notifyTemplate) {
      // Clears the shared errInfo field, not a caller buffer, so each call's log shows only this
      // template's failure.
      errInfo.setLength(0);
      Session session = wfSessionManager.getSession(null);
      if (session == null) 
         return false;
      try {
         String hql = String.format("from %s t where t.templateId=? ", MaNotifyTemplateInArg.class.getName());
         Query qry = session.createQuery(hql);
         // Binds the template ID to the positional parameter instead of formatting it into the
         // query text.
         qry.setString(0, notifyTemplate.templateID);
         List<MaNotifyTemplateInArg> datas = qry.list();
         Htool.closeSession(session, errInfo);
         
         for (MaNotifyTemplateInArg d: datas) {
            // Each argument row adds its name, serial, default value and note to the template.
            notifyTemplate.setArg(d.getArgName(), d.getSerial(), d.getDefaultValue(), d.getNote());
         }
         if (SGlobal.debugLogEnable)
             log.debug("loadNotifyTemplateInArgs for %s ok. Args: %d ", notifyTemplate.templateID, datas.size());
         return true;
      }
      catch (Exception ex) {
         errInfo.append(String.format("loadNotifyTemplateInArgs  failed. %s : %s.", ex.getClass().getName(), ex.toString()));
         Htool.closeSession(session, errInfo);
         log.error(errInfo.toString());
         return false;
      }
      
   }
}
