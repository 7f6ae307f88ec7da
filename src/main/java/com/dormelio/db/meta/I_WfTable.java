package com.dormelio.db.meta;

import com.dormelio.db.meta.unit.Meta_AbstractTableElement;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Serializable table metadata with names, columns and key information.
 */
public interface I_WfTable extends Serializable {
	/**
	 * Fields of an interface are implicitly public static final, so this is a shared constant.
	 * Java serialization reads serialVersionUID only from the class itself, so implementing
	 * classes still need their own.
	 */
	long serialVersionUID = 20090527L;

	/**
	 * @return String
	 */
	String getName();

	/**
	 * @return 表在标准SQL语法中的名称
	 */
	String getSqlName();

	/**
	 * @param quoted
	 * 表示是否需要进行标识符的双引号包含，对于开启‘识别关键字’的环境，需要quoted的对象是大大的存在的
	 * @return 表在标准SQL语法中的名称
	 */
	String getSqlName(boolean quoted);

	/**
	 * 描述：得到包含schema的表名
	 *
	 * @return String
	 */
	String getSchemaPrefixedSqlName();
    Meta_AbstractTableElement getTableElement();


	/**
	 * @return Collection
	 */
	Collection getRelationshipRoles(); // associations

	/**
	 * @return List
	 */
	List<I_WfColumn> getColumns();

	// Returns the column where the name matches
	// ignorecase AND thare are equal or one is a "owner.column" match

	/**
	 * @param columnName
	 * @return Column
	 */
	I_WfColumn getColumn(String columnName);

	/**
	 * @return Column
	 */
	I_WfColumn getPkColumn();

	/**
	 * 返回列的索引号
	 *
	 * @param columnName
	 * @return int
	 */
	int getIndex(String columnName);

	/**
	 * @return Collection
	 */
	Collection getUniqueTuples();
}
