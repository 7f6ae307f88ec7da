package com.dormelio.db.meta.unit;

import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.I_WfTable;
import com.dormelio.kernel.MetaDataContainer;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Represents a database table.
 * 
 */

public class Meta_Table implements I_WfTable {
	private static final long serialVersionUID = 20090527L;
	public static Log log = LogFactory.getLog();

	/** Logical name. */
	protected Meta_AbstractTableElement _tableElement;
	/** Relationship roles. */
	protected final Collection _relationsipRoles = new ArrayList();
	/** The schema that this db table belongs to. */
	private final String _schemaName;
	private String tableComment = "";

	/** Member columns. */
	protected final List<I_WfColumn> _columns = new ArrayList<I_WfColumn>();
	/**
	 * Member columns. Mapped by lower-case sqlName.
	 */
	protected Map<String, I_WfColumn> _columnSqlName2ColumnMap = new HashMap<String, I_WfColumn>();

	/** Unique tuples. */
	protected final Collection _uniqueTuples = new ArrayList();

	protected static Category _log = Category.getInstance(Meta_Table.class
			.getName());
	public static MetaDataContainer metaDataContainer;

	public Meta_Table() {
		this((Meta_AbstractTableElement) null);
	}

	/**
	 * @param tableElement
	 */
	public Meta_Table(final Meta_AbstractTableElement tableElement) {
		_tableElement = tableElement;
		// A null element is accepted and leaves the schema null. The name-based methods, equals
		// and hashCode then throw NullPointerException.
		_schemaName = tableElement == null ? null : tableElement.getSchema();
	}

	/**
	 * Copy-Constructor. Does a flat copy: the collections are new, their
	 * elements are shared with the source.
	 * 
	 * @param dbTable
	 *            The source Meta_Table to copy.
	 */
	public Meta_Table(final Meta_Table dbTable) {
		// Shallow copy with the same element and schema. The collections are new, but their
		// entries are shared.
		_tableElement = dbTable._tableElement;
		_schemaName = dbTable._schemaName;
		_relationsipRoles.addAll(dbTable._relationsipRoles);
		_columns.addAll(dbTable._columns);
		_uniqueTuples.addAll(dbTable._uniqueTuples);
		_columnSqlName2ColumnMap.putAll(dbTable._columnSqlName2ColumnMap);
	}

	@Override
	public Meta_AbstractTableElement getTableElement() {
		return this._tableElement;
	}

	/**
	 * @param withSchemaPrefix
	 * @return
	 */
	@Override
	public String getSqlName(final boolean withSchemaPrefix) {
		return withSchemaPrefix ? this.getSchemaPrefixedSqlName() : this
				.getSqlName();
	}

	/**
	 * 该方法实际上就是调用Meta_AbstractTableElement里的同名方法。
	 * 
	 * @return
	 */
	@Override
	public String getSchemaPrefixedSqlName() {
		return _tableElement.getSchemaPrefixedSqlName();
	}

	public String getSchemaPrefixedSqlNameA() {
		return _tableElement.getSchemaPrefixedSqlNameA();
	}

	/**
	 * 物理名
	 * 
	 * @return
	 */
	@Override
	public String getSqlName() {
		return this.getTableElement().getPhysicalName();
	}

	/**
	 * @return
	 */
	@Override
	public String getName() {
		return this.getTableElement().getName();
	}

	@Override
	public Collection getRelationshipRoles() {
		return _relationsipRoles;
	}

	@Override
	public List<I_WfColumn> getColumns() {
		return _columns;
	}

	
	public List<I_WfColumn> getPrimaryKeyColumns() {
		List<I_WfColumn> primaryKeyColumns = new ArrayList<I_WfColumn>() ;
		for(I_WfColumn col : _columns) {
			if(col.isPk()) {
				primaryKeyColumns.add(col) ;
			}
		}
		return primaryKeyColumns ;
	}
	
	/**
	 * Returns the primary key column if there is exactly one, otherwise null.
	 * 
	 * @return
	 */
	@Override
	public I_WfColumn getPkColumn() {
		
		// A composite key of two or more columns yields null, the same as a table with no key.
		List<I_WfColumn> pks = getPrimaryKeyColumns() ;
		
		if(pks.size() == 1) {
			return pks.get(0) ;
		} 
		else {
			return null ;
		}
		
	}
	
	/**
	 * @param columnSqlName
	 * @return
	 */
	@Override
	public int getIndex(final String columnSqlName) {
		// Returns -1 when no column has this name, because indexOf receives null.
		return _columns.indexOf(this.getColumn(columnSqlName));
	}

	@Override
	public Collection getUniqueTuples() {
		return _uniqueTuples;
	}

	/**
	 * Return table column for specified sqlName. The lookup is case
	 * insensitive.
	 * 
	 * @param sqlName
	 *            The sqlName of the desired column.
	 * 
	 * @return The table column with the specified name, or <code>null</code> if
	 *         none was found.
	 */
	@Override
	public I_WfColumn getColumn(String sqlName) {
		// Lower-cased to match the keys written by addColumn. A null name throws
		// NullPointerException.
		I_WfColumn result = _columnSqlName2ColumnMap
				.get(sqlName.toLowerCase());

		return result;
	}

	/**
	 * Add a column.
	 * 
	 * @param column
	 */
	public void addColumn(final I_WfColumn column) {
		// The list and the map must be updated together. With two columns of the same name, the
		// list keeps both but the map keeps only the last.
		this._columns.add(column);
		this._columnSqlName2ColumnMap.put(column.getSqlName().toLowerCase(),
				column);
	}

	/**
	 * フィールドの組合せインデックスを追加
	 * 
	 * @param uniqueTuple
	 */
	public void addUniqueTuple(final Collection uniqueTuple) {
		this._uniqueTuples.add(uniqueTuple);
	}

	/**
	 * Sort column.
	 * 
	 * @see java.util.Collections#sort(List, Comparator)
	 */
	public void sortColumns(Comparator comparator) {
		// Only the list is reordered, so getIndex follows the new order. The name map is
		// untouched.
		Collections.sort(this._columns, comparator);
	}

	/**
	 * Return <code>true</code> when two tables are equal.
	 * 
	 * @param o
	 *            The object to compare with.
	 * 
	 * @return <code>true</code> when two tables are equal. Return
	 *         <code>false</code> when argument not of type I_WfTable.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof I_WfTable) {
			I_WfTable other = (I_WfTable) o;

			// Equality uses only the case-sensitive physical name and ignores the schema.
			// Same-named tables in different schemas compare equal, matching hashCode.
			return this.getSqlName().equals(other.getSqlName());
		} else {
			return false;
		}
	}

	/**
	 * Return hash code.
	 * 
	 * @return sqlName.hashCode()
	 */
	@Override
	public int hashCode() {
		return this.getSqlName().hashCode();
	}

	protected final String prefsPrefix() {
		return "tables/" + this.getSqlName();
	}

	public void setColumnSqlName2ColumnMap(Map<String, I_WfColumn> map) {
		// Replaces the lookup map without checking it against the column list. Later addColumn
		// calls write into this map.
		this._columnSqlName2ColumnMap = map;
	}

	public Map<String, I_WfColumn> getColumnSqlName2ColumnMap() {
		return this._columnSqlName2ColumnMap;
	}

	public String getMetaMapsKey() {
		return this.getSchemaPrefixedSqlName().toLowerCase();
	}

	public static String getStaticMetaMapsKey(String schema, String tableName) {
		assert schema != null;
		assert tableName != null;
		// Example: ("MAND", "Mitarbeiter") gives "mand.mitarbeiter".
		return (schema + "." + tableName).toLowerCase();
	}

	public String getSchema() {
		return _schemaName;
	}

	public String getTableComment() {
		// A null set through the setter is read back as an empty string.
		return this.tableComment == null ? "" : tableComment;
	}

	public void setTableComment(String tableComment) {
		this.tableComment = tableComment;
	}

}
