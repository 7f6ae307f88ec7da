/*
 * Describes a record keyed by the int syntaxTypeId, with a name, display order, a default tag id
 * and an icon string, exposed through getters and setters. hashCode and equals use all five
 * fields. getPkHashCode, its criteria-string overload and getStaticPkHashCode hash the id alone,
 * so all three return the same value for the same id.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class TlSyntaxType implements I_WfPojo {
	protected int syntaxTypeId;
	protected String syntaxTypeName;
	protected int dispSerial;
	/**
	 * An int, so an unset value reads as 0; this class does not check it against any tag.
	 */
	protected int defaultSyntaxTagId;
	protected String icon;

	public TlSyntaxType() {
	}

	/**
	 * Only the key is set; name and icon stay null and both ints stay 0.
	 */
	public TlSyntaxType(int syntaxTypeId) {
		this.syntaxTypeId = syntaxTypeId;
	}

	public TlSyntaxType(int syntaxTypeId, String syntaxTypeName,
			int dispSerial, int defaultSyntaxTagId, String icon) {
		this.syntaxTypeId = syntaxTypeId;
		this.syntaxTypeName = syntaxTypeName;
		this.dispSerial = dispSerial;
		this.defaultSyntaxTagId = defaultSyntaxTagId;
		this.icon = icon;
	}

	public int getSyntaxTypeId() {
		return syntaxTypeId;
	}

	public void setSyntaxTypeId(int syntaxTypeId) {
		this.syntaxTypeId = syntaxTypeId;
	}

	public String getSyntaxTypeName() {
		return syntaxTypeName;
	}

	public void setSyntaxTypeName(String syntaxTypeName) {
		this.syntaxTypeName = syntaxTypeName;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public int getDefaultSyntaxTagId() {
		return defaultSyntaxTagId;
	}

	public void setDefaultSyntaxTagId(int defaultSyntaxTagId) {
		this.defaultSyntaxTagId = defaultSyntaxTagId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public int hashCode() {
		// Covers every field, so changing the icon or the default tag alters this hash while
		// getPkHashCode stays the same.
		return new HashCodeBuilder().append(syntaxTypeId).append(syntaxTypeName)
				.append(dispSerial).append(defaultSyntaxTagId)
				.append(icon).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TlSyntaxType))
			return false;
		TlSyntaxType castOther = (TlSyntaxType) other;
		return new EqualsBuilder().append(syntaxTypeId,
				castOther.syntaxTypeId).append(syntaxTypeName,
				castOther.syntaxTypeName).append(dispSerial, castOther.dispSerial)
				.append(defaultSyntaxTagId, castOther.defaultSyntaxTagId)
				.append(icon, castOther.icon).isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("syntaxTypeId",
				getSyntaxTypeId()).append("syntaxTypeName",
				getSyntaxTypeName()).append("dispSerial", getDispSerial())
				.append("defaultSyntaxTagId", getDefaultSyntaxTagId()).append(
						"icon", getIcon()).toString();
	}

	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder().append(syntaxTypeId).toHashCode();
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
		// A missing syntaxTypeId gives null from the map, passed with the fallback 0.
		int syntaxTypeId = Numtool.parseInt(criteriaMap.get("syntaxTypeId"), 0);

		return getStaticPkHashCode(syntaxTypeId);
	}

	/**
	 * 根据key参数(一般为PK)创建与getPkHashCode一致的hashCode
	 * 
	 * @return 与getPkHashCode一致的hashCode
	 * 
	 */
	public static int getStaticPkHashCode(int syntaxTypeId) {
		// For example, id 7 gives 17*37 + 7 = 636, equal to getPkHashCode for an object whose
		// syntaxTypeId is 7.
		return new HashCodeBuilder().append(syntaxTypeId).toHashCode();
	}

}
