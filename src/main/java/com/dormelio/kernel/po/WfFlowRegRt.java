/*
 * Keeps the runtime state of one registered flow: it wraps a WfFlowReg pojo and indexes the flow's
 * versions (WfFlowVerRt, keyed by versionId) and its saved builds (WfFlowBuildRt, keyed by save
 * serial). addBuild is the main entry. It files the build under its serial, creates the owning
 * version on demand through addFlowVer, hands the build to that version and advances
 * theLatestVerBuild. theLatestVer and theLatestVerBuild are caches kept in step only by the add
 * and remove methods here, so editing flowVerList, buildList or buildSerials directly leaves them
 * stale. getBuild and getLatestSaveSerial use those caches and the ascending serial set to find
 * the newest build and to number the next one.
 */
package com.dormelio.kernel.po;

import com.dormelio.kernel.ResContainer;
import com.dormelio.log.I_WfLog;
import com.dormelio.log.WfLoggerPool;
import com.dormelio.pub.I_HasPojo;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.beanutils.PropertyUtils;

@XmlRootElement
public class WfFlowRegRt implements I_DupKey, I_HasPojo<WfFlowReg> {
  private static final long serialVersionUID = 20090527L;
  public static Log log = LogFactory.getLog();
  public transient I_WfLog businessLogger;
  /**
   * Insertion-ordered, so iteration follows the order in which versions were added, not their ids.
   */
  private transient Map<Integer, WfFlowVerRt> flowVerList = new LinkedHashMap<>();

  /**
   * 最新版本（版本号最大者）。
   */
  public transient WfFlowVerRt theLatestVer = null;
  /**
   * Mirrors the keys of buildList; getLatestSaveSerial takes its last element as the highest
   * serial.
   */
  protected TreeSet<Integer> buildSerials = new TreeSet<>(); // buildList key ascending set
  /**
   * 全部保存版本的缓存集合，以保存流水号为key快速获取一个保存的定义（WfFlowBuild）。
   * 上述flowVerList成员变量将一个流程的各个不同修订的保存版本（WfFlowBuild）聚合在一起。
   */
  public transient TreeMap<Integer, WfFlowBuildRt> buildList = new TreeMap<>();
  /**
   * 保存流水号最大的保存定义。
   */
  public transient WfFlowBuildRt theLatestVerBuild;

  public int bweUsableSaveSerial;
  public transient ResContainer templateContainer;
  /**
   * Final and handed out as-is by getPojo; getFlowId, getFlowName, getSummaryText and toString all
   * read through it.
   */
  private final WfFlowReg pojo;

  /**
   * Delegates with a null container, flowId 0 and empty strings, so the pojo gets domainId 1 and
   * mainType "M" from the long constructor.
   */
  public WfFlowRegRt() {
    this(null, 0, "", "", "", "", "", 1, 1, true, null, null, "", "");
  }

  /**
   * Wraps an existing record unchanged; the version and build indexes start empty.
   */
  public WfFlowRegRt(ResContainer templateContainer, WfFlowReg flow) {
    this.templateContainer = templateContainer;
    this.pojo = flow;
  }

  /**
   * Uses the decimal flowId as both name and label; for example, flowId 42 gives flowName "42" and
   * flowLabel "42".
   */
  public WfFlowRegRt(ResContainer templateContainer, int flowId) {
    this(templateContainer, flowId, "", "" + flowId, "" + flowId, "", "", 1, 1, true, null, null, "", "");
  }

  public WfFlowRegRt(ResContainer templateContainer, int flowId, String flowPath, String flowName, String flowLabel,
                     String func, String icon, int defEditingVer, int defRunningVer, boolean activeFlag, Timestamp validityPeriodStart, Timestamp validityPeriodEnd,
                     String note,
                     String author) {
    this.templateContainer = templateContainer;
    // domainId, mainType, subType and parentId are fixed here as 1, "M", "" and 0, and both byte
    // arrays are null.
    this.pojo = new WfFlowReg(1, flowId, flowPath, flowName, flowLabel, func, "M", "", 0, null, null,
                              defEditingVer, defRunningVer, activeFlag, validityPeriodStart, validityPeriodEnd, note, author);
    businessLogger = WfLoggerPool.getLogger(flowName);
  }

  public int getFlowId() {
    return this.pojo.getFlowId();
  }

  public String getFlowName() {
    return this.pojo.getFlowName();
  }

  public void addFlowVer(WfFlowVerRt flowVer) {
    // A version whose id is already present replaces the old map entry; the back-reference set
    // next lets the version reach its flow.
    getFlowVerList().put(flowVer.getVersionId(), flowVer);
    flowVer.flow = this;
    if (SGlobal.debugLogEnable) {
      log.debug("flow <%s> add version:<%s>", getFlowName(), flowVer.versionName);
    }
    // Keeps theLatestVer as the highest versionId seen, and a tie keeps the current one; for
    // example, adding ids 2, 5 and 3 leaves id 5.
    if (this.theLatestVer == null) {
      this.theLatestVer = flowVer;
    } else {
      if (flowVer.getVersionId() > this.theLatestVer.getVersionId()) {
        theLatestVer = flowVer;
      }
    }
  }

  /**
   * Recreates an empty map when the field is null, including after setFlowVerList(null), so
   * callers never receive null.
   */
  public Map<Integer, WfFlowVerRt> getFlowVerList() {
    if (this.flowVerList == null) {
      this.flowVerList = new LinkedHashMap<Integer, WfFlowVerRt>();
    }
    return this.flowVerList;
  }

  public WfFlowVerRt getFlowVer(int version) {
    return getFlowVerList().get(version);
  }

  public WfFlowBuildRt getFlowVerBuild(int saveSerial) {
    return this.getBuild(saveSerial);
  }

  public boolean removeFlowVer(int version, StringBuffer errInfo) {
    boolean ret = getFlowVerList().remove(version) != null;
    if (!ret) {
      errInfo.append("version " + version + " not found.");
      return false;
    }

    // The latest version is found again by a full scan because the removed one may have been the
    // maximum. Removing 5 from {2,3,5} makes 3 the latest; removing the only version leaves null
    // and reports 0.
    this.theLatestVer = null;
    for (WfFlowVerRt s : getFlowVerList().values()) {
      if (this.theLatestVer == null || s.getVersionId() > this.theLatestVer.getVersionId()) {
        theLatestVer = s;
      }
    }
    int v = this.theLatestVer == null ? 0 : this.theLatestVer.getVersionId();
    // errInfo receives text on success as well as on failure, so callers should test the returned
    // boolean rather than whether errInfo is empty.
    errInfo.
        append("removeFlowVer " + getFlowId() + ", " + version + " ok. new latestVer is " + v);
    return true;
  }

  public String overview() {
    return Wftool.overviewObjectFields(this, "*", "    ", "; ", false, null);
  }

  public TreeMap<Integer, WfFlowBuildRt> getBuildList() {
    if (this.buildList == null) {
      this.buildList = new TreeMap<>();
    }
    return this.buildList;
  }

  public void removeBuild(int saveSerial, boolean removeSerialReg) {
    throw new RuntimeException("removeBuild not implemented now.");
  }

  public void addBuild(WfFlowBuildRt fvb) {
    fvb.flow = this;
    getBuildList().put(fvb.getSaveSerial(), fvb);
    buildSerials.add(fvb.getSaveSerial());
    // A build whose versionId has no version yet gets one made for it. Same-named bean properties
    // are copied from the build's pojo, and a copy failure is only logged. The version number is
    // then forced to 0.0.1 before the version is registered through addFlowVer.
    WfFlowVerRt flowVer = getFlowVerList().get(fvb.getVersionId());
    if (flowVer == null) {
      //创建之
      WfFlowVer vpojo = new WfFlowVer();
      try {
        PropertyUtils.copyProperties(vpojo, fvb.getPojo());
      } catch (Exception ex) {
        log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
      }
      vpojo.setMainVersion(0);
      vpojo.setSubVersion(0);
      vpojo.setGrandChildVersion(1);
      flowVer = new WfFlowVerRt(this, vpojo);
      flowVer.setVersionId(fvb.getVersionId());
      this.addFlowVer(flowVer);
    }
    // Runs after addFlowVer, so the version is already indexed when it takes the build.
    flowVer.addBuild(fvb, true);
    if (this.theLatestVerBuild == null) {
      this.theLatestVerBuild = fvb;
    } else {
      // Only a strictly larger serial becomes the newest build, and if it has no pages it inherits
      // those of the previous newest. For example, serial 6 added after 5 takes 5's flowPages when
      // its own are null. A lower serial added later leaves the newest unchanged.
      if (fvb.getSaveSerial() > this.theLatestVerBuild.getSaveSerial()) {
        if (fvb.flowPages == null) {
          fvb.flowPages = this.theLatestVerBuild.flowPages;//把前一个修订版本的flowPage带走
        }
        this.theLatestVerBuild = fvb;
      }
    }
  }

  public boolean removeBuild(int saveSerial, StringBuffer errInfo) {
    WfFlowBuildRt fvb = this.getBuild(saveSerial);
    if (fvb == null) {
      errInfo.append("saveSerial <").append(saveSerial).append("> not found. removeBuild failed.");
      return false;
    }
    assert (fvb.flowVer != null);
    // The build leaves the flow-level indexes before its version is asked to drop it, and the
    // method returns the version's result.
    getBuildList().remove(saveSerial);
    buildSerials.remove(saveSerial);
    // When the newest build goes, the replacement is the highest remaining serial, taken from the
    // TreeMap's last entry, or null if none remain; removing 7 from {3,5,7} makes 5 the newest.
    if (fvb == this.theLatestVerBuild) {
      this.theLatestVerBuild = getBuildList().isEmpty() ? null : getBuildList().lastEntry().getValue();
    }
    return fvb.flowVer.removeBuild(saveSerial, errInfo);
  }

  public WfFlowBuildRt getBuild(int saveSerial) {
    // Serial 0 means "the newest build", so a build stored under serial 0 cannot be fetched by
    // number.
    if (saveSerial == 0) {
      return this.theLatestVerBuild;
    }
    return this.getBuildList().get(saveSerial);
  }

  /**
   * @return int 如果一个修订版都没有，则返回0。
   */
  public int getLatestSaveSerial() {
    // An empty set means no build has been added yet.
    if (buildSerials.isEmpty()) {
      return 0;
    }
    return buildSerials.last();
  }

  /**
   * Serials {2,7} give 8 and an empty flow gives 1. Gaps left by removed serials are reused only
   * when the highest is removed: removing 7 from {2,7} makes the next serial 3.
   */
  public int getNewSaveSerial() {
    return getLatestSaveSerial() + 1;
  }

  /**
   * Supplies flowId as the first I_DupKey key; getK2 supplies the flow name as the second.
   */
  @Override
  public Integer getK1() {
    return this.getFlowId();
  }

  @Override
  public String getK2() {
    return this.getFlowName();
  }

  public String getSummaryText(String sepa) {
    StringBuilder sb = new StringBuilder();
    sb.append("flowId=").append(this.getFlowId())
        .append(sepa).append("flowName=").append(this.getFlowName())
        .append(sepa).append("flowLabel=").append(this.pojo.getFlowLabel())
        .append(sepa).append("func=").append(this.pojo.getFunc());
    return sb.toString();
  }

  /**
   * Changes the pojo's name and lets each saved build react through onRenameFlow; versions are not
   * visited.
   */
  public void renameFlow(String newName, StringBuffer errInfo) {
    this.pojo.setFlowName(newName);
    if (this.buildList != null) {
      for (WfFlowBuildRt fvb : this.buildList.values()) {
        fvb.onRenameFlow(newName);
      }
    }
  }

  public WfFlowReg getPojo() {
    return pojo;
  }

  /**
   * Prints a subset of the pojo that includes author and createTime, which WfFlowReg.toString
   * leaves out.
   */
  public String toString() {
    return "WfFlowRegRt{"
           + "domainId=" + pojo.getDomainId()
           + ", flowId=" + pojo.getFlowId()
           + ", flowName=" + pojo.getFlowName()
           + ", flowLabel=" + pojo.getFlowLabel()
           + ", mainType=" + pojo.getMainType()
           + ", activeFlag=" + pojo.isActiveFlag()
           + ", author=" + pojo.getAuthor()
           + ", createTime=" + pojo.getCreateTime()
           + '}';
  }

  /**
   * Replaces the map wholesale, without updating theLatestVer or setting the versions' flow
   * back-references.
   */
  public void setFlowVerList(Map<Integer, WfFlowVerRt> flowVerList) {
    this.flowVerList = flowVerList;
  }

  /**
   * Returns the live set, so additions or removals made by callers change getLatestSaveSerial and
   * getNewSaveSerial directly.
   */
  public TreeSet<Integer> getBuildSerials() {
    return buildSerials;
  }
}
