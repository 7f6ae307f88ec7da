/*
 * Describes one node of a flow with immutable identity fields: the flow id, name and label, the
 * node id, name and label, the subject id, the activity id and a business description. The only
 * mutable part is a properties bag, which starts null and is created on demand by checkProperties.
 */
package com.dormelio.kernel.sum;

import com.dormelio.pub.util.WfProperties;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

final public class WfNodeSummary implements Serializable{
	
	private static final long serialVersionUID = 20090527L;
	public final int flowId;
	public final String flowName;
	public final String flowLabel;
	public final int nodeId;
	public final String nodeName;
	public final String nodeLabel;
	public final int subjectId;
	public final String activityId;
	public final String businessDesc;
	
	/**
	 * Starts null. Callers that write to it should call checkProperties first.
	 */
	public WfProperties properties = null;

	public WfNodeSummary(int flowId, String flowName,String flowLabel, int nodeId, String nodeName,
			String nodeLabel, int subjectId, String activityId,
			String businessDesc) {
		this.flowId = flowId;
		this.flowName = flowName;
		this.flowLabel = flowLabel;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.nodeLabel = nodeLabel;
		this.subjectId = subjectId;
		this.activityId = activityId;
		this.businessDesc = businessDesc;
	}

	/**
	 * Prints only the node-level fields. The flow fields and properties are not included.
	 */
	@Override
	public String toString() {
		ToStringBuilder sb = new ToStringBuilder(this);
		return sb.append("nodeId", this.nodeId)
						.append("nodeName", this.nodeName)
						.append("nodeLabel",this.nodeLabel)
						.append("subjectId", this.subjectId)
						.append("activityId",this.activityId)
						.append("businessDesc",this.businessDesc)
						.toString();
	}
	
	/**
	 * Creates an empty WfProperties only when none exists, so an existing bag and its entries are
	 * kept.
	 */
	public void checkProperties(){
		if(this.properties == null)
			properties = new WfProperties();
	}
	
}
