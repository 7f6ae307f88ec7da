package com.dormelio.db.meta.unit;

/**
 * 模型面之db object - 内存表征
 * 
 * 每一个数据库对象都有catalog（dbname）, schema（用户），name（对象名） 三个属性。
 * 通常这么写
 * <b>catalog.schema.name</b>
 * catalog typically identifies a database
 * schema typically identifies a user ?
 * 
 */
public interface I_TableLevelDbObj {

	/**
	 * Catalog part of catalog.schema.name; may be empty.
	 */
	public abstract String getCatalog();

	/**
	 * 模型表征key
	 * @return
	 */
	public abstract String getMetaMapsKey();

	/**
	 * Typically Oracle oracle<br/>
	 * SQL Server : dbo<br/>
	 * @return
	 */
	public abstract String getSchema();

	/**
	 * Fully qualified name built from catalog, schema and name.
	 */
	public abstract String getWholeSqlName();

	public abstract void setCatalog(String catalog);

	public abstract void setSchema(String schema);

	public abstract String getName();

}
