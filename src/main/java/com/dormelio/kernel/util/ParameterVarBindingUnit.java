package com.dormelio.kernel.util;

/**
 * 请求参数变量绑定单元。
 *
 */
public class ParameterVarBindingUnit {

	/**
	 * 参数名，即请求/命令字。
	 */
	private String paraKey;

	/**
	 * 绑定的变量名
	 */
	private String bindVar;
	
	/**
	 * Variable type, stored as the string passed in.
	 */
	private String varType;

	/**
	 * 请求参数变量绑定单元的构造函数
	 * @param paraKey 参数名
	 * @param bindVar 绑定的变量名
	 * @param varType 变量类型
	 */
	public ParameterVarBindingUnit(String paraKey, String bindVar, String varType) {
		// No argument is checked. Nulls are kept as given.
		this.paraKey = paraKey;
		this.bindVar = bindVar;
		this.varType = varType;
	}
	
	/**
	 * 获取绑定的变量名
	 * @return 绑定的变量名
	 */
	public String getBindVar() {
		return this.bindVar;
	}
	
	/**
	 * 获取参数名
	 * @return 参数名
	 */
	public String getParaKey() {
		return this.paraKey;
	}
	
	public String getVarType() {
		return this.varType;
	}
	
	/**
	 * 设置绑定的变量名
	 * @param bindVar 绑定的变量名
	 */
	public void setBindVar(String bindVar) {
		this.bindVar = bindVar;
	}
	
	/**
	 * 设置参数名
	 * @param paraKey 参数名
	 */
	public void setParaKey(String paraKey) {
		this.paraKey = paraKey;
	}
	
	public void setVarType(String varType) {
		this.varType = varType;
	}
}
