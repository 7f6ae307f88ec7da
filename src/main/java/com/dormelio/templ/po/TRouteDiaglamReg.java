package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class represents the basic attributes of a TRouteDiaglamReg POJO.
 */
public class TRouteDiaglamReg implements I_WfPojo, I_DupKey<Integer,String> {

	/**
	 * Registration entry of a diagram. As an I_DupKey it is keyed by trouteId (K1) and trouteName
	 * (K2).
	 */
	protected int templDomainId;
	protected int trouteId;
	protected String trouteName;
	protected String path;
	protected String helpInfo;

    /**
    * Constructor (default)
    */
	public TRouteDiaglamReg() {
	}

    /**
     * Constructor (initialize all primary key fields).
	 * @param templDomainId templDomainId.
	 * @param trouteId trouteId.
     */
	public TRouteDiaglamReg(int templDomainId, int trouteId) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
	}

    /**
     * Constructor (initialize all fields).
	 * @param templDomainId templDomainId.
	 * @param trouteId trouteId.
	 * @param trouteName trouteName.
	 * @param path path.
	 * @param helpInfo helpInfo.
     */
	public TRouteDiaglamReg(int templDomainId, int trouteId, String trouteName, String path, String helpInfo) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.trouteName = trouteName;
		this.path = path;
		this.helpInfo = helpInfo;
	}

	/**
	 * 
	 * @return the templDomainId
	 */
	public int getTemplDomainId() {
		return templDomainId;
	}

	/**
	 * set the templDomainId
	 * @param templDomainId the templDomainId to set
	 */
	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	/**
	 * 
	 * @return the trouteId
	 */
	public int getTrouteId() {
		return trouteId;
	}

	/**
	 * set the trouteId
	 * @param trouteId the trouteId to set
	 */
	public void setTrouteId(int trouteId) {
		this.trouteId = trouteId;
	}

	/**
	 * 
	 * @return the trouteName
	 */
	public String getTrouteName() {
		return trouteName;
	}

	/**
	 * set the trouteName
	 * @param trouteName the trouteName to set
	 */
	public void setTrouteName(String trouteName) {
		this.trouteName = trouteName;
	}

	/**
	 * 
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * set the path
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 
	 * @return the helpInfo
	 */
	public String getHelpInfo() {
		return helpInfo;
	}

	/**
	 * set the helpInfo
	 * @param helpInfo the helpInfo to set
	 */
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
     * This is to help to determine if the obect has changed.
	 * @return int
     */	
	public int hashCode() {
		// All five fields count here, while getPkHashCode uses only templDomainId and trouteId.
		// Renaming or moving an entry changes this hash but not its key hash.
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(trouteId)
			.append(trouteName)
			.append(path)
			.append(helpInfo).toHashCode();
	}

    /**
    * Compare two TRouteDiaglamReg POJO.
    * @param other Object
    * @return true if they have the same value, false if otherwise
    */ 
	public boolean equals(Object other) {
		if (!(other instanceof TRouteDiaglamReg)) {
			return false;
		}
		TRouteDiaglamReg castOther = (TRouteDiaglamReg) other;
		return new EqualsBuilder()
			.append(templDomainId, castOther.templDomainId)
			.append(trouteId, castOther.trouteId)
			.append(trouteName, castOther.trouteName)
			.append(path, castOther.path)
			.append(helpInfo, castOther.helpInfo)
			.isEquals();
	}

    /**
    * Print out the contents of the TRouteDiaglamReg POJO.
    * @return String representation of the TRouteDiaglamReg POJO.
    */
	@Override
	public String toString() {
		return new ToStringBuilder(this)
			.append("templDomainId", getTemplDomainId())
			.append("trouteId", getTrouteId())
			.append("trouteName", getTrouteName())
			.append("path", getPath())
			.append("helpInfo", getHelpInfo()).toString();
	}

    /* (non-Javadoc)
  	 * @see com.dormelio.pub.I_WfPojo#getPkHashCode()
  	 */
	public int getPkHashCode() {
		// Same field order as getStaticPkHashCode. Swapping the order would give a different value
		// for the same keys.
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(trouteId).toHashCode();
	}

    /* (non-Javadoc)
     * @see com.dormelio.pub.I_WfPojo#getPkHashCode(java.lang.String)
     */
	public int getPkHashCode(String criteria) {
		// These locals shadow the fields. Each key is read with 0 passed as the fallback.
		int templDomainId;
			int trouteId;
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
			trouteId = Numtool.parseInt(criteriaMap.get("trouteId"), 0);
		return getStaticPkHashCode(templDomainId,trouteId);
	}

    /**
	* Obtain the hashcode value given the pk fields of the POJO.
	* @param templDomainId int
		* @param trouteId int
	* @return int
	*/
	public static int getStaticPkHashCode(int templDomainId, int trouteId) {
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(trouteId).toHashCode();
	}

    @Override
    public Integer getK1() {
        return trouteId;
    }

    /**
     * Null until a name is given through the full constructor or setTrouteName.
     */
    @Override
    public String getK2() {
        return trouteName;
    }

    
}
