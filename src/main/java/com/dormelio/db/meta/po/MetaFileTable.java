/*
 * Holds one stored file-table record: two integer ids, a name, an integer file type, a byte array
 * of content and an update timestamp. It offers a no-argument, an id-only and a full constructor.
 * Plain setters and getters carry each field. equals, hashCode and toString all read the same six
 * fields through the commons-lang builders, so two instances are equal only when every field
 * matches.
 */
package com.dormelio.db.meta.po;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * MF_FileTable entity.
 * 
 */

public class MetaFileTable implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized earlier fail
	 * to deserialize into this class.
	 */
	private static final long serialVersionUID = 20090527L;
	// Fields
	private int domainId;
	private int fileTableId;
	private String fileTableName;
	private int fileType;
	private byte[] jaxbText;
	private Timestamp updateTime;

	// Constructors

	/** default constructor */
	public MetaFileTable() {
	}

	/** minimal constructor */
	public MetaFileTable(int domainId, int fileTableId) {
		// Only the two ids are set here; fileTableName, jaxbText and updateTime stay null and
		// fileType stays 0.
		this.domainId = domainId;
		this.fileTableId = fileTableId;
	}

	/** full constructor */
	public MetaFileTable(int domainId, int fileTableId, String fileTableName,
			int fileType, byte[] jaxbText, Timestamp updateTime) {
		this.domainId = domainId;
		this.fileTableId = fileTableId;
		this.fileTableName = fileTableName;
		this.fileType = fileType;
		this.jaxbText = jaxbText;
		this.updateTime = updateTime;
	}

	// Property accessors

	/**
	 * @param domainId
	 *            the domainId to set
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/**
	 * @return the domainId
	 */
	public int getDomainId() {
		return this.domainId;
	}

	/**
	 * @param fileTableId
	 *            the fileTableId to set
	 */
	public void setFileTableId(int fileTableId) {
		this.fileTableId = fileTableId;
	}

	/**
	 * @return the fileTableId
	 */
	public int getFileTableId() {
		return this.fileTableId;
	}

	/**
	 * @param fileTableName
	 *            the fileTableName to set
	 */
	public void setFileTableName(String fileTableName) {
		this.fileTableName = fileTableName;
	}

	/**
	 * @return the fileTableName
	 */
	public String getFileTableName() {
		return this.fileTableName;
	}

	/**
	 * @param fileType
	 *            the fileType to set
	 */
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	/**
	 * @return the fileType
	 */
	public int getFileType() {
		return this.fileType;
	}

	/**
	 * @param jaxbText
	 *            the jaxbText to set
	 */
	public void setJaxbText(byte[] jaxbText) {
		// Stores the caller's array itself rather than a copy, so later changes to that array also
		// change this entity's equals and hashCode results.
		this.jaxbText = jaxbText;
	}

	/**
	 * @return the jaxbText
	 */
	public byte[] getJaxbText() {
		return this.jaxbText;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the updateTime
	 */
	public Timestamp getUpdateTime() {
		return this.updateTime;
	}

	public String toString() {
		return new ToStringBuilder(this).append("domainId", this.domainId)
				.append("fileTableId", this.fileTableId).append(
						"fileTableName", this.fileTableName).append("fileType",
						this.fileType).append("jaxbText", this.jaxbText)
				.append("updateTime", this.updateTime).toString();
	}

	public boolean equals(Object other) {
		if (!(other instanceof MetaFileTable)) {
			return false;
		}
		MetaFileTable castOther = (MetaFileTable) other;
		// EqualsBuilder compares jaxbText element by element rather than by reference and treats
		// two null fields as equal; the instanceof test above also returns false for null.
		return new EqualsBuilder().append(this.domainId, castOther.domainId)
				.append(this.fileTableId, castOther.fileTableId).append(
						this.fileTableName, castOther.fileTableName).append(
						this.fileType, castOther.fileType).append(this.jaxbText,
						castOther.jaxbText).append(this.updateTime,
						castOther.updateTime).isEquals();
	}

	public int hashCode() {
		// Hashes the same fields in the same order as equals, with the array hashed by content, so
		// equal instances produce equal hash codes.
		return new HashCodeBuilder().append(this.domainId).append(
				this.fileTableId).append(this.fileTableName)
				.append(this.fileType).append(this.jaxbText).append(
						this.updateTime).toHashCode();
	}

}
