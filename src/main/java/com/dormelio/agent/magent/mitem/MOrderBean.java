/*
 * Holds an order's persistent record together with its root node and a work hit counter. init
 * fills the record from the node info and the order-start log bean: it reads the category, texts,
 * creator and time limit, sets the state to 1, and sets the deadline to now plus the parsed time
 * limit. It also looks up the root flow name and keeps the root node. Callers count work items
 * with intMworkHits and check isMWorkHitsOverLimit against the limit taken from the log bean.
 */
package com.dormelio.agent.magent.mitem;

import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.logbeans.MAct_InitOrder_LogBean;
import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.pub.I_HasPojo;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.TimeLenUnit;

import java.io.Serializable;
import java.sql.Timestamp;

public class MOrderBean implements Serializable, I_HasPojo<WfmMorder> {
	private static final long serialVersionUID = 20090527L;
   
	private  NInfo rootNInfo;
    private  int mworkHits  = 0;
	private  int mworkHitsLimit  = 1000; 


    /**
     * Marked transient and final, so a deserialized bean holds no record.
     */
    private final  transient WfmMorder pojo;
   
    
    /**
     * Starts an empty record that carries only the serial; init fills in the rest.
     */
    public MOrderBean(String mserial){
    	pojo  = new WfmMorder();
    	pojo.setMserial(mserial);
    }
    
    public MOrderBean(WfmMorder pojo) {
        this.pojo = pojo;
    }

    /** @see com.dormelio.pub.I_HasPojo#getPojo() */
    public WfmMorder getPojo() {
        return this.pojo;
    }
    
        
    public void init(NInfo ninfo,MAct_InitOrder_LogBean logBean){
    	pojo.setCategory(logBean.getCategory());
         pojo.setMorderName(logBean.getMorderName());
         pojo.setDescText(logBean.getDescText());
         pojo.setParaText(logBean.getParaText());
         pojo.setFlowId(ninfo.flowId);
         pojo.setCreateTime(Timetool.getSysTimestamp());
         pojo.setCreatorLoginId(logBean.getCreatorLoginID());
         pojo.setExecTimeDutyCode(logBean.getExecTimeDutyCode());
         pojo.setMaxExecTimeLen(logBean.getMaxExecTimeLen());
    	pojo.setExecTimeDutyCode(logBean.getExecTimeDutyCode());
         pojo.setMorderState(1);
         
         this.mworkHitsLimit =  logBean.getMworkHitsLimit();
         this.mworkHits = 0;
         
         // Deadline example: a time length parsed as 2 hours gives the current time plus 7,200,000
         // ms.
         TimeLenUnit tu =TimeLenUnit.parseTimeLenUnit(pojo.getMaxExecTimeLen(), new StringBuffer());
         pojo.setDeadline(new Timestamp(Timetool.getSysTime()  + tu.getTotalMilliSeconds()));
         MAgent app = MAgent.getApp();
         WfFlowRegRt f = app.localResContainer.loadFlowFromBase(ninfo.flowId, new StringBuffer());
         // A flow that cannot be loaded gives an empty root flow name rather than null.
         String fn = (f == null) ? "" : f.getFlowName(); 
         pojo.setRootFlowName(fn);
         pojo.setRootInstId(ninfo.instanceId);
         pojo.setRootNodeName(ninfo.nodeName);
         this.rootNInfo = ninfo;
    }
    
    public  NInfo getRootNInfo() {
		return rootNInfo;
	}

	public  void setRootNInfo(NInfo rootNInfo) {
		this.rootNInfo = rootNInfo;
	}    

	/**
	 * Key for saving the order instance, formed from a "MOrder." prefix and the serial.
	 */
	public String getInstSaverReqID() {
		return "MOrder." + pojo.getMserial();
	}
	
	public void intMworkHits(){
		this.mworkHits++;
	}

	/**
	 * @return the mworkHits
	 */
	public int getMworkHits() {
		return mworkHits;
	}

	public int getMworkHitsLimit() {
		return mworkHitsLimit;
	}

	/**
	 * @param mworkHitsLimit the mworkHitsLimit to set
	 */
	public void setMworkHitsLimit(int mworkHitsLimit) {
		this.mworkHitsLimit = mworkHitsLimit;
	}
	
	/**
	 * The test is strict: with a limit of 1000 it becomes true only at the 1001st hit.
	 */
	public boolean isMWorkHitsOverLimit(){
		return mworkHits > mworkHitsLimit;
	}

}
