/*
 * Plain bundle used as an activity's serialized data package: the stored WfActReg together with
 * its property views, method views and registered return values keyed by string. It has no logic,
 * and the setters keep the given references, so later changes to those lists or that map show
 * through the getters.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;

import java.util.List;
import java.util.Map;

/**
 * 活动序列化数据包的包结构
 */
public class WfActSerialUnit {
    private WfActReg actReg;
    private List<WfPropertyView> propertyViewList;
    private List<WfMethodView> methodViewList;
    /**
     * Same key and value types as WfActRegRt.registeredRetValues.
     */
    private Map<String, WfActRetValuesReg> registeredRetValues;


    public WfActSerialUnit() {
    }

    public WfActReg getActReg() {
        return actReg;
    }

    public void setActReg(WfActReg actReg) {
        this.actReg = actReg;
    }

    public List<WfPropertyView> getPropertyViewList() {
        return propertyViewList;
    }

    public void setPropertyViewList(List<WfPropertyView> propertyViewList) {
        this.propertyViewList = propertyViewList;
    }

    public List<WfMethodView> getMethodViewList() {
        return methodViewList;
    }

    public void setMethodViewList(List<WfMethodView> methodViewList) {
        this.methodViewList = methodViewList;
    }

    public Map<String, WfActRetValuesReg> getRegisteredRetValues() {
        return registeredRetValues;
    }

    public void setRegisteredRetValues(Map<String, WfActRetValuesReg> registeredRetValues) {
        this.registeredRetValues = registeredRetValues;
    }
}
