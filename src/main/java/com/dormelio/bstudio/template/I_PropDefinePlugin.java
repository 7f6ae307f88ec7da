/*
 * Contract for property and method editor plugins: setEnv supplies the context and setPropVal the
 * starting value, runWizard shows the editor, and getPropVal or getPropValAsString return the
 * result.
 */
package com.dormelio.bstudio.template;

import com.dormelio.templ.pub.AbstractStudioApp;

import java.util.Map;

public interface I_PropDefinePlugin {
	void setEnv(final AbstractStudioApp app, Object bindObject, 
			String propName, char editType, Map<String, String> envProps);
	
	/**
	 * 在打开对话框窗口之前，使用该函数由AWT主线程创建出对话框的所有界面相关部分
	 * 
	 * 如果无实现（空）,直接pass
	 */
	void onInit();
	
	void setPropVal(Object val);
	
	/**
	 * 导出无类型结果,内部包含的参数可以由各自的插件实现去解释
	 */
	Object getPropVal();
	
	String getPropValAsString();
	
	/**
	 * 
	 * @param x	x 或 y 为 -1 时，采用默认窗口位置
	 */
	boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo);

	void onClose();
}
