package com.dormelio.pub.tools;

/**
 * 用于替换字符串时，目标与原始字符的记录单元。<br>
 * 
 */
public class RegStrTransUnit {
	// ---------------- start of 数据成员
	public String orig_str;
	/**
	 * Both fields are public and may be reassigned after construction.
	 */
	public String target_str;
	// ---------------- end of 数据成员

	public RegStrTransUnit(String orig_str, String target_str) {
		this.orig_str = orig_str; // 原始字符串
		this.target_str = target_str; // 转化后字符串
	}

}
