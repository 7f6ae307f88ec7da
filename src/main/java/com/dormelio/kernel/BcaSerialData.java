/*
 * Holds the single serialVersionUID that kernel serializable classes such as AbstractTemplateView
 * reference.
 */
package com.dormelio.kernel;

/**
 * 序列化版本编号的统一定义，目的在于避免硬编码
 * 取值为日期 YYYYMMDD
 */
public class BcaSerialData {
	public static final int serialVersionUID = 20090527;
}
