/*
 * 文件选择器的扩展名过滤器：accept 只比较最后一个点之后的部分，与 exts 逐个做不区分大小写的比较；描述另行设置。
 */
package com.dormelio.pub.gui.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 按扩展名过滤文件（不区分大小写），目录总是显示。
 */
public class ExampleFileFilter extends FileFilter {
	private final String[] exts;
	private String description;

	/**
	 * @param exts 扩展名，不带点，如 {"xml","txt"}
	 */
	public ExampleFileFilter(String[] exts) {
		this.exts = exts;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		// 以最后一个点为准，"a.tar.gz" 只比较 "gz"；以点结尾的名字扩展名为空串。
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

	/**
	 * 未设置前描述为 null。
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
