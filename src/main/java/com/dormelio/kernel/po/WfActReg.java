package com.dormelio.kernel.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <b>活动注册表</b>： 所有的活动 Activity 信息应该保存在该表中
 */
public class WfActReg implements Serializable {

	/**
	 * Fixed version id. Changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 20090527L;

	// Fields

	/** domainId */
	private int domainId;

	/** 主题模板 ID */
	private String subjectTemplateId;

	/** 活动定义 ID */
	private String activityId;

	/** 命名前缀 */
	private String namePrefix;

	/** 活动名 */
	private String activityName;

	/** 父活动 */
	private String parentAct;

	/** 抽象定义标志 */
	private boolean abstractFlag;

	/** 图标 */
	private String tempIconPath;

	/** 模型定义修改时间 */
	private Timestamp modiTime;

	/** 显示序号 */
	private int dispSerial;

	/** 配置信息，一些复杂的属性按配置XML保存 */
	private String topologicalInfoXml;

	/** activityImplementClass */
	private String actImplementClass;

	/** 是否可编辑, 即否用户可修改 */
	private boolean editable;

	/** 使用的设计器插件名称。 */
	private String designPlugin;

	/** 在设计器上的绘制信息， 一般为xml文本,*.ptax */
	private String designDrawInfo;

	/** 复杂属性的持久化实现类 名 */
	private String complexDataPersister;

	/** 活动定义可用的可选属性信息， 以XML字符串形式保存。 */
	private String enabledOptionalProps;

	/** 运行日志审计插件类全名称 */
	private String runtimeLogClass;

	/** 属性修改审计插件类全名称 */
	private String propAuditClass;

	/** 活动帮助信息 */
	private String helpInfo;

	/** 回调监听类名 */
	private String monitorClass;

	/** 活动重命名后反馈提示信息 */
	private String msgOnRename;

	/** 流程轨迹预览 */
	private boolean trailPreviewEnable;

	/** 计算公式 */
	private String formula;

	/** 方法分组 */
	private String funcGrp;

	/** 活动元数据，以kv序列描述 */
	private String metaStr;

	// Constructors

	/** default constructor */
	public WfActReg() {
	}

	/** minimal constructor */
	public WfActReg(int domainId, String subjectTemplateId, String activityId) {
		// The remaining fields keep Java defaults: strings and modiTime null, the booleans false,
		// dispSerial 0.
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
	}

	/** Full constructor */
	public WfActReg(int domainId, String subjectTemplateId, String activityId, String namePrefix, String activityName,
			String parentAct, boolean abstractFlag, String tempIconPath, Timestamp modiTime, int dispSerial,
			String topologicalInfoXml, String actImplementClass, boolean editable, String designPlugin, String designDrawInfo,
			String complexDataPersister, String enabledOptionalProps, String runtimeLogClass, String propAuditClass,
			String helpInfo, String monitorClass, boolean trailPreviewEnable) {
		// msgOnRename, formula, funcGrp and metaStr are not parameters here. They stay null until
		// their setters are called.
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.namePrefix = namePrefix;
		this.activityName = activityName;
		this.parentAct = parentAct;
		this.abstractFlag = abstractFlag;
		this.tempIconPath = tempIconPath;
		// Keeps the caller's Timestamp object itself. Mutating it later changes this record, its
		// equality and its hash.
		this.modiTime = modiTime;
		this.dispSerial = dispSerial;
		this.topologicalInfoXml = topologicalInfoXml;
		this.actImplementClass = actImplementClass;
		this.editable = editable;
		this.designPlugin = designPlugin;
		this.designDrawInfo = designDrawInfo;
		this.complexDataPersister = complexDataPersister;
		this.enabledOptionalProps = enabledOptionalProps;
		this.runtimeLogClass = runtimeLogClass;
		this.propAuditClass = propAuditClass;
		this.helpInfo = helpInfo;
		this.monitorClass = monitorClass;
		this.trailPreviewEnable = trailPreviewEnable;
	}

	// Property accessors

	/**
	 * domainId
	 *
	 * @param domainId
	 *            要设置的 domainId
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/**
	 * domainId
	 *
	 * @return the domainId
	 */
	public int getDomainId() {
		return domainId;
	}

	/**
	 * 主题模板 ID
	 *
	 * @param subjectTemplateId
	 *            要设置的 主题模板 ID
	 */
	public void setSubjectTemplateId(String subjectTemplateId) {
		this.subjectTemplateId = subjectTemplateId;
	}

	/**
	 * 主题模板 ID
	 *
	 * @return the 主题模板 ID
	 */
	public String getSubjectTemplateId() {
		return subjectTemplateId;
	}

	/**
	 * 活动定义 ID
	 *
	 * @param activityId
	 *            要设置的 活动定义 ID
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * 活动定义 ID
	 *
	 * @return the 活动定义 ID
	 */
	public String getActivityId() {
		return activityId;
	}

	/**
	 * 命名前缀
	 *
	 * @param namePrefix
	 *            要设置的 命名前缀
	 */
	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	/**
	 * 命名前缀
	 *
	 * @return the 命名前缀
	 */
	public String getNamePrefix() {
		return namePrefix;
	}

	/**
	 * 活动名
	 *
	 * @param activityName
	 *            要设置的 活动名
	 */
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * 活动名
	 *
	 * @return the 活动名
	 */
	public String getActivityName() {
		return activityName;
	}

	/**
	 * 父活动
	 *
	 * @param parentAct
	 *            要设置的 父活动
	 */
	public void setParentAct(String parentAct) {
		this.parentAct = parentAct;
	}

	/**
	 * 父活动
	 *
	 * @return the 父活动
	 */
	public String getParentAct() {
		return parentAct;
	}

	/**
	 * 抽象定义标志
	 *
	 * @param abstractFlag
	 *            要设置的 抽象定义标志
	 */
	public void setAbstractFlag(boolean abstractFlag) {
		this.abstractFlag = abstractFlag;
	}

	/**
	 * 抽象定义标志
	 *
	 * @return the 抽象定义标志
	 */
	public boolean isAbstractFlag() {
		// The "is" prefix is the JavaBeans getter form for a boolean property.
		return abstractFlag;
	}

	/**
	 * 图标
	 *
	 * @param tempIconPath
	 *            要设置的 图标
	 */
	public void setTempIconPath(String tempIconPath) {
		this.tempIconPath = tempIconPath;
	}

	/**
	 * 图标
	 *
	 * @return the 图标
	 */
	public String getTempIconPath() {
		return tempIconPath;
	}

	/**
	 * 模型定义修改时间
	 *
	 * @param modiTime
	 *            要设置的 模型定义修改时间
	 */
	public void setModiTime(Timestamp modiTime) {
		// Stores the reference, not a copy. Changing the Timestamp afterwards also changes this
		// record's hashCode, which matters if it already sits in a hash-based collection.
		this.modiTime = modiTime;
	}

	/**
	 * 模型定义修改时间
	 *
	 * @return the 模型定义修改时间
	 */
	public Timestamp getModiTime() {
		// Returns the stored mutable Timestamp itself, not a copy.
		return modiTime;
	}

	/**
	 * 显示序号
	 *
	 * @param dispSerial
	 *            要设置的 显示序号
	 */
	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	/**
	 * 显示序号
	 *
	 * @return the 显示序号
	 */
	public int getDispSerial() {
		return dispSerial;
	}

	/**
	 * 配置信息，一些复杂的属性按配置XML保存
	 *
	 * @param topologicalInfoXml
	 *            要设置的 配置信息，一些复杂的属性按配置XML保存
	 */
	public void setTopologicalInfoXml(String topologicalInfoXml) {
		this.topologicalInfoXml = topologicalInfoXml;
	}

	/**
	 * 配置信息，一些复杂的属性按配置XML保存
	 *
	 * @return the 配置信息，一些复杂的属性按配置XML保存
	 */
	public String getTopologicalInfoXml() {
		return topologicalInfoXml;
	}

	/**
	 * activityImplementClass
	 *
	 * @param actImplementClass
	 *            要设置的 activityImplementClass
	 */
	public void setActImplementClass(String actImplementClass) {
		this.actImplementClass = actImplementClass;
	}

	/**
	 * activityImplementClass
	 *
	 * @return the activityImplementClass
	 */
	public String getActImplementClass() {
		return actImplementClass;
	}

	/**
	 * 是否可编辑, 即否用户可修改
	 *
	 * @param editable
	 *            要设置的 是否可编辑, 即否用户可修改
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * 是否可编辑, 即否用户可修改
	 *
	 * @return the 是否可编辑, 即否用户可修改
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * 使用的设计器插件名称。
	 *
	 * @param designPlugin
	 *            要设置的 使用的设计器插件名称。
	 */
	public void setDesignPlugin(String designPlugin) {
		this.designPlugin = designPlugin;
	}

	/**
	 * 使用的设计器插件名称。
	 *
	 * @return the 使用的设计器插件名称。
	 */
	public String getDesignPlugin() {
		return designPlugin;
	}

	/**
	 * 在设计器上的绘制信息， 一般为xml文本,*.ptax
	 *
	 * @param designDrawInfo
	 *            要设置的 在设计器上的绘制信息， 一般为xml文本,*.ptax
	 */
	public void setDesignDrawInfo(String designDrawInfo) {
		this.designDrawInfo = designDrawInfo;
	}

	/**
	 * 在设计器上的绘制信息， 一般为xml文本,*.ptax
	 *
	 * @return the 在设计器上的绘制信息， 一般为xml文本,*.ptax
	 */
	public String getDesignDrawInfo() {
		return designDrawInfo;
	}

	/**
	 * 复杂属性的持久化实现类 名
	 *
	 * @param complexDataPersister
	 *            要设置的 复杂属性的持久化实现类 名
	 */
	public void setComplexDataPersister(String complexDataPersister) {
		this.complexDataPersister = complexDataPersister;
	}

	/**
	 * 复杂属性的持久化实现类 名
	 *
	 * @return the 复杂属性的持久化实现类 名
	 */
	public String getComplexDataPersister() {
		return complexDataPersister;
	}

	/**
	 * 活动定义可用的可选属性信息， 以XML字符串形式保存。
	 *
	 * @param enabledOptionalProps
	 *            要设置的 活动定义可用的可选属性信息， 以XML字符串形式保存。
	 */
	public void setEnabledOptionalProps(String enabledOptionalProps) {
		this.enabledOptionalProps = enabledOptionalProps;
	}

	/**
	 * 活动定义可用的可选属性信息， 以XML字符串形式保存。
	 *
	 * @return the 活动定义可用的可选属性信息， 以XML字符串形式保存。
	 */
	public String getEnabledOptionalProps() {
		return enabledOptionalProps;
	}

	/**
	 * 运行日志审计插件类全名称
	 *
	 * @param runtimeLogClass
	 *            要设置的 运行日志审计插件类全名称
	 */
	public void setRuntimeLogClass(String runtimeLogClass) {
		this.runtimeLogClass = runtimeLogClass;
	}

	/**
	 * 运行日志审计插件类全名称
	 *
	 * @return the 运行日志审计插件类全名称
	 */
	public String getRuntimeLogClass() {
		return runtimeLogClass;
	}

	/**
	 * 属性修改审计插件类全名称
	 *
	 * @param propAuditClass
	 *            要设置的 属性修改审计插件类全名称
	 */
	public void setPropAuditClass(String propAuditClass) {
		this.propAuditClass = propAuditClass;
	}

	/**
	 * 属性修改审计插件类全名称
	 *
	 * @return the 属性修改审计插件类全名称
	 */
	public String getPropAuditClass() {
		return propAuditClass;
	}

	/**
	 * 活动帮助信息
	 *
	 * @param helpInfo
	 *            要设置的 活动帮助信息
	 */
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
	 * 活动帮助信息
	 *
	 * @return the 活动帮助信息
	 */
	public String getHelpInfo() {
		return helpInfo;
	}

	/**
	 * 回调监听类名
	 *
	 * @param monitorClass
	 *            要设置的 回调监听类名
	 */
	public void setMonitorClass(String monitorClass) {
		this.monitorClass = monitorClass;
	}

	/**
	 * 回调监听类名
	 *
	 * @return the 回调监听类名
	 */
	public String getMonitorClass() {
		return monitorClass;
	}

	/**
	 * 活动重命名后反馈提示信息
	 *
	 * @param msgOnRename
	 *            要设置的 活动重命名后反馈提示信息
	 */
	public void setMsgOnRename(String msgOnRename) {
		this.msgOnRename = msgOnRename;
	}

	/**
	 * 活动重命名后反馈提示信息
	 *
	 * @return the 活动重命名后反馈提示信息
	 */
	public String getMsgOnRename() {
		return msgOnRename;
	}

	/**
	 * 流程轨迹预览
	 *
	 * @param trailPreviewEnable
	 *            要设置的 流程轨迹预览
	 */
	public void setTrailPreviewEnable(boolean trailPreviewEnable) {
		this.trailPreviewEnable = trailPreviewEnable;
	}

	/**
	 * 流程轨迹预览
	 *
	 * @return the 流程轨迹预览
	 */
	public boolean isTrailPreviewEnable() {
		return trailPreviewEnable;
	}

	/**
	 * 计算公式
	 *
	 * @param formula
	 *            要设置的 计算公式
	 */
	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * 计算公式
	 *
	 * @return the 计算公式
	 */
	public String getFormula() {
		return formula;
	}

	/**
	 * 方法分组
	 *
	 * @param funcGrp
	 *            要设置的 方法分组
	 */
	public void setFuncGrp(String funcGrp) {
		this.funcGrp = funcGrp;
	}

	/**
	 * 方法分组
	 *
	 * @return the 方法分组
	 */
	public String getFuncGrp() {
		return funcGrp;
	}

	/**
	 * 活动元数据，以kv序列描述
	 *
	 * @param metaStr
	 *            要设置的 活动元数据，以kv序列描述
	 */
	public void setMetaStr(String metaStr) {
		this.metaStr = metaStr;
	}

	/**
	 * 活动元数据，以kv序列描述
	 *
	 * @return the 活动元数据，以kv序列描述
	 */
	public String getMetaStr() {
		return metaStr;
	}

	@Override
	public String toString() {
		// Prints only six identifying fields. The XML and drawing texts are left out of the
		// output.
		return new ToStringBuilder(this).append("domainId", domainId).append("subjectTemplateId", subjectTemplateId).append(
				"activityId", activityId).append("activityName", activityName).append("actImplementClass", actImplementClass)
				.append("runtimeLogClass", runtimeLogClass).toString();
	}

	@Override
	public boolean equals(Object other) {
		// A null argument fails instanceof and yields false. Subclass instances pass the check.
		if (!(other instanceof WfActReg))
			return false;
		WfActReg castOther = (WfActReg) other;
		// Compares 21 fields. msgOnRename, trailPreviewEnable, formula, funcGrp and metaStr are
		// not compared, so two objects that differ only in those are equal.
		return new EqualsBuilder().append(domainId, castOther.domainId).append(subjectTemplateId,
				castOther.subjectTemplateId).append(activityId, castOther.activityId).append(namePrefix, castOther.namePrefix)
				.append(activityName, castOther.activityName).append(parentAct, castOther.parentAct).append(abstractFlag,
						castOther.abstractFlag).append(tempIconPath, castOther.tempIconPath).append(modiTime, castOther.modiTime)
				.append(dispSerial, castOther.dispSerial).append(topologicalInfoXml, castOther.topologicalInfoXml).append(
						actImplementClass, castOther.actImplementClass).append(editable, castOther.editable).append(
						designPlugin, castOther.designPlugin).append(designDrawInfo, castOther.designDrawInfo).append(
						complexDataPersister, castOther.complexDataPersister).append(enabledOptionalProps,
						castOther.enabledOptionalProps).append(runtimeLogClass, castOther.runtimeLogClass).append(propAuditClass,
						castOther.propAuditClass).append(helpInfo, castOther.helpInfo).append(monitorClass,
						castOther.monitorClass).isEquals();
	}

	@Override
	public int hashCode() {
		// Appends the same 21 fields as equals, in the same order, so equal objects hash alike. A
		// field added to one list must be added to the other.
		return new HashCodeBuilder().append(domainId).append(subjectTemplateId).append(activityId).append(namePrefix).append(
				activityName).append(parentAct).append(abstractFlag).append(tempIconPath).append(modiTime).append(dispSerial)
				.append(topologicalInfoXml).append(actImplementClass).append(editable).append(designPlugin).append(
						designDrawInfo).append(complexDataPersister).append(enabledOptionalProps).append(runtimeLogClass).append(
						propAuditClass).append(helpInfo).append(monitorClass).toHashCode();
	}

}
