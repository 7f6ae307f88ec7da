/*
 * Holds one process registration of processId, processName, processLabel and helpInfo. equals and
 * hashCode compare all four fields, while getPkHashCode, getPkHashCode(String) and
 * getStaticPkHashCode hash processId alone and so agree for the same id. getK1 and getK2 give
 * I_DupKey processId, boxed to Integer, and processName.
 */
package com.dormelio.daemon.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DistProcessReg implements I_WfPojo, I_DupKey<Integer,String>
{
	protected int processId;
	
	protected String processName;
	
	protected String processLabel;
	
	protected String helpInfo;
	

	public DistProcessReg()
	{
	}
	
	/**
	 * Sets only processId and leaves the strings null, so equals against a loaded record fails
	 * while getPkHashCode still matches.
	 */
	public DistProcessReg(int processId)
	{
		this.processId = processId;
	}
	
	public DistProcessReg (int processId, String processName, String processLabel, String helpInfo)
	{
		this.processId = processId;
		
		this.processName = processName;
		
		this.processLabel = processLabel;
		
		this.helpInfo = helpInfo;
	}
	
	public int getProcessId()
	{
		return processId;
	}

	public void setProcessId(int processId)
	{
		this.processId = processId;
	}
	
	public String getProcessName()
	{
		return processName;
	}

	public void setProcessName(String processName)
	{
		this.processName = processName;
	}
	
	public String getProcessLabel()
	{
		return processLabel;
	}

	public void setProcessLabel(String processLabel)
	{
		this.processLabel = processLabel;
	}
	
	public String getHelpInfo()
	{
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo)
	{
		this.helpInfo = helpInfo;
	}
	
	public int hashCode() 
	{
        return new HashCodeBuilder().
        	append(processId).
        	append(processName).
        	append(processLabel).
        	append(helpInfo).
            toHashCode();
    }
       
    public boolean equals(final Object other) 
    {
        if (!(other instanceof DistProcessReg)) 
            return false;
        
        DistProcessReg castOther = (DistProcessReg) other;
        
        // The string fields compare null-safely: two nulls are equal, but a null and a value are
        // not.
        return new EqualsBuilder().
        	append(processId, castOther.processId).
        	append(processName, castOther.processName).
        	append(processLabel, castOther.processLabel).
        	append(helpInfo, castOther.helpInfo).
            isEquals();
    }

    public String toString() 
    {
        return new ToStringBuilder(this).
        	append("processId", this.getProcessId()).
            append("processName", this.getProcessName()).
            append("processLabel", this.getProcessLabel()).
            append("helpInfo", this.getHelpInfo()).
            toString();
    }

	/**
	 * Gives 17*37 + processId under HashCodeBuilder's defaults, e.g. processId 10 gives 639; this
	 * must stay identical to getStaticPkHashCode.
	 */
	@Override
	public int getPkHashCode()
	{
        return new HashCodeBuilder().
        	append(processId).
            toHashCode();
	}
	
	/**
	 * Looks up the "processId" entry of the parsed criteria and passes 0 as the fallback to
	 * Numtool.parseInt before hashing.
	 */
	public int getPkHashCode(String criteria)
	{
		Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int processId = Numtool.parseInt(criteriaMap.get("processId"), 0);
		
		return getStaticPkHashCode(processId);
	}
	
	public static int getStaticPkHashCode(int processId)
	{
        return new HashCodeBuilder().
        	append(processId).
            toHashCode();
	}

	/**
	 * Autoboxes processId, so this key part is never null, whereas getK2 returns null when
	 * processName was never set.
	 */
	@Override
	public Integer getK1()
	{
		return processId;
	}

	@Override
	public String getK2()
	{
		return processName;
	}
}
