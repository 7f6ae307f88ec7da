/*
 * Holds the schema, catalog and name of a table-level database object and derives from them the
 * qualified names used in SQL and as map keys. getWholeSqlName defers to the dialect when one is
 * set and otherwise falls back to the schema-prefixed name. getMetaMapsKey lowercases that result.
 * Subclasses only supply the object type.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.DbConst;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 关系型数据库的表级对象（表、视图、SQL、命名查询）
 * Common base of the table-like elements. Subclasses only tell their DbObjType.
 */
public abstract class Meta_AbstractTableElement implements Serializable, I_TableLevelDbObj {

	private static final long serialVersionUID = 20090527L;

	/**
	 * Fixed at construction. No accessor in this class reads it.
	 */
	final String loginUserName;

	private String schema;

	private String catalog;

	private String name;

	/**
	 * May be null. getWholeSqlName then builds the name itself.
	 */
	public final GeneralMetaTool metaDialect;

	public Meta_AbstractTableElement(String loginUserName, GeneralMetaTool metaDialect) {
		this.loginUserName = loginUserName;
		this.metaDialect = metaDialect;
	}

	/**
	 * Table, View, Query, NamedQry ...
	 */
	public abstract DbConst.DbObjType getDbObjType();

	/**
	 * 物理名: "name" when catalog is empty, otherwise "catalog.name".
	 */
	public String getPhysicalName() {
		// Example: catalog "c" and name "t" give "c.t"; an empty catalog gives just "t".
		if (Stringtool.isStringEmpty(catalog, true))
			return name;
		return catalog + "." + name;
	}

	/**
	 * The physical name prefixed by the schema: "schema.catalog.name", or the physical name alone
	 * when schema is empty.
	 */
	public String getSchemaPrefixedSqlName() {
		if (Stringtool.isStringEmpty(schema, true))
			return getPhysicalName();
		// Example: schema "s", catalog "c", name "t" give "s.c.t"; with an empty catalog the
		// result is "s.t"; with an empty schema it is whatever getPhysicalName returns.
		return schema + "." + getPhysicalName();
	}

	/**
	 * Like getSchemaPrefixedSqlName, but without the catalog: "schema.name", or the name alone
	 * when schema is empty.
	 */
	public String getSchemaPrefixedSqlNameA() {
		if (Stringtool.isStringEmpty(schema, true))
			return name;
		return schema + "." + name;
	}

	/* (non-Javadoc)
	 * @see com.dormelio.db.meta.unit.I_TableLevelDbObj#getWholeSqlName()
	 */
	@Override
	public String getWholeSqlName() {
		// The dialect decides how the three parts are joined; without one, the result equals
		// getSchemaPrefixedSqlName.
		if (metaDialect != null)
			return metaDialect.getDbObjectWholeSqlName(schema, catalog, name);
		return getSchemaPrefixedSqlName();
	}

	/* (non-Javadoc)
	 * @see com.dormelio.db.meta.unit.I_TableLevelDbObj#getMetaMapsKey()
	 */
	@Override
	public String getMetaMapsKey() {
		// Lowercasing makes names that differ only in case share one key. With no dialect, an
		// empty schema and an empty catalog, this needs name to be set, because the bare name is
		// returned and then lowercased.
		return getWholeSqlName().toLowerCase();
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getSchema() {
		return schema;
	}

	@Override
	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Override
	public String getCatalog() {
		return catalog;
	}

	@Override
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String toString() {
		return new ToStringBuilder(this).append("schema", schema).append(
				"catalog", catalog).append("name", name)
				.toString();
	}
}
