/*
 * Declares the operations for keeping notification work orders in a cache or a database: adding an
 * order with its domain, order, logic, status, node and time data, removing one by serial or by
 * id, setting up against an MTaskManager, releasing resources, and turning a template id plus
 * WfProperties connection data into message text. Every method except getRealMessage returns a
 * boolean, and the three methods that take a StringBuffer hand it to the implementer for error
 * text.
 */
package com.dormelio.agent.magent.notify;

import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.pub.util.WfProperties;

import java.io.Serializable;
import java.sql.Timestamp;

/*****************************************************************
 * Description： 用于维护通知工单的缓存数据
 */

public interface I_NotifyOrderTool extends Serializable {
	/**
	 * As an interface field this is implicitly public, static and final.
	 */
	long serialVersionUID = 20090527L;
	
	/*****************************************************************
	 * 向缓存（或数据库）中添加一条通知工单
	 * 
	 * @return 是否添加成功
	 */
	public boolean appendNotifyOrder(int domainId, int orderId,
			String orderNoString, String notifyLogicId, String statusCode,
			String nodeId, Timestamp notifyTime);

	/*****************************************************************
	 * 从缓存（或数据库）中删除一条通知工单
	 * 
	 * @return 是否删除成功
	 */
	public boolean removeNotifyOrder_bySerial(int serial);

	/*****************************************************************
	 * 从缓存（或数据库）中删除一条通知工单
	 * 
	 * @return 是否删除成功
	 */
	public boolean removeNotifyOrder_byId(int id);
	
	/*****************************************************************
	 * 在系统关闭前调用此方法，确保资源的回收
	 * 
	 * @return 是否回收成功
	 */
	public boolean dispose(StringBuffer errMsg);

	/*****************************************************************
	 * 在系统启动时，会自动调用此方法，确保发现库中所有未发送的通知工单
	 * 
	 * @return 是否初始化成功
	 */
	public boolean init(MTaskManager taskManager_associated, StringBuffer errMsg);

	/*****************************************************************
	 * 根据模板得到实际通知消息
	 * 
	 * @return 实际通知消息
	 */
	public String getRealMessage(String templateId, WfProperties connectInfo, StringBuffer errMsg);

}
