package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class represents the basic attributes of a TRouteDir POJO.
 */
public class TRouteDir implements I_WfPojo {

	/**
	 * Directory entry keyed by templDomainId and troutePath. parentPath and helpInfo are plain
	 * data and are not part of the key.
	 */
	protected int templDomainId;
	protected String troutePath;
	protected String parentPath;
	protected String helpInfo;

    /**
    * Constructor (default)
    */
	public TRouteDir() {
	}

    /**
     * Constructor (initialize all primary key fields).
	 * @param templDomainId templDomainId.
	 * @param troutePath troutePath.
     */
	public TRouteDir(int templDomainId, String troutePath) {
		this.templDomainId = templDomainId;
		this.troutePath = troutePath;
	}

    /**
     * Constructor (initialize all fields).
	 * @param templDomainId templDomainId.
	 * @param troutePath troutePath.
	 * @param parentPath parentPath.
	 * @param helpInfo helpInfo.
     */
	public TRouteDir(int templDomainId, String troutePath, String parentPath, String helpInfo) {
		this.templDomainId = templDomainId;
		this.troutePath = troutePath;
		this.parentPath = parentPath;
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
	 * @return the troutePath
	 */
	public String getTroutePath() {
		return troutePath;
	}

	/**
	 * set the troutePath
	 * @param troutePath the troutePath to set
	 */
	public void setTroutePath(String troutePath) {
		this.troutePath = troutePath;
	}

	/**
	 * 
	 * @return the parentPath
	 */
	public String getParentPath() {
		return parentPath;
	}

	/**
	 * set the parentPath
	 * @param parentPath the parentPath to set
	 */
	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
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
		// parentPath and helpInfo count here and in equals, but not in getPkHashCode. Editing them
		// changes this hash and leaves the key hash as it was.
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(troutePath)
			.append(parentPath)
			.append(helpInfo).toHashCode();
	}

    /**
    * Compare two TRouteDir POJO.
    * @param other Object
    * @return true if they have the same value, false if otherwise
    */ 
	public boolean equals(Object other) {
		if (!(other instanceof TRouteDir)) {
			return false;
		}
		TRouteDir castOther = (TRouteDir) other;
		return new EqualsBuilder()
			.append(templDomainId, castOther.templDomainId)
			.append(troutePath, castOther.troutePath)
			.append(parentPath, castOther.parentPath)
			.append(helpInfo, castOther.helpInfo)
			.isEquals();
	}

    /**
    * Print out the contents of the TRouteDir POJO.
    * @return String representation of the TRouteDir POJO.
    */
	@Override
	public String toString() {
		return new ToStringBuilder(this)
			.append("templDomainId", getTemplDomainId())
			.append("troutePath", getTroutePath())
			.append("parentPath", getParentPath())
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
			.append(troutePath).toHashCode();
	}

    /* (non-Javadoc)
     * @see com.dormelio.pub.I_WfPojo#getPkHashCode(java.lang.String)
     */
	public int getPkHashCode(String criteria) {
		// troutePath is taken from the criteria as is, with no fallback. When it is absent it
		// stays null, which HashCodeBuilder accepts. templDomainId is read with 0 as the fallback.
		int templDomainId;
			String troutePath;
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
			troutePath = criteriaMap.get("troutePath");
		return getStaticPkHashCode(templDomainId,troutePath);
	}

    /**
	* Obtain the hashcode value given the pk fields of the POJO.
	* @param templDomainId int
		* @param troutePath String
	* @return int
	*/
	public static int getStaticPkHashCode(int templDomainId, String troutePath) {
		return new HashCodeBuilder()
			.append(templDomainId)
			.append(troutePath).toHashCode();
	}

    
}
