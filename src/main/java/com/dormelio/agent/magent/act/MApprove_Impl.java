/*
 * Approval form built on ManualForm_Impl. It adds four request variables and substitutes an
 * MApprove_LogBean. The bean is filled from request variables in buildEnv, then given agreeFlag
 * and optionsMessage from updateVarList in beforeCommit.
 */
package com.dormelio.agent.magent.act;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.logbeans.MApprove_LogBean;
import com.dormelio.api.pub.Ret;

public class MApprove_Impl extends ManualForm_Impl {
    /**
     * Returned by getBLogBean. ManualForm_Impl.buildEnv casts that result to ManualForm_LogBean,
     * so this type must be assignable to it.
     */
    MApprove_LogBean logBean = new MApprove_LogBean();
    public MApprove_Impl()
    {
        super();
    }

    @Override
    public void setRequestVars() {
        super.setRequestVars();
        requestVarList.add("sourceMessage");
        requestVarList.add("messageOnAgree");
        requestVarList.add("messageOnRefuse");
        requestVarList.add("agreeFlag");
    }

    @Override
    protected I_BlogBean getBLogBean() {
        return logBean;
    }

    @Override
    public void buildEnv() {
        // The superclass runs first so the shared form fields and limits are set before the
        // approval fields.
        super.buildEnv();
        logBean.setSourceMessage(responsedVarList.getPropValAsString("sourceMessage"));
        logBean.setMessageOnAgree(responsedVarList.getPropValAsString("messageOnAgree"));
        logBean.setMessageOnRefuse(responsedVarList.getPropValAsString("messageOnRefuse"));
        logBean.setAgreeFlag(responsedVarList.getPropValAsBoolean("agreeFlag"));
    }

    @Override
    public void beforeCommit() {
        // The agreeFlag taken from request variables in buildEnv is overwritten here with the
        // value submitted at commit.
        logBean.setAgreeFlag(updateVarList.getPropValAsBoolean("agreeFlag"));
        logBean.setOptionsMessage(updateVarList.getPropValAsString("optionsMessage"));
    }

    @Override
    public void afterCommit(Ret commitRet) {
    }

}
