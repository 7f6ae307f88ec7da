/*
 * Holds one parser registration: a numeric parserId, seven string settings (subject and activity
 * template ids, activity version, bean class name, JAXB index package, schema file, log viewer
 * class) and an active flag. equals, hashCode and toString all cover the same nine fields through
 * the commons-lang builders. The primary-key hash covers only parserId, so records that differ in
 * other fields still share a key. getPkHashCode(String) derives that key from a criteria string,
 * and getStaticPkHashCode derives it from a bare id, so a caller can compute it without an
 * instance.
 */
package com.dormelio.pub.blog.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings("serial")
public class WflogParserReg implements I_WfPojo{
	/**
	 * The only field the primary-key hash methods read; the other eight fields take part only in
	 * equals, hashCode and toString.
	 */
	protected int parserId;
	protected String subjTemplId;
	protected String actTemplId;
	protected String actVersion;
	protected String beanClassName;
	protected String jaxbIndexPkg;
	protected String schemaFile;
	protected String logViewerClass;
	protected boolean activeFlag;

	public WflogParserReg() {
	}

	/**
	 * Leaves every string null and activeFlag false, which is enough for getPkHashCode because
	 * that method reads parserId alone.
	 */
	public WflogParserReg(int parserId) {
		this.parserId = parserId;
	}
	

	public WflogParserReg(int parserId, String subjTemplId,
			String actTemplId, String actVersion, String beanClassName,
			String jaxbIndexPkg, String schemaFile, String logViewerClass,
			boolean activeFlag) {
		super();
		this.parserId = parserId;
		this.subjTemplId = subjTemplId;
		this.actTemplId = actTemplId;
		this.actVersion = actVersion;
		this.beanClassName = beanClassName;
		this.jaxbIndexPkg = jaxbIndexPkg;
		this.schemaFile = schemaFile;
		this.logViewerClass = logViewerClass;
		this.activeFlag = activeFlag;
	}

	public int getParserId() {
		return parserId;
	}

	public void setParserId(int parserId) {
		this.parserId = parserId;
	}

	/**
	 * 其对应字段为 subjTemplId
	 */
	public String getSubjTemplId() {
		return this.subjTemplId;
	}

	public void setSubjTemplId(String subjTemplId) {
		this.subjTemplId = subjTemplId;
	}

	/**
	 * 其对应字段为 actTemplId
	 */
	public String getActTemplId() {
		return this.actTemplId;
	}

	public void setActTemplId(String actTemplId) {
		this.actTemplId = actTemplId;
	}

	/**
	 * 其对应字段为 actVersion
	 */
	public String getActVersion() {
		return this.actVersion;
	}

	public void setActVersion(String actVersion) {
		this.actVersion = actVersion;
	}

	/**
	 * 其对应字段为 beanClassName
	 */
	public String getBeanClassName() {
		return this.beanClassName;
	}

	public void setBeanClassName(String beanClassName) {
		this.beanClassName = beanClassName;
	}

	/**
	 * 其对应字段为 jaxbIndexPkg
	 */
	public String getJaxbIndexPkg() {
		return this.jaxbIndexPkg;
	}

	public void setJaxbIndexPkg(String jaxbIndexPkg) {
		this.jaxbIndexPkg = jaxbIndexPkg;
	}

	/**
	 * 其对应字段为 schemaFile
	 */
	public String getSchemaFile() {
		return this.schemaFile;
	}

	public void setSchemaFile(String schemaFile) {
		this.schemaFile = schemaFile;
	}
	/**
	 * 其对应字段为 logViewerClass
	 */
	public String getLogViewerClass() {
		return this.logViewerClass;
	}

	public void setLogViewerClass(String logViewerClass) {
		this.logViewerClass = logViewerClass;
	}

	/**
	 * 其对应字段为 activeFlag
	 */
	public boolean isActiveFlag() {
		return this.activeFlag;
	}

	public void setActiveFlag(boolean activeFlag) {
		this.activeFlag = activeFlag;
	}
	
	   /**
	    * @see java.lang.Object#hashCode()
	    */
		@Override
		public int hashCode() {
			// Hashes the same nine fields that equals compares, so two equal records always hash
			// alike; adding a field to one method without the other breaks HashMap and HashSet
			// lookups.
			return new HashCodeBuilder().append(parserId).append(subjTemplId).append(actTemplId).append(actVersion).append(beanClassName).append(jaxbIndexPkg).append(schemaFile).append(logViewerClass).append(activeFlag).toHashCode();
		}

	   /**
	    * @see java.lang.Object#equals(Object)
	    */
		public boolean equals(Object other) {
			// instanceof is false for null, so equals(null) returns false without a cast; subclass
			// instances pass this check.
			if (!(other instanceof WflogParserReg)) {
				return false;
			}
			WflogParserReg castOther = (WflogParserReg) other;
			return new EqualsBuilder().append(parserId, castOther.parserId).append(subjTemplId, castOther.subjTemplId).append(actTemplId, castOther.actTemplId).append(actVersion, castOther.actVersion).append(beanClassName, castOther.beanClassName).append(jaxbIndexPkg, castOther.jaxbIndexPkg).append(schemaFile, castOther.schemaFile).append(logViewerClass, castOther.logViewerClass).append(activeFlag, castOther.activeFlag).isEquals();
		}

	   /**
	    * @see java.lang.Object#toString()
	    */
	   public String toString() {
			   // Reads through the getters rather than the fields, so a subclass that overrides a
			   // getter changes the printed value.
			   return new ToStringBuilder(this)
			   .append("parserId", getParserId())
			   .append("subjTemplId", getSubjTemplId())
			   .append("actTemplId", getActTemplId())
			   .append("actVersion", getActVersion())
			   .append("beanClassName", getBeanClassName())
			   .append("jaxbIndexPkg", getJaxbIndexPkg())
			   .append("schemaFile", getSchemaFile())
			   .append("logViewerClass", getLogViewerClass())
			   .append("activeFlag", isActiveFlag())
			.toString();
	   }

			

	@Override
	public int getPkHashCode() {
		// Builds the same one-field HashCodeBuilder as getStaticPkHashCode, so an instance with
		// parserId 7 and the criteria string naming parserId 7 yield the same key.
		return new HashCodeBuilder().append(parserId).toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria) {
		// The criteria string is split into a name-to-value map, and only its "parserId" entry is
		// used.
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		// 0 is the fallback passed to Numtool, so an absent or unparsable parserId hashes like id
		// 0.
		int parserId = Numtool.parseInt(criteriaMap.get("parserId"), 0);
			   return getStaticPkHashCode(parserId);
	}
	
	public static int getStaticPkHashCode(int parserId) {
		return new HashCodeBuilder().append(parserId).toHashCode();
	}

}
