/*
 * Holds one version record of a flow as bean properties: its keys (domainId, flowId, versionId), a
 * three-part version number, name and status, two save-serial counters, a manager id, three
 * lifecycle timestamps and a note. It has no behavior beyond accessors and value semantics.
 * toString, equals and hashCode all cover the same fifteen fields, so two records are equal only
 * when every property, timestamps included, matches. WfFlowRegRt.addBuild builds one with the
 * no-argument constructor, copies same-named properties into it from a build's pojo and then sets
 * the version number to 0.0.1.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WfFlowVer implements Serializable{

  private static final long serialVersionUID = 20090527L;

  private int domainId;
  private int flowId;
  private int versionId;
  private int mainVersion;
  private int subVersion;
  private int grandChildVersion;

  private String versionName;
  private String status;
  /**
   * latestSaveSerial is only a stored value here; nothing in this class keeps it in step with the
   * builds that WfFlowRegRt indexes.
   */
  private int latestSaveSerial;
  private int bweUsableSaveSerial;
  private String managerId;
  private java.sql.Timestamp createTime;
  private java.sql.Timestamp releaseTime;
  private java.sql.Timestamp sealTime;
  private String note;

  /**
   * Leaves every int at 0 and every reference null; this is the form that
   * PropertyUtils.copyProperties fills in WfFlowRegRt.addBuild.
   */
  public WfFlowVer() {
  }
  /**
   * Copies each argument unchanged; no field is derived or checked, so values such as version
   * numbers or serials keep whatever range the caller passes.
   */
  public WfFlowVer(int domainId, int flowId, int versionId, int mainVersion, int subVersion, int grandChildVersion, String versionName, String status, int latestSaveSerial, int bweUsableSaveSerial, String managerId, Timestamp createTime, Timestamp releaseTime, Timestamp sealTime, String note) {
    this.domainId = domainId;
    this.flowId = flowId;
    this.versionId = versionId;
    this.mainVersion = mainVersion;
    this.subVersion = subVersion;
    this.grandChildVersion = grandChildVersion;
    this.versionName = versionName;
    this.status = status;
    this.latestSaveSerial = latestSaveSerial;
    this.bweUsableSaveSerial = bweUsableSaveSerial;
    this.managerId = managerId;
    this.createTime = createTime;
    this.releaseTime = releaseTime;
    this.sealTime = sealTime;
    this.note = note;
  }
  /**
   * Sets only the key triple; the version numbers stay 0 and the strings and timestamps stay null.
   */
  public WfFlowVer(int domainId, int flowId, int versionId) {
    this.domainId = domainId;
    this.flowId = flowId;
    this.versionId = versionId;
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
  public void setVersionId(int versionId) {
    this.versionId = versionId;
  }
  public int getVersionId() {
    return this.versionId;
  }
  public void setMainVersion(int mainVersion) {
    this.mainVersion = mainVersion;
  }
  public int getMainVersion() {
    return this.mainVersion;
  }
  public void setSubVersion(int subVersion) {
    this.subVersion = subVersion;
  }
  public int getSubVersion() {
    return this.subVersion;
  }
  public void setGrandChildVersion(int grandChildVersion) {
    this.grandChildVersion = grandChildVersion;
  }
  public int getGrandChildVersion() {
    return this.grandChildVersion;
  }
  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }
  public String getVersionName() {
    return this.versionName;
  }
  public void setStatus(String status) {
    this.status = status;
  }
  public String getStatus() {
    return this.status;
  }
  public void setLatestSaveSerial(int latestSaveSerial) {
    this.latestSaveSerial = latestSaveSerial;
  }
  public int getLatestSaveSerial() {
    return this.latestSaveSerial;
  }
  public void setBweUsableSaveSerial(int bweUsableSaveSerial) {
    this.bweUsableSaveSerial = bweUsableSaveSerial;
  }
  public int getBweUsableSaveSerial() {
    return this.bweUsableSaveSerial;
  }
  public void setManagerId(String managerId) {
    this.managerId = managerId;
  }
  public String getManagerId() {
    return this.managerId;
  }
  public void setCreateTime(java.sql.Timestamp createTime) {
    this.createTime = createTime;
  }
  @XmlTransient
  public java.sql.Timestamp getCreateTime() {
    return this.createTime;
  }
  public void setReleaseTime(java.sql.Timestamp releaseTime) {
    this.releaseTime = releaseTime;
  }
  @XmlTransient
  public java.sql.Timestamp getReleaseTime() {
    return this.releaseTime;
  }
  public void setSealTime(java.sql.Timestamp sealTime) {
    this.sealTime = sealTime;
  }
  @XmlTransient
  public java.sql.Timestamp getSealTime() {
    return this.sealTime;
  }
  public void setNote(String note) {
    this.note = note;
  }
  public String getNote() {
    return this.note;
  }
  /**
   * Appends every field in declaration order; null strings and timestamps appear as
   * ToStringBuilder's null text.
   */
  public String toString() {
    return new ToStringBuilder(this)
        .append("domainId", domainId)
        .append("flowId", flowId)
        .append("versionId", versionId)
        .append("mainVersion", mainVersion)
        .append("subVersion", subVersion)
        .append("grandChildVersion", grandChildVersion)
        .append("versionName", versionName)
        .append("status", status)
        .append("latestSaveSerial", latestSaveSerial)
        .append("bweUsableSaveSerial", bweUsableSaveSerial)
        .append("managerId", managerId)
        .append("createTime", createTime)
        .append("releaseTime", releaseTime)
        .append("sealTime", sealTime)
        .append("note", note)
        .toString();
  }
  /**
   * The instanceof test rejects null and other types. Timestamps are compared through
   * Timestamp.equals, which includes nanoseconds, so two timestamps that differ only in
   * nanoseconds make the records unequal.
   */
  public boolean equals(Object other) {
    if (! (other instanceof WfFlowVer) )
      return false;
    WfFlowVer castOther = (WfFlowVer) other;
    return new EqualsBuilder()
        .append(this.domainId, castOther.domainId)
        .append(this.flowId, castOther.flowId)
        .append(this.versionId, castOther.versionId)
        .append(this.mainVersion, castOther.mainVersion)
        .append(this.subVersion, castOther.subVersion)
        .append(this.grandChildVersion, castOther.grandChildVersion)
        .append(this.versionName, castOther.versionName)
        .append(this.status, castOther.status)
        .append(this.latestSaveSerial, castOther.latestSaveSerial)
        .append(this.bweUsableSaveSerial, castOther.bweUsableSaveSerial)
        .append(this.managerId, castOther.managerId)
        .append(this.createTime, castOther.createTime)
        .append(this.releaseTime, castOther.releaseTime)
        .append(this.sealTime, castOther.sealTime)
        .append(this.note, castOther.note)
        .isEquals();
  }
  /**
   * Mirrors the field list of equals so equal records get equal hashes. Every field has a setter,
   * so changing a record used as a key in a hash-based map or set changes its hash.
   */
  public int hashCode() {
    return new HashCodeBuilder()
        .append(this.domainId)
        .append(this.flowId)
        .append(this.versionId)
        .append(this.mainVersion)
        .append(this.subVersion)
        .append(this.grandChildVersion)
        .append(this.versionName)
        .append(this.status)
        .append(this.latestSaveSerial)
        .append(this.bweUsableSaveSerial)
        .append(this.managerId)
        .append(this.createTime)
        .append(this.releaseTime)
        .append(this.sealTime)
        .append(this.note)
        .toHashCode();
  }
}
