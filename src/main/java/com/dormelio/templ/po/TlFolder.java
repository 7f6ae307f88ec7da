/*
 * Describes a record keyed by templDomainId together with a path string, plus a parent path and
 * help text, with getters and setters. hashCode and equals use all four fields. getPkHashCode, the
 * criteria-string overload and getStaticPkHashCode hash the id and then the path, so all three
 * give the same number for the same key.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class TlFolder implements I_WfPojo {
	protected int templDomainId;
	protected String path;
	/**
	 * Not part of the key, so two records with the same id and path share a key hash whatever
	 * their parent paths are.
	 */
	protected String parentPath;
	protected String helpInfo;

	public TlFolder() {
	}

	public TlFolder(int templDomainId, String path) {
		this.templDomainId = templDomainId;
		this.path = path;
	}

	public TlFolder(int templDomainId, String path, String parentPath,
			String helpInfo) {
		this.templDomainId = templDomainId;
		this.path = path;
		this.parentPath = parentPath;
		this.helpInfo = helpInfo;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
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
		// Unlike getPkHashCode, this also covers parentPath and helpInfo, so editing either
		// changes this hash but not the key hash.
		return new HashCodeBuilder().append(templDomainId).append(path).append(
				parentPath).append(helpInfo).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TlFolder))
			return false;
		TlFolder castOther = (TlFolder) other;
		return new EqualsBuilder().append(templDomainId,
				castOther.templDomainId).append(path, castOther.path).append(
				parentPath, castOther.parentPath).append(helpInfo,
				castOther.helpInfo).isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("templDomainId",
				getTemplDomainId()).append("path", getPath()).append(
				"parentPath", getParentPath()).append("helpInfo",
				getHelpInfo()).toString();
	}

	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder().append(templDomainId).append(path)
				.toHashCode();
	}

	/**
	 * 根据key参数(一般为PK)的取值根据相应的算法创建静态peHashCode
	 * 
	 * @param criteria
	 *            key参数取值的字符串
	 * @return 与所有取值的字符串都一致的hashCode值
	 * 
	 */
	@Override
	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool
				.getCriteriaMapFromString(criteria);
		int templDomainId = Numtool.parseInt(
				criteriaMap.get("templDomainId"), 0);

		// The path is taken raw; if the key is absent it stays null.
		String path = criteriaMap.get("path");

		return getStaticPkHashCode(templDomainId, path);
	}

	/**
	 * 根据key参数(一般为PK)创建与getPkHashCode一致的hashCode
	 * 
	 * @return 与getPkHashCode一致的hashCode
	 * 
	 */
	public static int getStaticPkHashCode(int templDomainId, String path) {
		// A null path only multiplies the total: id 3 with a null path gives (17*37+3)*37 = 23384,
		// matching an instance whose path is null.
		return new HashCodeBuilder().append(templDomainId).append(path)
				.toHashCode();
	}

}
