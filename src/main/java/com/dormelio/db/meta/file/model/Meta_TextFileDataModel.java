/*
 * With its defaults it describes a comma-separated file without a title line. With PROPERTY access
 * only getter and setter pairs reach the XML, and getRealColSepaSymbol is kept out of it by
 * XmlTransient.
 */
package com.dormelio.db.meta.file.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Text-specific settings for the file model, bound to XML through its getters and setters.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Meta_TextFileDataModel extends Meta_FileDataModel {
	/**
	 * 字段划分方式: 1 - 按分隔符, 2 - 按(字节)坐标
	 */
	private int fieldSepaMode = 1;
	/**
	 * 列分隔符, as typed: one character, or the escape "\t" for a tab.
	 */
	private String colSepaSymbol = ",";
	/**
	 * 字段首尾的包围符, written around the column names of the title line. Empty by default.
	 */
	private String fieldEdgeSymbol = "";
	/**
	 * 首行是否为列名
	 */
	private boolean colNamesOnFirstLine = false;
	/**
	 * 读入时是否去掉每个字段的首尾两个字符
	 */
	private boolean skipHeadAndTail = false;

	public Meta_TextFileDataModel() {
		super();
	}

	/**
	 * The separator character behind colSepaSymbol: "\t" gives a tab, otherwise the first
	 * character. Null when colSepaSymbol is null or empty.
	 */
	@XmlTransient
	public Character getRealColSepaSymbol() {
		if (colSepaSymbol == null || colSepaSymbol.isEmpty())
			return null;
		// The two characters backslash and t give a tab, "," gives ',', and "ab" gives 'a' with
		// the rest ignored.
		if (colSepaSymbol.equals("\\t"))
			return '\t';
		return colSepaSymbol.charAt(0);
	}

	public int getFieldSepaMode() {
		return fieldSepaMode;
	}

	/**
	 * Any int is accepted; only 1 and 2 have a meaning in the field's description.
	 */
	public void setFieldSepaMode(int fieldSepaMode) {
		this.fieldSepaMode = fieldSepaMode;
	}

	public String getColSepaSymbol() {
		return colSepaSymbol;
	}

	/**
	 * Stored as typed; the tab escape is resolved only by getRealColSepaSymbol.
	 */
	public void setColSepaSymbol(String colSepaSymbol) {
		this.colSepaSymbol = colSepaSymbol;
	}

	public String getFieldEdgeSymbol() {
		return fieldEdgeSymbol;
	}

	public void setFieldEdgeSymbol(String fieldEdgeSymbol) {
		this.fieldEdgeSymbol = fieldEdgeSymbol;
	}

	public boolean isColNamesOnFirstLine() {
		return colNamesOnFirstLine;
	}

	public void setColNamesOnFirstLine(boolean colNamesOnFirstLine) {
		this.colNamesOnFirstLine = colNamesOnFirstLine;
	}

	public boolean isSkipHeadAndTail() {
		return skipHeadAndTail;
	}

	public void setSkipHeadAndTail(boolean skipHeadAndTail) {
		this.skipHeadAndTail = skipHeadAndTail;
	}
}
