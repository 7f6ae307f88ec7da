/*
 * Holds one runtime property binding of a flow node as a plain persistent object, keyed by domain,
 * flow, save serial, node and property name. equals and hashCode compare every field except
 * version, while the primary-key hash covers only the five key fields. getPkHashCode(String)
 * parses a criteria string and hands the values to the static key-hash method, so a hash built
 * from criteria matches the one an instance computes from its own fields.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 节点运行时属性绑定
 */
public class WfSubjPropRuntimeBinding implements I_WfPojo {
	
	/**
	 * Changing this value makes instances serialized under the current value unreadable after
	 * deserialization.
	 */
	private static final long serialVersionUID = (long) 20090527;
	
	protected int domainId;									//所属域ID
	protected int flowId;									//所属流程ID
	/**
	 * Version is left out of equals, hashCode, toString and the key hash, and no constructor sets
	 * it, so it stays 0 until setVersion is called.
	 */
	protected int version;									//流程版本号
	protected int saveSerial;								//流程存档编号
	protected int subjectId;								//所属节点ID
	protected String runtimePropName;						//运行时属性名称
	protected String runtimePropDataType;					//属性数据类型
	protected String mappedJavaType;						//映射Java类型
	protected String bindVar;								//绑定流程变量
	protected int dispSerial;								//显示顺序
	protected String ptypeStaticDynnamic;					//是否内置属性
	protected boolean inputBindEnable;						//启用输入绑定
	protected boolean outputBindEnable;						//启用输出绑定
	protected String additionalInfo;						//附加信息
	protected String helpInfo;								//帮助信息

	public WfSubjPropRuntimeBinding() {
		super();
	}
	
	/**
	 * Sets only the five key fields, which is enough for getPkHashCode; the other strings stay
	 * null, the flags false and dispSerial 0.
	 */
	public WfSubjPropRuntimeBinding(int domainId, int flowId, int saveSerial,
			int subjectId, String runtimePropName) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.runtimePropName = runtimePropName;
	}
	
	/**
	 * Takes every field except version, which keeps its default of 0.
	 */
	public WfSubjPropRuntimeBinding(int domainId, int flowId, int saveSerial,
			int subjectId, String runtimePropName, String runtimePropDataType,
			String mappedJavaType, String bindVar, int dispSerial,
			String ptypeStaticDynnamic, boolean inputBindEnable,
			boolean outputBindEnable, String additionalInfo, String helpInfo) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.runtimePropName = runtimePropName;
		this.runtimePropDataType = runtimePropDataType;
		this.mappedJavaType = mappedJavaType;
		this.bindVar = bindVar;
		this.dispSerial = dispSerial;
		this.ptypeStaticDynnamic = ptypeStaticDynnamic;
		this.inputBindEnable = inputBindEnable;
		this.outputBindEnable = outputBindEnable;
		this.additionalInfo = additionalInfo;
		this.helpInfo = helpInfo;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getSaveSerial() {
		return saveSerial;
	}

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getRuntimePropName() {
		return runtimePropName;
	}

	public void setRuntimePropName(String runtimePropName) {
		this.runtimePropName = runtimePropName;
	}

	public String getRuntimePropDataType() {
		return runtimePropDataType;
	}

	public void setRuntimePropDataType(String runtimePropDataType) {
		this.runtimePropDataType = runtimePropDataType;
	}

	public String getMappedJavaType() {
		return mappedJavaType;
	}

	public void setMappedJavaType(String mappedJavaType) {
		this.mappedJavaType = mappedJavaType;
	}

	public String getBindVar() {
		return bindVar;
	}

	public void setBindVar(String bindVar) {
		this.bindVar = bindVar;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getPtypeStaticDynnamic() {
		return ptypeStaticDynnamic;
	}

	public void setPtypeStaticDynnamic(String ptypeStaticDynnamic) {
		this.ptypeStaticDynnamic = ptypeStaticDynnamic;
	}

	public boolean isInputBindEnable() {
		return inputBindEnable;
	}

	public void setInputBindEnable(boolean inputBindEnable) {
		this.inputBindEnable = inputBindEnable;
	}

	public boolean isOutputBindEnable() {
		return outputBindEnable;
	}

	public void setOutputBindEnable(boolean outputBindEnable) {
		this.outputBindEnable = outputBindEnable;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal objects get equal hashes; changing any of these
		// fields after the object is placed in a hash-based collection changes its hash and makes
		// it hard to find there.
		return new HashCodeBuilder()
				.append(domainId)
				.append(flowId)
				.append(saveSerial)
				.append(subjectId)
				.append(runtimePropName)
				.append(runtimePropDataType)
				.append(mappedJavaType)
				.append(bindVar)
				.append(dispSerial)
				.append(ptypeStaticDynnamic)
				.append(inputBindEnable)
				.append(outputBindEnable)
				.append(additionalInfo)
				.append(helpInfo)
				.toHashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		// The instanceof test also returns false for a null argument; a subclass instance can
		// still compare equal when all listed fields match.
		if ( !(other instanceof WfSubjPropRuntimeBinding) ) return false;
		WfSubjPropRuntimeBinding castOther = (WfSubjPropRuntimeBinding) other;
		return new EqualsBuilder()
				.append(domainId, castOther.domainId)
				.append(flowId, castOther.flowId)
				.append(saveSerial, castOther.saveSerial)
				.append(subjectId, castOther.subjectId)
				.append(runtimePropName, castOther.runtimePropName)
				.append(runtimePropDataType, castOther.runtimePropDataType)
				.append(mappedJavaType, castOther.mappedJavaType)
				.append(bindVar, castOther.bindVar)
				.append(dispSerial, castOther.dispSerial)
				.append(ptypeStaticDynnamic, castOther.ptypeStaticDynnamic)
				.append(inputBindEnable, castOther.inputBindEnable)
				.append(outputBindEnable, castOther.outputBindEnable)
				.append(additionalInfo, castOther.additionalInfo)
				.append(helpInfo, castOther.helpInfo)
				.isEquals();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Reads through the getters, so a subclass that overrides them changes this output;
		// version is not printed.
		return new ToStringBuilder(this)
				.append("domainId", getDomainId())
				.append("flowId", getFlowId())
				.append("saveSerial", getSaveSerial())
				.append("subjectId", getSubjectId())
				.append("runtimePropName", getRuntimePropName())
				.append("runtimePropDataType", getRuntimePropDataType())
				.append("mappedJavaType", getMappedJavaType())
				.append("bindVar", getBindVar())
				.append("dispSerial", getDispSerial())
				.append("ptypeStaticDynnamic", getPtypeStaticDynnamic())
				.append("inputBindEnable", isInputBindEnable())
				.append("outputBindEnable", isOutputBindEnable())
				.append("additionalInfo", getAdditionalInfo())
				.append("helpInfo", getHelpInfo())
				.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.dormelio.pub.I_WfPojo#getPkHashCode()
	 */
	@Override
	public int getPkHashCode() {
		// The fields must be appended in the same order as in getStaticPkHashCode, or instance
		// hashes and criteria hashes stop matching. With HashCodeBuilder's defaults (start 17,
		// multiplier 37), domainId 1 and flowId 2 alone would give (17*37+1)*37+2 = 23314; a null
		// runtimePropName only multiplies the total by 37 and throws nothing.
		return new HashCodeBuilder().append(domainId).append(flowId)
				.append(saveSerial).append(subjectId).append(runtimePropName)
				.toHashCode();
	}

	/* (non-Javadoc)
	 * @see com.dormelio.pub.I_WfPojo#getPkHashCode(java.lang.String)
	 */
	@Override
	public int getPkHashCode(String criteria) {
		// The criteria string is turned into a name-to-value map, and the keys read below must
		// match the field names exactly.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		// A value of 0 is passed as the fallback for each numeric key, so a missing key hashes the
		// same as an explicit 0.
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);;
		int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);;
		int subjectId = Numtool.parseInt(criteriaMap.get("subjectId"), 0);;
		// If the key is absent, this is null, which matches an instance whose runtimePropName is
		// null.
		String runtimePropName = criteriaMap.get("runtimePropName");
		
		// Delegates to the static version so that both entry points share one field order and one
		// way of computing the hash.
		return getStaticPkHashCode(domainId, flowId, saveSerial, subjectId, runtimePropName);
	}
	
	/**
	 * 此静态方法能根据参数快速计算节点运行时属性绑定的主键哈希码.
	 * @param domainId 所属域ID
	 * @param flowId 所属流程ID
	 * @param saveSerial 流程存档编号
	 * @param subjectId 所属节点ID
	 * @param runtimePropName 运行时属性名称
	 * @return int 运行时属性绑定的主键哈希码
	 */
	public static int getStaticPkHashCode(int domainId, int flowId, int saveSerial, int subjectId, String runtimePropName) {
		// Lets callers compute a key hash from raw values without building an object; the result
		// equals getPkHashCode() of an instance holding the same five values.
		return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial)
				.append(subjectId).append(runtimePropName).toHashCode();
	}
	
}
