package com.dormelio.api.remote.test;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Abstract record of one saved build of a flow version. equals and hashCode cover domainId,
 * flowId, saveSerial, script, note and saveTime. version, wfPackage and the three maps are not
 * compared.
 */
public abstract class TestWfFlowVerBuild implements Serializable {


  /**
   * Changing this value stops instances serialized under the old value from deserializing.
   */
  private static final long serialVersionUID = 20090527L;

  /**
   * 日志.
   */
  public static Log log = LogFactory.getLog();

  public int domainId = 1;

  public int flowId;

  public int version;

  public int saveSerial;

  public String script;

  public String note;

  public Timestamp saveTime;

  /**
   * 内部维护数据：所属包.
   */
  private String wfPackage;

  /**
   * 主体数据：所有主体<br>.
   * 数据结构：Map[主体编号, WfSubjectRt主体]
   */
  public Map<String, WfSubjectRt> subjectList = new TreeMap<String, WfSubjectRt>();

  /**
   * 主体数据：所有节点<br>.
   * 数据结构：Map[节点编号, WfNodeRt主体]
   */
  public Map<String, WfNodeRt> nodeList = new TreeMap<String, WfNodeRt>();

  /**
   * 主体数据：所有模板序号.
   * 数据结构：Map[模板对象编号, 实例对象编号]
   */
  public Map<String, Integer> nameSerialList = new HashMap();

  /**
   * Returns the empty string here. The class is abstract and the method is not final, so
   * subclasses may override it.
   */
  public String getClassName() {
    return "";
  }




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
    // Stays 0 unless the public field is assigned directly, because setVersion discards its
    // argument.
    return version;
  }


  /**
   * Does nothing; the version is not stored.
   *
   * @param version ignored
   */
  public void setVersion(int version) {
  }


  /**
   * @return the saveSerial
   */
  public int getSaveSerial() {
    return saveSerial;
  }


  /**
   * @param saveSerial the saveSerial to set
   */
  public void setSaveSerial(int saveSerial) {
    this.saveSerial = saveSerial;
  }


  /**
   * @return the script
   */
  public String getScript() {
    return script;
  }


  /**
   * @param script the script to set
   */
  public void setScript(String script) {
    // Stores the result of Wftool.getSafeStringOnText, so getScript may return something other
    // than the exact string passed in.
    this.script = Wftool.getSafeStringOnText(script);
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
   * @return the saveTime
   */
  public Timestamp getSaveTime() {
    return saveTime;
  }


  /**
   * @param saveTime the saveTime to set
   */
  public void setSaveTime(Timestamp saveTime) {
    this.saveTime = saveTime;
  }



  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {

    return new HashCodeBuilder()
        .append(this.domainId)
        .append(this.flowId)
        .append(this.saveSerial)
        .append(this.script)
        .append(this.note)
        .append(this.saveTime)
        .toHashCode();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof TestWfFlowVerBuild)) {
      return false;
    }
    TestWfFlowVerBuild castOther = (TestWfFlowVerBuild) other;
    return new EqualsBuilder()
        .append(this.domainId, castOther.domainId)
        .append(this.flowId, castOther.flowId)
        .append(this.saveSerial, castOther.saveSerial)
        .append(this.script, castOther.script)
        .append(this.note, castOther.note)
        .append(this.saveTime, castOther.saveTime)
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
        .append("saveSerial", getSaveSerial())
        .append("script", getScript())
        .append("note", getNote())
        .append("saveTime", getSaveTime())
        .toString();
  }

  public int getPkHashCode() {
    // Unlike TestWfFlowVer, this key hash includes saveSerial. Saves of the same flow therefore
    // hash differently in general.
    return getPkHashCode(this.domainId, this.flowId, this.saveSerial);
  }


  public static int getPkHashCode(int domainId, int flowId, int saveSerial) {
    return new HashCodeBuilder()
    .append(domainId)
    .append(flowId)
    .append(saveSerial)
    .toHashCode();
  }

  /**
   * 保存模板指针。
   *
   * @param templateID String
   * @param pointer int
   */
  public void saveNamePointer(String templateID, int pointer) {
    // A later call with the same templateID replaces the earlier pointer. The int is autoboxed to
    // Integer.
    this.nameSerialList.put(templateID, pointer);
  }

}
