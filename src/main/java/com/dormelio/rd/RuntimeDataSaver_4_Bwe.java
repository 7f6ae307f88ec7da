/*
 * BWE saver. Its open registers a list of persistent classes with the session manager during base
 * construction. Its constructor then binds the EngineManager singleton and the engine config taken
 * from the Bwe app.
 */
package com.dormelio.rd;

import com.dormelio.bwe.Bwe;
import com.dormelio.bwe.EngineManager;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.cfg.BweConfig;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.templ.pub.AbstractSysApp;

import java.util.ArrayList;
import java.util.List;

/**
 * BWE引擎的运行时数据保存器。
 */
public class RuntimeDataSaver_4_Bwe extends RuntimeDataSaver
{
	
	BweConfig cfg;
	final EngineManager em;
	
	public RuntimeDataSaver_4_Bwe(AbstractSysApp app, WfSessionManager wfSessionManager)
	{
		super(app, wfSessionManager);
		this.em = EngineManager.getEngineManager();
		// The assert runs only with -ea enabled. Without it, an app that is not a Bwe fails on the
		// next line with ClassCastException.
		assert app instanceof Bwe;
		this.cfg = ((Bwe)app).getEm().cfg;
		assert cfg != null;
	}
	
	public boolean open()
	{
		// This runs inside the base constructor, before em and cfg are assigned, so it must not
		// use them. The list is created empty.
		List<Class> poClassList = new ArrayList<Class>();
		wfSessionManager.addPoClasses(poClassList,errInfo);
		return true;
	}

	/** 清除实例的运行时数据。
	 *@param inst 实例。
	 *@return 总是false。
	 */
	public boolean clearInstRuntimeData(WfInstance inst)
	{
		return false;
	}

	@Override
	public void run()
	{
		
	}

	@Override
	public boolean close()
	{
		return false;
	}


}
