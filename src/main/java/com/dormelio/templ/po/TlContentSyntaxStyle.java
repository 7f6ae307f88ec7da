/*
 * Carries a record keyed by a single string, syntaxStyleId, with four more fields and plain
 * getters and setters. hashCode and equals use all five fields. getPkHashCode, its criteria-string
 * overload and the static getStaticPkHashCode all hash the id alone through the same builder, so
 * the three agree for the same id.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class TlContentSyntaxStyle implements I_WfPojo
{
	/**
	 * Sole key field; being a String it may be null, and the key hash then reduces to the
	 * builder's seed times its multiplier.
	 */
	protected String syntaxStyleId;
	protected String postFixOfContentId;
	protected String editClass;
	protected int dispSerial;
	protected String note;

	public TlContentSyntaxStyle()
	{
	}

	public TlContentSyntaxStyle(String syntaxStyleId)
	{
		this.syntaxStyleId = syntaxStyleId;
	}

	public TlContentSyntaxStyle(String syntaxStyleId, String postFixOfContentId, String editClass,
			int dispSerial, String note)
	{
		this.syntaxStyleId = syntaxStyleId;
		this.postFixOfContentId = postFixOfContentId;
		this.editClass = editClass;
		this.dispSerial = dispSerial;
		this.note = note;
	}

	public String getSyntaxStyleId()
	{
		return syntaxStyleId;
	}

	public void setSyntaxStyleId(String syntaxStyleId)
	{
		this.syntaxStyleId = syntaxStyleId;
	}

	public String getPostFixOfContentId()
	{
		return postFixOfContentId;
	}

	public void setPostFixOfContentId(String postFixOfContentId)
	{
		this.postFixOfContentId = postFixOfContentId;
	}

	public String getEditClass()
	{
		return editClass;
	}

	public void setEditClass(String editClass)
	{
		this.editClass = editClass;
	}

	public int getDispSerial()
	{
		return dispSerial;
	}

	public void setDispSerial(int dispSerial)
	{
		this.dispSerial = dispSerial;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	@Override
	public int hashCode()
	{
		// dispSerial joins by its int value, while each string adds its own hashCode, or nothing
		// beyond the multiply when null.
		return new HashCodeBuilder().append(syntaxStyleId).append(postFixOfContentId).append(
				editClass).append(dispSerial).append(note).toHashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof TlContentSyntaxStyle))
			return false;
		TlContentSyntaxStyle castOther = (TlContentSyntaxStyle) other;
		// EqualsBuilder compares the strings with equals and treats two nulls as equal, so a
		// record built with the one-argument constructor equals another built the same way with
		// the same id.
		return new EqualsBuilder().append(syntaxStyleId, castOther.syntaxStyleId).append(
				postFixOfContentId, castOther.postFixOfContentId).append(editClass,
				castOther.editClass).append(dispSerial, castOther.dispSerial).append(note,
				castOther.note).isEquals();
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("syntaxStyleId", getSyntaxStyleId()).append(
				"postFixOfContentId", getPostFixOfContentId()).append("editClass",
				getEditClass()).append("dispSerial", getDispSerial()).append("note", getNote())
				.toString();
	}

	@Override
	public int getPkHashCode()
	{
		return new HashCodeBuilder().append(syntaxStyleId).toHashCode();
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
		// No numeric parsing is done here: the raw map value is used, so an absent key gives null
		// and hashes like an object whose syntaxStyleId is null.
		String syntaxStyleId = criteriaMap.get("syntaxStyleId");

		return getStaticPkHashCode(syntaxStyleId);
	}

	/**
	 * 根据key参数(一般为PK)创建与getPkHashCode一致的hashCode
	 * 
	 * @return 与getPkHashCode一致的hashCode
	 * 
	 */
	public static int getStaticPkHashCode(String syntaxStyleId)
	{
		// For example, null gives 17*37 = 629, and the id "a" gives 629 + 97 = 726, since a
		// non-null string adds its own hashCode.
		return new HashCodeBuilder().append(syntaxStyleId).toHashCode();
	}

}
