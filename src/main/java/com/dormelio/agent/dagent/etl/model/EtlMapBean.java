/*
 * Describes one connection in the ETL model: an id, source and target port types, and a port-id
 * object for each end. Port ids are typed Object. Their class must match the port type
 * (EtlColPortID, EtlTransferPortID or EtlVarPortID) because EtlDataModel casts them by type. A
 * property bag carries per-map settings such as varName and varType.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.agent.dagent.etl.pub.I_EtlProperty;
import com.dormelio.pub.util.WfProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * map line
 */
public class EtlMapBean implements Serializable, I_EtlProperty {
	private static final long serialVersionUID = 20090527L;
	
	private int connectionId;
	private EtlConst.EtlPortType sourcePortType;
	private EtlConst.EtlPortType targetPortType;
	private Object sourcePortID;
	private Object targetPortID;
	
	public EtlMapBean() {
		// This leaves the id at 0, which EtlDataModel's counters do not issue, so setConnectionId
		// must follow before the bean joins a model.
		this(0);
	}
	public EtlMapBean(int connectionId) {
		this.connectionId = connectionId;
	}
	
	//----check point 2.1----  Wfproperies实现接口
	private WfProperties properties = new WfProperties();
	@Override
	public WfProperties getProperties() {
		return properties;
	}

	//----check point 3.2----  定义属性的编辑方式
	static final Map<String, EtlConst.EtlPropEditMode> propEditModes = new HashMap<String, EtlConst.EtlPropEditMode>();
	static {
		//-----EtlMapBean---------------------------------------------------------
		propEditModes.put("varName", EtlConst.EtlPropEditMode.General);
		// Only these four names are editable; any other property of a map is treated as read-only.
		propEditModes.put("varType", EtlConst.EtlPropEditMode.VarTypeBox);
		propEditModes.put("insertVarType", EtlConst.EtlPropEditMode.VarTypeBox);
		propEditModes.put("convertExpress", EtlConst.EtlPropEditMode.EditDialog);
	}
	@Override
	public EtlConst.EtlPropEditMode getPropEditMode(String propName) {
		EtlConst.EtlPropEditMode em = propEditModes.get(propName);
		// The fallback is Uneditable here, whereas EtlDataModel falls back to General.
		return em==null ? EtlConst.EtlPropEditMode.Uneditable : em;
	}

	public int getConnectionId() {
		return connectionId;
	}
	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}
	public EtlConst.EtlPortType getSourcePortType() {
		return sourcePortType;
	}
	public void setSourcePortType(EtlConst.EtlPortType sourcePortType) {
		this.sourcePortType = sourcePortType;
	}
	public EtlConst.EtlPortType getTargetPortType() {
		return targetPortType;
	}
	public void setTargetPortType(EtlConst.EtlPortType targetPortType) {
		this.targetPortType = targetPortType;
	}
	public Object getSourcePortID() {
		return sourcePortID;
	}
	public void setSourcePortID(Object sourcePortID) {
		this.sourcePortID = sourcePortID;
	}
	public Object getTargetPortID() {
		return targetPortID;
	}
	public void setTargetPortID(Object targetPortID) {
		this.targetPortID = targetPortID;
	}

	public void setProperties(WfProperties properties) {
		this.properties = properties;
	}
	
	private boolean manualSetExprFlag = false;	// 人工操作过 Expression
	public boolean isManualSetExprFlag() {
		return manualSetExprFlag;
	}
	public void setManualSetExprFlag(boolean manualSetExprFlag) {
		this.manualSetExprFlag = manualSetExprFlag;
	}
	
}
