/*
 * Serializable folder value within a domain: its path, the parent path and a help text. It has no
 * separate key hash; hashCode, equals and toString all cover the four fields.
 */
package com.dormelio.demo.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DemoFolder implements Serializable
{
	/**
	 * Explicit version id keeps the serialized form readable across recompiles; changing it stops
	 * older serialized folders from deserializing.
	 */
	private static final long serialVersionUID = 20090527L;

	/**
     * domainId
     */
    protected int domainId;    
    /**
     * 路径
     */
    protected java.lang.String path;    
    /**
     * 父路径：上一级的目录名
     */
    protected java.lang.String parentPath;    
    /**
     * help information 帮助说明
     */
    protected java.lang.String helpInfo;    

    public DemoFolder() {
		super();
	}
	/**
	 * @param domainId
	 * @param path
	 */
	public DemoFolder(int domainId, String path) {
		super();
		this.domainId = domainId;
		this.path = path;
	}
	/**
	 * 构造器
	 * @param domainId
	 * @param path
	 * @param parentPath
	 * @param helpInfo
	 */
	public DemoFolder(int domainId, String path, String parentPath, String helpInfo) {
		super();
		this.domainId = domainId;
		this.path = path;
		this.parentPath = parentPath;
		this.helpInfo = helpInfo;
	}
	public int getDomainId() { 
		return domainId;
	}
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
	public String getPath() { 
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getParentPath() { 
		return parentPath;
	}
	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
	public String getHelpInfo() { 
		return helpInfo;
	}
	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	@Override
    public int hashCode() {
        // Appends the same fields in the same order as equals, so equal folders hash alike.
        return new HashCodeBuilder()
            .append(this.domainId)
            .append(this.path)
            .append(this.parentPath)
            .append(this.helpInfo)
            .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null; subclasses of DemoFolder can compare equal.
        if ( !(other instanceof DemoFolder)) return false;
        DemoFolder castOther = (DemoFolder) other;
        return new EqualsBuilder()
            .append(this.domainId, castOther.domainId)
            .append(this.path, castOther.path)
            .append(this.parentPath, castOther.parentPath)
            .append(this.helpInfo, castOther.helpInfo)
            .isEquals();
    }

    @Override
    public String toString() {
        // helpInfo is read from the field directly while the other three go through getters, so a
        // subclass getter override changes only those three.
        return new ToStringBuilder(this)
            .append("domainId", this.getDomainId())
            .append("path", this.getPath())
            .append("parentPath", this.getParentPath())
            .append("helpInfo", this.helpInfo)
            .toString();
    }

}
