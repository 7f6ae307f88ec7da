/*
 * Holds one connection line style keyed by connectionStyleID, with colour, line size, error code,
 * dash state and attached text and image. equals and hashCode compare all seven fields through the
 * commons-lang builders, while the primary-key hash covers only the ID. Two registrations with the
 * same ID but different colours therefore share a key hash yet are not equal.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Stringtool;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**  连接链接样式注册
 */
 public class  WfConnectionStyleReg implements I_WfPojo {
	/**
	 * This is the only field in the primary key; the other fields are plain style attributes that
	 * the setters store without checks.
	 */
	protected String connectionStyleID;
	protected String color;
	protected int lineSize;
	protected int errorCode;
	protected String dashState;
	protected String adhereText;
	protected String adhereImage;

	public WfConnectionStyleReg() {
	}

	public WfConnectionStyleReg(String connectionStyleID) {
		this.connectionStyleID = connectionStyleID;
	}

	public WfConnectionStyleReg(String connectionStyleID, String color, int lineSize, int errorCode, String dashState, String adhereText, String adhereImage) {
		this.connectionStyleID = connectionStyleID;
		this.color = color;
		this.lineSize = lineSize;
		this.errorCode = errorCode;
		this.dashState = dashState;
		this.adhereText = adhereText;
		this.adhereImage = adhereImage;
	}

	public String getConnectionStyleID() {
		return this.connectionStyleID;
	}

	public void setConnectionStyleID(String connectionStyleID) {
		this.connectionStyleID = connectionStyleID;
	}

	public String getColor() {
		return this.color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getLineSize() {
		return this.lineSize;
	}

	public void setLineSize(int lineSize) {
		this.lineSize = lineSize;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getDashState() {
		return this.dashState;
	}

	public void setDashState(String dashState) {
		this.dashState = dashState;
	}

	public String getAdhereText() {
		return this.adhereText;
	}

	public void setAdhereText(String adhereText) {
		this.adhereText = adhereText;
	}

	public String getAdhereImage() {
		return this.adhereImage;
	}

	public void setAdhereImage(String adhereImage) {
		this.adhereImage = adhereImage;
	}

	/**
	 * Must stay consistent with equals: both use the same seven fields in the same order.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(connectionStyleID).append(color).append(lineSize).append(errorCode).append(dashState).append(adhereText).append(adhereImage).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false before any cast is
		// attempted.
		if ((other instanceof WfConnectionStyleReg) == false) return false;
		WfConnectionStyleReg castOther = (WfConnectionStyleReg)other;
		return new EqualsBuilder().append(this.connectionStyleID, castOther.connectionStyleID).append(this.color, castOther.color).append(this.lineSize, castOther.lineSize).append(this.errorCode, castOther.errorCode).append(this.dashState, castOther.dashState).append(this.adhereText, castOther.adhereText).append(this.adhereImage, castOther.adhereImage).isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("connectionStyleID", getConnectionStyleID()).append("color", getColor()).append("lineSize", getLineSize()).append("errorCode", getErrorCode()).append("dashState", getDashState()).append("adhereText", getAdhereText()).append("adhereImage", getAdhereImage()).toString();
	}

	/**
	 * Hashes the ID alone, matching getStaticPkHashCode for the same ID.
	 */
	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder().append(connectionStyleID).toHashCode();
	}

	@Override
	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		String connectionStyleID = criteriaMap.get("connectionStyleID");
		return getStaticPkHashCode(connectionStyleID);
	}

	/**
	 * Being static, it lets a key hash be computed from an ID without building an instance.
	 */
	public static int getStaticPkHashCode(String connectionStyleID
			) {
		return new HashCodeBuilder().append(connectionStyleID).toHashCode();
	}
}
