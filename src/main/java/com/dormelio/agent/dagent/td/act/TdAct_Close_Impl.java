/*
 * Activity that closes the subject's result set, statement and connection on a work thread and
 * records the step in the activity log. On its first run in the process it registers the log bean
 * parser and caches the parser id in a static field. Each run then brackets tdsubj.close() between
 * blogActStart and blogActFinish. It maps the outcome to runRet "success" or "failure", adding any
 * error text to runInfo. It takes no request variables and only accepts a DataContainer_4_DAgent
 * workspace.
 */
package com.dormelio.agent.dagent.td.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.td.logbeans.TdAct_Close_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

/**
 * 关闭结果集，并释放各种对象
 *
 */
public class TdAct_Close_Impl extends AbstractTableDataRuntimeActivity {

    public final static DAgentConfig cfg = DAgentConfig.getConfig();

    final TdAct_Close_LogBean logBean;

    /**
     * Static, so one parser id is shared by every instance of this activity.
     */
    private static int myBLogParserId = 0;
    private static boolean logBeanRegFlag = false;

    public TdAct_Close_Impl() {
        logBean = new TdAct_Close_LogBean();
    }

    @Override
    protected void runInWorkThread() {

        // The flag is set only after regLogBean returns; if registration throws, the next run
        // tries again. Registration sits outside the try, so such a throw skips blogActStart and
        // blogActFinish.
        if (!logBeanRegFlag) {
            regLogBean();
            logBeanRegFlag = true;
        }

        try {
            blogActStart();

            Ret ret = tdsubj.close();
            if (ret.isRetSuccess()) {
                runRet = "success";
            } else {
                runRet = "failure";
                runInfo.append(ret.getInfo());
            }
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            runRet = "failure";
            runInfo.append(ex.toString());

        } finally {
            // Runs on success, failure and exception alike, so every started log entry gets its
            // finish.
            blogActFinish();
        }

    }

    @Override
    public void setRequestVars() {
    }

    @Override
    protected int getBLogParserId() {
        return myBLogParserId;
    }

    @Override
    protected I_BlogBean getBLogBean() {
        return logBean;
    }

    @Override
    public boolean fetchRequestVars() {
        return true;
    }

    private void regLogBean() {
        // Registered with an empty view form name, since this bean has no log view form.
        workSpace.getBlogTool().regLogBeanParser(ninfo, TdAct_Close_LogBean.class.getName(),
                TdAct_Close_LogBean.class.getPackage().getName(), "");

        // The id is read back after registering and then returned by getBLogParserId.
        myBLogParserId = workSpace.getBlogTool().getLogParserId(ninfo);

    }

    @Override
    public boolean checkEnvExceutable() {
        return true;
    }

    @Override
    public void beforeCommit() {
    }

    @Override
    public void afterCommit(Ret commitRet) {
    }

    @Override
    public void buildEnv() {
    }

    @Override
    protected Jaxbtool getBLogJaxbtool() {
        return Jaxbtool.getJaxbtool(TdAct_Close_LogBean.class.getPackage().getName());
    }

    @Override
    public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
        // This activity offers no callback; any call gets a failure result naming the class.
        return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", this.getClass().getName()));
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
        return (ws instanceof DataContainer_4_DAgent);
    }

}
