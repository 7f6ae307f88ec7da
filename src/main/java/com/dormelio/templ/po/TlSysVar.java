/*
 * Holds one registered system variable of a template domain, which the class's own header
 * describes as built in but overridable. The record's key is the domain id plus the variable name.
 * getPkHashCode() hashes just those two fields. getPkHashCode(String) and getStaticPkHashCode
 * compute the same hash from separately supplied key values, so a stored record and a lookup
 * request can be matched by key alone. hashCode and equals instead compare all five fields.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 模板系统变量注册表，定义系统内置(可覆盖)变量的特征
 */
public class TlSysVar implements I_WfPojo
{
    /**
     * Key part one; templDomainId and sysVarName together are the only fields that feed the key
     * hash.
     */
    protected int templDomainId;
    protected String sysVarName;
    protected String inputExpress;
    protected int dispSerial;
    protected String note;

    public TlSysVar()
    {
    }

    public TlSysVar(int templDomainId, String sysVarName)
    {
        this.templDomainId = templDomainId;
        this.sysVarName = sysVarName;
    }

    public TlSysVar(int templDomainId, String sysVarName, String inputExpress,
            int dispSerial, String note)
    {
        this.templDomainId = templDomainId;
        this.sysVarName = sysVarName;
        this.inputExpress = inputExpress;
        this.dispSerial = dispSerial;
        this.note = note;
    }

    public int getTemplDomainId()
    {
        return this.templDomainId;
    }

    public void setTemplDomainId(int templDomainId)
    {
        this.templDomainId = templDomainId;
    }

    public String getSysVarName()
    {
        return this.sysVarName;
    }

    public void setSysVarName(String sysVarName)
    {
        this.sysVarName = sysVarName;
    }

    public String getInputExpress()
    {
        return this.inputExpress;
    }

    public void setInputExpress(String inputExpress)
    {
        this.inputExpress = inputExpress;
    }

    public int getDispSerial()
    {
        return this.dispSerial;
    }

    public void setDispSerial(int dispSerial)
    {
        this.dispSerial = dispSerial;
    }

    public String getNote()
    {
        return this.note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    /**
     * Covers every field, matching equals, so two records with the same key but different
     * inputExpress, dispSerial or note give different codes here but equal key hashes.
     */
    public int hashCode()
    {
        return new HashCodeBuilder().append(this.templDomainId).append(this.sysVarName)
                .append(this.inputExpress).append(this.dispSerial).append(this.note).toHashCode();
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof TlSysVar))
        {
            return false;
        }
        TlSysVar castOther = (TlSysVar) other;
        return new EqualsBuilder().append(this.templDomainId, castOther.templDomainId)
                .append(this.sysVarName, castOther.sysVarName).append(this.inputExpress, castOther.inputExpress)
                .append(this.dispSerial, castOther.dispSerial).append(this.note, castOther.note).isEquals();
    }

    public String toString()
    {
        return new ToStringBuilder(this).append("templDomainId", getTemplDomainId())
                .append("sysVarName", getSysVarName()).append("inputExpress", getInputExpress())
                .append("dispSerial", getDispSerial()).append("note", getNote()).toString();
    }

	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(sysVarName)
			.toHashCode();
	}
	
	/**
	 * The criteria string is split into a name-to-value map by Stringtool. templDomainId is parsed
	 * with 0 passed as the fallback argument, and sysVarName is taken as is and may be null if
	 * absent. The work is delegated to the static method so the result equals getPkHashCode() of a
	 * record holding the same key values.
	 */
	@Override
	public int getPkHashCode(String criteria) 
	{
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
		String sysVarName = criteriaMap.get("sysVarName");		
		return getStaticPkHashCode(templDomainId, sysVarName);   
	}

	/**
	 * The append order (domain id, then name) must match getPkHashCode(). Swapping it would change
	 * the hash, and stored records would stop matching criteria lookups.
	 */
	public static int getStaticPkHashCode(int templDomainId, String sysVarName) {
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(sysVarName)
			.toHashCode();
	}

}
