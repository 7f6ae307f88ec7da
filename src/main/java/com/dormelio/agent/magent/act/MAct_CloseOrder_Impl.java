/*
 * Activity that closes an existing order. It reads mserial from the subject's bound properties in
 * ninfo's object map and asks the workspace's mworkPool to close that order. The outcome goes into
 * runRet and runInfo. runActivity runs the close between blogActStart and blogActFinish and calls
 * commitMeX in finally, so a result is committed whether the close succeeds, warns, fails or
 * throws.
 */
package com.dormelio.agent.magent.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.mitem.MOrderBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

public class MAct_CloseOrder_Impl extends AbstractMAgentAct {

    public MAct_CloseOrder_Impl() {
    }

    @Override
    public void setRequestVars() {
    }

    @Override
    protected int getBLogParserId() {
        return 0;
    }

    @Override
    protected I_BlogBean getBLogBean() {
        return null;
    }

    @Override
    public boolean fetchRequestVars() {
        return true;
    }

    private static boolean logBeanRegFlag = false;
    private void regLogBean() {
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
    public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
        // Callbacks are answered with a failure RDU that names this class, not with an exception.
        return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", getClass().getName()));
    }

    @Override
    public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
        return ws instanceof MTaskManager;
    }

    @Override
    public boolean cancelRunning() {
        return false;
    }

    @Override
    public void runActivity() {
        // The flag is static, so registration runs once per class rather than once per instance.
        // regLogBean is empty here.
        if (!logBeanRegFlag) {
            regLogBean();
            logBeanRegFlag = true;
        }
        try {
            blogActStart();
            closeMOrder();

        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            runRet = "failure";
            runInfo.append(ex.toString());
            // The return still passes through finally, so the failure is committed and the
            // business log is finished.
            return;
        } finally {
            super.commitMeX();
            blogActFinish();
        }
    }

    private void closeMOrder()
    {
        // mserial comes from the subject's bound properties, not from request variables;
        // setRequestVars adds none.
        WfProperties subjectProps = (WfProperties) ninfo.getObjMap().get("wfSubject.notifyBindedProperties");
        if (subjectProps==null) {
            runInfo.append("wfSubject.notifyBindedProperties null");
            runRet = "failure";
            return;
        }
        String mserial = subjectProps.getPropValAsString_null("mserial");
        // A null or empty serial fails before the pool is touched.
        if (mserial==null || mserial.isEmpty())
        {
            runInfo.append(ninfo.subjectName).append(".mserial empty");
            runRet = "failure";
            return;
        }

        MTaskManager ws = (MTaskManager) workSpace;
        MOrderBean orderBean = ws.mworkPool.closeMOrder(mserial, ninfo);
        // A null bean from closeMOrder means no order had that serial. This is reported as
        // successWithWarn rather than failure.
        if (orderBean==null)
        {
            runInfo.append("morder not exist:<").append(mserial).append('>');
            runRet = "successWithWarn";
            return;
        }
        runInfo.append("closeMOrder ok:").append(mserial);
        runRet = "success";
        log.info(runInfo);

    }
}
