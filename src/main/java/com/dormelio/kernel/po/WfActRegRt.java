/*
 * Runtime view of one registered activity template: it wraps a WfActReg, answers identity and
 * display questions from it, and adds runtime state such as registered return values, designer
 * environment values and the owning subject template. Most getters read straight through to the
 * wrapped WfActReg, and several of them turn null strings into empty strings. initEnv or
 * setSubjectTemplate must run before getParentTemplate, which searches every subject template in
 * the owner's container for the parent activity by its id. The inherited inheritStack and view
 * lists feed subActivityOf, listInherit and overview. The activity id and name serve as the two
 * keys for I_DupKey lookups.
 */
package com.dormelio.kernel.po;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.kernel.templ.WfActDesignerInitValue;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 活动模板注册信息的运行时视图
 */


public class WfActRegRt extends AbstractTemplateView implements I_DupKey<String,String> {
    /**
     * A LinkedHashMap keeps return values in the order they were put, so iteration follows
     * registration order; the reference is final but the contents can change.
     */
    public final Map<String,WfActRetValuesReg> registeredRetValues=new LinkedHashMap<>();//注册的返回值
    /**
     * May stay null until getDesignerPluginEnv(true) creates it; getDesignerPluginEnv_String reads
     * it once to build its string cache.
     */
    public Map<String,WfActDesignerInitValue> designerPluginEnv;//设计器的属性所对应的Java环境变量域
    protected final WfActReg actReg;
    /**
     * Transient, so Java serialization skips it and a deserialized copy holds null until initEnv
     * or setSubjectTemplate runs again.
     */
    protected transient WfSubjectTemplateReg subjectTemplate;
    /**
     * Lazy cache of env var name to value, filled by getDesignerPluginEnv_String.
     */
    Map<String,String> designerPluginEnv_String ;

    public WfActRegRt(WfActReg act){
        this.actReg=act;
    }

    public String getActivityId(){
        return actReg.getActivityId();
    }

    public int getDomainId() {
        return actReg.getDomainId();
    }

    public String getSubjectTemplateId() {
        return actReg.getSubjectTemplateId();
    }

    /**
     * Unlike setSubjectTemplate, this does not copy the template id back into actReg.
     */
    public void initEnv(WfSubjectTemplateReg subjectTemplate){
        // The assert only fires when assertions are enabled; otherwise a null is stored like any
        // other value.
        assert(subjectTemplate!=null);
        this.subjectTemplate = subjectTemplate;
    }

    //此处若返回null，可能没人设定，出现这个现象，是不正常的
    public WfSubjectTemplateReg getSubjectTemplate() {
        return subjectTemplate;
    }

    public Map<String, String> getDesignerPluginEnv_String(){
        // Built only on the first call: later changes to designerPluginEnv are not seen, and if
        // that map was null at that point, an empty map stays cached.
        if(this.designerPluginEnv_String==null){
            designerPluginEnv_String=new HashMap<>();
            if(designerPluginEnv!=null)
                for (WfActDesignerInitValue v:designerPluginEnv.values()){
                    // Keyed by env var name, so when two init values share a name only the one
                    // iterated last is kept.
                    designerPluginEnv_String.put(v.getEnvVarName(),v.getEnvVarValue());
                }
        }
        return designerPluginEnv_String;
    }

    public Map<String, WfActDesignerInitValue> getDesignerPluginEnv(boolean createOnNull){
        // With createOnNull false the result can be null, so callers must check it.
        if(this.designerPluginEnv==null && createOnNull){
            designerPluginEnv=new HashMap<>();
        }
        return designerPluginEnv;
    }


    /**
     * 若动态改变subjectTemplate，会同时改变actReg中的subjectTemplateId
     *
     */
    public void setSubjectTemplate(WfSubjectTemplateReg subjectTemplate) {
        this.subjectTemplate = subjectTemplate;
        // A null template is stored, but actReg's subjectTemplateId is then left unchanged.
        if(subjectTemplate!=null)
            actReg.setSubjectTemplateId(subjectTemplate.getSubjectTemplateId());
    }



    /**
     * Hashes domain, subject template id and activity id in that order, the same three values the
     * instance getters return, so a key hash can be computed without an instance.
     */
    public static int getPkHashCode(int domainId, String subjectTemplateId, String activityId) {
        return new HashCodeBuilder()
                .append(domainId)
                .append(subjectTemplateId)
                .append(activityId)
                .toHashCode();
    }

    /**
     * 检查actID是否是本活动或者本活动的父活动，是则返回true，否则返回false
     */

    public boolean subActivityOf(String actID){
        // Matching this activity's own id counts as true; otherwise the id must be a key of the
        // inherited inheritStack map.
        if(actReg.getActivityId().equals(actID))
            return true;
        else
        {
            return inheritStack.containsKey(actID);
        }
    }

    @Override
    public String getKey(){
        return actReg.getActivityId();
    }

    @Override
    protected AbstractTemplateView getParentTemplate() {
        if(Stringtool.isStringEmpty(actReg.getParentAct()))return null;
        // Needs initEnv first; with assertions off, a missing template shows up as a
        // NullPointerException in the loop below.
        assert(subjectTemplate!=null);//此方法只能在initEnv之后使用

        WfActRegRt act;
        // Walks every subject template held by the owning template's container and returns the
        // first activity whose K1 equals the parent id, so a parent can live in another subject
        // template; the method returns null when none match.
        for(WfSubjectTemplateReg en:subjectTemplate.templateContainer.subjectTemplates.values()){
            if(Stringtool.isStringEmpty(actReg.getParentAct()))return null;
            act=en.activities.getByK1(actReg.getParentAct());
            if(act!=null)return act;
        }
        return null;
    }

    public String listInherit() {
        // Adds one indented line per entry in inheritStack, in that map's iteration order.
        StringBuffer s=new StringBuffer("Inherit tree of activity "+actReg.getActivityId()+":\n");
        for(AbstractTemplateView t:inheritStack.values()){
            s.append("  "+t.getKey()+"\n");
        }
        return s.toString();
    }


    @Override
    public String overview(){
        StringBuffer s=new StringBuffer();
        s.append("Activity template ("+actReg.getActivityId()+"/"+actReg.getActivityName()+")\n");
        s.append(Wftool.overviewObjectFields(this,"*","    ","; ",false,null));
        // The sizes of the raw view lists and of the final property views are printed side by
        // side, so a difference between them shows up in the text.
        s.append(" propertyViewList.size() = "+propertyViewList.size()+"; ");
        s.append(" methodViewList.size() = "+methodViewList.size()+"; ");
        s.append(" finalPropertyViewList.size() = "+finalPropertyViews.size()+"; ");
        s.append("properties(varname / dispname / vartype / liveperiod / defval):\n");
        for(WfPropertyView pv:finalPropertyViews.values()){
            s.append(
                  pv.getPropKey()+" / "
                +pv.getDispName()+" / "
                +pv.getVarType()+" / "
                +pv.getLivePeriod()+" / "
                +pv.getDefVal()+"\n");
        }
        s.append("method(retType / methodName / createInArgsString_Type / createInArgsString_TypeAndName:\n");
        for(WfMethodView pv:finalMethodViews.values()){
            s.append(
                  pv.retType+" "+pv.methodName+"("+pv.createInArgsString_Type()+") / "
                 +pv.createInArgsString_TypeAndName()+" / "
                 +pv.getDispSerial()+"\n");
        }
        return s.toString();
    }

    public Icon getBestIcon(){
        Icon bicon= Wftool.getIcon(actReg.getTempIconPath(),Const.WfIconType.Activity); //去加载actReg中的TempIconPath的路径
        // When loading from the template path gives null, the default activity icon is tried next;
        // the result can still be null if that also fails.
        if(bicon==null)bicon=Wftool.getIcon("DefaultActivity.gif", Const.WfIconType.Activity);  //找不到时使用默认活动图标
        return bicon;
    }

    /*----------------------------------------------------
     * I_DupKey接口实现
     * ---------------------------------------------------*/

    @Override
    public String getK1() {  return actReg.getActivityId();   }
    /**
     * K1 is the activity id, which getParentTemplate looks up through getByK1; K2 is the activity
     * name.
     */
    @Override
    public String getK2() {  return actReg.getActivityName();   }


    /*------------------------------------------
     * getter
     * -----------------------------------------*/
    public WfActReg getActReg() {
        return actReg;
    }

    public boolean isTrailPreviewEnable() {
        return actReg.isTrailPreviewEnable();
    }

    public boolean isSubFlow(){ //异步子流程和同步子流程都视为子流程
        // Decided by the activity id alone, matched exactly and case-sensitively against the two
        // subflow ids.
        return "AsynSubFlow".equals(actReg.getActivityId())
               || "SyncSubFlow".equals(actReg.getActivityId());
    }

    public String getTempIconPath(){
        // These three getters map a null field to an empty string, so callers can concatenate or
        // compare without null checks.
        return actReg.getTempIconPath()==null?"":actReg.getTempIconPath();
    }
    public String getFormula() {
        return actReg.getFormula()==null?"":actReg.getFormula();
    }
    public String getFuncGrp() {
        return actReg.getFuncGrp()==null?"":actReg.getFuncGrp();
    }

    @Override
    public String toString() {
        return "WfActRegRt{" +
                "actReg=" + actReg +
                '}';
    }
}
