/*
 * 文件选择器的扩展名过滤器，扩展名和描述都在构造时固定；accept 只看最后一个点之后的部分，getFileExt 给出默认扩展名。
 */
package com.dormelio.pub.gui.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 按扩展名过滤文件（不区分大小写），目录总是显示。
 */
public class GenericFileFilter extends FileFilter {
	private final String[] exts;
	private final String desc;

	/**
	 * @param exts 扩展名，不带点，如 {"csv","txt"}
	 * @param desc 描述
	 */
	public GenericFileFilter(String[] exts, String desc) {
		this.exts = exts;
		this.desc = desc;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		// 以最后一个点为准，"a.tar.gz" 只与 "gz" 比较；没有点的文件一律不显示。
		int i = name.lastIndexOf('.');
		if (i < 0) {
			return false;
		}
		String ext = name.substring(i + 1);
		for (String e : exts) {
			if (ext.equalsIgnoreCase(e)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	/**
	 * 第一个扩展名。
	 */
	public String getFileExt() {
		// exts 为空数组时此处抛 ArrayIndexOutOfBoundsException。
		return exts[0];
	}
}
