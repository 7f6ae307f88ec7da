/*
 * Adds a method body to AbstractWfMethod's fields; initMethod fills the signature from a
 * WfMethodView, and clone copies the fields into a new unit.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Wftool;

import java.util.ArrayList;

/**
 * 方法的body部分
 */
public class WfMethodUnit extends AbstractWfMethod {
    private static final long serialVersionUID = 20090527L;
    
    public String body;

    public WfMethodUnit(String methodName, char retType, String body) {
        // null becomes "" here; setBody and the no-argument constructor make no such replacement.
        if (body == null) body = "";

        this.methodName = methodName;
        this.retType = retType;
        this.body = body;
    }

    public WfMethodUnit() {
        super();
    }

    public WfMethodUnit(String methodName, char retType) {
        this.methodName = methodName;
        this.retType = retType;
        this.body = "";
    }

    public void setBody(String body) {
        this.body = body;
    }


    /**
     * Copies the view's signature fields but leaves body and inArgsXml as they were.
     */
    public void initMethod(WfMethodView mv) {
        assert mv != null;

        subjectTemplateId = mv.subjectTemplateId;
        activityId = mv.activityId;
        methodName = mv.methodName;
        inArgsString = mv.inArgsString;
        retType = mv.retType;

        // ArrayList.clone is shallow: the list is new but its elements are shared with the view.
        inArgsList = (ArrayList) mv.inArgsList.clone(); // 如果使用引用，那么修改WfMethodUnit会影响WfMethodView。
    }

    @Override
    public WfMethodUnit clone() {
        WfMethodUnit o = new WfMethodUnit(methodName, retType, body);

        o.subjectTemplateId = subjectTemplateId;
        o.activityId = activityId;
        o.inArgsString = inArgsString;
        o.inArgsXml = inArgsXml;
        // The copy's list gets the same element objects, not copies of them.
        o.inArgsList.addAll(inArgsList);
        
        return o;
    }


    @Override
    public String overview() {
        return Wftool.overviewObjectFields(this, "*", "    ", "; ", false, null);
    }
}
