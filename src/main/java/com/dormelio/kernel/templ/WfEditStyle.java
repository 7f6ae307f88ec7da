/*
 * Holds one edit style as an id, a name and a display order. The id alone is the key:
 * getPkHashCode() hashes it from the instance, and getPkHashCode(String) hashes the "editStyleId"
 * entry parsed from a criteria string. Both go through the same single append as
 * getStaticPkHashCode. equals and hashCode use all three fields.
 */
package com.dormelio.kernel.templ;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfEditStyle implements I_WfPojo {
	// Fields
	protected String editStyleId;
	protected String editStyleName;
	protected int dispSerial;
	
	// Constructors
	/** default constructor */
	public WfEditStyle() {
	}

	/** minimal constructor */
	public WfEditStyle(String editStyleId) {
		this.editStyleId = editStyleId;
	}

	/** full constructor */
	public WfEditStyle(String editStyleId, String editStyleName, int dispSerial) {
		this.editStyleId = editStyleId;
		this.editStyleName = editStyleName;
		this.dispSerial = dispSerial;
	}

	public String getEditStyleId() {
		return this.editStyleId;
	}

	public void setEditStyleId(String editStyleId) {
		this.editStyleId = editStyleId;
	}

	public String getEditStyleName() {
		return this.editStyleName;
	}

	public void setEditStyleName(String editStyleName) {
		this.editStyleName = editStyleName;
	}

	public int getDispSerial() {
		return this.dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	/**
	 * All three fields, matching equals, so two styles with the same id but different names or
	 * order are unequal and usually hash apart, while getPkHashCode treats them alike.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
				.append(editStyleId)
				.append(editStyleName)
				.append(dispSerial)
				.toHashCode();
	}

	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(other instanceof WfEditStyle))
			return false;
		WfEditStyle castOther = (WfEditStyle) other;
		return new EqualsBuilder()
				.append(editStyleId, castOther.editStyleId)
				.append(editStyleName, castOther.editStyleName)
				.append(dispSerial, castOther.dispSerial)
				.isEquals();
	}

	public String toString() {
		return new ToStringBuilder(this)
				.append("editStyleId", getEditStyleId())
				.append("editStyleName", getEditStyleName())
				.append("dispSerial", getDispSerial())
				.toString();
	}

	/**
	 * Depends only on editStyleId, so it agrees with getStaticPkHashCode for the same id.
	 */
	public int getPkHashCode(){
		return new HashCodeBuilder()
				.append(editStyleId)
				.toHashCode();
	}

	/**
	 * A criteria string lacking "editStyleId" yields null from the map and so hashes the same as
	 * an instance whose id is null.
	 */
	public int getPkHashCode(String criteria) {
		//1.从criteria恢复criteria Map
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		//2.从criteria Map中取出主键
		String editStyleId = criteriaMap.get("editStyleId");
		//3.构造并返回散列码
		return getStaticPkHashCode(editStyleId);
	}
		
	/**
	 * HashCodeBuilder starts at 17 and appending null multiplies by 37 and adds 0, so a null id
	 * hashes to 629.
	 */
	public static int getStaticPkHashCode(String editStyleId){
		return new HashCodeBuilder()
				.append(editStyleId)
				.toHashCode();
	}
}
