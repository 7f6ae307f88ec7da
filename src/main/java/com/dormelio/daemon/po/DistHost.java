/*
 * Holds one host record of id, name, binding address, registry port and a ports string, with two
 * notions of identity. equals and hashCode compare all five fields, while getPkHashCode,
 * getPkHashCode(String) and getStaticPkHashCode each hash hostId alone, so an instance and a
 * criteria string naming the same id give the same key hash. getK1 and getK2 pass hostId and
 * hostName to I_DupKey as its two key parts.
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

public class DistHost implements I_WfPojo, I_DupKey<Integer,String>
{
	protected int hostId;
	
	protected String hostName;
	
	protected String bindingIp;
	
	protected int rmiRegPort;
	
	protected String rmiCommPorts;
	

	public DistHost()
	{
	}
	
	/**
	 * Sets only the key and leaves the other fields null or 0, so equals fails against a loaded
	 * record while getPkHashCode still matches.
	 */
	public DistHost(int hostId)
	{
		this.hostId = hostId;
	}
	
	public DistHost (int hostId, String hostName, String bindingIp, int rmiRegPort, String rmiCommPorts)
	{
		this.hostId = hostId;
		
		this.hostName = hostName;
		
		this.bindingIp = bindingIp;
		
		this.rmiRegPort = rmiRegPort;
		
		this.rmiCommPorts = rmiCommPorts;
	}
	
	public int getHostId()
	{
		return hostId;
	}

	public void setHostId(int hostId)
	{
		this.hostId = hostId;
	}
	
	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
	
	public String getBindingIp()
	{
		return bindingIp;
	}

	public void setBindingIp(String bindingIp)
	{
		this.bindingIp = bindingIp;
	}
	
	public int getRmiRegPort()
	{
		return rmiRegPort;
	}

	public void setRmiRegPort(int rmiRegPort)
	{
		this.rmiRegPort = rmiRegPort;
	}
	
	public String getRmiCommPorts()
	{
		return rmiCommPorts;
	}

	public void setRmiCommPorts(String rmiCommPorts)
	{
		this.rmiCommPorts = rmiCommPorts;
	}
	
	/**
	 * Every field feeds this hash, so calling a setter on an instance already held in a hash-based
	 * collection moves it to a different bucket.
	 */
	public int hashCode() 
	{
        return new HashCodeBuilder().
        	append(hostId).
        	append(hostName).
        	append(bindingIp).
        	append(rmiRegPort).
        	append(rmiCommPorts).
            toHashCode();
    }
       
    public boolean equals(final Object other) 
    {
        if (!(other instanceof DistHost)) 
            return false;
        
        DistHost castOther = (DistHost) other;
        
        return new EqualsBuilder().
        	append(hostId, castOther.hostId).
        	append(hostName, castOther.hostName).
        	append(bindingIp, castOther.bindingIp).
        	append(rmiRegPort, castOther.rmiRegPort).
        	append(rmiCommPorts, castOther.rmiCommPorts).
            isEquals();
    }

    public String toString() 
    {
        return new ToStringBuilder(this).
        	append("hostId", this.getHostId()).
            append("hostName", this.getHostName()).
            append("bindingIp", this.getBindingIp()).
            append("rmiRegPort", this.getRmiRegPort()).
            append("rmiCommPorts", this.getRmiCommPorts()).
            toString();
    }

	/**
	 * HashCodeBuilder's defaults of 17 and 37 give 17*37 + hostId, e.g. hostId 5 gives 634; this
	 * must stay identical to getStaticPkHashCode.
	 */
	@Override
	public int getPkHashCode()
	{
        return new HashCodeBuilder().
        	append(hostId).
            toHashCode();
	}
	
	/**
	 * Reads the "hostId" entry of the parsed criteria and passes 0 to Numtool.parseInt as the
	 * fallback; a result of 0 hashes to 629.
	 */
	public int getPkHashCode(String criteria)
	{
		Map<String,String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int hostId = Numtool.parseInt(criteriaMap.get("hostId"), 0);
		
		return getStaticPkHashCode(hostId);
	}
	
	public static int getStaticPkHashCode(int hostId)
	{
        return new HashCodeBuilder().
        	append(hostId).
            toHashCode();
	}

	@Override
	public Integer getK1()
	{
		return hostId;
	}

	@Override
	public String getK2()
	{
		return hostName;
	}
}
