/*
 * Holds a read-only summary of one flow instance: its id, bserial, path and node-hit counts, start
 * time, creator instance id, warning count, flow id and name, save serial and input arguments.
 * Every field is final and set once in the constructor. inArgs holds whatever WfProperties
 * reference the caller passes.
 */
package com.dormelio.kernel.sum;

import com.dormelio.pub.util.WfProperties;

import java.io.Serializable;
import java.sql.Timestamp;

public class InstanceSummary implements Serializable{
	/**
	 * Fixed so that serialized summaries keep a stable stream version across builds that do not
	 * change the fields.
	 */
	private static final long serialVersionUID = 20090527L;
	
	public final int instID;
	public final String bserial;
	public final int pathCount;
	public final Timestamp startTime;
	public final int createrInstID;
	public final int nodeHitCount;
	public final int warns;
	public final int flowId;
	public final String flowName;
	public final int saveSerial;
	public final WfProperties inArgs;

	public InstanceSummary(int instID, String bserial, int pathCount, Timestamp startTime, int createrInstID,int nodeHitCount,int warns,int flowId,String flowName,int saveSerial,WfProperties inArgs) {
		this.instID = instID;
		this.bserial = bserial;
		this.pathCount = pathCount;
		this.warns = warns;
		this.startTime = startTime;
		this.createrInstID = createrInstID;
		this.nodeHitCount = nodeHitCount;
		this.flowId = flowId;
		this.flowName = flowName;
		this.saveSerial = saveSerial;
		this.inArgs = inArgs;
	}

	/**
	 * The text leaves out bserial, nodeHitCount, flowName and inArgs.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("instID=").append(instID).append("; ");
		sb.append("pathCount=").append(pathCount).append("; ");
		sb.append("startTime=").append(startTime).append("; ");
		sb.append("createrInstID=").append(createrInstID).append("; ");
		sb.append("warns=").append(warns).append("; ");
		sb.append("pathCount=").append(pathCount).append("; ");
		sb.append("flowId=").append(flowId).append("; ");
		sb.append("saveSerial=").append(saveSerial);
		return sb.toString();
	}
}
