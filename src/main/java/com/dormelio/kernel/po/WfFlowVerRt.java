/*
 * Holds the runtime state of one version of a flow: its domain, flow and version ids, the
 * three-part version number and display name, status and lifecycle timestamps, and the sorted set
 * of save serials of the builds made under it. It is built either from a persisted WfFlowVer,
 * whose properties are copied in and which is kept for write-through and getPojo, or from the
 * owning flow plus version numbers, in which case versionName is derived through VersionData.
 * Builds are attached with addBuild, which records the serial and points the build back here.
 * getBuild serves serial 0 from the cached latest build and hands other serials to the owning
 * flow. Lookup keys are hashed from domainId, flowId and versionId only.
 */
package com.dormelio.kernel.po;

import com.dormelio.kernel.ResContainer;
import com.dormelio.pub.I_HasPojo;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.PropertyTool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.VersionData;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Marked as a JAXB root element so an instance can be marshalled to XML as a document of its own.
 */
@XmlRootElement
public class WfFlowVerRt implements I_HasPojo<WfFlowVer>
{
	private static final long serialVersionUID = 20090527L;
	public static Log log = LogFactory.getLog();

	/**
	 * Defaults to 1; the parts constructor never assigns it, so versions built that way stay in
	 * domain 1 unless setDomainId is called.
	 */
	public int domainId = 1;
	public int flowId;
	protected int versionId;
	protected int mainVersion;
	protected int subVersion;
	protected int grandChildVersion;

	/**
	 * Stays "0.0.0" until the parts constructor or setVersion replaces it with the string produced
	 * by VersionData.
	 */
	public String versionName = "0.0.0";
	public String status;
	
	/**
	 * A TreeSet keeps serials in ascending order and drops duplicates, so last() is the highest
	 * serial, which is what getLatestSaveSerial reports.
	 */
	public TreeSet<Integer> buildSerials = new TreeSet<Integer>();
	
	public int bweUsableSaveSerial;
	
	public String managerId;
	public Timestamp createTime;
	public Timestamp releaseTime;
	public Timestamp sealTime;
	public String note;
	
	/**
	 * The parts constructor shares the owning flow's container reference here rather than building
	 * a new one.
	 */
	public transient ResContainer templateContainer;
	
	public transient WfFlowRegRt flow;
	
	/**
	 * Returned by getBuild(0); nothing in this class assigns it, so it is null until a caller sets
	 * it.
	 */
	public transient WfFlowBuildRt theLatestVerBuild;
	
	/**
	 * Used only to produce versionName; no other member reads it.
	 */
	private VersionData verData;
	
	/**
	 * Set only by the pojo constructor; setFlowId writes through to it when present, and getPojo
	 * returns it, or null for the other constructors.
	 */
	private WfFlowVer pojo;

	public WfFlowVerRt()
	{

	}
	
	/**
	 * Wraps a persisted pojo; its fields (flowId, versionId, version parts, serials, ...) are
	 * copied into this object. verData stays null.
	 */
	public WfFlowVerRt(WfFlowRegRt flow, WfFlowVer flowVer)
	{
		this.flow = flow;
		this.pojo = flowVer;
		PropertyTool.copyProperties(this, flowVer);
	}
	
	public WfFlowVerRt(WfFlowRegRt flow, int versionId, int mainVersion, int subVersion,
			int grandChildVersion)
	{
		this.flow = flow;
		// flow must be non-null here, since both its id and its template container are read from
		// it.
		this.flowId = flow.getFlowId();
		this.versionId = versionId;
		this.templateContainer = flow.templateContainer;
		
		this.mainVersion = mainVersion;
		this.subVersion = subVersion;
		this.grandChildVersion = grandChildVersion;
		
		// The display name is derived from versionId alone; the main, sub and grand-child
		// arguments do not feed into it.
		this.verData = new VersionData(versionId);
		this.versionName = this.verData.getVerString();
		
		// The global flag keeps the message string from being built when debug logging is off.
		if (SGlobal.debugLogEnable)
		{
			log.debug("Flow version is : " + versionId);
		}
	}

	public int getDomainId()
	{
		return domainId;
	}

	public void setDomainId(int domainId)
	{
		this.domainId = domainId;
	}

	public int getFlowId()
	{
		return flowId;
	}

	/**
	 * Also writes through to the pojo when this instance wraps one.
	 */
	public void setFlowId(int flowId)
	{
		this.flowId = flowId;
		if (this.pojo != null)
		{
			this.pojo.setFlowId(flowId);
		}
	}

	/**
	 * Replaces only verData and versionName; versionId and the three version parts keep their old
	 * values.
	 */
	public void setVersion(int version)
	{
		this.verData = new VersionData(version);
		this.versionName = this.verData.getVerString();
	}

	public String getVersionName()
	{
		return this.versionName;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public int getVersionId()
	{
		return versionId;
	}

	public void setVersionId(int versionId)
	{
		this.versionId = versionId;
	}

	public int getMainVersion()
	{
		return mainVersion;
	}

	public void setMainVersion(int mainVersion)
	{
		this.mainVersion = mainVersion;
	}

	public int getSubVersion()
	{
		return subVersion;
	}

	public void setSubVersion(int subVersion)
	{
		this.subVersion = subVersion;
	}
	
	public int getGrandChildVersion()
	{
		return grandChildVersion;
	}

	public void setGrandChildVersion(int grandChildVersion)
	{
		this.grandChildVersion = grandChildVersion;
	}

	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
	
	/**
	 * An empty set yields 0. With serials {3, 7, 12} the result is 12.
	 */
	public int getLatestSaveSerial()
	{
		if(buildSerials.isEmpty())
			return 0;
	
		return buildSerials.last();
	}

	public void setLatestSaveSerial(int latestSaveSerial)
	{
		// The latest save serial is derived from buildSerials
	}

	public int getBweUsableSaveSerial()
	{
		return this.bweUsableSaveSerial;
	}

	public void setBweUsableSaveSerial(int bweUsableSaveSerial)
	{
		this.bweUsableSaveSerial = bweUsableSaveSerial;
	}
	
	public String getManagerId()
	{
		return managerId;
	}

	public void setManagerId(String managerID)
	{
		this.managerId = managerID;
	}

	public Timestamp getCreateTime()
	{
		return this.createTime;
	}

	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}

	public Timestamp getReleaseTime()
	{
		return releaseTime;
	}

	public void setReleaseTime(Timestamp releaseTime)
	{
		this.releaseTime = releaseTime;
	}

	public Timestamp getSealTime()
	{
		return this.sealTime;
	}

	public void setSealTime(Timestamp sealTime)
	{
		this.sealTime = sealTime;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	/**
	 * Hashes every descriptive field plus the derived latest serial, so changing any of them, or
	 * adding a higher build serial, changes the hash of an instance already held in a hash-based
	 * collection.
	 */
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder().append(this.domainId).append(this.flowId).append(
				this.versionId).append(this.mainVersion).append(this.subVersion).append(this.grandChildVersion)
				.append(this.versionName).append(this.status).append(getLatestSaveSerial()).append(
						this.bweUsableSaveSerial).append(this.managerId).append(
						this.createTime).append(this.releaseTime).append(this.sealTime).append(
						this.note).toHashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof WfFlowVerRt))
		{
			return false;
		}
		WfFlowVerRt castOther = (WfFlowVerRt) other;
		return new EqualsBuilder().append(this.domainId, castOther.domainId).append(this.flowId,
				castOther.flowId).append(this.versionId, castOther.versionId).append(this.mainVersion,
				castOther.mainVersion).append(this.subVersion, castOther.subVersion).
				append(this.grandChildVersion, castOther.grandChildVersion)
				.append(this.versionName, castOther.versionName).append(
						this.status, castOther.status).append(
								this.bweUsableSaveSerial, castOther.bweUsableSaveSerial).append(
						this.managerId, castOther.managerId).append(
						this.createTime, castOther.createTime).append(this.releaseTime,
						castOther.releaseTime).append(this.sealTime, castOther.sealTime).append(
						this.note, castOther.note).isEquals();
	}

	@Override
	public String toString()
	{

		return new ToStringBuilder(this).append("domainId", this.getDomainId()).append("flowId",
				this.getFlowId()).append("versionId", this.getVersionId()).append("mainVersion",
				this.getMainVersion()).
				append("subVersion", this.getSubVersion()).
				append("grandChildVersion", this.getGrandChildVersion()).
				append("versionName", this.getVersionName()).
				append("status", this.getStatus()).append("latestSaveSerial", this.getLatestSaveSerial())
				.append("bweUsableSaveSerial", this.getBweUsableSaveSerial()).append("managerId", this.getManagerId())
				.append("createTime", this.getCreateTime()).append("releaseTime", this.getReleaseTime()).
				append("sealTime", this.getSealTime()).append("note", this.getNote()).toString();
	}

	/**
	 * Covers only the key fields; getStaticPkHashCode with the same three values gives the same
	 * number, so an instance and a bare key match.
	 */
	public int getPkHashCode()
	{
		return new HashCodeBuilder().append(domainId).append(flowId).append(versionId).toHashCode();
	}

	/**
	 * The locals shadow the fields, so the result depends only on the criteria string; each key
	 * falls back to the default 0 given to Numtool.parseInt.
	 */
	public int getPkHashCode(String criteria)
	{
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		
		int domainId = Numtool.parseInt(criteriaMap.get("domainId"), 0);
		int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
		int versionId = Numtool.parseInt(criteriaMap.get("versionId"), 0);
		
		return getStaticPkHashCode(domainId, flowId, versionId);
	}

	public static int getStaticPkHashCode(int domainId, int flowId, int versionId)
	{
		return new HashCodeBuilder().append(domainId).append(flowId).append(versionId).toHashCode();
	}
	
	/**
	 * Recreates the set if something has set it to null, and returns the live set, so callers that
	 * add or remove through it change getLatestSaveSerial directly.
	 */
	public Set<Integer> getBuildList()
	{
		if(buildSerials == null)
			buildSerials = new TreeSet<Integer>();
		
		return buildSerials;
	}
	
	/**
	 * Records the build's serial and sets its back-link to this version. The assert only runs when
	 * assertions are enabled.
	 */
	protected void addBuild(WfFlowBuildRt fvb, boolean updateLatestSerial)
	{
		getBuildList().add(fvb.getSaveSerial());
		fvb.flowVer = this;
		assert fvb.flow != null;
	}

	/**
	 * Serial 0 means "latest" and returns the cached build, which may be null. Any other serial
	 * goes to the owning flow's lookup without consulting buildSerials, and needs flow to be set.
	 */
	public WfFlowBuildRt getBuild(int saveSerial)
	{
		if (saveSerial == 0)
		{
			return this.theLatestVerBuild;
		}
		else
		{
			return flow.getBuild(saveSerial);
		}
	}

	/**
	 * Builds a single line of semicolon-separated name=value pairs for logging or display.
	 */
	public String overview()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("domainId=").append(domainId).append("; flowId=").append(flowId).append(
				"; version=").append("; versionName=").append(versionName).append("; status=").append(
				status).append("; latestSaveSerial=").append(this.getLatestSaveSerial()).
				append("; bweUsableSaveSerial=").
				append(bweUsableSaveSerial).append("; managerID=").append(managerId).append(
						"; createTime=").append(createTime).append("; releaseTime=").append(releaseTime).
				append("; sealTime=").append(sealTime).append("; note=").
				append(note);

		return sb.toString();
	}

	/**
	 * Returns true only if the serial was present. Removing the highest one lowers the latest
	 * serial: {3, 7, 12} minus 12 gives 7.
	 */
	public boolean removeBuild(int saveSerial, StringBuffer errInfo)
	{
		return buildSerials.remove(saveSerial);
	}

	@Override
	public WfFlowVer getPojo()
	{
		return this.pojo;
	}
}
