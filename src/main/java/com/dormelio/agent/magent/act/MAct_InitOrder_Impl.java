/*
 * Activity that creates a new order. setRequestVars asks for ten variables, and fetchRequestVars
 * copies them into an MAct_InitOrder_LogBean. initMOrder then refuses a serial that already
 * exists, builds and initialises an MOrderBean from ninfo and the log bean, and appends it to the
 * workspace's mworkPool. On success it copies the stored order's fields into subject properties.
 * If the append throws or returns a failed Ret, those subject properties are reset to blanks.
 * runActivity commits in finally on every path.
 */
package com.dormelio.agent.magent.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.logbeans.MAct_InitOrder_LogBean;
import com.dormelio.agent.magent.mitem.MOrderBean;
import com.dormelio.agent.magent.workpool.MWorkException;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

public class MAct_InitOrder_Impl extends AbstractMAgentAct {

	public MAct_InitOrder_Impl() {
	}

    @Override
    public void runActivity() {
        if (!logBeanRegFlag) {
            regLogBean();
            logBeanRegFlag = true;
        }
        try {
            blogActStart();
			initMOrder();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            runRet = "failure";
            runInfo.append(ex.toString());
            return;
        } finally {
            // errInfo is emptied on every exit, including the exception path, before commitMeX
            // runs.
            errInfo.setLength(0);
            super.commitMeX();
            blogActFinish();
        }
    }

	@Override
	public void setRequestVars() {
        // These names must match the keys read back in fetchRequestVars and initMOrder.
        requestVarList.add("instSaveInterval");
        requestVarList.add("paraText");
        requestVarList.add("creatorLoginID");
        requestVarList.add("maxExecTimeLen");
        requestVarList.add("execTimeDutyCode");
        requestVarList.add("mserial");
        requestVarList.add("category");
        requestVarList.add("morderName");
        requestVarList.add("descText");
        requestVarList.add("mworkHitsLimit");
	}


    final MAct_InitOrder_LogBean logBean = new MAct_InitOrder_LogBean();
    /**
     * regLogBean in this class is empty, so nothing reassigns this and getBLogParserId returns 0.
     */
    private static int myBLogParserId = 0;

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
        logBean.setInstSaveInterval(       responsedVarList.getPropValAsString("instSaveInterval")   );
        logBean.setParaText(               responsedVarList.getPropValAsString("paraText")           );
        logBean.setCreatorLoginID(         responsedVarList.getPropValAsString("creatorLoginID")     );
        logBean.setMaxExecTimeLen(         responsedVarList.getPropValAsString("maxExecTimeLen")     );
        logBean.setExecTimeDutyCode(       responsedVarList.getPropValAsString("execTimeDutyCode")   );
        logBean.setMserial(               responsedVarList.getPropValAsString("mserial")           );
        logBean.setCategory(               responsedVarList.getPropValAsString("category")           );
        logBean.setMorderName(             responsedVarList.getPropValAsString("morderName")           );
        logBean.setDescText(               responsedVarList.getPropValAsString("descText")           );
        // When mworkHitsLimit is absent, it defaults to 1000.
        logBean.setMworkHitsLimit(         responsedVarList.getPropValAsInt("mworkHitsLimit",1000)           );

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
    protected Jaxbtool getBLogJaxbtool()
    {
        // Log beans are bound through the MAct_InitOrder_LogBean package, not through the shared
        // ManualForm_LogBean tool from the base class.
        return Jaxbtool.getJaxbtool(MAct_InitOrder_LogBean.class.getPackage().getName());
    }

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU
				.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.", getClass().getName()));
	}

	@Override
	public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
		return ws instanceof MTaskManager;
	}

	@Override
	public boolean cancelRunning() {
		return false;
	}

	private void initMOrder() {
        // The serial is read from the request variables here, whereas the close activity reads it
        // from subject properties.
        String mserial = responsedVarList.getPropValAsString_null("mserial");
		if (mserial==null || mserial.isEmpty())
		{
			runInfo.append(ninfo.subjectName).append(".mserial empty");
			runRet = "failure";
			return;
		}

        MTaskManager ws = (MTaskManager) workSpace;
		MOrderBean orderBean = ws.mworkPool.getMOrderBean(mserial);
		// Serials must be unique. A duplicate fails the run, and subject properties are left
		// unchanged on this path.
		if (orderBean!=null) {
			runInfo.append(" morder <").append(mserial).append("> already exist. unique refused.");
			runRet = "failure";
			return;
		}
		orderBean = new MOrderBean(mserial);
		// The bean is initialised from ninfo and the log bean before the append, so the pool
		// receives a populated order.
		orderBean.init(ninfo, logBean);
        Ret r;
		try {
			r = ws.mworkPool.appendMOrder(orderBean, ninfo);
		} catch (MWorkException ex) {
			// An exception from the append clears the order fields on the subject before the
			// failure is recorded.
			clearSubjProperties();
			runInfo.append(ex.toString());
			runRet = "failure";
			log.error(runInfo);
			return;
		}

		// On success the subject properties are taken from the stored pojo, not from the raw
		// request values, so they reflect what init produced, including createTime and deadline.
		if (r.isRetSuccess()) {
			setSubjProp("mserial",          orderBean.getPojo().getMserial());
			setSubjProp("category",         orderBean.getPojo().getCategory());
			setSubjProp("morderName",       orderBean.getPojo().getMorderName());
			setSubjProp("creatorLoginID",   orderBean.getPojo().getCreatorLoginId());
			setSubjProp("paraText",         orderBean.getPojo().getParaText());
			setSubjProp("descText",         orderBean.getPojo().getDescText());
			setSubjProp("createTime",       orderBean.getPojo().getCreateTime());
			setSubjProp("deadLine",         orderBean.getPojo().getDeadline());
			runInfo.append("initMOrder ok:").append(mserial);
			runRet = "success";
			log.info(runInfo);
			return;
		} else {
            clearSubjProperties();
			runRet = "failure";
			runInfo.append(r.getInfo());
			log.error(runInfo);
			return;
		}
	}

	/**
	 * Blanks every order field that initMOrder sets: strings become "", createTime becomes null
	 * and deadLine becomes 0.
	 */
	private void clearSubjProperties()
	{
        setSubjProp("mserial",         "");
        setSubjProp("category",         "");
        setSubjProp("morderName",         "");
        setSubjProp("creatorLoginID",         "");
        setSubjProp("paraText",         "");
        setSubjProp("descText",         "");
        setSubjProp("createTime",         null);
        setSubjProp("deadLine",         0);
	}

}
