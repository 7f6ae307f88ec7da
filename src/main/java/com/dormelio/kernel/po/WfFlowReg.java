/*
 * Holds the registration record of one flow as plain bean properties: the key pair domainId and
 * flowId, descriptive strings, two binary payloads, two version numbers, an active flag, a
 * validity window and audit fields. The full constructor fills every property and stamps
 * createTime from Timetool.getSysTimestamp. The other two constructors leave createTime null until
 * setCreateTime is called. WfFlowRegRt keeps one of these as its pojo and reads the flow id, name
 * and label from it. toString, equals and hashCode all work over the same seventeen fields and
 * leave out author and createTime, so records that differ only in those two compare equal and hash
 * alike.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.tools.Timetool;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfFlowReg implements Serializable{

  private static final long serialVersionUID = 20090527L;

  private int domainId;
  private int flowId;

  private String flowPath;
  private String flowName;
  private String flowLabel;
  private String func;
  private String mainType;
  private String subType;
  private int parentId;
  /**
   * jaxbText and icon are held by reference: the setters store the caller's array and the getters
   * return it, so later changes to that array show through here, in equals and in hashCode.
   */
  private byte[] jaxbText;
  private byte[] icon;
  private int defEditingVer;
  private int defRunningVer;
  private boolean activeFlag;
  private java.sql.Timestamp validityPeriodStart;
  private java.sql.Timestamp validityPeriodEnd;
  private String note;
  private String author;
  private java.sql.Timestamp createTime;

  /**
   * Leaves every field at its Java default (zero ids and versions, null strings and arrays, false
   * activeFlag, null createTime); callers then fill it through the setters.
   */
  public WfFlowReg() {
  }

  /**
   * Sets only the two key fields; everything else keeps its default, so toString shows nulls for
   * the strings and arrays.
   */
  public WfFlowReg(int domainId, int flowId) {
    this.domainId = domainId;
    this.flowId = flowId;
  }
  

  public WfFlowReg(int domainId, int flowId, String flowPath, String flowName, String flowLabel,
    String func, String mainType, String subType, int parentId, byte[] jaxbText, byte[] icon,
    int defEditingVer, int defRunningVer, boolean activeFlag, Timestamp validityPeriodStart, Timestamp validityPeriodEnd,
    String note, String author) {
    this.domainId = domainId;
    this.flowId = flowId;
    this.flowPath = flowPath;
    this.flowName = flowName;
    this.flowLabel = flowLabel;
    this.func = func;
    this.mainType = mainType;
    this.subType = subType;
    this.parentId = parentId;
    this.jaxbText = jaxbText;
    this.icon = icon;
    this.defEditingVer = defEditingVer;
    this.defRunningVer = defRunningVer;
    this.activeFlag = activeFlag;
    this.validityPeriodStart = validityPeriodStart;
    this.validityPeriodEnd = validityPeriodEnd;
    this.note = note;
    this.author = author;
    // createTime is the only field not taken from a parameter. Two records built from the same
    // arguments at different moments still compare equal, because equals ignores createTime.
    this.createTime = Timetool.getSysTimestamp();
  }

  public void setDomainId(int domainId) {
    this.domainId = domainId;
  }
  public int getDomainId() {
    return this.domainId;
  }
  public void setFlowId(int flowId) {
    this.flowId = flowId;
  }
  public int getFlowId() {
    return this.flowId;
  }
  public void setFlowPath(String flowPath) {
    this.flowPath = flowPath;
  }
  public String getFlowPath() {
    return this.flowPath;
  }
  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }
  public String getFlowName() {
    return this.flowName;
  }
  public void setFlowLabel(String flowLabel) {
    this.flowLabel = flowLabel;
  }
  public String getFlowLabel() {
    return this.flowLabel;
  }
  public void setFunc(String func) {
    this.func = func;
  }
  public String getFunc() {
    return this.func;
  }
  public void setMainType(String mainType) {
    this.mainType = mainType;
  }
  public String getMainType() {
    return this.mainType;
  }
  public void setSubType(String subType) {
    this.subType = subType;
  }
  public String getSubType() {
    return this.subType;
  }
  public void setParentId(int parentId) {
    this.parentId = parentId;
  }
  public int getParentId() {
    return this.parentId;
  }
  public void setJaxbText(byte[] jaxbText) {
    this.jaxbText = jaxbText;
  }

  public byte[] getJaxbText() {
    return this.jaxbText;
  }
  public void setIcon(byte[] icon) {
    this.icon = icon;
  }

  public byte[] getIcon() {
    return this.icon;
  }
  public void setDefEditingVer(int defEditingVer) {
    this.defEditingVer = defEditingVer;
  }
  public int getDefEditingVer() {
    return this.defEditingVer;
  }
  public void setDefRunningVer(int defRunningVer) {
    this.defRunningVer = defRunningVer;
  }
  public int getDefRunningVer() {
    return this.defRunningVer;
  }
  public void setActiveFlag(boolean activeFlag) {
    this.activeFlag = activeFlag;
  }
  public boolean isActiveFlag() {
    return this.activeFlag;
  }
  public void setValidityPeriodStart(java.sql.Timestamp validityPeriodStart) {
    this.validityPeriodStart = validityPeriodStart;
  }
  @XmlTransient
  public java.sql.Timestamp getValidityPeriodStart() {
    return this.validityPeriodStart;
  }
  public void setValidityPeriodEnd(java.sql.Timestamp validityPeriodEnd) {
    this.validityPeriodEnd = validityPeriodEnd;
  }
  /**
   * Same as the start of the window: left out of JAXB output but still compared in equals and
   * hashCode.
   */
  @XmlTransient
  public java.sql.Timestamp getValidityPeriodEnd() {
    return this.validityPeriodEnd;
  }
  public void setNote(String note) {
    this.note = note;
  }
  public String getNote() {
    return this.note;
  }
  public void setAuthor(String author) {
    this.author = author;
  }
  public String getAuthor() {
    return this.author;
  }
  public void setCreateTime(java.sql.Timestamp createTime) {
    this.createTime = createTime;
  }
  public java.sql.Timestamp getCreateTime() {
    return this.createTime;
  }

  /**
   * The byte arrays go to ToStringBuilder's byte[] overload, so their contents are printed rather
   * than identity hashes; author and createTime are not appended.
   */
  public String toString() {
    return new ToStringBuilder(this)
    .append("domainId", domainId)
    .append("flowId", flowId)
    .append("flowPath", flowPath)
    .append("flowName", flowName)
    .append("flowLabel", flowLabel)
    .append("func", func)
    .append("mainType", mainType)
    .append("subType", subType)
    .append("parentId", parentId)
    .append("jaxbText", jaxbText)
    .append("icon", icon)
    .append("defEditingVer", defEditingVer)
    .append("defRunningVer", defRunningVer)
    .append("activeFlag", activeFlag)
    .append("validityPeriodStart", validityPeriodStart)
    .append("validityPeriodEnd", validityPeriodEnd)
    .append("note", note)
    .toString();
  }

  /**
   * The instanceof test returns false for null and for unrelated types. The byte[] fields use
   * EqualsBuilder's byte[] overload, which compares contents, and a null string equals only null.
   */
  public boolean equals(Object other) {
    if (! (other instanceof WfFlowReg) )
      return false;
    WfFlowReg castOther = (WfFlowReg) other;
    return new EqualsBuilder()
    .append(this.domainId, castOther.domainId)
    .append(this.flowId, castOther.flowId)
    .append(this.flowPath, castOther.flowPath)
    .append(this.flowName, castOther.flowName)
    .append(this.flowLabel, castOther.flowLabel)
    .append(this.func, castOther.func)
    .append(this.mainType, castOther.mainType)
    .append(this.subType, castOther.subType)
    .append(this.parentId, castOther.parentId)
    .append(this.jaxbText, castOther.jaxbText)
    .append(this.icon, castOther.icon)
    .append(this.defEditingVer, castOther.defEditingVer)
    .append(this.defRunningVer, castOther.defRunningVer)
    .append(this.activeFlag, castOther.activeFlag)
    .append(this.validityPeriodStart, castOther.validityPeriodStart)
    .append(this.validityPeriodEnd, castOther.validityPeriodEnd)
    .append(this.note, castOther.note)
    .isEquals();
  }
  /**
   * Appends the same fields in the same order as equals, so equal records yield equal hashes, with
   * arrays hashed element by element. Every field has a setter, so changing one after the object
   * is placed in a hash-based collection changes its hash.
   */
  public int hashCode() {
    return new HashCodeBuilder()
    .append(this.domainId)
    .append(this.flowId)
    .append(this.flowPath)
    .append(this.flowName)
    .append(this.flowLabel)
    .append(this.func)
    .append(this.mainType)
    .append(this.subType)
    .append(this.parentId)
    .append(this.jaxbText)
    .append(this.icon)
    .append(this.defEditingVer)
    .append(this.defRunningVer)
    .append(this.activeFlag)
    .append(this.validityPeriodStart)
    .append(this.validityPeriodEnd)
    .append(this.note)
    .toHashCode();
  }
}
