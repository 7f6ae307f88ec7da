/*
 * Holds one record keyed by four ints (templDomainId, templId, contentId, syntaxTagId), along with
 * three free-text fields, all exposed through getters and setters. There are two hash schemes.
 * hashCode and equals cover all seven fields. getPkHashCode and getStaticPkHashCode cover only the
 * four key ints, appended in the same order, so a hash taken from a live object matches one
 * rebuilt from a criteria string or from bare key values. All hashing and equality go through
 * commons-lang builders, which accept null strings.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class TlBack001 implements I_WfPojo
{
	/**
	 * templDomainId, templId, contentId and syntaxTagId, appended in this order, form the key for
	 * every key-hash method; changing one while the object sits in a hash-keyed structure changes
	 * both hash codes.
	 */
	protected int templDomainId;
	protected int templId;
	protected int contentId;
	protected int syntaxTagId;
	protected String contentText;
	protected String contentArchetype;
	protected String helpInfo;

	public TlBack001()
	{
	}

	/**
	 * Sets only the four key fields; the three strings stay null, which hashCode, equals and
	 * toString all accept.
	 */
	public TlBack001(int templDomainId, int templId, int contentId, int syntaxTagId)
	{
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.contentId = contentId;
		this.syntaxTagId = syntaxTagId;
	}

	public TlBack001(int templDomainId, int templId, int contentId, int syntaxTagId,
			String contentText, String contentArchetype, String helpInfo)
	{
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.contentId = contentId;
		this.syntaxTagId = syntaxTagId;
		this.contentText = contentText;
		this.contentArchetype = contentArchetype;
		this.helpInfo = helpInfo;
	}

	public int getTemplDomainId()
	{
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId)
	{
		this.templDomainId = templDomainId;
	}

	public int getTemplId()
	{
		return templId;
	}

	public void setTemplId(int templId)
	{
		this.templId = templId;
	}

	public int getContentId()
	{
		return contentId;
	}

	public void setContentId(int contentId)
	{
		this.contentId = contentId;
	}

	public int getSyntaxTagId()
	{
		return syntaxTagId;
	}

	public void setSyntaxTagId(int syntaxTagId)
	{
		this.syntaxTagId = syntaxTagId;
	}

	public String getContentText()
	{
		return contentText;
	}

	public void setContentText(String contentText)
	{
		this.contentText = contentText;
	}

	public String getContentArchetype()
	{
		return contentArchetype;
	}

	public void setContentArchetype(String contentArchetype)
	{
		this.contentArchetype = contentArchetype;
	}

	public String getHelpInfo()
	{
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo)
	{
		this.helpInfo = helpInfo;
	}

	@Override
	public int hashCode()
	{
		// Covers key and text fields, so two objects with the same key but different contentText
		// get different hashCode values but the same getPkHashCode.
		return new HashCodeBuilder().append(templDomainId).append(templId).append(contentId).append(
				syntaxTagId).append(contentText).append(contentArchetype).append(helpInfo)
				.toHashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		// instanceof is false for null, so equals(null) returns false without a separate check; a
		// subclass instance passes and is compared on these seven fields only.
		if (!(other instanceof TlBack001))
			return false;
		TlBack001 castOther = (TlBack001) other;
		return new EqualsBuilder().append(templDomainId, castOther.templDomainId).append(templId,
				castOther.templId).append(contentId, castOther.contentId).append(syntaxTagId,
				castOther.syntaxTagId).append(contentText, castOther.contentText).append(
				contentArchetype, castOther.contentArchetype).append(helpInfo, castOther.helpInfo)
				.isEquals();
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("templDomainId", getTemplDomainId()).append(
				"templId", getTemplId()).append("contentId", getContentId()).append("syntaxTagId",
				getSyntaxTagId()).append("contentText", getContentText()).append(
				"contentArchetype", getContentArchetype()).append("helpInfo", getHelpInfo())
				.toString();
	}

	@Override
	public int getPkHashCode()
	{
		// Must append the same fields in the same order as getStaticPkHashCode, or hashes rebuilt
		// from a criteria string stop matching live objects.
		return new HashCodeBuilder().append(templDomainId).append(templId).append(contentId)
				.append(syntaxTagId).toHashCode();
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
	public int getPkHashCode(String criteria)
	{
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		// A key missing from the criteria string gives null from the map, which goes to
		// Numtool.parseInt with 0 as the fallback; the same holds for the three lookups below.
		int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);

		int templId = Numtool.parseInt(criteriaMap.get("templId"), 0);

		int contentId = Numtool.parseInt(criteriaMap.get("contentId"), 0);

		int syntaxTagId = Numtool.parseInt(criteriaMap.get("syntaxTagId"), 0);

		return getStaticPkHashCode(templDomainId, templId, contentId, syntaxTagId);
	}

	/**
	 * 根据key参数(一般为PK)创建与getPkHashCode一致的hashCode
	 * 
	 * @return 与getPkHashCode一致的hashCode
	 * 
	 */
	public static int getStaticPkHashCode(int templDomainId, int templId, int contentId,
			int syntaxTagId)
	{
		// The default builder starts at 17 and computes total*37+value for each int, so keys
		// 1,2,3,4 give ((630*37+2)*37+3)*37+4 = 31914243; larger values wrap in int arithmetic.
		return new HashCodeBuilder().append(templDomainId).append(templId).append(contentId)
				.append(syntaxTagId).toHashCode();
	}

}
