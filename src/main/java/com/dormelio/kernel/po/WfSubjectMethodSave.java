package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Ziptool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 节点方法存档(持久化纯数据对象类)
 * 组合主键:所属域ID+所属流程ID+流程存档编号+所属节点ID+方法名称+参数字符串表示
 */
public class WfSubjectMethodSave implements I_WfPojo{
	
	/**
	 * The key hash uses domainId, flowId, saveSerial, subjectId, methodName and inArgsString.
	 */
	protected int domainId;					//所属域ID
	protected int flowId;					//所属流程ID
	/**
	 * version is left out of equals, hashCode, toString and both key hashes, and no constructor
	 * sets it.
	 */
	protected int version;					//流程版本号
	protected int saveSerial;				//流程存档编号
	protected int subjectId;				//所属节点ID
	
	protected String methodName;			//方法名称
	protected String inArgsString;			//入参类型字符串
	protected String retType;				//返回值类型
	protected String inArgsXml;				//入参XML
	protected byte[] script;				//脚本

	/**
	 * 构造方法
	 */
	public WfSubjectMethodSave() {
	}
	
	/**
	 * Goes through setInArgsString, so a blank argument string is stored as a single space here
	 * too, the same as when set afterwards.
	 */
	public WfSubjectMethodSave(int domainId, int flowId, int saveSerial,
			int subjectId, String methodName, String inArgsString) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.methodName = methodName;
		setInArgsString(inArgsString);
	}
	
	public WfSubjectMethodSave(int domainId, int flowId, int saveSerial,
			int subjectId, String methodName, String inArgsString,
			String retType, String inArgsXml, byte[] script) {
		super();
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.methodName = methodName;
		setInArgsString(inArgsString);
		this.retType = retType;
		this.inArgsXml = inArgsXml;
		this.script = script;
	}

	/**
	 * @return the domainId
	 */
	public int getDomainId() {
		return domainId;
	}
	
	/**
	 * Decompresses script with Ziptool. getScript returns the stored bytes unchanged.
	 */
	public String getScriptText(){
		return Ziptool.unzipByteArrayToString(script);
	}

	/**
	 * @param domainId the domainId to set
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/**
	 * @return the flowId
	 */
	public int getFlowId() {
		return flowId;
	}

	/**
	 * @param flowId the flowId to set
	 */
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the saveSerial
	 */
	public int getSaveSerial() {
		return saveSerial;
	}

	/**
	 * @param saveSerial the saveSerial to set
	 */
	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	/**
	 * @return the subjectId
	 */
	public int getSubjectId() {
		return subjectId;
	}

	/**
	 * @param subjectId the subjectId to set
	 */
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @return the inArgsString
	 */
	public String getInArgsString() {
		return inArgsString;
	}

	/**
	 * @param inArgsString the inArgsString to set
	 */
	public void setInArgsString(String inArgsString) {
		// A method with no arguments still gets a non-empty inArgsString: " ". That single space
		// is what getPkHashCode hashes for it.
		if(Stringtool.isStringEmpty(inArgsString)){
			inArgsString = " ";
		}
		this.inArgsString = inArgsString;
	}

	/**
	 * @return the retType
	 */
	public String getRetType() {
		return retType;
	}
	/**
	 * 取返回值类型的首字符,默认为's'
	 * @return 返回值类型字符
	 */
	public char getRetTypeAsChar(){
		return Toolfunc.get1stCharFromString(retType,'s');
	}

	/**
	 * @param retType the retType to set
	 */
	public void setRetType(String retType) {
		this.retType = retType;
	}

	/**
	 * @return the inArgsXml
	 */
	public String getInArgsXml() {
		return inArgsXml;
	}

	/**
	 * @param inArgsXml the inArgsXml to set
	 */
	public void setInArgsXml(String inArgsXml) {
		this.inArgsXml = inArgsXml;
	}

	/**
	 * @return the script
	 */
	public byte[] getScript() {
		return script;
	}

	/**
	 * @param script the script to set
	 */
	public void setScript(byte[] script) {
		this.script = script;
	}
	
	/* (非Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Covers every field except version, matching equals. script is hashed by content, not by
		// reference.
		HashCodeBuilder hb = new HashCodeBuilder();
		hb.append(domainId);
		hb.append(flowId);
		hb.append(saveSerial);
		hb.append(subjectId);
		hb.append(methodName);
		hb.append(inArgsString);
		hb.append(retType);
		hb.append(inArgsXml);
		hb.append(script);
		return hb.toHashCode();
	}
	
	/* (非Javadoc)
	 * <p>方法名称:equals</p>
	 * <p>方法描述:这是根据参数的equals()方法</p>
	 * @param obj
	 * @return
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// instanceof is false for null, so equals(null) returns false.
		if (!(obj instanceof WfSubjectMethodSave))
			return false;

		WfSubjectMethodSave otherObject = (WfSubjectMethodSave) obj;

		EqualsBuilder eb = new EqualsBuilder();
		eb.append(domainId,otherObject.domainId);
		eb.append(flowId,otherObject.flowId);
		eb.append(saveSerial,otherObject.saveSerial);
		eb.append(subjectId,otherObject.subjectId);
		eb.append(methodName,otherObject.methodName);
		eb.append(inArgsString,otherObject.inArgsString);
		eb.append(retType,otherObject.retType);
		eb.append(inArgsXml,otherObject.inArgsXml);
		// Byte arrays are compared by content, so separately loaded copies of the same script are
		// equal.
		eb.append(script,otherObject.script);

		return eb.isEquals();
	}

	/* (非Javadoc)
	 * <p>方法名称:toString</p>
	 * <p>方法描述:此方法是一个输出字符串的工具方法</p>
	 * @return
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// script is printed as its stored bytes, one element at a time.
		return new ToStringBuilder(this)
				.append("domainId", this.getDomainId())
				.append("flowId", this.getFlowId())
				.append("saveSerial", this.getSaveSerial())
				.append("subjectId", this.getSubjectId())
				.append("methodName", this.getMethodName())
				.append("inArgsString", this.getInArgsString())
				.append("retType", this.getRetType())
				.append("inArgsXml", this.getInArgsXml())
				.append("script", this.getScript())
				.toString();
	}
	
	/**
	 * 取节点方法存档的HashCode(主键)
	 * @return 节点方法存档的主键HashCode
	 */
	@Override
	public int getPkHashCode()
	{
		// Must append the same six values, in the same order, as getStaticPkHashCode.
		HashCodeBuilder hb = new HashCodeBuilder();
		hb.append(domainId);
		hb.append(flowId);
		hb.append(saveSerial);
		hb.append(subjectId);
		hb.append(methodName);
		hb.append(inArgsString);
		return hb.toHashCode();
	}

	/**
	 * 根据Criteria字符串计算节点方法存档的主键HashCode
	 * @param criteria 参数字符串
	 * @return 参数字符串对应的主键HashCode
	 */
	@Override
	public int getPkHashCode(String criteria)
	{
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);

		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
		int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
		int subjectId = Numtool.parseInt(criteriaMap.get("subjectId"), 0);
		String methodName = criteriaMap.get("methodName");
		// This value is not passed through the blank-to-space rule of setInArgsString. A
		// no-argument method therefore matches only if the criteria carries the single space the
		// setter stores.
		String inArgsString = criteriaMap.get("inArgsString");

		return getStaticPkHashCode(domainId,flowId,saveSerial,subjectId,methodName,inArgsString);
	}

	/**
	 * 主键HashCode的静态版方法
	 * @param domainId
	 * @param flowId
	 * @param saveSerial
	 * @param subjectId
	 * @param methodName
	 * @param inArgsString
	 * @return
	 * 
	 * 此方法是提供一个静态快速计算HashCode的方法
	 */
	public static int getStaticPkHashCode(int domainId,int flowId,int saveSerial,int subjectId,String methodName,String inArgsString)
	{
		// A String adds its own hashCode, and null adds nothing beyond the multiply. For example,
		// with a prior total t, a null methodName gives t*37.
		HashCodeBuilder hb = new HashCodeBuilder();
		hb.append(domainId);
		hb.append(flowId);
		hb.append(saveSerial);
		hb.append(subjectId);
		hb.append(methodName);
		hb.append(inArgsString);
		return hb.toHashCode();
	}

}
