/*
 * Base class for this agent's activities. It accepts only an MTaskManager as the workspace,
 * exposes the shared MAgent instance, and lazily builds one Jaxbtool from the ManualForm_LogBean
 * package. That Jaxbtool is held in a static field, so every subclass shares it.
 */
package com.dormelio.agent.magent.act;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.logbeans.ManualForm_LogBean;
import com.dormelio.pub.tools.Jaxbtool;

public abstract class AbstractMAgentAct extends AbstractAgentRuntimeActivity {
    public final MAgent app = MAgent.getApp();

    public MTaskManager getTaskManager() {
        assert workSpace instanceof MTaskManager;
        return (MTaskManager) workSpace;
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
        return ws instanceof MTaskManager;
    }

    static Jaxbtool jaxbtool = null;
    public Jaxbtool getJaxbtool()
    {
        // The tool is built on first use. If creation throws, the error is logged and null is
        // returned, and the next call tries again.
        if (jaxbtool==null)
        {
            try
            {
                jaxbtool = Jaxbtool.getJaxbtool(ManualForm_LogBean.class.getPackage().getName());
            }
            catch (Exception ex)
            {
                log.error("getJaxbtool failure.", ex);
            }
        }
        return jaxbtool;
    }

}
