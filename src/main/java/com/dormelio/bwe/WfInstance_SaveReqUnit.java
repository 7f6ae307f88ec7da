/*
 * Pairs an instance with its save serial number; the constructor sets both final fields.
 */
package com.dormelio.bwe;

/**
 * 保存核心流程实例的请求单元
 */
public  class WfInstance_SaveReqUnit
{
	public WfInstance_SaveReqUnit(WfInstance inst, int saveSerial) {
		this.inst = inst;
		this.saveSerial = saveSerial;
	}
	
	public final WfInstance inst;
	public final int saveSerial;
}
