/*
 * Holds per-column file parsing settings: a script applied to a record after it is read, one
 * applied before it is written back, and a start and an end position. All four are plain
 * properties that JAXB binds through their getter and setter pairs under property access. The
 * scripts default to empty strings and the positions to zero, so a new instance carries no
 * transformation.
 */
package com.dormelio.db.meta.file.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 文件解析变量属性
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class MF_FileColumnAttr implements Serializable {
	private static final long serialVersionUID = 20090527L;
	/**
	 * 数据记录读入后要经过的转换脚本
	 */
	private String readTransferScript = "";
	/**
	 * 数据记录写回文件前要经过的转换脚本
	 */
	private String writeTransferScript = "";
	
	private int colStartPosition = 0;
	
	private int colEndPosition = 0;

	public String getReadTransferScript() {
		return readTransferScript;
	}

	public void setReadTransferScript(String readTransferScript) {
		this.readTransferScript = readTransferScript;
	}

	public String getWriteTransferScript() {
		return writeTransferScript;
	}

	public void setWriteTransferScript(String writeTransferScript) {
		this.writeTransferScript = writeTransferScript;
	}

	public int getColStartPosition() {
		return colStartPosition;
	}

	public void setColStartPosition(int colStartPosition) {
		this.colStartPosition = colStartPosition;
	}

	public int getColEndPosition() {
		return colEndPosition;
	}

	public void setColEndPosition(int colEndPosition) {
		this.colEndPosition = colEndPosition;
	}
}
