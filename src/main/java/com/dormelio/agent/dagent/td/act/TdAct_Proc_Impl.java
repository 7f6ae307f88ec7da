/*
 * Work-thread activity that takes "alias" and "procName" as request variables, copies them into
 * its log bean, and then waits while polling for cancellation. It extends
 * AbstractThreadRuntimeActivity directly, so it has no table-data subject. Like the other
 * activities, it registers its log parser once per process, here with a log view form. It brackets
 * its run with blogActStart and blogActFinish. runRet ends as "success", "canceled" or "failure".
 */
package com.dormelio.agent.dagent.td.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.AbstractThreadRuntimeActivity;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.td.logbeans.TdAct_Proc_LogBean;
import com.dormelio.agent.dagent.td.logviews.TdAct_Proc_LogViewForm;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

public class TdAct_Proc_Impl extends AbstractThreadRuntimeActivity {

    public final static DAgentConfig cfg = DAgentConfig.getConfig();

    final TdAct_Proc_LogBean logBean;

    /**
     * Shared by all instances; zero until regLogBean stores the registered id.
     */
    private static int myBLogParserId = 0;
    private static boolean logBeanRegFlag = false;

    public TdAct_Proc_Impl() {
        logBean = new TdAct_Proc_LogBean();
    }

    @Override
    protected void runInWorkThread() {
        if (!logBeanRegFlag) {
            regLogBean();
            logBeanRegFlag = true;
        }

        DataContainer_4_DAgent ws = (DataContainer_4_DAgent) this.workSpace;
        try {
            blogActStart();

            // waits about ten seconds, checking for cancellation once per second
            for (int i = 0; i < 10; i++) {
                Toolfunc.sleep(1000);
                if (cancelCommand.get()) {
                    // The return inside the try still runs the finally, so a canceled run is
                    // logged as finished too.
                    runRet = "canceled";
                    return;
                }

            }

            // Reached only after all ten waits pass without a cancel.
            runRet = "success";
            runInfo.append("");

            return;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            runRet = "failure";
            runInfo.append(ex.toString());

        } finally {
            blogActFinish();
        }

    }

    @Override
    public void setRequestVars() {
        // These names must match the keys read in fetchRequestVars.
        this.requestVarList.add("alias");
        this.requestVarList.add("procName");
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
        // Copies the responded values into the log bean so the log entry records which alias and
        // procName the run used.
        logBean.setAlias(responsedVarList.getPropValAsString("alias"));
        logBean.setProcName(responsedVarList.getPropValAsString("procName"));
        return true;
    }

    private void regLogBean() {
        // Unlike the close and next activities, this one registers TdAct_Proc_LogViewForm as the
        // view for its log entries.
        workSpace.getBlogTool().regLogBeanParser(ninfo, TdAct_Proc_LogBean.class.getName(),
                TdAct_Proc_LogBean.class.getPackage().getName(), TdAct_Proc_LogViewForm.class.getName());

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
        return Jaxbtool.getJaxbtool(TdAct_Proc_LogBean.class.getPackage().getName());
    }

    @Override
    public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
        // This activity offers no callback; any call gets a failure result naming the class.
        return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", this.getClass().getName()));
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
        // Only accepts a DataContainer_4_DAgent workspace, matching the cast in runInWorkThread.
        return (ws instanceof DataContainer_4_DAgent);
    }

}
