/*
 * Activity that reads the next row of the subject's result set into output variables on a work
 * thread. Its structure matches the close activity: one-time log parser registration, then a run
 * bracketed by blogActStart and blogActFinish. runRet takes its status straight from
 * TableDataSubj.fetchOutputValues, so it can be "success", "ResultEmpty" or "failure".
 */
package com.dormelio.agent.dagent.td.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.td.logbeans.TdAct_Next_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

/**
 * 获取列值数据
 *
 */
public class TdAct_Next_Impl extends AbstractTableDataRuntimeActivity {

    public final static DAgentConfig cfg = DAgentConfig.getConfig();

    final TdAct_Next_LogBean logBean;

    /**
     * Static and shared across instances; set once by regLogBean and read by getBLogParserId.
     */
    private static int myBLogParserId = 0;
    private static boolean logBeanRegFlag = false;

    public TdAct_Next_Impl() {
        logBean = new TdAct_Next_LogBean();
    }

    @Override
    protected void runInWorkThread() {

        // The flag is set only after a successful registration; registration throws escape before
        // the log bracket starts.
        if (!logBeanRegFlag) {
            regLogBean();
            logBeanRegFlag = true;
        }

        try {
            blogActStart();

            // A fresh map per run keeps values from the previous row from being written back
            // again.
            runtimeBindedPropertyValues_toWriteBack = new HashMap<>();
            runRet = tdsubj.fetchOutputValues(runtimeBindedPropertyValues_toWriteBack,
                    this.blogNodeBindOs, this.blogNodeTrail, runInfo, log);
        } catch (Exception ex) {
            // Mainly catches an SQLException from advancing the cursor; the run becomes "failure"
            // with the exception text in runInfo.
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            runRet = "failure";
            runInfo.append(ex.toString());

        } finally {
            // Always closes the log entry opened by blogActStart, whatever the fetch result.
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
        // Registered with no view form class, unlike the proc activity.
        workSpace.getBlogTool().regLogBeanParser(ninfo, TdAct_Next_LogBean.class.getName(),
                TdAct_Next_LogBean.class.getPackage().getName(), "");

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
        return Jaxbtool.getJaxbtool(TdAct_Next_LogBean.class.getPackage().getName());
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
