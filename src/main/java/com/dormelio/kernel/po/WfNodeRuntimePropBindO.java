/*
 * Holds one output-binding record for a runtime property of a workflow node, keyed by domainId,
 * flowId, saveSerial, nodeId and runtimePropKey. Fields are set through constructors or setters.
 * equals and hashCode take all thirteen data fields into account, while getPkHashCode, on this
 * record or on a parsed criteria string, hashes only the key through the same builder order used
 * by getStaticPkHashCode. The text in additionalInfo is turned into a SimpleStringMapComposer on
 * first demand and kept.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.SimpleStringMapComposer;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfNodeRuntimePropBindO implements I_WfPojo{
	
	private static final long serialVersionUID = 20090527L;

	/**
	 * The key fields, hashed together and in this order by the getPkHashCode methods.
	 */
	protected int domainId;
	protected  int flowId;
	protected  int saveSerial;
	protected  int nodeId;
	protected  String runtimePropKey;
	
	protected  String runtimePropDataType;
	protected  String mappedJavaType;
	/**
	 * The setter replaces null with an empty string, but both constructors keep a null argument as
	 * null.
	 */
	protected  String outputBindingTargetVar;
	
	protected  int dispSerial;
	protected  String ptypeStaticDynnamic;
	protected  String runtimePropOwner;
	protected  String additionalInfo;
	protected  String helpInfo;
	
	/**
	 * Every int starts at 0 and every String at null until setters fill them.
	 */
	public WfNodeRuntimePropBindO(){
	
	}
	
	/**
	 * Fills just the key; the remaining fields keep 0 or null.
	 */
	public WfNodeRuntimePropBindO( int domainId,  int flowId, int saveSerial,  int nodeId,
	final String runtimePropKey){
		this.domainId=domainId;
		this.flowId=flowId;
		this.saveSerial=saveSerial;
		this.nodeId=nodeId;
		this.runtimePropKey=runtimePropKey;
	}
	
	/**
	 * Stores each argument unchanged, without the null-to-empty step of setOutputBindingTargetVar.
	 */
	public WfNodeRuntimePropBindO(int domainId,  int flowId,  int saveSerial,
	 int nodeId,  String runtimePropKey,
	 String runtimePropDataType, String mappedJavaType,String outputBindingTargetVar,
	 int dispSerial, String ptypeStaticDynnamic,
	 String runtimePropOwner,String additionalInfo, String helpInfo){
		this.domainId=domainId;
		this.flowId=flowId;
		this.saveSerial=saveSerial;
		this.nodeId=nodeId;
		this.runtimePropKey=runtimePropKey;
		this.runtimePropDataType=runtimePropDataType;
		this.mappedJavaType=mappedJavaType;
		this.outputBindingTargetVar=outputBindingTargetVar;
		this.dispSerial=dispSerial;
		this.ptypeStaticDynnamic=ptypeStaticDynnamic;
		this.runtimePropOwner=runtimePropOwner;
		this.additionalInfo=additionalInfo;
		this.helpInfo=helpInfo; 
	}

	public int getDomainId(){
		return domainId;
	}
	
	public void setDomainId(int domainId)
	{
		this.domainId=domainId;
	}

	public int getFlowId(){
		return flowId;
	}
	
	public void setFlowId(int flowId){
		this.flowId=flowId;
	}

	public int getSaveSerial(){
		return saveSerial;
	}
	
	public void setSaveSerial(int saveSerial){
		this.saveSerial=saveSerial;
	}

	public int getNodeId(){
		return nodeId;
	}
	
	public void setNodeId(int nodeId)
	{
		this.nodeId=nodeId;
	}

	public String getRuntimePropKey(){
		return runtimePropKey;
	}
	
	public void setRuntimePropKey( String runtimePropKey){
		this.runtimePropKey=runtimePropKey;
	}

	public  String getRuntimePropDataType(){
		return runtimePropDataType;
	}
	
	public void setRuntimePropDataType( String runtimePropDataType)
	{
		this.runtimePropDataType=runtimePropDataType;
	}

	public  String getMappedJavaType(){
		return mappedJavaType;
	}
	
	public void setMappedJavaType( String mappedJavaType)
	{
		this.mappedJavaType=mappedJavaType;
	}
	
	public String getOutputBindingTargetVar(){
		return outputBindingTargetVar;
	}
	
	/**
	 * equals distinguishes null from "", so passing null here yields a record unequal to one
	 * constructed with a null target variable.
	 */
	public void setOutputBindingTargetVar(String outputBindingTargetVar){
		if (outputBindingTargetVar==null) 
			outputBindingTargetVar="";
		this.outputBindingTargetVar=outputBindingTargetVar;
	}
	
	public int getDispSerial(){
		return dispSerial;
	}
	
	public void setDispSerial(int dispSerial)
	{
		this.dispSerial=dispSerial;
	}

	public  String getPtypeStaticDynnamic(){
		return ptypeStaticDynnamic;
	}
	
	public void setPtypeStaticDynnamic( String ptypeStaticDynnamic)
	{
		this.ptypeStaticDynnamic=ptypeStaticDynnamic;
	}

	public  String getRuntimePropOwner(){
		return runtimePropOwner;
	}
	
	public void setRuntimePropOwner( String runtimePropOwner)
	{
		this.runtimePropOwner=runtimePropOwner;
	}

	public  String getAdditionalInfo(){
		return additionalInfo;
	}
	
	public void setAdditionalInfo( String additionalInfo)
	{
		this.additionalInfo=additionalInfo;
	}

	public  String getHelpInfo(){
		return helpInfo;
	}
	
	public void setHelpInfo( String helpInfo)
	{
		this.helpInfo=helpInfo;
	}

	/**
	 * Built from the same fields as equals, so equal records hash alike; changing a field while
	 * the record sits in a hashed collection leaves it under its old hash.
	 */
	public int hashCode()
	{ 
		return new HashCodeBuilder().append(this.domainId)
		.append(this.flowId).append(this.saveSerial).append(this.nodeId).append(this.runtimePropKey)
		.append(this.runtimePropDataType).append(this.mappedJavaType).append(this.outputBindingTargetVar).append(this.dispSerial).append(this.ptypeStaticDynnamic).append(this.runtimePropOwner).append(this.additionalInfo).append(this.helpInfo)
		.toHashCode();
	}

	/**
	 * A null argument fails the instanceof test and returns false.
	 */
	public boolean equals(Object other)	{

		if (!(other instanceof WfNodeRuntimePropBindO)) return false;

		WfNodeRuntimePropBindO castOther = (WfNodeRuntimePropBindO) other;

		return new EqualsBuilder()
		.append(this.domainId, castOther.domainId)
		.append(this.flowId, castOther.flowId)
		.append(this.saveSerial, castOther.saveSerial)
		.append(this.nodeId, castOther.nodeId)
		.append(this.runtimePropKey, castOther.runtimePropKey)
		.append(this.runtimePropDataType, castOther.runtimePropDataType)
		.append(this.mappedJavaType, castOther.mappedJavaType)
		.append(this.outputBindingTargetVar, castOther.outputBindingTargetVar)
		.append(this.dispSerial, castOther.dispSerial)
		.append(this.ptypeStaticDynnamic, castOther.ptypeStaticDynnamic)
		.append(this.runtimePropOwner, castOther.runtimePropOwner)
		.append(this.additionalInfo, castOther.additionalInfo)
		.append(this.helpInfo, castOther.helpInfo)
		.isEquals();
	}

	public String toString(){

		return new ToStringBuilder(this)
		.append("domainId",this.getDomainId() )
		.append("flowId",this.getFlowId() )
		.append("saveSerial",this.getSaveSerial() )
		.append("nodeId",this.getNodeId() )
		.append("runtimePropKey",this.getRuntimePropKey() )
		.append("runtimePropDataType",this.getRuntimePropDataType() )
		.append("mappedJavaType",this.getMappedJavaType() )
		.append("outputBindingTargetVar",this.getOutputBindingTargetVar() )
		.append("dispSerial",this.getDispSerial() )
		.append("ptypeStaticDynnamic",this.getPtypeStaticDynnamic() )
		.append("runtimePropOwner",this.getRuntimePropOwner() )
		.append("additionalInfo",this.getAdditionalInfo() )
		.append("helpInfo",this.getHelpInfo() )
		.toString();
	}
	
	/**
	 * Records sharing a key but differing in other fields get this same value while equals reports
	 * them different.
	 */
	public int getPkHashCode(){
		return new HashCodeBuilder().append(this.domainId)
		.append(this.flowId).append(this.saveSerial).append(this.nodeId).append(this.runtimePropKey)
		.toHashCode();
	}
	 

	 /**
	  * Each numeric key gets 0 as the fallback passed to Numtool.parseInt, and an absent
	  * runtimePropKey comes back from the map as null. Parsed values domainId "3", flowId "7",
	  * saveSerial "1", nodeId "12", runtimePropKey "k" match getStaticPkHashCode(3, 7, 1, 12,
	  * "k").
	  */
	 public int getPkHashCode(String criteria){
		 	Map <String,String> criteriaMap=Stringtool.getCriteriaMapFromString(criteria);
			int domainId=com.dormelio.pub.tools.Numtool.parseInt(criteriaMap.get("domainId"), 0);
			int flowId=com.dormelio.pub.tools.Numtool.parseInt(criteriaMap.get("flowId"), 0);
			int saveSerial=com.dormelio.pub.tools.Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
			int nodeId=com.dormelio.pub.tools.Numtool.parseInt(criteriaMap.get("nodeId"), 0);
			String runtimePropKey=criteriaMap.get("runtimePropKey");	
		 
			return WfNodeRuntimePropBindO.getStaticPkHashCode(domainId, flowId, saveSerial, nodeId, runtimePropKey);	
	 }
	 

	 /**
	  * Keep this append order identical to getPkHashCode(), since the builder result depends on
	  * order.
	  */
	 public static int getStaticPkHashCode(int domainId,int flowId,int saveSerial,int nodeId,String runtimePropKey  ){		 
		 return new HashCodeBuilder().append(domainId)
		 .append(flowId).append(saveSerial).append(nodeId).append(runtimePropKey)
		 .toHashCode();
	 }

	 /**
	  * Not serialized; the first call parses additionalInfo with ";" as separator, and later
	  * changes to additionalInfo do not reach the cached composer.
	  */
	 private transient SimpleStringMapComposer sm=null;
	 public SimpleStringMapComposer getAdditionalInfoMap(){
		 if (sm==null){
			 sm=new SimpleStringMapComposer(additionalInfo,";",true);
		 }
		 return sm;
	 }
	 
	 /**
	  * Checks the output target variable with Stringtool.isStringEmpty, so its handling of null
	  * and "" decides the result.
	  */
	 public boolean isBindingsEmpty(){
		 return Stringtool.isStringEmpty(outputBindingTargetVar);		 
	 }
	 
}
