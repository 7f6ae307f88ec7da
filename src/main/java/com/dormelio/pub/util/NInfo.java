/*
 * Carries the identity of a task-node notification, covering flow, instance, runtime path, node,
 * subject and activity, plus a creation time and an open map for extra serializable data. Two
 * objects are equal when notifyKey, flowId, instanceId, pathID and nodeId all match; names,
 * subject, activity and time are ignored. asXml writes the identifying fields as attributes of an
 * RD root element and fromXml reads them back, so a round trip restores those fields but not
 * creatTime or objMap.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.WfDom;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.dom4j.Element;

/**
 * <li/>任务节点通知服务端时，相关的字段信息。
 * <br/>可以用于弹出郭体、或者其他回调。
 * <ul>
 * <li/>state 可以推断
 */
public class NInfo implements Serializable {
	private static final long serialVersionUID = 20090527L;

	static final Log log = LogFactory.getLog ();

	/** 这种key要丢进map中的，性能好！ */
	public int notifyKey;
	public int flowId;
	public String flowName;
	public int instanceId;
	/** 由于这里由于可以直接获得wfFlow，所以直接用ID即可。但反查String比较麻烦。*/
	public int pathID;
	/** 即节点号。*/
	public int nodeId;
	/** Lazy搜索 */
	public String nodeName;
	

	/** 一个节点如果产生了多个Subject，即产生了多个流程请求数据。没有则为空。 */
	public String subjectTemplateId;
	/** 主要是为了 SubjectAttData 的实现需要 */
	public int subjectId;
	public String subjectName;
	/** 当前节点上的活动号。大概，从一开始算起。如果是一次性的，则只有一个活动，即0，*/
	public String activityId;
	
	/**
	 * 目前为止仍然不支持的建议：
	 * 两个NInfo相同，应该具有"这是同一个执行"的语义。
	 */

	public long creatTime;
	
	/** 由于构造简单化了，设置一个变长Map容纳未来变化的数据。 */
	private Map<String,Serializable> objMap = new HashMap<String,Serializable>();

	/**
	 * Stamps creatTime with the current Timetool.nowTime; the arguments are stored as given.
	 */
	public NInfo(int notifyKey, int flowId, String flowName, int instanceId, int pathID, int nodeId, String nodeName,
			String subjectTemplateId, int subjectId,
			String activityId
			, String subjectName) {
		this.notifyKey = notifyKey;
		this.flowId = flowId;
		this.flowName = flowName;
		this.instanceId = instanceId;
		this.pathID = pathID;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.subjectTemplateId = subjectTemplateId;
		this.subjectId = subjectId;
		this.activityId = activityId;
		this.subjectName  = subjectName;
		
		this.creatTime = Timetool.nowTime;
	}

	/**
	 * Leaves every field at its default, creatTime included at 0, for fromXml or direct assignment
	 * to fill.
	 */
	public NInfo() {
	}

	/** 简短的摘要：notifyKey,flowId,instanceId,nodeId */
	public String summary(){
		// Example: notifyKey 3, flow 7, instance 12, node 4 give
		// "notifyKey=3,flowId=7,instanceId=12,nodeId=4".
		return "notifyKey=" + notifyKey
		+ ",flowId=" + flowId
		+ ",instanceId=" + instanceId
		+ ",nodeId=" + nodeId;
	}

	/** 确定是同一执行。即相同的notifyKey,flowId,instanceId,pathID,nodeId。 */
	@Override
	public boolean equals(Object other) {
		// A null argument fails the instanceof test, so equals returns false without casting.
		if (!(other instanceof NInfo))
			return false;
		NInfo castOther = (NInfo) other;
		
		//流程多次启动，只通知一个应用，这里不知道怎么去处理。
		return new EqualsBuilder().append(this.notifyKey, castOther.notifyKey)
		.append(this.flowId, castOther.flowId)
		.append(this.instanceId, castOther.instanceId)
		.append(this.pathID, castOther.pathID)
		.append(this.nodeId, castOther.nodeId)
		.isEquals();
	}

	@Override
	public String toString() {
		return new StringBuffer()
		.append("nk=").append(notifyKey)
		.append(", fid=").append(flowName)
		.append(", fn=").append(flowId)
		.append(", inst=").append(instanceId)
		.append(", pid=").append(pathID)
		.append(", subjT=").append(subjectTemplateId)
		.append(", subj=").append(subjectName)
		.append(", act=").append(activityId)
		.append(", nid=").append(nodeId)
		.append(", n=").append(nodeName)
		.toString();
	}

	/** 供日志使用，省略notifyKey、subjectTemplateId、activityId、subjectName等。*/
	public String sum_in(){
		return  "f=" + flowName 
		+ ",i=" + instanceId 
		+ ",n=" + nodeName;
	}
	
	/**
	 * Returns the live map rather than a copy, so callers add entries to it directly; it takes no
	 * part in equals or XML.
	 */
	public Map<String,Serializable> getObjMap(){
		return objMap;
	}

	/**
	 * Integer fields are written as decimal text, and string fields are passed as they stand.
	 */
	public String asXml() {

		WfDom dom = new WfDom();
		dom.createNewDocument();

		Element root = dom.getDocument().addElement("RD");
		root.addAttribute("notifyKey", Integer.toString(notifyKey));

		root.addAttribute("flowId", Integer.toString(flowId));
		root.addAttribute("flowName", flowName);
		root.addAttribute("instanceId", Integer.toString(instanceId));
		root.addAttribute("pathID", Integer.toString(pathID));
		
		root.addAttribute("nodeId", Integer.toString(nodeId));
		root.addAttribute("nodeName", nodeName);
		
		root.addAttribute("subjectTemplateId", subjectTemplateId);
		root.addAttribute("subjectId", Integer.toString(subjectId));
		root.addAttribute("subjectName", subjectName);
		root.addAttribute("activityId", activityId);

		return dom.asXML(false);
	}

	/**
	 * 
	 * @param xml
	 * @return true 成功
	 */
	public boolean fromXml(String xml) {
		// Null or empty input returns false before any field is touched.
		if (xml == null || xml.length() == 0)
			return false;
		xml = xml.trim();
		try {
			WfDom dom = new WfDom();
			dom.readFromString(xml);

			Element root = dom.getDocument().getRootElement();
			if (root == null) {
				log.error("xml root is null setPrivateRunningDataFromXml failed. xml:"+xml);
				return false;
			}
			// Integer attributes are parsed with 0 as the fallback value, and string attributes
			// are assigned straight from the element.
			notifyKey = Numtool.parseInt(root.attributeValue("notifyKey"), 0);
			flowId = Numtool.parseInt(root.attributeValue("flowId"), 0);
			flowName = root.attributeValue("flowName");
			instanceId = Numtool.parseInt(root.attributeValue("instanceId"), 0);
			pathID = Numtool.parseInt(root.attributeValue("pathID"), 0);
			nodeId = Numtool.parseInt(root.attributeValue("nodeId"), 0);
			nodeName = root.attributeValue("nodeName");
			subjectTemplateId = root.attributeValue("subjectTemplateId");
			subjectId = Numtool.parseInt(root.attributeValue("subjectId"), 0);
			subjectName = root.attributeValue("subjectName");
			activityId = root.attributeValue("activityId");
			
		} catch (Exception ex) {
			// Fields assigned before an exception keep their new values, so a false result can
			// leave the object partly updated.
			log.warn(ex.getClass().getName()+ " when setPrivateRunningDataFromXml : "+ex
							.toString());
			return false;
		}
		return true;
	}
}
