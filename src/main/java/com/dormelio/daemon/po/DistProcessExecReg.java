/*
 * Holds one executor registration: its own executorId key, plus an int hostId and processId, a
 * label, a validSwitch flag, and the strings dependentList and helpIno. equals and hashCode
 * compare all seven fields, so two registrations with the same executorId but a different flag or
 * label are unequal. Key lookups go through getPkHashCode, getPkHashCode(String) and
 * getStaticPkHashCode instead, which all hash executorId alone and so agree for the same id.
 */
package com.dormelio.daemon.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DistProcessExecReg implements I_WfPojo
{
	/**
	 * Primary key and the only field the key-hash methods use.
	 */
	protected int executorId;
	
	protected int hostId;
	
	protected int processId;
	
	protected String executorLabel;
	
	/**
	 * This field is part of equals and hashCode, so toggling it on a stored instance changes its
	 * hash.
	 */
	protected boolean validSwitch;
	
	protected String dependentList;
	
	protected String helpIno;
	

	public DistProcessExecReg()
	{
	}
	
	/**
	 * Sets only executorId; hostId and processId stay 0, validSwitch stays false and the strings
	 * stay null.
	 */
	public DistProcessExecReg(int executorId)
	{
		this.executorId = executorId;
	}
	
	public DistProcessExecReg (int executorId, int hostId, int processId, String executorLabel, boolean validSwitch, String dependentList, String helpIno)
	{
		this.executorId = executorId;
		
		this.hostId = hostId;
		
		this.processId = processId;
		
		this.executorLabel = executorLabel;
		
		this.validSwitch = validSwitch;
		
		this.dependentList = dependentList;
		
		this.helpIno = helpIno;
	}
	
	public int getExecutorId()
	{
		return executorId;
	}

	public void setExecutorId(int executorId)
	{
		this.executorId = executorId;
	}
	
	public int getHostId()
	{
		return hostId;
	}

	public void setHostId(int hostId)
	{
		this.hostId = hostId;
	}
	
	public int getProcessId()
	{
		return processId;
	}

	public void setProcessId(int processId)
	{
		this.processId = processId;
	}
	
	public String getExecutorLabel()
	{
		return executorLabel;
	}

	public void setExecutorLabel(String executorLabel)
	{
		this.executorLabel = executorLabel;
	}
	
	public boolean isValidSwitch()
	{
		return validSwitch;
	}

	public void setValidSwitch(boolean validSwitch)
	{
		this.validSwitch = validSwitch;
	}
	
	public String getDependentList()
	{
		return dependentList;
	}

	public void setDependentList(String dependentList)
	{
		this.dependentList = dependentList;
	}
	
	public String getHelpIno()
	{
		return helpIno;
	}

	public void setHelpIno(String helpIno)
	{
		this.helpIno = helpIno;
	}
	
	/**
	 * The seven fields feed the hash in declaration order, and any field added to the class has to
	 * be added both here and in equals to keep the two consistent.
	 */
	public int hashCode() 
	{
        return new HashCodeBuilder().
        	append(executorId).
        	append(hostId).
        	append(processId).
        	append(executorLabel).
        	append(validSwitch).
        	append(dependentList).
        	append(helpIno).
            toHashCode();
    }
       
    public boolean equals(final Object other) 
    {
        if (!(other instanceof DistProcessExecReg)) 
            return false;
        
        DistProcessExecReg castOther = (DistProcessExecReg) other;
        
        return new EqualsBuilder().
        	append(executorId, castOther.executorId).
        	append(hostId, castOther.hostId).
        	append(processId, castOther.processId).
        	append(executorLabel, castOther.executorLabel).
        	append(validSwitch, castOther.validSwitch).
        	append(dependentList, castOther.dependentList).
        	append(helpIno, castOther.helpIno).
            isEquals();
    }

    public String toString() 
    {
        return new ToStringBuilder(this).
        	append("executorId", this.getExecutorId()).
            append("hostId", this.getHostId()).
            append("processId", this.getProcessId()).
            append("executorLabel", this.getExecutorLabel()).
            append("validSwitch", this.isValidSwitch()).
            append("dependentList", this.getDependentList()).
            append("helpIno", this.getHelpIno()).
            toString();
    }

	public List<String> getArgs()
	{
		List<String> argList = new ArrayList<String>();
		
		return argList;
	}

	/**
	 * With HashCodeBuilder's seed 17 and multiplier 37 this is 629 + executorId, e.g. executorId 3
	 * gives 632.
	 */
	@Override
	public int getPkHashCode()
	{
        return new HashCodeBuilder().
        	append(executorId).
        	toHashCode();
	}
	
	/**
	 * Reads the "executorId" entry of the parsed criteria with 0 passed as the fallback to
	 * Numtool.parseInt, then hashes it the same way getPkHashCode does, so criteria and instances
	 * for one id match.
	 */
	public int getPkHashCode(String criteria)
	{
		Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int executorId = Numtool.parseInt(criteriaMap.get("executorId"), 0);
		
		return getStaticPkHashCode(executorId);
	}
	
	public static int getStaticPkHashCode(int executorId)
	{
        return new HashCodeBuilder().
        	append(executorId).
        	toHashCode();
	}
}
