/*
 * Holds one node's on-screen bounds in two forms that are kept in step: a stored layout string and
 * the Rectangle parsed from it. The constructor and loadDrawInfoFromString turn the string into
 * rect. updateDrawInfo does the reverse, setting rect and rebuilding the string from it.
 */
package com.dormelio.kernel;

import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;

public class NodeDrawElement implements Serializable {
	private static final long serialVersionUID = 20090527L;
	public static Log log = LogFactory.getLog() ;
	public int nodeId ;
	/**
	 * node位置编辑信息, rect由其解析得到.
	 */
	public String drawInfoString ;
	public boolean displayEnable;
	public Rectangle rect ;
	public NodeDrawElement (int nodeId, String drawInfo, boolean displayEnable) {
		this.nodeId = nodeId ;
		this.drawInfoString = drawInfo ;
		this.displayEnable = displayEnable ;
		loadDrawInfoFromString() ;
	}
	
	public boolean loadDrawInfoFromString (String drawInfoString) { 
		this.drawInfoString = drawInfoString ;
		return loadDrawInfoFromString() ;
	}
	
	public boolean loadDrawInfoFromString () {
		// Parsing uses a default 40×40 Dimension. The method returns true whatever the parse
		// produced.
		rect = Layouttool.getRectangleFromString(drawInfoString, true, new Dimension(40, 40)) ;
		return true ;
	}
	public String updateDrawInfo (Rectangle rect) {
		this.rect = rect ;
		drawInfoString = Layouttool.getRectangleString(rect);
		return drawInfoString ;
	}
	public String overview (String leadingSpaces) {
		return Wftool.overviewObjectFields(this, "*", leadingSpaces, "; ", false, null) ;
	}
}
