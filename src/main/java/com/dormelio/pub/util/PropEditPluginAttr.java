/*
 * Holds a property-edit plugin's class name, dialog bounds and a mutable map of initial
 * environment values. These are filled either by parsing a semicolon-separated key=value string or
 * from explicit constructor arguments.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Numtool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 属性编辑插件：插件类名，对话框位置和大小，以及插件的初始环境变量。
 */
public class PropEditPluginAttr implements Serializable {
	private static final long serialVersionUID = 20090527L;

	private String className;
	private int x;
	private int y;
	private int w;
	private int h;
	/**
	 * Starts empty in both constructors and is never replaced, so every caller shares and fills
	 * this one instance.
	 */
	private final Map<String, String> initValues = new HashMap<String, String>();

	/**
	 * editPluginInfo 格式: ClassName=..;x=..;y=..;w=..;h=..
	 * x and y default to -1 when absent and to 0 when the value does not parse; w and h default to
	 * 400 and 300 in both cases.
	 */
	public PropEditPluginAttr(String editPluginInfo) {
		SimpleStringMapComposer m = new SimpleStringMapComposer(editPluginInfo, ";", true);
		// An absent ClassName key yields the empty string, never null.
		this.className = m.getVal("ClassName", "");
		this.x = Numtool.parseInt(m.getVal("x", "-1"), 0);
		this.y = Numtool.parseInt(m.getVal("y", "-1"), 0);
		this.w = Numtool.parseInt(m.getVal("w", "400"), 400);
		this.h = Numtool.parseInt(m.getVal("h", "300"), 300);
	}

	/**
	 * Stores the values as given, with no range check; initValues still starts empty.
	 */
	public PropEditPluginAttr(String className, int x, int y, int w, int h) {
		this.className = className;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public String getClassName() {
		return className;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	/**
	 * Returns the live map; the plugin gets it through setEnv.
	 */
	public Map<String, String> getInitValues() {
		return initValues;
	}
}
