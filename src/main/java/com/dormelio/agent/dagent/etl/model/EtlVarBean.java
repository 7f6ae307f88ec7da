/*
 * Models a variable node in an ETL model, mirroring the transfer bean with the link directions
 * reversed: one incoming map bean id and a list of outgoing map bean ids. It also holds a property
 * set and optional paint info. The static edit-mode table gives varName General editing and
 * varType the VarTypeBox editor, and every other name is Uneditable.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.agent.dagent.etl.model.EtlConst.EtlPropEditMode;
import com.dormelio.agent.dagent.etl.pub.I_EtlProperty;
import com.dormelio.pub.util.WfProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlType;

@XmlType
public class EtlVarBean implements Serializable, I_EtlProperty {
    private static final long serialVersionUID = 20090527L;
    private int varId;
    private boolean inputEnable;
    /**
     * 0 means no incoming map bean; this is the value the constructor sets.
     */
    private int inMapBeanId;
    private List<Integer> outMapBeans;
    private WfProperties properties;
    private JgCellPaintInfo paintInfo;
    
    public EtlVarBean() {
        this(0);
    }
    
    public EtlVarBean(int varId) {
        this.inputEnable = false;
        this.inMapBeanId = 0;
        this.outMapBeans = new ArrayList<Integer>();
        this.properties = new WfProperties();
        this.varId = varId;
        wfinit();
    }
    
    /**
     * Seeds nothing, so varName and varType have edit modes but are absent from a fresh property
     * set.
     */
    private void wfinit() {
    }

    @Override
    public WfProperties getProperties() {
        return properties;
    }

    /**
     * <p> 输入输出流参数更改时保持一致性
     */
    public void changeInputEnable(boolean inputEnable) {
        // No properties depend on this flag, so apart from skipping equal values it behaves like
        // setInputEnable.
        if (this.inputEnable == inputEnable)
            return;
        this.inputEnable = inputEnable;
    }
    
    /**
     * Shared by all instances and readable within the package, so an entry added here changes the
     * edit mode for every variable bean.
     */
    static final Map<String, EtlPropEditMode> propEditModes = new HashMap<String, EtlPropEditMode>(); 
    static {
        propEditModes.put("varName", EtlPropEditMode.General);
        propEditModes.put("varType", EtlPropEditMode.VarTypeBox);
    }
    @Override
    public EtlPropEditMode getPropEditMode(String propName) {
        EtlPropEditMode em = propEditModes.get(propName);
        if (em == null)
            em = EtlPropEditMode.Uneditable;
        return em;
    }

    public int getVarId() {
        return varId;
    }

    public void setVarId(int varId) {
        this.varId = varId;
    }

    public boolean isInputEnable() {
        return inputEnable;
    }

    public void setInputEnable(boolean inputEnable) {
        this.inputEnable = inputEnable;
    }

    public int getInMapBeanId() {
        return inMapBeanId;
    }

    public void setInMapBeanId(int inMapBeanId) {
        this.inMapBeanId = inMapBeanId;
    }

    public List<Integer> getOutMapBeans() {
        return outMapBeans;
    }

    public void setOutMapBeans(List<Integer> outMapBeans) {
        this.outMapBeans = outMapBeans;
    }

    public void setProperties(WfProperties properties) {
        this.properties = properties;
    }

    public JgCellPaintInfo getPaintInfo() {
        return paintInfo;
    }

    public void setPaintInfo(JgCellPaintInfo paintInfo) {
        this.paintInfo = paintInfo;
    }
}
