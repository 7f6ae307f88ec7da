/*
 * Describes a stored procedure by schema, catalog and name, and builds its qualified SQL name and
 * a lookup key from them. When a dialect tool is given, naming is left to it. Otherwise the parts
 * are joined with dots, and an empty schema or catalog is skipped.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.pub.tools.Stringtool;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 关系型数据库对象
 * With a Procedure!
 */
public class Meta_ProcElement  implements Serializable, I_TableLevelDbObj {

	private static final long serialVersionUID = 20090527L;
	
	final String loginUserName;
	
	private String schema;
	
	private String catalog;
	
	private String procedureName;

	/**
	 * Both the login user and the dialect are fixed at construction. The dialect may be null,
	 * which switches getWholeSqlName to plain joining.
	 */
	public final GeneralMetaTool metaDialect;
	
	public Meta_ProcElement(String loginUserName, GeneralMetaTool metaDialect) {
		this.loginUserName = loginUserName;
		this.metaDialect = metaDialect;
	}

	/* (non-Javadoc)
	 * @see com.dormelio.db.meta.unit.I_TableLevelDbObj#setSchema(java.lang.String)
	 */
	@Override
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/* (non-Javadoc)
	 * @see com.dormelio.db.meta.unit.I_TableLevelDbObj#getSchema()
	 */
	@Override
	public String getSchema() {
		return schema;
	}

	/**
	 * With catalog "sales" and name "p1" this gives "sales.p1"; a catalog that
	 * Stringtool.isStringEmpty judges empty gives just "p1".
	 */
	public String getCatlogPrefixedName() {
		if ( Stringtool.isStringEmpty(catalog, true ) )
			return procedureName;
		return catalog + "." + procedureName;
	}
	

	/**
	 * To:方便开发者与写业务查询的人，调用该变量
	 * @return
	 */
	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String name) {
		this.procedureName = name;
	}

	/* (non-Javadoc)
	 * @see com.dormelio.db.meta.unit.I_TableLevelDbObj#getWholeSqlName()
	 */
	@Override
	public String getWholeSqlName() {
		StringBuffer sb = new StringBuffer();

		// Without a dialect, schema "dbo", catalog "sales" and name "p1" give "dbo.sales.p1"; an
		// empty schema gives the catalog-prefixed name alone.
		if (metaDialect != null)
			return metaDialect.getDbObjectWholeSqlName(schema, catalog, procedureName);
		
		// 动态
		if (Stringtool.isStringEmpty(schema, true))
			return getCatlogPrefixedName();

		return schema + "." + getCatlogPrefixedName();
	}

	/* (non-Javadoc)
	 * @see com.dormelio.db.meta.unit.I_TableLevelDbObj#getMetaMapsKey()
	 */
	@Override
	public String getMetaMapsKey() {
		// Lowercasing makes keys match regardless of case, so "DBO.P1" and "dbo.p1" map to the
		// same key.
		return getWholeSqlName().toLowerCase();
	}

	/* (non-Javadoc)
	 * @see com.dormelio.db.meta.unit.I_TableLevelDbObj#getCatalog()
	 */
	@Override
	public String getCatalog() {
		return catalog;
	}

	/* (non-Javadoc)
	 * @see com.dormelio.db.meta.unit.I_TableLevelDbObj#setCatalog(java.lang.String)
	 */
	@Override
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String toString() {
		return new ToStringBuilder(this).append("schema", schema).append(
				"catalog", catalog).append("procedureName", procedureName)
				.toString();
	}

	@Override
	public String getName() {
		return procedureName;		
	}
}
