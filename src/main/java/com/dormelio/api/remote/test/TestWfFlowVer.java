package com.dormelio.api.remote.test;

import com.dormelio.kernel.ResContainer;
import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.VersionData;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Flow version record. equals and hashCode cover the stored version fields, while getPkHashCode
 * covers only domainId and flowId.
 */
public class TestWfFlowVer implements I_WfPojo {

  /**
   * 日志
   */
  public static Log log = LogFactory.getLog();

  /**
   * Transient, so default Java serialization skips it. It also takes no part in equals, hashCode
   * or toString.
   */
  public transient ResContainer templateContainer;

  /**
   * Defaults to 1 until set.
   */
  public int domainId = 1;

  public int flowId;

  /**
   * 版本号.
   */
  public int version;

  /**
   * 版本名称.
   */
  public String versionName = "0.0.0";

  /**
   * 流程版本状态。
   */
  public String status;

  /**
   * 流程最新保存的序号。
   */
  public int latestSaveSerial;

  /**
   * 可供流程运行的流程版本最新保存的序号。
   */
  public int bweUsableSaveSerial;

  public String managerId;

  public Timestamp createTime;

  public Timestamp releaseTime;

  public Timestamp sealTime;

  public String note;

  /**
   * 内部维护数据：版本数据.
   */
  private VersionData verData;


  /**
   * @return the domainId
   */
  public int getDomainId() {
    return domainId;
  }


  /**
   * @param domainId the domainId to set
   */
  public void setDomainId(int domainId) {
    this.domainId = domainId;
  }


  /**
   * @return the flowId
   */
  public int getFlowId() {
    return flowId;
  }


  /**
   * @param flowId the flowId to set
   */
  public void setFlowId(int flowId) {
    this.flowId = flowId;
  }


  /**
   * @return the version
   */
  public int getVersion() {
    return version;
  }


  /**
   * Stores the given version and derives the version name from it.
   *
   * @param version the version to derive the name from
   */
  public void setVersion(int version) {
    // Each call replaces verData with a new VersionData built from the argument and overwrites
    // versionName with its string form. Until the first call, versionName stays "0.0.0".
    this.version = version;
    this.verData = new VersionData(version);
    this.versionName = this.verData.getVerString();
  }


  /**
   * @return the versionName
   */
  public String getVersionName() {
    return versionName;
  }


  /**
   * @param versionName the versionName to set
   */
  public void setVersionName(String versionName) {
    // Setting the name directly leaves verData and version untouched, so they need not match what
    // setVersion last derived.
    this.versionName = versionName;
  }


  /**
   * @return the status
   */
  public String getStatus() {
    return status;
  }


  /**
   * @param status the status to set
   */
  public void setStatus(String status) {
    this.status = status;
  }


  /**
   * @return the latestSaveSerial
   */
  public int getLatestSaveSerial() {
    return latestSaveSerial;
  }


  /**
   * @param latestSaveSerial the latestSaveSerial to set
   */
  public void setLatestSaveSerial(int latestSaveSerial) {
    this.latestSaveSerial = latestSaveSerial;
  }


  /**
   * @return the bweUsableSaveSerial
   */
  public int getBweUsableSaveSerial() {
    return bweUsableSaveSerial;
  }


  /**
   * @param bweUsableSaveSerial the bweUsableSaveSerial to set
   */
  public void setBweUsableSaveSerial(int bweUsableSaveSerial) {
    this.bweUsableSaveSerial = bweUsableSaveSerial;
  }


  /**
   * @return the managerId
   */
  public String getManagerId() {
    return managerId;
  }


  /**
   * @param managerID the managerId to set
   */
  public void setManagerId(String managerID) {
    this.managerId = managerID;
  }



  /**
   * @return the createTime
   */
  public Timestamp getCreateTime() {
    return createTime;
  }


  /**
   * @param createTime the createTime to set
   */
  public void setCreateTime(Timestamp createTime) {
    this.createTime = createTime;
  }


  /**
   * @return the releaseTime
   */
  public Timestamp getReleaseTime() {
    return releaseTime;
  }


  /**
   * @param releaseTime the releaseTime to set
   */
  public void setReleaseTime(Timestamp releaseTime) {
    this.releaseTime = releaseTime;
  }


  /**
   * @return the sealTime
   */
  public Timestamp getSealTime() {
    return sealTime;
  }


  /**
   * @param sealTime the sealTime to set
   */
  public void setSealTime(Timestamp sealTime) {
    this.sealTime = sealTime;
  }


  /**
   * @return the note
   */
  public String getNote() {
    return note;
  }


  /**
   * @param note the note to set
   */
  public void setNote(String note) {
    this.note = note;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {

    // Keep these fields the same as in equals. version, verData and templateContainer are left out
    // of both, so objects that differ only in those are equal.
    return new HashCodeBuilder()
        .append(this.domainId)
        .append(this.flowId)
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


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object other) {
    // instanceof is false for null, so equals(null) returns false.
    if (!(other instanceof TestWfFlowVer)) {
      return false;
    }
    TestWfFlowVer castOther = (TestWfFlowVer) other;
    return new EqualsBuilder()
        .append(this.domainId, castOther.domainId)
        .append(this.flowId, castOther.flowId)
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
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this)
        .append("domainId", getDomainId())
        .append("flowId", getFlowId())
        .append("versionName", getVersionName())
        .append("status", getStatus())
        .append("latestSaveSerial", getLatestSaveSerial())
        .append("bweUsableSaveSerial", getBweUsableSaveSerial())
        .append("managerId", getManagerId())
        .append("createTime", getCreateTime())
        .append("releaseTime", getReleaseTime())
        .append("sealTime", getSealTime())
        .append("note", getNote())
        .toString();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public int getPkHashCode() {
    // Covers domainId and flowId only. For the same pair it gives the same value as
    // getStaticPkHashCode, whatever the version.
    return new HashCodeBuilder()
        .append(this.domainId)
        .append(this.flowId)
        .toHashCode();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public int getPkHashCode(String criteria) {
    // Reads the keys "domainId" and "flowId" from the criteria, with 0 passed as the fallback for
    // each. this.version is forwarded but does not change the result.
    Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
    int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
    int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
    return getStaticPkHashCode(domainId, flowId, this.version);
  }


  /**
   * 获得流程版本对象Hash号.
   *
   * @param domainId int
   * @param flowId int
   * @param version int, not used in the hash
   * @return int Hash号.
   */
  public static int getStaticPkHashCode(int domainId, int flowId, int version) {
    // Append order matters. With the builder's 17 and 37, (1, 2) gives (17*37+1)*37+2 = 23312,
    // while (2, 1) gives 23348.
    return new HashCodeBuilder()
    .append(domainId)
    .append(flowId)
    .toHashCode();
  }
}
