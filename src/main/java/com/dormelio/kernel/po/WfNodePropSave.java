/*
 * Holds one saved property of a workflow node as a plain data object: a key/value pair with a
 * variable type and a display position, identified by domain, flow, save serial, node and property
 * key. equals and hashCode compare every field except version. The pk hash methods use only the
 * five key fields, so an instance and a criteria string naming the same key hash alike.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfNodePropSave implements I_WfPojo{
    protected int domainId;
    protected int flowId;
    protected int version;
    protected int saveSerial;
    protected int nodeId;
    protected String propKey;
    protected String propValue;
    protected String varType;
    /**
     * Counts in equals and hashCode but not in the primary-key hash.
     */
    protected int dispSerial;

    public WfNodePropSave() {
    }

    public WfNodePropSave(int domainId, int flowId, int saveSerial, int nodeId, String propKey, String propValue, String varType,
                      int dispSerial) {
        this.domainId = domainId;
        this.flowId = flowId;
        this.saveSerial = saveSerial;
        this.nodeId = nodeId;
        this.propKey = propKey;
        this.propValue = propValue;
        this.varType = varType;
        this.dispSerial = dispSerial;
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
    }

    public int getSaveSerial() {
        return saveSerial;
    }

    public void setSaveSerial(int saveSerial) {
        this.saveSerial = saveSerial;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public String getVarType() {
        return varType;
    }

    public void setVarType(String varType) {
        this.varType = varType;
    }

    public int getDispSerial() {
        return dispSerial;
    }

    public void setDispSerial(int dispSerial) {
        this.dispSerial = dispSerial;
    }

    /**
     * Uses the same field set as equals; version is left out of both.
     */
    public int hashCode() {
        return new HashCodeBuilder().append(this.domainId).append(this.flowId).append(this.saveSerial)
                .append(this.nodeId).append(this.propKey).append(this.propValue)
                .append(this.varType).append(this.dispSerial).toHashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof WfNodePropSave)) {
            return false;
        }
        WfNodePropSave castOther = (WfNodePropSave) other;
        return new EqualsBuilder().append(this.domainId, castOther.domainId)
                .append(this.flowId, castOther.flowId)
                .append(this.saveSerial, castOther.saveSerial)
                .append(this.nodeId, castOther.nodeId)
                .append(this.propKey, castOther.propKey)
                .append(this.propValue, castOther.propValue)
                .append(this.varType, castOther.varType)
                .append(this.dispSerial, castOther.dispSerial)
                .isEquals();
    }

    public String toString() {
        // Lists every field except version.
        return new ToStringBuilder(this).append("domainId", getDomainId())
                .append("flowId", getFlowId())
                .append("saveSerial", getSaveSerial())
                .append("nodeId", getNodeId())
                .append("propKey", getPropKey())
                .append("propValue", getPropValue())
                .append("varType", getVarType())
                .append("dispSerial", getDispSerial())
                .toString();
    }

    /**
     * Leaves out propValue, varType and dispSerial, so two saves of the same property with
     * different values share one pk hash even though equals tells them apart.
     */
    public int getPkHashCode() {
        return new HashCodeBuilder().append(this.domainId).append(this.flowId).append(this.saveSerial)
                .append(this.nodeId).append(this.propKey).toHashCode();
    }
    
    public int getPkHashCode(String criteria) {
    	// Values come only from the map parsed out of the criteria string under their field names;
    	// the instance's own fields play no part.
    	Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
    	// Numeric entries go through Numtool.parseInt with 0 passed as the default, and a missing
    	// propKey arrives as null, which HashCodeBuilder accepts.
    	int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
    	int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
    	int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
    	int nodeId = Numtool.parseInt(criteriaMap.get("nodeId"), 0);
    	String propKey = criteriaMap.get("propKey");
    	
    	return getStaticPkHashCode(domainId,flowId,saveSerial,nodeId,propKey);
    }
    
    public static int getStaticPkHashCode(int domainId, int flowId, int saveSerial, int nodeId, String propKey) {
        // The append order domainId, flowId, saveSerial, nodeId, propKey must stay identical to
        // getPkHashCode(), or an instance and its criteria string would hash differently.
        return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial)
                .append(nodeId).append(propKey).toHashCode();
    }


}
