/*
 * Holds one record keyed by two ints, syntaxTypeId and syntaxTagId, plus a name, text, display
 * order, edit class and help text, with getters and setters. hashCode and equals use all seven
 * fields. getPkHashCode, the criteria-string overload and getStaticPkHashCode hash only the two
 * key ints, type first, so they agree for the same key. Swapping the order in any one of them
 * would break that agreement.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class TlSyntaxTag implements I_WfPojo {
	/**
	 * With syntaxTagId below, this forms the two-part key; the order type-then-tag matters,
	 * because the builder is order sensitive.
	 */
	protected int syntaxTypeId;
	protected int syntaxTagId;
	protected String syntaxTagName;
	protected String syntaxTagText;
	protected int dispSerial;
	protected String editClass;
	protected String helpInfo;

	public TlSyntaxTag() {
	}

	/**
	 * Sets just the key; the strings stay null and dispSerial stays 0.
	 */
	public TlSyntaxTag(int syntaxTypeId, int syntaxTagId) {
		this.syntaxTypeId = syntaxTypeId;
		this.syntaxTagId = syntaxTagId;
	}

	public TlSyntaxTag(int syntaxTypeId, int syntaxTagId, String syntaxTagName,
			String syntaxTagText, int dispSerial, String editClass,
			String helpInfo) {
		this.syntaxTypeId = syntaxTypeId;
		this.syntaxTagId = syntaxTagId;
		this.syntaxTagName = syntaxTagName;
		this.syntaxTagText = syntaxTagText;
		this.dispSerial = dispSerial;
		this.editClass = editClass;
		this.helpInfo = helpInfo;
	}

	public int getSyntaxTypeId() {
		return syntaxTypeId;
	}

	public void setSyntaxTypeId(int syntaxTypeId) {
		this.syntaxTypeId = syntaxTypeId;
	}

	public int getSyntaxTagId() {
		return syntaxTagId;
	}

	public void setSyntaxTagId(int syntaxTagId) {
		this.syntaxTagId = syntaxTagId;
	}

	public String getSyntaxTagName() {
		return syntaxTagName;
	}

	public void setSyntaxTagName(String syntaxTagName) {
		this.syntaxTagName = syntaxTagName;
	}

	public String getSyntaxTagText() {
		return syntaxTagText;
	}

	public void setSyntaxTagText(String syntaxTagText) {
		this.syntaxTagText = syntaxTagText;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getEditClass() {
		return editClass;
	}

	public void setEditClass(String editClass) {
		this.editClass = editClass;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	@Override
	public int hashCode() {
		// Includes dispSerial and the text fields, so reordering or renaming a tag changes this
		// hash while its key hash stays fixed.
		return new HashCodeBuilder().append(syntaxTypeId).append(syntaxTagId)
				.append(syntaxTagName).append(syntaxTagText).append(dispSerial)
				.append(editClass).append(helpInfo).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TlSyntaxTag))
			return false;
		TlSyntaxTag castOther = (TlSyntaxTag) other;
		return new EqualsBuilder().append(syntaxTypeId,
				castOther.syntaxTypeId).append(syntaxTagId,
				castOther.syntaxTagId).append(syntaxTagName,
				castOther.syntaxTagName).append(syntaxTagText,
				castOther.syntaxTagText).append(dispSerial, castOther.dispSerial)
				.append(editClass, castOther.editClass).append(helpInfo,
						castOther.helpInfo).isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("syntaxTypeId",
				getSyntaxTypeId()).append("syntaxTagId", getSyntaxTagId())
				.append("syntaxTagName", getSyntaxTagName()).append(
						"syntaxTagText", getSyntaxTagText()).append(
						"dispSerial", getDispSerial()).append("editClass",
						getEditClass()).append("helpInfo", getHelpInfo())
				.toString();
	}

	@Override
	public int getPkHashCode() {
		// Has to match getStaticPkHashCode field for field, or hashes built from criteria strings
		// miss live objects.
		return new HashCodeBuilder().append(syntaxTypeId).append(syntaxTagId)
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
		// Each missing key yields null from the map, handed to Numtool.parseInt with 0 as the
		// fallback.
		int syntaxTypeId = Numtool.parseInt(criteriaMap.get("syntaxTypeId"), 0);

		int syntaxTagId = Numtool.parseInt(criteriaMap.get("syntaxTagId"), 0);

		return getStaticPkHashCode(syntaxTypeId, syntaxTagId);
	}

	/**
	 * 根据key参数(一般为PK)创建与getPkHashCode一致的hashCode
	 * 
	 * @return 与getPkHashCode一致的hashCode
	 * 
	 */
	public static int getStaticPkHashCode(int syntaxTypeId, int syntaxTagId) {
		// Type 1 and tag 2 give (17*37+1)*37+2 = 23312; swapping them gives (17*37+2)*37+1 =
		// 23348, so the two orders differ.
		return new HashCodeBuilder().append(syntaxTypeId).append(syntaxTagId)
				.toHashCode();
	}

}
