/*
 * One runtime instance of a scheduled timer. It pairs a schedule definition with a serial, node
 * patterns and an instance summary, and setters fill in the flow details after construction. The
 * next run time is read from the definition when the item is built and read again by isExpiredNow,
 * and a null definition makes the item due at once and then expired. setExpectRunLen turns a text
 * duration into min/max bounds.
 */
package com.dormelio.agent.timer.work;

import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 定时器运行实例项目
 */
public class SchItem implements Serializable {
	private static final long serialVersionUID = 20090527L;

	/**
	 * Being static, the logger is not part of the serialized state.
	 */
	static Log log = LogFactory.getLog();

	public NInfo ninfo;

	private final long schSerial; // 时间实例序列号

	private String scheduleRuntimeId = "";// 定时器描述特征码(缺省取"")

	private final String associatedNodePatterns;

	private String expectRunLen;

	/**
	 * Both bounds stay 0 until setExpectRunLen derives them.
	 */
	int expectRunLen_min = 0;

	int expectRunLen_max = 0;

	/**
	 * A cached copy of the definition's next run time, overwritten on each isExpiredNow call.
	 */
	Timestamp nextRunTime;

	private Timestamp factRunTime;// 定时器运行起始时间

	StringBuffer errInfo = new StringBuffer();

	private ShSchedule scheduleDefineData; // 定时器定义数据

	private final InstanceSummary instanceSummary;

	private String flowName = "";

	private String flowLabel = "";

	private String bserial = "";

	private String nodeLabel = "";

	private String flowAuthor = "";

	public SchItem(long schSerial, NInfo ninfo, ShSchedule scheduleDefineData, String associatedNodePatterns,
			InstanceSummary instanceSummary) {
		this.schSerial = schSerial;
		this.ninfo = ninfo;
		this.scheduleDefineData = scheduleDefineData;
		this.associatedNodePatterns = associatedNodePatterns;
		this.instanceSummary = instanceSummary;

		// With no definition the item is stamped with the current system time, so it counts as due
		// immediately.
		this.nextRunTime = scheduleDefineData == null ? Timetool.getSysTimestamp() : scheduleDefineData.getNextRunTime();

	}

	public NInfo getNinfo() {
		return ninfo;
	}

	public Timestamp getNextRunTime() {
		return nextRunTime;
	}

	public ShSchedule getScheduleDefineData() {
		return scheduleDefineData;
	}

	/**
	 * True when there is no definition or the definition has no further run. Calling it also
	 * refreshes the cached nextRunTime that getNextRunTime returns.
	 */
	public boolean isExpiredNow() {
		if (scheduleDefineData == null) {
			return true;
		}
		this.nextRunTime = scheduleDefineData.getNextRunTime();
		return (nextRunTime == null);
	}

	public long getSchSerial() {
		return schSerial;
	}

	public Timestamp getFactRunTime() {
		return factRunTime;
	}

	/**
	 * Returns "" with no definition, the basic attribute's interval unit when one exists, and
	 * otherwise the absolute period unit.
	 */
	public String getPeriodString() {
		if (scheduleDefineData == null) {
			return "";
		}
		ShBasicAttr attr = scheduleDefineData.getBasicAttr(false);
		if (attr != null) {
			return attr.getIntervalTimeUnit();
		}
		return BLogConst.PeriodUnit.absolute.toString();

	}

	@Override
	public String toString() {
		// Only the serial, next run time and actual run time appear in the text.
		return new ToStringBuilder(this).append("schSerial", this.schSerial).append("nextRunTime", this.nextRunTime).append(
				"factRunTime", factRunTime).toString();
	}

	public String getAssociatedNodePatterns() {
		return associatedNodePatterns;
	}

	public InstanceSummary getInstanceSummary() {
		return instanceSummary;
	}

	public String getScheduleRuntimeId() {
		return scheduleRuntimeId;
	}

	public void setScheduleRuntimeId(String scheduleRuntimeId) {
		this.scheduleRuntimeId = scheduleRuntimeId;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getFlowLabel() {
		return flowLabel;
	}

	public void setFlowLabel(String flowLabel) {
		this.flowLabel = flowLabel;
	}

	public String getBserial() {
		return bserial;
	}

	public void setBserial(String bserial) {
		this.bserial = bserial;
	}

	public String getNodeLabel() {
		return nodeLabel;
	}

	public void setNodeLabel(String nodeLabel) {
		this.nodeLabel = nodeLabel;
	}

	public String getExpectRunLen() {
		return expectRunLen;
	}

	public void setExpectRunLen(String expectRunLen) {
		// A null value is stored as "", so split below is never called on null.
		if (expectRunLen == null) {
			expectRunLen = "";
		}
		this.expectRunLen = expectRunLen;
		// "30-90" gives min 30 and max 90, and parts after the second are ignored. A single value
		// such as "100" gives min (int)60.0 = 60 and max (int)150.0 = 150, truncating toward zero.
		// "-" splits to an empty array, so both bounds keep their previous values.
		String[] ss = expectRunLen.split("-");
		if (ss.length > 1) {
			expectRunLen_min = Numtool.parseInt(ss[0]);
			expectRunLen_max = Numtool.parseInt(ss[1]);
		}
		if (ss.length == 1) {
			int len = Numtool.parseInt(ss[0]);
			this.expectRunLen_min = (int) (len * 0.6);
			this.expectRunLen_max = (int) (len * 1.5);
		}
		// Logs the runtime id with both bounds, and the %,d placeholders add digit grouping.
		log.info("计划任务<%s> 预期执行时长:%,ds-%,ds", this.scheduleRuntimeId, this.expectRunLen_min, this.expectRunLen_max);
	}

	public String getFlowAuthor() {
		return flowAuthor;
	}

	public void setFlowAuthor(String flowAuthor) {
		this.flowAuthor = flowAuthor;
	}

	/**
	 * Both description getters return "" instead of failing when there is no definition.
	 */
	public String getScheduleDefineDataString() {
		return scheduleDefineData == null ? "" : scheduleDefineData.toString();
	}

	public String getScheduleDefineDataBusinessDesc() {
		return scheduleDefineData == null ? "" : scheduleDefineData.getBusinessDesc();
	}

}
