/*
 * Represents one connection line of a route template: four persisted key ints, source and
 * destination cell descriptions, an inflexions string and drawing data. Besides these it keeps
 * endpoint objects and port types that take no part in equality or hashing, plus two map composers
 * shared by both directions of conversion. buildDescStrings encodes the endpoints and port types
 * into sourceCellDesc and destCellDesc; decodePortDesc parses those strings back into the
 * composers and port types but leaves the endpoint objects untouched. Endpoints and port types
 * must be set before building, and the desc strings loaded before decoding.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.pif.I_Propertiable;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.TRoutePortType;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class TRouteConnection implements I_WfPojo, I_Propertiable {
  /**
   * One logger shared by all instances, used only to warn about endpoint types the builders cannot
   * encode.
   */
  static final Log log = LogFactory.getLog();
  
  // Constructors
  public TRouteConnection() {
  }

  public TRouteConnection(int templDomainId,
                          int trouteId,
                          int saveSerial,
                          int trConnectionId) {
    this.templDomainId = templDomainId;
    this.trouteId = trouteId;
    this.saveSerial = saveSerial;
    this.trConnectionId = trConnectionId;
  }

  public TRouteConnection(int templDomainId,
                          int trouteId,
                          int saveSerial,
                          int trConnectionId,
                          String sourceCellDesc,
                          String destCellDesc,
                          String inflexions,
                          String drawInfo) {
    this.templDomainId = templDomainId;
    this.trouteId = trouteId;
    this.saveSerial = saveSerial;
    this.trConnectionId = trConnectionId;
    this.sourceCellDesc = sourceCellDesc;
    this.destCellDesc = destCellDesc;
    this.inflexions = inflexions;
    this.drawInfo = drawInfo;
  }

  // Property accessors
  public int getTemplDomainId() {
    return templDomainId;
  }

  public void setTemplDomainId(int templDomainId) {
    this.templDomainId = templDomainId;
  }

  public int getTrouteId() {
    return trouteId;
  }

  public void setTrouteId(int trouteId) {
    this.trouteId = trouteId;
  }

  public int getSaveSerial() {
    return saveSerial;
  }

  public void setSaveSerial(int saveSerial) {
    this.saveSerial = saveSerial;
  }

  public int getTrConnectionId() {
    return trConnectionId;
  }

  public void setTrConnectionId(int trConnectionId) {
    this.trConnectionId = trConnectionId;
  }

  public String getSourceCellDesc() {
    return sourceCellDesc;
  }

  public void setSourceCellDesc(String sourceCellDesc) {
    this.sourceCellDesc = sourceCellDesc;
  }

  public String getDestCellDesc() {
    return destCellDesc;
  }

  public void setDestCellDesc(String destCellDesc) {
    this.destCellDesc = destCellDesc;
  }

  public String getInflexions() {
    return inflexions;
  }

  public void setInflexions(String inflexions) {
    this.inflexions = inflexions;
  }

  public String getDrawInfo() {
    return drawInfo;
  }

  public void setDrawInfo(String drawInfo) {
    this.drawInfo = drawInfo;
  }

  // Fields
  protected int templDomainId;
  protected int trouteId;
  protected int saveSerial;
  protected int trConnectionId;
  protected String sourceCellDesc;
  protected String destCellDesc;
  protected String inflexions;
  protected String drawInfo;

  /**
   * Covers only the eight persisted fields; endpoints, port types and composer contents never
   * affect the hash, so connections with the same stored strings hash alike even when they point
   * at different objects.
   */
  public int hashCode() {
    return new HashCodeBuilder()
      .append(templDomainId)
      .append(trouteId)
      .append(saveSerial)
      .append(trConnectionId)
      .append(sourceCellDesc)
      .append(destCellDesc)
      .append(inflexions)
      .append(drawInfo)
      .toHashCode();
  }

  /**
   * Uses the same field set as hashCode, so equal connections share a hash; anything not a
   * TRouteConnection, null included, is unequal.
   */
  public boolean equals(Object other) {
    if (!(other instanceof TRouteConnection))
      return false;
    TRouteConnection castOther = (TRouteConnection)other;
    return new EqualsBuilder()
      .append(templDomainId, castOther.templDomainId)
      .append(trouteId, castOther.trouteId)
      .append(saveSerial, castOther.saveSerial)
      .append(trConnectionId, castOther.trConnectionId)
      .append(sourceCellDesc, castOther.sourceCellDesc)
      .append(destCellDesc, castOther.destCellDesc)
      .append(inflexions, castOther.inflexions)
      .append(drawInfo, castOther.drawInfo)
      .isEquals();
  }

  public String toString() {
    return new ToStringBuilder(this)
      .append("templDomainId", getTemplDomainId())
      .append("trouteId", getTrouteId())
      .append("saveSerial", getSaveSerial())
      .append("trConnectionId", getTrConnectionId())
      .append("sourceCellDesc", getSourceCellDesc())
      .append("destCellDesc", getDestCellDesc())
      .append("inflexions", getInflexions())
      .append("drawInfo", getDrawInfo())
      .toString();
  }

  // 主键哈希，相关函数有getPkHashCode(criteria)和static int getStaticPkHashCode
  public int getPkHashCode() {
    return new HashCodeBuilder()
      .append(templDomainId)
      .append(trouteId)
      .append(saveSerial)
      .append(trConnectionId)
      .toHashCode();
  }

  /**
   * Hashes the key values from the criteria string rather than this object's fields, passing 0 as
   * the default for each of the four keys.
   */
  public int getPkHashCode(String criteria) {
    Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
    int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
    int trouteId = Numtool.parseInt(criteriaMap.get("trouteId"), 0);
    int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
    int trConnectionId = Numtool.parseInt(criteriaMap.get("trConnectionId"), 0);
    return getStaticPkHashCode(templDomainId, trouteId, saveSerial, trConnectionId);
  }

  public static int getStaticPkHashCode(int templDomainId, int trouteId, int saveSerial, int trConnectionId) {
    return new HashCodeBuilder()
      .append(templDomainId)
      .append(trouteId)
      .append(saveSerial)
      .append(trConnectionId)
      .toHashCode();
  }

  //----------------以下是从库结构所基础的自定义的字段------------//

  private Object sourcePojo;
  /**
   * Endpoint objects read by buildDescStrings; decodePortDesc never sets them, so after a load
   * they stay as they were unless a caller resolves them.
   */
  private Object destPojo;

  public Object getSourcePojo() {
    return sourcePojo;
  }

  public void setSourcePojo(Object sourcePojo) {
    this.sourcePojo = sourcePojo;
  }

  public Object getDestPojo() {
    return destPojo;
  }

  public void setDestPojo(Object destPojo) {
    this.destPojo = destPojo;
  }

  // 从source和dest两端生成
  public void buildDescStrings() {
    buildSourceDesc();
    buildDestDesc();
  }

  /**
   * Reused for every build and parse rather than created per call, so its content reflects
   * whichever of buildDestDesc or decodePortDesc ran last.
   */
  private final SimpleStringMapComposer destMapComposer = new SimpleStringMapComposer();

  private void buildDestDesc() {
    // Clearing first keeps keys from an earlier build or parse out of the new string; when
    // destPojo is null, destCellDesc becomes the composer's text for an empty map.
    destMapComposer.clear();
    if (destPojo != null) {
      // PortType is written for every non-null endpoint, even one rejected below. Example: a
      // TRouteCodeGenerator with codeGenButtonId 7 leaves PortType and codeGenButtonId 7 in the
      // map.
      destMapComposer.putVal("PortType", Toolfunc.toStringX(destPortType));

      if (destPojo instanceof TRouteBean) {
        TRouteBean b = (TRouteBean) destPojo;
        destMapComposer.putVal("tbeanId", b.getTbeanId());
      } else if (destPojo instanceof TRouteCodeGenerator) {
        TRouteCodeGenerator b = (TRouteCodeGenerator) destPojo;
        destMapComposer.putVal("codeGenButtonId", b.getCodeGenButtonId());
      } else if (destPojo instanceof TRouteTextExporter) {
        TRouteTextExporter b = (TRouteTextExporter) destPojo;
        destMapComposer.putVal("exporterId", b.getExporterId());
      } else {
        // The destination side accepts beans, code generators and text exporters; any other type
        // is only logged, destCellDesc ends up holding PortType alone, and no exception reaches
        // the caller.
        log.warn("Unsurpported destPojo type: %s", destPojo.getClass().getName());
      }
    }
    setDestCellDesc(destMapComposer.toString());
  }

  private final SimpleStringMapComposer sourceMapComposer = new SimpleStringMapComposer();

  private void buildSourceDesc() {
    sourceMapComposer.clear();
    if (sourcePojo != null) {
      sourceMapComposer.putVal("PortType", Toolfunc.toStringX(sourcePortType));
      //-- 数据变量类 --------//
      if (sourcePojo instanceof TRouteBeanVar) {
        // A variable endpoint records both its bean id and its varName, one key more than a plain
        // bean endpoint.
        TRouteBeanVar beanVar = (TRouteBeanVar) sourcePojo;
        sourceMapComposer.putVal("tbeanId", beanVar.getTbeanId());
        sourceMapComposer.putVal("varName", beanVar.getVarName());

      } else if (sourcePojo instanceof TRouteBean) {
        TRouteBean bean = (TRouteBean) sourcePojo;
        sourceMapComposer.putVal("tbeanId", bean.getTbeanId());
      } else if (sourcePojo instanceof TRouteCodeGenerator) {
        TRouteCodeGenerator b = (TRouteCodeGenerator) sourcePojo;
        sourceMapComposer.putVal("codeGenButtonId", b.getCodeGenButtonId());
      } else {
        // The source side accepts bean variables, beans and code generators; a text exporter or
        // any other type lands here and leaves only PortType in sourceCellDesc.
        log.warn("Unsurpported sourcePojo type: %s", sourcePojo.getClass().getName());
      }
    }
    setSourceCellDesc(sourceMapComposer.toString());
  }

  //-----------侧面字段: 源和目标端口的类型-------------

  private TRoutePortType sourcePortType;
  /**
   * buildDescStrings writes both port types as the PortType entry, and decodePortDesc overwrites
   * both fields from that entry.
   */
  private TRoutePortType destPortType;

  public TRoutePortType getSourcePortType() {
    return sourcePortType;
  }

  public void setSourcePortType(TRoutePortType sourcePortType) {
    this.sourcePortType = sourcePortType;
  }

  public TRoutePortType getDestPortType() {
    return destPortType;
  }

  public void setDestPortType(TRoutePortType destPortType) {
    this.destPortType = destPortType;
  }

  /** 解析Desc，从其中抽取针脚连接在线结点的信息 */
  public void decodePortDesc() {
    // Parses the stored strings into the shared composers, after which getSourceMapComposer and
    // getDestMapComposer expose the endpoint ids (tbeanId, varName, codeGenButtonId or exporterId)
    // for callers to resolve.
    sourceMapComposer.parse(sourceCellDesc);
    destMapComposer.parse(destCellDesc);

    // A missing PortType entry is looked up as the empty string; which port type that yields is
    // left to Templtool.getRoutePortType.
    sourcePortType = Templtool.getRoutePortType(sourceMapComposer.getVal("PortType", ""));
    destPortType = Templtool.getRoutePortType(destMapComposer.getVal("PortType", ""));
  }

  /**
   * Returns the live composer, so a later build or decode changes what the caller sees.
   */
  public SimpleStringMapComposer getDestMapComposer() {
    return destMapComposer;
  }

  public SimpleStringMapComposer getSourceMapComposer() {
    return sourceMapComposer;
  }

  //=================================================================================================
  //-----------------------------接口实现-------------------------
  // 与属性框交互的一些实现方法.
  public String[] getEditableProperties() {
    // No property is editable; a fresh empty array is returned on each call.
    return new String[0];
  }

  //以下来自I_Propertiable
  public WfPropertyView getPropertyView(String key) {
    // Returns null for every key, so property-view callers must handle a null view for
    // connections.
    return null;
  }

}
