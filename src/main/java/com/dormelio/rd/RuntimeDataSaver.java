/*
 * Base thread for runtime data savers. The constructor stores the app and session manager, then
 * calls the abstract open(). Because of this, a subclass's open runs before that subclass's own
 * fields and constructor body are set, and it may rely only on fields of this base class.
 */
package com.dormelio.rd;

import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 运行时数据保存线程的基类，把运行时数据的写库行为集中到独立线程中。
 */
public abstract  class  RuntimeDataSaver extends Thread
{
	static Log log = LogFactory.getLog();
	
	protected  AbstractSysApp app;
	protected final WfSessionManager wfSessionManager;
	protected StringBuffer errInfo = new StringBuffer();
 	
	public RuntimeDataSaver(AbstractSysApp app, WfSessionManager wfSessionManager)
	{
		super();
		this.app = app;
		assert app!=null;
        this.wfSessionManager = wfSessionManager;
        // Called last, after wfSessionManager is assigned, because open implementations register
        // classes through it.
        open();
	}
	
	/**
	 * 打开保存器，在构造时调用。
	 *@return 是否成功。
	 */
	public abstract boolean open();
	
	/**关闭保存器。
	 *@return 是否成功。
	 */
	public abstract boolean close();
	
}
