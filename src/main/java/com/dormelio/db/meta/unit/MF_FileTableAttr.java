package com.dormelio.db.meta.unit;

/**
 * 文件表属性
 */
public class MF_FileTableAttr {
	/**
	 * @return the fileTableMetaId
	 */
	public int getFileTableMetaId() {
		// Zero until set.
		return fileTableMetaId;
	}
	/**
	 * @param fileTableMetaId the fileTableMetaId to set
	 */
	public void setFileTableMetaId(int fileTableMetaId) {
		this.fileTableMetaId = fileTableMetaId;
	}
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		// Null until set.
		return tableName;
	}
	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * 文件表本地元数据id
	 */
	private int fileTableMetaId;
	/**
	 * 文件表名
	 */
	private String tableName;

}
