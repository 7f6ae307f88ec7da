/*
 * Persistent record of one named parameter of a B proc, keyed by the pair bprocSerial and
 * paraName, following the same constructor, accessor and hashing pattern as WfLogBproc. equals and
 * hashCode cover all seven fields, while the key hashes cover only the pair, so two rows can share
 * a key hash yet be unequal.
 */
package com.dormelio.agent.dagent.log.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
*WfLogBprocPara : record the I/O parameters of B proc
*/
public class WfLogBprocPara implements I_WfPojo {
    // Fields

    protected int bprocSerial;
    protected String paraName;
    protected int paraIndex;
    /**
     * Free text; nothing here limits its values or ties it to which of inVal and outVal is filled.
     */
    protected String io;
    protected String varType;
    protected String inVal;
    protected String outVal;

    // Constructors

    /** default constructor */
    public WfLogBprocPara() {
    }

	/** minimal constructor */
    public WfLogBprocPara(int bprocSerial, String paraName) {
        // Sets only the two key fields; paraIndex stays 0 and the other strings stay null.
        this.bprocSerial = bprocSerial;
        this.paraName = paraName;
    }

    /** full constructor */
    public WfLogBprocPara(int bprocSerial, String paraName, int paraIndex, String io, String varType, String inVal, String outVal) {
        this.bprocSerial = bprocSerial;
        this.paraName = paraName;
        this.paraIndex = paraIndex;
        this.io = io;
        this.varType = varType;
        this.inVal = inVal;
        this.outVal = outVal;
    }

   // Property accessors

    public int getBprocSerial() {
        return this.bprocSerial;
    }

    public void setBprocSerial(int bprocSerial) {
        this.bprocSerial = bprocSerial;
    }

    public String getParaName() {
        return this.paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public int getParaIndex() {
        return this.paraIndex;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }

    public String getIo() {
        return this.io;
    }

    public void setIo(String io) {
        this.io = io;
    }

    public String getVarType() {
        return this.varType;
    }

    public void setVarType(String varType) {
        this.varType = varType;
    }

    public String getInVal() {
        return this.inVal;
    }

    public void setInVal(String inVal) {
        this.inVal = inVal;
    }

    public String getOutVal() {
        return this.outVal;
    }

    public void setOutVal(String outVal) {
        this.outVal = outVal;
    }

    /**
     * Uses all seven fields, so two rows differing only in outVal hash differently while sharing a
     * key hash.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(bprocSerial)
        	.append(paraName)
        	.append(paraIndex)
        	.append(io)
        	.append(varType)
        	.append(inVal)
        	.append(outVal)
            .toHashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof WfLogBprocPara))
            return false;
        WfLogBprocPara castOther = (WfLogBprocPara) other;
        return new EqualsBuilder()
            .append(bprocSerial, castOther.bprocSerial)
        	.append(paraName, castOther.paraName)
        	.append(paraIndex, castOther.paraIndex)
        	.append(io, castOther.io)
        	.append(varType, castOther.varType)
        	.append(inVal, castOther.inVal)
        	.append(outVal, castOther.outVal)
            .isEquals();
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("bprocSerial", getBprocSerial())
        	.append("paraName", getParaName())
        	.append("paraIndex", getParaIndex())
        	.append("io", getIo())
        	.append("varType", getVarType())
        	.append("inVal", getInVal())
        	.append("outVal", getOutVal())
            .toString();
    }

	//primary key of Table WfLogBprocPara: bprocSerial(0), paraName(1)
    public int getPkHashCode() {
       // Worked value: bprocSerial 5 with a null paraName gives (17*37+5)*37+0 = 23458; a non-null
       // name adds its String hashCode in place of 0.
       return new HashCodeBuilder().append(bprocSerial).append(paraName).toHashCode();
    }

	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int bprocSerial = Numtool.parseInt(criteriaMap.get("bprocSerial"), 0);
		// paraName stays null when the criteria lack it, and the builder hashes that as 0,
		// matching a record whose paraName is null.
		String paraName = criteriaMap.get("paraName");
		return getStaticPkHashCode(bprocSerial, paraName);
	}

    /**
     * The append order, serial then name, must match getPkHashCode; swapping the two changes the
     * result.
     */
    public static int getStaticPkHashCode(int bprocSerial,String paraName) {
       return new HashCodeBuilder().append(bprocSerial).append(paraName).toHashCode();
    }

}
