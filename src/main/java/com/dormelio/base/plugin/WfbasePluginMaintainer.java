/*
 * Makes sure each persister's persistent classes are registered with the template container's
 * session manager, and its init run, only once per persister class.
 */
package com.dormelio.base.plugin;

import com.dormelio.base.BaseResContainer;
import com.dormelio.templ.pub.I_ComplexStructPersister;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;

public class WfbasePluginMaintainer {
	public static Log log = LogFactory.getLog();
	BaseResContainer templateContainer;

	public WfbasePluginMaintainer(BaseResContainer templateContainer){
		this.templateContainer = templateContainer;
	}

	StringBuffer errInfo = new StringBuffer();
	/**
	 * Static, so the once-only check spans every maintainer instance and is keyed by the
	 * persister's runtime class.
	 */
	static List<Class> loadedComplexSavingClass = new ArrayList<Class>();
	public void initComplexSavingClassOnNecessary(I_ComplexStructPersister persister){
		if(loadedComplexSavingClass.contains(persister.getClass()))
			return;
		try {
			errInfo.setLength(0);
			templateContainer.getWfSessionManager().addPoClasses(persister.listPersistClasses(),errInfo);
			persister.init(errInfo);
			// Marked as loaded even when errInfo holds text, so that warning is logged once and
			// not retried. A HibernateException thrown before this line leaves the class unmarked,
			// so the next call tries again.
			loadedComplexSavingClass.add(persister.getClass());
			if(errInfo.length() != 0){
				log.warn("%s.initComplexSavingClassOnNecessary error: %s",persister.getClass().getName(),errInfo);
			}
		} catch (HibernateException ex) {
			log.error("%s : %s on %s.initComplexSavingClassOnNecessary",ex.getClass().getName(),persister.getClass().getName(),ex.toString());
		}
	}
}
