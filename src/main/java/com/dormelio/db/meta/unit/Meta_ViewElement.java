/*
 * Marks an element as a database view through the View object type; it has no no-argument
 * constructor, so callers must pass a login user name and dialect.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.DbConst;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

public class Meta_ViewElement extends Meta_AbstractTableElement {
	private static final long serialVersionUID = 20090527L ;
	public Meta_ViewElement(String loginUserName,GeneralMetaTool metaDialect) {
		super(loginUserName,metaDialect);
	}

	/**
	 * @see com.dormelio.db.meta.unit.Meta_AbstractTableElement#getDbObjType()
	 */
	@Override
	public DbConst.DbObjType getDbObjType() {
		return DbConst.DbObjType.View;
	}
}
