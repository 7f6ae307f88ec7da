/*
 * Holds one code-generator button record of a route template, keyed by four ints (templDomainId,
 * trouteId, saveSerial, codeGenButtonId) and carrying a button name, two content-template ids and
 * three free-text strings. Equality and hashCode cover all ten fields, while the primary-key hash
 * covers only the four key fields. The static and criteria-string variants rebuild that same key
 * hash, so a stored object and a lookup request can be matched. The property-view methods tell a
 * property editor which fields it may show and change.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.pif.I_Propertiable;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.WfPropertyView;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class TRouteCodeGenerator implements I_WfPojo, I_DupKey<Integer, String>, I_Propertiable {

  // Constructors
  public TRouteCodeGenerator() {
  }

  /**
   * Key-only constructor: the name and the three text fields stay null, and both content-template
   * ids stay 0 until set.
   */
  public TRouteCodeGenerator(int templDomainId,
                             int trouteId,
                             int saveSerial,
                             int codeGenButtonId) {
    this.templDomainId = templDomainId;
    this.trouteId = trouteId;
    this.saveSerial = saveSerial;
    this.codeGenButtonId = codeGenButtonId;
  }

  public TRouteCodeGenerator(int templDomainId,
                             int trouteId,
                             int saveSerial,
                             int codeGenButtonId,
                             String codeGenButtonName,
                             int contentTemplDomainId,
                             int contentTemplId,
                             String enabledContents,
                             String drawInfo,
                             String helpInfo) {
    this.templDomainId = templDomainId;
    this.trouteId = trouteId;
    this.saveSerial = saveSerial;
    this.codeGenButtonId = codeGenButtonId;
    this.codeGenButtonName = codeGenButtonName;
    this.contentTemplDomainId = contentTemplDomainId;
    this.contentTemplId = contentTemplId;
    this.enabledContents = enabledContents;
    this.drawInfo = drawInfo;
    this.helpInfo = helpInfo;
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

  public int getCodeGenButtonId() {
    return codeGenButtonId;
  }

  public void setCodeGenButtonId(int codeGenButtonId) {
    this.codeGenButtonId = codeGenButtonId;
  }

  public String getCodeGenButtonName() {
    return codeGenButtonName;
  }

  public void setCodeGenButtonName(String codeGenButtonName) {
    this.codeGenButtonName = codeGenButtonName;
  }

  public int getContentTemplDomainId() {
    return contentTemplDomainId;
  }

  public void setContentTemplDomainId(int contentTemplDomainId) {
    this.contentTemplDomainId = contentTemplDomainId;
  }

  public int getContentTemplId() {
    return contentTemplId;
  }

  public void setContentTemplId(int contentTemplId) {
    this.contentTemplId = contentTemplId;
  }

  public String getEnabledContents() {
    return enabledContents;
  }

  public void setEnabledContents(String enabledContents) {
    this.enabledContents = enabledContents;
  }

  public String getDrawInfo() {
    return drawInfo;
  }

  public void setDrawInfo(String drawInfo) {
    this.drawInfo = drawInfo;
  }

  public String getHelpInfo() {
    return helpInfo;
  }

  public void setHelpInfo(String helpInfo) {
    this.helpInfo = helpInfo;
  }

  // Fields
  protected int templDomainId;
  protected int trouteId;
  protected int saveSerial;
  protected int codeGenButtonId;
  protected String codeGenButtonName;
  protected int contentTemplDomainId;
  protected int contentTemplId;
  protected String enabledContents;
  protected String drawInfo;
  protected String helpInfo;

  /**
   * Hashes all ten fields in the same order that equals compares them, so equal objects get equal
   * hashes; because the mutable strings take part too, changing any field while the object sits in
   * a hash-based collection makes it unfindable there.
   */
  public int hashCode() {
    return new HashCodeBuilder()
      .append(templDomainId)
      .append(trouteId)
      .append(saveSerial)
      .append(codeGenButtonId)
      .append(codeGenButtonName)
      .append(contentTemplDomainId)
      .append(contentTemplId)
      .append(enabledContents)
      .append(drawInfo)
      .append(helpInfo)
      .toHashCode();
  }

  /**
   * Any object that is not a TRouteCodeGenerator, null included, is unequal; string fields are
   * compared null-safely, so two null names count as equal.
   */
  public boolean equals(Object other) {
    if (!(other instanceof TRouteCodeGenerator))
      return false;
    TRouteCodeGenerator castOther = (TRouteCodeGenerator)other;
    return new EqualsBuilder()
      .append(templDomainId, castOther.templDomainId)
      .append(trouteId, castOther.trouteId)
      .append(saveSerial, castOther.saveSerial)
      .append(codeGenButtonId, castOther.codeGenButtonId)
      .append(codeGenButtonName, castOther.codeGenButtonName)
      .append(contentTemplDomainId, castOther.contentTemplDomainId)
      .append(contentTemplId, castOther.contentTemplId)
      .append(enabledContents, castOther.enabledContents)
      .append(drawInfo, castOther.drawInfo)
      .append(helpInfo, castOther.helpInfo)
      .isEquals();
  }

  public String toString() {
    return new ToStringBuilder(this)
      .append("templDomainId", getTemplDomainId())
      .append("trouteId", getTrouteId())
      .append("saveSerial", getSaveSerial())
      .append("codeGenButtonId", getCodeGenButtonId())
      .append("codeGenButtonName", getCodeGenButtonName())
      .append("contentTemplDomainId", getContentTemplDomainId())
      .append("contentTemplId", getContentTemplId())
      .append("enabledContents", getEnabledContents())
      .append("drawInfo", getDrawInfo())
      .append("helpInfo", getHelpInfo())
      .toString();
  }

  // 主键哈希，相关函数有getPkHashCode(criteria)和static int getStaticPkHashCode
  public int getPkHashCode() {
    // Uses exactly the four key fields in the same order as getStaticPkHashCode, so
    // getPkHashCode() equals getStaticPkHashCode(templDomainId, trouteId, saveSerial,
    // codeGenButtonId) for any object; changing the fields or their order in only one of the three
    // methods breaks matching between them.
    return new HashCodeBuilder()
      .append(templDomainId)
      .append(trouteId)
      .append(saveSerial)
      .append(codeGenButtonId)
      .toHashCode();
  }

  /**
   * Ignores this object's fields, which the locals shadow, and hashes the key values named in the
   * criteria string instead, passing 0 as the default to each parse; where that default applies,
   * criteria lacking saveSerial hash like a key whose saveSerial is 0.
   */
  public int getPkHashCode(String criteria) {
    Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
    int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
    int trouteId = Numtool.parseInt(criteriaMap.get("trouteId"), 0);
    int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
    int codeGenButtonId = Numtool.parseInt(criteriaMap.get("codeGenButtonId"), 0);
    return getStaticPkHashCode(templDomainId, trouteId, saveSerial, codeGenButtonId);
  }

  /**
   * Static so a key hash can be computed from bare ids without an object; the result depends on
   * value order, so swapping trouteId and saveSerial generally gives a different hash.
   */
  public static int getStaticPkHashCode(int templDomainId, int trouteId, int saveSerial, int codeGenButtonId) {
    return new HashCodeBuilder()
      .append(templDomainId)
      .append(trouteId)
      .append(saveSerial)
      .append(codeGenButtonId)
      .toHashCode();
  }

  /**
   * The int button id is autoboxed to Integer and paired with the name from getK2.
   */
  public Integer getK1() {
    return codeGenButtonId;
  }

  public String getK2() {
    return codeGenButtonName;
  }

  /**
   * Only these four fields are offered for editing; the key fields, the button name and drawInfo
   * are left out.
   */
  static final String[] editableProperties = {
    "contentTemplDomainId", "contentTemplId", "enabledContents", "helpInfo",
  };

  /**
   * Returns the shared static array itself, so a caller that writes into it changes the list for
   * every instance.
   */
  public String[] getEditableProperties() {
    return editableProperties;
  }

  /**
   * Builds the same text-field view, labelled with the key, for any key asked, including keys not
   * in editableProperties; only helpInfo is additionally marked setable.
   */
  public WfPropertyView getPropertyView(String key) {
    WfPropertyView pv;
    pv = new WfPropertyView(key, 0, key, 's', 's', "", "", false, false,
      'c', "", WfPropertyView.EditStyleDef.TextField.toString(),
      "", "", false, false, "", false);
    if ("helpInfo".equals(key)) {
      pv.setSetable(true);
      return pv;
    } else {
      return pv;
    }
  }
}
