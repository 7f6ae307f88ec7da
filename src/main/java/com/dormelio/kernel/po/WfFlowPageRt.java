/*
 * Runtime wrapper around a WfFlowPage that adds per-page drawing data. It keeps node draw elements
 * keyed by node id and connection draw entries keyed by connection id. Callers fill the maps
 * through the add methods, may restyle all connections with updateDrawInfoFromScreen, and read the
 * data back through the live map getters or as text through overview. The key getters delegate to
 * the wrapped pojo, and the flowBuild back reference is read only for the overview header.
 */
package com.dormelio.kernel.po;

import com.dormelio.kernel.NodeDrawElement;
import com.dormelio.pub.I_HasPojo;
import com.dormelio.pub.tools.Wftool;

import java.awt.Rectangle;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WfFlowPageRt implements I_HasPojo<WfFlowPage> {
	/**
	 * Draw entry for one connection, with public mutable fields that updateDrawInfoFromScreen
	 * rewrites in place.
	 */
	public static class ConnectDrawInfo
	implements java.io.Serializable {
		private static final long serialVersionUID = 20090527L;
		public int connectionId;
		public String drawInfo;
		public boolean displayEnable;
		
		public ConnectDrawInfo(int connectionId,String drawInfo,boolean displayEnable) {
			this.connectionId = connectionId;
			this.drawInfo = drawInfo;
			this.displayEnable = displayEnable;
		}
		
		public String overview(String leadingSpaces) {
			return Wftool.overviewObjectFields(this, "*",leadingSpaces,"; ",false,null);
		}
	}
	private static final long serialVersionUID = 20090527L;

	public transient WfFlowBuildRt flowBuild;

	/**
	 * Each map keeps one entry per id, and adding an entry with an existing id replaces the old
	 * one. HashMap iteration order is unspecified, so overview lists entries in no fixed order.
	 */
	private final java.util.Map<Integer,NodeDrawElement> nodeDrawInfoList = new java.util.HashMap<Integer,NodeDrawElement>();
	private final java.util.Map<Integer,ConnectDrawInfo> connectDrawInfoList = new java.util.HashMap<Integer,ConnectDrawInfo>();

	private WfFlowPage pojo;

	public WfFlowPageRt() {
	}

	public WfFlowPageRt(WfFlowBuildRt flowBuild, WfFlowPage pojo) {
		this.flowBuild = flowBuild;
		this.pojo = pojo;
	}

	/**
	 * These delegating getters need a pojo; after the no-argument constructor pojo is null and
	 * they throw NullPointerException.
	 */
	public int getDomainId() {
		return pojo.getDomainId();
	}

	public int getFlowId() {
		return pojo.getFlowId();
	}
	public int getSaveSerial() {
		return pojo.getSaveSerial();
	}

	public int getPageId() {
		return pojo.getPageId();
	}
	public String getPageName() {
		return pojo.getPageName();
	}
	
	public void updateDrawInfoFromScreen() {
		for( NodeDrawElement drawElement : this.nodeDrawInfoList.values() ) {
			
		}
		// Replaces every connection's drawInfo with the same fixed arrow style, discarding values
		// given to addConnectionDrawInfo.
		for( ConnectDrawInfo connectDrawInfo : this.connectDrawInfoList.values() ) {
			connectDrawInfo.drawInfo = String.format("lineStyle=Arrow");
		}
	}

	
	/**
	 * Starts the element with an empty drawInfo and lets updateDrawInfo derive it from the
	 * rectangle.
	 */
	public void addNodeDrawInfo(int nodeId, Rectangle rect, boolean displayEnable) {
		NodeDrawElement drawElement = new NodeDrawElement(nodeId, "", displayEnable);
		drawElement.updateDrawInfo(rect);
		this.nodeDrawInfoList.put(drawElement.nodeId, drawElement);
	}
	public void addNodeDrawInfo(int nodeId, String drawInfo, boolean displayEnable) {
		NodeDrawElement drawElement = new NodeDrawElement(nodeId, drawInfo, displayEnable);
		this.nodeDrawInfoList.put(drawElement.nodeId, drawElement);
	}
	public void addConnectionDrawInfo(int connectionId, String drawInfo,boolean displayEnable) {
		ConnectDrawInfo connectDrawInfo = new ConnectDrawInfo(connectionId,drawInfo,displayEnable);
		this.connectDrawInfoList.put(connectDrawInfo.connectionId, connectDrawInfo);
	}

	public WfFlowPage getPojo() {
		return this.pojo;
	}

	public String overview(String leadingSpaces) {
		String s0;
		StringBuffer s = new StringBuffer();
		// The label is left-justified in 16 columns. For example, leadingSpaces of two spaces
		// gives "  flowVerBuild" (14 characters), padded with two spaces before " = unknown.".
		if (flowBuild == null)
			s0 = String.format("%-16s = unknown.\n", leadingSpaces+"flowVerBuild");
		else
			s0 = String.format("%-16s = %s, %s, %d\n", leadingSpaces+"flowVerBuild ",
					flowBuild.getPojo().getFlowId(),
					flowBuild.getVersionName(),
					flowBuild.getSaveSerial());
		s.append(s0);
		s.append(Wftool.overviewObjectFields(this, "*",leadingSpaces,"; ",false,null));
		s.append("\n"+leadingSpaces+"nodeDrawInfoList:\n");
		for( NodeDrawElement drawElement : this.nodeDrawInfoList.values() ) {
			s.append(drawElement.overview(leadingSpaces+"    ")+"\n");
		}
		s.append("\n"+leadingSpaces+"connectDrawInfoList:\n");
		for( ConnectDrawInfo connectDrawInfo : this.connectDrawInfoList.values() ) {
			s.append(connectDrawInfo.overview(leadingSpaces+"    ")+"\n");
		}
		return s.toString();
	}

	/**
	 * Returns the live map rather than a copy, so a caller's changes alter this page's draw data.
	 */
	public java.util.Map<Integer,NodeDrawElement> getNodeDrawInfoList() {
		return nodeDrawInfoList;
	}
	public java.util.Map<Integer,ConnectDrawInfo> getConnectDrawInfoList() {
		return connectDrawInfoList;
	}
	
	/**
	 * Only constructs the entry; it is not added to connectDrawInfoList.
	 */
	public static ConnectDrawInfo newConnectDrawInfo(int connectionId, String drawInfo, boolean displayEnable) {
		return new ConnectDrawInfo(connectionId,drawInfo,displayEnable);
	}
	
}
