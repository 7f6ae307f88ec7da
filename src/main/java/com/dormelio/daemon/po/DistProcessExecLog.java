/*
 * Holds one execution log entry keyed by processExecSerial, along with an executor id and start
 * and end Timestamps. equals and hashCode cover all four fields. The three key-hash methods reduce
 * to the same hash of processExecSerial, so an instance and a criteria string naming the same
 * serial give equal key hashes.
 */
package com.dormelio.daemon.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DistProcessExecLog implements I_WfPojo
{
	protected int processExecSerial;
	
	protected int executorId;
	
	/**
	 * The constructor and setters keep the caller's Timestamp reference, so changing that object
	 * afterwards changes this entry's equals and hashCode.
	 */
	protected Timestamp startTime;
	
	protected Timestamp endTime;
	

	public DistProcessExecLog()
	{
	}
	
	/**
	 * Sets only the serial and leaves the other fields at 0 or null, which is enough for
	 * getPkHashCode but not for equals against a loaded entry.
	 */
	public DistProcessExecLog(int processExecSerial)
	{
		this.processExecSerial = processExecSerial;
	}
	
	public DistProcessExecLog (int processExecSerial, int executorId, Timestamp startTime, Timestamp endTime)
	{
		this.processExecSerial = processExecSerial;
		
		this.executorId = executorId;
		
		this.startTime = startTime;
		
		this.endTime = endTime;
	}
	
	public int getProcessExecSerial()
	{
		return processExecSerial;
	}

	public void setProcessExecSerial(int processExecSerial)
	{
		this.processExecSerial = processExecSerial;
	}
	
	public int getExecutorId()
	{
		return executorId;
	}

	public void setExecutorId(int executorId)
	{
		this.executorId = executorId;
	}
	
	public Timestamp getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Timestamp startTime)
	{
		this.startTime = startTime;
	}
	
	public Timestamp getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Timestamp endTime)
	{
		this.endTime = endTime;
	}
	
	public int hashCode() 
	{
        return new HashCodeBuilder().
        	append(processExecSerial).
        	append(executorId).
        	append(startTime).
        	append(endTime).
            toHashCode();
    }
       
    public boolean equals(final Object other) 
    {
        if (!(other instanceof DistProcessExecLog)) 
            return false;
        
        DistProcessExecLog castOther = (DistProcessExecLog) other;
        
        // Timestamps are compared with Timestamp.equals, so two times that differ only in
        // nanoseconds are unequal, while two null times are equal.
        return new EqualsBuilder().
        	append(processExecSerial, castOther.processExecSerial).
        	append(executorId, castOther.executorId).
        	append(startTime, castOther.startTime).
        	append(endTime, castOther.endTime).
            isEquals();
    }

    public String toString() 
    {
        return new ToStringBuilder(this).
        	append("processExecSerial", this.getProcessExecSerial()).
            append("executorId", this.getExecutorId()).
            append("startTime", this.getStartTime()).
            append("endTime", this.getEndTime()).
            toString();
    }

	@Override
	public int getPkHashCode()
	{
        return new HashCodeBuilder().
        	append(processExecSerial).
            toHashCode();
	}
	
	/**
	 * Takes the "processExecSerial" entry of the parsed criteria with 0 as the fallback and hashes
	 * it as getStaticPkHashCode does; serial 12 gives 17*37 + 12 = 641.
	 */
	public int getPkHashCode(String criteria)
	{
		Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int processExecSerial = Numtool.parseInt(criteriaMap.get("processExecSerial"), 0);
		
		return getStaticPkHashCode(processExecSerial);
	}
	
	public static int getStaticPkHashCode(int processExecSerial)
	{
        return new HashCodeBuilder().
        	append(processExecSerial).
            toHashCode();
	}
}
