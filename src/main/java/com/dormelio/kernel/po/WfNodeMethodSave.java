/*
 * Holds one saved method of a workflow node as a plain data object behind I_WfPojo: domain, flow,
 * save serial, node, method name, argument string, return type, argument XML and script bytes.
 * equals and hashCode cover every field except version. The pk hash methods cover only the six key
 * fields, so a record can be hashed by key either from an instance or from a criteria string. The
 * script stays as bytes until getScriptText turns it into text through Ziptool.
 */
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

public class WfNodeMethodSave implements I_WfPojo{

    protected int domainId;
    protected int flowId;
    protected int version;
    protected int saveSerial;
    protected int nodeId;
    protected String methodName;
    protected String inArgsString;
    protected String retType;
    protected String inArgsXml;
    /**
     * equals and hashCode compare these bytes by array contents, through the byte[] overloads of
     * EqualsBuilder and HashCodeBuilder.
     */
    protected byte[] script;

    public WfNodeMethodSave() {
    }

    public WfNodeMethodSave(int domainId, int flowId, 
                        int saveSerial, 
                        int nodeId, 
                        String methodName, 
                        String inArgsString,
                        String retType,
                        String inArgsXml,
                        byte[] script) {
        this.domainId = domainId;
        this.flowId = flowId;
        this.saveSerial = saveSerial;
        this.nodeId = nodeId;
        this.methodName = methodName;
        // Goes through the setter so constructed objects get the same empty-string substitution; a
        // null argument fails here because the setter calls length() on it.
        setInArgsString(inArgsString);
        this.retType = retType;
        this.inArgsXml = inArgsXml;
        this.script = script;
    }

    public int getDomainId() {
        return domainId;
    }
    
    public String getScriptText() {
    	// A null result from Ziptool is mapped to "", so callers of this method always receive a
    	// non-null string.
    	String scriptStr = Ziptool.unzipByteArrayToString(script);
    	if (scriptStr == null) {
    		scriptStr = "";
    	}
    	
    	return scriptStr;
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

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getInArgsString() {
        return inArgsString;
    }

    // a blank input string is stored as a single space
    public void setInArgsString(String inArgsString) {
        // Only a zero-length string is replaced, so "" becomes " " while "  " or "a" are stored
        // unchanged; null is not accepted, since length() throws NullPointerException on it.
        if (inArgsString.length() == 0)
        {
            inArgsString = " ";
        }
        this.inArgsString = inArgsString;
    }

    public String getRetType() {
        return retType;
    }
    
    public char getRetTypeAsChar() {
        // Delegates to Toolfunc, passing retType and 's' as the arguments.
        return Toolfunc.get1stCharFromString(retType, 's');
    }

    public void setRetType(String retType) {
        this.retType = retType;
    }

    public String getInArgsXml() {
        return inArgsXml;
    }

    public void setInArgsXml(String inArgsXml) {
        this.inArgsXml = inArgsXml;
    }

    public byte[] getScript() {
        return script;
    }

    public void setScript(byte[] script) {
        this.script = script;
    }

    /**
     * Uses the same fields as equals, so equal objects hash alike; version is left out of both.
     */
    public int hashCode() {
        return new HashCodeBuilder().append(this.domainId).append(this.flowId).append(this.saveSerial)
                .append(this.nodeId).append(this.methodName).append(this.inArgsString)
                .append(this.retType).append(this.inArgsXml).append(this.script).toHashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof WfNodeMethodSave)) {
            return false;
        }
        WfNodeMethodSave castOther = (WfNodeMethodSave) other;
        return new EqualsBuilder().append(this.domainId, castOther.domainId)
                .append(this.flowId, castOther.flowId)
                .append(this.saveSerial, castOther.saveSerial)
                .append(this.nodeId, castOther.nodeId)
                .append(this.methodName, castOther.methodName)
                .append(this.inArgsString, castOther.inArgsString)
                .append(this.retType, castOther.retType)
                .append(this.inArgsXml, castOther.inArgsXml)
                .append(this.script, castOther.script)
                .isEquals();
    }

    public String toString() {
        // Omits version and script.
        return new ToStringBuilder(this).append("domainId", getDomainId())
                .append("flowId", getFlowId())
                .append("saveSerial", getSaveSerial())
                .append("nodeId", getNodeId())
                .append("methodName", getMethodName())
                .append("inArgsString", getInArgsString())
                .append("retType", getRetType())
                .append("inArgsXml", getInArgsXml())
                .toString();
    }

    /**
     * Hashes only domainId, flowId, saveSerial, nodeId, methodName and inArgsString, in the same
     * order as getStaticPkHashCode, so both give the same value for the same key; retType,
     * inArgsXml and script never affect it.
     */
    public int getPkHashCode() {
        return new HashCodeBuilder().append(this.domainId).append(this.flowId).append(this.saveSerial)
                .append(this.nodeId).append(this.methodName).append(this.inArgsString).toHashCode();
    }
    
    public int getPkHashCode(String criteria) {
    	// Builds the key only from the map parsed out of the criteria string, whose keys are the
    	// field names; the local variables shadow the instance fields, which play no part.
    	Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
    	// Numeric entries are parsed by Numtool with 0 passed as the default, and a missing
    	// methodName or inArgsString comes back from the map as null, which HashCodeBuilder
    	// accepts.
    	int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
    	int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
    	int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
    	int nodeId = Numtool.parseInt(criteriaMap.get("nodeId"), 0);
    	String methodName = criteriaMap.get("methodName");
    	String inArgsString = criteriaMap.get("inArgsString");
    	
    	return getStaticPkHashCode(domainId,flowId,saveSerial,nodeId,methodName,inArgsString);
    }
    
    public static int getStaticPkHashCode(int domainId, int flowId, int saveSerial, int nodeId, String methodName, String inArgsString) {
        // The append order must match getPkHashCode(); swapping flowId and saveSerial, for
        // example, would give an instance and its criteria string different hashes for the same
        // key.
        return new HashCodeBuilder().append(domainId).append(flowId).append(saveSerial)
                .append(nodeId).append(methodName).append(inArgsString).toHashCode();
    }


}
