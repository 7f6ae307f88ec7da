/*
 * Carries structure taken from an SQL statement. It reports the Query object type, keeps the
 * statement and a separately set display text, and gives a fixed placeholder as its
 * schema-prefixed name.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.DbConst;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

/**
 * SQL文から構造を取得する場合に使用される。
 */
public class Meta_SQLElement extends Meta_AbstractTableElement {
	
	/**
	 * @see com.dormelio.db.meta.unit.Meta_AbstractTableElement#getDbObjType()
	 */
	@Override
	public DbConst.DbObjType getDbObjType() {
		return DbConst.DbObjType.Query ;
	}
	
	public Meta_SQLElement() {
		// Empty login user name, no dialect.
		this("", null) ;
	}

	public Meta_SQLElement(String loginUserName,GeneralMetaTool metaDialect) {
		super(loginUserName,metaDialect);
	}

	/**
	 * SQL文を設定する。
	 * @param newSQL
	 */
	public void wfinit(final String newSQL) {
		// Until this runs, getSQL returns null, and setting it does not change the display text.
		this.SQL = newSQL ;
	}
	
	private String SQL ;
	private String displayText ;
	
	public void setDisplayText(String text) {
		this.displayText = text ;
	}
	
	/**
	 * SQL文として表示される内容を取得する。
	 */
	public String getDisplayText() {
		return this.displayText ;
	}
	
	/** 
	 * 問い合わせ定義のSQL文を取得する。
	 * このAPIを呼び出したからといってSQL文を実行してはいけない。
	 */
	public String getSQL() {
		return this.SQL ;
	}
	
	/** 
	 * 固定の名前 "_sql_" を返す。
	 */
	@Override
	public String getSchemaPrefixedSqlName() {
		return "_sql_"  ;
	}
}
