/*
 * Keeps the kernel's in-memory registries of subject templates and workflows, each reachable by
 * two keys: subjects by ID and code, flows by integer ID and name, with activity templates nested
 * inside each subject. Lookups read these maps directly. The save and delete methods first call an
 * abstract remote hook that a subclass supplies, and they change the local map only when the
 * returned Ret reports success. deleteFlow works in the other order, dropping the local entry
 * before the remote call.
 */
package com.dormelio.kernel;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnectionStyleReg;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.log.WfLoggerPool;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.collections.StringEntryMap;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * workflow kernel container, holds subject templates and flows.
 */
public abstract class ResContainer {

    public static Log log = LogFactory.getLog();
    
    /** 主题目录列表*/
    public List<SubjectTreeLeaf> subjectDirs = new ArrayList<SubjectTreeLeaf>();
    /** 编辑样式列表*/
    public StringEntryMap editStyles = new StringEntryMap();
    /** 主体模板列表*/
    public DupKeyMap<String,String,WfSubjectTemplateReg> subjectTemplates;
    
    public Map<String,WfConnectionStyleReg> connectionStyles = new LinkedHashMap<String,WfConnectionStyleReg>();
    /** 已注册的业务流程列表*/
    public I_DupKeyMap<Integer,String,WfFlowRegRt> flows;
    static final public String sSubject_bwe = "_bwe_";    
	static final public String sActivity_Subject = "_SUBJECT_";
	static final public String sSubject_Abstract = "_ABSTRACT_";
    public ResContainer() {
        // If either map cannot be built, the error is only logged and the field stays null, so
        // later lookups on it would throw NullPointerException.
        try {
            this.subjectTemplates = new DupKeyMap<String,String,WfSubjectTemplateReg>(LinkedHashMap.class);
            this.flows = new DupKeyMap<Integer,String,WfFlowRegRt>(HashMap.class);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
                    + ex.getMessage(), ex);
        }
    }

    public WfSubjectTemplateReg getSubjectTemplateByID(String subjectId) {
        return subjectTemplates.getByK1(subjectId);
    }

    public WfSubjectTemplateReg getSubjectTemplateByCode(String subjectCode) {
        return subjectTemplates.getByK2(subjectCode);
    }

    /**
     * Finds the subject by code first and then the activity by name inside it; a missing subject
     * gives null rather than an exception.
     */
    public WfActRegRt getActivityTemplateByCode(String subjectCode, String actName) {
        WfSubjectTemplateReg subjReg = subjectTemplates.getByK2(subjectCode);
        if (subjReg == null) {
            return null;
        }
        return subjReg.activities.getByK2(actName);
    }

    public WfActRegRt getActivityTemplateByID(String subjID, String actID) {
        WfSubjectTemplateReg subjReg = subjectTemplates.getByK1(subjID);
        if (subjReg == null) {
            return null;
        }
        return subjReg.activities.getByK1(actID);
    }

    public WfFlowRegRt getFlow(int flowID) {
        return flows.getByK1(Integer.valueOf(flowID));
    }

    public WfFlowRegRt getFlow(String flowName) {
        return flows.getByK2(flowName);
    }

    /**
     * @return specified version workflow version object. null if not exists.
     */
    public WfFlowVerRt getFlowVer(int flowID, int version) {
        // An unknown flow ID returns null before any version lookup is tried.
        WfFlowRegRt wfInfo = getFlow(flowID);
        if (wfInfo == null) {
            return null;
        }
        return wfInfo.getFlowVer(version);
    }

    /**
     * @return specified save_serial workflow build object. null if not exists.
     */
    public WfFlowBuildRt getFlowBuild(int flowID, int saveSerial) {
        WfFlowRegRt flow = getFlow(flowID);
        if (flow != null) {
            return flow.getBuild(saveSerial);
        }
        return null;
    }

    public void addFlow(WfFlowRegRt flow) {
        assert flow != null;

        // The business logger is taken from the pool under the flow's current name, before the
        // flow becomes visible through the maps.
        flow.businessLogger = WfLoggerPool.getLogger(flow.getFlowName());
        flows.safelyPut(flow);
    }

    public boolean removeFlow(int flowID) {
        return flows.removeByK1(flowID) != null;
    }
    
    public boolean removeFlowVer(int flowID, int version) {
        WfFlowRegRt flow = getFlow(flowID);
        if (flow != null) {
            // Any error text from the flow goes into a throwaway buffer, so callers see only the
            // boolean; an unknown flow ID also gives false.
            return flow.removeFlowVer(version, (new StringBuffer()));
        }
        return false;
    }
    
    /**
     * Same pattern as removeFlowVer, for a build identified by its save serial.
     */
    public boolean removeFlowVerBuild(int flowID, int saveSerial) {
        WfFlowRegRt flow = getFlow(flowID);
        if (flow != null) {
            return flow.removeBuild(saveSerial, (new StringBuffer()));
        }
        return false;
    }

    /**
     * 重命名流程.
     * @param flowID
     * @param newName
     * @param errInfo
     * @return true - if flow is renamed successfully.
     */
    public abstract  boolean  renameFlow(int flowID, String newName, StringBuffer errInfo);

    protected abstract  Ret  saveWfSubjectTemplateReg_toRemote(WfSubjectTemplateReg subjectReg) ;
    protected abstract  Ret  saveWfActReg_toRemote(WfActRegRt  act) ;
    protected abstract  Ret  deleteAct_toRemote(WfActRegRt  act) ;
    protected abstract  Ret  deleteSubject_toRemote(WfSubjectTemplateReg subjectReg) ;

    /**
     * 重命名流程. 在 flows map中重新放置.
     * @param flow
     * @param newName
     * @param errInfo
     */
    public void renameFlow(WfFlowRegRt flow,String newName,StringBuffer errInfo){
    	// The flow is taken out before renaming and put back afterwards, so its name key is
    	// rebuilt and getFlow(newName) finds it; it is put back whatever renameFlow writes to
    	// errInfo.
    	flows.remove(flow);
    	flow.renameFlow(newName, errInfo);
    	flows.safelyPut(flow);
    }
    public Ret saveWfActReg(WfActRegRt act) {
		// The owning subject is found from the activity's registration; if it is not loaded here,
		// nothing is sent to the remote side.
		WfSubjectTemplateReg subj = getSubjectTemplateByID(act.getActReg().getSubjectTemplateId());
	    if (subj == null) {
	        return Ret.getFailureRet("主体<%s>"+"不存在.", act.getActReg().getSubjectTemplateId());
	    }
		Ret ret = saveWfActReg_toRemote(act);
		if(ret.isRetSuccess()){
			// The local map changes only after a successful remote save, so a failed save leaves
			// it untouched.
			subj.activities.safelyPut(act);
		}
		return ret;
	}

	public Ret saveWfSubjectTemplateReg(WfSubjectTemplateReg subjectTemplateReg) {
			Ret ret = saveWfSubjectTemplateReg_toRemote(subjectTemplateReg);
			if(ret.isRetSuccess()){
				subjectTemplates.safelyPut(subjectTemplateReg);
			}
			return ret;
	}

	public Ret deleteSubjectDir(String baseXPath) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public Ret deleteSubject(WfSubjectTemplateReg subjectTemplateReg) {
		Ret ret = this.deleteSubject_toRemote(subjectTemplateReg);
		if(ret.isRetSuccess()){
			subjectTemplates.remove(subjectTemplateReg);
		}
		return ret;
	}

	public Ret deleteAct(WfActRegRt act) {
		// Mirrors saveWfActReg: the subject must exist locally, and the activity leaves it only
		// after a successful remote delete.
		WfSubjectTemplateReg subj = getSubjectTemplateByID(act.getActReg().getSubjectTemplateId());
	    if (subj == null) {
	        return Ret.getFailureRet("主体<%s>"+"不存在.", act.getActReg().getSubjectTemplateId());
	    }
		Ret ret = deleteAct_toRemote(act);
		if(ret.isRetSuccess()){
			subj.activities.remove(act);
		}
		return ret;
	}

	public Ret deleteFlow(int flowId) {
		// The local entry is removed before the remote call and whatever its outcome; the call's
		// Ret is returned unchanged.
		this.removeFlow(flowId);
		return this.deleteFlow_toRemote(flowId);
	}
	protected abstract Ret deleteFlow_toRemote(int flowId);
}
