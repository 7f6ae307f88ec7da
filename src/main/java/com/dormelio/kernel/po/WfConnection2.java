/*
 * Serializable record of one connection in a saved flow, linking a source node to a destination
 * node and carrying name, label, return values, a byte-array expression and method script,
 * priority, help, note, a routing type and port values. It has no logic beyond accessors and the
 * three Object methods. equals, hashCode and toString all take in all seventeen fields, so two
 * connections are equal only when every value matches, arrays included.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfConnection2 implements Serializable{
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID=20090527L;
    private int domainId;
    private int flowId;
    private int saveSerial;
    private int connectionId;
    private String connectionName;
    private String connectionLabel;
    /**
     * Node ids of the two ends; nothing in this class checks that they exist or that they differ.
     */
    private int sourceNodeId;
    private int destNodeId;
    private String snRetvalues;
    /**
     * Held as a raw byte array: the getter and setter hand out and keep the same array, so
     * changing its bytes elsewhere changes this object and its hash.
     */
    private byte[] expression;
    private int priority;
    /**
     * Shares its array with callers in the same way as expression.
     */
    private byte[] methodScript;
    private String connectHelp;
    private String note;
    private int cnRouType;
    private String srcPortVal;
    private String destPortVal;


    /**
     * Leaves every int 0 and every reference null, for setters to fill in.
     */
    public WfConnection2(){

    }

    /**
     * Sets only domain, flow, save serial and connection id; all other fields stay 0 or null until
     * set.
     */
    public WfConnection2(int domainId, int flowId, int saveSerial, int connectionId){
        this.domainId=domainId;
        this.flowId=flowId;
        this.saveSerial=saveSerial;
        this.connectionId=connectionId;
    }

    /**
     * Takes every field in declaration order; both arrays are stored by reference, not copied.
     */
    public WfConnection2(
                        int domainId,
                        int flowId,
                        int saveSerial,
                        int connectionId,
                        String connectionName,
                        String connectionLabel,
                        int sourceNodeId,
                        int destNodeId,
                        String snRetvalues,
                        byte[] expression,
                        int priority,
                        byte[] methodScript,
                        String connectHelp,
                        String note,
                        int cnRouType,
                        String srcPortVal,
                        String destPortVal){
        this.domainId=domainId;
        this.flowId=flowId;
        this.saveSerial=saveSerial;
        this.connectionId=connectionId;
        this.connectionName=connectionName;
        this.connectionLabel=connectionLabel;
        this.sourceNodeId=sourceNodeId;
        this.destNodeId=destNodeId;
        this.snRetvalues=snRetvalues;
        this.expression=expression;
        this.priority=priority;
        this.methodScript=methodScript;
        this.connectHelp=connectHelp;
        this.note=note;
        this.cnRouType=cnRouType;
        this.srcPortVal=srcPortVal;
        this.destPortVal=destPortVal;
    }

    public void setDomainId(int domainId){
        this.domainId=domainId;
    }

    public int getDomainId(){
        return domainId;
    }

    public void setFlowId(int flowId){
        this.flowId=flowId;
    }

    public int getFlowId(){
        return flowId;
    }

    public void setSaveSerial(int saveSerial){
        this.saveSerial=saveSerial;
    }

    public int getSaveSerial(){
        return saveSerial;
    }

    public void setConnectionId(int connectionId){
        this.connectionId=connectionId;
    }

    public int getConnectionId(){
        return connectionId;
    }

    public void setConnectionName(String connectionName){
        this.connectionName=connectionName;
    }

    public String getConnectionName(){
        return connectionName;
    }

    public void setConnectionLabel(String connectionLabel){
        this.connectionLabel=connectionLabel;
    }

    public String getConnectionLabel(){
        return connectionLabel;
    }

    public void setSourceNodeId(int sourceNodeId){
        this.sourceNodeId=sourceNodeId;
    }

    public int getSourceNodeId(){
        return sourceNodeId;
    }

    public void setDestNodeId(int destNodeId){
        this.destNodeId=destNodeId;
    }

    public int getDestNodeId(){
        return destNodeId;
    }

    public void setSnRetvalues(String snRetvalues){
        this.snRetvalues=snRetvalues;
    }

    public String getSnRetvalues(){
        return snRetvalues;
    }

    public void setExpression(byte[] expression){
        this.expression=expression;
    }

    public byte[] getExpression(){
        return expression;
    }

    public void setPriority(int priority){
        this.priority=priority;
    }

    public int getPriority(){
        return priority;
    }

    public void setMethodScript(byte[] methodScript){
        this.methodScript=methodScript;
    }

    public byte[] getMethodScript(){
        return methodScript;
    }

    public void setConnectHelp(String connectHelp){
        this.connectHelp=connectHelp;
    }

    public String getConnectHelp(){
        return connectHelp;
    }

    public void setNote(String note){
        this.note=note;
    }

    public String getNote(){
        return note;
    }

    public void setCnRouType(int cnRouType){
        this.cnRouType=cnRouType;
    }

    public int getCnRouType(){
        return cnRouType;
    }

    public void setSrcPortVal(String srcPortVal){
        this.srcPortVal=srcPortVal;
    }

    public String getSrcPortVal(){
        return srcPortVal;
    }

    public void setDestPortVal(String destPortVal){
        this.destPortVal=destPortVal;
    }

    public String getDestPortVal(){
        return destPortVal;
    }

    @Override
    public String toString(){
        // ToStringBuilder prints the two byte arrays by their contents rather than as array
        // references.
        return  new ToStringBuilder(this)
                .append("domainId",domainId)
                .append("flowId",flowId)
                .append("saveSerial",saveSerial)
                .append("connectionId",connectionId)
                .append("connectionName",connectionName)
                .append("connectionLabel",connectionLabel)
                .append("sourceNodeId",sourceNodeId)
                .append("destNodeId",destNodeId)
                .append("snRetvalues",snRetvalues)
                .append("expression",expression)
                .append("priority",priority)
                .append("methodScript",methodScript)
                .append("connectHelp",connectHelp)
                .append("note",note)
                .append("cnRouType",cnRouType)
                .append("srcPortVal",srcPortVal)
                .append("destPortVal",destPortVal)
                .toString();
    }


    @Override
    public boolean equals(Object o){
        if(!(o instanceof WfConnection2)){
            return false;
        }

        WfConnection2 that=(WfConnection2)o;

        // The byte arrays are compared by content through EqualsBuilder's array overloads, so two
        // connections with separate but identical scripts are equal, and two null arrays also
        // match.
        return new EqualsBuilder()
                .append(domainId,that.domainId)
                .append(flowId,that.flowId)
                .append(saveSerial,that.saveSerial)
                .append(connectionId,that.connectionId)
                .append(connectionName,that.connectionName)
                .append(connectionLabel,that.connectionLabel)
                .append(sourceNodeId,that.sourceNodeId)
                .append(destNodeId,that.destNodeId)
                .append(snRetvalues,that.snRetvalues)
                .append(expression,that.expression)
                .append(priority,that.priority)
                .append(methodScript,that.methodScript)
                .append(connectHelp,that.connectHelp)
                .append(note,that.note)
                .append(cnRouType,that.cnRouType)
                .append(srcPortVal,that.srcPortVal)
                .append(destPortVal,that.destPortVal)
                .isEquals();
    }


    @Override
    public int hashCode(){
        // Arrays are hashed by content, which keeps hashCode consistent with equals; since every
        // field is mutable, changing one after insertion into a hash set or map leaves the entry
        // under its old hash.
        return new HashCodeBuilder()
                .append(domainId)
                .append(flowId)
                .append(saveSerial)
                .append(connectionId)
                .append(connectionName)
                .append(connectionLabel)
                .append(sourceNodeId)
                .append(destNodeId)
                .append(snRetvalues)
                .append(expression)
                .append(priority)
                .append(methodScript)
                .append(connectHelp)
                .append(note)
                .append(cnRouType)
                .append(srcPortVal)
                .append(destPortVal)
                .toHashCode();
    }



}
