/*
 * Callback invoked with a property's name and its new value.
 */
package com.dormelio.templ.pub;

/**
 * 系统的运行期属性如有修改，回调以便处理 
 */
public interface I_RuntimePropChangeListener { 
	
	void onPropChange(String name,Object val);
}
