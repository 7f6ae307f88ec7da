/*
 * Binds components to named entries of a WfProperties. Reads go through getPropVal, and writes
 * either update the existing property unit through setValX or add the value with setProp.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;

/**
 * 控件值装载与特定的java.properties参数之间的关系,为了方便取值,不采用反射技术。<br/>
 * 与abstract class WfProperties一起使用
 */
@SuppressWarnings("serial")
public class CompPropBinder extends WfDataBinder {

	final WfProperties bindedWfProperties;

	public CompPropBinder(WfProperties bindedWfProperties) {
		this.bindedWfProperties = bindedWfProperties;
	}

	@Override
	protected Object getVarValue(String varName, StringBuffer errInfo) {
		return bindedWfProperties.getPropVal(varName);
	}

	@Override
	protected boolean setVarValue(String varName, String compText,
			StringBuffer errInfo) {
		WfPropUnit u = bindedWfProperties.getPropUnit(varName);
		if (u != null) {
			u.setValX(compText);
			return true;
		} else {
			// Both branches report success, so errInfo is never filled here.
			bindedWfProperties.setProp(varName, compText);
			return true;
		}
	}
}
