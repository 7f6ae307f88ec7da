/*
 * Models a transfer node in an ETL model: an id, an input-enabled flag, the id of one outgoing map
 * bean, a list of incoming map bean ids, a property set and optional paint info. The constructor
 * seeds the property set with an empty expression. The static edit-mode table makes expression
 * editable through a dialog, and every other property name is Uneditable.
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
public class EtlTransferBean implements Serializable, I_EtlProperty {
    private static final long serialVersionUID = 20090527L;
    private int transferId;
    private boolean inputEnable;
    private int outMapBeanId;
    private List<Integer> inMapBeans;
    private WfProperties properties;
    private JgCellPaintInfo paintInfo;
    
    public EtlTransferBean() {
        this(0);
    }
    
    public EtlTransferBean(int transferId) {
        // Starts with input disabled, no outgoing map bean (0) and an empty incoming list, and
        // paintInfo stays null until it is set.
        this.inputEnable = false;
        this.outMapBeanId = 0;
        this.inMapBeans = new ArrayList<Integer>();
        this.properties = new WfProperties();
        this.transferId = transferId;
        wfinit();
    }
    
    private void wfinit() {
        properties.setProp("expression", "");
    }
    
    @Override
    public WfProperties getProperties() {
        return properties;
    }
    
    /**
     * <p> 输入输出流参数更改时保持一致性
     */
    public void changeInputEnable(boolean inputEnable) {
        // No properties depend on this flag, so the early return is the only difference from
        // setInputEnable.
        if (this.inputEnable == inputEnable)
            return;
        this.inputEnable = inputEnable;
    }
    
    /**
     * One map for all instances; getPropEditModes returns this same object, so changes made
     * through it affect every transfer bean.
     */
    private final static Map<String, EtlPropEditMode> propEditModes = new HashMap<String, EtlPropEditMode>(); 
    static {
        propEditModes.put("expression", EtlPropEditMode.EditDialog);
    }
    @Override
    public EtlPropEditMode getPropEditMode(String propName) {
        EtlPropEditMode em = propEditModes.get(propName);
        if (em == null)
            em = EtlPropEditMode.Uneditable;
        return em;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public boolean isInputEnable() {
        return inputEnable;
    }

    public void setInputEnable(boolean inputEnable) {
        this.inputEnable = inputEnable;
    }

    public int getOutMapBeanId() {
        return outMapBeanId;
    }

    public void setOutMapBeanId(int outMapBeanId) {
        this.outMapBeanId = outMapBeanId;
    }

    public List<Integer> getInMapBeans() {
        return inMapBeans;
    }

    public void setInMapBeans(List<Integer> inMapBeans) {
        this.inMapBeans = inMapBeans;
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

    public static Map<String, EtlPropEditMode> getPropEditModes() {
        return propEditModes;
    }
}
