/*
 * Holds one name-value entry for an mserial, as three strings with getters and setters. The
 * two-argument constructor fills mserial and varName and leaves value null, and equals and
 * hashCode cover all three strings, so two entries sharing mserial and varName but holding
 * different values are unequal.
 */
package com.dormelio.agent.magent.po;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfmMordersExProp implements Serializable {

	private String mserial;

	private String varName;

	private String value;

	/** full constructor */
	public WfmMordersExProp(String mserial, String varName, String value) {
		this.mserial = mserial;
		this.varName = varName;
		this.value = value;
	}

	/** default constructor */
	public WfmMordersExProp() {
	}

	/** minimal constructor */
	public WfmMordersExProp(String mserial, String varName) {
		// value stays null here; since EqualsBuilder treats two nulls as equal, two such entries
		// with the same mserial and varName compare equal.
		this.mserial = mserial;
		this.varName = varName;
	}

	public void setMserial(String mserial) {
		this.mserial = mserial;
	}

	public String getMserial() {
		return this.mserial;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getVarName() {
		return this.varName;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public String toString() {
		return new ToStringBuilder(this).append("mserial", mserial)
				.append("varName", varName).append("value", value)
				.toString();
	}

	public boolean equals(Object other) {
		if (!(other instanceof WfmMordersExProp))
			return false;
		WfmMordersExProp castOther = (WfmMordersExProp) other;
		return new EqualsBuilder().append(this.mserial,
				castOther.mserial).append(this.varName,
				castOther.varName).append(this.value,
				castOther.value).isEquals();
	}

	public int hashCode() {
		// With all three fields null the hash is 17*37*37*37 = 861101, since each null append only
		// multiplies the total by 37.
		return new HashCodeBuilder().append(this.mserial).append(
				this.varName).append(this.value).toHashCode();
	}

	private static final long serialVersionUID = 20090527L;

}
